/*
 * Lets the user look up a test by a typed or scanned code and then opens the matching test screen.
 * A code comes either from the search field, validated in onClick, or from SimpleScannerActivity
 * through onActivityResult, where link formats are unpacked or opened in a viewer. Both paths
 * store the code in the barcode field and call handleScannedCode, which sets the OMR flag and
 * posts the barcode, the flag and the beta id to the service. onResponse gets the reply and opens
 * TestPhasesTabs or BarcodeDetails, or shows the server's message. Camera access goes through
 * requestCameraScan and onRequestPermissionsResult, which share pendingScannerClass and the
 * request codes 191 and 9001.
 */
package com.pelriTro.android.gtaMyTestPrep.barcodemodule;

import imaging.ImageLoader;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import colors.ColorScheme;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.barCodeScanDetail.BarcodeDetails;
import com.pelriTro.android.gtaMyTestPrep.classes.TestPhasesTabs;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.customViews.TouchImageView;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.FontType;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.LogLevel;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.RequestType;

import okhttp3.FormBody;

import listeners.ResponseListener;

import prefs.PrefsHelper;

import com.google.android.gms.common.api.CommonStatusCodes;

import java.io.File;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BarcodeBook extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    Button searchButton;
    String barcode;
    ServiceRequestTask fetchTask;
    String requestUrl;
    EditText codeInput;
    Button scanButton;
    RelativeLayout parentLayout;
    TextView helpLink;
    private Class<?> pendingScannerClass;
    private Dialog loadingDialog;
    boolean isUploadSheet =false;
    /**
     * Static, so it is shared by all instances; when it is non-null, its color is applied to the
     * input field after a successful scan.
     */
    public static ColorScheme.Entry themeHolder;
    FormBody.Builder requestParams;

    /**
     * Accepts only letters, digits and hyphens, and also the empty string because of the *
     * quantifier; onClick applies it only to codes that contain a letter.
     */
    Pattern codePattern=Pattern.compile("^[a-zA-Z0-9-]*$");
    /**
     * Holds "1" or "0" as sent in the is_omr form field; handleScannedCode sets it before each
     * request, and onResponse reads it again to route the result.
     */
    String isOmr="0";

    /**
     * The code argument only drives the OMR flag; the request sends the barcode field, so callers
     * set barcode to the same value first, as onClick and onActivityResult both do.
     */
    private void handleScannedCode(String code) {
        isUploadSheet=getIntent().getBooleanExtra("isUpload_Sheet", false);
        // && binds tighter than ||, so the flag is "1" when the uppercased code contains both "O"
        // and "IELTS", or starts with "S-". For example, "o-ielts-7" and "S-100" give "1", while
        // "IELTS-7" (no O) and "12345" give "0".
        isOmr=code.toUpperCase().contains("O")&&code.toUpperCase().contains("IELTS")||code.toUpperCase().startsWith("S-")?"1":"0";
            requestTestData();
    }


    private void requestTestData(){

        // The form body is kept in a field so that onResponse can pass it to
        // CommonUtil.handleRequestError when parsing fails.
        requestParams = new FormBody.Builder().add("barcode_id",barcode).add("is_omr",isOmr)
               .add("beta_id", PrefsHelper.getString(BarcodeBook.this, "beta_id"));

        requestUrl = CommonUtil.getWebUrl(this) + "/app/common_services/mode_test_questions.php/"+"testid_barcode";
        fetchTask = new ServiceRequestTask(this, requestUrl, requestParams,
                RequestType.BARCODE_BOOK, this);
        // Without a network the task is built but never run and only a toast appears, so
        // onResponse is not called.
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            // Shows the dialog created in onCreate; onResponse closes it first thing.
            CommonUtil.showLoadingFull(loadingDialog,this, fetchTask, "Loading...", false, false);
            fetchTask.execute();
        } else {
            CommonUtil.showToast(this, "Please check your internet connection");
        }
    }

    @Override
    public void onResponse(String response, RequestType requestType, boolean succeeded) {

        // Closed before any branch, so the spinner goes away on success, on a server error and on
        // exceptions alike.
        CommonUtil.closeDialog(loadingDialog);

        if(requestType == RequestType.BARCODE_BOOK){
            try {
                String msg;
                // An empty body gets a fixed message; otherwise CommonUtil.isSuccess decides
                // between opening a screen and showing the server's "message" field.
                if (response.isEmpty())
                    msg = "Something went wrong. Please try later";
                else {
                    if (CommonUtil.isSuccess(response)) {
                        JSONObject obj = new JSONObject(response);
                        Intent intent;
                        // A missing is_subjective counts as 0. The test goes to the phase tabs
                        // when is_subjective is 1, or when it is an OMR code and
                        // isSubjectiveResultReady finds the required step flags; any other test
                        // opens BarcodeDetails with the raw response.
                        if ((obj.has("is_subjective") ? obj.getInt("is_subjective") : 0) ==1||(isSubjectiveResultReady(obj)&&isOmr.equals("1"))) {
                            intent = new Intent(getApplicationContext(), TestPhasesTabs.class);
                            // testid and lot_id arrive as strings and are parsed to int; a value
                            // that is not numeric throws NumberFormatException, which lands in the
                            // generic catch below and shows a generic error message.
                            intent.putExtra("test_id", Integer.parseInt(obj.getString("testid")));
                            intent.putExtra("test_name", obj.getString("test_name"));
                            intent.putExtra("que_count", obj.getString("que_count"));
                            intent.putExtra("phase", obj.getString("phase_text"));
                            intent.putExtra("lot_id", Integer.parseInt(obj.getString("lot_id")));
                            File file = new File(CommonUtil.buildFilePath(getApplicationContext(), PrefsHelper.getString(getApplicationContext(), "user_id"), "") + "/TestUpload/QuePapers/Ques_Paper_" + obj.getString("testid") + ".pdf");
                            // "phase1" becomes "uploaded" when the phase is "Take Test" (ignoring
                            // case and surrounding spaces) and this test's question paper PDF
                            // already exists in the user's TestUpload/QuePapers folder; otherwise
                            // it repeats phase_text.
                            intent.putExtra("phase1", obj.getString("phase_text").trim().equalsIgnoreCase("Take Test") && file.exists() ? "uploaded" : obj.getString("phase_text"));
                            Log.e("atararar",obj.getString("testid"));
                            Log.e("atararar",obj.getString("test_name"));
                            Log.e("atararar",obj.getString("que_count"));
                            Log.e("atararar",obj.getString("phase_text"));
                            Log.e("atararar",obj.getString("lot_id"));
                        } else {
                            intent = new Intent(getApplicationContext(), BarcodeDetails.class);
                            intent.putExtra("barcodeId", barcode);
                            intent.putExtra("data", response);
                            intent.putExtra("is_omr", isOmr);
                        }
                        // Returning here skips the dialog below, which is only reached with an
                        // error message.
                        startActivity(intent);
                        return;
                    }else
                        msg = new JSONObject(response).getString("message");
                }

                CommonUtil.showSimpleDialog(BarcodeBook.this,"",msg);
            }catch (JSONException e){
                // A malformed body, or a failure reply without a "message" key, lands here and
                // goes to the shared request error handler instead of a dialog.
                CommonUtil.handleRequestError(this,requestType,requestParams,response,e);
                e.printStackTrace();
            }catch (Exception e){
                Log.e("error","="+e);
                e.printStackTrace();
                CommonUtil.showSimpleDialog(BarcodeBook.this,"","Something went wrong. Please try later");
            }


        }
    }


    /**
     * Reads the first four entries of the "type" array as step flags, where a missing "success"
     * counts as 0, and returns true only for the pattern 0, 0, 0, 1. A missing array, or one with
     * fewer than four entries, throws JSONException, which is caught and gives false; an empty
     * array also gives false.
     */
    private boolean isSubjectiveResultReady(JSONObject obj) {

        try {
            JSONArray subjectiveArray = obj.getJSONArray("type");
            if(subjectiveArray.length()>0){

                int uploadSubjectiveSms= subjectiveArray.getJSONObject(0).has("success")?subjectiveArray.getJSONObject(0).getInt("success"):0;
                int uploadMcqQuestions= subjectiveArray.getJSONObject(1).has("success")?subjectiveArray.getJSONObject(1).getInt("success"):0;
                int uploadOmrSheet= subjectiveArray.getJSONObject(2).has("success")?subjectiveArray.getJSONObject(2).getInt("success"):0;
                int studentAnswer= subjectiveArray.getJSONObject(3).has("success")?subjectiveArray.getJSONObject(3).getInt("success"):0;
                Log.e("Marlow",uploadSubjectiveSms+""+uploadMcqQuestions+""+uploadOmrSheet+""+studentAnswer);
                return uploadSubjectiveSms == 0  && uploadMcqQuestions == 0 && uploadOmrSheet == 0 && studentAnswer == 1;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    // Opens the scanner, asking for the camera permission first if it is not granted yet
    public void requestCameraScan(Class<?> clazz) {
        // The scanner class is stored before asking because the permission callback arrives later
        // and must start the same scanner. Code 191 matches that callback to this request, and
        // 9001 matches the scan result in onActivityResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            pendingScannerClass = clazz;
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    191);
        } else {
            startActivityForResult(new Intent(this, clazz), 9001);
        }
    }
    /*=====================================Help Image================================================*/

    private void onHelpClicked(View view) {
        showFullScreenImage();
    }

    private static void onHelpDialogDismissed(DialogInterface dialog) {
    }

    @SuppressLint("InflateParams")
    public void showFullScreenImage() {
        // Builds a title-less, transparent, full-screen dialog that shows the barcode help picture
        // in a zoomable view; a tap outside the picture or on the cross closes it.
        final Dialog dialog = new Dialog(BarcodeBook.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        // The dismiss listener is empty, so closing the dialog has no other effect.
        dialog.setOnDismissListener(BarcodeBook::onHelpDialogDismissed);

        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.full_screen_image_dialog, null);
        TouchImageView imPhoto = (TouchImageView) layout.findViewById(R.id.touch_image_view);
        CustomTextviews tvCross = (CustomTextviews) layout.findViewById(R.id.tv_cross);
        tvCross.setFont(FontType.AWESOME, 0);

        tvCross.setOnClickListener(v -> BarcodeBook.dismissDialog(dialog, v));

        ImageLoader.with(BarcodeBook.this).load(R.drawable.barcode_popup)
                .applyDefaults()
                .into(imPhoto);

        dialog.addContentView(layout, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    private static void dismissDialog(Dialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * True only when the URL uses http or https and its host equals the host of
     * CommonUtil.getWebUrl, ignoring case; a null host on either side gives false. It decides
     * whether the user's beta id is added to a scanned link.
     */
    private boolean isWebServiceHost(String url) {
        String ownHost = Uri.parse(CommonUtil.getWebUrl(this)).getHost();
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ownHost != null && uri.getHost() != null
                && ownHost.equalsIgnoreCase(uri.getHost())
                && ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        super.onActivityResult(requestCode, resultCode, intent);
        // Only results for request code 9001 are handled; that is the scanner started by
        // requestCameraScan or by the permission callback.
        if (requestCode == 9001) {

            if (resultCode == RESULT_OK) {

                if (themeHolder != null)
                    codeInput.setBackgroundColor(themeHolder.getColor());

                if (intent != null) {
                    // The checks below run in order, so a link containing "tid=" takes that branch
                    // even if it also contains "tid/" or "tpi".
                    barcode = intent.getStringExtra("code");
                    CommonUtil.log(LogLevel.e, "Success", "Barcode read: " + barcode);
                    if(barcode.contains("http")&&barcode.contains("tid=")){
                        // A link with nothing after "tid=" is rejected as an invalid code.
                        String[] tidParts = barcode.split("tid=");
                        if (tidParts.length < 2) {
                            CommonUtil.showSnackbar(parentLayout, "Please enter valid Test Id.");
                            return;
                        }
                        // The text after "tid=" is base64-decoded and then decrypted through
                        // CommonUtil; the result replaces barcode, which the request reads.
                        barcode =  CommonUtil.decryptValue(CommonUtil.base64Convert(tidParts[1],false));
                        handleScannedCode(barcode);
                    }else if(barcode.contains("http")&&barcode.contains("tid/")){
                        // For path-style links, the text after the first "tid/" (up to any second
                        // "tid/") is used as the plain test code, without decoding.
                        barcode =   barcode.split("tid/")[1];
                        handleScannedCode(barcode);
                    }else if(barcode.contains("http")&&barcode.contains("tpi=")) {
                        // "tpi" links are not looked up but opened with ACTION_VIEW. The beta id
                        // is added as a "uid" query parameter only when the link points at the
                        // app's own web host, so other hosts never receive it.
                        if (isWebServiceHost(barcode))
                            barcode=barcode+"&uid="+PrefsHelper.getString(getApplicationContext(), "beta_id");
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setData(Uri.parse(barcode));
                        startActivity(intent1);
                    }else if(barcode.contains("http")&&barcode.contains("tpi/")) {
                        // Same as the "tpi=" case, except that the beta id is added as an extra
                        // path segment.
                        if (isWebServiceHost(barcode))
                            barcode=barcode+"/"+PrefsHelper.getString(getApplicationContext(), "beta_id");
                        Intent intent1 = new Intent(Intent.ACTION_VIEW);
                        intent1.setData(Uri.parse(barcode));
                        startActivity(intent1);

                    }else{
                        handleScannedCode(barcode);
                    }
                    // Shows the final value in the field: the decoded test code, the raw code, or
                    // the opened link with the beta id added. The "tid=" rejection returns before
                    // reaching this line.
                    codeInput.setText(barcode);
                } else {
                    CommonUtil.log(LogLevel.e, "Error", "No barcode captured, intent data is null");
                }
            } else {
                // Any result other than OK, including a cancelled scan, is only logged, with the
                // status text that CommonStatusCodes gives for the result code.
                CommonUtil.log(LogLevel.e, "Error",
                        String.format(getString(R.string.barcode_error), CommonStatusCodes.getStatusCodeString(resultCode)));
            }
        }
    }


    @Override
    public void onClick(View v) {
        CommonUtil.hideKeyboard(BarcodeBook.this);

        switch (v.getId()) {
            case R.id.layout_barcodescan:
                requestCameraScan(SimpleScannerActivity.class);
                break;

            case R.id.btn_search_sol:
                barcode = codeInput.getText().toString();

                if (barcode.isEmpty())
                    CommonUtil.showToast(this, "Please enter Test Code.");
                else {
                    boolean check;
                    // Codes with letters must contain only letters, digits and hyphens, with at
                    // least one hyphen: "AB-12" passes, "AB12" and "AB_12" fail. Codes without
                    // letters skip the pattern and must only have no space and at most 10
                    // characters, so "1234567890" passes and "12345678901" fails.
                    if(CommonUtil.containsLetter(barcode)){
                        if(!codePattern.matcher(barcode).matches() || barcode.contains(" ") || !barcode.contains("-")){
                            check=false;

                        }else {
                            check=true;
                        }
                    }else if(barcode.contains(" ") || barcode.length()> 10){
                        check=false;
                    }else {
                        check=true;
                    }
                    if(check)
                       handleScannedCode(barcode);
                    else
                        CommonUtil.showSnackbar(parentLayout, "Please enter valid Test Id.");
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_book_solution);
        // Created once here and shared by requestTestData, which shows it, and onResponse, which
        // closes it.
        loadingDialog = new Dialog(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        setTitle("Test Code");

        searchButton = (Button) findViewById(R.id.btn_search_sol);
        scanButton = (Button) findViewById(R.id.layout_barcodescan);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        searchButton.setOnClickListener(this);
        scanButton.setOnClickListener(this);
        codeInput = (EditText) findViewById(R.id.ed_test_id);
        helpLink =(TextView)findViewById(R.id.help_test_code);
        // Tapping the underlined help text opens the full-screen help image.
        helpLink.setOnClickListener(BarcodeBook.this::onHelpClicked);
        helpLink.setPaintFlags(helpLink.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isConsumed = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar's up arrow acts like the back button and also hides the keyboard;
                // other items fall through to the default handling.
                onBackPressed();
                CommonUtil.hideKeyboard(this);
                isConsumed = true;
                break;
        }

        if (isConsumed)
            return true;
        else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 191) {
            // An empty result array, which the platform delivers when the request is interrupted,
            // counts as a denial and shows the toast.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Starts the scanner remembered by requestCameraScan with the same code 9001, so
                // onActivityResult handles its result.
                if (pendingScannerClass != null)
                    startActivityForResult(new Intent(BarcodeBook.this, pendingScannerClass), 9001);
            } else {
                Toast.makeText(BarcodeBook.this, "Please grant camera permission to use the QR Scanner", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
