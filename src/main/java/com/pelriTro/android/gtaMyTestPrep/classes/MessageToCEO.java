/*
 * Lets the user write a subject and a message and post them to the server as a message to the CEO.
 * onCreate sets up a custom action bar header and the submit button. onClick validates both
 * fields, builds the form and starts the request behind a loading dialog, or shows a connectivity
 * dialog when offline. onResponse closes the loading dialog, shows the server's message, and
 * clears both fields when the server reports success 1; an empty response gets a generic error
 * dialog instead.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.RequestType.POST_FEEDBACK;
import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.alertDialog;
import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.closeDialog;
import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.handleRequestError;
import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.showDialog;
import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.showLoadingFull;
import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.showSimpleDialog;
import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.showToast;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import prefs.PrefsHelper;

import java.util.Objects;

import listeners.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageToCEO extends AppCompatActivity implements View.OnClickListener, ResponseListener {

    EditText subjectInput, suggestionInput;
    Button submitButton;
    /**
     * The success value from the last response; 1 clears the form.
     */
    int successCode;
    Toolbar toolbar;
    /**
     * Trimmed copies of the input, taken just before the request is built.
     */
    String subject, message;
    ServiceRequestTask postTask;
    private Dialog progressDialog;
    TextView headerTitle;

    /**
     * Ignores the view and dismisses the shared alert dialog held in CommonUtil; it is passed as
     * the dismiss action of the error dialog in onResponse.
     */
    private static void dismissDialog(final View v) {
        alertDialog.dismiss();
    }

    @Override
    public void onResponse(final String response, final CommonUtil.RequestType requestType, final boolean status) {
        closeDialog(progressDialog);
        if (response.isEmpty()) {
            CommonUtil.showDialog(this, "Error", "Something went wrong. Please try later", MessageToCEO::dismissDialog, 1);
        } else if (requestType == POST_FEEDBACK) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                // getInt and getString throw JSONException when success or message is missing or
                // of the wrong type, which routes to handleRequestError instead of the dialog.
                successCode = jsonObject.getInt("success");
                showSimpleDialog(this, "", jsonObject.getString("message"));
                // Fields are cleared only on success 1, so for any other code the user keeps the
                // text to edit and resend.
                if (successCode == 1) {
                    subjectInput.setText("");
                    suggestionInput.setText("");
                }
            } catch (JSONException e) {
                handleRequestError(this, requestType, response, e);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(final View view) {
        if (view.getId() == R.id.ceo_submit) {
            if (subjectInput.getText().toString().trim().length() == 0) {
                showToast(this, getString(R.string.error_missing_subject));
                return;
            } else if (suggestionInput.getText().toString().trim().length() == 0) {
                showToast(this, getString(R.string.error_reviews_suggestions));
                return;
            }

            subject = subjectInput.getText().toString().trim();
            message = suggestionInput.getText().toString().trim();

            // The form is built before the connectivity check; when offline, it is discarded and a
            // dialog explains the missing connection.
            FormBody.Builder requestParams = new FormBody.Builder();
            requestParams.add("action", "messageCEO");
            requestParams.add("user_id", PrefsHelper.getString(this, "user_id"));
            requestParams.add("subject", subject);
            requestParams.add("message", message);
            if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
                postTask = new ServiceRequestTask(this, CommonUtil.getWebUrl(this)
                        + "/app/classroom_b2b_services/mob_services_11.php", requestParams, POST_FEEDBACK, this);
                // The loading dialog is tied to the task before execute, so it covers the whole
                // request.
                showLoadingFull(progressDialog, this, postTask, "Posting your message...", false, false);

                postTask.execute();
            } else {
                showSimpleDialog(this, getString(R.string.error_connectivity_heading), getString(R.string.error_connectivity_details));
            }
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_ceo);
        progressDialog = new Dialog(this);

        toolbar = findViewById(R.id.ceo_header);
        setSupportActionBar(toolbar);

        // Inflated without a parent so that it can become the action bar's custom view; its name
        // TextView replaces the default title, which is hidden below.
        ViewGroup customBar = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);

        // Throws if there is no action bar, and the later getSupportActionBar calls rely on this
        // check having passed.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customBar);
        headerTitle = customBar.findViewById(R.id.name);
        headerTitle.setText("Message to CEO");

        subjectInput = findViewById(R.id.subject);
        // setPadding takes pixels, not density-independent units.
        subjectInput.setPadding(10, 10, 10, 10);

        suggestionInput = findViewById(R.id.suggesstion);
        suggestionInput.setPadding(10, 10, 10, 10);

        submitButton = findViewById(R.id.ceo_submit);
        // 05 is an octal literal with value 5, giving 10 px horizontal and 5 px vertical padding.
        submitButton.setPadding(10, 05, 10, 05);
        submitButton.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Home triggers onBackPressed, and the item is still passed on to super afterwards.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
