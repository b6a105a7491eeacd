/*
 * Changes the signed-in user's password after checking the current one against the copy kept in
 * preferences. The change button triggers submitPasswordChange, which validates the three fields
 * and posts a change_password form with the stored user_id and the current and new passwords.
 * onResponse shows the server's message, saves the new password to preferences on success so the
 * next local check matches, and clears the fields. The Success dialog's positive button reaches
 * onClick and closes the screen.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.app.Dialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import okhttp3.FormBody;

import prefs.PrefsHelper;

import java.util.Objects;

import listeners.ResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends AppCompatActivity implements ResponseListener, View.OnClickListener {

    Toolbar toolbar;
    Button changeButton;
    EditText currentPassword, newPassword, confirmPassword;
    ServiceRequestTask passwordRequest;
    LinearLayout parentLayout;
    private Dialog progressDialog;

    /**
     * Checks stop at the first failure: current password not blank, current equal after trimming
     * to the stored password, new not blank, confirmation not blank, new equal to confirmation. No
     * minimum length is checked here, and the untrimmed field texts are sent.
     */
    private void submitPasswordChange() {
        CommonUtil.hideKeyboard(this);
        if (!currentPassword.getText().toString().trim().equals("")) {
            // Because of this local comparison a mismatched current password never reaches the
            // server, so the stored value has to follow each successful change, which onResponse
            // does.
            if (currentPassword.getText().toString().trim().equals(PrefsHelper.getString(this, "password"))) {
                if (!newPassword.getText().toString().trim().equals("")) {
                    if (!confirmPassword.getText().toString().trim().equals("")) {
                        if (newPassword.getText().toString().trim().equals(confirmPassword.getText().toString().trim())) {
                            FormBody.Builder params = new FormBody.Builder();
                            params.add("action", "change_password");
                            params.add("user_id", PrefsHelper.getString(this, "user_id"));
                            params.add("current_pass", currentPassword.getText().toString());
                            params.add("new_pass", newPassword.getText().toString());

                            if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
                                CommonUtil.showLoadingSimple(progressDialog, this, "Loading...", false);
                                //noinspection unchecked
                                passwordRequest = new ServiceRequestTask(this, CommonUtil.getWebUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", params, CommonUtil.RequestType.CHANGE_PASSWORD, this);
                                passwordRequest.execute();
                            } else
                                CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
                        } else
                            CommonUtil.showSnackbar(parentLayout, getString(R.string.error_password_no_match));
                    } else
                        CommonUtil.showSnackbar(parentLayout, getString(R.string.error_confirm_password));
                } else
                    CommonUtil.showSnackbar(parentLayout, getString(R.string.error_new_password));
            } else
                CommonUtil.showSnackbar(parentLayout, getString(R.string.incorrect_current_passord));
        } else
            CommonUtil.showSnackbar(parentLayout, getString(R.string.error_current_passord));
    }

    /**
     * Closes the Error dialog held in CommonUtil and leaves the screen.
     */
    private void onErrorDismiss(View view) {
        CommonUtil.alertDialog.dismiss();
        finish();
    }

    private void onSubmitClicked(View view) {
        submitPasswordChange();
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType reqType, boolean succeeded) {
        CommonUtil.closeDialog(progressDialog);
        if (succeeded || CommonUtil.isOnline(this)) {
            if (!response.isEmpty()) {
                if (reqType == CommonUtil.RequestType.CHANGE_PASSWORD) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        int successCode = jsonObject.getInt("success");
                        if (successCode == 0)
                            CommonUtil.showSimpleDialog(this, "Message", jsonObject.getString("message"));
                        else {
                            CommonUtil.showDialog(this, "Success", jsonObject.getString("message"), this, 1);
                            // Must run before the fields are cleared below, since it reads
                            // newPassword's text.
                            PrefsHelper.putString(this, "password", newPassword.getText().toString());
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        CommonUtil.reportError(this, reqType, response, e);
                        // On this screen a parse failure is both reported and shown to the user.
                        CommonUtil.showSimpleDialog(this, "Message", "Something went wrong. Please try later");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // All three fields are emptied after any non-empty reply, including a rejected
                // one, so the user retypes everything.
                currentPassword.setText("");
                newPassword.setText("");
                confirmPassword.setText("");
                currentPassword.setFocusable(true);
            } else
                CommonUtil.showDialog(this, "Error", "Something went wrong. Please try later", view -> onErrorDismiss(view), 1);
        } else
            CommonUtil.showSnackbar(parentLayout, getString(R.string.error_connectivity_details));
    }

    @Override
    public void onClick(View view) {
        // Reached from the Success dialog's positive button, which was registered by passing this
        // to showDialog.
        if (view.getId() == R.id.positive) {
            CommonUtil.dismissAlertDialog();
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        progressDialog = new Dialog(this);
        toolbar = findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        setTitle("Change Password");
        parentLayout = findViewById(R.id.parent);
        currentPassword = findViewById(R.id.current_pass);
        newPassword = findViewById(R.id.new_pass);
        confirmPassword = findViewById(R.id.confirm_pass);
        changeButton = findViewById(R.id.change_pass_btn);
        // The lambda forwards to onSubmitClicked, so onClick serves only the dialog button.
        changeButton.setOnClickListener(view -> onSubmitClicked(view));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow acts as Back, and the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home)
            onBackPressed();
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
