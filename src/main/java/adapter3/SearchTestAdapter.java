/*
 * Shows a list of search-result tests and sends each row's button or download icon to the right
 * screen: a test-info or resume screen for tests kept on the device, an analysis screen for
 * finished tests, or a web page for tests that do not run in the app. An app test that is not yet
 * stored is fetched as JSON from the services URL and stored in the test_json table. Its image
 * archive is then downloaded with FileDownloader and unzipped before the row is marked as
 * downloaded. The test being loaded is held in fields shared across these steps: pendingPosition,
 * currentTestId, imagesLink, and the static testDownloading flag, which stops a second download
 * from starting in onRowClick or openTest. Server replies return through onResponse, keyed by
 * request type, and download events return through onProgress, onStopped and onFinished.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysis;
import com.pelriTro.android.gtaMyTestPrep.classes.SearchTests;
import com.pelriTro.android.gtaMyTestPrep.classes.Tests;
import com.pelriTro.android.gtaMyTestPrep.classes.WebLinkNew;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestAnalysisNew;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestInfo;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestPlatform;
import com.pelriTro.android.gtaMyTestPrep.utils.CommentDialog;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.FileDownloader;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import app.testdata.TestDatabase;
import okhttp3.FormBody;
import listeners.ResponseListener;
import model.ItemDetail;
import model.TestItem;
import prefs.PrefsHelper;
import prefs.ZipExtractor;
import tasks.DownloadTask;

import java.io.File;
import java.lang.reflect.Array;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The adapter is its own listener for service replies, archive download progress, stops and unzip
 * completion, so every callback reads the same fields that were set when the download began.
 */
