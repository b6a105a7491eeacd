/*
 * Lets the user identify a test by scanning a QR code with the camera or by typing a test code,
 * then asks the server for that test and opens the matching screen. Camera frames go through an ML
 * Kit analyzer into onBarcodesDetected, which unpacks link-style codes or passes plain ones on,
 * while onClick checks typed input. Both paths reach processCode, which sets the OMR flag, and
 * then fetchTestData, which posts the request. onResponse reads the reply and opens TestPhasesTabs
 * or BarcodeDetails, or shows a retry dialog. The canScan flag, shared by these paths, keeps
 * further scans from being handled while one is in progress, and is turned back on after errors,
 * after a retry and in onResume.
 */
package com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.New_QR_Scanner;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.camera.view.LifecycleCameraController;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.barCodeScanDetail.BarcodeDetails;
import com.pelriTro.android.gtaMyTestPrep.classes.TestPhasesTabs;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.customViews.TouchImageView;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.RequestType;

import imaging.ImageLoader;

import com.google.mlkit.vision.barcode.common.Barcode;

import okhttp3.FormBody;

import androidx.camera.mlkit.vision.MlKitAnalyzer;

import prefs.GlobalState;
import prefs.PrefsHelper;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import listeners.ResponseListener;

import n4.ScanResult;
import n4.ScanResultDrawable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.BarcodeScanning;
import com.google.mlkit.vision.barcode.BarcodeScannerOptions;

/**
 * Implements ResponseListener so that the ServiceRequestTask built in fetchTestData reports its
 * result back to onResponse.
 */
