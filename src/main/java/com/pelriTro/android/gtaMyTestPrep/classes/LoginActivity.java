/*
 * Runs the app's sign-in screen: username and password login, Facebook and Google social login,
 * and the entry points to forgot-password and sign-up. Each login path builds an OkHttp form,
 * stores a temporary username, shows the shared progress dialog and starts a ServiceRequestTask
 * with this activity as its listener. Results come back through onResponse, which dispatches on
 * the RequestType the task was built with. A successful login writes the server's profile and
 * feature flags into PrefsHelper, then navigateToNextScreen reads two of those flags to pick the
 * next activity and finishes this one.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import imaging.ImageLoader;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.widget.LoginButton;
import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.customViews.ShowHidePasswordEditText;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.New_OTP_Screen;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.material.snackbar.Snackbar;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import com.google.android.gms.common.api.ApiException;

import okhttp3.FormBody;

import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import dialogs.ChangeNumberDialog;

import prefs.GlobalState;
import prefs.PrefsHelper;

import java.util.Arrays;
import java.util.Objects;

import listeners.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for its own buttons, the ResponseListener for every
 * ServiceRequestTask it starts, and the ChangeNumberListener for the forgot-password dialog.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener, ResponseListener, ChangeNumberDialog.ChangeNumberListener {
    /**
     * Registered on facebookLoginButton in onCreate. On success it asks the Graph API for the
     * user's profile and turns that profile into a social_login request; cancel and error only
     * log, or show a snackbar when offline.
     */
    private final FacebookCallback<LoginResult> facebookLoginCallback = new FacebookCallback<LoginResult>() {
        // Runs when the Graph "me" request completes. A response with an error shows a generic
        // snackbar and sends nothing.
        private void handleGraphResult(JSONObject object, GraphResponse response) {
            try {
                // Needs both a non-null response and no Graph error; a null response is treated
                // the same as a failed one.
                if (response != null && response.getError() == null) {
                    // A null profile object throws NullPointerException here; the catch below only
                    // prints the stack trace, so the user sees no message and no request is sent.
                    Objects.requireNonNull(object);
                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "params",
                            "email= " + object);

                    CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "params",
                            "email= " + object.optString("email") + " id= " + object.optString("id")
                                    + " name= " + object.optString("name") + " gender= " + object.optString("gender")
                                    + " is verified = " + object.optBoolean("is_verified"));

                    // A fresh builder per attempt, so fields from an earlier Facebook or Google
                    // attempt never carry over into this request.
                    socialLoginParams = new FormBody.Builder();
                    socialLoginParams.add("action", "social_login");
                    socialLoginParams.add("social_id", object.optString("id"));
                    socialLoginParams.add("email", object.optString("email"));
                    socialLoginParams.add("social_type", "facebook");
                    socialLoginParams.add("name", object.optString("name"));
                    socialLoginParams.add("gender", object.optString("gender"));
                    // Sent as the text "true" or "false"; optBoolean gives false when the key is
                    // absent.
                    socialLoginParams.add("verified", "" + object.optBoolean("is_verified"));
                    // Sends the stored "id" preference as the referrer, which is separate from the
                    // "user_id" preference written on login.
                    socialLoginParams.add("refer_id", PrefsHelper.getString(LoginActivity.this, "id"));
                    // The offline check happens only after the Graph call has already succeeded,
                    // so the Facebook login itself can complete while the server request is
                    // skipped.
                    if (ConnectivityHelper.getInstance(LoginActivity.this).isConnected()) {
                        // Remembers the Facebook email as the pending username before the request
                        // starts, in the same way the password and Google paths do.
                        PrefsHelper.putString(LoginActivity.this, "temp_username", object.optString("email"));
                        // Uses getBaseUrl and the social_login endpoint, unlike the password
                        // login, which posts to getWebUrl. Tagging the task FACEBOOK_LOGIN sends
                        // its reply to the shared social branch of onResponse.
                        socialLoginTask = new ServiceRequestTask(LoginActivity.this,
                                CommonUtil.getBaseUrl(LoginActivity.this) + "/app/client_services/module_login.php/social_login",
                                socialLoginParams,
                                CommonUtil.RequestType.FACEBOOK_LOGIN,
                                LoginActivity.this);
                        // The loader is shown before execute so it is already up when the response
                        // arrives; onResponse closes it in the social branch.
                        CommonUtil.showLoadingSimple(progressDialog, LoginActivity.this, null, false);
                        socialLoginTask.execute(new String[0]);
                        // Ends the Facebook session right after the server request starts, so the
                        // next tap on the button starts a new Facebook login.
                        LoginManager.getInstance().logOut();
                    } else {
                        // Nothing is sent in this case, and the Facebook session is not logged
                        // out.
                        CommonUtil.showNoInternetSnackbar(parentLayout);
                    }

                } else {
                    // Covers both a null response and a Graph error.
                    CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
                }
            } catch (Exception ex) {
                // Any exception, including a missing field or a failure while starting the task,
                // is only printed; no dialog or snackbar is shown and the loader may already be
                // open.
                ex.printStackTrace();
            }
        }

        @Override
        public void onCancel() {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "LoginALex", "onCancel");
        }

        @Override
        public void onError(FacebookException error) {

            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "LoginAlex", "onError " + error);
            // Errors are shown to the user only when offline; any other Facebook error is only
            // logged.
            if (!ConnectivityHelper.getInstance(LoginActivity.this).isConnected()) {
                CommonUtil.showNoInternetSnackbar(parentLayout);
            }

        }

        @Override
        public void onSuccess(LoginResult result) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "LoginAlex", "onSuccess");
            // Builds a Graph API request for the signed-in user, using the access token from the
            // login result. Its completion callback is handleGraphResult.
            GraphRequest graphRequest = GraphRequest.newMeRequest(result.getAccessToken(), (object, response) -> handleGraphResult(object, response));
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Login", " graphRequest.getVersion() " + graphRequest.getVersion());
            Bundle parameters = new Bundle();
            // Asks for exactly these profile fields; handleGraphResult reads id, name, email and
            // gender, and picture is requested but not used.
            parameters.putString("fields", "id, name,email,gender,picture");
            graphRequest.setParameters(parameters);
            // Runs off the main thread; handleGraphResult is called when the Graph request
            // finishes.
            graphRequest.executeAsync();
        }
    };
    /**
     * loginTask carries the password login and socialLoginTask carries both Facebook and Google
     * logins; each is replaced on every attempt.
     */
    ServiceRequestTask loginTask, socialLoginTask;
    /**
     * loginSuccess is shared by the LOGIN and FORGOT_PASSWORD branches of onResponse and holds the
     * last "success" value parsed. userType decides whether profile data is saved and navigation
     * happens.
     */
    int loginSuccess, userType;
    /**
     * Holds profile values parsed in onResponse until they are written to preferences. Only betaId
     * starts as ""; the others start as null until a successful response fills them.
     */
    String displayName, themeColour, centerLogo, centerName, userId, profilePic, assignedCourse, betaId = "";
    /**
     * Copied from course_assigned; the social path uses 0 when the key is absent.
     */
    int courseAssigned;
    ImageView facebookButtonImage;
    ImageView googleSignInImage;
    FormBody.Builder loginParams;
    CustomTextviews userIconText, passwordIconText;
    TextView loginText, forgotPasswordText, signUpText, signUpQuestionText;
    LinearLayout orSectionLayout;
    View footerView;
    ImageView logoImage;
    EditText usernameField;
    ShowHidePasswordEditText passwordField;
    Button loginButton;
    /**
     * Captured, trimmed, when the login button is clicked, and written to preferences only after a
     * password login succeeds for user type 0 or 1.
     */
    String username, password;
    GoogleSignInClient googleSignInClient;
    RelativeLayout parentLayout;
    LoginButton facebookLoginButton;
    /**
     * Receives Facebook activity results that onActivityResult forwards for any request code other
     * than 3000.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Replaced on every social attempt, so a Google attempt never reuses Facebook fields such as
     * gender or verified.
     */
    private FormBody.Builder socialLoginParams;
    /**
     * One dialog instance, created in onCreate, is reused as the loader for every request and
     * closed on each response path and in onDestroy.
     */
    private Dialog progressDialog;
    /**
     * Static, so it is shared across instances; onResponse dismisses it only when a
     * forgot-password request returns success 1.
     */
    public static AlertDialog forgotPasswordDialog;

    /**
     * Picks the next screen from values stored by onResponse. mobile_verification is checked
     * first: 0 goes to code verification even when a category is assigned. Only when it is
     * non-zero does cat_assigned 0 lead to category selection; otherwise the dashboard opens. For
     * example, mobile_verification 1 and cat_assigned 0 opens SelectMainCat.
     */
    private void navigateToNextScreen() {
        // The loader is closed before leaving, because this activity finishes right after starting
        // the next screen.
        CommonUtil.closeDialog(progressDialog);
        Intent intent;
        if (PrefsHelper.getInt(this, "mobile_verification") == 0) {
            intent = new Intent(this, CodeVarificationActivity.class);
        } else if (PrefsHelper.getInt(this, "cat_assigned") == 0) {
            Log.e("ALEX111", "onCreate: " + PrefsHelper.getString(this, "user_id"));
            intent = new Intent(this, SelectMainCat.class);
        } else {
            intent = new Intent(this, B2bDashboard.class);
        }
        startActivity(intent);
        // Removes the login screen from the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    /**
     * Takes a View only to fit View.OnClickListener for the error dialog's button; it dismisses
     * CommonUtil's shared alertDialog.
     */
    private static void dismissLoginDialog(View view) {
        CommonUtil.alertDialog.dismiss();
    }

    /**
     * Same as dismissLoginDialog; kept as a separate listener for the forgot-password error
     * dialog.
     */
    private static void dismissForgotDialog(View view) {
        CommonUtil.alertDialog.dismiss();
    }

    /**
     * Same as dismissLoginDialog; used by the Facebook and Google error dialog.
     */
    private static void dismissSocialDialog(View view) {
        CommonUtil.alertDialog.dismiss();
    }

    /**
     * The Facebook LoginButton is built in code and never placed in the layout, so the visible
     * image forwards its click to start the SDK login flow.
     */
    private void onFacebookButtonClick(View view) {
        facebookLoginButton.performClick();
    }

    /**
     * Turns a Google account into a social_login request. A null account is ignored without any
     * message. The id, email and display name must be non-null; requireNonNull throws otherwise,
     * and neither caller catches NullPointerException.
     */
    private void handleGoogleAccount(GoogleSignInAccount account) {
        if (account != null) {
            socialLoginParams = new FormBody.Builder();
            // Unlike the Facebook path, this request has no gender or verified field, and it is
            // sent with no connectivity check.
            socialLoginParams.add("action", "social_login");
            socialLoginParams.add("social_id", Objects.requireNonNull(account.getId()));
            socialLoginParams.add("social_type", "gmail");
            socialLoginParams.add("email", Objects.requireNonNull(account.getEmail()));
            socialLoginParams.add("name", Objects.requireNonNull(account.getDisplayName()));
            socialLoginParams.add("refer_id", PrefsHelper.getString(LoginActivity.this, "id"));
            // Stores the Google email as the pending username, the same way the Facebook path
            // does.
            PrefsHelper.putString(LoginActivity.this, "temp_username", account.getEmail());
            // Uses the same endpoint as Facebook but is tagged GMAIL_LOGIN; onResponse handles
            // both tags in one branch.
            socialLoginTask = new ServiceRequestTask(LoginActivity.this,
                    CommonUtil.getBaseUrl(LoginActivity.this) + "/app/client_services/module_login.php/social_login",
                    socialLoginParams,
                    CommonUtil.RequestType.GMAIL_LOGIN,
                    LoginActivity.this);
            CommonUtil.showLoadingSimple(progressDialog, LoginActivity.this, null, false);
            socialLoginTask.execute(new String[0]);
            // Clears the cached Google account. Without this, onStart would find it through
            // getLastSignedInAccount and send the login again on the next start.
            googleSignInClient.signOut();
        }
    }

    /**
     * Opens the Google account picker. Its result comes back to onActivityResult under request
     * code 3000, which must match the check there.
     */
    private void startGoogleSignIn() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        startActivityForResult(signInIntent, 3000);
    }

    /**
     * Records the current app version code under "appVersion" before leaving the screen; both
     * successful login branches reach navigation only through this method.
     */
    private void saveAppVersionAndNavigate() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "SplashScreen", "init called");

        int versionCode = CommonUtil.getVersionCode(getApplicationContext());
        PrefsHelper.putInt(getApplicationContext(), "appVersion", versionCode);
        navigateToNextScreen();
    }

    /**
     * Handles the replies of every ServiceRequestTask this screen starts and switches on the
     * RequestType each task was created with. An empty response string is treated as a failed
     * request in every branch.
     */
    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean success) {
        JSONObject loginObject;
        View.OnClickListener dialogClickListener;

        switch (requestType) {
            case LOGIN:
                // The loader is closed inside this branch only; for non-empty responses it stays
                // open until a success, failure or error path closes it.
                if (response.isEmpty()) {
                    CommonUtil.closeDialog(progressDialog);
                    dialogClickListener = (View view) -> dismissLoginDialog(view);
                    CommonUtil.showDialog(this, "Error", "Something went wrong. Please try later",
                            dialogClickListener, 1);
                } else {
                    try {
                        JSONObject loginObject2 = new JSONObject(response);
                        // getInt throws when "success" is missing, which sends control to the
                        // JSONException catch below.
                        loginSuccess = loginObject2.getInt("success");
                        // Only 0 counts as a refusal; any other value takes the success path.
                        if (loginSuccess == 0) {
                            CommonUtil.closeDialog(progressDialog);
                            CommonUtil.dismissAlertDialog();
                            // Closes any open shared alert before showing the server's message, so
                            // the two dialogs do not stack.
                            CommonUtil.showSimpleDialog(this, "", loginObject2.getString("message"));
                        } else {
                            // Written before the required fields below are parsed, so it stays
                            // stored even if a later getString fails.
                            if (loginObject2.has("user_id")) {
                                PrefsHelper.putString(LoginActivity.this, "user_id", loginObject2.getString("user_id"));
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                                        "UserId", " " + PrefsHelper.getString(LoginActivity.this, "user_id"));
                            }
                            if (loginObject2.has("beta_id")) {
                                PrefsHelper.putString(LoginActivity.this, "beta_id", loginObject2.getString("beta_id"));
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                                        "BETA_ID", " " + PrefsHelper.getString(LoginActivity.this, "beta_id"));
                            }

                            // From here to client_id every field is required. A missing key throws
                            // JSONException, and the catch shows a toast, but preference writes
                            // made above are kept.
                            userType = loginObject2.getInt("user_type");
                            displayName = loginObject2.getString("name");
                            themeColour = loginObject2.getString("colour");
                            centerLogo = loginObject2.getString("center_logo");
                            userId = loginObject2.getString("user_id");
                            centerName = loginObject2.getString("center_name");
                            // optString falls back to userId when beta_id is absent, so betaId is
                            // never empty on a successful parse unless user_id itself is empty.
                            betaId = loginObject2.optString("beta_id", userId);
                            profilePic = loginObject2.getString("profile_pic");
                            assignedCourse = loginObject2.getString("assign_course");
                            courseAssigned = loginObject2.getInt("course_assigned");
                            String clientId = loginObject2.getString("client_id");
                            // Each optional flag is written only when present; an absent key
                            // leaves the value stored by an earlier login unchanged.
                            if (loginObject2.has("home_menu")) {
                                PrefsHelper.putInt(this, "home_menu", loginObject2.getInt("home_menu"));
                            }
                            if (loginObject2.has("show_gk")) {
                                PrefsHelper.putInt(this, "show_gk", loginObject2.getInt("show_gk"));
                            }
                            if (loginObject2.has("show_scan")) {
                                PrefsHelper.putInt(this, "show_scan",
                                        loginObject2.getInt("show_scan"));
                            }
                            if (loginObject2.has("show_e_book")) {
                                PrefsHelper.putInt(this, "show_e_book",
                                        loginObject2.getInt("show_e_book"));
                            }
                            if (loginObject2.has("show_cz")) {
                                PrefsHelper.putInt(this, "show_cz",
                                        loginObject2.getInt("show_cz"));
                            }
                            if (loginObject2.has("assign_ppt")) {
                                PrefsHelper.putInt(this, "assign_ppt",
                                        loginObject2.getInt("assign_ppt"));
                            }
                            if (loginObject2.has("show_user_profile")) {
                                PrefsHelper.putInt(this, "show_user_profile",
                                        loginObject2.getInt("show_user_profile"));
                            }
                            if (loginObject2.has("show_study_material")) {
                                PrefsHelper.putInt(this, "show_study_material",
                                        loginObject2.getInt("show_study_material"));
                            }
                            if (loginObject2.has("attendance")) {
                                PrefsHelper.putString(this, "attendance",
                                        loginObject2.getString("attendance"));
                            }
                            if (loginObject2.has("upload_sheets")) {
                                PrefsHelper.putInt(this, "upload_sheets",
                                        loginObject2.getInt("upload_sheets"));
                            }
                            if (loginObject2.has("show_online_sesion")) {
                                PrefsHelper.putInt(this, "show_online_sesion",
                                        loginObject2.getInt("show_online_sesion"));
                            }
                            if (loginObject2.has("show_doubt")) {
                                PrefsHelper.putInt(this, "show_doubt",
                                        loginObject2.getInt("show_doubt"));
                            }
                            if (loginObject2.has("e_vocket")) {
                                PrefsHelper.putInt(this, "e_vocket", loginObject2.getInt("e_vocket"));
                            }
                            // Only user types 0 and 1 are saved and allowed through; any other
                            // type gets a generic error toast and stays on this screen.
                            if (userType == 0 || userType == 1) {
                                PrefsHelper.putString(LoginActivity.this, "logo", centerLogo);
                                PrefsHelper.putString(LoginActivity.this, "center_name", centerName);
                                PrefsHelper.putString(LoginActivity.this, "name", displayName);
                                PrefsHelper.putString(LoginActivity.this, "color", themeColour);
                                PrefsHelper.putString(LoginActivity.this, "user_id", userId);
                                PrefsHelper.putString(LoginActivity.this, "profile_pic", profilePic);
                                PrefsHelper.putInt(LoginActivity.this, "user_type", userType);
                                PrefsHelper.putString(LoginActivity.this, "assign_course", assignedCourse);
                                PrefsHelper.putInt(LoginActivity.this, "course_assigned", courseAssigned);
                                // A missing cat_assigned is stored as 0, and navigateToNextScreen
                                // then sends the user to category selection.
                                PrefsHelper.putInt(LoginActivity.this, "cat_assigned", loginObject2.has("cat_assigned") ? loginObject2.getInt("cat_assigned") : 0);
                                // Defaults to 0 when absent, which routes the user to code
                                // verification first.
                                PrefsHelper.putInt(this, "mobile_verification",
                                        loginObject2.has("mobile_verification") ?
                                                loginObject2.getInt("mobile_verification") : 0);
                                // Runs after the write above, so "user_id" ends up holding betaId.
                                // For example, with user_id "12" and beta_id "34", the stored
                                // value is "34"; without beta_id it stays "12".
                                PrefsHelper.putString(LoginActivity.this, "user_id", betaId);
                                // Reads client_id again from the response rather than using the
                                // clientId local; both hold the same value here.
                                CommonUtil.setApiKey(loginObject2.getString("client_id"));
                                PrefsHelper.putString(LoginActivity.this, "client_id", clientId);
                                // username and password are the trimmed values captured when the
                                // login button was clicked.
                                PrefsHelper.putString(LoginActivity.this, "user_name", username);
                                PrefsHelper.putString(LoginActivity.this, "password", password);
                                // Navigation happens only on this path, after every preference
                                // write above has run.
                                saveAppVersionAndNavigate();
                            } else {
                                CommonUtil.closeDialog(progressDialog);
                                CommonUtil.showToast(this, getString(R.string.error_somethign_went_wrong));
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed or incomplete response closes the loader, shows a toast and
                        // passes the raw response and exception to handleResponseError.
                        CommonUtil.closeDialog(progressDialog);
                        CommonUtil.showToast(this, getString(R.string.error_somethign_went_wrong));
                        CommonUtil.handleResponseError(this, requestType, response, e);
                    } catch (Exception ex) {
                        // Any other failure in this branch closes the loader and shows a toast,
                        // without calling handleResponseError.
                        CommonUtil.closeDialog(progressDialog);
                        CommonUtil.showToast(this, getString(R.string.error_somethign_went_wrong));
                    }
                }
                break;
            case FORGOT_PASSWORD:
                // The loader is closed before the response is looked at, so every outcome below
                // leaves it closed.
                CommonUtil.closeDialog(progressDialog);
                if (response.isEmpty()) {
                    dialogClickListener = (View view) -> dismissForgotDialog(view);
                    CommonUtil.showDialog(this, "Error", "Something went wrong. Please try later",
                            dialogClickListener, 1);
                } else {
                    try {
                        JSONObject forgotPasswordObject = new JSONObject(response);
                        loginSuccess = forgotPasswordObject.getInt("success");
                        // Only 1 counts as success here, the reverse of the login branch, which
                        // checks for 0; any other value shows the server's message in a plain
                        // snackbar.
                        if (loginSuccess == 1) {
                            // forgotPasswordDialog is static and must be non-null at this point; a
                            // null value would throw NullPointerException, which the JSONException
                            // catch below does not handle.
                            forgotPasswordDialog.dismiss();
                            CommonUtil.showWarningSnackbar(parentLayout, forgotPasswordObject.getString("message"));
                            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "RESULT", "_Alex" + response);
                        } else {
                            CommonUtil.showSnackbar(parentLayout, "" + forgotPasswordObject.getString("message"));
                        }
                    } catch (JSONException forgetJe) {
                        // A parse failure leaves forgotPasswordDialog open and shows a generic
                        // snackbar.
                        forgetJe.printStackTrace();
                        CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
                    }
                }
                break;
            // Facebook and Google replies share one parser, since both went to the same endpoint.
            case FACEBOOK_LOGIN:
            case GMAIL_LOGIN:
                CommonUtil.closeDialog(progressDialog);
                if (response.isEmpty()) {
                    dialogClickListener = (View view) -> dismissSocialDialog(view);
                    CommonUtil.showDialog(this, "Error", "Something went wrong. Please try later",
                            dialogClickListener, 1);
                } else {
                    try {
                        loginObject = new JSONObject(response);
                        int socialLoginSuccess = loginObject.getInt("success");
                        // Here only 1 is success; any other value shows the server's message,
                        // which may contain HTML.
                        if (socialLoginSuccess == 1) {
                            if (loginObject.has("user_id")) {
                                PrefsHelper.putString(LoginActivity.this, "user_id", loginObject.getString("user_id"));
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "UserId", " " + PrefsHelper.getString(LoginActivity.this, "user_id"));
                            }
                            if (loginObject.has("beta_id")) {
                                PrefsHelper.putString(LoginActivity.this, "beta_id", loginObject.getString("beta_id"));
                                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,
                                        "BETA_ID", " " + PrefsHelper.getString(LoginActivity.this, "beta_id"));
                            }
                            // Unlike the password branch, only user_id is required; every other
                            // profile field falls back to 0 or "" when absent.
                            userType = loginObject.has("user_type") ?
                                    loginObject.getInt("user_type") : 0;
                            // A missing user_id throws, and the catch at the end shows a generic
                            // snackbar.
                            userId = loginObject.getString("user_id");
                            displayName = loginObject.has("name") ? loginObject.getString("name") : "";
                            themeColour = loginObject.has("colour") ? loginObject.getString("colour") : "";
                            centerLogo = loginObject.has("center_logo") ? loginObject.getString("center_logo") : "";
                            centerName = loginObject.has("center_name") ? loginObject.getString("center_name") : "";
                            profilePic = loginObject.has("profile_pic") ? loginObject.getString("profile_pic") : "";
                            assignedCourse = loginObject.has("assign_course") ? loginObject.getString("assign_course") : "";
                            courseAssigned = loginObject.has("course_assigned") ? loginObject.getInt("course_assigned") : 0;
                            String clientId = loginObject.has("client_id") ? loginObject.getString("client_id") : "";
                            if (loginObject.has("home_menu")) {
                                PrefsHelper.putInt(this, "home_menu", loginObject.getInt("home_menu"));
                            }
                            if (loginObject.has("show_gk")) {
                                PrefsHelper.putInt(this, "show_gk", loginObject.getInt("show_gk"));
                            }
                            if (loginObject.has("show_scan")) {
                                PrefsHelper.putInt(this, "show_scan",
                                        loginObject.getInt("show_scan"));
                            }
                            if (loginObject.has("show_doubt")) {
                                PrefsHelper.putInt(this, "show_doubt",
                                        loginObject.getInt("show_doubt"));
                            }
                            if (loginObject.has("show_e_book")) {
                                PrefsHelper.putInt(this, "show_e_book",
                                        loginObject.getInt("show_e_book"));
                            }
                            if (loginObject.has("show_cz")) {
                                PrefsHelper.putInt(this, "show_cz",
                                        loginObject.getInt("show_cz"));
                            }
                            if (loginObject.has("show_study_material")) {
                                PrefsHelper.putInt(this, "show_study_material",
                                        loginObject.getInt("show_study_material"));
                            }
                            // show_doubt is checked and written a second time with the same value,
                            // so the result is the same as the write a few lines above.
                            if (loginObject.has("show_doubt")) {
                                PrefsHelper.putInt(this, "show_doubt",
                                        loginObject.getInt("show_doubt"));
                            }
                            if (loginObject.has("assign_ppt")) {
                                PrefsHelper.putInt(this, "assign_ppt",
                                        loginObject.getInt("assign_ppt"));
                            }
                            if (loginObject.has("show_user_profile")) {
                                PrefsHelper.putInt(this, "show_user_profile",
                                        loginObject.getInt("show_user_profile"));
                            }
                            if (loginObject.has("attendance")) {
                                PrefsHelper.putString(this, "attendance",
                                        loginObject.getString("attendance"));
                            }
                            if (loginObject.has("e_vocket")) {
                                PrefsHelper.putInt(this, "e_vocket",
                                        loginObject.getInt("e_vocket"));
                            }
                            if (loginObject.has("show_online_sesion")) {
                                PrefsHelper.putInt(this, "show_online_sesion",
                                        loginObject.getInt("show_online_sesion"));
                            }
                            if (loginObject.has("upload_sheets")) {
                                PrefsHelper.putInt(this, "upload_sheets",
                                        loginObject.getInt("upload_sheets"));
                            }
                            // Only user type 0 is saved and navigates. Any other type reaches the
                            // end of the branch with the loader closed and no message or
                            // navigation.
                            if (userType == 0) {
                                PrefsHelper.putString(LoginActivity.this, "logo", centerLogo);
                                PrefsHelper.putString(LoginActivity.this, "center_name", centerName);
                                PrefsHelper.putString(LoginActivity.this, "name", displayName);
                                // For social logins the stored user_name and password come from
                                // the response, not from the input fields.
                                PrefsHelper.putString(LoginActivity.this, "user_name",
                                        loginObject.has("email") ? loginObject.getString("email") : "");
                                PrefsHelper.putString(LoginActivity.this, "password",
                                        loginObject.has("password") ? loginObject.getString("password") : "");
                                PrefsHelper.putString(LoginActivity.this, "color", themeColour);
                                PrefsHelper.putString(LoginActivity.this, "user_id", userId);
                                PrefsHelper.putString(LoginActivity.this, "profile_pic", profilePic);
                                PrefsHelper.putInt(LoginActivity.this, "user_type", userType);
                                PrefsHelper.putString(LoginActivity.this, "assign_course", assignedCourse);
                                PrefsHelper.putInt(LoginActivity.this, "course_assigned", courseAssigned);
                                PrefsHelper.putInt(LoginActivity.this, "cat_assigned",
                                        loginObject.has("cat_assigned") ?
                                                loginObject.getInt("cat_assigned") : 0);
                                PrefsHelper.putInt(this, "mobile_verification",
                                        loginObject.has("mobile_verification") ?
                                                loginObject.getInt("mobile_verification") : 0);
                                PrefsHelper.putString(LoginActivity.this, "client_id", clientId);
                                // getString requires client_id even though clientId above defaults
                                // to "". When it is missing, the exception reaches the catch below
                                // after the earlier preference writes have already run.
                                CommonUtil.setApiKey(loginObject.getString("client_id"));
                                saveAppVersionAndNavigate();
                            }
                        } else {
                            // The flags overload of Html.fromHtml exists from API 24; older
                            // devices use the single-argument form. Appending "" turns the Spanned
                            // into plain text.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                CommonUtil.showWarningSnackbar(parentLayout,
                                        Html.fromHtml(loginObject.getString("message"), Html.FROM_HTML_MODE_LEGACY) + "");
                            } else {
                                CommonUtil.showWarningSnackbar(parentLayout,
                                        Html.fromHtml(loginObject.getString("message")) + "");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
                    }
                }
                break;
        }
    }

    /**
     * Shows or hides the social buttons and the sign-up section from two stored flags. Any value
     * other than "1" hides them; onCreate calls this after the views are bound.
     */
    public void updateSocialLoginVisibility() {
        if (!PrefsHelper.getString(this, "show_social_login").equals("1")) {
            facebookButtonImage.setVisibility(View.GONE);
            googleSignInImage.setVisibility(View.GONE);
        } else {
            facebookButtonImage.setVisibility(View.VISIBLE);
            googleSignInImage.setVisibility(View.VISIBLE);
        }
        if (!PrefsHelper.getString(this, "show_sign_up").equals("1")) {
            signUpText.setVisibility(View.GONE);
            signUpQuestionText.setVisibility(View.GONE);
            // The "or" divider is tied to the sign-up flag, not to the social login flag.
            orSectionLayout.setVisibility(View.GONE);
        } else {
            signUpText.setVisibility(View.VISIBLE);
            signUpQuestionText.setVisibility(View.VISIBLE);
            orSectionLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callback from ChangeNumberDialog in the forgot-password flow. It closes that dialog and
     * opens the OTP screen with the entered value, ISD code and user id. This activity stays open,
     * unlike after a login.
     */
    @Override
    public void getMobileEmailValue(String data, String isd_code, String userId) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Login ",
                "getMobileEmailValue value=" + data + " isd_code= " + isd_code + " user_id " + userId);
        // Uses the dialog's static reference, so it depends on that dialog having been shown
        // through the forgot-password click.
        ChangeNumberDialog.dialog.dismiss();
        startActivity(new Intent(this, New_OTP_Screen.class)
                .putExtra("value", data).putExtra("isd_code", isd_code).putExtra("user_id", userId));
    }

    /**
     * Request code 3000 belongs to Google sign-in; every other result is forwarded to the Facebook
     * callback manager, which then calls facebookLoginCallback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3000) {
            try {
                // getResult throws ApiException when the sign-in failed or the user cancelled;
                // that case is only logged and no message is shown.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(
                        ApiException.class);
                handleGoogleAccount(account);
            } catch (ApiException e) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Login Failed",
                        "handleSignInResult:" + e);
            }
        } else {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The lint suppression allows switching on resource ids. Handles login, forgot password,
     * sign-up and the Google image; the Facebook image uses its own method reference instead.
     */
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View view) {
        Snackbar snackbar;
        String dialogTitle = "", dialogMessage = "";
        switch (view.getId()) {
            case R.id.login_btn:
                CommonUtil.hideKeyboard(this);
                // Both inputs are trimmed before they are checked and sent, so input made only of
                // spaces counts as empty.
                username = usernameField.getText().toString().trim();
                password = Objects.requireNonNull(passwordField.getText()).toString().trim();
                // The form is built before validation and thrown away if validation fails; a new
                // one is made on every click.
                loginParams = new FormBody.Builder();
                loginParams.add("action", "classlogin");
                loginParams.add("username", username);
                // The username is sent under both username and user_name.
                loginParams.add("user_name", username);
                loginParams.add("password", password);
                loginParams.add("has_signup", "0");
                // Sends the stored FCM token and the Android id with every password login.
                loginParams.add("regId", PrefsHelper.getString(this, "fcm_token"));
                loginParams.add("device_id", CommonUtil.getAndroidId(this));

                // Both-empty is checked first, so the user gets one combined prompt instead of
                // only the username prompt.
                if (username.trim().equals("") && password.trim().equals("")) {
                    snackbar = Snackbar.make(parentLayout, "Enter Required Details", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else if (username.trim().equals("")) {
                    snackbar = Snackbar.make(parentLayout, "Enter Username", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else if (password.trim().equals("")) {
                    snackbar = Snackbar.make(parentLayout, "Enter Password", Snackbar.LENGTH_SHORT);
                    snackbar.show();
                } else {
                    if (ConnectivityHelper.getInstance(this).isConnected()) {
                        // Stored only after validation passes and the device is online, just
                        // before the request starts.
                        PrefsHelper.putString(this, "temp_username", username.trim());
                        // The password login posts to getWebUrl, while social logins post to
                        // getBaseUrl.
                        loginTask = new ServiceRequestTask(this,
                                CommonUtil.getWebUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", loginParams,
                                CommonUtil.RequestType.LOGIN,
                                this);
                        // The full loader is given the task, unlike the simple loader used for
                        // social logins.
                        CommonUtil.showLoadingFull(progressDialog, this, loginTask, "Loading...", false, false);
                        // The reply arrives in the LOGIN branch of onResponse, which closes the
                        // loader on every outcome it handles.
                        loginTask.execute();
                    } else {
                        dialogTitle = getString(R.string.error_connectivity_heading);
                        dialogMessage = getString(R.string.error_connectivity_details);
                        CommonUtil.showSimpleDialog(this, dialogTitle, dialogMessage);
                    }
                }
                break;

            case R.id.forgot_pswrd:
                // When sign-up is disabled, password recovery is not offered in the app and an
                // information dialog is shown instead.
                if (!PrefsHelper.getString(this, "show_sign_up").equals("1")) {
                    dialogTitle = "Information";
                    dialogMessage = "To retrieve your password contact your Coaching Centre Admin";
                    CommonUtil.showSimpleDialog(this, dialogTitle, dialogMessage);
                } else {
                    // This activity is passed both as context and as the listener, so the entered
                    // value comes back through getMobileEmailValue.
                    ChangeNumberDialog changeNumberDialog = new ChangeNumberDialog(this, this);
                    changeNumberDialog.show();
                }

                break;

            case R.id.tv_signUp:
                startActivity(new Intent(this, SignUpActivity.class));
                // Finishing here means the sign-up screen does not return to this instance when
                // Back is pressed.
                finish();
                break;

            // The Google image's view id; onCreate sets this activity as its click listener.
            case R.id.button_sign_in:
                startGoogleSignIn();
                break;
        }
    }

    /**
     * Binds the views, sets fonts and listeners, then sets up the Facebook and Google clients
     * before applying the visibility flags. The social buttons depend on the clients being ready
     * before they can be clicked.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        // Sets the same fixed client id in GlobalState and in preferences each time the screen is
        // created, replacing any client_id saved by an earlier login.
        GlobalState.defaultText = "4833";
        PrefsHelper.putString(this, "client_id", "4833");
        // Created once here and reused as the loader for every request on this screen.
        progressDialog = new Dialog(this);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        footerView = findViewById(R.id.footer);
        userIconText = (CustomTextviews) findViewById(R.id.user_icon_txt);
        passwordIconText = (CustomTextviews) findViewById(R.id.pswrd_icon_txt);
        loginText = (TextView) findViewById(R.id.login_txt);
        forgotPasswordText = (TextView) findViewById(R.id.forgot_pswrd);
        signUpQuestionText = (TextView) findViewById(R.id.signUpQues);
        signUpText = (TextView) findViewById(R.id.tv_signUp);
        logoImage = (ImageView) findViewById(R.id.logo);
        // Loads the logo from the stored client_logo address into the header image.
        ImageLoader.with(this).load(PrefsHelper.getString(this, "client_logo")).applyDefaultOptions().into(logoImage);

        usernameField = findViewById(R.id.username);
        passwordField = findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.login_btn);
        orSectionLayout = (LinearLayout) findViewById(R.id.or_section_layout);

        CommonUtil.applyFont(this, userIconText, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.ICON_FONT_K12, 0);
        CommonUtil.applyFont(this, passwordIconText, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.ICON_FONT_LOGIN, 0);
        CommonUtil.applyFont(this, loginText, CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.BEBAS, 0);
        loginButton.setOnClickListener(this);
        forgotPasswordText.setOnClickListener(this);
        signUpText.setOnClickListener(this);
        // Hidden first; setWhiteLabelVisibility at the end of onCreate may change it.
        footerView.setVisibility(View.GONE);

        // Facebook integration
        FacebookSdk.sdkInitialize(this);
        // Must exist before the callback is registered, since both facebookLoginCallback and
        // onActivityResult route through it.
        facebookCallbackManager = CallbackManager.Factory.create();
        facebookButtonImage = (ImageView) findViewById(R.id.btn_fb);
        // A LoginButton created in code and not added to the layout; it is only clicked through
        // onFacebookButtonClick.
        facebookLoginButton = new LoginButton(this);
        // Only the email permission is requested, which is why the Graph request can read the
        // email field.
        facebookLoginButton.setPermissions(Arrays.asList("email"));
        facebookLoginButton.registerCallback(facebookCallbackManager, facebookLoginCallback);
        facebookButtonImage.setOnClickListener(this::onFacebookButtonClick);

        // Gmail integration
        googleSignInImage = (ImageView) findViewById(R.id.button_sign_in);
        // Asks Google for an ID token for the server client id and for the email address; the
        // email is later required by handleGoogleAccount.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.server_client_id))
                .requestEmail()
                .build();
        googleSignInClient = GoogleSignIn.getClient(this, gso);
        // Routes the Google image through onClick under its view id, which starts the account
        // picker.
        googleSignInImage.setOnClickListener(this);

        // Reads the show_social_login and show_sign_up flags that an earlier step stored in
        // preferences.
        updateSocialLoginVisibility();
        CommonUtil.setWhiteLabelVisibility(this, footerView);

    }

    /**
     * Dismisses the shared alert and the loader before the window goes away, so no open dialog is
     * left tied to a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        CommonUtil.dismissAlertDialog();
        CommonUtil.closeDialog(progressDialog);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Runs on every start. A Google account still cached from before is submitted right away, so
     * the user skips the login form; handleGoogleAccount signs it out after sending, which
     * prevents a repeat on the next start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
        if (account != null) {
            // The toast appears while the social login request is already under way.
            Toast.makeText(LoginActivity.this, "Already Logged In", Toast.LENGTH_SHORT).show();
            handleGoogleAccount(account);
        } else {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Google", "Not Logged in");
        }
    }


}
