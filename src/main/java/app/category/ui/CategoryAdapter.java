/*
 * Shows a course's tests and sub-topics in a RecyclerView and hands every tap to a TestLauncher.
 * Sub-topic items use one row layout and single tests use another. setData supplies the list and
 * the ids that are passed back through launch, and setLauncher must be called before any tap
 * because launch is called without a null check. For each row, onBindViewHolder fills either the
 * count badges or the title and question/time line. It then picks the action button's label and
 * style from the item's counts, lock status and kind and from the local database, and decides
 * whether a progress bar replaces the button. As a DownloadTask listener it refreshes all rows
 * when a download finishes, provided selectedPosition points inside the list.
 */
package app.category.ui;

import android.content.Context;
import android.database.DatabaseUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import models.TestListModel;
import models.TestListModel.TestItem;
import prefs.PrefsHelper;
import tasks.DownloadTask;
import app.testdata.TestDatabase;

import java.io.File;
import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> implements DownloadTask.DownloadListener {

    /**
     * Backing list, replaced by reference in setData and read by position when binding, choosing
     * view types and launching.
     */
    private ArrayList<TestItem> items = new ArrayList<>();
    private String courseId = "";
    private String testGroupId = "";
    /**
     * View-type codes: items whose type is 2 map to the sub-topic layout, and every other item
     * type maps to 1.
     */
    private int viewTypeFree = 1;
    private int viewTypeSubTopic = 2;
    private boolean free;
    private TestDatabase db;
    private TestLauncher launcher;
    private String subjectId;
    private String chapterId;
    /**
     * Recomputed on each bind of a kind-5 row, so these describe the most recently bound file row,
     * not any particular one.
     */
    private File localFile;
    private String fileName;
    private String downloadDir = "";
    /**
     * Row index checked by onFinished; while it is -1, or at or past the list size, a finished
     * download refreshes nothing.
     */
    public int selectedPosition = -1;
    /**
     * With 0, onBindViewHolder may swap the button for the progress bar on items taken once; any
     * other value always shows the button.
     */
    int viewMode = 0;

    public CategoryAdapter() {
    }

    public CategoryAdapter(int viewMode) {
        this.viewMode = viewMode;
    }

    /**
     * Takes the list from topicList by reference and stores the ids later passed to the launcher.
     * It does not notify, so the caller must refresh the RecyclerView afterwards.
     */
    public void setData(TestListModel topicList, String courseId, String testGroupId, boolean free, TestDatabase db, String subjectId, String chapterId) {
        items = topicList.getItems();
        this.courseId = courseId;
        this.testGroupId = testGroupId;
        this.free = free;
        this.db = db;
        this.subjectId = subjectId;
        this.chapterId = chapterId;
    }

    @Override
    public void onBindViewHolder(@NonNull final CategoryViewHolder holder, int position) {
        TestItem item = items.get(position);

        int itemType = item.getItemType();

        // Sub-topic rows show up to three count badges, filled from the left in the fixed order
        // tests, pdf, videos. Unused slots turn INVISIBLE so they keep their space. For example,
        // tests 2, pdf 0, videos 4 takes the tests-and-videos branch: slot 1 shows tests, slot 2
        // shows videos, and slot 3 is hidden.
        if (itemType == viewTypeSubTopic) {
            holder.subTopicName.setText(item.getTitle());

            // When every count is zero, all three badges are hidden.
            if (item.getTestCount() == 0 && item.getPdfCount() == 0 && item.getVideoCount() == 0) {
                holder.countView1.setVisibility(View.INVISIBLE);
                holder.countView2.setVisibility(View.INVISIBLE);
                holder.countView3.setVisibility(View.INVISIBLE);
            } else if (item.getTestCount() > 0 && item.getPdfCount() > 0 && item.getVideoCount() > 0) {
                holder.countView1.setVisibility(View.VISIBLE);
                setCountLabel(
                        holder.itemView.getContext(),
                        holder.countView1,
                        holder.testText1,
                        holder.testIcon1,
                        1,
                        item);
                holder.countView2.setVisibility(View.VISIBLE);
                setCountLabel(
                        holder.itemView.getContext(),
                        holder.countView2,
                        holder.testText2,
                        holder.testIcon2,
                        2,
                        item);
                holder.countView3.setVisibility(View.VISIBLE);
                setCountLabel(
                        holder.itemView.getContext(),
                        holder.countView3,
                        holder.testText3,
                        holder.testIcon3,
                        3,
                        item);
            } else if (item.getTestCount() > 0 && item.getPdfCount() > 0) {
                holder.countView1.setVisibility(View.VISIBLE);
                setCountLabel(
                        holder.itemView.getContext(),
                        holder.countView1,
                        holder.testText1,
                        holder.testIcon1,
                        1,
                        item);
                holder.countView2.setVisibility(View.VISIBLE);
                setCountLabel(
                        holder.itemView.getContext(),
                        holder.countView2,
                        holder.testText2,
                        holder.testIcon2,
                        2,
                        item);
                holder.countView3.setVisibility(View.INVISIBLE);
            } else if (item.getPdfCount() > 0 && item.getVideoCount() > 0) {
                holder.countView1.setVisibility(View.VISIBLE);
                setCountLabel(
                        holder.itemView.getContext(),
                        holder.countView1,
                        holder.testText1,
                        holder.testIcon1,
                        2,
                        item);
                holder.countView2.setVisibility(View.VISIBLE);
                setCountLabel(
                        holder.itemView.getContext(),
                        holder.countView2,
                        holder.testText2,
                        holder.testIcon2,
                        3,
                        item);
                holder.countView3.setVisibility(View.INVISIBLE);
            } else if (item.getTestCount() > 0 && item.getVideoCount() > 0) {
                holder.countView1.setVisibility(View.VISIBLE);
                setCountLabel(
                        holder.itemView.getContext(),
                        holder.countView1,
                        holder.testText1,
                        holder.testIcon1,
                        1,
                        item);
                holder.countView2.setVisibility(View.VISIBLE);
                setCountLabel(
                        holder.itemView.getContext(),
                        holder.countView2,
                        holder.testText2,
                        holder.testIcon2,
                        3,
                        item);
                holder.countView3.setVisibility(View.INVISIBLE);
            } else if (item.getTestCount() > 0) {
                holder.countView1.setVisibility(View.VISIBLE);
                setCountLabel(
                        holder.itemView.getContext(),
                        holder.countView1,
                        holder.testText1,
                        holder.testIcon1,
                        1,
                        item);
                holder.countView2.setVisibility(View.INVISIBLE);
                holder.countView3.setVisibility(View.INVISIBLE);
            } else if (item.getPdfCount() > 0) {
                holder.countView1.setVisibility(View.VISIBLE);
                setCountLabel(
                        holder.itemView.getContext(),
                        holder.countView1,
                        holder.testText1,
                        holder.testIcon1,
                        2,
                        item);
                holder.countView2.setVisibility(View.INVISIBLE);
                holder.countView3.setVisibility(View.INVISIBLE);
            } else if (item.getVideoCount() > 0) {
                holder.countView1.setVisibility(View.VISIBLE);
                setCountLabel(
                        holder.itemView.getContext(),
                        holder.countView1,
                        holder.testText1,
                        holder.testIcon1,
                        3,
                        item);
                holder.countView2.setVisibility(View.INVISIBLE);
                holder.countView3.setVisibility(View.INVISIBLE);
            }
            // Sub-topic rows always use the shadow background, whatever the free flag.
            holder.parentLayout.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_shadow2));
        } else {
            // For single-test rows, the free flag set for the whole list in setData chooses both
            // the background and which title is shown.
            if (free) {
                holder.parentLayout.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_free_test_shape));
                holder.testName.setText(item.getFreeTitle());
            } else {
                holder.parentLayout.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_shadow2));
                holder.testName.setText(item.getTitle());
            }

            // Duration is shown in whole minutes by integer division: 90 seconds shows 1, and 59
            // shows 0.
            holder.queTime.setText(holder.itemView.getContext().getResources().getString(R.string.integer_que_pipe_integer_time, item.getQuestionCount(), item.getDurationSeconds() / 60));
        }

        String actionButtonText;
        // Items holding more than one test or any pdf or video act as containers, so their button
        // only opens them. It reads View for kind 2 and Take Test otherwise, and this check takes
        // precedence over the lock status.
        if (item.getTestCount() > 1 || item.getPdfCount() > 0 || item.getVideoCount() > 0) {
            actionButtonText = "Take Test";
            if (item.getTestKind() == 2) {
                actionButtonText = "View";
            }
            holder.actionButton.setText(actionButtonText);
            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.actionButton.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_take_test_shape));
            holder.actionButton.setCompoundDrawablePadding(10);
        } else if (item.getLockStatus() == 1) {
            actionButtonText = "Unlock";
            holder.actionButton.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_unlock_shape));
            holder.actionButton.setText(actionButtonText);
            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
            holder.actionButton.setCompoundDrawablePadding(10);
        } else {
            // Kinds other than 2, 4 and 5 get a plain Take Test button, so a recycled holder does
            // not keep its old button text and background.
            switch (item.getTestKind()) {
                case 2:
                    actionButtonText = "View";
                    holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.actionButton.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_take_test_shape));
                    holder.actionButton.setText(actionButtonText);
                    break;
                case 4:
                    // Kind 4 shows a result button when the item's ttaken value is anything but
                    // "0", or when the database holds a taken count above 1 for this user, course
                    // and test. Analysis type 1 picks Scorecard; any other value picks Analysis.
                    if (!item.getTtaken().equals("0") || db.getTtakenCount(PrefsHelper.getString(holder.itemView.getContext(), "user_id"), courseId, item.getTestId()) > 1) {
                        actionButtonText = item.getAnalysisType() == 1 ? "Scorecard" : "Analysis";
                        holder.actionButton.setText(actionButtonText);
                        holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.actionButton.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_analysis_shape));
                    } else {
                        // Resume is offered only for items with attempt flag 1 that have a
                        // resume_test row for this test and user. sqlEscapeString quotes both
                        // values as SQL string literals before they are joined into the where
                        // clause.
                        int rowCountResume = 0;
                        if (item.getAttemptFlag() == 1) {
                            rowCountResume = db.getRowCount("resume_test", "test_id= " + DatabaseUtils.sqlEscapeString(String.valueOf(item.getTestId())) + " AND user_id= " + DatabaseUtils.sqlEscapeString(String.valueOf(PrefsHelper.getString(holder.itemView.getContext(), "user_id"))));
                        }
                        if (rowCountResume > 0) {
                            actionButtonText = "Resume";
                        } else {
                            actionButtonText = "Take Test";
                        }
                        holder.actionButton.setText(actionButtonText);
                        holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.actionButton.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_take_test_shape));
                    }
                    holder.actionButton.setCompoundDrawablePadding(10);
                    break;
                case 5:
                    String link = item.getFileUrl();
                    // The file name is the text after the last slash, so "a/b/notes.pdf" gives
                    // "notes.pdf". With no slash, lastIndexOf returns -1 and the whole link is
                    // used.
                    String filename = link.substring(link.lastIndexOf("/") + 1);
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "link", "link = " + link + " filename= " + filename);
                    fileName = filename;
                    // Files are kept per user under the app's external files folder, where
                    // DownloadTask saves them.
                    downloadDir = CommonUtil.getExternalDirPath(holder.itemView.getContext());
                    // Built by joining the external dir path, the user_id preference, a slash and
                    // the file name.
                    localFile = new File(downloadDir + PrefsHelper.getString(holder.itemView.getContext(), "user_id") + "/" + fileName);

                    // An empty link, or no file at the per-user path, offers Download; otherwise
                    // the file is there to View.
                    if (item.getFileUrl().equals("") || !localFile.exists()) {
                        holder.actionButton.setText("Download");
                    } else {
                        holder.actionButton.setText("View");
                    }

                    holder.actionButton.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_take_test_shape));
                    holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;
                default:
                    holder.actionButton.setText("Take Test");
                    holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.actionButton.setBackground(ContextCompat.getDrawable(holder.itemView.getContext(), R.drawable.category_take_test_shape));
                    break;
            }
        }

        // A progress bar stands in for the button while viewMode is 0, the attempt flag is 0 and
        // the database taken count is exactly 1. Every other case shows the button, which also
        // resets a recycled holder.
        if (viewMode == 0 && item.getAttemptFlag() == 0 && db.getTtakenCount(PrefsHelper.getString(holder.itemView.getContext(), "user_id"), courseId, item.getTestId()) == 1) {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.actionButton.setVisibility(View.GONE);
        } else {
            holder.progressBar.setVisibility(View.GONE);
            holder.actionButton.setVisibility(View.VISIBLE);
        }

        // The lambda captures the bind-time position, and whichever branch runs below, the click
        // always ends in launch with content type 1.
        holder.actionButton.setOnClickListener(view -> {
            // Single items that open directly show progress in place of the button
            if (!((TextView) view).getText().equals("Scorecard") && !((TextView) view).getText().equals("Analysis") && item.getLockStatus() != 1) {
                // Paid single items (no extra tests, pdf or videos) show progress, and when their
                // attempt flag is 0 the analysis is also saved with the item's ttaken value. Free
                // items follow the same split on the attempt flag alone, without the container
                // check.
                if (!free && !(item.getTestCount() > 1 || item.getPdfCount() > 0 || item.getVideoCount() > 0 || item.getAttemptFlag() == 0)) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.GONE);
                } else if (!free && !(item.getTestCount() > 1 || item.getPdfCount() > 0 || item.getVideoCount() > 0 || item.getAttemptFlag() != 0)) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.GONE);
                    db.saveAnalysis(PrefsHelper.getString(holder.itemView.getContext(), "user_id"), courseId, item.getTestId(), item.getTtaken());
                } else if (free && item.getAttemptFlag() != 0) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.GONE);
                } else if (free && item.getAttemptFlag() == 0) {
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.actionButton.setVisibility(View.GONE);
                    db.saveAnalysis(PrefsHelper.getString(holder.itemView.getContext(), "user_id"), courseId, item.getTestId(), item.getTtaken());
                }
            }

            launcher.launch(items, testGroupId, courseId, subjectId, chapterId, position, 1, free);
        });
    }

    @NonNull
    @Override
    public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View rowView;

        // viewType comes from getItemViewType, so sub-topic items get the layout with three count
        // badges and all others get the single-test layout. The same code goes to the holder so it
        // looks up only the views its layout has.
        if (viewType == viewTypeSubTopic) {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_category_sub_topic_list_row, parent, false);
        } else {
            rowView = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_category_free_test_row, parent, false);
        }

        return new CategoryViewHolder(rowView, viewType);
    }

    public void setLauncher(TestLauncher launcher) {
        this.launcher = launcher;
    }

    /**
     * Count badges exist only in sub-topic holders, and testName and queTime only in the others,
     * so binding code must touch only the set that matches the item type.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView actionButton;
        private ProgressBar progressBar;
        private TextView subTopicName;
        private TextView testName;
        private TextView queTime;
        private View countView1;
        private TextView testIcon1;
        private TextView testText1;
        private View countView2;
        private TextView testIcon2;
        private TextView testText2;
        private View countView3;
        private TextView testIcon3;
        private TextView testText3;
        private ConstraintLayout parentLayout;

        public CategoryViewHolder(View itemView, int viewType) {
            super(itemView);

            parentLayout = itemView.findViewById(R.id.cl_parent);
            actionButton = itemView.findViewById(R.id.btn_action);
            progressBar = itemView.findViewById(R.id.test_progress);

            if (viewType == viewTypeSubTopic) {
                subTopicName = itemView.findViewById(R.id.sub_topic_name);
                countView1 = itemView.findViewById(R.id.v_count1);
                testIcon1 = countView1.findViewById(R.id.test_icon);
                testText1 = countView1.findViewById(R.id.test_text);
                countView2 = itemView.findViewById(R.id.v_count2);
                testIcon2 = countView2.findViewById(R.id.test_icon);
                testText2 = countView2.findViewById(R.id.test_text);
                countView3 = itemView.findViewById(R.id.v_count3);
                testIcon3 = countView3.findViewById(R.id.test_icon);
                testText3 = countView3.findViewById(R.id.test_text);

                // Each badge forwards taps to onClick, which reads the badge's current label to
                // decide what to open.
                countView1.setOnClickListener(this);
                countView2.setOnClickListener(this);
                countView3.setOnClickListener(this);
            } else {
                testName = itemView.findViewById(R.id.tv_test_name);
                queTime = itemView.findViewById(R.id.tv_que_time);
            }
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's index at tap time rather than the index it was
            // bound at.
            switch (view.getId()) {
                case R.id.v_count1:
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "CTLA", "v_count1");
                    performTestListItemClick(testText1, getAdapterPosition());
                    break;
                case R.id.v_count2:
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "CTLA", "v_count2");
                    performTestListItemClick(testText2, getAdapterPosition());
                    break;
                case R.id.v_count3:
                    performTestListItemClick(testText3, getAdapterPosition());
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "CTLA", "v_count3");
                    break;
            }
        }
    }

    /**
     * Trimming drops the leading space that setCountLabel puts before the word. The first
     * space-separated token is then matched against the words setCountLabel writes: Tests and
     * Solutions open type 1, Pdf opens type 2, and Videos opens type 3. Any other token launches
     * nothing.
     */
    private void performTestListItemClick(TextView textView, int position) {
        String textViewText = textView.getText().toString().trim();
        String countText = textViewText.split(" ")[0];

        CommonUtil.log(CommonUtil.LogLevel.ERROR, "CTLA", "performTestListItemClick text=" + textViewText);

        switch (countText) {
            case "Tests":
            case "Solutions":
                launcher.launch(items, testGroupId, courseId, subjectId, chapterId, position, 1, free);
                break;
            case "Pdf":
                launcher.launch(items, testGroupId, courseId, subjectId, chapterId, position, 2, free);
                break;
            case "Videos":
                launcher.launch(items, testGroupId, courseId, subjectId, chapterId, position, 3, free);
                break;
        }
    }

    @Override
    public int getItemViewType(final int position) {
        // Item type 2 maps to the sub-topic view type, and every other value maps to the free-test
        // type.
        return items.get(position).getItemType() == 2 ? viewTypeSubTopic : viewTypeFree;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Fills one badge. ttype 1 shows the test count, labelled Solutions for kind 2 and Tests
     * otherwise; 2 shows the pdf count and 3 the video count, each with its own icon glyph and
     * colour. Any other ttype leaves the icon as it was and writes an empty label with count 0.
     */
    private void setCountLabel(Context context, View mainView, TextView textView, TextView iconView, int ttype, TestItem item) {
        mainView.setVisibility(View.VISIBLE);
        int count = 0;
        String countText = "";

        switch (ttype) {
            case 1:
                count = item.getTestCount();
                countText = item.getTestKind() == 2 ? "Solutions" : "Tests";
                iconView.setText(context.getResources().getString(R.string.category_test_icon));
                iconView.setTextColor(ContextCompat.getColor(context, R.color.category_test_icon_col));
                break;
            case 2:
                count = item.getPdfCount();
                countText = "Pdf";
                iconView.setText(context.getResources().getString(R.string.category_pdf_icon));
                iconView.setTextColor(ContextCompat.getColor(context, R.color.category_pdf_icon_col));
                break;
            case 3:
                count = item.getVideoCount();
                countText = "Videos";
                iconView.setText(context.getResources().getString(R.string.category_video_icon));
                iconView.setTextColor(ContextCompat.getColor(context, R.color.category_video_icon_col));
                break;
        }

        // The word is passed with a leading space, which performTestListItemClick trims before
        // reading it back.
        textView.setText(context.getResources().getString(R.string.string_space_bracket_int_bracket, " " + countText, count));
    }

    /**
     * Receives the whole list and the tapped position. tType is 1 for tests, 2 for pdf and 3 for
     * videos, as passed by the click paths in this adapter.
     */
    public interface TestLauncher {
        void launch(ArrayList<TestItem> data, String pathId, String productId, String subId, String chapId, int pos, int tType, boolean isFree);
    }

    /**
     * Refreshes every row, whatever success is, when selectedPosition is a valid index. The rebind
     * checks again whether each file row's local file exists.
     */
    @Override
    public void onFinished(boolean success) {
        if (selectedPosition >= 0 && items.size() > selectedPosition) {
            notifyDataSetChanged();
        }
    }
}
