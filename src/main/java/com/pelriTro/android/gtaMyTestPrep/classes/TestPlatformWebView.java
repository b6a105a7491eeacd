/*
 * Shows a web page inside a WebView, either opening the "link" extra directly or, when
 * "get_auto_login" is 1, first posting that link to a login service and opening the link its reply
 * returns. onCreate reads the extras, picks toolbar visibility and calls loadUserLoginLink or
 * loadLink. The login reply comes back through onResponse, which sets the header and then calls
 * loadLink. showState switches between content states (web view, retry image, error text) and
 * header states (toolbar shown or hidden), and the two groups touch separate views. Pages can call
 * back through a JavaScript bridge, and camera or microphone requests are granted only to pages
 * from the same origin as the loaded URL.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import okhttp3.FormBody;

import listeners.ResponseListener;

import org.json.JSONObject;

import prefs.GlobalState;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Receives the login reply as a ResponseListener and taps on the retry image as an
 * OnClickListener.
 */
public class TestPlatformWebView extends AppCompatActivity implements ResponseListener, View.OnClickListener {
    WebView webView;
    String link = "";
    String headerText;
    Toolbar toolbar;
    private View shadowView;
    /**
     * Kept as a field so the error handler in onResponse gets the same parameters that
     * loadUserLoginLink posted; it stays null until that method runs while online.
     */
    private  FormBody.Builder paramsBuilder;
    ImageView relodImage;
    private RelativeLayout relativeLayout;
    TextView responseTxt;
    private  Dialog progressDialog;
   /**
    * A value of 0 shows the toolbar and any other value hides it; onCreate forces it to 1 when
    * auto-login is on, and the login reply replaces it.
    */
   private int is_header;
    private int autoLogin;
    /**
     * Codes passed to showState, whose switch matches on the literal values 0 to 4, so these
     * numbers must stay in step with its cases.
     */
    int STATE_NO_NETWORK = 0;
    int STATE_WEB_VIEW = 1;
    int STATE_ERROR = 2;
    int STATE_HEADER_SHOWN = 3;
    int STATE_HEADER_HIDDEN = 4;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_webview);
        progressDialog = new Dialog(this);

        relativeLayout = findViewById(R.id.parent);
        webView = findViewById(R.id.webview);
        link = getIntent().getStringExtra("link");
        responseTxt =findViewById(R.id.something_wrong_txt);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "WebLink", "link=" + link);
        headerText = getIntent().getStringExtra("header_text");
        toolbar = findViewById(R.id.web_header);
        shadowView = findViewById(R.id.viewshadow);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle(headerText);
        autoLogin = getIntent().getIntExtra("get_auto_login", 0);
        is_header = getIntent().getIntExtra("is_header", 0);
        // Auto-login always hides the header at first: with get_auto_login 1 and is_header 0,
        // is_header becomes 1 and STATE_HEADER_HIDDEN is shown until the reply says otherwise.
        if (autoLogin == 1) {
            is_header = autoLogin;
        }
        // This runs before relodImage is looked up, which works only because the header states
        // touch just the toolbar and the shadow.
        if (is_header == 0) {
            showState(STATE_HEADER_SHOWN);
        } else {
            showState(STATE_HEADER_HIDDEN);
        }
        relodImage = findViewById(R.id.no_network);
        relodImage.setOnClickListener(this);

        // The loader is closed by onPageFinished once a titled page loads, by either offline
        // branch, or by onResponse on failure.
        CommonUtil.showLoadingSimple(progressDialog, this, "Loading...", false);
        if (autoLogin == 1) {
            loadUserLoginLink(link);
        } else {
            loadLink(link);
        }
    }

    /**
     * Cases 0 to 2 set the content views and cases 3 and 4 set the header views, so one call never
     * changes both groups; an unknown code does nothing.
     */
    private void showState(int state) {
        switch (state) {
            case 0:
                webView.setVisibility(View.GONE);
                relodImage.setVisibility(View.VISIBLE);
                break;
            case 1:
                webView.setVisibility(View.VISIBLE);
                relodImage.setVisibility(View.GONE);
                break;
            // Hides both the page and the retry image, so only the message is visible and there is
            // nothing to tap to retry.
            case 2:
                webView.setVisibility(View.GONE);
                relodImage.setVisibility(View.GONE);
                responseTxt.setVisibility(View.VISIBLE);
                responseTxt.setText("Something went wrong. Please try later");
                break;
            case 3:
                toolbar.setVisibility(View.VISIBLE);
                shadowView.setVisibility(View.VISIBLE);

                break;
            case 4:
                toolbar.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
                break;
        }
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void loadLink(String link) {
        // When offline, nothing is configured or loaded; the dialog is closed and the retry image
        // is shown instead.
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            showState(STATE_WEB_VIEW);
            // Remote debugging follows the app's debuggable flag, so it is on only in debuggable
            // builds.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            // Pages reach the JsBridge methods through a global object named ANDROID_FUNCTION.
            webView.addJavascriptInterface(new JsBridge(this), "ANDROID_FUNCTION");
            webView.getSettings().setDisplayZoomControls(false);
            // Clearing the cache and using LOAD_NO_CACHE make each load fetch from the network.
            webView.clearCache(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            // Lets media start without a tap, for pages that play audio or video when they load.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onPermissionRequest(final PermissionRequest request) {
                    // The grant or deny is made on the UI thread, wherever the callback arrives.
                    runOnUiThread(() -> grantMediaCapture(request));
                }

                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                private void grantMediaCapture(PermissionRequest request) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Uri allowed = Uri.parse(link == null ? "" : link);
                        Uri origin = request.getOrigin();
                        boolean sameOrigin = origin != null && allowed.getHost() != null
                                && allowed.getHost().equalsIgnoreCase(origin.getHost())
                                && Objects.equals(allowed.getScheme(), origin.getScheme())
                                && allowed.getPort() == origin.getPort();
                        if (!sameOrigin) {
                            request.deny();
                            return;
                        }
                        // Only audio and video capture are passed on; other resources in the same
                        // request are dropped, and a request with neither is denied outright.
                        List<String> granted = new ArrayList<>();
                        for (String resource : request.getResources()) {
                            if (PermissionRequest.RESOURCE_AUDIO_CAPTURE.equals(resource)
                                    || PermissionRequest.RESOURCE_VIDEO_CAPTURE.equals(resource)) {
                                granted.add(resource);
                            }
                        }
                        if (granted.isEmpty()) {
                            request.deny();
                        } else {
                            request.grant(granted.toArray(new String[0]));
                        }
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The dialog closes only once the finished page has a non-empty title; a page
                    // with an empty title leaves it open.
                    if (!view.getTitle().isEmpty()) {
                        CommonUtil.closeDialog(progressDialog);
                    }
                }
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.loadUrl(link);
        } else {
            CommonUtil.closeDialog(progressDialog);
            showState(STATE_NO_NETWORK);
        }
    }

    @Override
    public void onResponse(String result, CommonUtil.RequestType type, boolean succeeded) {
        // A result equal to "problem", in any case, is dropped without closing the dialog or
        // changing state.
        if (result.equalsIgnoreCase("problem")) return;
        if (type == CommonUtil.RequestType.USER_LOGIN_LINK) {
            if (!result.isEmpty()) {
                try {
                    JSONObject login_output = new JSONObject(result);
                    // On success the reply supplies the link to open and, optionally, is_header; a
                    // missing is_header counts as 0 and shows the toolbar.
                    if (CommonUtil.isSuccess(result)) {
                        link = login_output.getString("link");
                        if (login_output.has("is_header")) {
                            is_header = login_output.getInt("is_header");
                        } else {
                            is_header = 0;
                        }
                        if (is_header == 0) {
                            showState(STATE_HEADER_SHOWN);
                        } else {
                            showState(STATE_HEADER_HIDDEN);
                        }
                        loadLink(link);
                    } else {
                        // A reply that parses but isn't a success shows its message both in a
                        // snackbar and in the error text.
                        CommonUtil.closeDialog(progressDialog);
                        CommonUtil.showSnackbar(relativeLayout, login_output.getString("message"));
                        showState(STATE_ERROR);
                        responseTxt.setText(login_output.getString("message"));
                    }
                    // Both parsed branches return here, so the generic snackbar and error state
                    // below are never reached after a parsed reply.
                    return;
                } catch (Exception exc) {
                    CommonUtil.closeDialog(progressDialog);
                    exc.printStackTrace();
                    CommonUtil.handleRequestError(this, type, paramsBuilder, result, exc);
                }
            } else CommonUtil.closeDialog(progressDialog);
            // Reached for an empty result, where only the dialog close above is inside the else,
            // and also after an exception.
            CommonUtil.showSnackbar(relativeLayout, "Something went wrong. Please try later");
            showState(STATE_ERROR);
        }
    }
    public void loadUserLoginLink(String link) {
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            // The built parameters are kept in the field so that onResponse can pass them to the
            // error handler.
            paramsBuilder = CommonUtil.buildLoginParams(this, link);
            ServiceRequestTask requestTask = new ServiceRequestTask(this, CommonUtil.getServicesUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/userLoginLink ", paramsBuilder, CommonUtil.RequestType.USER_LOGIN_LINK, this);
            // The web view state is shown before the reply arrives, which hides the retry image
            // while the request runs; the page itself loads only later, through onResponse calling
            // loadLink.
            showState(STATE_WEB_VIEW);
            // The result comes back through onResponse with type USER_LOGIN_LINK.
            requestTask.execute();
        } else {
            CommonUtil.closeDialog(progressDialog);
            showState(STATE_NO_NETWORK);
        }
    }
    @Override
    public void onBackPressed() {
        // When this is the task's only activity, back starts the dashboard with NEW_TASK and
        // CLEAR_TOP instead of calling super, so this activity isn't finished here.
        if (isTaskRoot()) {
            Intent intent = new Intent(TestPlatformWebView.this, B2bDashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            super.onBackPressed();
        }
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.no_network) {
            // The network is checked before the loader appears, so an offline tap only shows a
            // snackbar and leaves the retry image in place.
            if (ConnectivityHelper.getInstance(TestPlatformWebView.this).isNetworkAvailable()) {
                CommonUtil.showLoadingSimple(progressDialog, this, "Loading...", false);
                // Retries the same path onCreate took; with auto-login on, the stored link is
                // posted to the login service again.
                if (autoLogin == 1) {
                    loadUserLoginLink(link);
                } else {
                    loadLink(link);
                }
            } else {
                CommonUtil.showSnackbar(relativeLayout, GlobalState.networkUnavailableMessage);
            }
        }
    }

    public class JsBridge {
        TestPlatformWebView activity;
        JsBridge(TestPlatformWebView activity) {
            this.activity = activity;
        }
        @JavascriptInterface
        public void BACKBUTTONPRESS() {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Weblink", "BACKBUTTONPRESS");
            finish();
        }
        @JavascriptInterface
        public void STOPLOADING() {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "Weblink", "STOPLOADING");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up runs the same back logic; home hides the keyboard first, then opens the dashboard
        // with CLEAR_TASK so that the existing task is cleared.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            case R.id.action_home:
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                Intent intent = new Intent(this, B2bDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onDetachedFromWindow() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "WebLink", "onDetachedFromWindow");
        super.onDetachedFromWindow();
        try {
            if(webView != null) {
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
            }
        } catch(Exception exc) {
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "exc=", "=" + exc);
        }
    }
}
