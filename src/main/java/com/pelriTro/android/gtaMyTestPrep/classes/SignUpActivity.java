/*
 * Collects a new user's name, email, mobile number, country code and password, checks them on the
 * device, and posts them as a form to the server's signup endpoint. A tap on the sign-up button
 * runs validateInput, then two more checks in onClick, then builds the form and starts a
 * ServiceRequestTask with this activity as its listener. onResponse gets the reply, dismisses the
 * shared progress dialog, and either stores the account details in preferences and opens code
 * verification, or shows the server's message. The entered values are also kept in public static
 * fields, and leaving by back or by the login link returns to LoginActivity.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.customViews.ShowHidePasswordEditText;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import prefs.PrefsHelper;

import java.util.Objects;
import java.util.regex.Pattern;

import listeners.ResponseListener;

import org.json.JSONObject;

/*
*  Class : SignUpActivity
*  Description : Activity which allows application users to enter the details to sign up for the application
* */
public class SignUpActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    TextView loginLink, signUpLabel, countryCodeView;
    EditText nameField, emailField, mobileField;
    ShowHidePasswordEditText passwordField;
    Button signUpButton;
    RelativeLayout parentLayout, countryCodeLayout;
    CustomTextviews userIconView, emailIconView, phoneIconView, passwordIconView;
    /**
     * These are static, so they outlive the activity instance. They are filled in onClick just
     * before a request is sent, and every getMobileNumber call rewrites mobileNumber.
     */
    public static String userEmail;
    public static String userName;
    public static String mobileNumber;
    public static String userPassword;
    public static String deviceId;
    ServiceRequestTask signUpTask;
    /**
     * Kept as a field so onResponse can pass the same parameters to the error handler when the
     * reply cannot be parsed.
     */
    FormBody.Builder requestParams;
    TextView termsText;
    View footerView;
    /**
     * One dialog is reused for every request: it is shown just before the task executes and
     * dismissed at the start of onResponse.
     */
    private Dialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        // The dialog must exist before any click can start a request, so it is created before
        // initViews wires the click listeners.
        progressDialog = new Dialog(this);
        initViews();
        // Read once per creation and sent as device_id with the signup form.
        deviceId = CommonUtil.getAndroidId(this);
    }

    /*
     *  Method      : initViews
     *  Params      : none
     *  Description : This method is used to initialize all the fields and labels views and textviews
     *  Return type : void
     * */
    public void initViews() {
        loginLink = (TextView) findViewById(R.id.tv_aleadyMember);
        signUpLabel = (TextView) findViewById(R.id.tv_signUp);
        emailField = (EditText) findViewById(R.id.et_email);
        nameField = (EditText) findViewById(R.id.et_name);
        mobileField = (EditText) findViewById(R.id.et_mobNumber);
        passwordField = (ShowHidePasswordEditText) findViewById(R.id.et_password);
        termsText = (TextView) findViewById(R.id.tv_terms_conditons);
        signUpButton = (Button) findViewById(R.id.btn_signUp);
        countryCodeLayout = (RelativeLayout) findViewById(R.id.relative_countryCode);
        countryCodeLayout.setOnClickListener(this);

        footerView = findViewById(R.id.footer);
        CommonUtil.setWhiteLabelVisibility(this, footerView);

        // The stored "privacy_policy" URL is used for both the Terms link and the Privacy Policy
        // link below, so both open the same page.
        String policyUrl = PrefsHelper.getString(this, "privacy_policy");

        // &#38; is the HTML entity for an ampersand, so the rendered text reads "Terms & Privacy
        // Policy."
        String termsLink = String.format("<a href=\"%s\">Terms</a> &#38; ", policyUrl);
        String privacyLink = String.format("<a href=\"%s\">Privacy Policy.</a> ", policyUrl);

        String finalText = "By submitting this form, you agree to The " + termsLink + privacyLink;

        CommonUtil.setFont(this, termsText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
        // Html.fromHtml turns the anchors into link spans. The movement method on the next line is
        // needed for taps on those spans to open the links; without it the text shows but does not
        // respond.
        termsText.setText(Html.fromHtml(finalText));
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        // Looked up inside the country-code row rather than the whole layout, so this id only has
        // to be unique within that row.
        countryCodeView = (TextView) countryCodeLayout.findViewById(R.id.countryCode);
        passwordIconView = (CustomTextviews) findViewById(R.id.pswrd_icon_txt);
        emailIconView = (CustomTextviews) findViewById(R.id.email_icon_txt);
        phoneIconView = (CustomTextviews) findViewById(R.id.phone_icon_txt);
        userIconView = (CustomTextviews) findViewById(R.id.user_icon_txt);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        signUpButton.setOnClickListener(this);
        loginLink.setOnClickListener(this);
        CommonUtil.setFont(this, emailIconView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT_K12, 0);
        CommonUtil.setFont(this, passwordIconView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT_LOGIN, 0);

        CommonUtil.setFont(this, userIconView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT_K12, 0);
        CommonUtil.setFont(this, phoneIconView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT_K12, 0);

        CommonUtil.setFont(this, signUpLabel, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.BEBAS, 0);
    }

    @Override
    public void onClick(View view) {
        // Only the login link and the sign-up button have branches; any other view id passes
        // through the switch with no action.
        switch (view.getId()) {
            case R.id.tv_aleadyMember:
                startActivity(new Intent(this, LoginActivity.class));
                // finish() removes this screen, so pressing back from login does not return to
                // sign up.
                finish();
                break;
            case R.id.btn_signUp:
                if (validateInput()) {
                    if (emailField.getText().toString().trim().split("@")[1].split("\\.")[0].equals("yopmail")) {
                        CommonUtil.showMessage(parentLayout, "Please enter another email address");
                    } else {
                        // Repeats the length check on the trimmed password, whereas validateInput
                        // counted the raw text. "  abc  " has 7 raw characters and passes there,
                        // but it trims to 3 and is stopped here.
                        if (Objects.requireNonNull(passwordField.getText()).toString().trim().length() < 6) {
                            CommonUtil.showMessage(parentLayout, "Password should be minimum of 6 characters.");
                            passwordField.requestFocus();
                        } else {
                            userEmail = emailField.getText().toString().trim();
                            userName = nameField.getText().toString().trim();
                            String mobile = getMobileNumber();
                            String countryCode = countryCodeView.getText().toString().trim();
                            // The normalized number is saved under "mobile" before the
                            // connectivity check, so it is stored even when no request is sent.
                            PrefsHelper.putString(this, "mobile", mobile);
                            userPassword = passwordField.getText().toString().trim();

                            if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {

                                // A new builder for each attempt keeps parameters from an earlier
                                // tap from being sent again.
                                requestParams = new FormBody.Builder();
                                requestParams.add("name", userName);
                                requestParams.add("email", userEmail);
                                // Calls getMobileNumber again rather than using the local mobile;
                                // both strip leading zeros from the same field.
                                requestParams.add("mobile", getMobileNumber());
                                requestParams.add("password", userPassword);
                                requestParams.add("device_id", deviceId);
                                requestParams.add("isd_code", countryCode);
                                // Saved under a temporary key before any reply arrives; the full
                                // set of account keys is written only after a successful response.
                                PrefsHelper.putString(this, "temp_username", userEmail);
                                signUpTask = new ServiceRequestTask(this, CommonUtil.getServicesUrl(this) + "/app/client_services/module_login.php/signup", requestParams, CommonUtil.RequestType.SIGNUP_SERVICE, this);
                                // Shown before execute so it is visible while the request runs;
                                // onResponse dismisses it first, whatever the outcome.
                                CommonUtil.showLoadingSimple(progressDialog, this, null, false);
                                signUpTask.execute();
                            } else {
                                CommonUtil.showNoInternetSnackbar(parentLayout);
                            }
                        }
                    }
                }

                break;
        }
    }


    /*
     *  Method      : validateInput
     *  Params      : none
     *  Description : This method is used to validate the inputs entered by the application user
     *  Return type : boolean
     * */
    private boolean validateInput() {
        // Checks run in screen order and stop at the first failure, which focuses that field and
        // shows its message, so the user sees one problem at a time.
        if (nameField.getText().toString().trim().length() == 0) {
            String msg = getString(R.string.chkMsg1);
            nameField.requestFocus();
            CommonUtil.showMessage(parentLayout, msg);
            return false;
        }

        if (emailField.getText().toString().trim().length() == 0) {
            String msg = getString(R.string.chkMsg2);
            emailField.requestFocus();
            CommonUtil.showMessage(parentLayout, msg);
            return false;
        }

        if (emailField.getText().toString().trim().length() != 0) {
            // The pattern is compiled from a string resource on each call and must match the whole
            // trimmed address, not just a part of it.
            Pattern p = Pattern.compile(getString(R.string.email_reg));
            // Check if pattern matches
            if (p.matcher(emailField.getText().toString().trim()).matches()) {
            } else {
                // If pattern doesn't match
                String msg = getString(R.string.chkMsg7);
                emailField.requestFocus();
                CommonUtil.showMessage(parentLayout, msg);
                return false;
            }

            // Uses the number after leading zeros are stripped. "000" becomes "0", so it still
            // counts as non-empty.
            if (getMobileNumber().length() == 0) {
                String msg = getString(R.string.chkMsg3);
                mobileField.requestFocus();
                CommonUtil.showMessage(parentLayout, msg);
                return false;
            } else if (mobileField.getText().toString().trim().contains(".")) {
                String msg = getString(R.string.chkMsg8);
                mobileField.requestFocus();
                CommonUtil.showMessage(parentLayout, msg);
                return false;
            }

            if (Objects.requireNonNull(passwordField.getText()).toString().length() == 0) {
                String msg = getString(R.string.chkMsg4);
                passwordField.requestFocus();
                CommonUtil.showMessage(parentLayout, msg);
                return false;
            } else {
                // Counts untrimmed characters, so spaces count towards the six here.
                if (passwordField.getText().toString().length() < 6) {
                    passwordField.requestFocus();
                    CommonUtil.showMessage(parentLayout, "Password should be minimum of 6 characters");
                    return false;
                }
            }
        }

        return true;
    }

    /*
     *  Method      : onResponse
     *  Params      : response, requestType, succeeded
     *  Description : This method is implemented from ResponseListener which is used to get the service response from server
     *  Return type : void
     * */
    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean succeeded) {
        CommonUtil.dismissDialog(progressDialog);
        // An empty body gets a generic warning and no parsing.
        if (response.isEmpty()) {
            CommonUtil.showWarningSnackbar(parentLayout, "Something went wrong. Please try later.");
        } else {
            // After the dialog closes, replies for any other request type are ignored.
            if (requestType == CommonUtil.RequestType.SIGNUP_SERVICE) {
                try {
                    JSONObject responseObject = new JSONObject(response);
                    // Only a success value of exactly 1 counts as a created account; any other
                    // number shows the server's message. A missing key throws and goes to the
                    // catch block.
                    if (responseObject.getInt("success") == 1) {
                        PrefsHelper.putString(this, "user_id", responseObject.getString("user_id"));
                        PrefsHelper.putString(this, "mobile_num", getMobileNumber());
                        PrefsHelper.putString(this, "country_code", countryCodeView.getText().toString().trim());
                        PrefsHelper.putString(this, "name", userName);
                        PrefsHelper.putString(this, "user_name", emailField.getText().toString().trim());
                        // The email and password are read again from the fields at reply time, not
                        // from the static copies taken at submission.
                        PrefsHelper.putString(this, "password", Objects.requireNonNull(passwordField.getText()).toString().trim());
                        // The next step is code verification; finish() keeps this form off the
                        // back stack.
                        startActivity(new Intent(this, CodeVarificationActivity.class));
                        finish();
                    } else {
                        // The flags overload of Html.fromHtml exists only from API 24 (N), so
                        // older devices use the single-argument form. Concatenating with "" turns
                        // the styled result into plain text.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            CommonUtil.showMessage(parentLayout, "" + Html.fromHtml(responseObject.getString("message"), Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            CommonUtil.showMessage(parentLayout, "" + Html.fromHtml(responseObject.getString("message")));
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // Failures from new JSONObject, getInt or getString land here and are handed
                    // on with the request parameters and the raw body.
                    CommonUtil.handleResponseError(this, requestType, requestParams, response, ex);
                }
            }
        }
    }

    public String getMobileNumber() {
        // "^0+(?!$)" removes a run of leading zeros unless that run reaches the end of the string.
        // For example, "00123" becomes "123" and "000" becomes "0". The result is also stored in
        // the static mobileNumber.
        mobileNumber = (mobileField.getText().toString().trim()).replaceAll("^0+(?!$)", "");
        return mobileNumber;
    }

    @Override
    public void onBackPressed() {
        // Login is opened after the default back handling, and finish() ensures this screen does
        // not remain.
        super.onBackPressed();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }
}
