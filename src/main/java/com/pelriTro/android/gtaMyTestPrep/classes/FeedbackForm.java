/*
 * Collects a star rating, a subject and a description, checks them when Submit is tapped, and
 * posts them as a form to a feedback web service. onCreate sets up the toolbar with a custom
 * header and then calls initViews, which wires the button and the rating bar. The rating listener
 * copies each new value into the rating field, which onClick reads. onClick builds the form body
 * and, when the network is up, starts a ServiceRequestTask with this activity as its
 * ResponseListener behind a loading dialog. onResponse closes that dialog, shows the server's
 * message and clears the form when success is 1.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import okhttp3.FormBody;

import listeners.ResponseListener;

import prefs.PrefsHelper;

import java.util.Objects;

import org.json.JSONObject;

public class FeedbackForm extends AppCompatActivity implements View.OnClickListener,ResponseListener {


	TextView titleText;
	Toolbar toolbar;

	int userType;

	Button submitButton;
	EditText subjectInput,descriptionInput;
	ServiceRequestTask feedbackTask;
	private RatingBar ratingBar;
	/**
	 * Latest value from the rating bar, kept in step by onStarRatingChanged; 0.0 means no stars
	 * are chosen, and onClick refuses to submit in that case.
	 */
	float rating = 0.0f;
	/**
	 * Created once in onCreate and reused as the loading indicator for each request; onResponse
	 * closes it.
	 */
	private Dialog progressDialog;

	/**
	 * Runs on every change, whether from the user or from setRating, so clearing the bar after a
	 * successful post also resets this field to 0.
	 */
	private void onStarRatingChanged(RatingBar ratingBar, float rating,boolean fromUser) {
		this.rating = rating;
	}




	/**
	 * Must run after setContentView, because every lookup here reads the inflated feedback layout.
	 */
	private void initViews() {

		submitButton = findViewById(R.id.submitFeedback);
		subjectInput = findViewById(R.id.cfe_subject);
		descriptionInput = findViewById(R.id.cfe_description);


		//set padding for all views
		subjectInput.setPadding(10,10,10,10);
		descriptionInput.setPadding(10,10,10,10);
		submitButton.setPadding(10,5,10,5);

		ratingBar = findViewById(R.id.ratingbar);

		CommonUtil.applyStyle(this,submitButton, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI,0);
		CommonUtil.applyStyle(this,subjectInput, CommonUtil.WidgetType.EDITTEXT, CommonUtil.FontType.CALIBRI,0);
		CommonUtil.applyStyle(this,descriptionInput, CommonUtil.WidgetType.EDITTEXT, CommonUtil.FontType.CALIBRI,0);

		submitButton.setOnClickListener(this);
		// The lambda forwards to onStarRatingChanged, so the rating field always matches the bar.
		ratingBar.setOnRatingBarChangeListener((ratingBar, rating, fromUser) -> onStarRatingChanged(ratingBar,rating,fromUser));
	}

	@Override
	public void onResponse(String response,CommonUtil.RequestType requestType,boolean succeeded) {

		CommonUtil.closeDialog(progressDialog);

		// Only the feedback request type is handled; a response of any other type just closes the
		// dialog.
		if (requestType == CommonUtil.RequestType.POST_FEEDBACK) {
			CommonUtil.closeDialog(progressDialog);
			try
			{
				JSONObject respObj = new JSONObject(response);
				// getInt throws if "success" is missing or not numeric, so such a response ends in
				// the catch block and an error message is shown.
				int success = respObj.getInt("success");

				// The server's message is shown whatever the success value, so a refusal is
				// reported in the server's own words.
				CommonUtil.showSimpleDialog(this, "", respObj.getString("message"));
				// Only a value of exactly 1 clears the inputs; any other value leaves the text in
				// place so the user can edit it and resend.
				if (success == 1) {

					subjectInput.setText("");
					descriptionInput.setText("");
					// Resetting the bar fires the rating listener and puts the rating back to 0,
					// so a blank resubmission is caught by validation.
					ratingBar.setRating(0.0f);

				}


			} catch(Exception jExp) {
				// malformed response: the user is told the outcome is unknown
				CommonUtil.showSimpleDialog(this, "Error", "Could not confirm that your feedback was sent. Please try again.");
			}

		}

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		if (id == R.id.submitFeedback) {

			String errorMessage = null;


			// The checks run in the order rating, subject, description, and only the first failure
			// is reported; with 0 stars and an empty subject, only the star message appears.
			if (rating <= 0.0f) {

				errorMessage = "Please provide the star rating.";
			} else if (subjectInput.getText().toString().trim().length() == 0) {

				errorMessage = "Please enter subject";
			} else if (descriptionInput.getText().toString().trim().length() == 0) {

				errorMessage = "Please write a few words to describe your views.";
			}


				if (errorMessage != null) {

					CommonUtil.showToast(this, errorMessage);
				} else {


					String subTxt;
					String cmtTxt;
					// The trimmed values are sent, which matches what was validated.
					subTxt = subjectInput.getText().toString().trim();
					cmtTxt = descriptionInput.getText().toString().trim();


					final FormBody.Builder requestParams = new FormBody.Builder();
					requestParams.add("action", "feedback");
					// The user's identity comes from saved preferences, not from this screen;
					// user_type is sent as a decimal string.
					requestParams.add("student_id", PrefsHelper.getString(this, "user_id"));
					requestParams.add("user_type", "" + PrefsHelper.getInt(this, "user_type"));
					// The float is appended as it is, so four stars is sent as "4.0".
					requestParams.add("rating", "" + rating);
					requestParams.add("title", subTxt);
					requestParams.add("comment", cmtTxt);


					final ConnectivityHelper connHelper = ConnectivityHelper.getInstance(this);

					// The network is checked before the task is built, so a tap while offline
					// sends nothing and shows a dialog instead.
					if (connHelper.isNetworkAvailable()) {

						feedbackTask = new ServiceRequestTask(this, CommonUtil.getWebUrl(this) +
								"/app/classroom_b2b_services/mob_services_11.php", requestParams, CommonUtil.RequestType.POST_FEEDBACK, this);

						// The loading dialog is shown before execute, so it is already open when
						// onResponse closes it.
						CommonUtil.showLoadingFull(progressDialog, this, feedbackTask, "Posting your feedback...", false, false);

						feedbackTask.execute();

					} else {

						CommonUtil.showSimpleDialog(this, "Connectivity Error", "Please check your internet connection.");

					}




			}

		}



	}

	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		progressDialog = new Dialog(this);
		toolbar=findViewById(R.id.feedback_header);
		setSupportActionBar(toolbar);
		// The header layout is inflated without a parent and set as the action bar's custom view;
		// the screen title is shown in its name TextView.
		ViewGroup v= (ViewGroup) getLayoutInflater().inflate(R.layout.header,null);
		ActionBar mActionBar = getSupportActionBar();
		// Throws at once if no action bar was installed by setSupportActionBar.
		Objects.requireNonNull(mActionBar).setDisplayShowHomeEnabled(true);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayHomeAsUpEnabled(true);
		mActionBar.setHomeButtonEnabled(true);
		mActionBar.setDisplayShowCustomEnabled(true);
		mActionBar.setCustomView(v);
		titleText=v.findViewById(R.id.name);
		titleText.setText("Feedback");
		CommonUtil.applyStyle(this,titleText,CommonUtil.WidgetType.TEXTVIEW,CommonUtil.FontType.CALIBRI,0);

		userType = PrefsHelper.getInt(this,"user_type");


		// Runs last, after the content view and the header are in place.
		initViews();


		}







	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			// The up arrow behaves like the back key.
			case android.R.id.home:
				onBackPressed();
				break;

		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
