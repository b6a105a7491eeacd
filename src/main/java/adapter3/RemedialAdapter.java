/*
 * Lists remedial tests, each with a name, an optional time and question line, an action button
 * whose label depends on the test's progress, and a collapsible list of weak topics.
 * onBindViewHolder picks the button label from the time taken and, for untaken tests, from a count
 * of saved resume rows in the TestDatabase. RemedialViewHolder forwards button taps to the
 * RemedialClickListener. It handles weak-topic taps itself by building or clearing the topic rows,
 * then notifies the listener. layoutMode chooses between two row layouts, and both must contain
 * every view id the holder looks up.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.testdata.TestDatabase;

import model.RemedialTest;

import prefs.PrefsHelper;

import java.util.List;

import org.json.JSONArray;

public class RemedialAdapter extends RecyclerView.Adapter<RemedialAdapter.RemedialViewHolder> {

    Context context;
    private List<RemedialTest> items;
    /**
     * Value 1 selects the brief row layout; any other value selects the full row layout.
     */
    int layoutMode;
    private RemedialClickListener clickListener;
    TestDatabase dbHelper;
    /**
     * Holds only the last inflated topic row, since each loop pass overwrites it.
     */
    private View remedialView;

    public RemedialAdapter(Context context, List<RemedialTest> mItems, int layout) {
        layoutMode = layout;
        dbHelper = CommonUtil.getDatabase(context);
        this.context = context;
        items = mItems;
    }

    public void setClickListener(RemedialClickListener listener) {
        this.clickListener = listener;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(RemedialViewHolder holder, final int position) {
        RemedialTest test = items.get(position);
        holder.nameView.setText(test.getTestName());
        // The time line needs both a non-zero duration and a non-zero question count; if either is
        // zero, it is hidden.
        if (test.getDuration() != 0 && test.getQuestionCount() != 0) {
            holder.timeView.setVisibility(View.VISIBLE);
            holder.timeView.setText("Time: " + CommonUtil.formatMinutesToHours(test.getDuration() + "") + " | " + "Ques: " + test.getQuestionCount());
        } else
            holder.timeView.setVisibility(View.GONE);

        CommonUtil.log(CommonUtil.LogLevel.ERROR,"RFA","ttaken="+test.getTimeTaken()+" test_id="+test.getTestId());

        // A test whose time taken is neither empty nor "0" counts as finished and offers Analysis;
        // otherwise the label is Resume or Take Test.
        if(!test.getTimeTaken().equalsIgnoreCase("") && !test.getTimeTaken().equalsIgnoreCase("0")){
            holder.actionButton.setText("Analysis");
        }else {
            // An empty test id skips the database lookup, and the button shows Take Test.
            if (!test.getTestId().equalsIgnoreCase("")) {
                // a saved resume entry for this test and user means the test can be resumed
                int resumeCheck = dbHelper.countRows("resume_test", "test_id like " + DatabaseUtils.sqlEscapeString(test.getTestId()) + " AND " + "user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(PrefsHelper.getString(context, "user_id"))));
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "RFA", "resumeCheck=" + resumeCheck);
                holder.actionButton.setText(resumeCheck > 0 ? "Resume" : "Take Test");
            } else
                holder.actionButton.setText("Take Test");
        }

        // The view is hidden for a test without topics and shown otherwise, and any expanded list
        // left from a recycled holder is collapsed.
        if (test.getWeakTopics().equalsIgnoreCase(""))
            holder.weakTopicsView.setVisibility(View.GONE);
        else
            holder.weakTopicsView.setVisibility(View.VISIBLE);
        // Clearing the rows here, and again on collapse, keeps a later expand from adding the
        // topic rows a second time.
        holder.weakTopicsRow.removeAllViews();
        holder.weakTopicsContainer.setVisibility(View.GONE);
        CommonUtil.applyFont(context, holder.nameView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
        CommonUtil.applyFont(context, holder.timeView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.applyFont(context, holder.weakTopicsView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.applyFont(context, holder.actionButton, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, 0);
    }

    @Override
    public RemedialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (layoutMode == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.remedial_brief_row, parent, false);
        } else
            view = LayoutInflater.from(context).inflate(R.layout.remedial_fragment_row, parent, false);
        return new RemedialViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface RemedialClickListener {
        void onTakeTestClick(View view, int position);

        void onWeakTopicsClick(View view, int position);
    }

    /**
     * The expanded state of the weak-topics list lives in the views, not in the data, so each bind
     * collapses it.
     */
    class RemedialViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, timeView, weakTopicsView;
        Button actionButton;
        LinearLayout weakTopicsRow;
        RelativeLayout weakTopicsContainer;

        @SuppressLint({"SetTextI18n", "InflateParams"})
        RemedialViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.test_name);
            timeView = itemView.findViewById(R.id.test_time_ques);
            weakTopicsView = itemView.findViewById(R.id.weak_topics);
            actionButton = itemView.findViewById(R.id.take_test);
            weakTopicsRow = itemView.findViewById(R.id.weak_topics_row);
            weakTopicsContainer = itemView.findViewById(R.id.rl2);
            actionButton.setOnClickListener(v -> onActionClick(v));
            weakTopicsView.setOnClickListener(v -> onWeakTopicsToggle(v));
        }

        /**
         * The adapter starts nothing itself; it passes the button and the current position to the
         * listener, if one is set.
         */
        private void onActionClick(View v) {
            if (clickListener != null)
                clickListener.onTakeTestClick(v, getAdapterPosition());
        }

        private void onWeakTopicsToggle(View v) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR,"weakTopicsRow","topics="+items.get(getAdapterPosition()).getWeakTopics()+" cardView2.isShown()="+weakTopicsContainer.isShown());
            // isShown is false when the container or any ancestor is not visible, so a hidden
            // container leads to the expand branch.
            if(!weakTopicsContainer.isShown()){
                weakTopicsContainer.setVisibility(View.VISIBLE);
                String topics = items.get(getAdapterPosition()).getWeakTopics();
                try {
                    // Weak topics are read as a JSON array, and each entry becomes a row numbered
                    // from 1, so the first entry shows as "1) " followed by its text.
                    JSONArray array = new JSONArray(topics);
                    for (int i = 0; i < array.length(); i++) {
                        // The cast requires the adapter's context to be an Activity. A failed
                        // cast, like a JSON parse error, is caught below and leaves the container
                        // shown with any rows already added.
                        remedialView = ((Activity) context).getLayoutInflater().inflate(R.layout.remedial_weak_topics_row, null);
                        TextView weakTopicName = remedialView.findViewById(R.id.weak_topic_name);
                        weakTopicName.setText((i + 1) + ") " + array.get(i).toString());
                        weakTopicsRow.addView(remedialView);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }else {
                weakTopicsRow.removeAllViews();
                weakTopicsContainer.setVisibility(View.GONE);
            }
            // The listener is told after both expanding and collapsing, with the same position.
            if (clickListener != null) {
                clickListener.onWeakTopicsClick(v, getAdapterPosition());
            }
        }
    }
}
