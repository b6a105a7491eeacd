/*
 * Collects a star rating and an optional comment for a finished test, then moves on to the
 * GeneralAnalysis screen. The rating bar's change callback keeps a label and a smiley in step with
 * the stars. The save button runs validation in onClick, then submitRating writes the values to
 * the local test_info table and starts a ServiceRequestTask whose reply comes back through
 * onResponse. The skip link instead stores "NA" locally and opens the analysis screen without a
 * network request. Both exits forward the same intent extras, clear the activities above the
 * target and finish this activity.
 */
package com.pelriTro.android.gtaMyTestPrep.testplatform;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysis;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import okhttp3.FormBody;

import prefs.PrefsHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import listeners.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, touches, rating changes and network responses, so
 * each callback below branches on the view id it receives or handles the single rating request.
 */
public class RateTest extends AppCompatActivity implements View.OnTouchListener, View.OnClickListener, ResponseListener, RatingBar.OnRatingBarChangeListener {
    /*******************************************************************************
     * Declare widgets and views
     ******************************************************************************/
    private Dialog loadingDialog;
    Button saveButton;
    TextView ratingTextView, skipView, testNameView;
    ScrollView scrollView;
    EditText commentEdit;
    TextView charCountView;
    ImageView rateImage;
    RatingBar ratingBar;
    /**
     * Filled from the rating bar when save is pressed and read later by submitRating, so it holds
     * the value from the last save press, not the live bar value.
     */
    float rating = 0.0f;
    RelativeLayout rootLayout;
    Toolbar toolbar;
    /**
     * Parallel to ratingLabels: index 0 is the one-star entry and index 4 the five-star entry in
     * both arrays.
     */
    int smileyIcons[] = {
            R.drawable.smiley_1,
            R.drawable.smiley_2,
            R.drawable.smiley_3,
            R.drawable.smiley_4,
            R.drawable.smiley_5,
    };
    String ratingLabels[] = {
            "Poor",
            "Not Good",
            "Average",
            "Good",
            "Great"
    };
    /**
     * testId comes from the launching intent in onCreate; comment is set on save and sent by
     * submitRating.
     */
    String testId, comment;

