/*
 * Shows a web page in a WebView, either loaded straight from the link in the starting intent or,
 * in auto-login mode, from a link first fetched from the server's userLoginLink service. onCreate
 * reads the intent extras and starts one of these two paths. In auto-login mode fetchLink posts
 * the request and onResponse receives the reply, and both paths end in loadLink, which configures
 * and loads the WebView. updateViewState switches between the page, a no-network panel and an
 * error text, and separately shows or hides the toolbar. A connectivity receiver, registered only
 * while the screen is resumed, and a JavaScript bridge exposed to the page can close the loading
 * dialog, report lost network or end the activity.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.http.SslError;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import okhttp3.FormBody;

import prefs.GlobalState;

import java.util.Objects;

import listeners.ResponseListener;

import org.json.JSONObject;

/**
 * Acts as the ResponseListener for its own login-link request and as the click listener for the
 * try-again button of the network panel.
 */
public class WebLinkNew extends AppCompatActivity implements ResponseListener,View.OnClickListener {

    /**
     * Codes passed to updateViewState, whose switch matches them by the literal values 0 to 4.
     * Values 0 to 2 choose the content area and 3 to 4 choose the header, so setting both takes
     * one call of each kind.
     */
    int STATE_NO_NETWORK=0;
    int STATE_WEB=1;
    int STATE_ERROR=2;
    int STATE_SHOW_HEADER=3;
    int STATE_HIDE_HEADER=4;

    BroadcastReceiver connectivityReceiver;
    private boolean isModule;

