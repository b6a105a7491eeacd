/*
 * Shows one GK post fetched from the server by the postId passed in the launching intent. onCreate
 * reads the intent extras, binds the views, sets up the toolbar and then calls loadGkUpdates.
 * loadGkUpdates checks connectivity, shows the loading dialog and sends a GET request.
 * VolleyGetTask answers through onResponse, which parses the JSON, stores shareLink and headId in
 * fields and renders the post's HTML in the WebView. onClick later reads those stored fields for
 * sharing and for opening the datewise list, and a tap on the no-network icon starts loadGkUpdates
 * again.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.network.ConnectivityHelper;
import app.network.VolleyGetTask;

import com.android.volley.Request;

import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.FontType;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.RequestType;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.WidgetType;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import listeners.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class GkDailyPost extends AppCompatActivity implements ResponseListener, View.OnClickListener {

    /**
     * Created once in onCreate and reused by every request: loadGkUpdates shows it and onResponse
     * closes it.
     */
    private Dialog loadingDialog;
    /**
     * Holds the most recent request, and each retry replaces it.
     */
    VolleyGetTask currentRequest;
    Button shareButton, viewMoreButton;
    TextView noItemText;
    ImageView noNetworkIcon;
    RelativeLayout parentLayout;
    WebView webView;
    /**
     * Expected to be non-null, because onCreate and loadGkUpdates call getString on it directly.
     */
    Bundle intentExtras;

    String shareLink;

    /**
     * headId comes from the latest successful response and is passed to GkUpdatesDatewise. date is
     * set in onCreate.
     */
    String headId, date;

    @Override
    public void onResponse(String response, RequestType requestType, boolean succeeded) {
        // The dialog is closed before anything else, so it goes away on every path, including
        // parse failures.
        CommonUtil.closeDialog(loadingDialog);
        // The content is made visible first so that each failure branch can hide it again and show
        // noItemText instead.
        parentLayout.setVisibility(View.VISIBLE);
        if (!response.isEmpty()) {
            try {

                // Only GK_UPDATES is handled, and any other type leaves the content visible and
                // unchanged.
                switch (requestType) {
                    case GK_UPDATES:
                        JSONObject json = new JSONObject(response);
                        // A success value of 1 means the body holds a post. Any other value shows
                        // the server's message in a dialog.
                        if (json.getInt("success") == 1) {
                            JSONObject updateObj = json.getJSONObject("gk_updates");
                            // fromHtml decodes entities, so a link containing "&amp;" is stored
                            // with "&".
                            shareLink = Html.fromHtml(updateObj.getString("share_link")).toString();
                            headId = updateObj.getString("headId");
                            // A null base URL means the HTML is rendered with no origin for
                            // relative links.
                            webView.loadDataWithBaseURL(null, updateObj.get("html").toString(), "text/html", "utf-8", null);
                        } else {
                            CommonUtil.showSimpleDialog(GkDailyPost.this, "Information", Html.fromHtml(json.getString("message")).toString());
                        }
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                parentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText("Something went wrong. Please try later");
                // Only JSON parse errors are logged with the request type and the raw body. Other
                // exceptions are only printed.
                CommonUtil.reportCrashSimple(this, requestType, response, e);
            } catch (Exception e) {
                e.printStackTrace();
                parentLayout.setVisibility(View.GONE);
                noItemText.setVisibility(View.VISIBLE);
                noItemText.setText("Something went wrong. Please try later");
            }
        } else {
            parentLayout.setVisibility(View.GONE);
            noItemText.setVisibility(View.VISIBLE);
            noItemText.setText("Something went wrong. Please try later");
        }
    }

    public void loadGkUpdates() {
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            Map<String, String> params = new HashMap<>();
            params.put("action", "singlePost");
            params.put("postId", intentExtras.getString("postId"));

            CommonUtil.showLoadingSimple(loadingDialog, this, "Loading...", false);
            // While a request is in flight, both the content and the retry icon are hidden, so
            // only the dialog shows.
            parentLayout.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.GONE);
            currentRequest = new VolleyGetTask(this, params, Request.Method.GET, CommonUtil.getWebUrl(this) + "/app/utils/gk-updates.php", RequestType.GK_UPDATES, this);
            currentRequest.execute();
        } else {
            parentLayout.setVisibility(View.GONE);
            // When offline, the tappable icon replaces the content, and noItemText is hidden so
            // only one state is shown.
            noNetworkIcon.setVisibility(View.VISIBLE);
            noItemText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // A slide-right exit animation is applied after finish, and the up arrow reuses it through
        // onOptionsItemSelected.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {
        Intent share;
        // Cases that end in break fall through to the startActivity call at the bottom with the
        // intent built in share. Cases that return either start their own activity or start
        // nothing.
        switch (v.getId()) {
            case R.id.view_more:
                if (CommonUtil.isOnline(this)) {
                    share = new Intent(this, GkUpdatesDatewise.class);
                    share.putExtra("headid", headId);
                    share.putExtra("function", 2);
                } else {
                    // Returning here skips finish, so the user stays on this post when offline.
                    CommonUtil.showNoInternetSnackbar(parentLayout);
                    return;
                }
                // This screen finishes before the datewise list starts, so pressing back from that
                // list does not return here.
                finish();
                break;
            case R.id.share_friends:
                share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_SUBJECT, "Latest GK Update");
                share.putExtra(Intent.EXTRA_TEXT, "Hey! Get Latest GK questions for Your Exam.\n\nCheck out:\n" + shareLink + "\nStudyHub");
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The chooser wraps the send intent, so the user picks the target app on each
                // share.
                share = Intent.createChooser(share, "Share Via");
                break;
            case R.id.action_home:
                share = new Intent(this, B2bDashboard.class);
                // These flags clear the whole task and make the dashboard its new root.
                share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(share);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                return;
            case R.id.no_network:
                loadGkUpdates();
                return;
            default:
                return;
        }

        startActivity(share);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gk_daily_post);
        loadingDialog = new Dialog(this);

        intentExtras = getIntent().getExtras();
        // The converted date is only stored in the date field.
        date = CommonUtil.convertDateShort(intentExtras.getString("date"));

        webView = (WebView) findViewById(R.id.daily_post);
        shareButton = findViewById(R.id.share_friends);
        viewMoreButton = findViewById(R.id.view_more);
        parentLayout = findViewById(R.id.parent);
        noItemText = findViewById(R.id.no_item_text);
        noNetworkIcon = findViewById(R.id.no_network);
        noNetworkIcon.setOnClickListener(this);

        (findViewById(R.id.custom_loading)).setVisibility(View.GONE);

        CommonUtil.setFont(this, shareButton, WidgetType.BUTTON, FontType.CALIBRI, 0);
        CommonUtil.setFont(this, viewMoreButton, WidgetType.BUTTON, FontType.CALIBRI, 0);

        Toolbar myToolbar = (Toolbar) findViewById(R.id.gk_post_header);
        setSupportActionBar(myToolbar);
        myToolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        // If the theme gives no action bar, this throws at startup instead of at a later call.
        Objects.requireNonNull(getSupportActionBar());
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(intentExtras.getString("title"));

        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        Objects.requireNonNull(upArrow);
        // SRC_ATOP tints the back arrow white while keeping its shape.
        upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(upArrow);

        viewMoreButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);

        // This runs last because loadGkUpdates and onResponse use parentLayout, noNetworkIcon and
        // webView, which must already be bound.
        loadGkUpdates();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow behaves exactly like the back button, including the slide
            // animation.
            case android.R.id.home:
                onBackPressed();
                break;
            // This repeats the action_home handling in onClick and clears the task back to the
            // dashboard.
            case R.id.action_home:
                Intent home = new Intent(this, B2bDashboard.class);
                home.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(home);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
        // The result of super is always returned, even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
