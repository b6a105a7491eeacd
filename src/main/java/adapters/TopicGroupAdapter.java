/*
 * Shows a list of sub-category rows and draws the row at selectedPosition with white text and a
 * visible indicator, while every other row gets the unselected colour and no indicator. Each tap
 * passes the row's view and adapter position to whatever listener is set at that moment. The
 * highlight moves only when the caller invokes setSelectedPosition. That call rebinds all rows
 * and, from the selected item's schedule HTML, decides whether the shared schedule label is shown
 * and what a click on it opens.
 */
package adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;

import java.util.List;

import models.TopicGroup;
import schedule.ScheduledTestDialog;

/**
 * The sub-categories of an exam level in the old category design (CategoryDetailModel), one selected. A tap only
 * tells the listener. The label handed in shows while the selected sub-category has a test schedule and opens it in a
 * ScheduledTestDialog.
 */
public class TopicGroupAdapter extends RecyclerView.Adapter<TopicGroupAdapter.TopicGroupViewHolder> {

    private final FragmentManager fragmentManager;
    private final Context context;
    private final List<TopicGroup> items;
    private final TextView scheduleLabel;
    /**
     * Starts at 0, so the first row draws as selected until setSelectedPosition is called.
     */
    private int selectedPosition;
    private OnTopicActionListener listener;

    public interface OnTopicActionListener {
        void onTopicAction(View v, int position);
    }

    public TopicGroupAdapter(FragmentManager fragmentManager, Context context, List<TopicGroup> items, TextView scheduleLabel) {
        this.fragmentManager = fragmentManager;
        this.context = context;
        this.items = items;
        this.scheduleLabel = scheduleLabel;
    }

    class TopicGroupViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final View selectedIndicator;

        TopicGroupViewHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.tv_sub_cat);
            selectedIndicator = view.findViewById(R.id.v_sub_cat_selected);
            // The listener field is read at tap time, so a listener set after rows exist still
            // gets taps; getAdapterPosition can be RecyclerView.NO_POSITION (-1) for a row being
            // removed, and is passed on as is.
            view.setOnClickListener(v -> {
                if (listener != null)
                    listener.onTopicAction(v, getAdapterPosition());
            });
        }
    }

    @Override
    public TopicGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopicGroupViewHolder(LayoutInflater.from(context).inflate(R.layout.category_sub_cat_row, parent, false));
    }

    @Override
    public void onBindViewHolder(TopicGroupViewHolder holder, int position) {
        // Every bind compares with the current selection, which is why setSelectedPosition must
        // refresh all rows rather than just the old and new one.
        boolean selected = position == selectedPosition;
        holder.nameView.setText(items.get(position).getSubCatName());
        holder.nameView.setTextColor(ContextCompat.getColor(context, selected ? R.color.white : R.color.sub_cat_unselected));
        holder.selectedIndicator.setVisibility(selected ? View.VISIBLE : View.GONE);
    }

    public void setOnTopicActionListener(OnTopicActionListener listener) {
        this.listener = listener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
        // Only the upper bound is checked: with 3 items, position 3 gives an empty schedule
        // instead of an IndexOutOfBoundsException.
        String schedule = position < items.size() ? items.get(position).getScheduleHtml() : "";
        // An empty string or the empty JSON array "[]" both count as no schedule, so the label
        // hides for them and shows for any other text.
        boolean hasSchedule = !TextUtils.isEmpty(schedule) && !schedule.equals("[]");
        scheduleLabel.setVisibility(hasSchedule ? View.VISIBLE : View.GONE);
        // Passing null when there is no schedule removes an earlier click handler, so the label
        // cannot open a previously selected item's schedule; the lambda captures this selection's
        // schedule string.
        scheduleLabel.setOnClickListener(hasSchedule ? v -> new ScheduledTestDialog(schedule).show(fragmentManager, "Scheduled Test") : null);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
