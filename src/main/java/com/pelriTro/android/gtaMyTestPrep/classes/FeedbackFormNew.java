/*
 * Feedback screen where a one-to-five star rating sets a label and a smiley image, and a written
 * message is required only for ratings of three stars or fewer. onCreate binds the views and
 * registers the activity as the click listener for the submit button and as the change listener
 * for the rating bar. Submitting runs validateInput; if it passes, submitFeedback builds the form,
 * checks the network and executes a ServiceRequestTask with this activity as its ResponseListener.
 * onResponse closes the loading dialog and shows either an error or a thank-you dialog. onClick
 * handles that dialog's positive button by dismissing it and finishing the activity.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import okhttp3.FormBody;

import listeners.ResponseListener;

import prefs.PrefsHelper;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFormNew  extends AppCompatActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener,ResponseListener {


    RatingBar ratingBar;
    TextView ratingText;
    EditText messageInput;
    Button submitButton;
    ServiceRequestTask feedbackTask;
    private Dialog progressDialog;
    FormBody.Builder requestParams;
    ImageView rateImage;
    LinearLayout parentLayout;

    /**
     * Indexed by star count minus one, so one star maps to index 0 and five stars to index 4;
     * ratingLabels and smileyIcons must both keep five entries in the same order.
     */
    String[] ratingLabels = {"Poor","Not Good","Average","Good","Great"};
    int[] smileyIcons = new int[]{
            R.drawable.smiley_1,
            R.drawable.smiley_2,
            R.drawable.smiley_3,
            R.drawable.smiley_4,
            R.drawable.smiley_5};


    /**
     * Zero stars is always rejected; a non-zero rating of 3 or less needs a non-blank message;
     * above 3 stars the message may be empty. Each rejection shows one snackbar and returns false.
     * For example, 4 stars with no text passes, but 3 stars with only spaces fails.
     */
    private boolean validateInput() {

        // getRating returns a float, which is widened here; the comparisons are against whole-star
        // values.
        double rating = ratingBar.getRating();
        boolean isValid = false;
        if (rating == 0.0) {
            CommonUtil.showSnackbarDuration(parentLayout,getString(R.string.error_star_rating),true);

        } else if (rating <= 3.0) {

            if (messageInput.getText().toString().trim().isEmpty()) {

                CommonUtil.showSnackbarDuration(parentLayout,"Please write your suggestion" ,true);
            } else {

                isValid = true;
            }
        } else {

            isValid = true;
        }

        return isValid;

    }


    /**
     * A new builder is made on each call and replaces the field, so repeated submissions do not
     * pile up parameters.
     */
    private void submitFeedback() {



        requestParams = new FormBody.Builder();
        requestParams.add("action", "feedback");
        requestParams.add("student_id", PrefsHelper.getString(this, "user_id"));
        requestParams.add("user_type", "" + PrefsHelper.getInt(this, "user_type"));
        // The cast truncates, so a rating of 3.5 is sent as "3".
        requestParams.add("rating", "" + (int) ratingBar.getRating());
        // The title is the label currently shown for the rating, such as "Good" for four stars,
        // not text the user typed.
        requestParams.add("title", ratingText.getText().toString());
        // Unlike the rating label, the message is sent untrimmed.
        requestParams.add("comment", messageInput.getText().toString());

        // The task is built before the connectivity check; when offline it is never executed.
        feedbackTask = new ServiceRequestTask(this, CommonUtil.getWebUrl(this) +
                "/app/classroom_b2b_services/mob_services_11.php", requestParams, CommonUtil.RequestType.POST_FEEDBACK, this);

        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {

            CommonUtil.showLoadingFull(progressDialog,this,feedbackTask,"Loading...",false,false);
            feedbackTask.execute();
        } else  {

            CommonUtil.showSnackbar(parentLayout,getString(R.string.error_connectivity_details));
        }
    }


    @Override
    public void onResponse(String response,CommonUtil.RequestType requestType,boolean succeeded) {


        CommonUtil.closeDialog(progressDialog);

        // The response is handled when the request succeeded or the device is online;
        // otherwise only the connectivity snackbar appears.
        if (succeeded || CommonUtil.isOnline(this)) {


            // An empty body is treated as a failure before any parsing.
            if (response.isEmpty()) {

                CommonUtil.showSimpleDialog(this, "Error", getString(R.string.error_somethign_went_wrong));

            } else {


                try {

                    // Building the object acts as a syntax check: a body that is not JSON throws
                    // here and goes to handleRequestError instead of the success check.
                    JSONObject jsonObject = new JSONObject(response);

                    // isSuccess and getMessageFromJson read the raw response string again, not
                    // jsonObject.
                    if (CommonUtil.isSuccess(response)) {

                        // Passing this as the listener lets the dialog's positive button reach
                        // onClick. Only the message box is cleared; the rating and its label stay
                        // as they are.
                        CommonUtil.showDialog(this,"Thanks for your feedback", CommonUtil.getMessageFromJson(response),this, 1);
                        messageInput.setText("");
                    } else {

                        CommonUtil.showSimpleDialog(this, "Error", CommonUtil.getMessageFromJson(response));
                    }


                } catch (JSONException ex) {


                    CommonUtil.handleRequestError(this, requestType, response, ex);


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } else {

            CommonUtil.showSnackbar(parentLayout,getString(R.string.error_connectivity_details));
        }

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Positive button of the thank-you dialog: it closes the dialog and then leaves the
            // screen.
            case R.id.positive:

                CommonUtil.dismissAlertDialog();
                finish();
                break;

            // Nothing is sent unless validateInput returns true.
            case R.id.submit_rating :

                if (validateInput()) {

                    submitFeedback();
                }
        }




    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_form);
        progressDialog = new Dialog(this);
        Toolbar mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        final Drawable drawable=ContextCompat.getDrawable(this,R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        Objects.requireNonNull(drawable)
                .setColorFilter(Color.WHITE,PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        setTitle("Feedback");



        parentLayout = findViewById(R.id.parent);
        ratingBar = findViewById(R.id.ratingbar);
        ratingText = findViewById(R.id.rating_text);
        messageInput = findViewById(R.id.message);
        rateImage = findViewById(R.id.rate_img);

        // The image stays hidden until a rating above zero is chosen.
        rateImage.setVisibility(View.GONE);

        submitButton = findViewById(R.id.submit_rating);
        submitButton.setOnClickListener(this);

        // Registered last, after ratingText and rateImage are found, because onRatingChanged uses
        // both.
        ratingBar.setOnRatingBarChangeListener(this);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        
        try {

            // A rating of zero, including a bar that has been cleared, restores the prompt and
            // hides the image.
            if (rating <= 0) {

                ratingText.setText("Rate Us");
                rateImage.setImageDrawable(null);
                rateImage.setVisibility(View.GONE);
            } else {

                // The cast truncates before the index is taken, so 2.5 stars gives index 1, which
                // is "Not Good". An index outside the arrays throws and is handled by the catch
                // below.
                ratingText.setText(ratingLabels[(int) rating -1]);
                rateImage.setVisibility(View.VISIBLE);
                rateImage.setImageResource(smileyIcons[(int) rating - 1]);

            }
        } catch (Exception e) {
            // The stack trace is logged and the label falls back to the prompt; the image is left
            // as it was.
            CommonUtil.log(CommonUtil.LogLevel.e, "FeedbackFormNew", Log.getStackTraceString(e));
            ratingText.setText("Rate Us");
        }



    }
    @Override
    protected void onResume() {
        super.onResume();

    }
}
