/*
 * Runs the app's launch sequence. Each resume fetches the common server configuration, and falls
 * back to a second endpoint when the first reply cannot be parsed. It then verifies the client by
 * the stored id when one exists, checks the app version and runtime permissions, and finally logs
 * in with stored credentials and opens the next screen. Every network step is an asynchronous
 * ServiceRequestTask whose reply arrives in onResponse, which switches on the RequestType to start
 * the next step. The fields versionCode, updateDialog and permissionCheckPending carry state
 * between these callbacks, and failures show snackbars or dialogs whose handlers rerun the step
 * that failed.
 */
package com.pelriTro.android.gtaMyTestPrep;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;

import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.classes.CodeVarificationActivity;
import com.pelriTro.android.gtaMyTestPrep.classes.LoginActivity;
import com.pelriTro.android.gtaMyTestPrep.classes.SelectMainCat;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.FontType;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.LogLevel;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.RequestType;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.WidgetType;

import app.testdata.TestDatabase;

import okhttp3.FormBody;

import java.security.MessageDigest;

import listeners.ResponseListener;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.GlobalState;
import prefs.PrefsHelper;

/**
 * Implements ResponseListener so that each ServiceRequestTask created here with this as listener
 * reports back into onResponse.
 */
@SuppressLint("CustomSplashScreen")
public class SplashScreen extends Activity implements ResponseListener {

    /**
     * Version code from the latest common-url reply, or the installed code when that reply has no
     * version_code; isAppVersionValid compares it with the installed code.
     */
    private int versionCode;
    private ConstraintLayout parentLayout;
    /**
     * Stays null until showUpdateDialog builds the prompt and is never cleared. Once the prompt
     * has been created, onResume no longer restarts the fetch chain.
     */
    private AlertDialog updateDialog;
    /**
     * All four permissions are requested together under request code 191, and the chain needs all
     * of them before it logs in.
     */
    private final String[] permissions = { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA };
    /**
     * Recomputed from each permission result; it is true only when no entry was denied.
     */
    boolean permissionsGranted = true;
    /**
     * Incremented before each system prompt, so it is at least 1 when a result from
     * requestPermissions arrives, and a denial then opens the settings dialog.
     */
    int permissionRequestCount = 0;
    /**
     * Stops permissions being requested twice in one pass of the chain. It is cleared after
     * onResponse calls requestPermissions and set again before the user is sent to app settings,
     * so the chain asks again on return.
     */
    boolean permissionCheckPending = true;

    // ---- Retry click handlers (lambda targets) ----

    private void onCommonUrlRetry(View v) { fetchCommonUrl(); }
    /**
     * Snackbar retry targets; each reruns the network step whose failure showed the snackbar.
     */
    private void onCommonUrlCloudRetry(View v) { fetchCommonUrl(); }
    private void onLoginCheckRetry(View v) { checkLoginClient(); }
    private void onCloudUrlRetry(View v) { fetchCommonUrlCloud(); }
    private void onClientCheckRetry(View v) { checkLoginClient(); }

    /**
     * Closes the launch screen only while the shared CommonUtil dialog is still showing, so a
     * click after it was dismissed elsewhere does nothing.
     */
    private void onExitDialogClick(View v) {
        AlertDialog dialog = CommonUtil.alertDialog;
        if (dialog != null && dialog.isShowing()) {
            CommonUtil.alertDialog.dismiss();
            finish();
        }
    }

    /**
     * Used when the login reply has success 0: dismisses the message and replaces this screen with
     * LoginActivity.
     */
    private void onLoginDialogClick(View v) {
        CommonUtil.alertDialog.dismiss();
        startActivity(new Intent(SplashScreen.this, LoginActivity.class));
        finish();
    }

    private void onLoginErrorRetry(View v) { performLogin(); }
    private void onLoginExceptionRetry(View v) { performLogin(); }

    /**
     * Positive button of the permission-denied dialog. It resets permissionCheckPending before
     * opening this app's system details page, so when the user returns, onResume restarts the
     * chain and requestPermissions can run again.
     */
    private void onSettingsClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        permissionCheckPending = true;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Declining to open settings ends the launch screen.
     */
    private void onDenyPermissionClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    private void onPermissionRetry(View v) { requestPermissions(); }
    /**
     * Reruns the whole resume logic, which refetches the common url only while no update prompt
     * exists.
     */
    private void onResumeRetry(View v) { onResume(); }