    /**
     * Read from the get_auto_login extra. 1 means the intent link is sent to the login service and
     * the returned link is loaded; any other value loads the intent link directly.
     */
    private int autoLoginMode;
    String link ="";
    /**
     * Holds the intent link in auto-login mode, because onResponse overwrites link with the
     * server's link. The try-again button uses it to request a fresh login link.
     */
    String fallbackLink = "";
    /**
     * Read from the app_in_back extra. When true, back opens the dashboard instead of only closing
     * this screen.
     */
    boolean isAppInBack = false;
    String headerText;
    private TextView somethingWrongText;
    private Dialog loadingDialog;
    private RelativeLayout parentLayout;
    private View viewShadow;
    /**
     * Parameters of the last login-link request, kept so that a response which fails to parse can
     * be passed to handleResponseError together with them.
     */
    private FormBody.Builder requestParams;
    WebView webView;
    View networkLayer;
    ImageView errorImage;
    Toolbar toolbar;
    TextView tryAgainButton,titleText,messageText;
    /**
     * 0 shows the toolbar and any other value hides it. Set from the intent, then replaced by the
     * is_header field of a successful login response.
     */
    private int isHeader;
    /**
     * Set once the page calls STOPLOADING. From then on the connectivity receiver ignores network
     * changes.
     */
    private boolean loadStopped = false;
    /**
     * Removes all WebView cookies. API 22 and up use CookieManager directly and flush the change
     * to storage; older versions go through CookieSyncManager to sync the removal.
     */
    public static void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * Cases 0 to 2 set which of page, network panel and error text is visible; cases 3 and 4 only
     * toggle the toolbar and its shadow, leaving the content area as it was. An unknown value
     * changes nothing.
     */
    private void updateViewState(int state){
        switch(state){
            case 0:
                webView.setVisibility(View.GONE);
                networkLayer.setVisibility(View.VISIBLE);
                errorImage.setImageResource(R.drawable.nonetwork_img);
                titleText.setText("No internet connection!");
                messageText.setText(GlobalState.networkUnavailableMessage);
                tryAgainButton.setText("Try Again");
                break;
            case 1:
                webView.setVisibility(View.VISIBLE);
                networkLayer.setVisibility(View.GONE);
                somethingWrongText.setVisibility(View.GONE);
                break;
            // Hides both the page and the network panel so only the text view shows. Callers that
            // have a server message overwrite this text afterwards.
            case 2:
                webView.setVisibility(View.GONE);
                networkLayer.setVisibility(View.GONE);
                somethingWrongText.setVisibility(View.VISIBLE);
                somethingWrongText.setText("Something went wrong.");
                break;
            case 3:
                toolbar.setVisibility(View.VISIBLE);
                viewShadow.setVisibility(View.VISIBLE);
                break;
            case 4:
                toolbar.setVisibility(View.GONE);
                viewShadow.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Loads the URL only when the network is up; otherwise state stays at no-network and the
     * offline panel is shown. Each call resets the WebView first: it clears cache, history and
     * cookies, turns caching off, and reinstalls both clients and the bridge, so a retry starts
     * from a fresh session.
     */
    @SuppressLint({"NewApi", "SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void loadLink(String link) {
        Log.e("dana_link",link);
        int state = STATE_NO_NETWORK;
        boolean isNetworkAvailable = ConnectivityHelper.getInstance(WebLinkNew.this).isNetworkAvailable();
        if (isNetworkAvailable) {
            state = STATE_WEB;
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(false);
            // Exposes JavaScriptBridge to page scripts as the global ANDROID_FUNCTION. Only its
            // @JavascriptInterface methods are reachable from the page.
            webView.addJavascriptInterface(new JavaScriptBridge(WebLinkNew.this), "ANDROID_FUNCTION");
            webView.getSettings().setDisplayZoomControls(false);
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            webView.clearCache(true);
            webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            webView.clearHistory();
            clearCookies(WebLinkNew.this);
            webView.setWebChromeClient(new WebChromeClient() {
                private static void grantMediaPermission(PermissionRequest request) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                    }
                }

                @Override
                public void onPermissionRequest(PermissionRequest request) {
                    // Uses the link parameter of loadLink, not the field. Camera and microphone
                    // are granted only when the requesting origin has the same host (ignoring
                    // case), scheme and port as that link. Uri.getPort gives -1 when no port is
                    // written, so an origin without a port matches a link without a port, while
                    // one that adds port 8080 is denied.
                    Uri allowed = Uri.parse(link), origin = request.getOrigin();
                    if (origin != null && allowed.getHost() != null && allowed.getHost().equalsIgnoreCase(origin.getHost())
                            && Objects.equals(allowed.getScheme(), origin.getScheme()) && allowed.getPort() == origin.getPort()) {
                        runOnUiThread(() -> grantMediaPermission(request));
                    } else {
                        runOnUiThread(request::deny);
                    }
                }

            });

            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onLoadResource(WebView view, String url) {
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "WebLink", "onLoadResource "+url);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "WebLink", "onPageFinished "+url);
                    // Closes the loading dialog, opened by onCreate or the try-again button, when
                    // any page finishes.
                    CommonUtil.closeDialog(loadingDialog);
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Only main-frame failures switch to the error view. A failed image or script
                    // inside the page leaves the page on screen.
                    if (request.isForMainFrame()) {
                        CommonUtil.closeDialog(loadingDialog);
                        updateViewState(STATE_ERROR);
                    }
                }

                @Override
                public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "WebLink", "onReceivedHttpError "+errorResponse.getStatusCode());
                    // Runs for every resource, not just the main page. A 404 on a single image
                    // therefore also closes the loading dialog while the page keeps loading, and
                    // the view state is left unchanged.
                    if (errorResponse.getStatusCode()!=200) {
                        CommonUtil.closeDialog(loadingDialog);
                    }
                    super.onReceivedHttpError(view, request, errorResponse);
                }

                @Override
                public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "WebLink", "onReceivedSslError "+error.getPrimaryError());
                    // Logs the primary error code and then leaves the decision to the default
                    // WebViewClient handling, which cancels the request.
                    super.onReceivedSslError(view, handler, error);
                }

                @Override
                public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                    return super.onRenderProcessGone(view, detail);
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Every navigation, including link clicks and redirects, is loaded in this
                    // same WebView. Returning true keeps the system from handing the URL to
                    // another app.
                    view.loadUrl(url);
                    return true;
                }
            });
            // Loading starts before updateViewState makes the WebView visible; the state is
            // applied after the if for both branches.
            webView.loadUrl(link);
        }
        updateViewState(state);
    }

    @SuppressLint("SuspiciousIndentation")
    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean succeeded) {
        // The literal reply "problem" marks a failed request and is checked before the request
        // type.
        if (response.equalsIgnoreCase("problem")) {

            CommonUtil.closeDialog(loadingDialog);
            CommonUtil.showSnackbar(parentLayout, "Something went wrong.");
            updateViewState(STATE_ERROR);

        }else {

            switch (requestType) {
                case USER_LOGIN_LINK:
                    if (!response.isEmpty()) {
                        try {
                            JSONObject jo = new JSONObject(response);
                            if (CommonUtil.isSuccess(response)) {
                                int headerFlag = 0;
                                // is_header is optional and defaults to 0, which shows the
                                // toolbar; a reply of {"is_header":1, ...} hides it.
                                if (jo.has("is_header")) headerFlag = jo.getInt("is_header");
                                isHeader = headerFlag;
                                updateViewState(headerFlag == 0 ? STATE_SHOW_HEADER : STATE_HIDE_HEADER);
                                // The server's link replaces the intent link in the field, so a
                                // later plain retry reloads this link. The loading dialog stays
                                // open until onPageFinished, an error callback or STOPLOADING
                                // closes it.
                                link = jo.getString("link");
                                Log.e("dana", link);
                                loadLink(link);
                            } else {
                                CommonUtil.closeDialog(loadingDialog);
                                // On an unsuccessful reply the server message goes into both a
                                // snackbar and the error text. A missing message key throws and
                                // lands in the catch below.
                                String msg = jo.getString("message");
                                CommonUtil.showSnackbar(parentLayout, msg);
                                updateViewState(STATE_ERROR);
                                somethingWrongText.setText(jo.getString("message"));

                            }
                        } catch (Exception e) {
                            // Reached for malformed JSON or missing keys such as link or message.
                            // The error is reported together with the request parameters, then the
                            // generic error view is shown.
                            CommonUtil.closeDialog(loadingDialog);
                            e.printStackTrace();
                            CommonUtil.handleResponseError(this, requestType, requestParams, response, e);
                            CommonUtil.showSnackbar(parentLayout, "Something went wrong.");
                            updateViewState(STATE_ERROR);
                        }
                    } else {
                        // An empty body is handled the same way as a failed request.
                        CommonUtil.closeDialog(loadingDialog);
                        CommonUtil.showSnackbar(parentLayout, "Something went wrong.");
                        updateViewState(STATE_ERROR);

                    }
            }
        }

    }

    /**
     * Asks the login-link service for the page to load, posting parameters built from the given
     * link; the reply arrives in onResponse as USER_LOGIN_LINK. Without network it only switches
     * to the offline panel.
     */
    public void fetchLink(final String link) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR,"WL","getLink="+link);
        boolean isNetworkAvailable = ConnectivityHelper.getInstance(this).isNetworkAvailable();
        if (isNetworkAvailable){
            requestParams=CommonUtil.buildLoginParams(this,link);
            CommonUtil.log(CommonUtil.LogLevel.ERROR,"WL","here1");
            // When buildLoginParams returns null, no request is sent and nothing else changes
            // here.
            if(requestParams == null) return;
            new ServiceRequestTask(this,CommonUtil.getServicesUrl(this)+ "/app/exam_prep_app_upgraded/exam_prep.php/userLoginLink ", requestParams,CommonUtil.RequestType.USER_LOGIN_LINK,this).execute();
        }else {
            updateViewState(STATE_NO_NETWORK);
        }
    }

    @Override
    public void onBackPressed() {
        if (isAppInBack) {
            // Create an Intent to open the original activity
            Intent originalIntent = new Intent(WebLinkNew.this, B2bDashboard.class);
            // Clear the activities above it and start the original activity
            originalIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(originalIntent);
        }else {
            super.onBackPressed();
        }
        // The slide animation is applied in both branches.
        WebLinkNew.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.try_again){
            // The network check and reload below run whether or not webView is set.
            if(webView != null) webView.loadUrl("");


            boolean isNetworkAvailable = ConnectivityHelper.getInstance(WebLinkNew.this).isNetworkAvailable();
            if (isNetworkAvailable){
                CommonUtil.showLoadingSimple(loadingDialog, WebLinkNew.this, "Loading...", false);
                // In auto-login mode with a stored intent link, the login request is repeated to
                // get a fresh link. Otherwise the current link, which may already be the server's
                // link, is loaded again.
                if(autoLoginMode == 1 && !TextUtils.isEmpty(fallbackLink)) {
                    link = fallbackLink;
                    fetchLink(link);
                }else loadLink(link);
            }else {
                // When offline the view state is left as it is and only a snackbar is shown.
                CommonUtil.showSnackbar(parentLayout, GlobalState.networkUnavailableMessage);
            }
        }

    }

    /**
     * Object handed to the WebView as ANDROID_FUNCTION. Page JavaScript calls its methods, and
     * they run on a thread other than the main thread.
     */
    public class JavaScriptBridge {
        WebLinkNew activity;
        JavaScriptBridge(WebLinkNew activity) {
            this.activity = activity;
        }

        @JavascriptInterface
        public void BACKBUTTONPRESS() {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Weblink", "BACKBUTTONPRESS");
            finish();
        }
        @JavascriptInterface
        public void OPENCATEGORYPACK(String catId, String modId) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Weblink", "OPENPLANPRICING "+catId+" "+modId);
            if(isModule){

            }
        }
        @JavascriptInterface
        public void STOPLOADING() {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Weblink", "STOPLOADING");
            loadStopped = true;
            CommonUtil.closeDialog(loadingDialog);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview_class);
        loadingDialog = new Dialog(this);
        parentLayout = findViewById(R.id.parent);
        webView = (WebView) findViewById(R.id.webview);
        // The intent link. In auto-login mode it is sent to the server instead of being loaded.
        link = getIntent().getStringExtra("link");
        somethingWrongText = (TextView) findViewById(R.id.something_wrong_txt);
        CommonUtil.log(CommonUtil.LogLevel.ERROR,"WebLink","link="+link);
        headerText = getIntent().getStringExtra("header_text");
        isModule = getIntent().getBooleanExtra("module", false);
        isAppInBack = getIntent().getBooleanExtra("app_in_back", false);
        toolbar = findViewById(R.id.web_header);
        viewShadow = findViewById(R.id.viewshadow);
        setSupportActionBar(toolbar);
        // requireNonNull throws at once if the toolbar did not become the action bar.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        Objects.requireNonNull(getSupportActionBar()).setHomeButtonEnabled(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(true);
        }

        toolbar.setTitleTextColor(ContextCompat.getColor(WebLinkNew.this,R.color.title_color));
        setTitle(headerText);
        autoLoginMode = getIntent().getIntExtra("get_auto_login", 0);
        isHeader = getIntent().getIntExtra("is_header", 0);
        // The header states only touch toolbar and viewShadow, which are found just above, so this
        // call can come before the network panel views are looked up.
        updateViewState(isHeader == 0 ? STATE_SHOW_HEADER : STATE_HIDE_HEADER);
        networkLayer = findViewById(R.id.network_layer);
        errorImage = networkLayer.findViewById(R.id.image);
        tryAgainButton = networkLayer.findViewById(R.id.try_again);
        CommonUtil.applyFont(this, tryAgainButton, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.BOLD);
        titleText = networkLayer.findViewById(R.id.title);
        messageText = networkLayer.findViewById(R.id.message);
        // Needs webView, networkLayer and somethingWrongText to be found first. With the text
        // cleared, the screen stays blank behind the loading dialog until a load or an error
        // changes the state.
        updateViewState(STATE_ERROR);
        somethingWrongText.setText("");

        // When the network drops it closes the screen: on a connectivity broadcast with no
        // network, it shows the offline panel and a dialog whose button calls finishOnRetry. Once
        // loadStopped is set, broadcasts are ignored.
        connectivityReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent != null && intent.getAction() != null) {
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "broadcast received", "Weblink received....action=" + intent.getAction());
                    try {
                        if (!loadStopped) {
                            if (intent.getAction().equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)) {
                                CommonUtil.log(CommonUtil.LogLevel.ERROR, "broadcast received", "inside internet broadcast");
                                if (!ConnectivityHelper.getInstance(WebLinkNew.this).isNetworkAvailable()) {
                                    CommonUtil.closeDialog(loadingDialog);
                                    updateViewState(STATE_NO_NETWORK);
                                    CommonUtil.showDialog(WebLinkNew.this, "", GlobalState.networkUnavailableMessage,
                                            WebLinkNew.this::finishOnRetry, 1);
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception while handling the broadcast shows the error view and a
                        // dialog that ends the activity through finishOnError.
                        e.printStackTrace();
                        CommonUtil.closeDialog(loadingDialog);
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "broadcast received", "Exception e" + e);
                        updateViewState(STATE_ERROR);
                        CommonUtil.showDialog(WebLinkNew.this, "", "Something went wrong.",
                                WebLinkNew.this::finishOnError, 1);
                    }

                }
            }
        };
        tryAgainButton.setOnClickListener(WebLinkNew.this);
        // The loading dialog opens before either path starts. It is closed by onPageFinished, an
        // error callback, STOPLOADING or a failed response.
        CommonUtil.showLoadingSimple(loadingDialog, WebLinkNew.this, "Loading...", false);
        if(autoLoginMode == 1) {
            // Stores the intent link before onResponse can replace link with the server's link.
            fallbackLink = link;
            fetchLink(fallbackLink);
        }else loadLink(link);
    }
    /**
     * Button callbacks for the receiver's dialogs. Both dismiss the alert dialog and close the
     * activity.
     */
    private void finishOnRetry(View v) {
        CommonUtil.dismissAlertDialog();
        finish();
    }
    private void finishOnError(View v) {
        CommonUtil.dismissAlertDialog();
        finish();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDetachedFromWindow() {
        CommonUtil.log(CommonUtil.LogLevel.ERROR,"WebLink","onDetachedFromWindow");
        super.onDetachedFromWindow();
        try {
            // Stops and destroys the WebView when the window goes away; any exception is only
            // logged.
            if (webView != null) {
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
            }
        }catch(Exception ex){ CommonUtil.log(CommonUtil.LogLevel.ERROR, "exc=", "=" + ex.toString());}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()){
            // The up arrow behaves like the back button, including the jump to the dashboard when
            // isAppInBack is set.
            case android.R.id.home:{
                onBackPressed();
                WebLinkNew.this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            }

            case R.id.action_home:{
                // Hides the soft keyboard if a view has focus, then returns to the dashboard and
                // clears the activities above it.
                View view = this.getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                Intent intent = new Intent(this, B2bDashboard.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "Pause ", "called");
        super.onPause();
        try{
            // The receiver is registered in onResume and unregistered here, so it runs only while
            // this screen is in the foreground. An unregister failure is only printed.
            unregisterReceiver(connectivityReceiver);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
    }
}
