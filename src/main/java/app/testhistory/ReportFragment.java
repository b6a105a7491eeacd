/*
 * Shows the result of one test the user has taken. On each resume it posts a score request;
 * onResponse then switches on the request type to show the score, hide the result views, start a
 * report download, or open a certificate dialog. The fields ttakenId, pdfLink and checkSheetUrl
 * come from a successful score reply, and the report, answer-sheet and certificate clicks depend
 * on them. PDFs are downloaded by the inner ReportDownloadTask into the per-user Reports folder
 * and then opened. Once the certificate image has loaded, a PNG copy of it is saved so it can be
 * passed to other apps.
 */
package app.testhistory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.UserRating;
import com.pelriTro.android.gtaMyTestPrep.customViews.TouchImageView;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import listeners.ResponseListener;
import okhttp3.FormBody;
import model.QuestionData;
import prefs.PrefsHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

/**
 * Passes itself as the ResponseListener to every service request it starts, so the score,
 * report-link and certificate-link replies all reach the one onResponse. It is also the click
 * listener for the report, answer-sheet, guide and certificate views.
 */
public class ReportFragment extends Fragment implements ResponseListener, View.OnClickListener{
    View rootView;
    int testId;
    String testName;
    LinearLayout shareCertificateLayout;
    TextView scoreText;
    TextView noReportText;
    TextView scoreNumber;
    RelativeLayout reportTopLayer;
    Button guideButton;
    ProgressBar progressBar;
    /**
     * A single Dialog is reused as the loading indicator by fetchTestScore and by the report
     * click. The REPORT_TAB and GET_REPORT branches of onResponse close it on each path, including
     * their catch blocks.
     */
    private Dialog loadingDialog;
    Button reportButton;
    Button answerSheetButton;
    LinearLayout reportButtonLayout;
    LinearLayout answerButtonsLayout;
    int questionCount;
    /**
     * pdfLink, checkSheetUrl and ttakenId are filled only by a successful REPORT_TAB reply. The
     * buttons that read them stay hidden until that reply's success branch shows them.
     */
    String pdfLink;
    /**
     * Set only inside the image-load callback of showShareDialog, so it stays null until a
     * certificate image has been loaded and written.
     */
    private Uri shareUri;
    public ServiceRequestTask currentTask;
    /**
     * This field is reassigned in onCreateView, in each report or answer-sheet click, and in the
     * ReportDownloadTask constructor, so its value depends on which of these ran last.
     */
    String reportDir;
    /**
     * Set only by the report and answer-sheet clicks. onResume checks it to decide whether the
     * feedback screen may open.
     */
    File reportFile;
    String ttakenId;
    String totalMarks;
    String checkSheetUrl;
    /**
     * Starts empty and keeps its last value when a reply has no feedback_id. Only the value "0"
     * lets onResume open the rating screen.
     */
    String feedbackId = "";
    String certificateLink;
    /**
     * Limits the rating screen to once per fragment instance. It is not written to any saved
     * state.
     */
    boolean ratingShown =false;
    /**
     * Holds the progress dialog of the most recently constructed download task.
     */
    private ProgressDialog downloadDialog;
    String downloadFileName;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.reports_tab, container, false);
        loadingDialog = new Dialog(getContext());
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        testName = PrefsHelper.getString(getActivity(), "tab_test_name");
        testId = PrefsHelper.getInt(getActivity(),"tab_test_id");
        questionCount = PrefsHelper.getInt(getActivity(),"tab_que_count");
        scoreNumber = (TextView) rootView.findViewById(R.id.score_no);
        scoreNumber.setGravity(Gravity.CENTER);
        reportTopLayer = (RelativeLayout) rootView.findViewById(R.id.report_top_layer);
        shareCertificateLayout = (LinearLayout)rootView.findViewById(R.id.share_certificate);
        guideButton = (Button) rootView.findViewById(R.id.report_guide_btn);
        guideButton.setOnClickListener(this);
        reportTopLayer.setVisibility(View.GONE);
        scoreText = (TextView) rootView.findViewById(R.id.score_txt);
        noReportText = (TextView) rootView.findViewById(R.id.no_report);
        reportButton = (Button) rootView.findViewById(R.id.report);
        answerSheetButton = (Button) rootView.findViewById(R.id.answersheet);
        reportButton.setOnClickListener(this);
        answerSheetButton.setOnClickListener(this);
        reportButtonLayout = (LinearLayout) rootView.findViewById(R.id.report_btn);
        answerButtonsLayout = (LinearLayout) rootView.findViewById(R.id.ans_btn);
        // Every result view starts hidden. Only the success branch of the REPORT_TAB reply makes
        // them visible, so the buttons cannot be tapped before the links and ttakenId exist.
        noReportText.setVisibility(View.GONE);
        reportButton.setVisibility(View.GONE);
        answerSheetButton.setVisibility(View.GONE);
        reportButtonLayout.setVisibility(View.GONE);
        answerButtonsLayout.setVisibility(View.GONE);
        scoreText.setVisibility(View.GONE);
        scoreNumber.setVisibility(View.GONE);
        shareCertificateLayout.setVisibility(View.GONE);
        shareCertificateLayout.setOnClickListener(this);
        CommonUtil.applyStatusBarStyle(getActivity());
        // This is the base per-user folder. The report and answer-sheet clicks append the Reports
        // subpath to it.
        reportDir = CommonUtil.buildFilePath(getActivity(), PrefsHelper.getString(getActivity(), "user_id"), "");

        CommonUtil.applyTextStyle(getActivity(), scoreText, CommonUtil.WidgetType.TEXTVIEW,CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyTextStyle(getActivity(), noReportText, CommonUtil.WidgetType.TEXTVIEW,CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyTextStyle(getActivity(), scoreNumber, CommonUtil.WidgetType.TEXTVIEW,CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyTextStyle(getActivity(), reportButton, CommonUtil.WidgetType.BUTTON,CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyTextStyle(getActivity(), answerSheetButton, CommonUtil.WidgetType.BUTTON,CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Like the solutions tab, the report is fetched whenever the tab comes back; the page listener's
        // call can come before this tab has its views.
        fetchTestScore(getActivity());
        // fetchTestScore runs asynchronously, so feedbackId here comes from an earlier reply, not
        // from the request just started. The screen needs a report file that a click has already
        // located or downloaded.
        if (feedbackId.equals("0") && reportFile != null && reportFile.exists() && !ratingShown) {

            // QuestionData only carries values to the rating screen: the category holds the test
            // name and the explanation holds the test id as text.
            QuestionData questionData = new QuestionData();
            questionData.setCategory(testName);
            questionData.setExplanation("" + testId);
            questionData.setImageUrl("user_rating");
            questionData.setTitle("we need your feedback");
            questionData.setDescription("feedback");
            Intent i = new Intent(getActivity(), UserRating.class);
            i.putExtra("data", questionData);
            startActivity(i);
            // Set after the launch so that later resumes of this instance skip the rating screen.
            ratingShown = true;
        }
    }



    // Call this method when you want to show the share option


    private void showShareDialog(final URI uri) {

        // The dialog is shown at once with a spinner. The image and its saved copy arrive later,
        // through the image-load callback.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setPositiveButton("Share", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // shareResult does nothing while shareUri is still null, for example when Share is
                // tapped before the image has loaded.
                shareResult();
            }
        })
                .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Close the dialog
                    }
                });

        // Create the AlertDialog
        AlertDialog dialog = builder.create();

