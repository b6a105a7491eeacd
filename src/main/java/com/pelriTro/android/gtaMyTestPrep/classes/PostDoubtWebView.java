/*
 * Requests a link for a given action from the classroom service, then opens that link in the
 * browser and closes itself. onCreate reads the action and header text from the intent, decides
 * whether the toolbar is shown, and calls loadPost. The reply arrives in onResponse tagged
 * POST_DOUBT. setViewState switches which views are visible for the idle, loading, error, content
 * and header states. The no-network image retries loadPost when tapped.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import okhttp3.FormBody;

import java.util.Objects;

import listeners.ResponseListener;

import org.json.JSONObject;

import prefs.GlobalState;

public class PostDoubtWebView extends AppCompatActivity implements ResponseListener, View.OnClickListener, View.OnLayoutChangeListener {

    WebView webView;
    Toolbar toolbar;
    String headerText;
    ImageView noNetworkImage;
    /**
     * These values match the cases in setViewState: 0 and 1 swap the web view and the no-network
     * image, 2 shows the error text, 3 shows the toolbar and shadow, and 4 hides them.
     */
    int stateIdle =0;
    int stateLoading =1;
    int stateError =2;
    int stateContent =3;
    int stateHeader =4;
    /**
     * A nonzero value hides the toolbar and shadow. It is set from the intent in onCreate and
     * again from the server reply.
     */
    private int isHeader;
    String action ="";
    String link ="";
    ProgressBar progressBar;
    private RelativeLayout parentLayout;
    private TextView somethingWrongText;
    private Dialog loadingDialog;
    /**
     * Kept from the last loadPost so that a failed reply can be reported with the parameters that
     * were sent.
     */
    private FormBody.Builder requestParams;
    private View shadowView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_doubt_webview);
        loadingDialog =new Dialog(this);

        parentLayout =(RelativeLayout)findViewById(R.id.parent);

        webView =(WebView)findViewById(R.id.webview);
        progressBar =(ProgressBar)findViewById(R.id.progress_horizontal);

        action =getIntent().getStringExtra("action");
        somethingWrongText =(TextView)findViewById(R.id.something_wrong_txt);
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "WebLink", "link="+action);

        headerText =getIntent().getStringExtra("header_text");

        // App toolbar
        toolbar =(Toolbar)findViewById(R.id.web_header);
        shadowView =findViewById(R.id.viewshadow);
        setSupportActionBar(toolbar);

        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        Drawable drawable= ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        drawable.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle(headerText);

        // get_auto_login wins when it is 1; any other value falls back to is_header, which
        // defaults to 0. Example: get_auto_login 0 and is_header 2 gives 2, which is nonzero, so
        // the toolbar is hidden.
        isHeader =getIntent().getIntExtra("get_auto_login", 0);
        if(isHeader !=1)
            isHeader =getIntent().getIntExtra("is_header", 0);

        // This runs before noNetworkImage is looked up. That works only because states 3 and 4
        // touch just the toolbar and shadow.
        if(isHeader ==0)
            setViewState(stateContent);
        else
            setViewState(stateHeader);

        noNetworkImage =(ImageView)findViewById(R.id.no_network);
        noNetworkImage.setOnClickListener(this);

        loadPost(action);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        super.onCreateOptionsMenu(menu);
        MenuInflater inflater =getMenuInflater();
        inflater.inflate(R.menu.menuwithhome, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Each call changes only the views named in its case and leaves the rest as they were, so
     * states add up. For example, state 2 shows the error text, and no case here hides it again.
     */
    private void setViewState(int state) {

        switch(state){

            case 0:
                webView.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.VISIBLE);
                break;

            case 1:
                webView.setVisibility(View.VISIBLE);
                noNetworkImage.setVisibility(View.GONE);
                break;
            case 2:
                webView.setVisibility(View.GONE);
                noNetworkImage.setVisibility(View.GONE);
                somethingWrongText.setVisibility(View.VISIBLE);
                somethingWrongText.setText("Something went wrong. Please try later");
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

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean succeeded) {

        // A body of problem, in any letter case, only closes the dialog and leaves the screen as
        // it is.
        if(response.equalsIgnoreCase("problem"))
        {
            CommonUtil.closeDialog(loadingDialog);
        }
        else if(requestType == CommonUtil.RequestType.POST_DOUBT){
            JSONObject jsonResponse;
            try
            {
                jsonResponse = new JSONObject(response);
                // Success is judged by CommonUtil.isSuccess on the raw text, while the link is
                // read from the parsed object. A missing link throws and goes to the catch block.
                if(CommonUtil.isSuccess(response)) {
                    link =jsonResponse.getString("link");
                    // is_header is optional in the reply. When it is absent, 0 is used, which
                    // shows the toolbar.
                    if(jsonResponse.has("is_header"))
                        isHeader = jsonResponse.getInt("is_header");
                    else
                        isHeader = 0;
                    if (isHeader == 0)
                        setViewState(stateContent);
                    else
                        setViewState(stateHeader);

                    // The link opens outside this activity, which then finishes. The dialog is
                    // still closed after finish so it does not outlive the screen.
                    CommonUtil.openInChrome(PostDoubtWebView.this, link);
                    finish();

                    CommonUtil.closeDialog(loadingDialog);
                    progressBar.setVisibility(View.VISIBLE);
                }
                else
                {
                    CommonUtil.closeDialog(loadingDialog);
                    CommonUtil.showSnackbar(parentLayout, jsonResponse.getString("message"));
                    // The error state writes a default text, so the server message is set after it
                    // to replace that text.
                    setViewState(stateError);
                    somethingWrongText.setText(jsonResponse.getString("message"));
                }
            }
            catch(Exception e)
            {
                CommonUtil.closeDialog(loadingDialog);
                e.printStackTrace();
                // Reports include requestParams from loadPost along with the raw reply.
                CommonUtil.handleRequestError(this, requestType, requestParams, response, e);
                CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
                setViewState(stateError);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        switch (item.getItemId())
        {
            case android.R.id.home:

                onBackPressed();
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;

            case R.id.action_home:

                View focusedView = PostDoubtWebView.this.getCurrentFocus();
                if (focusedView != null)
                {
                    // Hides the soft keyboard before leaving, but only if some view holds focus.
                    InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
                }

                Intent intent = new Intent(PostDoubtWebView.this, B2bDashboard.class);
                // CLEAR_TOP with NEW_TASK brings the dashboard forward and removes activities
                // above it if it is already in the stack.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void loadPost(String action){

        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {

            // Stores the parameters in the field that the error report in onResponse uses.
            requestParams = CommonUtil.buildActionParams(this, action);
            ServiceRequestTask requestTask = new ServiceRequestTask(this, CommonUtil.getServicesUrl(this)+ "/app/classroom_b2b_services/mob_services_11.php", requestParams, CommonUtil.RequestType.POST_DOUBT, this);
            CommonUtil.showLoadingWithTask(loadingDialog, this, "Loading...", requestTask, false);
            // The loading state shows the web view and hides the no-network image, which undoes an
            // earlier idle state after a retry.
            setViewState(stateLoading);
            requestTask.execute();
        }
        else {
            CommonUtil.closeDialog(loadingDialog);
            // The idle state shows the no-network image, which the user can tap to retry through
            // onClick.
            setViewState(stateIdle);
        }
    }

    @Override
    public void onBackPressed() {

        // When this is the only activity in its task, going back would leave the app, so the
        // dashboard is started instead.
        if (isTaskRoot()) {
            Intent intent =new Intent(PostDoubtWebView.this, B2bDashboard.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else
            super.onBackPressed();

        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.no_network) {
            // Retries only when the network is back; otherwise a snackbar shows the shared message
            // and nothing is requested.
            if (ConnectivityHelper.getInstance(PostDoubtWebView.this).isNetworkAvailable()) {
                CommonUtil.showLoadingSimple(loadingDialog, this, "Loading...", false);
                loadPost(action);
            } else {
                CommonUtil.showSnackbar(parentLayout, GlobalState.networkUnavailableMessage);
            }
        }
    }
}
