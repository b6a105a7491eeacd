/*
 * Shows a list of test items in a RecyclerView using two row layouts, and turns taps on those rows
 * into screen launches, PDF downloads or listener callbacks. Items of kind 2 become sub-topic rows
 * with up to three count chips (tests, PDFs, videos); every other kind becomes a single test row.
 * getItemViewType picks the layout, onCreateViewHolder inflates it, and the holder wires the
 * clicks. Chip taps go through performItemClick to the ItemActionListener, which therefore must be
 * set with setListener before rows are tapped. The action button either forwards to that listener
 * or runs handleTestClick, which opens the test, resume, analysis, web or PDF screen, or starts a
 * DownloadTask whose onFinished relabels the pending item.
 */
package app.category;

import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysis;
import com.pelriTro.android.gtaMyTestPrep.classes.WebLinkNew;
import com.pelriTro.android.gtaMyTestPrep.new_category_design.CategoryDetailModel;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestInfo;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestPlatform;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.LogLevel;

import app.testdata.TestDatabase;
import models.TestItem;
import app.network.ConnectivityHelper;
import prefs.PrefsHelper;
import tasks.DownloadTask;
import app.testlist.TestListFragment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.log;
import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.openPdfFile;
import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.showToast;

/**
 * Implements DownloadTask.DownloadListener so that each download started in handleTestClick
 * reports back to this adapter through onFinished.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder> implements DownloadTask.DownloadListener {

    /**
     * Backing list, indexed by adapter position; it is replaced by updateItems and must not be
     * null because getItemCount reads its size.
     */
    private List<TestItem> items;
    private Context context;
    private LayoutInflater inflater;
    private TestDatabase db;
    /**
     * Set only by the first constructor. While non-null (and not in free mode) the action button
     * may forward to the listener, and refreshDetailState writes its refresh flags.
     */
    private CategoryDetailModel detailModel;
    /**
     * Set only by the second constructor, so at most one of host and detailModel is non-null for
     * any adapter.
     */
    private TestListFragment host;
    /**
     * Chooses the free-test row title and background, the rateLayer value written on refresh, and
     * turns off the action button's forwarding to the listener.
     */
    private boolean freeMode;
    /**
     * Overwritten on every bind of a PDF row, so it only ever describes the most recently bound
     * PDF item.
     */
    private File localFile;
    /**
     * Base directory for downloaded PDFs. Paths are built as downloadDir + user_id + "/" +
     * fileName with no separator before user_id, so the path depends on how downloadDir itself
     * ends.
     */
    private String downloadDir;
    /**
     * Shared by binding and clicking. It holds the part of the link after the last "/", and the
     * click path recomputes it before use.
     */
    private String fileName;
    private final String mainCatId;
    private final String mainCatName;
    /**
     * View-type code for single test rows, returned by getItemViewType for any item kind other
     * than 2.
     */
    private int freeTestType = 1;
    /**
     * View-type code for sub-topic rows; onBindViewHolder also compares item kinds against it
     * directly, so it must stay equal to the kind value 2.
     */
    private int subTopicType = 2;

    private ItemActionListener listener;
    /**
     * Index of the item whose PDF download was last started, or -1 before any download. A second
     * download overwrites it, so only the latest one is relabelled.
     */
    private int pendingPosition = -1;

    /**
     * The detail model is used both as the Context and as detailModel, so it must be a Context
     * subclass; host stays null.
     */
    public CategoryAdapter(CategoryDetailModel context, List<TestItem> items, String mainCatId, String mainCatName, boolean freeMode) {
        this.detailModel = context;
        this.context = context;
        this.items = items;
        // The inflater comes from the context's system service, and onCreateViewHolder uses it for
        // both row layouts.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        db = CommonUtil.getDatabase(this.context);
        this.freeMode = freeMode;
        downloadDir = CommonUtil.getExternalDirPath(context);
        this.mainCatId = mainCatId;
        this.mainCatName = mainCatName;
    }

    /**
     * With this constructor detailModel stays null, so the action button never forwards to the
     * listener and always goes to handleTestClick.
     */
    public CategoryAdapter(TestListFragment host, Context context, List<TestItem> items, String mainCatId, String mainCatName, boolean freeMode) {
        this.host = host;
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        db = CommonUtil.getDatabase(this.context);
        this.freeMode = freeMode;
        downloadDir = CommonUtil.getExternalDirPath(context);
        this.mainCatId = mainCatId;
        this.mainCatName = mainCatName;
    }

    /**
     * Checks in a fixed order: upcoming first, then locked, then the item type. Only types 4
     * (test) and 5 (PDF) do anything; other types fall out of the switch silently.
     */
    private void handleTestClick(Context context, TextView textView, int pos) {
        int i = pos;
        TestItem item = items.get(i);
        // The upcoming check comes before the lock check, so an item that is both upcoming and
        // locked shows the availability alert, not the unlock message.
        if (item.getUpcomingFlag() == 1) {
            // Any alert already showing is dismissed first, so only one custom alert is open at a
            // time.
            CommonUtil.dismissAlertDialog();
            CommonUtil.showCustomAlert(context, "", " This test will be available on " + item.getAvailableDate(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtil.dismissAlertDialog();
                }
            }, 1, "ok", "");
            return;
        }
        if (item.getLockedFlag() == 1) {
            CommonUtil.showSimpleDialog(CategoryAdapter.this.context, "", CategoryAdapter.this.context.getResources().getString(R.string.unlock_test));
            return;
        }
        int type = items.get(i).getType();
        switch (type) {
            case 4: // Test
                String ttakenId = items.get(i).getTtakenId();    //getting the parameters to be passed
                String testId = items.get(i).getTestId();
                // A non-zero hasAttempt means the test runs in-app; zero sends the user to the
                // item's web link instead.
                if (items.get(i).getHasAttempt() != 0) {
                    // A ttakenId of "0" means no completed attempt is recorded locally, so the
                    // branch looks for a saved resume row instead.
                    if (ttakenId.equalsIgnoreCase("0")) {  //the entry is not in database
                        //entry in resume table?
                        int count = db.countRows("resume_test", "test_id like "
                                + DatabaseUtils.sqlEscapeString(testId) + " AND user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(CategoryAdapter.this.context, "user_id")));
                        // The count of resume_test rows for this test id and the current user
                        // decides between Resume and TestInfo. The escaped literal is used with
                        // LIKE, so any % or _ in the test id acts as a wildcard.
                        if (count > 0) {  //resume test present
                            // The language comes from the first matching resume row. ttakenId is
                            // reread from ttaken_table, replacing the "0" it held, before the
                            // intent is built.
                            String language = CategoryAdapter.this.db.getFirstColumnValue("resume_test", "language", "test_id like " + DatabaseUtils.sqlEscapeString(testId) + " AND user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(CategoryAdapter.this.context, "user_id")));
                            ttakenId = CategoryAdapter.this.db.getFirstColumnValue("ttaken_table", "ttakenId", "test_id = " + DatabaseUtils.sqlEscapeString(testId) + " AND user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(CategoryAdapter.this.context, "user_id")));
                            Intent resumeIntent = new Intent(CategoryAdapter.this.context, TestPlatform.class);
                            resumeIntent.putExtra("ttakenId", ttakenId);
                            resumeIntent.putExtra("btn", "Resume");
                            resumeIntent.putExtra("testattempted", "");
                            // languageFlag is true only when the stored language equals "english"
                            // ignoring case; any other value, including null, gives false.
                            if ("english".equalsIgnoreCase(language)) {
                                resumeIntent.putExtra("languageFlag", true);
                            } else {
                                resumeIntent.putExtra("languageFlag", false);
                            }
                            resumeIntent.putExtra("test_id", testId);
                            resumeIntent.putExtra("boolFlag", true);
                            resumeIntent.putExtra("no_entry_in_database", false);
                            resumeIntent.putExtra("test_name", items.get(i).getTestName());
                            resumeIntent.putExtra("isMock", items.get(i).isMock());
                            resumeIntent.putExtra("lang", items.get(i).getLanguage());
                            resumeIntent.putExtra("module", false);
                            resumeIntent.putExtra("main_cat_id", CategoryAdapter.this.mainCatId);
                            resumeIntent.putExtra("main_cat_name", CategoryAdapter.this.mainCatName);
                            // The date is formatted in the English locale as abbreviated month,
                            // two-digit day and four-digit year, so the month name does not change
                            // with the device language.
                            resumeIntent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
                            CategoryAdapter.this.context.startActivity(resumeIntent);
                        } else {
                            //no entry in both resume and in ttaken =>
                            Intent intent = new Intent(CategoryAdapter.this.context, TestInfo.class);
                            // With neither a resume row nor a ttaken entry, TestInfo opens with
                            // no_entry_in_database set to true, and no ttakenId is passed.
                            intent.putExtra("test_id", items.get(i).getTestId());
                            intent.putExtra("lang", items.get(i).getLanguage());
                            intent.putExtra("isMock", items.get(i).isMock());
                            intent.putExtra("module", false);
                            intent.putExtra("main_cat_id", CategoryAdapter.this.mainCatId);
                            intent.putExtra("no_entry_in_database", true);
                            intent.putExtra("main_cat_name", CategoryAdapter.this.mainCatName);
                            CategoryAdapter.this.context.startActivity(intent);
                        }
                    } else {
                        //entry in ttaken
                        Intent intent = new Intent(CategoryAdapter.this.context, GeneralAnalysis.class);
                        // A recorded attempt opens the analysis screen with the known ttakenId
                        // instead of starting the test again.
                        intent.putExtra("ttakenId", ttakenId);
                        intent.putExtra("test_id", testId);
                        intent.putExtra("lang", items.get(i).getLanguage());
                        intent.putExtra("isMock", items.get(i).isMock());
                        intent.putExtra("test_name", items.get(i).getTestName());
                        // After this extra, show_sectional_analysis is true only when
                        // getSectionCount parses to more than 1 (for example "3" gives true and
                        // "1" gives false). A non-numeric count makes Integer.parseInt throw
                        // NumberFormatException.
                        intent.putExtra("main_cat_id", CategoryAdapter.this.mainCatId);
                        //show sectional
                        if(Integer.parseInt(items.get(i).getSectionCount())>1)
                            intent.putExtra("show_sectional_analysis",true);
                        else
                            intent.putExtra("show_sectional_analysis",false);

                        intent.putExtra("no_entry_in_database", true);
                        intent.putExtra("main_cat_name", CategoryAdapter.this.mainCatName);
                        CategoryAdapter.this.context.startActivity(intent);
                    }
                } else {
                    // Items with no in-app attempt open their web link with get_auto_login set to
                    // 1 and the test name as the header text.
                    Intent intent = new Intent(CategoryAdapter.this.context, WebLinkNew.class);
                    intent.putExtra("is_header", items.get(i).getHeaderFlag());
                    intent.putExtra("link", items.get(i).getWebLink());
                    Log.e("debug1111111", items.get(i).getWebLink());
                    intent.putExtra("header_text", items.get(i).getTestName());
                    intent.putExtra("get_auto_login", 1);
                    intent.putExtra("module", false);
                    CategoryAdapter.this.context.startActivity(intent);
                }
                // Runs after any of the three launches in case 4, but not after the upcoming or
                // locked returns, so the hosts refresh only when a screen was actually opened.
                refreshDetailState();
                break;
            case 5: // PDF
                // The link must be non-null, because it is dereferenced in the log call before the
                // empty check. lastIndexOf returns -1 when there is no "/", so "a/b/x.pdf" gives
                // "x.pdf" and "x.pdf" stays "x.pdf".
                String mLink = items.get(i).getLink();
                                    log(LogLevel.e, "link", "link = " + mLink
                                            + " filename= " + mLink.substring(mLink.lastIndexOf("/") + 1));

                if (!mLink.equals("")) {
                    fileName = mLink.substring(mLink.lastIndexOf("/") + 1);
                    // This path must match the one built in onBindViewHolder, or a downloaded file
                    // would keep showing "Download".
                    File file = new File(downloadDir + PrefsHelper.getString(CategoryAdapter.this.context, "user_id") + "/" + fileName);
                    log(LogLevel.e, "file= ", "exists= " + file.exists() + " path= " + downloadDir + PrefsHelper.getString(CategoryAdapter.this.context, "user_id") + "/" + fileName);

                    // An existing local copy opens at once; no download starts and
                    // refreshDetailState is not called.
                    if (file.exists()) {   //file exists
                        openPdfFile(CategoryAdapter.this.context, downloadDir + PrefsHelper.getString(CategoryAdapter.this.context, "user_id") + "/" + fileName);
                        return;
                    }

                    // pendingPosition is set before execute so that onFinished knows which item to
                    // relabel. The task receives the full link and the file name to save under.
                    if (ConnectivityHelper.getInstance(CategoryAdapter.this.context).isNetworkAvailable()) {
                        pendingPosition = i;
                        DownloadTask task = new DownloadTask(CategoryAdapter.this.context);
                        task.setListener(this);
                        task.execute(new String[]{items.get(i).getLink(), fileName});
                    } else {
                        // When offline, the tapped button is reset to "Download" and a toast
                        // explains why nothing happened.
                        textView.setText("Download");
                        showToast(CategoryAdapter.this.context, "Check your internet connection");

                    }
                } else {
                    // An empty link cannot be downloaded or opened, so the user only gets a toast.
                    showToast(CategoryAdapter.this.context, "No record found.");
                }
                break;
        }
    }

    /**
     * Uses the first word of the trimmed chip label, which bindCountView fills with a category
     * name. Tests and Solutions map to clickIndex 1, Pdf to 2 and Videos to 3, matching the codes
     * bindCountView receives; any other first word does nothing.
     */
    private void performItemClick(TextView textView, int pos) {
        String txt = textView.getText().toString().trim();
        String[] strs = txt.split(" ");
        log(LogLevel.e, "CTLA", "performTestListItemClick text=" + txt);
        switch (strs[0]) {
            case "Tests":
                listener.onActionClick(pos, 1);
                break;

            case "Pdf":
                listener.onActionClick(pos, 2);
                break;

            case "Videos":
                listener.onActionClick(pos, 3);
                break;

            case "Solutions":
                listener.onActionClick(pos, 1);
                break;

            default:
                break;
        }
    }

    /**
     * test selects the chip content: 1 shows tests (labelled Solutions when the item type is 2), 2
     * shows PDFs and 3 shows videos. Any other value leaves the name empty and the count at 0.
     */
    private void bindCountView(View v, TextView tv1, TextView tv2, int test, TestItem item) {
        v.setVisibility(View.VISIBLE);
        String catName = "";
        int showTestCount = 0;
        if (test == 1) {
            showTestCount = item.getTestCount();
            if (item.getType() == 2) {
                catName = "Solutions";
            } else {
                catName = "Tests";
            }
            tv2.setText(context.getResources().getString(R.string.category_test_icon));
            tv2.setTextColor(ContextCompat.getColor(context, R.color.category_test_icon_col));

        } else if (test == 2) {
            showTestCount = item.getPdfCount();
            tv2.setText(context.getResources().getString(R.string.category_pdf_icon));
            tv2.setTextColor(ContextCompat.getColor(context, R.color.category_pdf_icon_col));
            catName = "Pdf";
        } else if (test == 3) {
            showTestCount = item.getVideoCount();
            tv2.setText(context.getResources().getString(R.string.category_video_icon));
            tv2.setTextColor(ContextCompat.getColor(context, R.color.category_video_icon_col));
            catName = "Videos";
        }

        // The label is built from a string resource with the name prefixed by a space and the
        // count. performItemClick later trims and splits this text, so the name must stay the
        // first word.
        tv1.setText(context.getResources().getString(R.string.string_space_bracket_int_bracket, " " + catName, showTestCount));
        CommonUtil.applyStyle(context, tv1, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.applyStyle(context, tv2, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CATEGORY_FONT, 0);
    }

    // mark the host screens for refresh
    private void refreshDetailState() {
        // Only the flags are set here; the screens that own them read them later. In free mode
        // rateLayer becomes 3, otherwise 4.
        if (host != null) host.pendingRefresh = true;
        if (detailModel != null) {
            detailModel.attemptLayer = true;
            detailModel.rateLayer = freeMode ? 3 : 4;
        }
    }

    public void updateItems(List<TestItem> items) {
        // Only the reference is swapped, and notifyDataSetChanged rebinds every row.
        // pendingPosition is kept, so a download that finishes after the swap relabels whatever
        // item now sits at that index.
        this.items = items;

        notifyDataSetChanged();
    }

    /**
     * clickIndex is 1 for tests or solutions, 2 for PDFs and 3 for videos, both from chip taps and
     * from the action button fallback.
     */
    public interface ItemActionListener {
        void onActionClick(int position, int clickIndex);
    }

    @Override
    public void onFinished(boolean success) {
        // The bounds check protects against the list having shrunk since the download started. The
        // label is set whatever the value of success, and pendingPosition is not reset afterwards.
        if (pendingPosition >= 0 && items.size() > pendingPosition) {
            items.get(pendingPosition).setActionLabel("View");
            notifyDataSetChanged();
        }
    }

    /**
     * Which fields are filled depends on the row type: sub-topic rows get the name and the three
     * chips, test rows get the test name and the question/time line. The fields of the other type
     * stay null.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ConstraintLayout parentLayout;

        //for free test row
        private TextView testName;
        private TextView queTime;

        //for sub topic row
        private TextView subTopicName;

        //action button is common to both rows, count views belong to the sub topic row
        private TextView actionButton;
        private View count1View;
        private TextView count1Text;
        private TextView count1Icon;

        private View count2View;
        private TextView count2Text;
        private TextView count2Icon;

        private View count3View;
        private TextView count3Text;
        private TextView count3Icon;

        public CategoryViewHolder(View itemView, int type) {
            super(itemView);
            parentLayout = itemView.findViewById(R.id.cl_parent);
            actionButton = itemView.findViewById(R.id.btn_action);

            // The type passed in is the view type from onCreateViewHolder, so the lookups here
            // must match the layout inflated for that type.
            if (type == subTopicType) {
                subTopicName = itemView.findViewById(R.id.sub_topic_name);
                count1View = itemView.findViewById(R.id.v_count1);
                count1Icon = count1View.findViewById(R.id.test_icon);
                count1Text = count1View.findViewById(R.id.test_text);

                count2View = itemView.findViewById(R.id.v_count2);
                count2Icon = count2View.findViewById(R.id.test_icon);
                count2Text = count2View.findViewById(R.id.test_text);

                count3View = itemView.findViewById(R.id.v_count3);
                count3Icon = count3View.findViewById(R.id.test_icon);
                count3Text = count3View.findViewById(R.id.test_text);

                // Only the chips use the holder itself as their click listener; the action button
                // gets its own listener below.
                count1View.setOnClickListener(this);
                count2View.setOnClickListener(this);
                count3View.setOnClickListener(this);
            } else {
                testName = itemView.findViewById(R.id.tv_test_name);
                queTime = itemView.findViewById(R.id.tv_que_time);


            }
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwarding needs all of these: the detail-model constructor, no free mode
                    // and a set listener. The item condition below is the same one
                    // onBindViewHolder uses to label the button "View" or "Take Test".
                    if (detailModel != null && !freeMode && listener != null) {
                        TestItem item = items.get(getAdapterPosition());
                        if (item.getTestCount() > 1
                                || item.getPdfCount() > 0
                                || item.getVideoCount() > 0) {
                            // count1Text is only found for sub-topic rows. A free-test row has no
                            // count chip, so it forwards the action its first chip would carry.
                            if (count1Text == null)
                                listener.onActionClick(getAdapterPosition(), item.getTestCount() > 0 ? 1 : item.getPdfCount() > 0 ? 2 : 3);
                            else
                                performItemClick(count1Text, getAdapterPosition());
                            return;
                        }
                    }
                    // Otherwise the button itself is passed, so the offline PDF path can reset its
                    // text to "Download".
                    handleTestClick(itemView.getContext(), actionButton, getAdapterPosition());
                }
            });
        }

        @Override
        public void onClick(View v) {
            // Dispatches by view id to the matching chip's label, so each chip forwards whichever
            // category bindCountView last placed in it.
            switch (v.getId()) {
                case R.id.v_count1:
                                            log(LogLevel.e, "CTLA", "v_count1");

                    performItemClick(count1Text, getAdapterPosition());
                    break;
                case R.id.v_count2:
                                            log(LogLevel.e, "CTLA", "v_count2");

                    performItemClick(count2Text, getAdapterPosition());
                    break;
                case R.id.v_count3:
                    performItemClick(count3Text, getAdapterPosition());
                                            log(LogLevel.e, "CTLA", "v_count3");

                    break;

            }

        }

    }

    @Override
    public int getItemCount() {
        // Reads the current list, so the count changes after updateItems.
        return items.size();
    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == subTopicType) {
            view = inflater.inflate(R.layout.category_sub_topic_list_row, parent, false);
        } else {
            view = inflater.inflate(R.layout.category_free_test_row, parent, false);
        }
        return new CategoryViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(CategoryViewHolder holder, int position) {
        TestItem item = items.get(position);

        // The item kind is compared again here, not the holder's type; both come from the same
        // item, so the sub-topic fields are present in this branch.
        if (item.getItemKind() == subTopicType) {

            holder.subTopicName.setText(item.getSubTopicName());
            // INVISIBLE rather than GONE keeps the chip space in the layout, so rows with and
            // without chips line up.
            if (item.getTestCount() == 0 && item.getPdfCount() == 0 && item.getVideoCount() == 0) {
                holder.count1View.setVisibility(View.INVISIBLE);
                holder.count2View.setVisibility(View.INVISIBLE);
                holder.count3View.setVisibility(View.INVISIBLE);
            } else {

                // Chips fill from the left in the order tests, PDFs, videos, skipping zero counts.
                // For example tests 0, PDFs 3 and videos 2 put PDFs in chip 1 and videos in chip
                // 2, and hide chip 3. The branches cover every non-zero combination.
                if (item.getTestCount() > 0 && item.getPdfCount() > 0 && item.getVideoCount() > 0) {
                    holder.count1View.setVisibility(View.VISIBLE);
                    bindCountView(holder.count1View, holder.count1Text, holder.count1Icon, 1, item);

                    holder.count2View.setVisibility(View.VISIBLE);
                    bindCountView(holder.count2View, holder.count2Text, holder.count2Icon, 2, item);

                    holder.count3View.setVisibility(View.VISIBLE);
                    bindCountView(holder.count3View, holder.count3Text, holder.count3Icon, 3, item);
                } else if (item.getTestCount() > 0 && item.getPdfCount() > 0) {
                    holder.count1View.setVisibility(View.VISIBLE);
                    bindCountView(holder.count1View, holder.count1Text, holder.count1Icon, 1, item);

                    holder.count2View.setVisibility(View.VISIBLE);
                    bindCountView(holder.count2View, holder.count2Text, holder.count2Icon, 2, item);

                    holder.count3View.setVisibility(View.INVISIBLE);

                } else if (item.getPdfCount() > 0 && item.getVideoCount() > 0) {
                    holder.count1View.setVisibility(View.VISIBLE);
                    bindCountView(holder.count1View, holder.count1Text, holder.count1Icon, 2, item);

                    holder.count2View.setVisibility(View.VISIBLE);
                    bindCountView(holder.count2View, holder.count2Text, holder.count2Icon, 3, item);

                    holder.count3View.setVisibility(View.INVISIBLE);

                } else if (item.getTestCount() > 0 && item.getVideoCount() > 0) {
                    holder.count1View.setVisibility(View.VISIBLE);
                    bindCountView(holder.count1View, holder.count1Text, holder.count1Icon, 1, item);

                    holder.count2View.setVisibility(View.VISIBLE);
                    bindCountView(holder.count2View, holder.count2Text, holder.count2Icon, 3, item);

                    holder.count3View.setVisibility(View.INVISIBLE);

                } else if (item.getTestCount() > 0) {
                    holder.count1View.setVisibility(View.VISIBLE);

                    bindCountView(holder.count1View, holder.count1Text, holder.count1Icon, 1, item);

                    holder.count2View.setVisibility(View.INVISIBLE);
                    holder.count3View.setVisibility(View.INVISIBLE);
                } else if (item.getPdfCount() > 0) {
                    holder.count1View.setVisibility(View.VISIBLE);
                    bindCountView(holder.count1View, holder.count1Text, holder.count1Icon, 2, item);

                    holder.count2View.setVisibility(View.INVISIBLE);
                    holder.count3View.setVisibility(View.INVISIBLE);
                } else if (item.getVideoCount() > 0) {
                    holder.count1View.setVisibility(View.VISIBLE);
                    bindCountView(holder.count1View, holder.count1Text, holder.count1Icon, 3, item);

                    holder.count2View.setVisibility(View.INVISIBLE);
                    holder.count3View.setVisibility(View.INVISIBLE);
                }
            }

            holder.parentLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.category_shadow2));
            CommonUtil.applyStyle(context, holder.subTopicName, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
        } else {

            // Free mode shows the test name on the free-test background; otherwise the row shows
            // the sub-topic name on the shadow background.
            if (freeMode) {
                holder.testName.setText(item.getTestName());
                holder.parentLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.category_free_test_shape));
            } else {
                holder.testName.setText(item.getSubTopicName());
                holder.parentLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.category_shadow2));
            }
            // Seconds are turned into minutes by integer division, so 5400 shows 90 and 90 shows
            // 1.
            holder.queTime.setText(context.getResources().getString(R.string.integer_que_pipe_integer_time, item.getQuestionCount(), item.getDurationSeconds() / 60));

            //applying style
            CommonUtil.applyStyle(context, holder.testName, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
            CommonUtil.applyStyle(context, holder.queTime, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

        }
        CommonUtil.applyStyle(context, holder.actionButton, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

        //bind action button
        if (item.getTestCount() > 1 || item.getPdfCount() > 0 || item.getVideoCount() > 0) {
            holder.actionButton.setText(item.getType() == 2 ? "View" : "Take Test");
            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            holder.actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.category_take_test_shape));
            holder.actionButton.setCompoundDrawablePadding(10);
        } else {

            // A locked item shows "Unlock" with the lock icon whatever its type.
            if (item.getLockedFlag() == 1) {
                holder.actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.category_unlock_shape));
                holder.actionButton.setText("Unlock");
                holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
                holder.actionButton.setCompoundDrawablePadding(10);
            } else {

                // Types other than 2, 4 and 5 set nothing here, so a recycled holder keeps the
                // button text and background from its previous bind.
                switch (item.getType()) {
                    case 2: {
                        holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.category_take_test_shape));
                        holder.actionButton.setText("View");
                    }
                    ;
                    break;
                    case 4: {
                        int count;
                        // The resume table is queried only when hasAttempt is exactly 1, while
                        // handleTestClick accepts any non-zero value. This query also uses "="
                        // where the click path uses LIKE.
                        if (item.getTtakenId().equalsIgnoreCase("0")) {

                            if (item.getHasAttempt() == 1) {
                                count = db.countRows("resume_test", "test_id=" + DatabaseUtils.sqlEscapeString(item.getTestId()) + " AND user_id=" + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(context, "user_id")));
                            } else {
                                count = 0;
                            }
                            if (count > 0) {  //resume test present
                                holder.actionButton.setText("Resume");
                            } else {  //no entry in both resume and in ttaken =>
                                holder.actionButton.setText("Take Test");
                            }

                            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            holder.actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.category_take_test_shape));
                            holder.actionButton.setCompoundDrawablePadding(10);
                            break;

                        } else {
                            // A completed attempt shows "Scorecard" when the scorecard flag is 1,
                            // otherwise "Analysis".
                            if (item.getScorecardFlag() == 1) {
                                holder.actionButton.setText("Scorecard");
                            } else {
                                holder.actionButton.setText("Analysis");
                            }
                            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            holder.actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.category_analysis_shape));
                            holder.actionButton.setCompoundDrawablePadding(10);
                            // Both branches of case 4 break, so this case never falls through into
                            // the PDF case.
                            break;

                        }

                    }

                    case 5: {
                        // This writes the shared fileName and localFile fields for the row being
                        // bound; handleTestClick computes its own file name again when the row is
                        // tapped.
                        String mLink = item.getLink();
                        log(LogLevel.e, "link", "link = " + mLink
                                + " filename= " + mLink.substring(mLink.lastIndexOf("/") + 1));
                        fileName = mLink.substring(mLink.lastIndexOf("/") + 1);

                        localFile = new File(downloadDir + PrefsHelper.getString(context, "user_id") + "/" + fileName);
                        // "View" needs both a non-empty link and an existing local file; an empty
                        // link would otherwise resolve to the user directory itself.
                        if (!item.getLink().equals("") && localFile.exists()) {   //file already downloaded
                            holder.actionButton.setText("View");
                        } else {
                            holder.actionButton.setText("Download");
                        }

                        holder.actionButton.setBackground(ContextCompat.getDrawable(context, R.drawable.category_take_test_shape));
                        holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Kind 2 maps to subTopicType and every other kind maps to freeTestType.
        int kind = items.get(position).getItemKind();
        return (kind == 2) ? subTopicType : freeTestType;
    }

    /**
     * Must be called before any chip is tapped, because performItemClick calls the listener
     * directly.
     */
    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }
}
