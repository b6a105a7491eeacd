/*
 * Loads and shows one test's question paper PDF on a tab, with the test chosen by values stored in
 * PrefsHelper. onCreateView finds the views, hides the download controls and posts a test_pdf
 * request; onResponse with GET_PDF_LINK then reveals the controls and stores the paper's URL in
 * pdfUrl. A click on the download button either opens a copy already saved in the user's QuePapers
 * folder, or asks for confirmation and starts PdfDownloadTask. That task streams pdfUrl into that
 * folder, reports percent progress to progressDialog and opens the file once progress reaches 100.
 * openPdf hands a local file to an external PDF viewer. If no viewer exists, it offers a store
 * search instead.
 */
package app.testhistory;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.classes.TestPhasesTabs;
import com.pelriTro.android.gtaMyTestPrep.classes.TutorAssignedTests;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import listeners.ResponseListener;
import okhttp3.FormBody;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import app.testdata.TestDatabase;
import prefs.PrefsHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class DownloadTabFragment extends Fragment implements View.OnClickListener, ResponseListener {
    public ServiceRequestTask requestTask;
    /**
     * Set to true after any GET_PDF_LINK response is parsed without an exception, whether the
     * server reported success or not.
     */
    public boolean paperReady = false;
    public Button downloadButton;
    View rootView;
    Button buyButton;
    /**
     * Holds the test_pdf value from a successful GET_PDF_LINK response and is passed as the URL
     * argument to PdfDownloadTask, so a download needs that response to have arrived first.
     */
    String pdfUrl;
    /**
     * Assigned from CommonUtil.buildFilePath with different arguments: the user folder in
     * onCreateView and onClick, but the user's QuePapers folder in PdfDownloadTask's constructor,
     * so its meaning depends on which of these ran last.
     */
    String userFolderPath;
    LinearLayout actionButtons;
    File paperFile;
    int testId;
    TextView creditsText;
    /**
     * Stays -1 unless the host activity is a TestPhasesTabs; a negative value leaves creditsText
     * unchanged.
     */
    int creditCost = -1;
    String testName;
    int questionCount;
    TextView noDownloadText;
    TestDatabase database;
    TextView instructionText;
    String downloadLabel = "Download";
    private Dialog loadingDialog;
    private ProgressDialog progressDialog;
    TextView infoText1;
    TextView infoText2;
    TextView infoText3;
    TextView infoText4;
    /**
     * Written by doInBackground on the worker thread and read in onPostExecute to build the path
     * of the file to open.
     */
    String fileName;
    LinearLayout infoLayout;
    /**
     * Guard read by requestPdfLink; reset in onCreateView so that each newly created view sends
     * one request.
     */
    boolean requestSent = false;

    /**
     * Opens the file at pdfPath in whatever app handles application/pdf, and catches a missing
     * handler by showing a dialog instead of crashing.
     */
    public static void openPdf(final Context context, String pdfPath) {

        try {

            File file = new File(pdfPath);

            if (CommonUtil.isSdkGreaterThan23Alt()) {
                CommonUtil.log(CommonUtil.LogLevel.e, "here ", "" + CommonUtil.isSdkGreaterThan23Alt());
                // getUriForFile throws IllegalArgumentException when the file is outside the paths
                // configured for this authority; that case reaches the final catch and is only
                // printed.
                Uri uri = FileProvider.getUriForFile(context, "com.pelriTro.android.gtaMyTestPrep.provider", file);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(uri, "application/pdf");
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving viewer read the content URI,
                // which it could not open otherwise.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intent);
            } else {
                // No Need to Add Provider
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }

        } catch (ActivityNotFoundException e) {

            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View alertDialog = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
            TextView title = (TextView) alertDialog.findViewById(R.id.title);
            TextView text = (TextView) alertDialog.findViewById(R.id.text);
            TextView positive = (TextView) alertDialog.findViewById(R.id.positive);
            TextView negative = (TextView) alertDialog.findViewById(R.id.negative);
            TextView cross = (TextView) alertDialog.findViewById(R.id.cross);
            // The cross view is styled with the icon font, so its text renders as a glyph rather
            // than as letters.
            CommonUtil.applyFont(context, cross, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);
            title.setText("No PDF Reader Found");
            text.setText("Please install a pdf reader from Google Play.");
            positive.setText("Install Now");
            negative.setText("Later");
            builder.setView(alertDialog);
            positive.setEms(6);
            final AlertDialog dialog = builder.create();

            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The market: scheme is handled by the Play Store app. If it is missing, this
                    // call throws and the exception is caught here.
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://search?q=pdf%20reader"));
                    try {
                        context.startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        ex.printStackTrace();
                    }
                }
            });

            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });

            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean succeeded) {
        try {
            switch (requestType) {
                case DOWNLOAD_TAB:

                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        // A success value of 0 shows the server's message; any other value
                        // switches the tab into view mode and records the download locally.
                        int success = jsonObject.getInt("success");

                        if (success == 0) {
                            String message = jsonObject.getString("message");

                            CommonUtil.showSimpleDialog(getActivity(), "", message);

                        } else {
                            // With this label, the next click opens the local file directly, as
                            // long as that file exists.
                            downloadButton.setText("View Question Paper");
                            actionButtons.setVisibility(View.VISIBLE);
                            downloadButton.setVisibility(View.VISIBLE);
                            instructionText.setVisibility(View.VISIBLE);
                            noDownloadText.setVisibility(View.GONE);
                            buyButton.setVisibility(View.GONE);
                            downloadButton.setVisibility(View.VISIBLE);

                            // Counts rows for this test and user so the insert below runs only
                            // when none exist, which keeps at most one row per test and user from
                            // this path; testId was read from the same tab_test_id preference in
                            // onCreateView.
                            long count = database.countRows("my_downloaded_tests",
                                    "test_id" + " = '" + testId + "'" + " AND " +
                                            "user_id" + " = '" +
                                            PrefsHelper.getString(getActivity(), "user_id") + "'");
                            if (count == 0) {
                                // Insert into Database
                                try {
                                    // Most columns are copied straight from the tab_* and
                                    // selection preferences, and the row is stamped with the
                                    // current date-time.
                                    ContentValues values = new ContentValues();
                                    values.put("user_id", PrefsHelper.getString(getActivity(), "user_id"));
                                    values.put("topic_id", PrefsHelper.getLong(getActivity(), "tab_topic_id"));
                                    values.put("topic_name", PrefsHelper.getString(getActivity(), "tab_topic_name"));
                                    values.put("test_id", PrefsHelper.getInt(getActivity(), "tab_test_id"));
                                    values.put("test_name", PrefsHelper.getString(getActivity(), "tab_test_name"));
                                    values.put("tab_lot_id", PrefsHelper.getInt(getActivity(), "tab_lot_id"));
                                    values.put("tab_que_count", PrefsHelper.getInt(getActivity(), "tab_que_count"));
                                    values.put("product_id", PrefsHelper.getString(getActivity(), "product_id"));
                                    values.put("order_id", PrefsHelper.getString(getActivity(), "order_id"));
                                    values.put("subject_name", PrefsHelper.getString(getActivity(), "selected_subject"));
                                    values.put("selected_package", PrefsHelper.getString(getActivity(), "selected_package"));
                                    values.put("date", CommonUtil.getCurrentDateTime());
                                    database.insertRow("my_downloaded_tests", values);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        noDownloadText.setVisibility(View.VISIBLE);
                        noDownloadText.setText(getString(R.string.error_something_went_wrong));
                    }
                    // The dialog is closed after either branch, including the error path.
                    CommonUtil.closeDialog(loadingDialog);
                    break;

                case EMAIL_TEST:

                    try {
                        // Only the message is read from the response; a parse failure just closes
                        // the loading dialog.
                        JSONObject json = new JSONObject(response);
                        String message = json.getString("message");

                        CommonUtil.showSimpleDialog(getActivity(), "", message);
                        CommonUtil.closeDialog(loadingDialog);
                    } catch (Exception e) {
                        CommonUtil.closeDialog(loadingDialog);
                    }

                    break;

                case GET_EMAIL_SEND_FILE:
                    try {

                        JSONObject json = new JSONObject(response);
                        String message = json.getString("message");
                        CommonUtil.showSimpleDialog(getActivity(), "", message);
                        json.getInt("success");
                        CommonUtil.closeDialog(loadingDialog);
                    } catch (Exception e) {
                        CommonUtil.closeDialog(loadingDialog);
                    }

                    break;

                case GET_PDF_LINK:

                    try {

                        // isSuccessCode2 is checked before isSuccess, so a response accepted by
                        // both takes this branch. It shows the message, or "Something went wrong"
                        // if the message is empty, and hides every download control.
                        if (CommonUtil.isSuccessCode2(response)) {
                            noDownloadText.setText(!CommonUtil.getMessageFromJson(response).isEmpty() ?
                                    CommonUtil.getMessageFromJson(response) : "Something went wrong");
                            actionButtons.setVisibility(View.GONE);
                            downloadButton.setVisibility(View.GONE);
                            noDownloadText.setVisibility(View.VISIBLE);
                            buyButton.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.GONE);
                            instructionText.setVisibility(View.GONE);
                            paperReady = true;
                        } else if (CommonUtil.isSuccess(response)) {
                            // Success path: stores the paper URL and shows the download button,
                            // instructions and info block.
                            final JSONObject jsonObject = new JSONObject(response);
                            actionButtons.setVisibility(View.VISIBLE);
                            pdfUrl = jsonObject.getString("test_pdf");
                            downloadButton.setVisibility(View.VISIBLE);
                            instructionText.setVisibility(View.VISIBLE);
                            noDownloadText.setVisibility(View.GONE);
                            buyButton.setVisibility(View.GONE);
                            downloadButton.setVisibility(View.VISIBLE);
                            infoLayout.setVisibility(View.VISIBLE);
                            paperReady = true;
                        } else {
                            noDownloadText.setText(!CommonUtil.getMessageFromJson(response).isEmpty() ?
                                    CommonUtil.getMessageFromJson(response) : "Something went wrong");
                            actionButtons.setVisibility(View.GONE);
                            downloadButton.setVisibility(View.GONE);
                            noDownloadText.setVisibility(View.VISIBLE);
                            buyButton.setVisibility(View.GONE);
                            infoLayout.setVisibility(View.GONE);
                            instructionText.setVisibility(View.GONE);
                            paperReady = true;
                        }

                        CommonUtil.closeDialog(loadingDialog);

                        downloadButton.getVisibility();

                        CommonUtil.closeDialog(loadingDialog);
                    } catch (final Exception e) {
                        noDownloadText.setText(CommonUtil.getMessageFromJson(response));
                        actionButtons.setVisibility(View.GONE);
                        downloadButton.setVisibility(View.GONE);
                        noDownloadText.setVisibility(View.VISIBLE);
                        buyButton.setVisibility(View.GONE);
                        infoLayout.setVisibility(View.GONE);
                        instructionText.setVisibility(View.GONE);
                        CommonUtil.closeDialog(loadingDialog);
                        CommonUtil.closeDialog(loadingDialog);
                        CommonUtil.log(CommonUtil.LogLevel.e, "test_pdf", e.getMessage());
                    }

                    break;

            }
        } catch (Exception e) {
            CommonUtil.closeDialog(loadingDialog);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.download_tab, container, false);
        // Created here so that requestPdfLink and every onResponse branch share one dialog to show
        // and close.
        loadingDialog = new Dialog(getContext());
        creditsText = (TextView) rootView.findViewById(R.id.credits_text);
        buyButton = (Button) rootView.findViewById(R.id.btn_buy_packs);

        buyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Credit label example: downloadCredits 2 gives "Download/Email @ 2 Credit" in
        // creditsText. downloadLabel is then reset to "Download" so that the button never shows
        // the credit text.
        if (getActivity() != null) {
            if (getActivity() instanceof TestPhasesTabs) {
                creditCost = ((TestPhasesTabs) getActivity()).downloadCredits;
                if (creditCost > 0) {
                    downloadLabel = "Download/Email @ " + creditCost + " Credit";
                    creditsText.setText(downloadLabel);
                    downloadLabel = "Download";
                } else if (creditCost == 0) {
                    downloadLabel = "Free Download/Email";
                    creditsText.setText(downloadLabel);
                    downloadLabel = "Download";
                }
            }
        }

        database = CommonUtil.getDatabase(getActivity());

        infoLayout = (LinearLayout) rootView.findViewById(R.id.layer1);
        infoText1 = (TextView) rootView.findViewById(R.id.txt1);
        infoText2 = (TextView) rootView.findViewById(R.id.txt2);
        infoText3 = (TextView) rootView.findViewById(R.id.txt3);
        infoText4 = (TextView) rootView.findViewById(R.id.txt4);

        testName = PrefsHelper.getString(getActivity(), "tab_test_name");
        testId = PrefsHelper.getInt(getActivity(), "tab_test_id");
        questionCount = PrefsHelper.getInt(getActivity(), "tab_que_count");
        noDownloadText = (TextView) rootView.findViewById(R.id.no_download);
        instructionText = (TextView) rootView.findViewById(R.id.instruction);
        actionButtons = (LinearLayout) rootView.findViewById(R.id.action_btns);
        downloadButton = (Button) rootView.findViewById(R.id.download);
        CommonUtil.applyStatusBarStyle(getActivity());

        // Example: with testId 57 the expected copy is userFolderPath +
        // "/TestUpload/QuePapers/Ques_Paper_57.pdf", the same name PdfDownloadTask writes.
        userFolderPath = CommonUtil.buildFilePath(getActivity(), PrefsHelper.getString(getActivity(), "user_id"), "");
        paperFile = new File(userFolderPath + "/TestUpload/QuePapers" + "/Ques_Paper_" + testId + ".pdf");
        // A copy saved earlier makes the button open it, without downloading again.
        if (paperFile.exists())
            downloadButton.setText("View Question Paper");
        else
            downloadButton.setText(downloadLabel);
        downloadButton.setOnClickListener(this);
        // Download controls stay hidden until the GET_PDF_LINK response decides what to show.
        downloadButton.setVisibility(View.GONE);
        noDownloadText.setVisibility(View.GONE);
        infoLayout.setVisibility(View.GONE);
        instructionText.setVisibility(View.GONE);

        CommonUtil.applyFont(getActivity(), instructionText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(getActivity(), infoText1, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(getActivity(), infoText2, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(getActivity(), infoText3, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(getActivity(), infoText4, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(getActivity(), downloadButton, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

        requestSent = false;
        requestPdfLink();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends the test_pdf request at most once per created view, because requestSent blocks
     * later calls until onCreateView resets it. The loading dialog is shown before that check.
     */
    public void requestPdfLink() {
        try {
            CommonUtil.showLoadingSimple(loadingDialog, getContext(), "Loading...", false);
            FormBody.Builder builder = new FormBody.Builder();
            builder.add("action", "test_pdf");
            builder.add("user_id", PrefsHelper.getString(getActivity(), "user_id"));
            // testId goes into the form as a string; it is 0 if the preference was never set.
            builder.add("test_id", testId + "");

            // Offline, a toast is shown and no request is made.
            if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
                new ProgressDialog(getActivity());

                if (requestSent) {
                    return;
                }
                requestTask = new ServiceRequestTask(getActivity(), CommonUtil.getServicesUrl(getContext())
                        + "/app/common_services/module_student_records.php/test_pdf",
                        builder, CommonUtil.RequestType.GET_PDF_LINK, this);
                requestTask.execute();
                // Marked only after execute succeeds, so an exception while building the task
                // leaves a later retry possible.
                requestSent = true;
            } else {
                CommonUtil.showToast(getActivity(), "Please check your internet connection.");
            }
        } catch (Exception e) {
            CommonUtil.log(CommonUtil.LogLevel.e, "Error", Log.getStackTraceString(e));
        }
    }

    @Override
    public void onClick(View v) {
        CommonUtil.hideKeyboard(getActivity());
        switch (v.getId()) {
            case R.id.home:

                Intent intent = null;
                // user_type 0 and 2 both open B2bDashboard and 1 opens TutorAssignedTests.
                int userType = PrefsHelper.getInt(getActivity(), "user_type");

                if (userType == 0) {
                    intent = new Intent(getActivity(), B2bDashboard.class);
                } else if (userType == 1) {
                    intent = new Intent(getActivity(), TutorAssignedTests.class);
                } else if (userType == 2) {
                    intent = new Intent(getActivity(), B2bDashboard.class);
                }

                // CLEAR_TOP brings an existing instance of the target forward and removes the
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK);

                startActivity(intent);

                break;

            case R.id.header_txt:
                Intent i = new Intent(getActivity(), TutorAssignedTests.class);
                i.putExtra("topic_name", PrefsHelper.getString(getActivity(), "tab_topic_name"));
                i.putExtra("topic_id", PrefsHelper.getLong(getActivity(), "tab_topic_id"));
                startActivity(i);
                // The host activity is finished, so Back does not return to this tab.
                getActivity().finish();
                break;

            case R.id.download:

                // The path is recomputed at click time so that a file saved since the view was
                // created is found.
                userFolderPath = CommonUtil.buildFilePath(getActivity(), PrefsHelper.getString(getActivity(), "user_id"), "");
                paperFile = new File(userFolderPath + "/TestUpload/QuePapers" + "/Ques_Paper_" + testId + ".pdf");

                // Both conditions are needed. If the label reads "View Question Paper" but the
                // file was deleted, the click falls through to the confirm-and-download path.
                if (paperFile.exists()
                        && downloadButton.getText().toString().equalsIgnoreCase("View Question Paper")) {
                    String path = userFolderPath + "/TestUpload/QuePapers" + "/Ques_Paper_"
                            + testId + ".pdf";
                    openPdf(getActivity(), path);
                } else {

                    // Only the positive button starts work. It dismisses the alert and downloads
                    // pdfUrl under the same Ques_Paper_<testId>.pdf name that onCreateView checks.
                    View.OnClickListener listener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            switch (v.getId()) {
                                case R.id.positive:

                                    CommonUtil.dismissAlertDialog();

                                    new PdfDownloadTask(getActivity()).execute(
                                            pdfUrl,
                                            "Ques_Paper_" + testId + ".pdf"
                                    );

                                    break;
                            }
                        }
                    };
                    CommonUtil.showAlertDialog(getActivity(), "Download only when you are ready for a test",
                            listener, "OK", "CANCEL", false);
                }

                break;
        }
    }

    /**
     * Downloads a URL into the user's QuePapers folder. It takes params[0] as the URL and
     * params[1] as the file name, and returns null on success or an error message. Completion is
     * judged by progressDialog reaching 100, not by the returned value.
     */
    class PdfDownloadTask extends AsyncTask<String, String, String> {

        Context context;
        ProgressDialog busyDialog;

        public PdfDownloadTask(Context context) {
            this.context = context;
            busyDialog = new ProgressDialog(context);
            // Overwrites the fragment's userFolderPath with the QuePapers directory and creates it
            // if missing, before any write happens.
            userFolderPath = CommonUtil.buildFilePath(context, PrefsHelper.getString(context, "user_id") + "/TestUpload/QuePapers/", "");
            CommonUtil.createDirectoryIfMissing(userFolderPath);
            // Replaces the fragment's progressDialog, so the dialog shown, updated and dismissed
            // belongs to the most recently constructed task.
            progressDialog = new ProgressDialog(context);
        }

        @Override
        protected String doInBackground(String... sUrl) {

            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(sUrl[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // this will be useful so that you can show a typical 0-100% progress bar
                int fileLength = connection.getContentLength();

                // download the file
                input = new BufferedInputStream(url.openStream());
                fileName = sUrl[1];
                // The file name is appended to userFolderPath without adding a separator, so the
                // directory string set in the constructor must end with one.
                output = new FileOutputStream(userFolderPath + fileName);

                byte data[] = new byte[1024];
                long total = 0;
                int count = 0;
                // Percent example: fileLength 204800 and total 102400 give 102400*100/204800 = 50.
                // total is a long, so total*100 does not overflow int for files over about 21 MB.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0)
                        publishProgress("" + (int) ((total * 100) / fileLength));
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                input.close();
                // With an unknown length no percent was published, so a single 100 is sent at the
                // end to mark the download as complete for onPostExecute.
                if (fileLength <= 0)
                    publishProgress("100");

            } catch (Exception e) {
                e.printStackTrace();
                // A non-null return is the error text shown as a toast; the finally block still
                // closes both streams.
                return "Could not download the question paper. Please try again.";
            } finally {
                // These closes cover the exception path; repeating close on a stream already
                // closed after a successful copy has no effect.
                try {
                    if (output != null)
                        output.close();
                } catch (Exception ignored) {
                }
                try {
                    if (input != null)
                        input.close();
                } catch (Exception ignored) {
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog's progress decides the outcome. If the stream stopped at 73%, getProgress
            // is 73 and paperFile is deleted; only 100 relabels the button and opens the file.
            progressDialog.dismiss();
            if (result != null)
                CommonUtil.showToast(getActivity(), result);

            if (progressDialog.getProgress() != 100)
                paperFile.delete();
            else {
                downloadButton.setText("View Question Paper");
                openPdf(getActivity(), userFolderPath + fileName);
            }
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // Each value is a numeric string built in doInBackground, so parseInt does not fail
            // here.
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The maximum of 100 matches the percent values published, so a completed download
            // fills the bar.
            progressDialog.setMax(100);
            progressDialog.setCancelable(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Downloading file. Please wait...");
            progressDialog.setCancelable(false);
            // The dialog cannot be dismissed by Back or an outside touch, so it stays up until
            // onPostExecute closes it.
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
    }
}