    /**
     * Tries the market scheme first. When no installed activity handles it,
     * ActivityNotFoundException falls back to the store's web page for the same package id.
     */
    private void openPlayStore(View view) {
        String appPackageName = getPackageName();

        try {
            startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Skips the update: the prompt closes and the chain continues as if the version check had
     * passed, storing the installed version and logging in.
     */
    private void onUpdateLaterClick(View view) {
        updateDialog.dismiss();
        storeVersionAndProceed();
    }

    /**
     * Computes a SHA digest of each signing certificate of this package, Base64-encodes it and
     * writes it to the info log. Any failure, such as an unknown package or algorithm, is only
     * logged.
     */
    public static void printHashKey2(Context mContext) {
        try {
                @SuppressLint("PackageManagerGetSignatures") PackageInfo info = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
                for (Signature signature : info.signatures) {
                    MessageDigest md = MessageDigest.getInstance("SHA");
                    md.update(signature.toByteArray());
                    final String hashKey = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                    Log.i("FB_Key", "printHashKey() Hash Key: " + hashKey);
                }
        } catch (Exception e) {
            Log.e("fb_EXcep1", "printHashKey()", e);
        }
    }


    /**
     * Builds the update prompt from the update_dialog layout with cancelling disabled, so neither
     * back nor an outside touch closes it and the user must pick update or later. Assigning
     * updateDialog here also stops onResume from refetching on later resumes.
     */
    private void showUpdateDialog() {

        AlertDialog.Builder updateDialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        @SuppressLint("InflateParams") View updateDialogView = inflater.inflate(R.layout.update_dialog, null);
        Button updateButton = updateDialogView.findViewById(R.id.update);
        Button laterButton = updateDialogView.findViewById(R.id.later);
        CommonUtil.applyFont(this, (TextView) updateDialogView.findViewById(R.id.update_txt), WidgetType.TEXTVIEW, FontType.BEBAS, 0);
        CommonUtil.applyFont(this, updateButton, WidgetType.BUTTON, FontType.CALIBRI, 0);
        CommonUtil.applyFont(this, laterButton, WidgetType.BUTTON, FontType.CALIBRI, 0);
        updateDialogBuilder.setView(updateDialogView);
        updateDialog = updateDialogBuilder.create();
        updateDialog.setCanceledOnTouchOutside(false);
        updateDialog.setCancelable(false);
        updateButton.setOnClickListener(view -> openPlayStore(view));

        laterButton.setOnClickListener(view -> onUpdateLaterClick(view));

        updateDialog.show();
    }


    /**
     * A blank stored user_name (after trimming) means there is no saved session, so the user goes
     * straight to LoginActivity. Otherwise the stored credentials, device id and push token are
     * posted with action classlogin, and the reply arrives in onResponse as LOGIN.
     */
    private void performLogin() {
        if (PrefsHelper.getString(SplashScreen.this, "user_name").trim().equalsIgnoreCase("")) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        } else {
            if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
                FormBody.Builder params = new FormBody.Builder();
                params.add("username", PrefsHelper.getString(SplashScreen.this, "user_name"));
                params.add("user_name", PrefsHelper.getString(SplashScreen.this, "user_name"));
                params.add("password", PrefsHelper.getString(SplashScreen.this, "password"));
                params.add("device_id", CommonUtil.getAndroidId(SplashScreen.this));
                params.add("has_signup", "0");
                params.add("regId", PrefsHelper.getString(SplashScreen.this, "fcm_token"));
                params.add("action", "classlogin");
                ServiceRequestTask task = new ServiceRequestTask(SplashScreen.this,
                        CommonUtil.getWebUrl(SplashScreen.this) + "/app/classroom_b2b_services/mob_services_11.php",
                        params, RequestType.LOGIN, this);
                task.execute();
            } else {
                // Offline: the snackbar's retry logs in only once the network is available again.
                runOnUiThread(() -> showRetrySnackbar());
            }
        }
    }

