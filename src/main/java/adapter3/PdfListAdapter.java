package adapter3;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.WebLink;

import model.TextPair;

import java.util.List;

/**
 * Lists documents by their head text and, when a row is tapped, opens the tail through the Google
 * Docs viewer inside WebLink.
 */
public class PdfListAdapter extends RecyclerView.Adapter<PdfListAdapter.PdfViewHolder> {

    Context context;
    /**
     * Static, so every new adapter replaces this shared list; each instance reads its own reference.
     */
    public static List<TextPair> pdfList;
    private final List<TextPair> items;
    LayoutInflater inflater;

    public PdfListAdapter(Context context, List<TextPair> pdf) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pdfList = pdf;
        items = pdf;
    }

    @Override
    public void onBindViewHolder(PdfViewHolder holder, int position) {
        holder.nameView.setText(items.get(position).getHead());
    }

    @Override
    public PdfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.pdf_layout, parent, false);
        return new PdfViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class PdfViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;

        public PdfViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.pdf_name);
            view.setOnClickListener(this::openPdf);
        }

        private void openPdf(View v) {
            Intent in = new Intent(context, WebLink.class);
            // The tail is encoded before being appended as the url parameter, so a tail containing
            // '&' or '#' does not alter the viewer query.
            in.putExtra("link", "https://docs.google.com/viewer?embedded=true&url=" + Uri.encode(items.get(getAdapterPosition()).getTail(), ":/"));
            // WebLink reads no for_video: the link is shown as a page.
            in.putExtra("for_video", false);
            context.startActivity(in);
        }
    }
}