public class SearchTestAdapter extends RecyclerView.Adapter<SearchTestAdapter.ViewHolder>
        implements ResponseListener, DownloadTask.DownloadListener, FileDownloader.ProgressListener, FileDownloader.StopListener {

    LayoutInflater inflater;
    /**
     * Comes from CommonUtil.getExternalDirPath. Archive file names are appended to this string
     * directly, with no separator added, both for the download target and for the unzip source and
     * destination.
     */
    private final String downloadDir;
    /**
     * Set only by checkStorageState. parseTestJson starts an archive download only when both this
     * flag and canWrite are true.
     */
    private boolean canRead = false;
    private boolean canWrite = false;
    /**
     * Id of the test whose JSON was last requested from onRowClick. It keys the test_json insert,
     * the zip name in deleteTestZip and the cleanup of cached rows in onStopped. It starts out
     * empty.
     */
    private String currentTestId = "";
    /**
     * Taken id of the row last opened through openTest. It is passed as the ttakenId extra to the
     * analysis screens.
     */
    private String ttakenId;
    /**
     * Captured together with language when onRowClick starts a download. onTakeTestClick passes
     * them on after the downloaded-test dialog, by which point the row may have been rebound.
     */
    private int isMock;
    private int language;
    /**
     * Archive URL from the last parsed test JSON. onDownloadProgress splits it again at 100% to
     * find the local file to unzip.
     */
    private String imagesLink;
    /**
     * Adapter position of the row whose download is in flight. It is set in onRowClick, and
     * markTestDownloaded, onProgress, onStopped, onFinished and onTakeTestClick all index
     * searchTests with it.
     */
    private int pendingPosition;
    /**
     * Stored before the comment request goes out, because the GET_COMMENTS reply arrives later and
     * needs to know which TestItem to hand to CommentDialog.
     */
    private int clickedPosition;
    private String testLink;
    /**
     * Category id and name received by the constructor. They are written back to prefs and added
     * as extras on every app-test launch.
     */
    private String mainCatId;
    private String mainCatName;
    TestDatabase database;
    /**
     * Shared by openTest, onRowClick and onTakeTestClick. Each of them builds a fresh Intent here
     * before launching it.
     */
    private Intent intent;
    /**
     * Holds whichever form body was built last, whether for comments or for a test load.
     * parseTestJson passes it to the request-error handler when the test JSON cannot be parsed.
     */
    private FormBody.Builder requestParams;
    /**
     * Read from the launching activity's "ischallenge" extra, defaulting to false. In challenge
     * mode unattempted rows show "Challenge", and openTest does nothing for unattempted app tests.
     */
    private final boolean isChallenge;
    /**
     * Loading dialog shown by loadComments and closed as the first step of handling the
     * GET_COMMENTS reply.
     */
    private final Dialog progressDialog;
    /**
     * Reused for every comment reply. It is cleared before being refilled, so the dialog only ever
     * holds the page just loaded.
     */
    List<ItemDetail> comments = new ArrayList<>();

    Context context;
    /**
     * Static, so it is shared by every instance of this adapter. It becomes true when onRowClick
     * posts a test JSON request. It goes back to false on a failed or empty reply, when parsing
     * ends without a download, when the archive reaches 100%, or when a download stops with a
     * non-zero code.
     */
    public static boolean testDownloading;
    /**
     * Static list whose reference is taken from the constructor, so the caller's list and this
     * adapter see the same TestItem objects.
     */
    public static ArrayList<TestItem> searchTests;

    /**
     * Non-static inner class, so it can read the adapter's context when it loads the progress
     * drawable.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        CustomTextviews testName, questionCount, lockIcon;
        TextView commentsText;
        Button actionButton;
        RatingBar ratingBar;
        RelativeLayout row;
        ImageView downloadIcon;
        ProgressBar progressBar;
        TextView progressText;

        public ViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.download_progress);
            lockIcon = itemView.findViewById(R.id.lockd_test_icon);
            testName = itemView.findViewById(R.id.test_name);
            questionCount = itemView.findViewById(R.id.quecount_time);
            actionButton = itemView.findViewById(R.id.action_btn2);
            row = itemView.findViewById(R.id.mRow);
            downloadIcon = itemView.findViewById(R.id.download);
            progressText = itemView.findViewById(R.id.text);
            ratingBar = itemView.findViewById(R.id.search_test_rating);
            commentsText = itemView.findViewById(R.id.search_test_cmnts);

            // The progress drawable is set on each new holder so that every row's bar uses the
            // download styling instead of the layout default.
            Drawable d = ContextCompat.getDrawable(context, R.drawable.test_download_progress);
            progressBar.setProgressDrawable(d);
        }
    }

    /**
     * The context is cast to Activity here and in several handlers, so it must be an Activity. The
     * category id and name go into prefs at once, because parseTestJson and the request builders
     * read "main_cat_id" back from prefs instead of from the fields.
     */
    public SearchTestAdapter(Context context, ArrayList<TestItem> tests, String catId, String catName) {
        this.context = context;
        progressDialog = new Dialog(context);
        isChallenge = ((Activity) context).getIntent().getBooleanExtra("ischallenge", false);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        searchTests = tests;
        database = CommonUtil.getDatabase(context);
        downloadDir = CommonUtil.getExternalDirPath(context);
        mainCatId = catId;
        mainCatName = catName;
        PrefsHelper.putString(context, "main_cat_id", catId);
        PrefsHelper.putString(context, "main_cat_name", catName);
    }

    /**
     * Frees cache space by asking for the distinct test ids this user has in test_json (excluding
     * rows entered via analysis) and deleting the rows of the first id returned. onRowClick calls
     * it only when five or more such tests exist.
     */
    private void deleteOldestTests() {
        String[] testIds = database.getDistinctValues(false, "test_json", "test_id", "user_id = '" + PrefsHelper.getString(context, "user_id") + "' AND entered_via_analysis = 0", null);
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "DeleteTests", "Before delete = " + testIds.toString());
        database.deleteRows("test_json", "user_id ='" + PrefsHelper.getString(context, "user_id") + "' AND test_id = '" + Array.get(testIds, 0) + "'", null);
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "DFT", "Deleted First Test = " + Array.get(testIds, 0));
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "DeleteTests", "After delete  = " + database.getDistinctValues(false, "test_json", "test_id", "user_id = '" + PrefsHelper.getString(context, "user_id") + "' AND entered_via_analysis = 0", null).toString());

    }

    /**
     * Handles a LOAD_TEST reply whose success flag is non-zero. It stores the test JSON and its
     * taken id, then either unzips an archive that is already present, starts an archive download,
     * or, when there is no archive, shows the downloaded-test dialog straight away.
     */
    private void parseTestJson(String response) {
        try {
            JSONObject testObj = new JSONObject(response);
            // The duration is stored twice: once formatted for display, and once as raw seconds in
            // a later argument of the insert.
            String totalTime = CommonUtil.formatSecondsToTime("" + testObj.getLong("total_time_in_sec"));
            String testName = testObj.getString("test_name");
            // The question count arrives as a string. A non-numeric value throws
            // NumberFormatException, which the generic catch below handles by clearing
            // testDownloading.
            int totalQuestions = Integer.parseInt(testObj.getString("totalquestions"));
            database.insertTestJsonIfAbsent(PrefsHelper.getString(context, "user_id"), PrefsHelper.getString(context, "main_cat_id"), currentTestId, response, 1, 1, testName, totalQuestions, totalTime,
                    testObj.getLong("total_time_in_sec"), 0, 0);
            String testTakenId = testObj.getString("test_taken_id");
            database.insertTtakenIfAbsent(PrefsHelper.getString(context, "user_id"), currentTestId, testTakenId);
            imagesLink = testObj.getString("test_images_link");
            // An empty images link means the test has no archive, so the row can be marked as
            // downloaded and the choice dialog shown at once.
            if (!imagesLink.equalsIgnoreCase("")) {
                // The local file name is the last path segment of the link. For example,
                // "a/b/t42.zip" splits into three parts, and "t42.zip" is saved under downloadDir.
                String[] segments = imagesLink.split("/");
                String fileName = segments[segments.length - 1];
                // If the archive is already on disk, it is unzipped in place with no new download.
                // This branch marks the row but does not show the choice dialog.
                if (new File(downloadDir + fileName).exists()) {
                    new ZipExtractor(downloadDir + fileName, downloadDir).unzip();
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "if case", "if case get result");
                    if (searchTests.size() > 0) markTestDownloaded(pendingPosition);
                } else {
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "downloading", imagesLink);
                    File file = new File(downloadDir + fileName);
                    if (!file.exists()) {
                        // Parent folders are created first so that FileDownloader has a place to
                        // write the file.
                        file.getParentFile().mkdirs();
                    }
                    // Storage state is checked right before deciding to download, so canRead and
                    // canWrite reflect the current mount state.
                    checkStorageState();
                    if (canRead && canWrite) {
                        FileDownloader downloader = new FileDownloader(context);
                        downloader.startDownload(imagesLink, file);
                        downloader.setProgressListener(this);
                        downloader.setStopListener(this);
                        // Returning here skips the reset of testDownloading below, so the flag
                        // stays set until onDownloadProgress reaches 100 or onStopped reports a
                        // non-zero code.
                        return;
                    }
                    // The download is skipped when storage cannot be both read and written.
                    // Control then falls through, which clears testDownloading.
                    CommonUtil.showSimpleDialog(context, "", "Not enough memory to store files.");
                }
            } else {
                showDownloadedTestDialog();
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "if case", "else case get result");
                if (searchTests.size() > 0) markTestDownloaded(pendingPosition);
            }
            // Reached on every path that does not start a download, so the next row can be loaded.
            testDownloading = false;
        } catch (JSONException e) {
            e.printStackTrace();
            CommonUtil.handleRequestError(context, CommonUtil.RequestType.LOAD_TEST, requestParams, response, e);
        } catch (Exception e) {
            e.printStackTrace();
            testDownloading = false;
            notifyDataSetChanged();
        }
    }

    /**
     * The action button's handler. It posts openTest to the UI thread; when the click already
     * arrives on that thread, the runnable runs at once.
     */
    private void onTestButtonClick(final ViewHolder holder, View v) {
        ((Activity) context).runOnUiThread(() -> {
            openTest(holder);
        });

    }

    /**
     * Comment counts are strings. A count of zero does nothing, and any other count requests page
     * 1 of that test's comments for the current user.
     */
    private void onCommentsClick(final ViewHolder holder, View v) {
        if (Integer.parseInt(searchTests.get(holder.getAdapterPosition()).getCommentCount()) != 0) {
            clickedPosition = holder.getAdapterPosition();
            loadComments(1, PrefsHelper.getString(context, "user_id"), searchTests.get(holder.getAdapterPosition()).getTestId());
        }
    }

    /**
     * The download icon's handler. For app tests it either opens the cached test or starts
     * fetching it; for other tests it opens the web page.
     */
    private void onRowClick(final ViewHolder holder, View v) {
        Intent intent1;
        Context contextToUse;
        if (searchTests.get(holder.getAdapterPosition()).getIsAppTest() == 1) {
            // The count of cached tests is taken before the busy check. For example, with 5 cached
            // tests one is deleted, leaving 4, so after this download the cache is back at 5.
            int count = database.countRows("test_json", "user_id= '" + PrefsHelper.getString(context, "user_id") + "' AND entered_via_analysis = 0");
            if (testDownloading) {
                CommonUtil.showToast(context, "Please wait another test is downloading....");
                return;
            }
            if (count >= 5) {
                deleteOldestTests();
            }
            // A test already in test_json skips the download. TestInfo opens with the Start
            // button, and the cached row's isMock and language are overwritten with the list row's
            // values.
            if (database.countRows("test_json", "test_id = '" + searchTests.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'") > 0) {
                intent = new Intent(context, TestInfo.class);
                intent.putExtra("btn", "Start");
                intent.putExtra("test_id", "" + searchTests.get(holder.getAdapterPosition()).getTestId());
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "SearchTestAdapterNew ", "Constants.TEST_ID2 " + searchTests.get(holder.getAdapterPosition()).getTestId());
                intent.putExtra("isMock", searchTests.get(holder.getAdapterPosition()).getIsMock());
                intent.putExtra("lang", searchTests.get(holder.getAdapterPosition()).getLanguage());
                intent.putExtra("show_sectional_analysis", searchTests.get(holder.getAdapterPosition()).getSectionCount() > 1);
                intent.putExtra("main_cat_id", mainCatId);
                intent.putExtra("main_cat_name", mainCatName);
                PrefsHelper.putString(context, "main_cat_id", mainCatId);
                PrefsHelper.putString(context, "main_cat_name", mainCatName);
                ContentValues cv = new ContentValues();
                cv.put("isMock", searchTests.get(holder.getAdapterPosition()).getIsMock());
                cv.put("language", searchTests.get(holder.getAdapterPosition()).getLanguage());
                database.updateWhere("test_json", cv, "test_id = '" + searchTests.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'", null);
                intent1 = intent;
                contextToUse = context;

            } else {
                // Before the request goes out, the state for the download is recorded: the test
                // id, the row position and the busy flag, plus isMock and language for the later
                // dialog. All of this must be in place because the reply and the progress
                // callbacks read these fields instead of the holder.
                if (ConnectivityHelper.getInstance(context).isNetworkAvailable()) {

                    currentTestId = searchTests.get(holder.getAdapterPosition()).getTestId();
                    testDownloading = true;
                    pendingPosition = holder.getAdapterPosition();
                    Log.e("tarandeep1", "3");
                    // The button and icon are hidden and an indeterminate bar is shown until the
                    // first progress report switches the bar to a percentage.
                    holder.actionButton.setVisibility(View.GONE);
                    holder.downloadIcon.setVisibility(View.GONE);
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "Load Test", " here section 3");
                    isMock = searchTests.get(holder.getAdapterPosition()).getIsMock();
                    language = searchTests.get(holder.getAdapterPosition()).getLanguage();

                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setIndeterminate(true);

                    String url = CommonUtil.getServicesUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                    requestParams = new FormBody.Builder();
                    requestParams.add("test_id", searchTests.get(holder.getAdapterPosition()).getTestId());
                    requestParams.add("isChallenge", "false");
                    requestParams.add("sol_required", "0");
                    requestParams.add("category_id", PrefsHelper.getString(context, "main_cat_id"));
                    requestParams.add("user_id", PrefsHelper.getString(context, "user_id"));
                    // The reply comes back through onResponse as LOAD_TEST and then goes on to
                    // parseTestJson.
                    new ServiceRequestTask(context, url + "test_json", requestParams, CommonUtil.RequestType.LOAD_TEST, this).execute();
                    return;
                }
                // When offline, a snackbar is shown on the search page and nothing else changes.
                CommonUtil.showNoInternetSnackbar(SearchTests.searchPage);
                return;
            }
        } else {
            // Tests that do not run in the app open a web page. The row's own link is used when it
            // is not empty; otherwise a test-platform URL is built from the test id, the category,
            // user id, version, taken id and device id.
            testLink = !TextUtils.isEmpty(searchTests.get(holder.getAdapterPosition()).getLink()) ? searchTests.get(holder.getAdapterPosition()).getLink() :
                    CommonUtil.getWebUrl(context) + "/app/test_platform/html.php?test_id=" + searchTests.get(holder.getAdapterPosition()).getTestId() +
                            "&category_id=" + PrefsHelper.getString(context, "main_cat_id") +
                            "&user_id=" + PrefsHelper.getString(context, "user_id") +
                            "&platform=android" +
                            "&app_name=exam_prep" +
                            "&version=" + CommonUtil.getVersionCode(context) +
                            "&t_taken_id=" + searchTests.get(holder.getAdapterPosition()).getTtakenId() +
                            "&device_id=" + CommonUtil.getAndroidId(context) + "&analysis=false&analysis=false";
            intent1 = new Intent(context, WebLinkNew.class);
            intent1.putExtra("link", testLink);
            intent1.putExtra("is_header", searchTests.get(holder.getAdapterPosition()).getIsHeader());
            intent1.putExtra("header_text", searchTests.get(holder.getAdapterPosition()).getTestName());
            contextToUse = context;
        }
        // A single launch point for both the cached-test branch and the web branch, since each of
        // them sets intent1 and contextToUse.
        contextToUse.startActivity(intent1);

    }

    /**
     * Positive button of the downloaded-test dialog. The row is read at pendingPosition and the
     * extras come from the isMock and language values captured when the download began. Any
     * exception is only logged, and the dialog is already dismissed.
     */
    private void onTakeTestClick(AlertDialog dialog, View view) {
        dialog.dismiss();
        try {
            if (searchTests.get(pendingPosition).getIsAppTest() == 1) {
                intent = new Intent(context, TestInfo.class);
                intent.putExtra("btn", "Start");
                intent.putExtra("test_id", "" + currentTestId);
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "SearchTestAdapterNew ", "Constants.TEST_ID3 " + currentTestId);
                intent.putExtra("isMock", isMock);
                intent.putExtra("lang", language);
                intent.putExtra("main_cat_id", mainCatId);
                intent.putExtra("main_cat_name", mainCatName);
                PrefsHelper.putString(context, "main_cat_id", mainCatId);
                PrefsHelper.putString(context, "main_cat_name", mainCatName);
                context.startActivity(intent);

            } else {
                testLink = !TextUtils.isEmpty(searchTests.get(pendingPosition).getLink()) ? searchTests.get(pendingPosition).getLink() :
                        CommonUtil.getWebUrl(context) + "/app/test_platform/html.php?test_id=" + searchTests.get(pendingPosition).getTestId() +
                                "&category_id=" + PrefsHelper.getString(context, "main_cat_id") +
                                "&user_id=" + PrefsHelper.getString(context, "user_id") +
                                "&platform=android" +
                                "&app_name=exam_prep" +
                                "&version=" + CommonUtil.getVersionCode(context) +
                                "&t_taken_id=" + searchTests.get(pendingPosition).getTtakenId() +
                                "&device_id=" + CommonUtil.getAndroidId(context) + "&analysis=false&analysis=false";
                Intent linkIntent = new Intent(context, WebLinkNew.class);
                linkIntent.putExtra("link", testLink);
                linkIntent.putExtra("header_text", searchTests.get(pendingPosition).getTestName());
                linkIntent.putExtra("is_header", searchTests.get(pendingPosition).getIsHeader());
                context.startActivity(linkIntent);
            }
        } catch (Exception e) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "TestListAdapter1 ", "Exception " + e);
        }
    }

    /**
     * "Save Test" only closes the dialog. The test stays in test_json and its files stay on disk,
     * so a later tap shows "Take Test".
     */
    private static void onSaveTestClick(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Handler for the cross icon, which showDownloadedTestDialog hides, so this only runs if the
     * icon is made visible.
     */
    private static void onCloseDialogClick(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * Posts a comment_list request for one page. The loading dialog is shown before execute so
     * that it is already up when the reply closes it in onResponse.
     */
    private void loadComments(int pg, String uId, String testId) {
        requestParams = new FormBody.Builder();
        requestParams.add("action", "comment_list");
        requestParams.add("uId", uId);
        requestParams.add("testId", testId);
        requestParams.add("pg", "" + pg);
        ServiceRequestTask request = new ServiceRequestTask(context, CommonUtil.getServicesUrl(context) + "/app/utils/mobapp_search.php", requestParams, CommonUtil.RequestType.GET_COMMENTS, this);
        CommonUtil.showLoadingSimple(progressDialog, context, null, false);
        request.execute();
    }

    @SuppressLint("SetTextI18n")
    private void showDownloadedTestDialog() {
        Tests tests = new Tests();
        if (!tests.isFinishing()) {
            AlertDialog.Builder downloadedDialog = new AlertDialog.Builder(context);
            View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_view, null);
            View headerView = dialogView.findViewById(R.id.dialog_view_title);
            CustomTextviews header = headerView.findViewById(R.id.dialog_title_text);
            CustomTextviews crossIcon = headerView.findViewById(R.id.cross_icon);
            header.applyFont(CommonUtil.FontType.WEBLYSLEEK_BOLD, 0);

            TextView mesg = dialogView.findViewById(R.id.dialog_message);
            Button pos = dialogView.findViewById(R.id.dialog_pos_btn);
            Button neg = dialogView.findViewById(R.id.dialog_neg_btn);
            CommonUtil.applyFont(context, mesg, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
            CommonUtil.applyFont(context, pos, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, 0);
            CommonUtil.applyFont(context, neg, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, 0);
            crossIcon.applyFont(CommonUtil.FontType.ICON_FONT, 0);
            header.applyFont(CommonUtil.FontType.WEBLYSLEEK_BOLD, 0);
            crossIcon.setVisibility(View.GONE);
            mesg.setText("Select option for the downloaded test.");
            pos.setText("Take Test");
            neg.setText("Save Test");
            downloadedDialog.setView(dialogView);
            downloadedDialog.setCancelable(false);
            AlertDialog alertDialog = downloadedDialog.create();
            alertDialog.setCancelable(false);
            alertDialog.setCanceledOnTouchOutside(false);
            pos.setOnClickListener(view -> onTakeTestClick(alertDialog, view));
            neg.setOnClickListener(v -> onSaveTestClick(alertDialog, v));
            crossIcon.setOnClickListener(v -> onCloseDialogClick(alertDialog, v));
            // A transparent window background lets the shapes of the inflated layout show, instead
            // of the default dialog frame.
            if (alertDialog.getWindow() != null) {
                alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            }
            if (!alertDialog.isShowing()) {
                alertDialog.show();
                return;
            }
        }
    }

    /**
     * Runs its work on the UI thread because it changes the adapter's data and calls
     * notifyItemChanged. It does nothing once the activity is finishing.
     */
    private void onDownloadProgress(int position, int progress) {
        if (!((Activity) context).isFinishing()) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The bounds check guards against the list shrinking while a download is still
                    // running.
                    if (searchTests != null && searchTests.size() > position) {
                        searchTests.get(position).setDownloading(true);
                        searchTests.get(position).setProgress(progress);
                        searchTests.get(position).setShowActionButton(false);
                        // Only the changed row is rebound on each report. For example, a progress
                        // of 37 makes onBindViewHolder show a determinate bar and the text "37 %".
                        notifyItemChanged(position);

                        // At 100% the archive is unzipped, the choice dialog is shown, the busy
                        // flag is cleared and the row switches from progress to the action button.
                        if (progress == 100 && !((Activity) context).isFinishing()) {
                            String[] segments = imagesLink.split("/");
                            String fileName = segments[segments.length - 1];
                            ZipExtractor ze = new ZipExtractor(downloadDir + fileName, downloadDir);
                            ze.unzip();
                            showDownloadedTestDialog();
                            testDownloading = false;
                            if (searchTests.size() > 0) markTestDownloaded(pendingPosition);
                        }
                    }
                }
            });
        }
    }

    /**
     * The parameter shadows the field of the same name, and every caller passes that field. The
     * full refresh rebinds all rows, so onBindViewHolder also re-checks test_json for the "Take
     * Test" label.
     */
    private void markTestDownloaded(int pendingPosition) {
        searchTests.get(pendingPosition).setShowDownloadIcon(false);
        searchTests.get(pendingPosition).setDownloading(false);
        searchTests.get(pendingPosition).setShowActionButton(true);
        notifyDataSetChanged();
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType rt, boolean status) {
        switch (rt) {
            case GET_COMMENTS:
                CommonUtil.closeDialog(progressDialog);
                try {
                    JSONObject mainObj = new JSONObject(response);
                    // A "message" key takes the place of the comments payload, and its text is
                    // shown in a simple dialog.
                    if (mainObj.has("message")) {
                        CommonUtil.showSimpleDialog(context, "", mainObj.getString("message"));
                    } else {
                        comments.clear();
                        int currentPage, totalPage;
                        currentPage = mainObj.getInt("current_page");
                        totalPage = mainObj.getInt("total_pages");

                        JSONArray commentsArrayList = mainObj.getJSONArray("comments");
                        for (int i = 0; i < commentsArrayList.length(); i++) {
                            JSONObject obj = commentsArrayList.getJSONObject(i);
                            ItemDetail itemDetail = new ItemDetail();
                            // The generic ItemDetail fields carry the comment data: uid in title,
                            // image in subtitle, uname in category, postedon in summary and the
                            // comment text in code.
                            itemDetail.setTitle(obj.getString("uid"));
                            itemDetail.setSubtitle(obj.getString("image"));
                            itemDetail.setCategory(obj.getString("uname"));
                            itemDetail.setSummary(obj.getString("postedon"));
                            itemDetail.setCode(obj.getString("comment"));
                            comments.add(itemDetail);
                        }
                        // CommentDialog receives the current and total page numbers so it can page
                        // through further comments itself, along with the row stored in
                        // clickedPosition.
                        CommentDialog commentDialog = new CommentDialog(context, totalPage, currentPage, PrefsHelper.getString(context, "user_id"), searchTests.get(clickedPosition), comments, R.style.TransparentDialog);
                        commentDialog.show();
                    }
                } catch (Exception e) {
                    // A malformed reply is only printed. The loading dialog has already been
                    // closed above, so the screen is not left blocked.
                    e.printStackTrace();
                }
                break;
            case LOAD_TEST:
                // An empty reply and a reply with success 0 are handled alike: the busy flag is
                // cleared, a toast is shown and every row is redrawn, which removes the progress
                // bar.
                if (!response.isEmpty()) {
                    try {
                        JSONObject jobj = new JSONObject(response);
                        if (jobj.getInt("success") == 0) {
                            testDownloading = false;
                            CommonUtil.showToast(context, "Something went wrong. Please try later");
                            notifyDataSetChanged();
                        } else  parseTestJson(response);
                    } catch (Exception e) {
                        // Exceptions while reading the success field are only logged, and
                        // testDownloading is not cleared here.
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "STAN", "e=" + e);
                    }
                }
                else {
                    testDownloading = false;
                    CommonUtil.showToast(context, "Something went wrong. Please try later");
                    notifyDataSetChanged();
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Uses the static list, so its size is whatever the list held when the constructor stored
        // it, plus any later changes the caller makes.
        return searchTests.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the item id.
        return position;
    }

    /**
     * Removes the archive named after the current test id. onStopped calls it on every stop,
     * whatever the code.
     */
    public void deleteTestZip() {
        File file = new File(CommonUtil.getExternalDirPath(context) + currentTestId + ".zip");
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Turns the external storage state into the canRead and canWrite flags: mounted gives both,
     * read-only gives read only, and any other state gives neither.
     */
    protected void checkStorageState() {
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            // We can read and write the media
            canRead = true;
            canWrite = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            // We can only read the media
            canRead = true;
            canWrite = false;
        } else {
            // Something else is wrong. It may be one of many other states, but all we need
            // to know is we can neither read nor write
            canRead = canWrite = false;
        }
    }

    @Override
    public void onFinished(boolean unzipped) {
        searchTests.get(pendingPosition).setActionText("View");
        notifyDataSetChanged();
    }

    @Override
    public void onStopped(int i) {
        deleteTestZip();
        if (i != 0) {
            testDownloading = false;
            ((Activity) context).runOnUiThread(() -> {
                if (searchTests != null && searchTests.size() > pendingPosition) {
                    searchTests.get(pendingPosition).setDownloading(false);
                }
                notifyDataSetChanged();
            });
            // When a test_json row exists, both the stored JSON and the taken-id row are removed.
            if (database.countRows("test_json", "test_id = '" + currentTestId + "' AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'") > 0) {
                database.deleteRows("test_json", "test_id = '" + currentTestId + "' AND user_id= '" + PrefsHelper.getString(context, "user_id") + "'", null);
                database.deleteRows("ttaken_table", "test_id = '" + currentTestId + "' AND user_id= '" + PrefsHelper.getString(context, "user_id") + "'", null);
            }
            // The presence of resume_test or resume_question rows for this test also triggers
            // deletion, but only of its test_json row.
            if (database.countRows("resume_test", "test_id = '" + currentTestId + "' AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'") > 0) {
                database.deleteRows("test_json", "test_id = '" + currentTestId + "' AND user_id= '" + PrefsHelper.getString(context, "user_id") + "'", null);
            }
            if (database.countRows("resume_question", "test_id = '" + currentTestId + "' AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'") > 0) {
                database.deleteRows("test_json", "test_id = '" + currentTestId + "' AND user_id= '" + PrefsHelper.getString(context, "user_id") + "'", null);
            }

        }
    }

    @SuppressLint({"SetTextI18n", "SimpleDateFormat"})
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        TestItem testItem = searchTests.get(position);


        if (testItem.isShowDownloadIcon()) {
            holder.downloadIcon.setVisibility(View.VISIBLE);
        } else {
            holder.downloadIcon.setVisibility(View.GONE);
        }

        if (testItem.isShowActionButton()) {
            Log.e("tarandeep", "1");
            holder.actionButton.setVisibility(View.VISIBLE);
        } else {
            Log.e("tarandeep1", "4");
            holder.actionButton.setVisibility(View.GONE);
        }

        // While a row is downloading, the action button is hidden and the bar is indeterminate
        // until progress exceeds 0. At that point the bar becomes determinate with a maximum of
        // 100, and the percentage text shows. At 100 the text hides and the button returns.
        if (testItem.isDownloading()) {
            holder.progressBar.setVisibility(View.VISIBLE);
            if (searchTests.get(position).isDownloading()) {
                Log.e("tarandeep1", "5");
                holder.actionButton.setVisibility(View.GONE);
                if (searchTests.get(position).getProgress() > 0) {
                    holder.progressBar.setIndeterminate(false);
                    holder.progressBar.setProgress(0);
                    holder.progressBar.setMax(100);
                    Log.e("tarandeep1", "6");
                    holder.actionButton.setVisibility(View.GONE);
                    holder.progressBar.setProgress(searchTests.get(position).getProgress());
                    holder.progressBar.setIndeterminate(false);
                    holder.progressText.setVisibility(View.VISIBLE);
                    holder.progressText.setText(searchTests.get(position).getProgress() + " %");
                    if (searchTests.get(position).getProgress() == 100) {
                        holder.progressText.setVisibility(View.GONE);
                        holder.actionButton.setVisibility(View.VISIBLE);
                        Log.e("tarandeep", "2");

                    }
                } else {
                    holder.progressBar.setIndeterminate(true);
                }
            }
        } else {
            // A row that is not downloading clears the progress views and shows the button. The
            // attempt checks below may hide the button again and show the download icon instead.
            holder.progressText.setVisibility(View.GONE);
            holder.progressBar.setVisibility(View.GONE);
            Log.e("tarandeep", "3");
            holder.actionButton.setVisibility(View.VISIBLE);
        }

        CommonUtil.applyFont(context, holder.actionButton, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, 0);

        // Unlocked is a numeric string, and "0" means locked. Locked rows get the grey Unlock
        // style, and both the lock glyph and the download icon are hidden.
        if (Integer.parseInt(testItem.getUnlocked()) == 0) {
            holder.actionButton.setBackgroundColor(ContextCompat.getColor(context, R.color.category_unlock_col));
            holder.actionButton.setText("Unlock");
            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lock_icon, 0, 0, 0);
            holder.actionButton.setCompoundDrawablePadding(5);
            holder.testName.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.lockIcon.setVisibility(View.GONE);
            holder.downloadIcon.setVisibility(View.GONE);

        } else {
            // Unattempted, unlocked rows pick a label by checking the database. A resume_test row
            // gives "Resume", an attempted flag of "Y" gives a green "Analysis", and a cached
            // test_json row gives "Take Test". A row that is none of these shows only the download
            // icon.
            if (testItem.getAttempted() == 0 && Integer.parseInt(testItem.getUnlocked()) > 0) {
                holder.actionButton.setBackgroundResource(R.drawable.blue_btn_states);
                holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                if (!isChallenge) {
                    if (database.countRows("resume_test", "test_id like '" + searchTests.get(position).getTestId() + "' AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'") > 0) {
                        holder.actionButton.setText("Resume");
                    } else {
                        String testAttempted = database.getTestAttempted("" + searchTests.get(position).getTestId(), PrefsHelper.getString(context, "user_id"));

                        if (testAttempted != null && testAttempted.equalsIgnoreCase("Y")) {
                            holder.actionButton.setText("Analysis");
                            holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                            holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);

                        } else {
                            // Cached tests hide the download icon. The button stays visible only
                            // if the row's flag allows it, so the button stays hidden while a
                            // download is in progress.
                            if (database.countRows("test_json", "test_id = '" + searchTests.get(position).getTestId() + "' AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'") > 0) {
                                holder.actionButton.setText("Take Test");
                                if (testItem.isShowActionButton()) {
                                    Log.e("tarandeep", "4");
                                    holder.actionButton.setVisibility(View.VISIBLE);
                                } else {
                                    Log.e("tarandeep1", "1");
                                    holder.actionButton.setVisibility(View.GONE);
                                }
                                holder.downloadIcon.setVisibility(View.GONE);
                            } else {
                                Log.e("tarandeep1", "2");
                                holder.actionButton.setVisibility(View.GONE);
                                holder.downloadIcon.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                } else {
                    // In challenge mode the database checks are skipped and every unattempted,
                    // unlocked row reads "Challenge".
                    holder.actionButton.setText("Challenge");
                }
                holder.testName.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.lockIcon.setVisibility(View.INVISIBLE);
            } else if (testItem.getAttempted() == 1) {
                holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                holder.actionButton.setText("Analysis");
                holder.testName.setTextColor(ContextCompat.getColor(context, R.color.black));
                holder.lockIcon.setVisibility(View.GONE);
            }
        }
        // The button is kept from taking focus, so focus does not move onto it when the row is
        // used.
        holder.actionButton.setFocusable(false);
        holder.lockIcon.setText(context.getString(R.string.locked_icon));
        holder.lockIcon.setTextColor(ContextCompat.getColor(context, R.color.col999));
        holder.lockIcon.applyFont(CommonUtil.FontType.ICON_FONT, 0);
        holder.testName.setText(searchTests.get(position).getTestName());
        // For example, 25 questions and a duration of 30 give the text "  Q 25 | 30  min".
        holder.questionCount.setText("  Q " + searchTests.get(position).getQuestionCount() + " | " + searchTests.get(position).getDuration() + "  min");
        // Listeners are set again on each bind. The handlers read getAdapterPosition when clicked,
        // not the bound position, so they follow the row if it moves.
        holder.actionButton.setOnClickListener(v -> onTestButtonClick(holder, v));

        // Comment count and rating are strings parsed here. A non-numeric value throws during
        // binding.
        holder.commentsText.setVisibility(Integer.parseInt(searchTests.get(position).getCommentCount()) == 0 ? View.GONE : View.VISIBLE);
        holder.commentsText.setText("Comments: " + searchTests.get(position).getCommentCount());
        holder.commentsText.setOnClickListener(v -> onCommentsClick(holder, v));
        holder.ratingBar.setRating(Float.parseFloat(searchTests.get(position).getRating()));

        // The download icon is the only view wired to onRowClick in this method.
        holder.downloadIcon.setOnClickListener(v -> onRowClick(holder, v));
        holder.testName.applyFont(CommonUtil.FontType.CALIBRI, 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, because
        // the RecyclerView attaches it itself.
        View v = LayoutInflater.from(context).inflate(R.layout.search_test_row, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onProgress(int progress) {
        // Progress from FileDownloader for the test being downloaded
        onDownloadProgress(pendingPosition,progress);
    }

    /**
     * The action button's path. Locked rows show the unlock message, and a download in progress
     * blocks every other action. Otherwise the choice depends on the attempt state, on whether the
     * test runs in the app, and on what the database holds for it.
     */
    private void openTest(ViewHolder holder) {
        Intent intent1;
        if (searchTests.get(holder.getAdapterPosition()).getUnlocked().equals("0")) {
            CommonUtil.showSimpleDialog(context, "", context.getResources().getString(R.string.unlock_test));
        } else {
            if (testDownloading) {
                CommonUtil.showToast(context, "Please wait test is downloading....");
                return;
            }

            ttakenId = searchTests.get(holder.getAdapterPosition()).getTtakenId();
            if (searchTests.get(holder.getAdapterPosition()).getAttempted() == 0) {
                if (searchTests.get(holder.getAdapterPosition()).getIsAppTest() == 1) {
                    // In challenge mode an unattempted app test does nothing here.
                    if (isChallenge) return;
                    if (database.countRows("resume_test", "test_id like '" + searchTests.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'") > 0) {
                        // A saved resume state reopens the test platform directly. The language
                        // flag is true only when the stored language is "english"
                        // (case-insensitive), and the taken id comes from ttaken_table, not from
                        // the list row.
                        String language = database.getFirstColumnValue("resume_test", "language", "test_id like '" + searchTests.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'");
                        String resumeTtakenId = database.getFirstColumnValue("ttaken_table", "ttakenId", "test_id = '" + searchTests.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'");

                        intent = new Intent(context, TestPlatform.class);
                        PrefsHelper.putString(context, "main_cat_id", mainCatId);
                        PrefsHelper.putString(context, "main_cat_name", mainCatName);
                        intent.putExtra("ttakenId", resumeTtakenId);
                        intent.putExtra("main_cat_id", mainCatId);
                        intent.putExtra("main_cat_name", mainCatName);
                        intent.putExtra("btn", "Resume");
                        intent.putExtra("testattempted", "");
                        intent.putExtra("languageFlag", "english".equalsIgnoreCase(language));
                        intent.putExtra("test_id", "" + searchTests.get(holder.getAdapterPosition()).getTestId());
                        intent.putExtra("boolFlag", true);
                        intent.putExtra("no_entry_in_database", false);
                        intent.putExtra("test_name", searchTests.get(holder.getAdapterPosition()).getTestName());
                        intent.putExtra("isMock", searchTests.get(holder.getAdapterPosition()).getIsMock());
                        intent.putExtra("lang", searchTests.get(holder.getAdapterPosition()).getLanguage());
                        // The date extra is the current date formatted with the pattern
                        // MMM-dd,yyyy.
                        intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy").format(new Date()));
                    } else {
                        String testAttempted = database.getTestAttempted("" + searchTests.get(holder.getAdapterPosition()).getTestId(), PrefsHelper.getString(context, "user_id"));

                        if (testAttempted != null && testAttempted.equalsIgnoreCase("Y")) {
                            // An analysis type of 0 picks GeneralAnalysis, and any other value
                            // picks TestAnalysisNew. no_entry_in_database is true when no cached
                            // test_json row exists.
                            if (searchTests.get(holder.getAdapterPosition()).getAnalysisType() == 0) {
                                intent = new Intent(context, GeneralAnalysis.class);
                            } else intent = new Intent(context, TestAnalysisNew.class);
                            intent.putExtra("show_sectional_analysis", searchTests.get(holder.getAdapterPosition()).getSectionCount() > 1);
                            PrefsHelper.putString(context, "main_cat_id", mainCatId);
                            PrefsHelper.putString(context, "main_cat_name", mainCatName);
                            intent.putExtra("main_cat_name", PrefsHelper.getString(context, "main_cat_name"));
                            intent.putExtra("main_cat_id", PrefsHelper.getString(context, "main_cat_id"));
                            intent.putExtra("boolFlag", false);
                            intent.putExtra("testattempted", "");
                            int count = database.countRows("test_json", "test_id = '" + searchTests.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'");
                            intent.putExtra("no_entry_in_database", count > 0 ? false : true);
                            intent.putExtra("test_name", searchTests.get(holder.getAdapterPosition()).getTestName());
                            intent.putExtra("date", searchTests.get(holder.getAdapterPosition()).getDate());
                            intent.putExtra("ttakenId", ttakenId);
                            intent.putExtra("isMock", searchTests.get(holder.getAdapterPosition()).getIsMock());
                            intent.putExtra("lang", searchTests.get(holder.getAdapterPosition()).getLanguage());
                            intent.putExtra("test_id", "" + searchTests.get(holder.getAdapterPosition()).getTestId());
                        } else if (testAttempted == null || testAttempted.equalsIgnoreCase("N")) {
                            if (database.countRows("test_json", "test_id = '" + searchTests.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'") > 0) {
                                intent = new Intent(context, TestInfo.class);
                                intent.putExtra("btn", "Start");
                                intent.putExtra("test_id", "" + searchTests.get(holder.getAdapterPosition()).getTestId());
                                CommonUtil.log(CommonUtil.LogLevel.ERROR, "SearchTestAdapterNew ", "Constants.TEST_ID " + searchTests.get(holder.getAdapterPosition()).getTestId());
                                intent.putExtra("isMock", searchTests.get(holder.getAdapterPosition()).getIsMock());
                                intent.putExtra("lang", searchTests.get(holder.getAdapterPosition()).getLanguage());
                                intent.putExtra("main_cat_id", mainCatId);
                                intent.putExtra("main_cat_name", mainCatName);
                                PrefsHelper.putString(context, "main_cat_id", mainCatId);
                                PrefsHelper.putString(context, "main_cat_name", mainCatName);
                                ContentValues cv = new ContentValues();
                                cv.put("isMock", searchTests.get(holder.getAdapterPosition()).getIsMock());
                                cv.put("language", searchTests.get(holder.getAdapterPosition()).getLanguage());
                                // This update binds the test id and user id as arguments instead
                                // of joining them into the where string.
                                database.updateWhere("test_json", cv, "test_id = ? AND user_id = ?", new String[]{searchTests.get(holder.getAdapterPosition()).getTestId(), PrefsHelper.getString(context, "user_id")});

                            } else {
                                // The same LOAD_TEST request as in onRowClick is posted. The
                                // method returns whether or not it was sent, since the launch, if
                                // any, happens after the reply. When offline it returns without a
                                // message.
                                if (ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
                                    String url = CommonUtil.getServicesUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                    requestParams = new FormBody.Builder();
                                    requestParams.add("test_id", searchTests.get(holder.getAdapterPosition()).getTestId());
                                    requestParams.add("isChallenge", "false");
                                    requestParams.add("sol_required", "0");
                                    requestParams.add("category_id", PrefsHelper.getString(context, "main_cat_id"));
                                    requestParams.add("user_id", PrefsHelper.getString(context, "user_id"));
                                    new ServiceRequestTask(context, url + "test_json", requestParams, CommonUtil.RequestType.LOAD_TEST, this).execute();
                                }
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    // Launch point shared by the resume, analysis and cached-test branches above.
                    context.startActivity(intent);
                    return;
                }
                // Unattempted tests that do not run in the app open the row link, or a built
                // test-platform URL, in the web screen.
                testLink = !TextUtils.isEmpty(searchTests.get(holder.getAdapterPosition()).getLink()) ? searchTests.get(holder.getAdapterPosition()).getLink() :
                        CommonUtil.getWebUrl(context) + "/app/test_platform/html.php?test_id=" + searchTests.get(holder.getAdapterPosition()).getTestId() +
                                "&category_id=" + PrefsHelper.getString(context, "main_cat_id") +
                                "&user_id=" + PrefsHelper.getString(context, "user_id") +
                                "&platform=android" +
                                "&app_name=exam_prep" +
                                "&version=" + CommonUtil.getVersionCode(context) +
                                "&t_taken_id=" + searchTests.get(holder.getAdapterPosition()).getTtakenId() +
                                "&device_id=" + CommonUtil.getAndroidId(context) + "&analysis=false&analysis=false";
                intent1 = new Intent(context, WebLinkNew.class);
            } else {
                // The button is restyled to "Analysis" right away, before the screen opens,
                // because the server already marks this row as attempted.
                holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                holder.actionButton.setText("Analysis");
                if (searchTests.get(holder.getAdapterPosition()).getIsAppTest() == 1) {
                    if (searchTests.get(holder.getAdapterPosition()).getAnalysisType() == 0) {
                        intent = new Intent(context, GeneralAnalysis.class);
                    } else intent = new Intent(context, TestAnalysisNew.class);
                    intent.putExtra("show_sectional_analysis", searchTests.get(holder.getAdapterPosition()).getSectionCount() > 1);
                    intent.putExtra("main_cat_name", PrefsHelper.getString(context, "main_cat_name"));
                    intent.putExtra("main_cat_id", PrefsHelper.getString(context, "main_cat_id"));
                    PrefsHelper.putString(context, "main_cat_id", mainCatId);
                    PrefsHelper.putString(context, "main_cat_name", mainCatName);
                    intent.putExtra("boolFlag", false);
                    intent.putExtra("testattempted", "");
                    int count = database.countRows("test_json", "test_id = '" + searchTests.get(holder.getAdapterPosition()).getTestId() + "' AND user_id = '" + PrefsHelper.getString(context, "user_id") + "'");
                    intent.putExtra("no_entry_in_database", count > 0 ? false : true);
                    intent.putExtra("test_name", searchTests.get(holder.getAdapterPosition()).getTestName());
                    intent.putExtra("date", searchTests.get(holder.getAdapterPosition()).getDate());
                    intent.putExtra("ttakenId", ttakenId);
                    intent.putExtra("isMock", searchTests.get(holder.getAdapterPosition()).getIsMock());
                    intent.putExtra("test_id", "" + searchTests.get(holder.getAdapterPosition()).getTestId());
                    intent.putExtra("lang", searchTests.get(holder.getAdapterPosition()).getLanguage());
                    context.startActivity(intent);
                    return;
                }
                // Attempted tests that do not run in the app also open in the web screen, using
                // the same link rule.
                testLink = !TextUtils.isEmpty(searchTests.get(holder.getAdapterPosition()).getLink()) ? searchTests.get(holder.getAdapterPosition()).getLink() :
                        CommonUtil.getWebUrl(context) + "/app/test_platform/html.php?test_id=" + searchTests.get(holder.getAdapterPosition()).getTestId() +
                                "&category_id=" + PrefsHelper.getString(context, "main_cat_id") +
                                "&user_id=" + PrefsHelper.getString(context, "user_id") +
                                "&platform=android" +
                                "&app_name=exam_prep" +
                                "&version=" + CommonUtil.getVersionCode(context) +
                                "&t_taken_id=" + searchTests.get(holder.getAdapterPosition()).getTtakenId() +
                                "&device_id=" + CommonUtil.getAndroidId(context) + "&analysis=false&analysis=false";
                intent1 = new Intent(context, WebLinkNew.class);
            }
            // Shared web launch for both branches that set intent1. The header flag and title come
            // from the row.
            intent1.putExtra("link", testLink);
            intent1.putExtra("is_header", searchTests.get(holder.getAdapterPosition()).getIsHeader());
            intent1.putExtra("header_text", searchTests.get(holder.getAdapterPosition()).getTestName());
            context.startActivity(intent1);
        }
    }

}