    /*******************************************************************************
     * Application on create activity
     ******************************************************************************/
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Calling super is mandatory
        super.onCreate(savedInstanceState);
        // Set activity content from resource
        setContentView(R.layout.rate_test);
        //Setup dialog
        loadingDialog = new Dialog(this);
        //Setup views
        scrollView = findViewById(R.id.scrollView1);
        saveButton = findViewById(R.id.save_rating);
        CommonUtil.applyTypeface(this, saveButton, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        ratingBar = findViewById(R.id.qual_rel);
        // Lets onRatingChanged update the label and smiley as the stars change.
        ratingBar.setOnRatingBarChangeListener(this);
        skipView = findViewById(R.id.skip_rating);
        rootLayout = findViewById(R.id.rate_test);
        commentEdit = findViewById(R.id.comment_test);
        charCountView = findViewById(R.id.comment_char_count);
        ratingTextView = findViewById(R.id.rating_text);
        rateImage = findViewById(R.id.rate_img);
        // Stays hidden until onRatingChanged sees a rating above zero.
        rateImage.setVisibility(View.GONE);
        CommonUtil.applyTypeface(this, skipView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyTypeface(this, charCountView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyTypeface(this, commentEdit, CommonUtil.WidgetType.EDITTEXT, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

        //Setup action bar
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //Change toolbar title color
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle("Rate this test");
        //Show test name
        testNameView = findViewById(R.id.test_name);
        // The launching intent must carry extras; getExtras() returns null when it has none, and
        // this line and the later extra reads would then throw.
        testNameView.setText(getIntent().getExtras().getString("test_name"));
        //Click listeners
        saveButton.setOnClickListener(this);
        skipView.setOnClickListener(this);
        //to keep character count
        commentEdit.addTextChangedListener(commentWatcher);


        // Used as the key for both test_info updates and forwarded to GeneralAnalysis.
        testId = getIntent().getStringExtra("test_id");

    }

    //onBackpress
    @Override
    public void onBackPressed() {

    }

    //onResume
    @Override
    protected void onResume() {
        super.onResume();
    }

    /*******************************************************************************
     * onConfiguration change -Called when the device configuration changes while
     * your activity is running
     ******************************************************************************/
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /*******************************************************************************
     * Called when system detects that user clicked this view
     ******************************************************************************/
    @Override
    public void onClick(View view) {
        Intent intent;
        ContentValues values;
        // Only the save button and the skip link are routed here; any other id falls through the
        // switch with no effect.
        switch (view.getId()) {
            case R.id.save_rating:
                //Check if at least something is entered
                rating = ratingBar.getRating();
                comment = commentEdit.getText().toString().trim();
                // Math.round decides between the branches: 0.4 rounds to 0 and asks for a rating,
                // 0.5 rounds to 1 and counts as one star, 3.6 rounds to 4 and submits straight
                // away.
                int roundedRating = Math.round(rating);
                // Both halves require a zero rounded rating, so any comment is rejected until at
                // least one star is given.
                if ((roundedRating <= 0 && comment.length() <= 0) || (roundedRating <= 0 && comment.length() > 0)) {
                    CommonUtil.showSimpleDialog(this, "", "Please rate this test to continue");
                    CommonUtil.showToast(this, getString(R.string.error_star_rating));
                } else if ((roundedRating <= 3 && roundedRating > 0) && comment.length() < 10) {
                    // For one to three stars with a trimmed comment under 10 characters the user
                    // must confirm; "Yes" submits and dismisses the shared alert. Example: 2 stars
                    // and "ok" reach this dialog, 2 stars and "Bad timing" (10 characters) do not.
                    CommonUtil.showCustomAlert(RateTest.this, "Confirmation", "Are You sure you want to submit without feedback?", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                            submitRating();
                            CommonUtil.alertDialog.dismiss();
                        }
                    }, 2, "Yes", "No");
                } else if ((rating <= 3 && comment.length() >= 9) || rating > 3) {
                    submitRating();
                }
                break;
            case R.id.skip_rating:
                // Skipping also needs a connection even though it sends no request, so the user
                // stays on this screen when offline.
                if (!CommonUtil.isOnline(this)) {
                    CommonUtil.showNoInternetSnackbar(rootLayout);
                    return;
                }
                // "NA" in both columns marks the test as skipped in test_info, in place of a
                // number and text.
                values = new ContentValues();
                values.put("rating", "NA");
                values.put("comment", "NA");
                CommonUtil.getDatabase(this).update("test_info",
                        values,
                        "test_id like ?", new String[]{String.valueOf(testId)});
                intent = new Intent(RateTest.this, GeneralAnalysis.class);
                intent.putExtra("test_id", testId);
                intent.putExtra("test_name", getIntent().getExtras().getString("test_name"));
                // The pattern gives an abbreviated month, two-digit day and four-digit year for
                // the current device time.
                intent.putExtra("date", new SimpleDateFormat("MMM dd, yyyy").format(new Date()));
                intent.putExtra("ttakenId", getIntent().getExtras().getString("ttakenId"));
                intent.putExtra("no_entry_in_database", false);
                intent.putExtra("boolFlag", false);
                intent.putExtra("show_sectional_analysis", getIntent().getExtras().getBoolean("show_sectional_analysis"));
                intent.putExtra("lang", getIntent().getExtras().getInt("lang"));
                intent.putExtra("languageFlag", getIntent().getExtras().getBoolean("languageFlag"));
                intent.putExtra("main_cat_id", PrefsHelper.getString(this, "main_cat_id"));
                intent.putExtra("main_cat_name", getIntent().getExtras().getString("main_cat_name"));

                // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing GeneralAnalysis in
                // the task, and finish() then drops this screen so back does not return to it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                this.finish();
                break;
        }
    }

    /*******************************************************************************
     * Function to submit feedback
     ******************************************************************************/
    void submitRating() {
        // Concatenating the float gives forms such as "4.0" or "3.5", which are stored and sent
        // unchanged.
        String displayRating = rating + "";

        // Offline, nothing is saved; only the snackbar is shown and the form stays as entered.
        if (ConnectivityHelper.getInstance(RateTest.this).isNetworkAvailable()) {

            //Update db
            ContentValues values = new ContentValues();
            values.put("rating", displayRating);
            values.put("comment", comment);
            // The local row is updated before the request is sent, so it keeps the new rating even
            // if the server call fails.
            CommonUtil.getDatabase(RateTest.this).update("test_info",
                    values,
                    "test_id like ?", new String[]{String.valueOf(testId)});

            //Set up request params
            FormBody.Builder requestParam = new FormBody.Builder();
            // Reads the same "test_id" extra that onCreate stored in testId.
            requestParam.add("test_id", getIntent().getExtras().getString("test_id"));
            requestParam.add("category_id", PrefsHelper.getString(this, "main_cat_id"));
            requestParam.add("user_id", PrefsHelper.getString(this, "user_id"));
            requestParam.add("ttakenid", getIntent().getExtras().getString("ttakenId"));
            requestParam.add("rating", displayRating);
            requestParam.add("comment", comment);

            //Setup request task
            ServiceRequestTask serviceTask = new ServiceRequestTask(RateTest.this,
                    CommonUtil.getServicesUrl(this) + "/app/exam_prep_app_upgraded/exam_prep.php/test_rating",
                    requestParam, CommonUtil.RequestType.TEST_TYPE, RateTest.this);

            // The form is hidden while the request runs. onResponse shows it again on an
            // empty or unsuccessful response.
            scrollView.setVisibility(View.GONE);
            CommonUtil.showLoadingFull(loadingDialog, RateTest.this, serviceTask, "Loading..", false, false);
            // The reply arrives in onResponse because this activity was passed as the task's
            // listener.
            serviceTask.execute();
        } else {
            CommonUtil.showNoInternetSnackbar(rootLayout);
        }
    }

    /*******************************************************************************
     * Called when system detects that user touched this view
     ******************************************************************************/
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        float x = event.getX();
        if (view.getId() == R.id.qual_rel) {
            // Map the touch position to a star level from 1 to 5
            float val = x / (float) ratingBar.getWidth();
            // The cast truncates, so with a 500-pixel-wide bar a touch at x = 320 gives 0.64, then
            // 3.2, then level 3, and the bar is set to 4 stars.
            int level = (int) (val * 5);
            ratingBar.setRating(level + 1);
        }
        // Returning false reports the touch as not consumed, so it is still passed on for the
        // view's own handling.
        return false;
    }

