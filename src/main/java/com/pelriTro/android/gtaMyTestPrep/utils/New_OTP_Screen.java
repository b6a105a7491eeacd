/*
 * Runs the screen where a user enters a one-time code sent to their phone or email during password
 * recovery, and on a successful check opens ChangeForgotPassword. The user id, contact value and
 * ISD code come from the intent extras or the change-number dialog. They are kept in fields that
 * every path reads. An empty or "+91" ISD code uses the backend send_code and verify_resend_code
 * endpoints with a 4-character code. Any other ISD code goes through PhoneAuthManager with a
 * 6-character code, and its uid is then posted to the backend mobile_verify_fcm endpoint. Every
 * backend reply returns through onResponse, which branches on the request type.
 */
package com.pelriTro.android.gtaMyTestPrep.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.ChangeForgotPassword;

import okhttp3.FormBody;

import dialogs.ChangeNumberDialog;

import listeners.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.GlobalState;

/**
 * The activity is its own click listener, backend ResponseListener, PhoneAuthManager callback and
 * change-number listener, so every result arrives in a method of this class and acts on the same
 * contact fields and views.
 */
public class New_OTP_Screen extends AppCompatActivity implements View.OnClickListener, ResponseListener, PhoneAuthManager.AuthCallback, ChangeNumberDialog.ChangeNumberListener {

    EditText codeField;
    Button resendButton;
    RelativeLayout parentLayout;
    TextView otpText,autoVerifyText,emailMobileText,didNotText,mobileNumberText;
    ImageView changeNumberIcon;

    /**
     * Rebuilt before each backend request and kept afterwards, so onResponse can pass the
     * parameters of the latest request to CommonUtil.handleRequestError when a reply fails to
     * parse.
     */
    private FormBody.Builder requestParams;
    /**
     * One Dialog created in onCreate and reused for every loading indicator; each response path
     * closes it through CommonUtil.closeDialog.
     */
    private Dialog progressDialog;
    PhoneAuthManager phoneVerifier;

    /**
     * Only the verify-code request is kept in this field; the send-code and mobile_verify_fcm
     * tasks are local to their methods.
     */
    ServiceRequestTask serviceTask;

    /**
     * The three contact fields start empty; an empty isdCode makes updateContactLabel treat the
     * contact as an email address and selects the backend code path.
     */
    String userId = "";
    String contactValue = "";
    String isdCode = "";


