/*
 * Uploads a list of test sheet images one at a time as multipart POST requests and shows their
 * progress in a dialog. When the dialog is created, the sheets passed in are filtered into
 * pendingSheets: only those the local database has not marked as uploaded are kept.
 * uploadCurrentSheet sends the sheet at the head of that queue. On success, the asynchronous
 * callback records the upload in the database, removes the sheet and calls uploadCurrentSheet
 * again, so the chain continues until the queue is empty. A failure or a missing network stops the
 * chain and shows the retry button. Every status change goes through updateStatus, which posts to
 * the UI thread.
 */
package app.testhistory;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import imaging.ImageLoader;
import model.TestSheet;
import app.network.ConnectivityHelper;
import app.testdata.TestDatabase;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import prefs.GlobalState;
import prefs.ImageCompressor;
import prefs.PrefsHelper;
import prefs.ProgressRequestBody;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the progress listener for each image request body and as the click listener for the
 * dismiss button. The retry button has its own anonymous listener.
 */
public class UploadDialogFragment extends DialogFragment implements ProgressRequestBody.ProgressListener, View.OnClickListener {

    ProgressBar progressBar;
    ImageView imageView;
    TextView sheetCounter;
    TextView statusText;
    TextView progressPercentage;
    Button retryButton;   //Upload sheets again
    Button dismissButton;
    DismissListener dismissListener;
    /**
     * The full list from the "data" argument. Its size is the denominator in the sheet counter,
     * even when some sheets were uploaded earlier.
     */
    List<TestSheet> sheets;
    /**
     * The upload queue. Index 0 is always the sheet in flight, and it is removed only after the
     * server reports success.
     */
    List<TestSheet> pendingSheets;
    TestDatabase database;
    ProgressRequestBody imageBody;
    private RequestBody multipartRequest;
    private OkHttpClient httpClient;
    String totalSheets = "";
    String uploadUrl = "";
    /**
     * The value "0" selects the first upload endpoint, and any other value selects the second.
     */
    private String barcode = "0";
    /**
     * Called when the dismiss button is pressed while the network is available. The fragment never
     * dismisses itself.
     */
    public interface DismissListener {
        public void dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_upload_dialog, container, false);
        getDialog().setTitle("Sheets Upload Status");
        Bundle bundle = getArguments();
        // The arguments must carry "barcode" and "data". A missing barcode makes the
        // equalsIgnoreCase call below throw.
        barcode = bundle.getString("barcode");
        uploadUrl =  CommonUtil.getFixedUrl(getActivity(), barcode.equalsIgnoreCase("0")?"https://cms.example/apps/sheets_app/images_file.php?action=multiple_images":"https://demo.example/application/upload_sheets.php?action=multiple_images");
        httpClient= new OkHttpClient();
        sheets = (List<TestSheet>) bundle.getSerializable("data");
        /*queue only the sheets that are not uploaded yet*/
        database = CommonUtil.getDatabase(getActivity());
        pendingSheets = new ArrayList<>();
        // A sheet is skipped if the database already has it uploaded, matched by test id, user id
        // and sheet number. For example, with 5 sheets of which 2 are done, the queue holds 3
        // while totalSheets stays "5".
        for (TestSheet sheet : sheets) {
            if (!database.hasSheetUploaded(sheet.getTestId(), sheet.getUserId(), sheet.getSheetNo())) {
                pendingSheets.add(sheet);
            }
        }
        imageView = (ImageView) view.findViewById(R.id.image_view);
        progressBar = (ProgressBar) view.findViewById(R.id.progressbar);
        progressBar.setMax(100);
        sheetCounter = (TextView) view.findViewById(R.id.tv_sheets);
        totalSheets = sheets.size() + "";
        statusText = (TextView) view.findViewById(R.id.current_upload_status);
        progressPercentage = (TextView) view.findViewById(R.id.current_progress_percentage);
        dismissButton = (Button) view.findViewById(R.id.btn_dismiss);
        retryButton = (Button) view.findViewById(R.id.btn_retry);
        retryButton.setOnClickListener(// if connection failed to upload sheets
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Resends whichever sheet is at the head of the queue, which is the one
                        // that failed or was waiting for network.
                        if (pendingSheets != null) {
                            uploadCurrentSheet();
                        }
                    }
                }
        );

        dismissButton.setOnClickListener(this);
        /*
         * Starts uploading the pending sheets,
         * or shows the finished state if none are left.
         * */
        if (pendingSheets != null)
            if (pendingSheets.size() > 0) {
                uploadCurrentSheet();
            } else {
                // Nothing is left to send, so the finished state and 100% are shown immediately.
                updateStatus(1, "All sheets are uploaded!", "");
                updateStatus(0, "", "100");
                //Shows the "done" drawable
                imageView.getLayoutParams().width = 200;
                imageView.getLayoutParams().height = 200;
                ImageLoader.with(getContext()).placeholder(R.drawable.done).into(imageView);
                sheetCounter.setText("Current Sheet: " + totalSheets + "/" + totalSheets);
            }
        return view;
    }

    /**
     * Uploads the current top sheet in queue
     **/
    private void uploadCurrentSheet() {
        try {
            // If the queue is empty, get(0) throws. The catch block below then logs the error and
            // shows a toast.
            TestSheet currentSheet = pendingSheets.get(0);
            //Current Sheet: 1/20
            updateStatus(2, "Current Sheet: " + currentSheet.getSheetNo() + "/" + totalSheets, currentSheet.getImagePath());
           // The compressor reads this static context, so it must be set before getInstance is
           // called.
           ImageCompressor.context=getContext();
            // The resized file is what gets uploaded. The status line above previews the original
            // image path.
            String imagePath= ImageCompressor.getInstance().resizeForUpload(currentSheet.getImagePath());
            File imageFile = new File(imagePath);
            // Wrapping the file makes the request body report send progress back to onProgress.
            imageBody = new ProgressRequestBody(imageFile, "image/jpg", this);
            // Sheet fields come from the current sheet. The photo part is named after the sheet
            // number, so sheet 3 is sent as "3.jpg".
            multipartRequest = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("action", "multiple_images")
                    .addFormDataPart("user_id", currentSheet.getUserId())
                    .addFormDataPart("beta_id", PrefsHelper.getString(getActivity(), "beta_id"))
                    .addFormDataPart("test_id", currentSheet.getTestId())
                    .addFormDataPart("sheet_no", currentSheet.getSheetNo())
                    .addFormDataPart("paper_lot_id", currentSheet.getPaperLotId())
                    .addFormDataPart("order_id", currentSheet.getOrderId())
                    .addFormDataPart("product_id", currentSheet.getProductId())
                    .addFormDataPart("dev", "1")
                    .addFormDataPart("app_type", "mycoach")
                    .addFormDataPart("app_flag", String.valueOf(83))
                    .addFormDataPart("platform", "android")
                    .addFormDataPart("beta_idd", PrefsHelper.getString(getActivity(), "beta_id"))
                    .addFormDataPart("photo", currentSheet.getSheetNo() + ".jpg", imageBody)
                    .build();

            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"multiple_images",uploadUrl);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"user_id",currentSheet.getUserId());
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"test_id",currentSheet.getTestId());
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"beta_id",PrefsHelper.getString(getActivity(), "beta_id"));
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"sheet_no",currentSheet.getSheetNo());
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"paper_lot_id",currentSheet.getPaperLotId());
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"order_id",currentSheet.getOrderId());
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"product_id",currentSheet.getProductId()+ " product id");
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"dev","1");
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"beta_idd",PrefsHelper.getString(getActivity(), "beta_id"));

            // The token is passed through getEncryptedToken before every request and sent as the
            // "token" header. onResponse replaces it with the response header, and onFailure
            // clears it.
            TCYClassrooms.sessionToken = CommonUtil.getEncryptedToken(getActivity(), TCYClassrooms.sessionToken);
            Request request = new Request.Builder()
                    .url(uploadUrl)
                    .addHeader("token", TCYClassrooms.sessionToken)
                    .post(multipartRequest)
                    .build();
            String msg = "Uploading...";
            // When there is no network, no request is made and the status becomes "Waiting for
            // network...", which shows the retry button. Nothing re-triggers the upload
            // automatically.
            if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
                Log.e("Robin",currentSheet.getImagePath());
                httpClient.newCall(request).enqueue(uploadCallback);
            } else {
                msg = "Waiting for network...";
            }
            // The "Uploading..." message hides the retry button if it is visible.
            updateStatus(1, msg, "");
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Error", Log.getStackTraceString(e));
            final Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity,"Error Occurred please close this app and open the screen again.",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }

    /**
     * Uploads the next sheet after each successful response; a failure waits for retry
     **/
    Callback uploadCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            // After a failure the token is empty, so the next uploadCurrentSheet passes an empty
            // string to getEncryptedToken.
            TCYClassrooms.sessionToken = "";
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Failure", "Image Upload Failed");
            updateStatus(1, "Upload failed.", "");
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            // This is null if the response has no "token" header.
            TCYClassrooms.sessionToken = response.header("token");
            final String responseString = response.body().string();
            // CommonUtil.isSuccess decides success. If the "paper_lot_id" field cannot be parsed,
            // paperLotId stays empty.
            boolean succeeded = CommonUtil.isSuccess(responseString);
            String paperLotId = "";
            if (succeeded) {
                try {
                    paperLotId = new JSONObject(responseString).getString("paper_lot_id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                updateStatus(1, "Uploaded!", "");
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Response", "Success");
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Response", responseString);
                // The sheet is marked and persisted before it is removed from the queue.
                pendingSheets.get(0).setUploaded("1");
                try {
                    database.updateUploadStatus(pendingSheets.get(0));
                    /* To update the paper lot id for other sheet as the first sheet uploaded successfully*/
                    if (Integer.parseInt(pendingSheets.get(0).getSheetNo()) == 1) {
                        for (int i = 0; i < pendingSheets.size(); i++) {
                            pendingSheets.get(i).setPaperLotId(paperLotId);
                        }
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Error", " paperlot aa gya " + (new JSONObject(responseString)).getString("paper_lot_id"));
                        ContentValues values = new ContentValues();
                        values.put("lot_id", (new JSONObject(responseString)).getString("paper_lot_id"));
                        database.updatePaperLot(pendingSheets.get(0).getTestId(), pendingSheets.get(0).getUserId(), values);
                    }
                } catch (Exception e) {
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Error", Log.getStackTraceString(e));
                }
                // The sheet is removed even if the database update above threw, so it will not be
                // resent in this dialog.
                pendingSheets.remove(0);
                // An empty queue ends the chain and switches the UI to the finished state.
                if (pendingSheets.size() <= 0) {
                    updateStatus(1, "All sheets are uploaded!", "");
                    return;
                }
            } else {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Response", "Failure");
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"Response", responseString);
                // The sheet stays at the head of the queue, and the status message makes the retry
                // button visible.
                updateStatus(1, "Upload failed.", "");
                return;
            }
            // Starts the next upload from inside this callback, so each completed response
            // triggers exactly one new request.
            uploadCurrentSheet();
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics metrics = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            int height = WindowManager.LayoutParams.WRAP_CONTENT;
            // The dialog is 80% of the screen width with wrapped height. For example, a 1080 px
            // wide screen gives 864 px.
            dialog.getWindow().setLayout((int) (width * 0.8f), height);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        }
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    public void onProgress(int progress) {
        progressBar.setProgress(progress);
        updateStatus(0, "", String.valueOf(progress));
        if (progress == 100)
            updateStatus(1, "Waiting for response...", "");
    }


    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_dismiss) {
            //Dismissal is blocked while there is no network
            if (!ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
                CommonUtil.showToast(getActivity(), GlobalState.networkUnavailableMessage);
                return;
            }

            // Without a registered listener, pressing dismiss does nothing.
            if (dismissListener != null) {
                dismissListener.dismiss();
            }
        }
    }

    /**
     * Updates the UI status of upload
     * statusType - 0 -> Progress percentage
     * statusType - 1 -> Status message
     * statusType - 2 -> Image update
     **/
    void updateStatus(final int statusType, final String message, final String value) {
        // Once the fragment is detached from its activity, updates are dropped silently.
        Activity activity = getActivity();
        if (activity == null) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (statusType) {
                    case 0://Progress percentage
                        progressPercentage.setText(value + "%");
                        break;
                    case 1://Status
                        statusText.setText("Status: " + message);
                        // The branches match on exact message text, so the literal strings passed
                        // by callers must stay identical to these.
                        if (message.equalsIgnoreCase("All sheets are uploaded!")) {
                            //Shows the "done" drawable
                            dismissButton.setVisibility(View.VISIBLE);
                            imageView.getLayoutParams().width = 200;
                            imageView.getLayoutParams().height = 200;
                            ImageLoader.with(getContext()).placeholder(R.drawable.done).into(imageView);
                            dismissButton.getLayoutParams().width = 250;
                            statusText.setVisibility(View.GONE);
                            progressPercentage.setVisibility(View.GONE);
                            // In the finished state the counter shows the total number of sheets
                            // passed in, not just the ones uploaded in this session.
                            sheetCounter.setText("Uploaded Sheets " + totalSheets);
                        } else
                        if (message.equalsIgnoreCase("Waiting for network...") || message.equalsIgnoreCase("Upload failed.")) {
                            retryButton.setVisibility(View.VISIBLE);
                        } else
                        if (message.equalsIgnoreCase("Uploading...")) {
                            if (retryButton.getVisibility() == View.VISIBLE)
                                retryButton.setVisibility(View.GONE);
                        }
                        break;
                    case 2://Image
                        // Case 2 loads the sheet's original image path into the preview and sets
                        // the counter text from the message.
                        ImageLoader.with(getContext()).load(value).into(imageView);
                        sheetCounter.setText(message);
                        break;
                }
            }
        });
    }
}
