/*
 * Collects a star rating and a comment for one faculty member and posts them to the service.
 * onCreate reads the faculty name and id from the extras FacultyActivity sets. It also links the
 * rating bar to storeRating, which caches the value in rating, and adds a watcher that keeps an
 * "n/250" counter up to date. onClick checks the rating and the comment length before posting a
 * "feedback" form. onResponse shows the server's message and, when success is 1, clears the
 * comment and the stars.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import listeners.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

import prefs.PrefsHelper;

import java.util.Objects;

public class FacultyFeedback extends AppCompatActivity implements View.OnClickListener, ResponseListener {
    Toolbar toolbar;
    TextView header, fname, submit;
    private TextView charcount;
    private EditText feedback;
    String fac_id, batchname, comment, cms_id;
    ServiceRequestTask feedbackTask;
    private Dialog mProgressDialog;
    private RatingBar ratingBar;
    /**
     * Stays 0 until a star is chosen; onClick refuses to post while it is 0 or less.
     */
    float rating = 0f;

    @SuppressLint("SetTextI18n")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback_faculty);
        // progress dialog for requests
        mProgressDialog = new Dialog(this);
        toolbar = findViewById(R.id.feedbk_header); // get the reference of Toolbar
        setSupportActionBar(toolbar); // Setting/replace toolbar as the ActionBar
        ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        // title clickable (back button)
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowCustomEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setCustomView(viewGroup);
        header = viewGroup.findViewById(R.id.name);
        header.setText("Feedback");
        submit = findViewById(R.id.submit);
        // Padding values are in pixels.
        submit.setPadding(20, 5, 20, 5);
        fname = findViewById(R.id.facid);
        feedback = findViewById(R.id.description);
        feedback.setPadding(10, 10, 10, 10);
        ratingBar = findViewById(R.id.ratingbar);
        charcount = findViewById(R.id.txtwatcher);
        CommonUtil.applyFont(this, header, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        // get faculty name
        fname.setText(getIntent().getStringExtra("nameselected"));
        //get selected batch name
        batchname = getIntent().getStringExtra("batchselected");
        // get id of the selected faculty member
        fac_id = getIntent().getStringExtra("facid");
        // get cms id from intent
        cms_id = getIntent().getStringExtra("cms_id");
        //on submit click
        submit.setOnClickListener(this);
        //on star rating
        ratingBar.setOnRatingBarChangeListener((ratingBar, ratingValue, fromUser) -> storeRating(ratingBar, ratingValue, fromUser));
        // on entering comment
        TextWatcher textwatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int afters) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts characters on every change. Past 250 a toast appears on each keystroke,
                // but the text is not cut, so the counter can read, for example, "251/250".
                if (s.toString().length() > 250)
                    Toast.makeText(FacultyFeedback.this, getString(R.string.error_text_range_exceeded), Toast.LENGTH_SHORT).show();
                charcount.setText(s.toString().length() + "/250");

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        };
        //check comment length
        feedback.addTextChangedListener(textwatcher);
    }


    /**
     * Click listener for an OK button
     *
     * @param view clicked.
     */
    private void dismissDialogAndFinish(View view) {
        CommonUtil.alertDialog.dismiss();
        finish();
    }

    /**
     * This function is used to store Star rating selected
     */
    private void storeRating(RatingBar ratingBar, float ratingValue, boolean fromUser) {
        rating = ratingValue;

    }

    /**
     * Handles the response of the feedback request.
     *
     * @param response of the service request.
     * @param type     of service request.
     */
    @Override
    public void onResponse(String response, CommonUtil.RequestType type, boolean succeeded) {
        CommonUtil.closeDialog(mProgressDialog); // stop dialog
        if (response.isEmpty()) {
            // on empty response give error message
            CommonUtil.showDialog(FacultyFeedback.this, "Error", "Something went wrong. Please try later", view -> dismissDialogAndFinish(view), 1);
        } else if (type == CommonUtil.RequestType.POST_FEEDBACK) {
            CommonUtil.closeDialog(mProgressDialog);
            try {
                // Expects {"success","message"}; the message is shown whether or not the post
                // succeeded.
                JSONObject postResponse = new JSONObject(response);
                int success = postResponse.getInt("success");
                CommonUtil.showSimpleDialog(FacultyFeedback.this, "", postResponse.getString("message"));
                if (success == 1) {
                    // Clearing the text fires the watcher, which resets the counter to "0/250".
                    feedback.setText("");
                    // This calls the rating listener, so storeRating also sets rating back to 0
                    // and another post needs new stars.
                    ratingBar.setRating(0);
                }
            } catch (JSONException e) {
                CommonUtil.handleError(this, type, response, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * This function is used to post the feedback give by the user
     */
    @Override
    public void onClick(View v) {
        // The rating is checked first, then length, then emptiness. A comment of exactly 250
        // characters shows "250/250" with no toast while typing, but it is refused here and wiped.
        if (v.getId() == R.id.submit) {
            comment = feedback.getText().toString();
            if (rating <= 0) {
                Toast.makeText(FacultyFeedback.this, getString(R.string.error_star_rating), Toast.LENGTH_SHORT).show();
            } else if (comment.length() >= 250) {
                Toast.makeText(FacultyFeedback.this, getString(R.string.error_text_range_exceeded), Toast.LENGTH_SHORT).show();
                feedback.setText("");
            } else if (comment.length() == 0) {
                Toast.makeText(FacultyFeedback.this, getString(R.string.error_reviews_suggestions), Toast.LENGTH_SHORT).show();


            } else {
                // Comments of 250 characters or more were refused with a message above, so this
                // check always passes here.
                if (comment.length() < 250) {
                    FormBody.Builder param = new FormBody.Builder();
                    // user_type is stored as an int and sent as text; rating is sent as float
                    // text, for example 4 stars as "4.0".
                    param.add("faculty_id", fac_id);
                    param.add("comment", comment);
                    param.add("student_id", PrefsHelper.getString(FacultyFeedback.this, "user_id"));
                    param.add("user_type", PrefsHelper.getInt(FacultyFeedback.this, "user_type") + "");
                    param.add("rating", rating + "");
                    param.add("action", "feedback");
                    // The POST_FEEDBACK type is what onResponse checks before it parses the reply.
                    feedbackTask = new ServiceRequestTask(FacultyFeedback.this, CommonUtil.getWebUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", param, CommonUtil.RequestType.POST_FEEDBACK, this);
                    // When offline, only a toast is shown; the comment and the rating stay for
                    // another try.
                    if (ConnectivityHelper.getInstance(FacultyFeedback.this).isNetworkAvailable()) {
                        CommonUtil.showLoadingFull(mProgressDialog, FacultyFeedback.this, feedbackTask, "Posting your feedback...", false, false);
                        feedbackTask.execute();
                    } else
                        CommonUtil.showToast(FacultyFeedback.this, getString(R.string.error_connectivity_details));

                }


            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow acts as back, and the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }
}