    /**
     * Handles only the broadcast whose action equals
     * GlobalState.networkUnavailableMessage. It is registered in onResume and unregistered in
     * onPause, so it only acts while the screen is in front.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the change-number dialog is open, the warning is also shown on its layout; the
            // progress dialog is closed and the no-internet snackbar is shown on the main layout
            // in both cases.
            if (intent.getAction().equalsIgnoreCase(GlobalState.networkUnavailableMessage)) {
                if(ChangeNumberDialog.dialog != null && ChangeNumberDialog.dialog.isShowing()){
                    CommonUtil.closeDialog(progressDialog);
                    CommonUtil.showWarningSnackbar(ChangeNumberDialog.layout, GlobalState.networkUnavailableMessage);
                }
                CommonUtil.closeDialog(progressDialog);
                CommonUtil.showNoInternetSnackbar(parentLayout);
            }
        }
    };


    /**
     * Starts Firebase phone verification for numbers with an ISD code other than +91.
     */
    private void startFirebaseVerification() {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "checkFirebaseHitOrNot ", "isd_code " + isdCode + " value=" + contactValue);
        // Example: isdCode "+1" sends a code through phoneVerifier and shows the loading dialog,
        // while "+91" or "" sends nothing here.
        if (!isdCode.equalsIgnoreCase("") && !isdCode.equalsIgnoreCase("+91")) {
            phoneVerifier.sendCodeWithOptions(isdCode, contactValue);
            CommonUtil.showLoadingSimple(progressDialog, this, null, false);
        }
    }

    /**
     * Validates phone number against backend if Firebase verification succeeded.
     */
    private void verifyMobileFcm(String isdCode, String value, String fcmUid) {
        // The isdCode and value parameters come from the PhoneAuthManager callback and shadow the
        // fields. "username" still takes the contactValue field, while "mobile" takes the passed
        // value.
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", userId);
            requestParams.add("uid", fcmUid);
            requestParams.add("username", contactValue);
            requestParams.add("mobile", value);
            requestParams.add("isd_code", isdCode);

            // The reply is delivered to onResponse with type MOBILE_VERIFY_FCM, which closes the
            // loading dialog shown on the next line.
            AsyncTask<String, Void, String> task = new ServiceRequestTask(New_OTP_Screen.this, CommonUtil.getServicesUrl(New_OTP_Screen.this) + "/app/common_services/module_forgot_password.php/mobile_verify_fcm", requestParams,
                    CommonUtil.RequestType.MOBILE_VERIFY_FCM, this);
            CommonUtil.showLoadingSimple(progressDialog, this, null,false);

            task.execute();
        } else {
            CommonUtil.showNoInternetSnackbar(parentLayout);
        }
    }

    /**
     * An empty isdCode labels the contact "email address" and any other value "mobile number". The
     * number text is the plain concatenation, e.g. "+1" and "5550100" give "+15550100".
     */
    @SuppressLint("SetTextI18n")
    private void updateContactLabel() {
        if (isdCode.equalsIgnoreCase("")) {
            emailMobileText.setText("email address");
        } else {
            emailMobileText.setText("mobile number");
        }

        mobileNumberText.setText(isdCode + contactValue);
    }

    /**
     * Handles every backend reply for this screen. An empty response gives a generic warning
     * without looking at the type. Otherwise the request type picks how the JSON is read. A
     * success value of 0 shows the server message, and any other value moves the flow on.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onResponse(String response, CommonUtil.RequestType type, boolean succeeded) {

        String msg = null;

        CommonUtil.hideKeyboard(this);
        if (response.isEmpty()) {
            CommonUtil.showWarningSnackbar(parentLayout, "Something went wrong. Please try later");
            CommonUtil.closeDialog(progressDialog);
        } else {
            switch (type) {
                case VERIFY_CODE:
                    // Clearing the field fires the TextWatcher with length 0, which matches
                    // neither 4 nor 6, so no new request starts. The user must type the whole code
                    // again after a failed attempt.
                    CommonUtil.closeDialog(progressDialog);

                    try {
                        codeField.setText("");
                        JSONObject json = new JSONObject(response);
                        int success = json.getInt("success");
                        if (success == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                // API 24 and above need the flags overload of fromHtml.
                                // Concatenating with "" turns the returned Spanned into plain text
                                // for the snackbar.
                                msg = "" + android.text.Html.fromHtml(json.getString("message"), android.text.Html.FROM_HTML_MODE_LEGACY);
                            } else {
                                msg = "" + Html.fromHtml(json.getString("message"));
                            }
                            CommonUtil.showWarningSnackbar(parentLayout, msg);
                        } else {
                            // finish() removes this screen, so going back from
                            // ChangeForgotPassword does not return to the code entry.
                            Intent returnIntent = new Intent(this, ChangeForgotPassword.class).putExtra("user_id", userId);
                            startActivity(returnIntent);
                            finish();
                        }
                    } catch (JSONException e) {
                        // A JSONException, such as a missing "success" key or a non-JSON body, is
                        // routed to handleRequestError with the latest requestParams; other
                        // exceptions are only printed.
                        e.printStackTrace();
                        CommonUtil.handleRequestError(this, type, requestParams, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                // Same handling as VERIFY_CODE, except the code field is not cleared here because
                // onResult already cleared it before this request was sent.
                case MOBILE_VERIFY_FCM:
                    CommonUtil.closeDialog(progressDialog);

                    try {
                        JSONObject json = new JSONObject(response);
                        int success = json.getInt("success");
                        if (success == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                msg = "" + android.text.Html.fromHtml(json.getString("message"), android.text.Html.FROM_HTML_MODE_LEGACY);
                            } else {
                                msg = "" + Html.fromHtml(json.getString("message"));
                            }
                            CommonUtil.showWarningSnackbar(parentLayout, msg);
                        } else {
                            Intent returnIntent = new Intent(this, ChangeForgotPassword.class).putExtra("user_id", userId);
                            startActivity(returnIntent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.handleRequestError(this, type, requestParams, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case SEND_VERIFICATION_CODE:
                    // While the change-number dialog is open, its alert is dismissed through
                    // CommonUtil.dismissAlertDialog; otherwise the loading dialog is closed.
                    if(ChangeNumberDialog.dialog != null && ChangeNumberDialog.dialog.isShowing()){
                        CommonUtil.dismissAlertDialog();
                    } else {
                        CommonUtil.closeDialog(progressDialog);
                    }
                    try {
                        JSONObject json = new JSONObject(response);
                        int success = json.getInt("success");
                        if (success == 0) {
                            // Failure messages go to the change-number dialog layout when that
                            // dialog is open, so they appear above it rather than behind it.
                            if(ChangeNumberDialog.dialog != null && ChangeNumberDialog.dialog.isShowing()){
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    msg = "" + android.text.Html.fromHtml(json.getString("message"), android.text.Html.FROM_HTML_MODE_LEGACY);
                                } else {
                                    msg = "" + Html.fromHtml(json.getString("message"));
                                }

                                CommonUtil.showWarningSnackbar(ChangeNumberDialog.layout, msg);
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    msg = "" + android.text.Html.fromHtml(json.getString("message"), android.text.Html.FROM_HTML_MODE_LEGACY);
                                } else {
                                    msg = "" + Html.fromHtml(json.getString("message"));
                                }
                                CommonUtil.showWarningSnackbar(parentLayout, msg);
                            }
                        } else {
                            // On success the change-number dialog is closed and the displayed
                            // number is refreshed from the current fields.
                            if(ChangeNumberDialog.dialog != null && ChangeNumberDialog.dialog.isShowing()){
                                ChangeNumberDialog.dialog.dismiss();
                            }
                            mobileNumberText.setText(isdCode + contactValue);
                            CommonUtil.showSnackbar(parentLayout, "Code Resent Successfully");
                        }
                        // This break leaves the switch from inside the try, so the break after the
                        // catch is reached only when an exception was thrown.
                        break;
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.handleRequestError(this, type, requestParams, response, e);
                    }
                    break;

                default:
                    // Unknown request types return here and skip the second keyboard hide below.
                    return;
            }

            CommonUtil.hideKeyboard(this);
        }
    }

    /**
     * Used by the resend button when the ISD code is empty or "+91". The network check comes
     * first, so offline taps build no request. The reply arrives as SEND_VERIFICATION_CODE.
     */
    void sendVerificationCode() {
        CommonUtil.hideKeyboard(this);

        if (ConnectivityHelper.getInstance(this)
                .isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", userId);
            requestParams.add("phone", contactValue);
            requestParams.add("isd_code", isdCode);

            AsyncTask<String, Void, String> task = new ServiceRequestTask(this, CommonUtil.getServicesUrl(this) + "/app/client_services/module_login.php/send_code", requestParams,
                    CommonUtil.RequestType.SEND_VERIFICATION_CODE, this);

            CommonUtil.showLoadingSimple(progressDialog, this, null, false);
            task.execute();
        } else {
            CommonUtil.showNoInternetSnackbar(parentLayout);
        }
    }

    /**
     * Called by the TextWatcher once 4 characters are typed. An empty code only shows a warning
     * and re-enables the field. Parameters are built before the network check, so requestParams is
     * replaced even when offline.
     */
    public void verifyCode(String code) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "verifyUser ", " " + code);
        if (code.length() == 0) {
            CommonUtil.showWarningSnackbar(parentLayout, "Please enter the verification code");
            codeField.setEnabled(true);
            codeField.setFocusable(true);
        } else {
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", userId);
            requestParams.add("phone", contactValue);
            requestParams.add("username", contactValue);
            requestParams.add("isd_code", isdCode);
            requestParams.add("code", code);

            if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
                serviceTask = new ServiceRequestTask(this, CommonUtil.getServicesUrl(this) + "/app/client_services/module_login.php/verify_resend_code", requestParams,
                        CommonUtil.RequestType.VERIFY_CODE, this);
                CommonUtil.showLoadingSimple(progressDialog, this, null, false);

                serviceTask.execute();
            } else {
                CommonUtil.showNoInternetSnackbar(parentLayout);
            }
        }
    }

    /**
     * PhoneAuthManager callback. When success is true, result carries the uid that verifyMobileFcm
     * sends to the backend with the callback's ISD code and number. Otherwise result is a status
     * word matched without case: "onCodeSent", "onVerificationFailed", "failure" or "connection".
     * Any other word only closes dialogs and clears the field.
     */
    @SuppressLint("SetTextI18n")
    @Override
    public void onResult(Boolean success, String result, String isdCode, String contactValue) {
        if(ChangeNumberDialog.dialog != null && ChangeNumberDialog.dialog.isShowing()){
            CommonUtil.dismissAlertDialog();
        }

        CommonUtil.closeDialog(progressDialog);
        codeField.setText("");

        if (success) {
            verifyMobileFcm(isdCode, contactValue, result);
        } else {
            if (result.equalsIgnoreCase("onCodeSent")) {
                // The fields take the values from the callback, so later resends and verifications
                // use the number the code was actually sent to.
                this.isdCode = isdCode;
                this.contactValue = contactValue;

                mobileNumberText.setText(this.isdCode + this.contactValue);
                // Shows the confirmation on the dialog layout before dismissing that dialog,
                // otherwise on the main layout.
                if(ChangeNumberDialog.dialog != null && ChangeNumberDialog.dialog.isShowing()){
                    CommonUtil.showSnackbar(ChangeNumberDialog.layout, "Code Sent Successfully");
                    ChangeNumberDialog.dialog.dismiss();
                } else {
                    CommonUtil.showSnackbar(parentLayout, "Code Sent Successfully");
                }
            } else if (result.equalsIgnoreCase("onVerificationFailed")) {
                if(ChangeNumberDialog.dialog != null && ChangeNumberDialog.dialog.isShowing()){
                    CommonUtil.showWarningSnackbar(ChangeNumberDialog.layout, "Mobile Number is invalid. Please try again.");
                } else {
                    CommonUtil.showWarningSnackbar(parentLayout, "Mobile Number is invalid. Please try again.");
                }
            } else if (result.equalsIgnoreCase("failure")) {
                if(ChangeNumberDialog.dialog != null && ChangeNumberDialog.dialog.isShowing()){
                    CommonUtil.showWarningSnackbar(ChangeNumberDialog.layout, "Code Mismatch");
                } else {
                    CommonUtil.showWarningSnackbar(parentLayout, "Code Mismatch");
                }
            } else if (result.equalsIgnoreCase("connection")) {
                if(ChangeNumberDialog.dialog != null && ChangeNumberDialog.dialog.isShowing()){
                    CommonUtil.showWarningSnackbar(ChangeNumberDialog.layout, GlobalState.networkUnavailableMessage);
                } else {
                    CommonUtil.showNoInternetSnackbar(parentLayout);
                }
            }
        }
    }

    @Override
    public void getMobileEmailValue(String email_mobile_value, String isd_code, String user_id) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "Login ", "getMobileEmailValue value=" + email_mobile_value + " isd_code= " + isd_code + " user_id " + user_id);
        this.contactValue = email_mobile_value;
        this.isdCode = isd_code;
        this.userId = user_id;

        updateContactLabel();
        startFirebaseVerification();
        ChangeNumberDialog.dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.home:
                finish();
                break;

            case R.id.change_number:
                // Any partly typed code is cleared before a new contact is chosen. The clear
                // triggers the TextWatcher with length 0, which sends nothing.
                if (codeField.getText().length() > 0) {
                    codeField.setText("");
                }

                ChangeNumberDialog changeNumberDialog = new ChangeNumberDialog(New_OTP_Screen.this, this);
                changeNumberDialog.show();
                break;

            case R.id.resend_pin:
                // Example: "+91" or "" resends through the backend, while "+44" calls
                // phoneVerifier.sendCode and shows the loading dialog; the result then comes back
                // through onResult.
                if (isdCode.equalsIgnoreCase("+91") || isdCode.equalsIgnoreCase("")) {
                    sendVerificationCode();
                } else {
                    phoneVerifier.sendCode(isdCode, contactValue);
                    CommonUtil.showLoadingSimple(progressDialog, this, null, false);
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.verify_otp);
        progressDialog = new Dialog(this);

        // All three extras are required. If any one is missing, the fields stay empty and the
        // screen behaves as for an email contact on the backend path.
        if (getIntent().hasExtra("user_id") && getIntent().hasExtra("value") && getIntent().hasExtra("isd_code")) {
            userId = getIntent().getExtras().getString("user_id");
            contactValue = getIntent().getExtras().getString("value");
            isdCode = getIntent().getExtras().getString("isd_code");
        }

        // Must be created before startFirebaseVerification runs below, because that method calls
        // phoneVerifier directly.
        phoneVerifier = new PhoneAuthManager(this, this);

        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        otpText = (TextView) findViewById(R.id.text_otp);
        autoVerifyText = (TextView) findViewById(R.id.text_autoVerify);
        emailMobileText = (TextView) findViewById(R.id.text_email_mobile);
        didNotText = (TextView) findViewById(R.id.didnot_text);
        mobileNumberText = (TextView) findViewById(R.id.mobilenumber_text);

        codeField = (EditText) findViewById(R.id.code_ver);
        codeField.setPadding(5, 5, 5, 5);
        codeField.requestFocus();
        // Submits automatically on exact length. A 6th character with a non-"+91" ISD code goes to
        // phoneVerifier, and a 4th character otherwise goes to the backend. Typing past that
        // length does not resubmit because only the exact length matches.
        codeField.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                CommonUtil.log(CommonUtil.LogLevel.ERROR, " onTextChanged ", "count " + count + " charSequence " + charSequence.length() + " i " + start + " i1 " + before);
                // Uses the current isdCode field, so a number changed through the dialog switches
                // the expected code length at once.
                if (!isdCode.equalsIgnoreCase("") && !isdCode.equalsIgnoreCase("+91")) {
                    if (charSequence.length() == 6) {
                        String code = codeField.getText().toString().trim();
                        CommonUtil.hideKeyboard(New_OTP_Screen.this);
                        phoneVerifier.verifyCode(code);
                        CommonUtil.showLoadingSimple(progressDialog, New_OTP_Screen.this, null, false);
                    }
                } else {
                    if (charSequence.length() == 4) {
                        String code = codeField.getText().toString().trim();
                        CommonUtil.hideKeyboard(New_OTP_Screen.this);
                        verifyCode(code);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {}

            @Override
            public void afterTextChanged(Editable editable) {}
        });

        resendButton = (Button) findViewById(R.id.resend_pin);
        resendButton.setOnClickListener(this);

        changeNumberIcon = (ImageView) findViewById(R.id.change_number);
        changeNumberIcon.setOnClickListener(this);

        // The label and auto-send both depend on the fields read from the intent above, so they
        // run only after extraction.
        updateContactLabel();
        startFirebaseVerification();

        codeField.setFocusable(false);
        codeField.setFocusableInTouchMode(true);

        CommonUtil.applyFont(this, otpText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        CommonUtil.applyFont(this, autoVerifyText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        CommonUtil.applyFont(this, emailMobileText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        CommonUtil.applyFont(this, mobileNumberText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);
        CommonUtil.applyFont(this, didNotText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(this, codeField, CommonUtil.WidgetType.EDITTEXT, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(this, resendButton, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, so no menu selection is passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // unregisterReceiver throws if the receiver is not currently registered; the exception is
        // caught and printed so onPause still completes.
        try {
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The IntentFilter uses the same string the receiver compares against, so it receives only
        // that broadcast, and only between onResume and onPause.
        registerReceiver(networkReceiver, new IntentFilter(GlobalState.networkUnavailableMessage));
        CommonUtil.hideKeyboard(this);
    }
}
