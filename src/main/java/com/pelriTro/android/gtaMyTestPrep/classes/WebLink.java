/*
 * Shows the page named by the "link" intent extra in a WebView with JavaScript and DOM storage
 * turned on. loadPage installs a chrome client that grants camera and microphone only to requests
 * whose origin matches the starting URL's scheme, host and port. It also installs a view client
 * that keeps every navigation inside the WebView and shows a progress dialog. Back first walks the
 * WebView history; after that, the stored "can_go_bk" flag chooses between a quit confirmation,
 * answered through onClick, and a plain close.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import prefs.PrefsHelper;

import java.util.Objects;

public class WebLink extends AppCompatActivity implements View.OnClickListener {
    WebView webView;
    String link, headerText;
    TextView headerTitle;

    /**
     * Scheme and host are compared case-insensitively, and ports are compared after defaults are
     * filled in. A null URI, or a first URI with no scheme or host, gives false. For example, an
     * https origin with no port matches the same host with port 443, because the missing port
     * becomes 443.
     */
    private static boolean isSameOrigin(Uri first, Uri second) {
        if (first == null || second == null || first.getScheme() == null || first.getHost() == null) {
            return false;
        }
        return first.getScheme().equalsIgnoreCase(second.getScheme())
                && first.getHost().equalsIgnoreCase(second.getHost())
                && effectivePort(first) == effectivePort(second);
    }

    /**
     * getPort returns -1 when no port is written. Https then maps to 443 and http to 80, while
     * other schemes stay -1, so two such URIs without ports count as equal on port.
     */
    private static int effectivePort(Uri uri) {
        int port = uri.getPort();
        if (port != -1) {
            return port;
        }
        String scheme = uri.getScheme();
        if ("https".equalsIgnoreCase(scheme)) {
            return 443;
        }
        if ("http".equalsIgnoreCase(scheme)) {
            return 80;
        }
        return -1;
    }

    @SuppressLint({"NewApi", "SetJavaScriptEnabled"})
    private void loadPage(String url) {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        // Parsed once from the starting URL, so permission checks compare against it rather than
        // against whatever page is showing after later navigation.
        final Uri pageUri = Uri.parse(url);
        webView.setWebChromeClient(new WebChromeClient() {

            // Grants only audio and video capture, whatever resources were asked for. Below
            // Lollipop the request is left unanswered.
            private static void grantMediaPermission(PermissionRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    request.grant(new String[]{PermissionRequest.RESOURCE_AUDIO_CAPTURE, PermissionRequest.RESOURCE_VIDEO_CAPTURE});
                }
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                // The grant or deny is posted to the UI thread.
                if (isSameOrigin(request.getOrigin(), pageUri)) {
                    runOnUiThread(() -> grantMediaPermission(request));
                } else {
                    runOnUiThread(request::deny);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            // Created on the first resource load and never set back to null, so only the first
            // load through this client shows it.
            ProgressDialog progressDialog;

            @Override
            public void onLoadResource(WebView view, String url) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(WebLink.this);
                    progressDialog.setMessage("Loading...");
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.show();
                    progressDialog.setCanceledOnTouchOutside(false);
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "LINK ", "Load - " + url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // A page that finishes with an empty title is loaded again.
                if (view.getTitle().equals("")) {
                    view.reload();
                }
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                view.loadUrl(urlNewString);
                return true;
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else if (PrefsHelper.getBoolean(this, "can_go_bk")) {
            // The alert's buttons report to this activity's onClick through
            // CommonUtil.alertDialog.
            CommonUtil.showCustomAlert(this, "", "Do you want to quit the session?", this, 2, "Yes", "No");
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Positive dismisses the alert and finishes the activity, negative only dismisses it, and
        // any other id is ignored.
        if (id != R.id.negative) {
            if (id == R.id.positive) {
                CommonUtil.alertDialog.dismiss();
                finish();
            }
        } else {
            CommonUtil.alertDialog.dismiss();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view_layout);
        webView = findViewById(R.id.web);
        // Must be non-null, since the header title check and loadPage both use it directly.
        link = getIntent().getStringExtra("link");
        headerText = getIntent().getStringExtra("header_text");
        Toolbar toolbar = findViewById(R.id.web_header);
        setSupportActionBar(toolbar);
        toolbar.setVisibility(View.VISIBLE);
        ViewGroup rightCustomBarView = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(rightCustomBarView);

        headerTitle = rightCustomBarView.findViewById(R.id.name);
        // The header_text extra is used only for links containing ".doc" or ".txt"; every other
        // link gets the fixed title "Test".
        headerTitle.setText(((link.contains(".doc") || link.contains(".txt")) ? headerText : "Test"));
        loadPage(link);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
