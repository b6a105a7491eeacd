/*
 * Shows a list of exam entries in a RecyclerView, drawing each row from an ExamConfig and sending
 * taps to test screens, analysis screens, web pages or file downloads. Rows with item type "0" are
 * file rows that open or download a PDF through DownloadTask; every other row is a test row. On a
 * test row, the download icon first asks the service for the test JSON and stores it in the local
 * database. The reply then goes through onResponse and handleTestResponse, which can start
 * ZipDownloadTask to fetch and unzip the test images. The fields currentTestId, currentIndex,
 * imagesLink and isDownloading carry one download through these steps, and isDownloading keeps a
 * second download from starting while one is running. Download progress is written into the row's
 * ExamConfig flags, and onBindViewHolder draws the row from those flags.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysis;
import com.pelriTro.android.gtaMyTestPrep.classes.BookSolution;
import com.pelriTro.android.gtaMyTestPrep.classes.TestPlatformWebView;
import com.pelriTro.android.gtaMyTestPrep.classes.WebLinkNew;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestInfo;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.testdata.TestDatabase;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import okhttp3.FormBody;
import listeners.ResponseListener;
import model.ExamConfig;
import model.TestItem;
import prefs.PrefsHelper;
import prefs.ZipExtractor;
import tasks.DownloadTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class TestListAdapter2 extends RecyclerView.Adapter<TestListAdapter2.TestRowHolder> implements ResponseListener, DownloadTask.DownloadListener {

    /**
     * Static, so every instance of the adapter shares this one list; each constructor call swaps
     * in a new empty list, and getItemCount and every click handler read it.
     */
    public static List<ExamConfig> items = new ArrayList<>();
    Context context;
    /**
     * File names are appended straight onto this path with no separator added here, both for zip
     * files and for the per-user PDF folder.
     */
    private final String externalDirPath;
    LayoutInflater inflater;
    /**
     * Shared by the click handlers; each branch of onMainClick that reaches startActivity sets it
     * first.
     */
    private Intent launchIntent;
    private String webUrl;
    /**
     * Set only by updateStorageState, which ZipDownloadTask calls before writing, so these are
     * stale until the first download.
     */
    private boolean storageReadable = false;
    private boolean storageWritable = false;
    /**
     * Set by both onBindViewHolder and onViewClick from the row's icon URL. When that URL is
     * empty, the values left by the last call that set them remain.
     */
    private String downloadFileName;
    /**
     * The test id of the pending test JSON request. handleTestResponse stores the reply under it,
     * and cancelDownload builds a fallback zip name from it.
     */
    private String currentTestId = "";
    private final TestDatabase db;
    private ZipDownloadTask downloadTask;
    /**
     * Row position of the download in progress. resetDownloadState, updateDownloadProgress and
     * onFinished use it to pick which row to update.
     */
    private int currentIndex;
    /**
     * Comes from the "test_images_link" field of the test JSON. ZipDownloadTask may replace it
     * with just the file name, and onPostExecute and cancelDownload both read it afterwards.
     */
    private String imagesLink;
    /**
     * True from the moment onDetailsClick sends a request until the reply fails or the zip work
     * finishes; onDetailsClick refuses a second download while it is set.
     */
    public boolean isDownloading = false;
    public boolean isEditing = false;
    /**
     * Read once from the "ischallenge" extra of the hosting Activity's intent. In challenge mode,
     * test rows are labelled "Challenge" and a tap on a native test does nothing.
     */
    private final boolean isChallenge;
    /**
     * Taken from getLanguage() of the tapped row in onMainClick and sent as the "ttakenId" extra
     * to the analysis screen.
     */
    private String ttakenId;
    private int mockFlag;
    private int languageId;
    private File testFile;

    /**
     * The context is cast to Activity here and again in ZipDownloadTask, so the adapter must be
     * built with an Activity. The database and the external folder path are looked up once and
     * kept for the adapter's life.
     */
    public TestListAdapter2(Context context) {
        this.context = context;
        isChallenge = ((Activity) context).getIntent().getBooleanExtra("ischallenge", false);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        items = new ArrayList<>();
        db = CommonUtil.getDatabase(context);
        externalDirPath = CommonUtil.getExternalDirPath(context);
    }

    /**
     * Maps the external storage state onto the two flags. MEDIA_MOUNTED sets both to true,
     * MEDIA_MOUNTED_READ_ONLY sets only readable, and any other state sets both to false. Either
     * false flag makes ZipDownloadTask give up before it opens a connection.
     */
    private void updateStorageState() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            storageWritable = true;
            storageReadable = true;
        } else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            storageReadable = true;
            storageWritable = false;
        } else {
            storageWritable = false;
            storageReadable = false;
        }
    }

    /**
     * Handles the test JSON reply after onResponse has added the total question count. A "success"
     * of 0 only clears the download flag and redraws. Otherwise it stores the test and its
     * test-taken id, unless they are already stored, and then deals with the image zip. If there
     * is no zip, or the zip is already on disk, the row goes straight back to idle; if not,
     * ZipDownloadTask fetches it.
     */
    private void handleTestResponse(String respo) {
        try {
            JSONObject json = new JSONObject(respo);
            if (json.getInt("success") == 0) {
                isDownloading = false;
                notifyDataSetChanged();
                return;
            }
            // The total time arrives in seconds and is passed to the formatter as a string. The
            // raw seconds are also stored separately further down.
            String total_min = CommonUtil.formatMinutesToHours("" + json.getLong("total_time_in_sec"));
            String test_name = json.getString("test_name");
            String totalques = json.getString("totalquestions");
            // This throws NumberFormatException on a non-numeric count. The generic catch below
            // clears isDownloading.
            int max_question_count = Integer.parseInt(totalques);
            // Saves the raw reply string together with the parsed name, question count, formatted
            // time and seconds, keyed by user, main category and currentTestId, so later taps can
            // find the test by counting test_json rows.
            db.insertTestJsonIfAbsent(
                    PrefsHelper.getString(context, "user_id"),
                    PrefsHelper.getString(context, "main_cat_id"),
                    currentTestId,
                    respo, 1, 1,
                    test_name,
                    max_question_count,
                    total_min,
                    json.getLong("total_time_in_sec"), 0, 0);
            String t_taken_id = json.getString("test_taken_id");
            // Records the test-taken id for this user and test. The resume branch of onMainClick
            // reads it back from ttaken_table.
            db.insertTtakenIfAbsent(PrefsHelper.getString(context, "user_id"), currentTestId, t_taken_id);
            imagesLink = json.getString("test_images_link");
            if (!imagesLink.equalsIgnoreCase("")) {
                // The zip's local name is the last path segment of the link. For example,
                // "a/b/imgs.zip" splits into "a", "b" and "imgs.zip", so the file checked is
                // externalDirPath + "imgs.zip".
                String[] split = imagesLink.split("/");
                String imageFileName = split[split.length - 1];
                if ((new File(externalDirPath + imageFileName)).exists()) {
                    String path = externalDirPath;
                    // Unzipping runs on a plain thread so the UI thread is not blocked. The row is
                    // reset right after the thread starts, without waiting for extraction to
                    // finish.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ZipExtractor decompress = new ZipExtractor(externalDirPath + imageFileName, path);
                            decompress.unzip();
                        }
                    }).start();
                    resetDownloadState(currentIndex);
                    isDownloading = false;
                } else {
                    // The task takes no arguments and reads the imagesLink field set just above.
                    // isDownloading stays true until its onPostExecute runs.
                    downloadTask = new ZipDownloadTask();
                    downloadTask.execute();
                }
            } else {
                resetDownloadState(currentIndex);
                isDownloading = false;
            }
        } catch (JSONException e) {
            // Malformed JSON also goes to the shared request-error handler with the raw reply.
            // Other exceptions, such as a non-numeric question count, only clear the flag and
            // redraw.
            e.printStackTrace();
            isDownloading = false;
            notifyDataSetChanged();
            CommonUtil.handleRequestError(context, CommonUtil.RequestType.LOAD_TEST, respo, e);
        } catch (Exception e) {
            e.printStackTrace();
            isDownloading = false;
            notifyDataSetChanged();
        }
    }

    /**
     * Handles the button on file rows. The checks run in order: no connection, locked row (weight
     * 0), footer "6", which opens the solution screen, and finally the file itself. A PDF already
     * saved under externalDirPath/user_id/ is opened; otherwise DownloadTask fetches it, and
     * onFinished relabels the row "View".
     */
    private void onViewClick(TestRowHolder holder, ExamConfig item, View v) {
        if (!CommonUtil.isOnline(context)) {
            CommonUtil.showToast(context, "No internet connection!");
        } else if (items.get(holder.getAdapterPosition()).getWeight() == 0) {
            CommonUtil.showSimpleDialog(context, "", context.getResources().getString(R.string.unlock_test));
        } else if (items.get(holder.getAdapterPosition()).getFooter().equalsIgnoreCase("6")) {
            Intent i = new Intent(context, BookSolution.class);
            i.putExtra("data", items.get(holder.getAdapterPosition()).getNotes());
            i.putExtra("test_id", items.get(holder.getAdapterPosition()).getTitle());
            i.putExtra("test_name", items.get(holder.getAdapterPosition()).getSubtitle());
            i.putExtra("lang", items.get(holder.getAdapterPosition()).getRetakeLimit());
            context.startActivity(i);
        } else {
            String url = item.getIconUrl();
            if(!url.equals("")) {
                // The saved file name is the text after the last slash. For example,
                // "x/y/notes.pdf" gives "notes.pdf", stored at externalDirPath + user_id +
                // "/notes.pdf".
                downloadFileName = url.substring(url.lastIndexOf("/") + 1);
                testFile = new File(externalDirPath + PrefsHelper.getString(context, "user_id") + "/" + downloadFileName);
            }
            if (testFile.exists()) {
                CommonUtil.openPdfFile(context, externalDirPath + PrefsHelper.getString(context, "user_id") + "/" + downloadFileName);
            } else {
                if (ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
                    // Saved before the task starts so that onFinished, called back through the
                    // listener set below, updates this row.
                    currentIndex = holder.getAdapterPosition();
                    DownloadTask testDownloadTask = new DownloadTask(context);
                    testDownloadTask.setListener(this);
                    testDownloadTask.execute(new String[]{ item.getIconUrl(), downloadFileName });
                } else {
                    holder.actionButton.setText("Download");
                    CommonUtil.showToast(context, "Check your internet connection");
                }
            }
        }
    }

    /**
     * Handles the main button on test rows. Locked rows and footer-"6" rows act as on file rows.
     * For other rows, difficulty 0 leads to start, resume or analysis, and any other difficulty
     * leads to analysis. Within each case, timeLimit 1 stays in the app's own screens, and any
     * other value opens a web page, with the row's instructions link used first when it is
     * present.
     */
    private void onMainClick(TestRowHolder holder, View v) {
        if (!CommonUtil.isOnline(context)) {
            CommonUtil.showToast(context, "No internet connection!");
            return;
        }
        if(items.get(holder.getAdapterPosition()) == null) {
            return;
        }
        if(items.get(holder.getAdapterPosition()).getWeight() == 0) {
            CommonUtil.showSimpleDialog(context, "", context.getResources().getString(R.string.unlock_test));
        } else if (items.get(holder.getAdapterPosition()).getFooter().equalsIgnoreCase("6")) {
            Intent i = new Intent(context, BookSolution.class);
            i.putExtra("data", items.get(holder.getAdapterPosition()).getNotes());
            i.putExtra("test_id", items.get(holder.getAdapterPosition()).getTitle());
            i.putExtra("test_name", items.get(holder.getAdapterPosition()).getSubtitle());
            i.putExtra("lang", items.get(holder.getAdapterPosition()).getRetakeLimit());
            context.startActivity(i);
        } else {
            ttakenId = items.get(holder.getAdapterPosition()).getLanguage();
            if (items.get(holder.getAdapterPosition()).getDifficulty() == 0) {
                if (items.get(holder.getAdapterPosition()).getTimeLimit() == 1) {
                    // In challenge mode, a native test with difficulty 0 is handled nowhere here;
                    // the tap ends without any action.
                    if (isChallenge) {
                        return;
                    }
                    // A row in resume_test for this test and user means an attempt was left open,
                    // and that takes priority over the submitted state checked below.
                    int resumeCheck = db.countRows("resume_test", "test_id like " + sqlLiteral(items.get(holder.getAdapterPosition()).getTitle()) + " AND user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id")));
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "TestListAdapterNew ", "resumeCheck " + resumeCheck);
                    if (resumeCheck <= 0) { //no record found in resume_test table
                        // getTestAttempted decides the path: "Y" opens analysis, "N" starts or
                        // fetches the test, and null or any other value ends the tap with no
                        // action.
                        String testSubmitted = db.getTestAttempted("" + items.get(holder.getAdapterPosition()).getTitle(), PrefsHelper.getString(context, "user_id"));
                        if (testSubmitted != null && testSubmitted.equalsIgnoreCase("Y")) {
                            launchIntent = new Intent(context, GeneralAnalysis.class);
                            launchIntent.putExtra("no_entry_in_database", true);
                            // Sectional analysis is shown only when the rank is above 1; for
                            // example, rank 2 gives true and rank 1 gives false.
                            launchIntent.putExtra("show_sectional_analysis", (items.get(holder.getAdapterPosition()).getRank() > 1));
                            launchIntent.putExtra("main_cat_name", PrefsHelper.getString(context, "main_cat_name"));
                            launchIntent.putExtra("main_cat_id", PrefsHelper.getString(context, "main_cat_id"));
                            launchIntent.putExtra("boolFlag", false);
                            launchIntent.putExtra("testattempted", "");
                            // This count replaces the "no_entry_in_database" value put a few lines
                            // up, because a later put with the same key overwrites an extra.
                            int storedCount = db.countRows("test_json", "test_id = " + sqlLiteral(items.get(holder.getAdapterPosition()).getTitle()) + " AND user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id")));
                            launchIntent.putExtra("no_entry_in_database", storedCount <= 0);
                            launchIntent.putExtra("test_name", items.get(holder.getAdapterPosition()).getSubtitle());
                            launchIntent.putExtra("date", items.get(holder.getAdapterPosition()).getAuthor());
                            launchIntent.putExtra("ttakenId", ttakenId);
                            launchIntent.putExtra("isMock", items.get(holder.getAdapterPosition()).getPassScore());
                            launchIntent.putExtra("lang", items.get(holder.getAdapterPosition()).getRetakeLimit());
                            launchIntent.putExtra("test_id", ("" + items.get(holder.getAdapterPosition()).getTitle()));

                        } else if (testSubmitted != null && testSubmitted.equalsIgnoreCase("N")) {
                            int storedCount = db.countRows("test_json", "test_id = " + sqlLiteral(items.get(holder.getAdapterPosition()).getTitle()) + " AND user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id")));
                            // The test is not stored yet, so the tap only asks for its JSON and
                            // returns without opening a screen. The reply goes to
                            // handleTestResponse through onResponse.
                            if (storedCount <= 0) {
                                if (ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
                                    String requestUrl = CommonUtil.getServicesUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                                    FormBody.Builder params = new FormBody.Builder();
                                    params.add("test_id", items.get(holder.getAdapterPosition()).getTitle());
                                    params.add("isChallenge", "false");
                                    params.add("sol_required", "0");
                                    params.add("user_id", PrefsHelper.getString(context, "user_id"));
                                    new ServiceRequestTask(context, requestUrl + "test_json", params, CommonUtil.RequestType.LOAD_TEST, this).execute();
                                }
                                return;
                            } else {
                                launchIntent = new Intent(context, TestInfo.class);
                                launchIntent.putExtra("btn", "Start");
                                launchIntent.putExtra("test_id", ("" + items.get(holder.getAdapterPosition()).getTitle()));
                                launchIntent.putExtra("isMock", items.get(holder.getAdapterPosition()).getPassScore());
                                launchIntent.putExtra("lang", items.get(holder.getAdapterPosition()).getRetakeLimit());
                                // These values are written to the stored test row, as onDetailsClick
                                // does.
                                ContentValues mContentValues = new ContentValues();
                                mContentValues.put("isMock", items.get(holder.getAdapterPosition()).getPassScore());
                                mContentValues.put("language", items.get(holder.getAdapterPosition()).getRetakeLimit());
                                // Stores the row's mock flag and language on the stored test using
                                // bound placeholders. onDetailsClick makes the same update with an
                                // inline where clause.
                                db.updateWhere("test_json", mContentValues, "test_id = ? AND user_id = ?", new String[]{items.get(holder.getAdapterPosition()).getTitle(), PrefsHelper.getString(context, "user_id")});
                            }
                        } else {
                            return;
                        }
                    } else { //record found in resume_test table
                        // The resume branch takes the language from the saved resume row and the
                        // test-taken id from ttaken_table, rather than from the row's own
                        // getLanguage().
                        String language = db.getFirstColumnValue("resume_test", "language", "test_id like " + sqlLiteral(items.get(holder.getAdapterPosition()).getTitle()) + " AND user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id")));
                        String ttakenIdResume = db.getFirstColumnValue("ttaken_table", "ttakenId", "test_id = " + sqlLiteral(items.get(holder.getAdapterPosition()).getTitle()) + " AND user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id")));
                        launchIntent = new Intent(this.context, TestInfo.class);
                        launchIntent.putExtra("ttakenId", ttakenIdResume);
                        launchIntent.putExtra("btn", "Resume");
                        launchIntent.putExtra("testattempted","");
                        // A resume row with no language value counts as not English.
                        launchIntent.putExtra("languageFlag", "english".equalsIgnoreCase(language));
                        launchIntent.putExtra("test_id", ("" + items.get(holder.getAdapterPosition()).getTitle()));
                        launchIntent.putExtra("boolFlag", true);
                        launchIntent.putExtra("no_entry_in_database", false);
                        launchIntent.putExtra("test_name", items.get(holder.getAdapterPosition()).getSubtitle());
                        launchIntent.putExtra("isMock", items.get(holder.getAdapterPosition()).getPassScore());
                        launchIntent.putExtra("lang", items.get(holder.getAdapterPosition()).getRetakeLimit());
                        // The date extra here is today's date in the English "MMM-dd,yyyy"
                        // pattern. The analysis branches send the row's getAuthor() instead.
                        launchIntent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy", Locale.ENGLISH).format(new Date()));
                    }
                    // Reached only after the "Y" branch, the stored-"N" branch or the resume
                    // branch; each of these sets launchIntent just before.
                    context.startActivity(launchIntent);
                } else {
                    // A non-empty instructions link takes priority and opens in
                    // TestPlatformWebView, with getVersion() passed as the header flag.
                    if(!TextUtils.isEmpty(items.get(holder.getAdapterPosition()).getInstructions())) {
                        Intent intent = new Intent(context, TestPlatformWebView.class);
                        intent.putExtra("link", items.get(holder.getAdapterPosition()).getInstructions());
                        intent.putExtra("header_text", items.get(holder.getAdapterPosition()).getSubtitle());
                        intent.putExtra("is_header", items.get(holder.getAdapterPosition()).getVersion());
                        context.startActivity(intent);
                        return;
                    }
                    // The test platform URL joins the test id, main category, user id, app version
                    // code, the row's getLanguage() as t_taken_id, and the device id. The values
                    // are added exactly as they are.
                    webUrl = CommonUtil.getWebUrl(context) + "/app/test_platform/html.php?test_id=" + items.get(holder.getAdapterPosition()).getTitle() + "&category_id=" + PrefsHelper.getString(context, "main_cat_id") + "&user_id=" + PrefsHelper.getString(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtil.getVersionCode(context) + "&t_taken_id=" + items.get(holder.getAdapterPosition()).getLanguage() + "&device_id=" + CommonUtil.getAndroidId(context);
                    Intent intent = new Intent(context, WebLinkNew.class);
                    intent.putExtra("link", webUrl);
                    intent.putExtra("header_text", items.get(holder.getAdapterPosition()).getSubtitle());
                    context.startActivity(intent);
                }
            } else {
                // The button is restyled green in place, before any screen opens, and is labelled
                // "Scorecard" when getQuestionCount() is 1 and "Analysis" otherwise, as
                // onBindViewHolder does.
                holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                holder.actionButton.setText((items.get(holder.getAdapterPosition()).getQuestionCount() == 1) ? "Scorecard" : "Analysis");
                if (items.get(holder.getAdapterPosition()).getTimeLimit() == 1) {
                    launchIntent = new Intent(context, GeneralAnalysis.class);
                    launchIntent.putExtra("show_sectional_analysis", (items.get(holder.getAdapterPosition()).getRank() > 1));
                    launchIntent.putExtra("main_cat_name", PrefsHelper.getString(context, "main_cat_name"));
                    launchIntent.putExtra("main_cat_id", PrefsHelper.getString(context, "main_cat_id"));
                    launchIntent.putExtra("boolFlag", false);
                    launchIntent.putExtra("testattempted", "");
                    int storedCount = db.countRows("test_json", "test_id = " + sqlLiteral(items.get(holder.getAdapterPosition()).getTitle()) + " AND user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id")));
                    launchIntent.putExtra("no_entry_in_database", storedCount <= 0);
                    launchIntent.putExtra("test_name", items.get(holder.getAdapterPosition()).getSubtitle());
                    launchIntent.putExtra("date", items.get(holder.getAdapterPosition()).getAuthor());
                    launchIntent.putExtra("ttakenId", ttakenId);
                    launchIntent.putExtra("isMock", items.get(holder.getAdapterPosition()).getPassScore());
                    launchIntent.putExtra("test_id", ("" + items.get(holder.getAdapterPosition()).getTitle()));
                    // As in the other branches, "lang" carries getRetakeLimit().
                    launchIntent.putExtra("lang", items.get(holder.getAdapterPosition()).getRetakeLimit());
                    context.startActivity(launchIntent);
                } else {
                    if(!TextUtils.isEmpty(items.get(holder.getAdapterPosition()).getInstructions())) {
                        Intent intent = new Intent(context, TestPlatformWebView.class);
                        intent.putExtra("link", items.get(holder.getAdapterPosition()).getInstructions());
                        intent.putExtra("header_text", items.get(holder.getAdapterPosition()).getSubtitle());
                        intent.putExtra("is_header", items.get(holder.getAdapterPosition()).getVersion());
                        context.startActivity(intent);
                        return;
                    }
                    webUrl = CommonUtil.getWebUrl(context) + "/app/test_platform/html.php?test_id=" + items.get(holder.getAdapterPosition()).getTitle() + "&category_id=" + PrefsHelper.getString(context, "main_cat_id") + "&user_id=" + PrefsHelper.getString(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtil.getVersionCode(context) + "&t_taken_id=" + items.get(holder.getAdapterPosition()).getLanguage() + "&device_id=" + CommonUtil.getAndroidId(context);
                    Intent intent = new Intent(context, WebLinkNew.class);
                    intent.putExtra("link", webUrl);
                    intent.putExtra("header_text", items.get(holder.getAdapterPosition()).getSubtitle());
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * Handles the download icon on test rows. For native tests (timeLimit 1) it enforces a cap on
     * stored tests and allows one download at a time. If the test is not stored it fetches it and
     * shows a spinner; if it is stored, it opens the start screen. Other tests open the same web
     * pages as onMainClick.
     */
    private void onDetailsClick(TestRowHolder holder, View v) {
        if (items.get(holder.getAdapterPosition()).getTimeLimit() == 1) {
            // Counts only tests this user downloaded directly (entered_via_analysis = 0). For
            // example, five such rows reach the limit, so the removal dialog opens and no request
            // is sent.
            int tc = db.countRows("test_json", "user_id= " + sqlLiteral(PrefsHelper.getString(context, "user_id")) + " AND entered_via_analysis = 0");
            if (tc >= 5) {
                showRemoveTestsDialog();
                return;
            }
            if (isDownloading) { //to allow only one test for download at a time
                CommonUtil.showToast(context, "Please wait another test is downloading....");
                return;
            }
            int rowCount = db.countRows("test_json", "test_id = " + sqlLiteral(items.get(holder.getAdapterPosition()).getTitle()) + " AND user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id")));
            if (rowCount <= 0) {
                if (ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
                    // These fields are set before the request so that handleTestResponse and
                    // ZipDownloadTask can find the test id and row position when the reply comes
                    // back.
                    currentTestId = items.get(holder.getAdapterPosition()).getTitle();
                    isDownloading = true;
                    currentIndex = holder.getAdapterPosition();
                    // The button and icon are hidden and an indeterminate spinner is shown. It
                    // stays until zip progress or resetDownloadState redraws the row from its
                    // flags.
                    holder.actionButton.setVisibility(View.GONE);
                    holder.downloadIcon.setVisibility(View.GONE);
                    mockFlag = items.get(holder.getAdapterPosition()).getPassScore();
                    languageId = items.get(holder.getAdapterPosition()).getRetakeLimit();
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.VISIBLE);
                    holder.progressBar.setIndeterminate(true);
                    String requestUrl = CommonUtil.getServicesUrl(context) + "/app/exam_prep_app_upgraded/exam_prep.php/";
                    FormBody.Builder params = new FormBody.Builder();
                    params.add("test_id", items.get(holder.getAdapterPosition()).getTitle());
                    params.add("isChallenge", "false");
                    params.add("sol_required", "0");
                    params.add("user_id", PrefsHelper.getString(context, "user_id"));
                    new ServiceRequestTask(context, requestUrl + "test_json", params, CommonUtil.RequestType.LOAD_TEST, this).execute();
                    return;
                } else {
                    CommonUtil.showToast(context, "No internet connection!");
                    return;
                }
            }
            // Reached only when the test is already stored, so the start screen can read it from
            // test_json.
            launchIntent = new Intent(context, TestInfo.class);
            launchIntent.putExtra("btn", "Start");
            launchIntent.putExtra("test_id", ("" + items.get(holder.getAdapterPosition()).getTitle()));
            launchIntent.putExtra("isMock", items.get(holder.getAdapterPosition()).getPassScore());
            launchIntent.putExtra("lang", items.get(holder.getAdapterPosition()).getRetakeLimit());
            ContentValues mContentValues = new ContentValues();
            mContentValues.put("isMock", items.get(holder.getAdapterPosition()).getPassScore());
            mContentValues.put("language", items.get(holder.getAdapterPosition()).getRetakeLimit());
            // The where clause is built with escaped literals and no bound arguments, which is why
            // null is passed as the argument array.
            db.updateWhere("test_json", mContentValues, "test_id = " + sqlLiteral(items.get(holder.getAdapterPosition()).getTitle()) + " AND user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id")), null);
            context.startActivity(launchIntent);
            return;
        } else {
            // For non-native tests the icon does what the main button does: the instructions link
            // first, and otherwise the test platform URL.
            if(!TextUtils.isEmpty(items.get(holder.getAdapterPosition()).getInstructions())){
                Intent intent = new Intent(context, TestPlatformWebView.class);
                intent.putExtra("link", items.get(holder.getAdapterPosition()).getInstructions());
                intent.putExtra("header_text", items.get(holder.getAdapterPosition()).getSubtitle());
                intent.putExtra("is_header", items.get(holder.getAdapterPosition()).getVersion());
                context.startActivity(intent);
                return;
            }
            String url = CommonUtil.getWebUrl(context) + "/app/test_platform/html.php?test_id=" + items.get(holder.getAdapterPosition()).getTitle() + "&category_id=" + PrefsHelper.getString(context, "main_cat_id") + "&user_id=" + PrefsHelper.getString(context, "user_id") + "&platform=android&app_name=exam_prep&version=" + CommonUtil.getVersionCode(context) + "&t_taken_id=" + items.get(holder.getAdapterPosition()).getLanguage() + "&device_id=" + CommonUtil.getAndroidId(context);
            Intent intent = new Intent(context, WebLinkNew.class);
            intent.putExtra("link", url);
            intent.putExtra("header_text", items.get(holder.getAdapterPosition()).getSubtitle());
            context.startActivity(intent);
        }
    }

    /**
     * Builds the removal dialog from the same rows the cap in onDetailsClick counts: test ids that
     * this user downloaded directly, each paired with its stored name, which is fetched with one
     * query per id.
     */
    @SuppressLint("SetTextI18n")
    private void showRemoveTestsDialog(){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.list_dialog, null);
        TextView filter = dialogView.findViewById(R.id.filter);
        ListView listview = dialogView.findViewById(R.id.list);
        CustomTextviews close_icon = dialogView.findViewById(R.id.close_icon);
        close_icon.applyFont(CommonUtil.FontType.ICON_FONT, 0);
        dialogBuilder.setView(dialogView);
        filter.setText("Select Test to Remove");
        AlertDialog dialog = dialogBuilder.create();
        ArrayList<TestItem> modelsList = new ArrayList<>();
        // The false first argument and the null last argument are passed to getDistinctValues as
        // given. The user filter and the entered_via_analysis filter are inlined as escaped
        // literals.
        String[] testIds = db.getDistinctValues(false, "test_json", "test_id", "user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id")) + " AND entered_via_analysis = 0", null);

        for (String testId : testIds) {
            String testName = db.getFirstColumnValue("test_json", "test_name", "user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id")) + " AND test_id = " + sqlLiteral(testId));
            TestItem model = new TestItem();
            model.setTestId(testId);
            model.setTestName(testName);
            modelsList.add(model);
        }
        DeleteTestsAdapter adapter = new DeleteTestsAdapter(context, modelsList);
        listview.setAdapter(adapter);
        // The close icon only dismisses the dialog; stored tests are left unchanged.
        close_icon.setOnClickListener(btn -> dismissDialog(dialog, btn));

        // Tapping a list row does not delete anything yet; it only arms that row's remove icon, as
        // onRemoveItemClick shows.
        listview.setOnItemClickListener((adapterView, view, position, l) -> onRemoveItemClick(dialog, adapterView, view, position, l));

        dialog.show();
    }

    /**
     * Puts a row back to its idle state: no download icon, no progress bar, and the button
     * visible. The guard covers an empty list, but the index is not checked against the list size.
     */
    private void resetDownloadState(int index) {
        if (context == null || items == null || items.size() <= 0) {
            return;
        }
        // allowSkip controls the download icon, showAnswers controls the progress bar and
        // published controls the button, as read in onBindViewHolder.
        items.get(index).setAllowSkip(false);
        items.get(index).setShowAnswers(false);
        items.get(index).setPublished(true);
        notifyDataSetChanged();
    }

    /**
     * Only LOAD_TEST replies are handled. An empty reply clears the download flag and shows an
     * error. Any other reply first gets its total question count added and then goes to
     * handleTestResponse.
     */
    @Override
    public void onResponse(String response, CommonUtil.RequestType tag, boolean isInternetAvailable) {
        if (tag == CommonUtil.RequestType.LOAD_TEST) {
            if (!response.isEmpty()) {
                response = CommonUtil.addTotalQuestions(response);
                handleTestResponse(response);
            } else {
                isDownloading = false;
                CommonUtil.showToast(context, "Something went wrong. Please try later");
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Ends edit mode and redraws every row.
     */
    public void clearSelection() {
        isEditing = false;
        notifyDataSetChanged();
    }

    /**
     * A full redraw follows each single add, so adding many items redraws the list once per item.
     */
    public void addItem(ExamConfig item) {
        items.add(item);
        notifyDataSetChanged();
    }

    /**
     * This stops the zip download and deletes the zip named by the last segment of imagesLink,
     * which is the name the download task saves under.
     */
    public void cancelDownload() {
        // cancel(true) asks the task to stop and allows its thread to be interrupted; the field is
        // cleared so later calls skip it.
        if (downloadTask != null) {
            downloadTask.cancel(true);
            downloadTask = null;
        }
        // With no images link known, the zip name falls back to the test id plus ".zip". For
        // example, test "t7" gives "t7.zip".
        String zipName = currentTestId + ".zip";
        if (imagesLink != null && !imagesLink.isEmpty()) {
            // This works whether imagesLink still holds the full link or has already been cut down
            // to the file name by ZipDownloadTask, since both end in the same last segment.
            String[] split = imagesLink.split("/");
            zipName = split[split.length - 1];
        }
        File downloadedFile = new File(CommonUtil.getExternalDirPath(context) + zipName);
        if (downloadedFile.exists()) {
            downloadedFile.delete();
        }
    }

    /**
     * Called back by DownloadTask for file rows. It relabels the row at currentIndex "View"
     * whatever isFinished says, and onBindViewHolder then shows "View" for that row.
     */
    @Override
    public void onFinished(boolean isFinished) {
        items.get(currentIndex).setSlug("View");
        notifyDataSetChanged();
    }

    /**
     * Draws one row from its ExamConfig. File rows (type "0") show only the name and, when they
     * have an icon URL, a button whose label comes from the lock, the footer and the slug. Test
     * rows first apply the download flags, then set the label from the lock, the footer, the
     * difficulty and the stored database state. Listeners are attached again on every bind.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final @NonNull TestRowHolder holder, int position) {
        final ExamConfig item = items.get(position);
        // The item type is compared as a string, so only the exact text "0" makes a file row.
        if (item.getItemType().equals("0")) {
            if(!item.getIconUrl().equals("")) {
                holder.actionButton.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility((View.GONE));
                holder.infoText.setVisibility(View.GONE);
                holder.lockIcon.setVisibility(View.GONE);
                holder.nameText.setText(items.get(position).getSubtitle());
                String url = item.getIconUrl();
                if(!url.equals("")) {
                    downloadFileName = url.substring(url.lastIndexOf("/") + 1);
                    testFile = new File(externalDirPath + PrefsHelper.getString(context, "user_id") + "/" + downloadFileName);
                }
                // A weight of 0 means locked for both row types; the button reads "Unlock" and,
                // for file rows, onViewClick shows the unlock dialog.
                if (item.getWeight() == 0) {
                    holder.actionButton.setVisibility(View.VISIBLE);
                    holder.actionButton.setText("Unlock");
                    holder.actionButton.setCompoundDrawablePadding(5);
                    holder.actionButton.setBackgroundResource(R.drawable.orange_btn_states);
                } else {
                    if (item.getFooter().equalsIgnoreCase("6")) {
                        holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                        holder.actionButton.setText("View Solution");
                        holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black));
                        holder.lockIcon.setVisibility(View.GONE);
                    } else {
                        // The slug "Download" makes the label depend on the file on disk: "View"
                        // if the PDF is saved and "Download" if it is not. Any other slug, such as
                        // the "View" set by onFinished, always shows "View".
                        if(item.getSlug().equals("Download")) {
                            if (!item.getIconUrl().equals("")) {
                                if (testFile.exists()) {
                                    holder.actionButton.setText("View");
                                } else {
                                    holder.actionButton.setText("Download");
                                }
                                holder.actionButton.setVisibility(View.VISIBLE);
                            } else {
                                holder.actionButton.setVisibility(View.GONE);
                            }
                        } else {
                            holder.actionButton.setText("View");
                        }
                        holder.actionButton.setVisibility(View.VISIBLE);
                        holder.actionButton.setBackgroundResource(R.drawable.blue_btn_states);
                        holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }
                // The bound item is captured for its icon URL, but onViewClick still reads the row
                // by the holder's current position for the other checks.
                holder.actionButton.setOnClickListener(v -> onViewClick(holder, item, v));
            } else {
                // A type "0" row without an icon URL is a plain heading: everything except the
                // name is hidden and the button listener is removed.
                holder.actionButton.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.infoText.setVisibility(View.GONE);
                holder.lockIcon.setVisibility(View.GONE);
                holder.nameText.setText(item.getSubtitle());
                holder.actionButton.setOnClickListener(null);
            }
        } else {
            // These three flags show the download state set by updateDownloadProgress and
            // resetDownloadState: download icon, button visibility and progress bar.
            if (item.isAllowSkip()) {
                holder.downloadIcon.setVisibility(View.VISIBLE);
            } else {
                holder.downloadIcon.setVisibility(View.GONE);
            }
            if(item.isPublished()){
                holder.actionButton.setVisibility(View.VISIBLE);
            } else {
                holder.actionButton.setVisibility(View.GONE);
            }
            // While downloading, durationMinutes holds the percent done. A value of 0 or less
            // shows a spinner. For example, 42 shows a bar at 42 of 100 and the text "42 %". At
            // exactly 100 the text hides and the button comes back.
            if (item.isShowAnswers()) {
                holder.progressBar.setVisibility((View.VISIBLE));
                if (items.get(position).isShowAnswers()) {
                    holder.actionButton.setVisibility(View.GONE);
                    if (items.get(position).getDurationMinutes() <= 0) {
                        holder.progressBar.setIndeterminate(true);
                    } else {
                        holder.progressBar.setIndeterminate(false);
                        holder.progressBar.setProgress(0);
                        holder.progressBar.setMax(100);
                        holder.actionButton.setVisibility(View.GONE);
                        holder.progressBar.setProgress(items.get(position).getDurationMinutes());
                        holder.progressBar.setIndeterminate(false);
                        holder.progressText.setVisibility(View.VISIBLE);
                        holder.progressText.setText(String.format(Locale.ENGLISH, "%d %%", items.get(position).getDurationMinutes()));
                        if (items.get(position).getDurationMinutes() == 100) {
                            holder.progressText.setVisibility(View.GONE);
                            holder.actionButton.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else {
                // Not downloading: progress bar and text are hidden and the button is shown. The
                // checks that follow may still hide it.
                holder.progressText.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);
            }
            CommonUtil.applyFont(context, holder.actionButton, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, 0);
            // The lock check runs after the download state, so a locked row always shows an orange
            // "Unlock" button and no download icon.
            if (item.getWeight() == 0) {
                holder.actionButton.setBackgroundResource(R.drawable.orange_btn_states);
                holder.actionButton.setText("Unlock");
                holder.actionButton.setCompoundDrawablePadding(5);
                holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.col999));
                holder.lockIcon.setVisibility(View.GONE);
                holder.downloadIcon.setVisibility(View.GONE);
            } else {
                if (item.getFooter().equalsIgnoreCase("6")) {
                    holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                    holder.actionButton.setText("View Solution");
                    holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black));
                    holder.lockIcon.setVisibility(View.GONE);
                } else {
                    // Difficulty 0 with a weight above 0 is an unlocked test not yet analysed.
                    // Difficulty 1 shows the analysis label, and other difficulty values leave the
                    // label as it was.
                    if ((item.getDifficulty() == 0) && item.getWeight() > 0) {
                        holder.actionButton.setBackgroundResource(R.drawable.blue_btn_states);
                        holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        if (isChallenge) {
                            holder.actionButton.setText("Challenge");
                        } else {
                            // The same database checks as onMainClick decide the label: a resume
                            // row gives "Resume", a submitted test gives "Scorecard" or
                            // "Analysis", and otherwise whether the test is stored decides the
                            // rest.
                            int resumeTest = db.countRows("resume_test", "test_id like " + sqlLiteral(items.get(position).getTitle()) + " AND user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id")));
                            if (resumeTest <= 0) {
                                String testSubmitted = db.getTestAttempted("" + items.get(position).getTitle(), PrefsHelper.getString(context, "user_id"));
                                if (testSubmitted != null && testSubmitted.equalsIgnoreCase("Y")) {
                                    holder.actionButton.setText((items.get(position).getQuestionCount() == 1) ? "Scorecard" : "Analysis");
                                    holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                                } else {
                                    int storedCount = db.countRows("test_json", "test_id = " + sqlLiteral(items.get(position).getTitle()) + " AND user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id")));
                                    // A test that is not stored shows only the download icon;
                                    // tapping it leads to onDetailsClick, which fetches the test.
                                    if (storedCount <= 0) {
                                        holder.actionButton.setVisibility(View.GONE);
                                        holder.downloadIcon.setVisibility(View.VISIBLE);
                                    } else {
                                        holder.actionButton.setText(!items.get(position).getFooter().equalsIgnoreCase("6") ? "Take Test" : "View Solution");
                                        // A stored test still hides its button while a download of
                                        // this row is in progress, since published is false then.
                                        if(item.isPublished()){
                                            holder.actionButton.setVisibility(View.VISIBLE);
                                        } else {
                                            holder.actionButton.setVisibility(View.GONE);
                                        }
                                        holder.downloadIcon.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                holder.actionButton.setText("Resume");
                            }
                        }
                        holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black));
                        // INVISIBLE rather than GONE keeps the lock icon's space, so the row
                        // layout does not shift.
                        holder.lockIcon.setVisibility(View.INVISIBLE);
                    } else if (item.getDifficulty() == 1) {
                        holder.actionButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        holder.actionButton.setBackgroundResource(R.drawable.green_btn_states);
                        holder.actionButton.setText((items.get(position).getQuestionCount() == 1) ? "Scorecard" : "Analysis");
                        holder.nameText.setTextColor(ContextCompat.getColor(context, R.color.black));
                        holder.lockIcon.setVisibility(View.GONE);
                    }
                }
            }
            holder.actionButton.setFocusable(false);
            holder.lockIcon.setText(context.getString(R.string.locked_icon));
            holder.lockIcon.setTextColor(ContextCompat.getColor(context, R.color.col999));
            holder.lockIcon.applyFont(CommonUtil.FontType.ICON_FONT, 0);
            holder.nameText.setText(items.get(position).getSubtitle());
            // The info line shows the min score as the question count and the max score divided by
            // 60 as minutes.
            holder.infoText.setText("Q " + items.get(position).getMinScore() + " | " + items.get(position).getMaxScore() / 60 + "  min");
            // Both listeners are set again on each bind and read the row by the holder's position
            // when tapped, so recycled holders act on the row they show.
            holder.actionButton.setOnClickListener(v -> onMainClick(holder, v));
            holder.downloadIcon.setOnClickListener(v -> onDetailsClick(holder, v));
        }
        holder.nameText.applyFont(CommonUtil.FontType.CALIBRI, 0);
    }

    /**
     * Arms the remove icon of the tapped dialog row. Deleting removes every test_json row for this
     * user and test id, then dismisses the dialog and redraws the list, because the labels depend
     * on what is stored.
     */
    private void onRemoveItemClick(AlertDialog dialog, AdapterView adapterView, View view, int position, long l) {
        TestItem model = (TestItem) adapterView.getItemAtPosition(position);
        ImageView remove_tests = view.findViewById(R.id.remove_tests);

        remove_tests.setOnClickListener(btnid -> {
            db.deleteRows("test_json",
                    "user_id =" + sqlLiteral(PrefsHelper.getString(context, "user_id"))
                            + " AND test_id = " + sqlLiteral(model.getTestId()), null);
            dialog.dismiss();
            notifyDataSetChanged();
        });
    }

    /**
     * The button view is passed in by the click listener but not needed to dismiss the dialog.
     */
    private static void dismissDialog(AlertDialog dialog, View btn) {
        dialog.dismiss();
    }

    /**
     * Turns any value into an SQL string literal. String.valueOf turns null into "null", and
     * sqlEscapeString wraps the text in single quotes and doubles any quote inside. For example,
     * "it's" becomes 'it''s' and 7 becomes '7'.
     */
    private static String sqlLiteral(Object value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    @NonNull
    @Override
    public TestRowHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Each row inflates the same layout, so one holder type serves both file rows and test
        // rows.
        View view = LayoutInflater.from(context).inflate(R.layout.tests_under_subtopics_row, viewGroup, false);
        return new TestRowHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Uses the position as the id, so ids follow positions rather than items.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds one row's views from the row layout. The progress drawable is set on each new holder
     * so every row uses the custom download bar.
     */
    class TestRowHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        CustomTextviews lockIcon;
        CustomTextviews nameText;
        CustomTextviews infoText;
        Button actionButton;
        RelativeLayout rowLayout;
        ImageView downloadIcon;
        TextView progressText;
        TestRowHolder(View view) {
            super(view);
            progressBar = view.findViewById(R.id.download_progress);
            lockIcon = view.findViewById(R.id.lockd_test_icon);
            nameText = view.findViewById(R.id.test_name);
            infoText = view.findViewById(R.id.quecount_time);
            actionButton = view.findViewById(R.id.action_btn2);
            rowLayout = view.findViewById(R.id.mRow);
            downloadIcon = view.findViewById(R.id.download);
            progressText = view.findViewById((R.id.text));
            Drawable draw = ContextCompat.getDrawable(context, R.drawable.test_download_progress);
            progressBar.setProgressDrawable(draw);
        }
    }

    /**
     * Downloads the file at imagesLink into externalDirPath, using the link's last segment as the
     * file name, and reports a percentage as it goes. It returns a small JSON success message, or
     * "" if storage is not usable or anything fails. onPostExecute then unzips on a separate
     * thread or deletes the file, and both paths end the download state.
     */
    class ZipDownloadTask extends AsyncTask<String, Integer, String> {
        int progress = 0;

        @Override
        protected String doInBackground(String... sUrl) {
            String result = "";
            try {
                updateStorageState();
                // Without both read and write access the task returns "" straight away, and
                // onPostExecute deletes the file and resets the row.
                if (!storageReadable || !storageWritable) {
                    return result;
                }
                long total = 0;
                // The content length comes from one connection, and the bytes are read from a
                // second one opened by openStream.
                URL imageUrl = new URL(imagesLink);
                URLConnection connection = imageUrl.openConnection();
                int fileLength = connection.getContentLength();
                try (InputStream input = new BufferedInputStream(imageUrl.openStream())) {
                    String[] split = imagesLink.split("/");
                    String imageName = split[split.length - 1];
                    // When the name contains ".zip", imagesLink is cut down to the bare file name
                    // so that onPostExecute's externalDirPath + imagesLink points at the file
                    // written below.
                    if (imageName.contains(".zip")) {
                        imagesLink = imageName;
                    }
                    File file = new File(externalDirPath);
                    if (!file.isDirectory())
                        file.mkdirs();
                    try (OutputStream output = new FileOutputStream(externalDirPath + imageName)) {
                        byte[] data = new byte[4096];
                        int count;

                        while ((count = input.read(data)) != -1) {
                            total += count;
                            // publishing the progress....
                            publishProgress((int) (total * 100 / fileLength));
                            output.write(data, 0, count);
                        }
                        // Writing buffer to Sdcard
                        output.flush();

                        // closing streams
                        output.close();
                        input.close();
                    }
                }
                // Any non-empty string counts as success in onPostExecute; the message text itself
                // is not checked.
                JSONObject message = new JSONObject();
                message.put("message", "success");
                return message.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Nothing is done once the Activity is finishing, so the row is not reset and
            // isDownloading keeps its value.
            if (!((Activity) context).isFinishing()) {//if activity not finishing, execute code
                String filePath = externalDirPath + imagesLink;
                String path = externalDirPath;
                // An empty result deletes whatever was written and shows an error. Otherwise the
                // zip is extracted into externalDirPath on a background thread.
                if (result == null || result.isEmpty()) {
                    new File(filePath).delete();
                    CommonUtil.showToast(context, "Something went wrong. Please try later");
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            ZipExtractor decompress = new ZipExtractor(filePath, path);
                            decompress.unzip();
                        }
                    }).start();
                }
                // Runs after both outcomes. The row goes back to idle right away, even before
                // extraction has finished.
                isDownloading = false;
                resetDownloadState(currentIndex);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Each update is passed to updateDownloadProgress for the row at currentIndex, which
            // redraws only that row.
            progress = values[0];
            updateDownloadProgress(currentIndex, values[0]);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    /**
     * Puts a row into its downloading state: the progress bar is shown with durationMinutes as the
     * percent, and the button is hidden. For example, 51 shows the bar at 51 with the text "51 %".
     * notifyItemChanged redraws just this row rather than the whole list.
     */
    private void updateDownloadProgress(int index, int progress) {
        if (context == null || items == null || items.size() <= 0) {
            return;
        }
        items.get(index).setShowAnswers(true);
        items.get(index).setDurationMinutes(progress);
        items.get(index).setPublished(false);
        notifyItemChanged(index);
    }
}