    /**
     * First step of the chain: posts the platform to the fixed common-url endpoint, whose address
     * passes through CommonUtil.getFixedUrl; the reply is handled as COMMON_URL.
     */
    private void fetchCommonUrl() {
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("platform", "android");

            ServiceRequestTask task = new ServiceRequestTask(SplashScreen.this, CommonUtil.getFixedUrl(this, "https://www.prep-portal.example/app/common_services/module_common_services.php/common_url"),
                    params, RequestType.COMMON_URL, this);
            task.execute();
        } else {
            CommonUtil.showNoInternetRetrySnackbar(parentLayout, v -> onCommonUrlRetry(v));
        }
    }

    /**
     * Fallback source for the same configuration, used when the COMMON_URL reply cannot be
     * handled. Its reply is processed as COMMON_URL_CLOUD, where a failure shows a retry snackbar
     * instead of falling back further.
     */
    private void fetchCommonUrlCloud() {
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("platform", "android");

            ServiceRequestTask task = new ServiceRequestTask(SplashScreen.this, CommonUtil.getFixedUrl(this, "https://services.prep-cloud.example/app/common_services/module_common_services_cloud.php/common_url"),
                    params, RequestType.COMMON_URL_CLOUD, this);
            task.execute();
        } else {

            CommonUtil.showNoInternetRetrySnackbar(parentLayout, v -> onCommonUrlCloudRetry(v));
        }
    }

    /**
     * Called only from a successful common-url reply when an id is stored. It sends that id as
     * reffer_code, and the reply continues in the CHECK_LOGIN_CLIENT case.
     */
    private void checkLoginClient() {
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            FormBody.Builder params = new FormBody.Builder();
            params.add("reffer_code", "" + PrefsHelper.getString(SplashScreen.this, "id"));

            ServiceRequestTask task = new ServiceRequestTask(SplashScreen.this, CommonUtil.getServicesUrl(SplashScreen.this) + "/app/exam_prep_app_upgraded/exam_prep.php/chkLoginScreen",
                    params, RequestType.CHECK_LOGIN_CLIENT, this);
            task.execute();
        } else {
            CommonUtil.showNoInternetRetrySnackbar(parentLayout, v -> onLoginCheckRetry(v));
        }
    }


    /**
     * Records the installed version code under appVersion and then logs in. Reached when
     * permissions are in place, when the SDK needs no runtime prompt, or when the user skips the
     * update.
     */
    private void storeVersionAndProceed() {
        int currentVersion = CommonUtil.getVersionCode(getApplicationContext());
        PrefsHelper.putInt(getApplicationContext(), "appVersion", currentVersion);
        performLogin();
    }

    /**
     * A tap while still offline does nothing, so the user can tap again once connected.
     */
    private void onConnectionRetry(View view) {
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            performLogin();
        }
    }

    private void showRetrySnackbar() {
        CommonUtil.showNoInternetRetrySnackbar(parentLayout, view -> onConnectionRetry(view));
    }

    /**
     * Single callback for all four request types. Each case parses the reply as JSON, stores what
     * it needs through PrefsHelper and starts the next step. The outcome is judged from the reply
     * body, through parse errors and the success field.
     */
    @Override
    public void onResponse(String response, RequestType requestType, boolean succeeded) {
        switch (requestType) {
            case COMMON_URL:
                try {
                    // A missing required key (domain1 to domain4, show_social_login, show_sign_up
                    // or white_lable) throws, which falls to the cloud endpoint below; mathmlUrl,
                    // client_logo and privacy_policy get defaults instead.
                    JSONObject PackageObject = new JSONObject(response);
                    if (PackageObject.getInt("success") > 0) {

                        PrefsHelper.putString(this, "domain1", PackageObject.getString("domain1"));
                        PrefsHelper.putString(this, "domain2", PackageObject.getString("domain2"));
                        PrefsHelper.putString(this, "domain3", PackageObject.getString("domain3"));
                        PrefsHelper.putString(this, "domain4", PackageObject.getString("domain4"));
                        PrefsHelper.putString(this, "mathmlUrl",
                                (PackageObject.has("mathmlUrl")) ? PackageObject.getString("mathmlUrl") : "https://www.prep-portal.example/india/js/mathml/Scripts/MathJax_2_7_5/MathJax.js?config=MML_HTMLorMML");
                        PrefsHelper.putString(this, "client_logo", (PackageObject.has("client_logo")) ? PackageObject.getString("client_logo") : "");
                        PrefsHelper.putString(this, "show_social_login", PackageObject.getString("show_social_login"));
                        PrefsHelper.putString(this, "show_sign_up", PackageObject.getString("show_sign_up"));
                        PrefsHelper.putString(this, "white_lable", PackageObject.getString("white_lable"));
                        PrefsHelper.putString(this, "privacy_policy", (PackageObject.has("privacy_policy")) ? PackageObject.getString("privacy_policy") : "");
                        CommonUtil.log(LogLevel.e, "COMMOM_URL ", "here result=" + response);
                        // Without version_code the installed code is used, so the version check
                        // passes. Example: server 42 and installed 40 gives 42 <= 40, which is
                        // false, so the update prompt appears.
                        versionCode = (PackageObject.has("version_code")) ? PackageObject.getInt("version_code") : CommonUtil.getVersionCode(SplashScreen.this);

                        // A stored id means the client must be checked first; without one, the
                        // chain goes straight to the version and permission check.
                        if (!TextUtils.isEmpty(PrefsHelper.getString(SplashScreen.this, "id"))) {
                            checkLoginClient();
                        } else {
                            // isAppVersionValid runs first and may show the update prompt, or
                            // rerun onResume when offline. Permissions are requested only when it
                            // returns true and none were requested yet in this pass.
                            if (isAppVersionValid() && permissionCheckPending) {
                                requestPermissions();
                                permissionCheckPending = false;
                            }
                        }
                    } else {
                        CommonUtil.showSnackbar(parentLayout, CommonUtil.getMessageFromJson(response));
                    }
                } catch (Exception e) {
                    // A parse or storage failure of the primary reply retries against the cloud
                    // endpoint. A well-formed reply with success 0 does not; it only shows the
                    // server message.
                    fetchCommonUrlCloud();
                    Log.e("LKLK", "getWebResponse: 1");
                    e.printStackTrace();
                }
                break;

            case COMMON_URL_CLOUD:
                try {
                    // Handled the same way as COMMON_URL and stored under the same preference
                    // keys, so later steps work the same whichever endpoint answered.
                    JSONObject PackageObject = new JSONObject(response);
                    if (PackageObject.getInt("success") > 0) {

                        PrefsHelper.putString(this, "domain1", PackageObject.getString("domain1"));
                        PrefsHelper.putString(this, "domain2", PackageObject.getString("domain2"));
                        PrefsHelper.putString(this, "domain3", PackageObject.getString("domain3"));
                        PrefsHelper.putString(this, "domain4", PackageObject.getString("domain4"));
                        PrefsHelper.putString(this, "mathmlUrl",
                                (PackageObject.has("mathmlUrl")) ? PackageObject.getString("mathmlUrl") : "https://www.prep-portal.example/india/js/mathml/Scripts/MathJax_2_7_5/MathJax.js?config=MML_HTMLorMML");
                        PrefsHelper.putString(this, "client_logo", (PackageObject.has("client_logo")) ? PackageObject.getString("client_logo") : "");
                        PrefsHelper.putString(this, "show_social_login", PackageObject.getString("show_social_login"));
                        PrefsHelper.putString(this, "show_sign_up", PackageObject.getString("show_sign_up"));
                        PrefsHelper.putString(this, "white_lable", PackageObject.getString("white_lable"));
                        PrefsHelper.putString(this, "privacy_policy", (PackageObject.has("privacy_policy")) ? PackageObject.getString("privacy_policy") : "");
                        CommonUtil.log(LogLevel.e, "COMMOM_URL_cloud ", "here result=" + response);
                        versionCode = (PackageObject.has("version_code")) ? PackageObject.getInt("version_code") : CommonUtil.getVersionCode(SplashScreen.this);
                        if (!TextUtils.isEmpty(PrefsHelper.getString(SplashScreen.this, "id"))) {
                            checkLoginClient();
                        } else {
                            if (isAppVersionValid() && permissionCheckPending) {
                                requestPermissions();
                                permissionCheckPending = false;
                            }
                        }
                    } else {
                        CommonUtil.showSnackbar(parentLayout, CommonUtil.getMessageFromJson(response));
                    }
                } catch (Exception e2) {
                    // No further fallback here: the retry asks the cloud endpoint again.
                    CommonUtil.showRetrySnackbar(parentLayout, getString(R.string.error_somethign_went_wrong), view -> onCloudUrlRetry(view));
                    e2.printStackTrace();
                }
                break;

            case CHECK_LOGIN_CLIENT:
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // Only success exactly 1 counts here, while both common-url cases accept any
                    // positive value.
                    if (jsonObject.getInt("success") == 1) {
                        if (jsonObject.has("disable_social_login")) {
                            // Stored as the text of the integer, so 0 becomes "0". A value that
                            // cannot be read as an integer throws and leads to the retry snackbar.
                            PrefsHelper.putString(SplashScreen.this, "social_login_show", jsonObject.getInt("disable_social_login") + "");
                        }
                        if (jsonObject.has("disable_signup")) {
                            PrefsHelper.putString(SplashScreen.this, "signup_show", jsonObject.getInt("disable_signup") + "");
                        }
                        if (jsonObject.has("client_name")) {
                            PrefsHelper.putString(SplashScreen.this, "client_name", jsonObject.getString("client_name"));
                        }
                        if (jsonObject.has("client_id")) {
                            // The client id is kept under client_id_new and also passed to
                            // CommonUtil.setApiKey.
                            PrefsHelper.putString(SplashScreen.this, "client_id_new", jsonObject.getString("client_id"));
                            CommonUtil.setApiKey(jsonObject.getString("client_id"));
                        }
                        if (jsonObject.has("type")) {
                            PrefsHelper.putString(SplashScreen.this, "type", jsonObject.getString("type"));
                        }
                        if (jsonObject.has("logo")) {
                            PrefsHelper.putString(SplashScreen.this, "logo", jsonObject.getString("logo"));
                        }

                        // A success-1 reply continues the chain to the version and permission
                        // check.
                        if (isAppVersionValid() && permissionCheckPending) {
                            requestPermissions();
                            permissionCheckPending = false;
                        }
                    } else {
                        CommonUtil.showSnackbar(parentLayout, CommonUtil.getMessageFromJson(response));
                    }

                } catch (Exception e) {
                    CommonUtil.showRetrySnackbar(parentLayout, getString(R.string.error_somethign_went_wrong), view -> onClientCheckRetry(view));
                    CommonUtil.log(LogLevel.e, "Exception", e + "");
                }

                break;

            case LOGIN:

                // An empty body gives nothing to parse; the error dialog's click closes the launch
                // screen.
                if (response.isEmpty()) {
                    CommonUtil.showDialog(this, "Error", "Something went wrong. Please try later", view -> onExitDialogClick(view), 1);
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // success 0 means the stored credentials were refused: the server message is
                    // shown, and its click leads to LoginActivity.
                    if (jsonObject.getInt("success") == 0) {
                        CommonUtil.showDialog(this, "", jsonObject.getString("message"), view -> onLoginDialogClick(view), 1);
                    } else {

                        // Optional flags are written only when present, so values stored earlier
                        // survive when a key is absent.
                        if (jsonObject.has("home_menu")) {
                            PrefsHelper.putInt(this, "home_menu", jsonObject.getInt("home_menu"));
                        }

                        if (jsonObject.has("show_gk")) {
                            PrefsHelper.putInt(this, "show_gk", jsonObject.getInt("show_gk"));
                        }
                        if (jsonObject.has("e_vocket")) {
                            PrefsHelper.putInt(this, "e_vocket", jsonObject.getInt("e_vocket"));
                        }
                        if (jsonObject.has("show_study_material")) {
                            PrefsHelper.putInt(this, "show_study_material", jsonObject.getInt("show_study_material"));
                        }
                        if (jsonObject.has("show_scan")) {
                            PrefsHelper.putInt(this, "show_scan", jsonObject.getInt("show_scan"));
                        }
                        if (jsonObject.has("show_e_book")) {
                            PrefsHelper.putInt(this, "show_e_book", jsonObject.getInt("show_e_book"));
                        }
                        if (jsonObject.has("show_cz")) {
                            PrefsHelper.putInt(this, "show_cz", jsonObject.getInt("show_cz"));
                        }
                        if (jsonObject.has("show_doubt")) {
                            PrefsHelper.putInt(this, "show_doubt", jsonObject.getInt("show_doubt"));
                        }
                        if (jsonObject.has("assign_ppt")) {
                            PrefsHelper.putInt(SplashScreen.this, "assign_ppt", jsonObject.getInt("assign_ppt"));
                        }
                        if (jsonObject.has("show_user_profile")) {
                            PrefsHelper.putInt(SplashScreen.this, "show_user_profile", jsonObject.getInt("show_user_profile"));
                        }
                        if (jsonObject.has("attendance")) {
                            PrefsHelper.putString(SplashScreen.this, "attendance", jsonObject.getString("attendance"));
                        }
                        if (jsonObject.has("user_id")) {
                            PrefsHelper.putString(SplashScreen.this, "user_id", jsonObject.getString("user_id"));
                            CommonUtil.log(LogLevel.e, "UserId", " " + PrefsHelper.getString(SplashScreen.this, "user_id"));

                        }
                        if (jsonObject.has("show_online_sesion")) {
                            PrefsHelper.putInt(SplashScreen.this, "show_online_sesion", jsonObject.getInt("show_online_sesion"));
                        }


                        if (jsonObject.has("beta_id")) {
                            PrefsHelper.putString(SplashScreen.this, "beta_id", jsonObject.getString("beta_id"));
                            CommonUtil.log(LogLevel.e, "BETA_ID", " " + PrefsHelper.getString(SplashScreen.this, "beta_id"));
                        }


                        // From here every key is required. An absent one throws before any
                        // navigation and shows the retry snackbar, while the values already
                        // written stay stored.
                        PrefsHelper.putString(SplashScreen.this, "logo", jsonObject.getString("center_logo"));
                        PrefsHelper.putString(SplashScreen.this, "center_name", jsonObject.getString("center_name"));
                        PrefsHelper.putString(SplashScreen.this, "name", jsonObject.getString("name"));
                        PrefsHelper.putString(SplashScreen.this, "color", jsonObject.getString("colour"));
                        PrefsHelper.putString(SplashScreen.this, "user_id", jsonObject.getString("user_id"));
                        PrefsHelper.putString(SplashScreen.this, "profile_pic", jsonObject.getString("profile_pic"));
                        PrefsHelper.putInt(SplashScreen.this, "user_type", jsonObject.getInt("user_type"));
                        PrefsHelper.putString(SplashScreen.this, "assign_course", jsonObject.getString("assign_course"));
                        PrefsHelper.putInt(SplashScreen.this, "course_assigned", jsonObject.getInt("course_assigned"));
                        PrefsHelper.putInt(SplashScreen.this, "upload_sheets", jsonObject.getInt("upload_sheets"));
                        PrefsHelper.putInt(SplashScreen.this, "cat_assigned", jsonObject.getInt("cat_assigned"));
                        PrefsHelper.putInt(SplashScreen.this, "mobile_verification", jsonObject.getInt("mobile_verification"));


                        // user_id is written up to three times in this block; this last write
                        // leaves it holding the beta_id value.
                        PrefsHelper.putString(SplashScreen.this, "user_id", jsonObject.getString("beta_id"));


                        // Replaces the client_id stored in onCreate and sets the same value
                        // through CommonUtil.setApiKey.
                        CommonUtil.setApiKey(jsonObject.getString("client_id"));
                        PrefsHelper.putString(SplashScreen.this, "client_id", jsonObject.getString("client_id"));

                        // Routing after login: mobile_verification 0 opens code verification.
                        // Otherwise cat_assigned 0 opens category selection, and any other value
                        // opens the dashboard. Both flags are read back from the values just
                        // stored.
                        if (PrefsHelper.getInt(SplashScreen.this, "mobile_verification") == 0) {
                            startActivity(new Intent(SplashScreen.this, CodeVarificationActivity.class));
                        } else {


                            if (PrefsHelper.getInt(SplashScreen.this, "cat_assigned") == 0) {
                                startActivity(new Intent(SplashScreen.this, SelectMainCat.class));
                            } else {
                                startActivity(new Intent(SplashScreen.this, B2bDashboard.class));
                            }
                        }

                        // Finishing removes the splash screen from the back stack, whichever
                        // screen was opened.
                        finish();
                    }

                } catch (JSONException e) {
                    // JSON errors are reported together with the request type and the raw reply,
                    // and the retry logs in again.
                    CommonUtil.showToast(this, getString(R.string.error_somethign_went_wrong));
                    CommonUtil.showRetrySnackbar(parentLayout, getString(R.string.error_somethign_went_wrong), view -> onLoginErrorRetry(view));
                    CommonUtil.reportCrashSimple(this, requestType, response, e);
                } catch (Exception e) {
                    CommonUtil.showRetrySnackbar(parentLayout, getString(R.string.error_somethign_went_wrong), view -> onLoginExceptionRetry(view));
                    CommonUtil.showToast(this, getString(R.string.error_somethign_went_wrong));
                }
                break;
        }
    }

    /**
     * Only prepares the screen; the network chain starts in onResume, which follows onCreate on
     * each launch. A fixed client id goes into GlobalState.defaultText and preferences, and a
     * successful login later overwrites the stored client_id.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_screen);


        GlobalState.defaultText = "4833";
        PrefsHelper.putString(this, "client_id", "4833");

        printHashKey2(this);
        // Opens the local TestDatabase each time this screen is created.
        final TestDatabase database = new TestDatabase(this);
        database.openDatabase();

        // parentLayout must be set before onResume, because every snackbar in this class is
        // anchored to it.
        parentLayout = findViewById(R.id.parent);
        Log.e("dfsdfsdfsdfsdf", PrefsHelper.getString(getApplicationContext(), "user_name") + " " + PrefsHelper.getString(getApplicationContext(), "temp_username") + " " + PrefsHelper.getString(getApplicationContext(), "beta_id"));
    }

    /**
     * The result counts as granted only if no entry is denied, so an empty result array counts as
     * granted. Granted results with a code other than 191 are ignored. For 191, the chain
     * continues only after re-checking the permissions named in the result, because the parameter
     * hides the field of the same name.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionsGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                permissionsGranted = false;
                break;
            }
        }
        if (permissionsGranted) {
            if (requestCode != 191) {
                return;
            }
            if (CommonUtil.hasAllPermissions(this, permissions)) {
                storeVersionAndProceed();
            }
        } else {
            // A denial after at least one prompt opens a non-cancelable dialog that offers app
            // settings or closing the app.
            if (permissionRequestCount > 0) {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
                dialogBuilder.setMessage("App needs permissions to work efficiently. For smooth functioning, please click OK and give mobile app the permissions under the Permissions option.");
                dialogBuilder.setTitle("Request for Permissions");

                dialogBuilder.setCancelable(false);
                dialogBuilder.setPositiveButton("Ok", (dialog, which) -> onSettingsClick(dialog, which));

                dialogBuilder.setNegativeButton("No", (dialog, which) -> onDenyPermissionClick(dialog, which));

                AlertDialog deniedAlertDialog = dialogBuilder.create();
                deniedAlertDialog.show();
            } else {
                // Reached only if permissionRequestCount is 0; the retry asks the system again.
                CommonUtil.showPermissionRetrySnackbar(parentLayout, v -> onPermissionRetry(v));
            }
        }
    }

    /**
     * Restarts the chain each time the screen resumes, including the return from app settings, but
     * not once an update prompt has been created.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (updateDialog == null) {
            if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
                fetchCommonUrl();
            } else {
                CommonUtil.showNoInternetRetrySnackbar(parentLayout, view -> onResumeRetry(view));
            }
        }

    }

    /**
     * Skips the prompt when everything is already granted, or when the SDK is below 23 where
     * runtime permissions do not apply, and continues to storing the version and logging in.
     * Otherwise the answer arrives in onRequestPermissionsResult with code 191.
     */
    public void requestPermissions() {
        if (CommonUtil.hasAllPermissions(this, permissions) || CommonUtil.isSdkBelow23()) {
            storeVersionAndProceed();
        } else {
            permissionRequestCount++;
            ActivityCompat.requestPermissions(this, permissions, 191);
        }
    }

    /**
     * Returns true only when online and the server's version code is not greater than the
     * installed one. A newer server version shows the update prompt. Being offline reruns
     * onResume, which shows the offline snackbar while no update prompt exists. Both of these
     * cases return false.
     */
    public boolean isAppVersionValid() {
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            int frontendCode = CommonUtil.getVersionCode(this);
            CommonUtil.log(LogLevel.e, "version", "backend= " + versionCode + " frontend= " + frontendCode);
            if (versionCode <= frontendCode) {
                return true;
            } else {
                showUpdateDialog();

            }
        } else {
            onResume();
        }
        return false;
    }
}