// Inflate the custom layout/view and set it to the dialog
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_show_share_image, null);
        dialog.setView(view);
        // A window feature has to be requested before the dialog's content is created, which
        // happens when show is called below.
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        final ProgressBar progress = (ProgressBar) view.findViewById(R.id.progressbar);
        // Clearing the window background leaves only the inflated layout visible around the image.
        dialog.getWindow().setBackgroundDrawable(null);

// Now let's find the ImageView inside the inflated layout
        final TouchImageView imageView = (TouchImageView) view.findViewById(R.id.touch_image_view);

// Load the certificate image onto the ImageView and keep a saved copy for sharing
        com.bumptech.glide.Glide.with(getContext()).load(uri.toString()).into(new com.bumptech.glide.request.target.SimpleTarget<com.bumptech.glide.load.resource.drawable.GlideDrawable>() {
            @Override
            public void onResourceReady(com.bumptech.glide.load.resource.drawable.GlideDrawable resource, com.bumptech.glide.request.animation.GlideAnimation<? super com.bumptech.glide.load.resource.drawable.GlideDrawable> transition) {

                // The loaded drawable becomes one bitmap, so the same pixels are both displayed
                // and written out as a PNG. shareUri is set before the image appears.
                Bitmap bitmap = drawableToBitmap(resource);
                // This returns null when the write fails, and the Share button then does nothing.
                shareUri = saveBitmapToFile(bitmap);

                imageView.setImageBitmap(bitmap);
                progress.setVisibility(View.GONE);

            }
        });
        dialog.show();
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is drawn onto a new ARGB_8888
     * bitmap at its intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        int width = drawable.getIntrinsicWidth();
        // Drawables with no intrinsic size, such as a plain ColorDrawable, report -1, and
        // createBitmap rejects sizes below 1. Clamping gives such a drawable a 1x1 bitmap filled
        // with its color.
        width = width > 0 ? width : 1; // Ensure width is greater than 0.

        int height = drawable.getIntrinsicHeight();
        height = height > 0 ? height : 1; // Ensure height is greater than 0.

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must cover the whole canvas, or the drawable would draw with its default
        // empty bounds and leave the bitmap blank.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType type, boolean succeeded) {
        JSONObject jsonResponse;
        // Each request type has its own case. The request that produced a reply is known only from
        // this type, not from the response text.
        switch (type){
            case REPORT_TAB:
                try {
                    jsonResponse = new JSONObject(response);
                    // A success of 0 means there is no report. The server's message is rendered as
                    // HTML in place of the results, and every result view is hidden.
                    if (jsonResponse.getInt("success") == 0) {

                        noReportText.setText(Html.fromHtml(jsonResponse.getString("message")));
                        noReportText.setVisibility(View.VISIBLE);
                        reportButton.setVisibility(View.GONE);
                        answerSheetButton.setVisibility(View.GONE);
                        scoreText.setVisibility(View.GONE);
                        reportButtonLayout.setVisibility(View.GONE);
                        answerButtonsLayout.setVisibility(View.GONE);
                        scoreNumber.setVisibility(View.GONE);
                        shareCertificateLayout.setVisibility(View.GONE);

                    }
                    else
                    {
                        // Views are shown before the fields are read. If any required key is
                        // missing, the catch block hides them all again.
                        shareCertificateLayout.setVisibility(View.VISIBLE);
                        scoreNumber.setVisibility(View.VISIBLE);
                        noReportText.setVisibility(View.GONE);
                        reportButton.setVisibility(View.VISIBLE);
                        answerSheetButton.setVisibility(View.VISIBLE);
                        scoreText.setVisibility(View.VISIBLE);
                        reportButtonLayout.setVisibility(View.VISIBLE);
                        answerButtonsLayout.setVisibility(View.VISIBLE);
                        totalMarks = jsonResponse.getString("total_marks");
                        checkSheetUrl = jsonResponse.getString("check_sheet");
                        pdfLink = jsonResponse.getString("pdf_link");
                        // feedback_id is optional. When it is absent, the earlier value is kept.
                        if (jsonResponse.has("feedback_id")) {
                            feedbackId = jsonResponse.getString("feedback_id");
                        }
                        scoreNumber.setText(""+totalMarks);
                        ttakenId = jsonResponse.getString("ttaken_id");
                        // A value of 0 or less hides the certificate option, and any positive
                        // value leaves it visible. For example, 0 hides it and 1 shows it.
                        int is_student_certificate_allowed = jsonResponse.getInt("percentage_data");
                        if (is_student_certificate_allowed <=0)
                        {
                            shareCertificateLayout.setVisibility(View.GONE);
                        }




                    }
                    CommonUtil.closeDialog(loadingDialog);
                } catch (Exception e) {
                    // Any parse failure or missing key ends here. The whole result area is then
                    // replaced by a generic message.
                    noReportText.setText("Something went wrong");
                    noReportText.setVisibility(View.VISIBLE);
                    reportButton.setVisibility(View.GONE);
                    answerSheetButton.setVisibility(View.GONE);
                    scoreText.setVisibility(View.GONE);
                    reportButtonLayout.setVisibility(View.GONE);
                    answerButtonsLayout.setVisibility(View.GONE);
                    scoreNumber.setVisibility(View.GONE);
                    shareCertificateLayout.setVisibility(View.GONE);
                    CommonUtil.closeDialog(loadingDialog);
                }
                break;
            case GET_REPORT:
                try {
                    jsonResponse = new JSONObject(response);
                    // When success is not 1 nothing is downloaded and the loading dialog is closed
                    // in the else branch below.
                    if (jsonResponse.getInt("success") == 1) {
                        Log.e(jsonResponse.getString("link"),jsonResponse.getString("link"));
                        // A link that starts with http and ends with .pdf is downloaded as it is.
                        // Any other link is treated as relative and prefixed with the web URL, so
                        // "files/r.pdf" becomes the web URL followed by "files/r.pdf".
                        if (jsonResponse.getString("link").endsWith(".pdf") && jsonResponse.getString("link").startsWith("http")) {
                            Log.e("report_dev",CommonUtil.getWebUrl(getContext()) + jsonResponse.getString("link"));
                            // The file is saved as Report_<ttakenId>.pdf, the same name the report
                            // click looks for before it downloads again.
                            new ReportDownloadTask(getActivity()).execute(jsonResponse.getString("link"), "Report_" + ttakenId + ".pdf");

                            // The loading dialog closes as soon as the download starts, because
                            // the task shows its own progress dialog.
                            CommonUtil.closeDialog(loadingDialog);
                        }
                        else
                        {
                            Log.e("report_dev",CommonUtil.getWebUrl(getContext()) + jsonResponse.getString("link"));
                            new ReportDownloadTask(getActivity()).execute(CommonUtil.getWebUrl(getContext()) + jsonResponse.getString("link"), "Report_" + ttakenId + ".pdf");
                            CommonUtil.closeDialog(loadingDialog);

                        }
                    } else {
                        CommonUtil.closeDialog(loadingDialog);
                    }
                } catch (Exception ex) {
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "GET_REPORT", ex.getMessage());
                    CommonUtil.closeDialog(loadingDialog);
                }
                break;
            case GET_CERTIFICATE_LINK:

                // The reply is parsed only when CommonUtil.isSuccess accepts it. Otherwise nothing
                // is shown.
                if (CommonUtil.isSuccess(response)) {

                    try {

                        jsonResponse = new JSONObject(response);
                        certificateLink = jsonResponse.getString("link");
                        // java.net.URI rejects raw spaces with URISyntaxException, so they are
                        // encoded first: "my cert.png" becomes "my%20cert.png". Any other illegal
                        // character still throws, and no dialog appears.
                        String encodedLink = certificateLink.replace(" ", "%20");
                        URI uri = new URI(encodedLink);
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "url", certificateLink+"  URI = "+uri);

                        if (!certificateLink.isEmpty()) {
                            showShareDialog(uri);

                        }
                    }
                    catch (Exception ex)
                    {
                        ex.printStackTrace();

                    }
                }
                break;
        }
    }


    /**
     * Downloads the URL in the first argument on a background thread and saves it in the Reports
     * folder under the name in the second argument, with a horizontal progress dialog. When the
     * download finishes it opens the PDF, or deletes an incomplete file. Like any AsyncTask, it is
     * created and executed on the main thread.
     */
    class ReportDownloadTask extends AsyncTask<String, String, String> {

        Context appContext;
        ProgressDialog progressDialog;
        String targetDir;
        String fileName;
        public ReportDownloadTask(Context appContext) {
            this.appContext = appContext;
            progressDialog = new ProgressDialog(appContext);
            // This replaces the fragment's reportDir with the nested Reports folder; the task keeps
            // that folder for its own write in doInBackground and open in onPostExecute.
            reportDir = CommonUtil.buildFilePath(appContext, PrefsHelper.getString(appContext,"user_id") + "/" + PrefsHelper.getString(appContext,"user_id") + "/TestUpload/Reports/", "");
            // The folder must exist before doInBackground opens a FileOutputStream in it, or that
            // open fails.
            CommonUtil.createDirectoryIfMissing(reportDir);
            targetDir = reportDir;
            // Each task configures its own dialog, which is also kept in the shared field; this
            // task's callbacks act only on its own dialog.
            downloadDialog = progressDialog;
            downloadDialog.setMessage("Downloading file. Please wait...");
            downloadDialog.setIndeterminate(false);
            downloadDialog.setMax(100);
            downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Being cancelable lets Back close the dialog, but nothing cancels the task, so the
            // download goes on.
            downloadDialog.setCancelable(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // onPreExecute runs on the main thread before doInBackground starts, so the dialog is
            // visible during the whole transfer.
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lengthOfFile = connection.getContentLength();
                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(connection.getInputStream());
                // Stored on the task so onPostExecute can build the same path that was written
                // here.
                fileName = downloadFileName = f_url[1];

                // Output stream to write file
                output = new FileOutputStream(targetDir + fileName);
                // The stream is copied in 1024-byte chunks, and progress is published after each
                // chunk is read.
                byte data[] = new byte[1024];

                // total is a long, so total * 100 cannot overflow int for files above about 21 MB;
                // 30,000,000 bytes times 100 is 3,000,000,000, which exceeds the int range.
                long total = 0;

                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    if (lengthOfFile > 0) {
                        // Integer division gives a whole percentage: 512,000 of 1,024,000 bytes
                        // gives 50. getContentLength returns -1 when the length is unknown, and
                        // then this line is skipped.
                        publishProgress("" + (int) ((total * 100) / lengthOfFile));
                    }

                    // writing data to file
                    output.write(data, 0, count);
                }
                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                // When the length is unknown, a single 100 is published after the full copy. An
                // exception earlier in the try block skips this line.
                if (lengthOfFile <= 0) {
                    publishProgress("100");
                }

            } catch (Exception e) {
                // Errors are only logged. The progress keeps its last published value, and
                // onPostExecute decides from that value.
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "ReportDownloadTask", e.getMessage());
            } finally {
                // These close the streams if an exception interrupted the copy. On the normal path
                // they were already closed, and a second close has no effect on these stream
                // types.
                try { if (output != null) output.close(); } catch (IOException ignored) { }
                try { if (input != null) input.close(); } catch (IOException ignored) { }
            }

            // The result is not used; onPostExecute reads the dialog's progress instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Dismissing the dialog does not reset its progress value, which is read on the next
            // line.
            progressDialog.dismiss();

            // A file is opened only when the last reported progress reached exactly 100; otherwise
            // the file this task wrote is deleted, so a later tap downloads it
            // again instead of opening a partial file.
            if (progressDialog.getProgress() != 100) {
                new File(targetDir + fileName).delete();
                Toast.makeText(appContext, "Unable to download the file. Please try again.", Toast.LENGTH_SHORT).show();
            } else {
                Log.e(targetDir + fileName,"---"+targetDir + fileName);
                // The path is built from the same targetDir and fileName that doInBackground wrote
                // to.
                DownloadTabFragment.openPdf(getActivity(), targetDir + fileName);
            }

        }

        @Override
        protected void onProgressUpdate(String... progress) {
            // The percentage travels as a string and is parsed back to an int for the dialog.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }
    }

    public Uri saveBitmapToFile(Bitmap bitmap) {
        File file = null;
        try {
            // Creating the file in the public Downloads directory
            file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "share_image_" + System.currentTimeMillis() + ".png");
            // The result of mkdirs is ignored. If the folder cannot be made, the FileOutputStream
            // throws and null is returned.
            file.getParentFile().mkdirs(); // Ensure directory exists

            FileOutputStream fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * The test id is read again from preferences on every call, so a changed test selection is
     * used. The request posts the action, the user id, the test id and the paper lot id.
     */
    public void fetchTestScore(Context context) {
        try {
            testId = PrefsHelper.getInt(context,"tab_test_id");
            Log.e("Test idd", "id = " + testId);
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "test_score");
            builder.add("user_id", PrefsHelper.getString(context,"user_id"));
            builder.add("test_id", testId + "");
            builder.add("paper_lot_id", "" + PrefsHelper.getInt(context,"tab_lot_id"));
            // Without a network connection, only a toast appears: no dialog and no request. The
            // views keep whatever state they had.
            if (ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
                currentTask = new ServiceRequestTask(context, CommonUtil.getServicesUrl(context) + "/app/common_services/module_student_records.php/test_score", builder, CommonUtil.RequestType.REPORT_TAB, this);
                // The dialog is tied to currentTask, and onResponse closes it when
                // REPORT_TAB returns.
                CommonUtil.showLoadingFull(loadingDialog,context, currentTask, "Loading...", false, false);
                // The reply arrives in onResponse as REPORT_TAB.
                currentTask.execute();
            } else {

                CommonUtil.showToast(context, "Please check your internet connection.");
            }
        } catch (Exception ex) {
            // Any exception while building or starting the request is only logged, and the loading
            // dialog may already be showing.
            Log.e("exception", "ex = " + ex.toString());
        }

    }



    /**
     * Hands the saved certificate image to other apps, together with a message that includes the
     * share_link preference.
     */
    public void shareResult()
    {
        if (shareUri != null) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Event", "onShareItemCalled");
            CommonUtil.shareFileToApps(getActivity(), getActivity().getPackageName(), shareUri,
                    "Hi, Checkout this unique LearnNest App for CBSE IX-XII. Click here: " + PrefsHelper.getString(getActivity(), "share_link"));
        }

    }

    @Override
    public void onClick(View v) {
        // The report and answer-sheet clicks look for a local copy before they download. The
        // certificate click always asks the server for a fresh link.
        switch (v.getId()){
            case R.id.report:

                reportDir = CommonUtil.buildFilePath(getActivity(), PrefsHelper.getString(getActivity(),"user_id"), "");
                // The file name Report_<ttakenId>.pdf matches the name given to every report
                // download.
                reportFile = new File(reportDir + "/" + PrefsHelper.getString(getActivity(),"user_id") + "/TestUpload/Reports/" + "Report_" + ttakenId + ".pdf");
                if (!reportFile.exists()) {
                    // A direct PDF link is downloaded at once. Any other pdfLink is posted to as a
                    // service, and its reply gives the real link.
                    if (pdfLink.endsWith(".pdf") && pdfLink.startsWith("http")) {
                        new ReportDownloadTask(getActivity()).execute(pdfLink, "Report_" + ttakenId + ".pdf");
                    }
                    else {
                        if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
                            CommonUtil.showLoadingSimple(loadingDialog, getContext(), "", false);
                            FormBody.Builder builder = new FormBody.Builder();
                            builder.add("id", ttakenId);
                            // ttakenId is posted as "id". The reply comes back to onResponse as
                            // GET_REPORT.
                            ServiceRequestTask getReport = new ServiceRequestTask(getActivity(), pdfLink, builder, CommonUtil.RequestType.GET_REPORT, this, true);
                            getReport.execute();
                        } else {
                            Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Returning here skips openPdf, because the download task opens the file once
                    // it has finished.
                    return;
                }
                //if exists start that
                DownloadTabFragment.openPdf(getActivity(), reportDir + "/" + PrefsHelper.getString(getActivity(),"user_id") + "/TestUpload/Reports/" + "Report_" + ttakenId + ".pdf");
                break;
            case R.id.answersheet:

                reportDir = CommonUtil.buildFilePath(getActivity(), PrefsHelper.getString(getActivity(),"user_id"), "");
                reportFile = new File(reportDir + "/" + PrefsHelper.getString(getActivity(),"user_id") + "/TestUpload/Reports/" + "Answersheet_" + ttakenId + ".pdf");
                if (!reportFile.exists()) {
                    // checkSheetUrl is passed to the task unchanged, with no http or .pdf check
                    // and no network check.
                    new ReportDownloadTask(getActivity()).execute(checkSheetUrl, "Answersheet_" + ttakenId + ".pdf");
                    return;
                }
                //if exists start that
                DownloadTabFragment.openPdf(getActivity(), reportDir + "/" + PrefsHelper.getString(getActivity(),"user_id") + "/TestUpload/Reports/" + "Answersheet_" + ttakenId + ".pdf");
                break;
            case R.id.share_certificate:
                 // Here we get share url from service.
                FormBody.Builder builder = new FormBody.Builder();
                // The request posts the action and ttakenId. The reply comes back to onResponse as
                // GET_CERTIFICATE_LINK, which opens the share dialog.
                builder.add("action", "k12_certificate");
                builder.add("ttaken_id", ttakenId);

                if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {

                    ServiceRequestTask task = new ServiceRequestTask(getActivity(), CommonUtil.getServicesUrl(getContext()) + "/app/sas_wts_Services/k12_app_services_20.php", builder, CommonUtil.RequestType.GET_CERTIFICATE_LINK, ReportFragment.this);
                    task.execute();
                } else {
                    Toast.makeText(getActivity(), "Please check your internet connection.", Toast.LENGTH_SHORT).show();
                }
            default:
                break;

        }
    }
}
