/*
 * Shows a list of topic names with one entry highlighted at a time, and reports taps through a
 * TopicSelectListener together with the key given in setTopics. selectedIndex decides the
 * highlight during binding, while selectedView keeps the TextView last marked so its style can be
 * reset directly when another topic is tapped. A tap calls the listener first, then moves the
 * selection and rebinds all rows.
 */
package app.category.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;

import models.SubCategory;

import java.util.ArrayList;
import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter<TopicAdapter.TopicViewHolder> {

    private List<SubCategory> topics = new ArrayList<>();
    private TopicSelectListener selectListener;
    private int selectedIndex = 0;
    private String topicKey;
    /**
     * Set to the position-0 row's view when that row is bound; selectTopic restyles it as
     * unselected before replacing it.
     */
    private TextView selectedView = null;

    /**
     * Resets the highlight to the first topic; the caller must refresh the list afterwards.
     */
    public void setTopics(List<SubCategory> topicList, String key) {
        this.topics = topicList;
        this.topicKey = key;
        selectedIndex = 0;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(@NonNull final TopicViewHolder holder, int position) {
        SubCategory topic = topics.get(position);
        holder.topicName.setText(topic.getName());
        holder.topicName.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), position == selectedIndex ? R.drawable.category_topic_list_shape_selected : R.drawable.category_topic_list_shape));
        // Both colour and background are set on every bind so a recycled row never keeps a stale
        // highlight.
        holder.topicName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), position == selectedIndex ? R.color.white : R.color.category_topic_selected_col));

        if (position == 0) {
            selectedView = holder.topicName;
        }

        holder.itemView.setOnClickListener(view -> onTopicClick(position, topic, holder, view));
    }

    /**
     * selectListener must be set before any tap, because it is called without a null check.
     */
    private void onTopicClick(int position, SubCategory topic, final TopicViewHolder holder, View view) {
        selectListener.onTopicSelected(view, position, topic, topicKey);
        selectTopic(position, holder.topicName, holder.itemView.getContext());
        holder.topicName.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
        holder.topicName.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_topic_list_shape_selected));
        // Rebinding every row re-applies the highlight from the new selectedIndex, covering rows
        // whose views were recycled.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TopicViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_category_topic_list_row, parent, false);
        return new TopicViewHolder(rowView);
    }

    public void setOnTopicSelectListener(TopicSelectListener listener) {
        selectListener = listener;
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void selectTopic(int selPosition, TextView view, Context ctx) {

        // Tapping the already selected position skips the reset, so the highlight stays. Any
        // exception while restyling the old view is ignored.
        if (selectedView != null && selPosition != selectedIndex) {
            try {
                selectedView.setTextColor(ContextCompat.getColor(ctx, R.color.category_topic_selected_col));
                selectedView.setBackground(ContextCompat.getDrawable(ctx, R.drawable.category_topic_list_shape));
            } catch (Exception ignored) {
            }
        }

        selectedView = view;
        selectedIndex = selPosition;
    }

    public interface TopicSelectListener {
        void onTopicSelected(View view, int index, SubCategory sc, String key);
    }

    public static class TopicViewHolder extends RecyclerView.ViewHolder {

        private final TextView topicName;

        public TopicViewHolder(View itemView) {
            super(itemView);
            topicName = itemView.findViewById(R.id.topic_name);
        }
    }
}
