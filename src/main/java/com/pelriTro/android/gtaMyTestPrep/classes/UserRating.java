/*
 * Collects a star rating, an optional message and, for low ratings, one or more reasons, then
 * posts them to the server for the test passed in the intent. The rating bar listener shows the
 * reason buttons for ratings of three or below and hides them above that; each reason button flips
 * one of four boolean flags. Submit runs validateRating, which requires a rating and, for ratings
 * 1 to 3, at least one reason before sendRating builds and sends the request. The reply lands in
 * onResponse, which shows the server's message and closes the screen on success. The flags are the
 * only record of which reasons are selected.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import listeners.ResponseListener;
import model.QuestionData;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import prefs.PrefsHelper;
import okhttp3.FormBody;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class UserRating extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    /**
     * Service address, built in sendRating just before the task is created.
     */
    String url;

    RatingBar ratingBar;
    EditText messageInput;
    Button submitButton;
    /**
     * Rebuilt from scratch on every send, so values from an earlier attempt are not carried over.
     */
    FormBody.Builder requestParams;
    LinearLayout buttonContainer;
    Animation fadeInAnimation, fadeOutAnimation;
    ServiceRequestTask requestTask;
    /**
     * Read from the "data" extra: its title and category fill the toolbar and heading, and
     * getExplanation supplies the test_id sent to the server.
     */
    QuestionData testInfo;
    TextView headingText;
    View spaceView;
    private Dialog loadingDialog;

    /**
     * Selection state of each reason button. onClick flips these flags, and both validateRating
     * and sendRating read them; all start unselected.
     */
    boolean checkingQualitySelected = false;
    boolean contentQualitySelected = false;
    boolean easeToOperateSelected = false;
    boolean anyOtherSelected = false;

    Button checkingQualityButton, contentQualityButton, easeToOperateButton, anyOtherButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_rating);
        loadingDialog = new Dialog(this);
        Toolbar toolbar = (Toolbar) findViewById(R.id.user_rating_header);
        setSupportActionBar(toolbar);
        Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        // Tints the back arrow with a fixed colour before it becomes the up indicator;
        // requireNonNull fails fast on a null drawable.
        Objects.requireNonNull(upArrow).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        Objects.requireNonNull(getSupportActionBar()).setHomeAsUpIndicator(upArrow);
        fadeInAnimation = AnimationUtils.loadAnimation(UserRating.this, android.R.anim.fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(UserRating.this, android.R.anim.fade_out);
        messageInput = (EditText)findViewById(R.id.message);
        ratingBar = (RatingBar)findViewById(R.id.user_rating_bar);
        buttonContainer = (LinearLayout)findViewById(R.id.button_container);
        headingText = (TextView)findViewById(R.id.user_rating_heading);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show or hide the default home button
        testInfo = (QuestionData)getIntent().getSerializableExtra("data");
        // The null check guards only the title and heading; sendRating reads testInfo directly.
        if(testInfo!=null) {
            setTitle(testInfo.getTitle());
            headingText.setText(testInfo.getCategory());
        }
        spaceView = findViewById(R.id.view_space);
        checkingQualityButton = (Button)findViewById(R.id.checking_quality);
        contentQualityButton = (Button)findViewById(R.id.content_quality);
        easeToOperateButton = (Button)findViewById(R.id.ease_to_operate);
        anyOtherButton = (Button)findViewById(R.id.any_other);
        submitButton = (Button)findViewById(R.id.submit_rating);
        submitButton.setOnClickListener(this);
        checkingQualityButton.setOnClickListener(this);
        contentQualityButton.setOnClickListener(this);
        easeToOperateButton.setOnClickListener(this);
        anyOtherButton.setOnClickListener(this);
        // The cast truncates, so 3.5 stars counts as 3 and keeps the reason buttons shown, while
        // 4.0 hides them. Visibility is switched only when it actually changes, and the space view
        // takes the container's place while it is hidden.
        ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> {
            int ratingScore = (int)rating;
            if(ratingScore<=3){
                if(buttonContainer.getVisibility()==View.GONE){
                    buttonContainer.setVisibility(View.VISIBLE);
                    spaceView.setVisibility(View.GONE);
                }
                buttonContainer.setAnimation(fadeInAnimation);
            }else {
                if(buttonContainer.getVisibility()==View.VISIBLE){
                    buttonContainer.setAnimation(fadeOutAnimation);
                    buttonContainer.setVisibility(View.GONE);
                    spaceView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Joins the selected reasons in a fixed order. For example, content quality and any other give
     * "Content Quality,Any Other", and no selection gives an empty string.
     */
    private void sendRating(){
        List<String> reasons = new ArrayList<String>();
        if(checkingQualitySelected)
            reasons.add("Checking Quality");
        if(contentQualitySelected)
            reasons.add("Content Quality");
        if(easeToOperateSelected)
            reasons.add("Ease To Operate");
        if(anyOtherSelected)
            reasons.add("Any Other");
        String reasonsText = (int)ratingBar.getRating() <= 3 ? TextUtils.join(",", reasons) : "";
        // When offline, only a toast appears and no request or dialog is created.
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            // The rating is sent as the float's string form, so four stars becomes "4.0".
            requestParams = new FormBody.Builder().
                    add("action", "dashboard_rating").
                    add("user_id", PrefsHelper.getString(this,"user_id")).
                    add("test_id", testInfo.getExplanation()).
                    add("rating", ratingBar.getRating()+"").
                    add("message", !messageInput.getText().toString().isEmpty() ? messageInput.getText().toString() : "").
                    add("reasons", reasonsText);
            url = CommonUtil.getServicesUrl(this)+"/app/sas_wts_Services/k12_app_services_20.php";
            requestTask = new ServiceRequestTask(this, url, requestParams, CommonUtil.RequestType.DASHBOARD_RATING, this);
            // The dialog is tied to the task before execute, and onResponse closes it.
            CommonUtil.showLoadingFull(loadingDialog, this, requestTask, "Loading...", false, false);
            requestTask.execute();
        } else
            Toast.makeText(this, "Network Problem", Toast.LENGTH_SHORT).show();
    }

    /**
     * Gathers errors in order but shows only the first. Because the reason rule applies only to 1
     * to 3, a rating of 0 gives just "Please provide rating", and 4 or 5 needs no reason.
     */
    private void validateRating(){
        List<String> errorMessages = new ArrayList<String>();
        // The int cast turns 0.5 into 0, so a half star alone is treated as no rating.
        int ratingScore = (int)ratingBar.getRating();
        if(ratingScore==0)
            errorMessages.add("Please provide rating");
        if(ratingScore>=1 && ratingScore<=3){
            if(!checkingQualitySelected&&!contentQualitySelected&&!easeToOperateSelected&&!anyOtherSelected)
                errorMessages.add("Please select any functional area");
        }
        if(errorMessages.size()>0){
            Toast.makeText(this, errorMessages.get(0), Toast.LENGTH_SHORT).show();
        }else {
            sendRating();
        }
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType id, boolean succeeded) {
        // The dialog is closed for any reply before the id is checked.
        CommonUtil.closeDialog(loadingDialog);
        if(id == CommonUtil.RequestType.DASHBOARD_RATING) {
            boolean isSuccess = CommonUtil.isSuccess(response);
            Toast.makeText(this, CommonUtil.getMessageFromJson(response), Toast.LENGTH_SHORT).show();
            // On failure the screen stays open, so the user can change the input and submit again.
            if (isSuccess)
                finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Each reason button toggles between an unselected look (white background, rating text colour)
     * and a selected look (blue background, white text), with its flag kept in step. Submit goes
     * through validation and never calls sendRating directly.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.checking_quality:
                if(checkingQualitySelected){
                    checkingQualityButton.setBackgroundResource(R.drawable.white_btn_user_rating);
                    checkingQualityButton.setTextColor(ContextCompat.getColor(this, R.color.user_rating_btn_text));
                    checkingQualitySelected = false;
                }else {
                    checkingQualityButton.setBackgroundResource(R.drawable.blue_btn_user_rating);
                    checkingQualityButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                    checkingQualitySelected = true;
                }
                break;
            case R.id.content_quality:
                if(contentQualitySelected){
                    contentQualityButton.setBackgroundResource(R.drawable.white_btn_user_rating);
                    contentQualityButton.setTextColor(ContextCompat.getColor(this, R.color.user_rating_btn_text));
                    contentQualitySelected = false;
                }else {
                    contentQualityButton.setBackgroundResource(R.drawable.blue_btn_user_rating);
                    contentQualityButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                    contentQualitySelected = true;
                }
                break;
            case R.id.ease_to_operate:
                if(easeToOperateSelected){
                    easeToOperateButton.setBackgroundResource(R.drawable.white_btn_user_rating);
                    easeToOperateButton.setTextColor(ContextCompat.getColor(this, R.color.user_rating_btn_text));
                    easeToOperateSelected = false;
                }else {
                    easeToOperateButton.setBackgroundResource(R.drawable.blue_btn_user_rating);
                    easeToOperateButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                    easeToOperateSelected = true;
                }
                break;
            case R.id.any_other:
                if(anyOtherSelected){
                    anyOtherButton.setBackgroundResource(R.drawable.white_btn_user_rating);
                    anyOtherButton.setTextColor(ContextCompat.getColor(this, R.color.user_rating_btn_text));
                    anyOtherSelected = false;
                }else {
                    anyOtherButton.setBackgroundResource(R.drawable.blue_btn_user_rating);
                    anyOtherButton.setTextColor(ContextCompat.getColor(this, R.color.white));
                    anyOtherSelected = true;
                }
                break;
            case R.id.submit_rating:
                validateRating();
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;
        switch (item.getItemId()) {

            // The up button acts like back and returns true without passing the item to super.
            case android.R.id.home:
                onBackPressed();
                processed = true;
                break;
        } // switch
        if(processed) return true;
        return super.onOptionsItemSelected(item);
    }
}