public class New_BarcodeBook extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    private PreviewView cameraPreview;
    private EditText testIdInput;
    private TextView helpTestCode;
    private RelativeLayout parentLayout;

    private BarcodeScanner barcodeScanner;

    /**
     * Kept as a field so that, if the reply cannot be parsed, onResponse can pass the same form to
     * CommonUtil.handleJsonError.
     */
    private FormBody.Builder requestBuilder;
    private Dialog loadingDialog;

    boolean isUploadSheet = false;
    /**
     * Either "0" or "1". processCode sets it, it is sent as "is_omr", and onResponse and
     * BarcodeDetails read it again, so it must describe the code that was last sent.
     */
    private String isOmr = "0";

    /**
     * Allows only ASCII letters, digits and hyphens. Because of the * an empty string also
     * matches, but onClick rejects empty input before it gets here.
     */
    Pattern testIdPattern = Pattern.compile("^[a-zA-Z0-9-]*$");
    /**
     * Cleared when a code starts being handled so that later analyzer frames showing the same QR
     * code are ignored. Every path that does not leave the screen must set it back to true.
     */
    private boolean canScan = true;
    /**
     * Remembers the code that was sent so that onResponse can hand it to BarcodeDetails.
     */
    private String barcodeId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_barcode_book);

        loadingDialog = new Dialog(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        setTitle("Test Code");

        parentLayout = findViewById(R.id.parent);
        cameraPreview = findViewById(R.id.surfaceView);
        testIdInput = findViewById(R.id.ed_test_id);
        helpTestCode = findViewById(R.id.help_test_code);
        Button searchTest = findViewById(R.id.btn_search_sol);
        searchTest.setOnClickListener(this);

        ImageView scannerImage = findViewById(R.id.mv);
        ImageLoader.with(getApplicationContext())
                .load(R.raw.scannerr)
                .into(scannerImage);

        // Starts the camera and binds it to this activity's lifecycle, so frames begin arriving in
        // onBarcodesDetected once the activity starts.
        startCamera();

        helpTestCode.setOnClickListener(this::onHelpClicked);
    }

    /**
     * Recomputes isOmr from scratch on every call, so a flag left over from an earlier code cannot
     * leak into this request.
     */
    private void processCode(String code) {
        isUploadSheet = getIntent().getBooleanExtra("isUpload_Sheet", false);

        isOmr = "0";
        // && binds tighter than ||, so this reads as (contains "O" and contains "IELTS") or starts
        // with "S-", all checked in upper case. For example "ielts-o7" gives "1", "s-100" gives
        // "1" and "12345" gives "0".
        if (code.toUpperCase().contains("O") && code.toUpperCase().contains("IELTS") || code.toUpperCase().startsWith("S-")) {
            isOmr = "1";
        }
        fetchTestData(code);
    }

    private void fetchTestData(String barcode) {
        barcodeId = barcode;
        // The server receives the code, the OMR flag and the stored "beta_id" preference.
        requestBuilder = new FormBody.Builder()
                .add("barcode_id", barcode)
                .add("is_omr", isOmr)
                .add("beta_id", PrefsHelper.getString(this, "beta_id"));

        ServiceRequestTask task = new ServiceRequestTask(this, CommonUtil.getBaseUrl(this) + "/app/common_services/mode_test_questions.php/testid_barcode", requestBuilder, RequestType.BARCODE_BOOK, this);
        if (ConnectivityHelper.getInstance(this).isConnected()) {
            // The loading dialog is shown before the task runs. onResponse dismisses it first
            // thing, whatever the outcome.
            CommonUtil.showLoadingFull(loadingDialog, this, task, "Loading...", false, false);
            task.execute();
        } else {
            CommonUtil.showToast(this, "Please check your internet connection");
            // There is no request to wait for, so scanning is turned back on at once and the next
            // frame may try again.
            canScan = true;
        }
    }

    // True only when the first three entries of "type" report no success and the fourth does.
    private boolean isOmrSheetType(JSONObject object) {
        // On Android, getJSONObject throws JSONException for an index out of range. An array with
        // fewer than four entries therefore ends in the catch block and yields false, and so does
        // a missing "type" key.
        try {
            JSONArray array = object.getJSONArray("type");
            if (array.length() > 0) {
                // Each flag defaults to 0 when its entry has no "success" key. An entry without a
                // key counts as "no success".
                int barcode = 0;
                int uploadSheet = 0;
                int manual = 0;
                int omr = 0;

                if (array.getJSONObject(0).has("success")) {
                    barcode = array.getJSONObject(0).getInt("success");
                }

                if (array.getJSONObject(1).has("success")) {
                    uploadSheet = array.getJSONObject(1).getInt("success");
                }

                if (array.getJSONObject(2).has("success")) {
                    manual = array.getJSONObject(2).getInt("success");
                }

                if (array.getJSONObject(3).has("success")) {
                    omr = array.getJSONObject(3).getInt("success");
                }

                Log.e("Morgan", "" + barcode + "" + uploadSheet + "" + manual + omr);

                if (barcode == 0 && uploadSheet == 0 && manual == 0 && omr == 1) {
                    return true;
                } else {
                    return false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void onBarcodesDetected(MlKitAnalyzer.Result result) {
        // Results are looked up by the scanner instance built in startCamera. An empty or missing
        // list clears any box drawn for an earlier frame.
        List<Barcode> barcodes = result.getValue(barcodeScanner);
        if (barcodes == null || barcodes.size() == 0) {
            cameraPreview.getOverlay().clear();
            return;
        }

        // Only the first detected code is used and drawn on the preview overlay. The overlay is
        // cleared first so that just one box shows at a time.
        ScanResult barcode = new ScanResult(barcodes.get(0));
        ScanResultDrawable graphic = new ScanResultDrawable(barcode);
        cameraPreview.getOverlay().clear();
        cameraPreview.getOverlay().add(graphic);

        String code = barcode.getCode().getRawValue() + "";
        // The check and the clear of canScan happen together on the main executor, so one code
        // yields one request even though frames keep arriving.
        if (!code.isEmpty() && canScan) {
            canScan = false;
            // Test links carry the test id; "tpi" links are opened in the browser with the user's id appended.
            if (code.contains("http") && code.contains("tid=")) {
                // A link with nothing after "tid=" is rejected as an invalid code.
                if (code.split("tid=").length < 2) {
                    CommonUtil.showSnackbar(parentLayout, "Please enter valid Test Id.");
                    canScan = true;
                    return;
                }
                // Keeps the text after the first "tid=". That text is put through
                // CommonUtil.base64Convert and CommonUtil.decryptValue before it is treated as a
                // test code.
                code = code.split("tid=")[1];
                code = CommonUtil.decryptValue(CommonUtil.base64Convert(code, false));
                processCode(code);
            } else if (code.contains("http") && code.contains("tid/")) {
                code = code.split("tid/")[1];
                processCode(code);
            } else if (code.contains("http") && code.contains("tpi=")) {
                // The browser branches do not reset canScan. Scanning resumes only when onResume
                // runs after the user comes back.
                code = code + "&uid=" + PrefsHelper.getString(getApplicationContext(), "beta_id");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(code));
                startActivity(intent);
            } else if (code.contains("http") && code.contains("tpi/")) {
                code = code + "/" + PrefsHelper.getString(getApplicationContext(), "beta_id");
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(code));
                startActivity(intent);
            } else {
                processCode(code);
            }
            // Shows what was finally acted on in the input box: the extracted test code, the plain
            // code, or the browser link with the user id appended.
            testIdInput.setText(code);
        }
    }

    private void onHelpClicked(View v) {
        showHelpImage();
    }

    private void onRetryClicked(View v) {
        // While offline the dialog stays open and scanning stays off. Only a connected retry
        // dismisses it and allows the next scan.
        if (ConnectivityHelper.getInstance(this).isConnected()) {
            CommonUtil.alertDialog.dismiss();
            canScan = true;
        } else CommonUtil.showToast(this, GlobalState.networkUnavailableMessage);
    }

    /**
     * Dismisses the dialog held in CommonUtil.alertDialog and then leaves this screen.
     */
    private void onCancelClicked(View v) {
        CommonUtil.alertDialog.dismiss();
        onBackPressed();
    }

    private static void onPopupDismissed(DialogInterface dialogInterface) {
    }

    private static void closeDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void showErrorDialog(String message) {
        CommonUtil.showCustomDialog(this, "", message, this::onRetryClicked, this::onCancelClicked, 2, "Retry", "Cancel", 0);
    }

    @Override
    public void onResponse(String ResponseString, RequestType requestType, boolean succeeded) {
        CommonUtil.dismissDialog(loadingDialog);
        if (requestType == RequestType.BARCODE_BOOK) {
            try {
                // Default message, kept when the reply body is empty. A reply that
                // CommonUtil.isSuccess rejects replaces it with the server's "message" field.
                String error = "Something went wrong. Please try later";
                if (!ResponseString.isEmpty()) {
                    if (CommonUtil.isSuccess(ResponseString)) {

                        JSONObject object = new JSONObject(ResponseString);
                        int is_subjective = 0;
                        if (object.has("is_subjective")) {
                            is_subjective = object.getInt("is_subjective");
                        }

                        Intent intent;
                        // Goes to the phases screen when the server marks the test as subjective,
                        // or when isOmrSheetType holds and processCode set isOmr to "1". Any other
                        // successful reply goes to BarcodeDetails together with the raw JSON.
                        if (is_subjective == 1 || (isOmrSheetType(object) && isOmr.equals("1"))) {
                            intent = new Intent(getApplicationContext(), TestPhasesTabs.class);
                            // "testid" and "lot_id" arrive as strings and are parsed to int. A
                            // value that is not a number throws NumberFormatException, which the
                            // generic catch block below logs.
                            intent.putExtra("test_id", Integer.parseInt(object.getString("testid")));
                            intent.putExtra("test_name", object.getString("test_name"));
                            intent.putExtra("que_count", object.getString("que_count"));
                            intent.putExtra("phase", object.getString("phase_text"));
                            intent.putExtra("lot_id", Integer.parseInt(object.getString("lot_id")));
                            String folderPath = CommonUtil.buildFilePath(getApplicationContext(), PrefsHelper.getString(getApplicationContext(), "user_id"), "");

                            // Looks for a question paper saved earlier under the user's folder,
                            // named after the test id, for example Ques_Paper_42.pdf for test 42.
                            File pdfFile = new File(folderPath + "/TestUpload/QuePapers/" + "Ques_Paper_" + object.getString("testid") + ".pdf");

                            // If the phase is "Take Test" (ignoring case and spaces) and that PDF
                            // already exists, "phase1" becomes "uploaded". Otherwise it repeats
                            // the phase text.
                            intent.putExtra("phase1", object.getString("phase_text").trim().equalsIgnoreCase("Take Test") && pdfFile.exists() ? "uploaded" : object.getString("phase_text"));

                            Log.e("atararar", object.getString("testid"));
                            Log.e("atararar", object.getString("test_name"));
                            Log.e("atararar", object.getString("que_count"));
                            Log.e("atararar", object.getString("phase_text"));
                            Log.e("atararar", object.getString("lot_id"));
                        } else {
                            intent = new Intent(getApplicationContext(), BarcodeDetails.class)
                                    .putExtra("barcodeId", barcodeId)
                                    .putExtra("data", ResponseString)
                                    .putExtra("is_omr", isOmr);
                        }
                        startActivity(intent);
                        // Returns so that the error dialog below is not shown after a successful
                        // navigation.
                        return;
                    } else {
                        JSONObject object = new JSONObject(ResponseString);
                        error = object.getString("message");
                    }
                }
                showErrorDialog(error);
            } catch (JSONException e) {
                // A reply that is not valid JSON goes to CommonUtil.handleJsonError together with
                // the original form, so it can be handled without the retry dialog.
                CommonUtil.handleJsonError(this, requestType, requestBuilder, ResponseString, e);
                e.printStackTrace();
            } catch (Exception e) {
                Log.e("error", "=" + e);
                e.printStackTrace();
            }
        }
    }

    @SuppressLint("UseRequireInsteadOfGet")
    void startCamera() {
        LifecycleCameraController cameraController = new LifecycleCameraController(getApplicationContext());
        // The scanner is restricted to QR codes, and the same instance is used as the result key
        // in onBarcodesDetected and is closed in onDestroy.
        barcodeScanner = BarcodeScanning.getClient(new BarcodeScannerOptions.Builder()
                .setBarcodeFormats(Barcode.FORMAT_QR_CODE)
                .build());
        // Both the analyzer and its result callback run on the main executor, so
        // onBarcodesDetected can touch views and canScan without extra locking.
        cameraController.setImageAnalysisAnalyzer(
                ContextCompat.getMainExecutor(getApplicationContext()),
                new MlKitAnalyzer(java.util.Collections.singletonList(barcodeScanner),
                        1,
                        ContextCompat.getMainExecutor(getApplicationContext()),
                        this::onBarcodesDetected
                )
        );
        // Binding to this activity means CameraX opens and releases the camera as the activity
        // starts and stops, without explicit calls in onPause or onStart.
        cameraController.bindToLifecycle(this);
        cameraPreview.setController(cameraController);
    }

    public void showHelpImage() {
        final Dialog dialog = new Dialog(this);
        // A title-less dialog with a transparent window, sized to match the parent, shows the help
        // image full screen. Touching outside or tapping the cross closes it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(New_BarcodeBook::onPopupDismissed);

        View view = getLayoutInflater().inflate(R.layout.full_screen_image_dialog, null);

        TouchImageView imageView = view.findViewById(R.id.touch_image_view);
        CustomTextviews tv_cross = view.findViewById(R.id.tv_cross);
        tv_cross.applyFont(CommonUtil.FontType.AWESOME, 0);
        tv_cross.setOnClickListener(v -> closeDialog(dialog, v));

        ImageLoader.withActivity(this)
                .load(R.drawable.barcode_popup)
                .dontAnimate()
                .into(imageView);

        dialog.addContentView(view, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_search_sol) {
            // Scanning is paused while typed input is checked. Each rejection path below sets
            // canScan back to true.
            canScan = false;
            String testid_barcode = testIdInput.getText().toString();
            if (!testid_barcode.isEmpty()) {
                boolean fallBack = false;
                // Codes containing letters must use only letters, digits and hyphens, contain at
                // least one hyphen and no spaces. For example "AB-12" passes, while "AB12" and
                // "AB_12" fail.
                if (CommonUtil.containsLetter(testid_barcode)) {
                    Matcher testIDValidation = testIdPattern.matcher(testid_barcode);
                    if (!testIDValidation.matches() || testid_barcode.contains(" ") || testid_barcode.contains("-") == false) {
                        fallBack = true;
                    }
                } else {
                    // Codes without letters are rejected if they contain a space or are longer
                    // than ten characters. For example "1234567890" passes and "12345678901"
                    // fails.
                    if (testid_barcode.contains(" ") || testid_barcode.length() > 10) {
                        fallBack = true;
                    }
                }
                if (fallBack) {
                    CommonUtil.showSnackbar(parentLayout, "Please enter valid Test Id.");
                    canScan = true;
                } else {
                    processCode(testid_barcode);
                }
            } else {
                CommonUtil.showToast(this, "Please enter Test Code.");
                canScan = true;
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean flag = false;
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            flag = true;
            onBackPressed();
            // The slide animation applies to the screen being closed. Returning true marks the
            // home press as handled, and any other item goes to the superclass.
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        return flag ? true : super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Scanning is re-enabled whenever the screen becomes visible again, including on return
        // from a result screen or the browser.
        canScan = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the ML Kit scanner that startCamera created in onCreate, so it is non-null
        // here.
        barcodeScanner.close();
    }

}
