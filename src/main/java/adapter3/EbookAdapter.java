/*
 * Shows a list of Tag items as book rows, each titled with the tag's key and with a cover loaded
 * by Glide from its value, and opens the tag's group link in the WebLink screen when a row is
 * tapped. The RecyclerView calls onCreateViewHolder to inflate a row and wire its click, then
 * onBindViewHolder to fill it. On a click, the row's current adapter position is looked up again
 * in the books list. Opening only happens once a listener has been set, and links to .pdf or .doc
 * files are shown through the Google Docs viewer.
 */
package adapter3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.WebLink;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.util.List;

import com.bumptech.glide.Glide;
import app.testdata.TestDatabase;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import model.Tag;

public class EbookAdapter extends RecyclerView.Adapter<EbookAdapter.EbookViewHolder> {
    private List<Tag> books;
    Context context;
    TestDatabase database;
    private EbookSelectionListener listener;
    /**
     * Written both on bind and on click; the click path re-reads it from the tapped tag, so the
     * link used for opening matches the tapped row.
     */
    private String currentLink = "";

    public EbookAdapter(Context context, List<Tag> books) {
        database = CommonUtil.getDatabase(context);
        this.context = context;
        this.books = books;
    }

    /**
     * Replaces the whole list by reference and redraws every row.
     */
    public void setBooks(List<Tag> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(EbookViewHolder holder, final int position) {
        Tag tag = books.get(position);
        holder.titleText.setText(tag.getKey());
        Log.e("bookName", tag.getKey());
        // The placeholder shows until the cover arrives; DiskCacheStrategy.ALL keeps both the
        // downloaded original and the resized result on disk, so scrolling back does not fetch it
        // again.
        Glide.with(context)
                .load(tag.getValue())
                .placeholder(R.drawable.splash_loading)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .crossFade().into(holder.coverImage);
        currentLink = tag.getGroup();
    }

    @Override
    public EbookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.ebook_row_final, parent, false);
        return new EbookViewHolder(view);
    }

    public void setListener(EbookSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    public class EbookViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        RelativeLayout rowLayout;
        String selectedTitle = "";
        ImageView coverImage;

        EbookViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.book_name);
            rowLayout = (RelativeLayout) itemView.findViewById(R.id.book_row);
            coverImage = (ImageView) itemView.findViewById(R.id.book_logo);
            // The click is bound once per holder; openBook resolves the row through
            // getAdapterPosition at click time, so a recycled holder opens its current item.
            rowLayout.setOnClickListener(v -> openBook(v));
        }

        private void openBook(View v) {
            // Until setListener has been called, taps do nothing; the listener serves only as this
            // gate.
            if (listener != null) {
                Tag tag = books.get(getAdapterPosition());
                currentLink = tag.getGroup();
                selectedTitle = tag.getKey();
                Intent intent = new Intent(context, WebLink.class);
                if (currentLink.contains(".pdf") || currentLink.contains(".doc")) {
                    String pdf = "https://docs.google.com/viewer?embedded=true&url=";
                    intent.putExtra("link", pdf + Uri.encode(currentLink, ":/"));
                } else {
                    String url = "" + currentLink;
                    intent.putExtra("link", url);
                }
                // for_video is false and header_text is the book title, passed to WebLink along
                // with the link.
                intent.putExtra("for_video", false);
                intent.putExtra("header_text", tag.getKey());
                context.startActivity(intent);
            }
        }
    }
    public interface EbookSelectionListener {
    }
}