    /*******************************************************************************
     * Called when system detects that user pressed a key
     ******************************************************************************/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each key press that reaches this method shows the reminder; returning false without
        // calling super reports the key as not handled here.
        CommonUtil.showToast(this, "Please rate this test to continue.");
        return false;
    }

    /**
     * Handles the rating request's reply: the loading dialog is closed first in every case, then
     * the body decides whether to leave the screen or show the form again.
     */
    @Override
    public void onResponse(String result, CommonUtil.RequestType requestType, boolean succeeded) {
        CommonUtil.closeDialog(loadingDialog);
        if (!result.isEmpty()) {
            try {
                JSONObject js = new JSONObject(result);
                // The reply must be JSON with an integer "success" and a "message"; a missing key
                // or an unparsable body throws JSONException and closes the screen via the catch.
                if (js.getInt("success") == 1) {
                    // Html.fromHtml turns the message's markup into styled text, and concatenating
                    // with "" keeps only its plain characters for the toast.
                    CommonUtil.showToast(this, "" + Html.fromHtml(js.getString("message")));
                    Intent intent = new Intent(this, GeneralAnalysis.class);
                    intent.putExtra("test_id", testId);
                    intent.putExtra("main_cat_id", PrefsHelper.getString(this, "main_cat_id"));
                    intent.putExtra("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
                    intent.putExtra("ttakenId", getIntent().getExtras().getString("ttakenId"));
                    intent.putExtra("show_sectional_analysis", getIntent().getExtras().getBoolean("show_sectional_analysis"));
                    intent.putExtra("no_entry_in_database", false);
                    intent.putExtra("boolFlag", false);
                    intent.putExtra("test_name", getIntent().getExtras().getString("test_name"));
                    intent.putExtra("date", new SimpleDateFormat("MMM dd, yyyy").format(new Date()));
                    intent.putExtra("lang", getIntent().getExtras().getInt("lang"));
                    intent.putExtra("languageFlag", getIntent().getExtras().getBoolean("languageFlag"));
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                } else {
                    // Any success value other than 1 brings the hidden form back with the server's
                    // message, so the user can try again.
                    scrollView.setVisibility(View.VISIBLE);
                    CommonUtil.showToast(this, js.getString("message"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // On unreadable JSON the activity closes without opening the analysis screen,
                // though the local row already holds the rating.
                finish();
            }
        } else {
            // On an empty reply the form is restored for another attempt.
            scrollView.setVisibility(View.VISIBLE);
            CommonUtil.showSnackbar(rootLayout, "Something went wrong. Please try later");
        }

    }


    /**
     * Keeps the "n/250" counter under the comment field; only onTextChanged does any work.
     */
    private final TextWatcher commentWatcher = new TextWatcher() {

        @Override
        public void afterTextChanged(Editable etd) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
            // Above 250 characters the counter is not updated and keeps its last value; a
            // 42-character comment shows "42/250".
            if (s.length() <= 250) {
                charCountView.setText(String.valueOf(s.length()) + "/250");
            }
        }

    };

    /**
     * Runs for user and programmatic changes alike, since fromUser is not checked.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        try {
            // Zero resets the label to "Rate Us" and hides the smiley.
            if (rating <= 0.0f) {
                ratingTextView.setText("Rate Us");
                rateImage.setImageDrawable(null);
                rateImage.setVisibility(View.GONE);
            } else {
                // A rating above 0 but below 1 uses the 1-star entry, since save counts it as one
                // star. Whole ratings 1 to 5 map to indexes 0 to 4.
                int index = Math.max((int) rating, 1) - 1;
                ratingTextView.setText(ratingLabels[index]);
                rateImage.setVisibility(View.VISIBLE);
                rateImage.setImageResource(smileyIcons[index]);
            }
        } catch (Exception e) {
            CommonUtil.logMessage(CommonUtil.LogLevel.e, "FeedbackFormNew", Log.getStackTraceString(e));
            // Any failure while updating the label or image falls back to "Rate Us" after the
            // stack trace is logged.
            ratingTextView.setText("Rate Us");
        }
    }
}
