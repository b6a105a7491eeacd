/*
 * Verifies the user's mobile number with a one-time code, along one of two paths chosen by the
 * country code. For "+91" or an empty code, the app's server sends a 4-digit code
 * (sendVerificationCode) and checks it (verifyCode), and the replies arrive in onResponse. For any
 * other code, PhoneAuthManager sends a 6-digit code and reports to onResult; on success
 * verifyMobileWithServer sends the auth uid to the server. The fields countryCode, mobileNumber,
 * enteredNumber, requestParams, loadingDialog and countryDialog are shared by both paths. A
 * confirmed number stores mobile_verification=1 and client_id, then opens SelectMainCat.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.PhoneAuthManager;

import okhttp3.FormBody;

import dialogs.ChangeNumberDialog;

import listeners.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.PrefsHelper;

/**
 * Acts as the callback for server requests (ResponseListener), clicks, the change-number dialog
 * and phone auth, so all results come back into this one activity.
 */
public class CodeVarificationActivity extends AppCompatActivity implements ResponseListener, View.OnClickListener, ChangeNumberDialog.ChangeNumberListener, PhoneAuthManager.AuthCallback {

    TextView countryCodeText;
    /**
     * Holds the form body of the most recent request, so handleRequestError can be given the
     * parameters that produced a bad reply.
     */
    FormBody.Builder requestParams;
    /**
     * dialogLayout is rebound to the new dialog's root each time showCountryDialog runs, and
     * warnings are shown there while that dialog is open.
     */
    RelativeLayout parentLayout,dialogLayout;
    private Button dialogPositiveButton;
    EditText codeInput,mobileInput;
    TextView headerTextView,mobileNumberText,otpTextView,autoVerifyText;
    ImageView editNumberIcon;
    Button resendButton;
    String countryCode,userId;
    AlertDialog countryDialog;
    RelativeLayout countryCodeLayout;
    /**
     * Both start as empty strings so the isEmpty checks in onCreate and showCountryDialog work
     * before any number is known.
     */
    String mobileNumber="", enteredNumber ="";
    /**
     * Created only when a country code is stored. The non-"+91" branches call it without a null
     * check.
     */
    PhoneAuthManager phoneAuth;
    private Dialog loadingDialog;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_code_varification);
        loadingDialog = new Dialog(this);
        // The country code, number and user id come from preferences written by earlier screens or
        // by this one after a confirmed send.
        countryCode = PrefsHelper.getString(this,"country_code");
        mobileNumber = PrefsHelper.getString(this,"mobile_num");
        userId = PrefsHelper.getString(this,"user_id");

        if(countryCode!=null){
            phoneAuth = new PhoneAuthManager(this,this);
        }

        parentLayout = findViewById(R.id.parent);
        otpTextView = findViewById(R.id.text_otp);
        headerTextView = findViewById(R.id.tv_header);
        mobileNumberText = findViewById(R.id.tv_mobileNumber);
        codeInput = findViewById(R.id.code_ver);
        resendButton = findViewById(R.id.btn_resend);
        editNumberIcon = findViewById(R.id.iv_editNumber);
        autoVerifyText = findViewById(R.id.text_autoVerify);

        // Plain concatenation, e.g. "+44" and "7700900123" show as "+447700900123".
        mobileNumberText.setText(countryCode+mobileNumber);
        editNumberIcon.setOnClickListener(this);
        resendButton.setOnClickListener(this);
        // For a non-"+91" code this sends a phone-auth code as soon as the screen opens. For "+91"
        // no code is sent here.
        checkFirebaseVerification();


        codeInput.setPadding(5,5,5,5);
        codeInput.requestFocus();
        CommonUtil.setFont(CodeVarificationActivity.this,otpTextView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,1);
        CommonUtil.setFont(CodeVarificationActivity.this,headerTextView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,1);
        codeInput.setFocusable(false);
        codeInput.setFocusableInTouchMode(true);

        // Submits automatically when the typed code reaches the exact length for its path, so no
        // submit button is needed.
        codeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                CommonUtil.log(CommonUtil.LogLevel.ERROR, " onTextChanged ", "count "+count+" charSequence " + charSequence.length() + " i " + start + " i1 " + before);
                // Non-Indian numbers use a 6-digit phone-auth code, Indian numbers a 4-digit server code
                if (!countryCode.equalsIgnoreCase("") && !countryCode.equalsIgnoreCase("+91")) {
                    // Submits only at exactly 6 characters. Typing a 7th character does not submit
                    // again, and clearing the field after a result gives length 0, which submits
                    // nothing.
                    if (charSequence.length() == 6) {
                        String enteredOTP = codeInput.getText().toString().trim();
                        CommonUtil.hideKeyboard(CodeVarificationActivity.this);
                        phoneAuth.verifyCode(enteredOTP);
                        // The loading dialog opened here is closed at the start of onResult.
                        CommonUtil.showLoadingSimple(loadingDialog, CodeVarificationActivity.this, "Loading", false);
                    }
                } else {
                    // For example, typing "4821" into an empty field submits on the fourth digit
                    // through verifyCode.
                    if (charSequence.length() == 4) {
                        String enteredOTP = codeInput.getText().toString().trim();
                        CommonUtil.hideKeyboard(CodeVarificationActivity.this);
                        verifyCode(enteredOTP);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // With no stored number there is nothing to send a code to, so the number dialog opens at
        // once.
        if(mobileNumber.isEmpty()){
            showCountryDialog();
        }

    }


    /**
     * Sends a phone-auth code only for a non-empty, non-"+91" country code, showing a loading
     * dialog that onResult closes.
     */
    private void checkFirebaseVerification() {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "checkFirebaseHitOrNot ", "isd_code " + countryCode + " value="+mobileNumber);
        if (!countryCode.equalsIgnoreCase("") && !countryCode.equalsIgnoreCase("+91")) {
            phoneAuth.sendCodeWithOptions(countryCode, mobileNumber);
            CommonUtil.showLoadingSimple(loadingDialog, CodeVarificationActivity.this, null, false);
        }
    }


    /**
     * Reports a successful phone-auth result to the server, and the reply is handled under
     * MOBILE_VERIFY_FCM in onResponse.
     */
    private void verifyMobileWithServer(String isd_code, String mobile, String login_uid) {
        if (ConnectivityHelper.getInstance(CodeVarificationActivity.this).isNetworkAvailable()) {
            requestParams = new FormBody.Builder();
            // user_id is read again from preferences here, not taken from the userId field set by
            // getMobileEmailValue.
            requestParams.add("user_id", PrefsHelper.getString(CodeVarificationActivity.this, "user_id"));
            requestParams.add("uid", login_uid);
            requestParams.add("mobile", mobile);
            requestParams.add("isd_code", isd_code);
            AsyncTask<String, Void, String> request = new ServiceRequestTask(CodeVarificationActivity.this, CommonUtil.getServicesUrl(CodeVarificationActivity.this) + "/app/client_services/module_login.php/mobile_verify_fcm", requestParams, CommonUtil.RequestType.MOBILE_VERIFY_FCM, CodeVarificationActivity.this);
            CommonUtil.showLoadingSimple(loadingDialog, CodeVarificationActivity.this, "Loading", false);
            request.execute();
        } else {
            CommonUtil.showNoInternetSnackbar(parentLayout);

        }
    }


    /**
     * Checks the number typed in the dialog in this order: same as the stored number, then empty
     * or containing a dot, then the length rule for the country. Only a number that passes all
     * three is saved and sent.
     */
    private void onRequestOtpClicked(View view) {
        // The typed number with leading zeros removed, e.g. "09876543210" becomes "9876543210".
        enteredNumber = getMobileInput();
        mobileNumber = PrefsHelper.getString(this, "mobile_num");
        CommonUtil.log(CommonUtil.LogLevel.ERROR,"mobile number",mobileNumber+" "+enteredNumber);
        if(enteredNumber.equalsIgnoreCase(mobileNumber)){
            CommonUtil.hideKeyboard(CodeVarificationActivity.this);
            CommonUtil.showWarningSnackbar(dialogLayout, "Please enter another mobile number");
        }else if (enteredNumber.contains(".") || enteredNumber.equalsIgnoreCase("")) {
            CommonUtil.hideKeyboard(CodeVarificationActivity.this);
            CommonUtil.showWarningSnackbar(dialogLayout, "Please enter valid mobile number");
        } else {
            // For "+91" the stripped number must be exactly 10 digits. In the example above,
            // "9876543210" passes and 9 or 11 digits are rejected.
            if(countryCodeText.getText().toString().trim().equalsIgnoreCase("+91")){
                CommonUtil.log(CommonUtil.LogLevel.ERROR,"mobile number"," yes "+countryCodeText.getText().toString().trim()+" here");
                if((getMobileInput().length() > 10 || getMobileInput().length() < 10 )){
                    CommonUtil.hideKeyboard(CodeVarificationActivity.this);
                    CommonUtil.showWarningSnackbar(dialogLayout, "Please enter valid mobile number");
                    return;
                }
            }
            else if (!countryCodeText.getText().toString().trim().equalsIgnoreCase("+91")) {
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "mobile number", " not " + countryCodeText.getText().toString().trim() + " here");
                // Other country codes accept 5 to 15 digits, e.g. "12345" passes and "1234" does
                // not.
                if ((getMobileInput().length() < 5 || getMobileInput().length() > 15 )) {
                    CommonUtil.hideKeyboard(CodeVarificationActivity.this);
                    CommonUtil.showWarningSnackbar(dialogLayout, "Please enter valid mobile number");
                    return;
                }
                }

                CommonUtil.log(CommonUtil.LogLevel.ERROR, "here ", "aa gyi ");
                // Updates the shared fields before the send, because the send reply and onResult
                // read countryCode and mobileNumber from these fields.
                mobileNumber = getMobileInput();
                countryCode = countryCodeText.getText().toString().trim();
                PrefsHelper.putString(CodeVarificationActivity.this, "country_code", countryCode);
                // Only "country_code" and "mobile" are written at this point. "mobile_num" is
                // written only after a confirmed send (onResponse or onResult).
                PrefsHelper.putString(CodeVarificationActivity.this, "mobile", mobileNumber);
                mobileNumberText.setText(countryCode + mobileNumber);

                // Chooses the path by the code just picked: phone auth for any non-empty code
                // other than "+91", the server otherwise.
                if (!countryCode.equalsIgnoreCase("") && !countryCode.equalsIgnoreCase("+91")) {
                    phoneAuth.sendCodeWithOptions(countryCode, mobileNumber);
                    CommonUtil.showLoadingSimple(loadingDialog, CodeVarificationActivity.this, "Loading", false);
                } else {
                    sendVerificationCode(countryCode, mobileNumber);
                }

                CommonUtil.hideKeyboard(CodeVarificationActivity.this);

        }

    }


    /**
     * Finishes this screen and opens LoginActivity once. Cancelling the number dialog always
     * leaves verification.
     */
    private void onCountryDialogCancelled(DialogInterface dialog) {
        finish();
        startActivity(new Intent(CodeVarificationActivity.this,LoginActivity.class));
    }


    /**
     * ViewAnimationUtils.createCircularReveal needs API 21 (Lollipop), so the reveal animation
     * runs only from that level up.
     */
    private void onCountryDialogShown(View content, DialogInterface dialog) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            countryDialog.show();
        } else {
            animateCircularReveal(content, true, null);
        }
    }

    @SuppressLint("SetTextI18n")
    private void showCountryDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(CodeVarificationActivity.this);
        View content = LayoutInflater.from(this).inflate(R.layout.dialog_resendcode_country_dialog, null);
        TextView toolbar = (TextView) content.findViewById(R.id.toolbar);
        toolbar.setText("Mobile Number");
        dialogLayout = content.findViewById(R.id.dialog_parent);
        // Closes any loading dialog still open, so it does not sit over the number dialog.
        CommonUtil.closeDialog(loadingDialog);
        dialogPositiveButton = content.findViewById(R.id.dialog_pos_btn);
        // The request button starts disabled, and the text watcher below enables it only for a
        // plausible length.
        setRequestButtonState(0);
        mobileInput = content.findViewById(R.id.entertext);
        mobileInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Counts the raw characters, leading zeros included, while onRequestOtpClicked
                // counts after stripping them. For example, "0987654321" enables the button for
                // "+91" but becomes 9 digits when checked, and is then rejected.
                if((countryCodeText.getText().toString().trim().equalsIgnoreCase("+91") && charSequence.length() == 10) || (!countryCodeText.getText().toString().trim().equalsIgnoreCase("+91") && (charSequence.length() > 4 && charSequence.length() <= 15 ))){
                    setRequestButtonState(1);
                }
                else{
                    setRequestButtonState(0);
                }
                 // Limit input length by country: 10 digits for India, 15 otherwise
                 if(countryCodeText.getText().toString().trim().equalsIgnoreCase("+91")) {
                    InputFilter [] FilterArray = new InputFilter[1];
                    FilterArray[0] = new InputFilter.LengthFilter(10);
                    mobileInput.setFilters(FilterArray);
                }
                 else if (!countryCodeText.getText().toString().trim().equalsIgnoreCase("+91")){
                     InputFilter [] FilterArray = new InputFilter[1];
                     FilterArray[0] = new InputFilter.LengthFilter(15);
                     mobileInput.setFilters(FilterArray);
                 }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        countryCodeLayout = (RelativeLayout) content.findViewById(R.id.relative_countryCode);
        countryCodeText = (TextView) countryCodeLayout.findViewById(R.id.countryCode);

        dialogPositiveButton.setText("Request OTP");
        countryCodeLayout.setOnClickListener(this);
        dialogPositiveButton.setOnClickListener(view -> onRequestOtpClicked(view));
        builder.setView(content);
        countryDialog = builder.create();
        // Touching outside cannot dismiss the dialog, so the back key is the only way to cancel
        // it.
        countryDialog.setCanceledOnTouchOutside(false);
        // The cancel handler is attached only when no number has been entered or stored. In that
        // case cancelling returns to login, because there is nothing to verify. Otherwise
        // cancelling just closes the dialog.
        if(enteredNumber.isEmpty() && mobileNumber.isEmpty()){
            CommonUtil.log(CommonUtil.LogLevel.ERROR,"isbackpressSocialCheck ", " eTextString " + enteredNumber + " mobile " + mobileNumber);
            countryDialog.setOnCancelListener(dialog -> onCountryDialogCancelled(dialog));
        }
        countryDialog.setOnShowListener(dialog -> onCountryDialogShown(content, dialog));
        countryDialog.show();

    }


    /**
     * Any value other than 0 enables the button. 0 disables it and shows it grey with black text.
     */
    private void setRequestButtonState(int enabled) {
        if (enabled == 0) {
            dialogPositiveButton.setEnabled(false);
            dialogPositiveButton.setBackgroundColor(ContextCompat.getColor(this, R.color.grey_link));
            dialogPositiveButton.setTextColor(ContextCompat.getColor(this, R.color.black));
        } else {
            dialogPositiveButton.setEnabled(true);
            dialogPositiveButton.setBackground(ContextCompat.getDrawable(CodeVarificationActivity.this, R.drawable.submit_buttonstates5));
            dialogPositiveButton.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean isSuccess) {

        // An empty reply skips all parsing and only shows a generic error and closes the loading
        // dialog.
        if (!response.isEmpty()) {
            switch (requestType) {
                case VERIFY_CODE:
                    CommonUtil.closeDialog(loadingDialog);
                    try {
                        // Clearing the field lets the user type a new code. The resulting length-0
                        // change does not submit.
                        codeInput.setText("");
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("success") == 0) {
                            // Html.fromHtml with flags exists only from API 24 (N), so older
                            // devices use the one-argument form.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtil.showWarningSnackbar(parentLayout, "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtil.showWarningSnackbar(parentLayout, "" + Html.fromHtml(jsonObject.getString("message")));
                            }

                        } else if (jsonObject.getInt("success") == 1) {
                            String clientid = "";
                            // client_id is optional in the reply, so an empty string is stored
                            // when it is absent.
                            if (jsonObject.has("client_id")) {
                                clientid = jsonObject.getString("client_id");
                            }

                            // These flags are written before SelectMainCat starts, so later
                            // screens can see that verification is done. finish removes this
                            // screen from the back stack.
                            PrefsHelper.putInt(CodeVarificationActivity.this, "mobile_verification", 1);
                            PrefsHelper.putString(CodeVarificationActivity.this, "client_id", clientid);
                            CommonUtil.showToast(CodeVarificationActivity.this, jsonObject.getString("message"));
                            startActivity(new Intent(CodeVarificationActivity.this, SelectMainCat.class));
                            finish();
                        } else {
                            CommonUtil.log(CommonUtil.LogLevel.ERROR, "CODE VARIF", "not varified ");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A reply that is not valid JSON, or lacks "success", goes here with the
                        // last request's parameters.
                        CommonUtil.handleRequestError(CodeVarificationActivity.this, requestType, requestParams, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    CommonUtil.hideKeyboard(CodeVarificationActivity.this);
                    break;
                case SEND_VERIFICATION_CODE:
                    CommonUtil.closeDialog(loadingDialog);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // When the send fails, the message goes into the number dialog if that
                        // dialog is still open, so the user can correct the number there.
                        if (jsonObject.getInt("success") == 0) {
                            // Show the error inside the number dialog while it is open
                            if (countryDialog !=null && countryDialog.isShowing()) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    CommonUtil.showWarningSnackbar(dialogLayout, "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    CommonUtil.showWarningSnackbar(dialogLayout, "" + Html.fromHtml(jsonObject.getString("message")));
                                }
                            } else {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    CommonUtil.showWarningSnackbar(parentLayout, "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                                } else {
                                    CommonUtil.showWarningSnackbar(parentLayout, "" + Html.fromHtml(jsonObject.getString("message")));
                                }
                            }

                        } else {
                            // A confirmed send is the first point where the number and code are
                            // written to "mobile_num" and "country_code". Later resends and
                            // verifyCode read them from there.
                            PrefsHelper.putString(this, "mobile_num", mobileNumber);
                            PrefsHelper.putString(CodeVarificationActivity.this, "country_code", countryCode);
                            mobileNumberText.setText(countryCode + mobileNumber);

                            if (countryDialog !=null && countryDialog.isShowing()) {
                                countryDialog.dismiss();
                            }
                            CommonUtil.showSnackbar(parentLayout, "Code sent Successfully");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.handleRequestError(CodeVarificationActivity.this, requestType, requestParams, response, e);
                    }
                    CommonUtil.hideKeyboard(CodeVarificationActivity.this);
                    break;

                // Handles the server's answer to a phone-auth uid and completes the same way as
                // VERIFY_CODE, but does not clear the code field or hide the keyboard.
                case MOBILE_VERIFY_FCM:
                    CommonUtil.closeDialog(loadingDialog);
                    try {
                        final JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getInt("success") == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtil.showWarningSnackbar(parentLayout, "" + Html.fromHtml(jsonObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                            } else {
                                CommonUtil.showWarningSnackbar(parentLayout, "" + Html.fromHtml(jsonObject.getString("message")));
                            }
                        } else if (jsonObject.getInt("success") == 1) {
                            String clientid = "";
                            if (jsonObject.has("client_id")) {
                                clientid = jsonObject.getString("client_id");
                            }
                            PrefsHelper.putString(CodeVarificationActivity.this, "client_id", clientid);
                            PrefsHelper.putInt(CodeVarificationActivity.this, "mobile_verification", 1);
                            CommonUtil.showToast(CodeVarificationActivity.this, jsonObject.getString("message"));
                            startActivity(new Intent(CodeVarificationActivity.this, SelectMainCat.class));
                            finish();
                        } else {
                            CommonUtil.log(CommonUtil.LogLevel.ERROR, "CODE VARIF", "not varified ");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.handleRequestError(CodeVarificationActivity.this, requestType, requestParams, response, e);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } else {
            CommonUtil.showSnackbar(parentLayout, "Something went wrong");
            CommonUtil.closeDialog(loadingDialog);

        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onResult(Boolean isSuccess, String status, String country_Code,String mobile) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "Mobile Verification ", "getFireBasePhoneVerification(isSuccess,message,mobile)= " + isSuccess + "," + status + "," + mobileNumber);
          CommonUtil.closeDialog(loadingDialog);
         CommonUtil.closeDialog(loadingDialog);
         // Resets the code field after every phone-auth result, so a failed 6-digit code must be
         // typed again.
         codeInput.setText("");

        if (isSuccess) {
            // On success the status carries the phone-auth user id
            verifyMobileWithServer(countryCode, mobile, status);
        } else if (status.equalsIgnoreCase("onCodeSent")) {

          // Takes the country code reported by phone auth and stores the number, because a send
          // through phone auth is never confirmed in onResponse.
          countryCode = country_Code;
        PrefsHelper.putString(this,"mobile_num",mobile);
        autoVerifyText.setText("One Time Password (OTP) has been sent to");
            mobileNumberText.setText(countryCode + mobile);

            // Dismisses the number dialog once the code is sent, so the user moves on to typing
            // the code.
            if (countryDialog !=null && countryDialog.isShowing()) {
                CommonUtil.showSnackbar(dialogLayout, "Code Sent Successfully");
                countryDialog.dismiss();
            }else{
                CommonUtil.showSnackbar(parentLayout, "Code Sent Successfully");
            }


        } else if (status.equalsIgnoreCase("onVerificationFailed")) {
            // Warnings appear inside the number dialog while it is open, so the user can enter
            // another number without closing it.
            if (countryDialog !=null && countryDialog.isShowing()) {
                CommonUtil.showWarningSnackbar(dialogLayout, "Number not verified please use another one");
            }else{
                autoVerifyText.setText("Number not verified please use another one");
                CommonUtil.showWarningSnackbar(parentLayout, "Number not verified please use another one");

            }

        } else if (status.equalsIgnoreCase("failure")) {
            if (countryDialog !=null && countryDialog.isShowing()) {
                CommonUtil.showWarningSnackbar(dialogLayout, "Code Mismatch");
            }else{
                CommonUtil.showWarningSnackbar(parentLayout, "Code Mismatch");

            }
        }
        else if (status.equalsIgnoreCase("connection")) {
            if (countryDialog !=null && countryDialog.isShowing()) {
                CommonUtil.showWarningSnackbar(dialogLayout, "Connection lost please try again");
            }else{
                CommonUtil.log(CommonUtil.LogLevel.ERROR,"loading ", "loading here failure" );
                autoVerifyText.setText("Connection lost please try again");
                CommonUtil.showWarningSnackbar(parentLayout, "Connection lost please try again");

            }
        }
    }



    // Entered number without leading zeros
    public String getMobileInput() {
        // The regex removes leading zeros but keeps a lone zero. For example, "0049" becomes "49"
        // and "000" becomes "0", because the lookahead (?!$) stops the match before the last
        // character.
        return new StringBuilder().append(mobileInput.getText().toString().trim().replaceAll("^0+(?!$)", "")).toString();
    }

    @Override
    public void getMobileEmailValue(String mobileEmailValue, String IsdCode, String user_id) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR,"Login ", "getMobileEmailValue value=" + mobileEmailValue + " isd_code= " + IsdCode +" user_id "+user_id );
         mobileNumber = mobileEmailValue;
         countryCode = IsdCode;
         userId = user_id;
         // Sends a new code only for a non-"+91" code, then closes the dialog through its static
         // activeDialog reference.
         checkFirebaseVerification();
        ChangeNumberDialog.activeDialog.dismiss();
    }

    /**
     * Asks the server to send a code. The reply is handled under SEND_VERIFICATION_CODE.
     */
    void sendVerificationCode(String isd_code, String edtPhone) {
        CommonUtil.hideKeyboard(CodeVarificationActivity.this);
        if (ConnectivityHelper.getInstance(CodeVarificationActivity.this).isNetworkAvailable()) {
            // enteredNumber records the number actually sent, which showCountryDialog checks when
            // deciding whether cancelling should return to login.
            enteredNumber = edtPhone;
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", PrefsHelper.getString(CodeVarificationActivity.this, "user_id"));
            requestParams.add("phone", enteredNumber);
            requestParams.add("isd_code", isd_code);
            AsyncTask<String, Void, String> request = new ServiceRequestTask(CodeVarificationActivity.this, CommonUtil.getServicesUrl(CodeVarificationActivity.this) + "/app/client_services/module_login.php/send_code", requestParams, CommonUtil.RequestType.SEND_VERIFICATION_CODE, CodeVarificationActivity.this);
            CommonUtil.showLoadingSimple(loadingDialog, CodeVarificationActivity.this, "Loading", false);
            // The number is stored only once the server confirms the send (see onResponse).
            request.execute();
        } else {
            CommonUtil.showNoInternetSnackbar(parentLayout);
        }
    }


    /**
     * With isFab true, plays a circular reveal that grows from the centre of the view. With isFab
     * false, it shrinks and then dismisses the given dialog, which must then be non-null.
     */
    public void animateCircularReveal(View content, boolean isFab, AlertDialog dialog) {
        final View reveal = content.findViewById(R.id.reveal);

        Animator anim;
        int w = reveal.getWidth();
        int h = reveal.getHeight();
        // Half the diagonal, so the circle reaches the corners. >>2 divides each square by 4, e.g.
        // w=400 and h=300 give sqrt(40000+22500)=250.
        final float fullRadius = (float) Math.sqrt((w * w >> 2) + (h * h >> 2));
        int x = w / 2;
        int y = h / 2;
        if (isFab) {
            anim = ViewAnimationUtils.createCircularReveal(reveal, x, y, 0, fullRadius);
            reveal.setVisibility(View.VISIBLE);
        } else {
            // In the shrinking case the view is hidden and the dialog dismissed only after the
            // animation ends, so the dialog stays visible while the circle closes.
            anim = ViewAnimationUtils.createCircularReveal(reveal, x, y, fullRadius, 0);
            anim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    dialog.dismiss();
                    reveal.setVisibility(View.INVISIBLE);
                }
            });
        }

        anim.start();

    }
    /**
     * Checks a code on the server path. The code is read from codeInput, and the phone from the
     * "mobile_num" preference.
     */
    public void verifyCode(String txt) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR,"verifyUser ", " " +txt );
        String code = codeInput.getText().toString().trim();
        // An empty field shows a warning and makes the field usable again instead of sending.
        if(code.length() == 0){
            CommonUtil.showWarningSnackbar(parentLayout, "Please enter the verification code");
            codeInput.setEnabled(true);
            codeInput.setFocusable(true);
        }else {
            requestParams = new FormBody.Builder();
            requestParams.add("user_id", PrefsHelper.getString(CodeVarificationActivity.this, "user_id"));
            requestParams.add("phone", PrefsHelper.getString(CodeVarificationActivity.this, "mobile_num"));
            // The country code is sent as "+91", the only code for which this server path is
            // chosen by the text watcher.
            requestParams.add("isd_code", "+91");
            requestParams.add("code", code);

            // The request is sent only when a network is available. Offline, the method returns
            // with no message and no loading dialog.
            if (ConnectivityHelper.getInstance(CodeVarificationActivity.this).isNetworkAvailable()) {
                AsyncTask<String, Void, String> request = new ServiceRequestTask(CodeVarificationActivity.this, CommonUtil.getServicesUrl(CodeVarificationActivity.this) + "/app/client_services/module_login.php/verify_resend_code", requestParams, CommonUtil.RequestType.VERIFY_CODE, CodeVarificationActivity.this);
                CommonUtil.showLoadingSimple(loadingDialog, CodeVarificationActivity.this, "Loading", false);
                request.execute();

            }
        }
    }

    @Override
    public void onBackPressed() {
        if(countryDialog !=null && countryDialog.isShowing()){
           countryDialog.dismiss();
            finish();
        }
        if(ChangeNumberDialog.activeDialog!=null && ChangeNumberDialog.activeDialog.isShowing()){
            ChangeNumberDialog.activeDialog.dismiss();
            finish();
        }
        finish();
        startActivity(new Intent(CodeVarificationActivity.this,LoginActivity.class));
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_editNumber:
                   if(codeInput.getText().length() > 0){
                       codeInput.setText("");
                   }
                showCountryDialog();
                break;
            case R.id.btn_resend:
               if (PrefsHelper.getString(CodeVarificationActivity.this, "mobile_num").length() > 0) {

                    // The server path is chosen if the code is empty or "+91", or the stored number
                    // contains "+91". Otherwise phone auth resends.
                    if(countryCode.equalsIgnoreCase("") || countryCode.equalsIgnoreCase("+91") || PrefsHelper.getString(CodeVarificationActivity.this, "mobile_num").contains("+91") ){
                        // The server resend uses the mobileNumber field, while the phone-auth
                        // branch below reads the number from preferences.
                        sendVerificationCode(countryCode, mobileNumber);
                    }
                    else{
                        phoneAuth.sendCode(countryCode, PrefsHelper.getString(CodeVarificationActivity.this, "mobile_num"));
                        CommonUtil.showLoadingSimple(loadingDialog, CodeVarificationActivity.this, "Loading", false);
                    }

                } else {
                   showCountryDialog();
                }
                break;

        }
    }
}
