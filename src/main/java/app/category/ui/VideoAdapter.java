/*
 * Lists video items by title, dims locked ones and switches their icon glyph, and reports row taps
 * to a VideoClickListener by adapter position.
 */
package app.category.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import models.VideoItem;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {

    private List<VideoItem> items = new ArrayList<>();
    private VideoClickListener clickListener;

    /**
     * Keeps the given list by reference; null is accepted and makes getItemCount report 0.
     */
    public void setItems(ArrayList<VideoItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull final VideoViewHolder holder, int position) {
        VideoItem item = items.get(position);
        holder.testName.setText(item.getTitle());

        // Lock state 1 shows the locked glyph with a dull title colour. Every other value shows
        // the video glyph in black, which also resets a recycled row.
        if (item.getLockState() == 1) {
            holder.icon.setText(holder.itemView.getContext().getResources().getString(R.string.category_locked_icon));
            holder.testName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.category_locked_dull_col));
        } else {
            holder.icon.setText(holder.itemView.getContext().getResources().getString(R.string.category_video_icon));
            holder.testName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.black));
        }

        // Fonts are applied on every bind: the category font for the icon glyph and Calibri for
        // the title.
        CommonUtil.applyFont(holder.itemView.getContext(), holder.icon, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CATEGORY_FONT, 0);
        CommonUtil.applyFont(holder.itemView.getContext(), holder.testName, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
    }

    @NonNull
    @Override
    public VideoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_video_row, parent, false);
        return new VideoViewHolder(view);
    }

    public void setOnItemClickListener(VideoClickListener listener) {
        clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    public class VideoViewHolder extends RecyclerView.ViewHolder {

        TextView icon;
        TextView testName;
        ImageView backImage;
        RelativeLayout parentView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            testName = itemView.findViewById(R.id.test_name);
            icon = itemView.findViewById(R.id.icon);
            backImage = itemView.findViewById(R.id.back_image);
            parentView = itemView.findViewById(R.id.parent);

            // The tap listener is set once per holder, so the position comes from the holder at
            // tap time, not from the bind call.
            itemView.setOnClickListener(this::onItemClick);
        }

        private void onItemClick(View view) {
            if (clickListener != null) {
                // getAdapterPosition() supplies the position reported to the listener. Clicks are dropped while no
                // listener is set.
                clickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }

    public interface VideoClickListener {
        void onItemClick(View view, int position);
    }
}
