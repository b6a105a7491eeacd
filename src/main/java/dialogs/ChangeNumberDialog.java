/*
 * show() builds the dialog and wires Submit. submit() checks the trimmed entry, posts it to the
 * forgot-password service and shows a progress dialog. onResponse closes that progress dialog,
 * then either hands the result to the listener or shows the server's message. Any entry containing
 * "@" counts as an email, so the ISD field is ignored for it. onResponse never dismisses the entry
 * dialog itself.
 */
package dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import listeners.ResponseListener;

import okhttp3.FormBody;

import org.json.JSONObject;

/**
 * First step of password recovery: asks for the account's email or mobile number (with its ISD
 * code), asks the server for the account, which sends the code itself for an email or a +91
 * number, and hands the value, the ISD code ("" for an email) and the account's user_id to the
 * listener. The open dialog and its layout stay reachable through the static fields.
 */
public class ChangeNumberDialog implements ResponseListener {

    public static Dialog dialog;
    public static Dialog activeDialog;
    /**
     * Replaced by each show(); the snackbars are anchored to it, so submit and onResponse report
     * on the most recently shown dialog.
     */
    public static View layout;

    private final Activity activity;
    private final ChangeNumberListener listener;
    private final Dialog progressDialog;
    private EditText isdCodeField, valueField;
    /**
     * Captured when Submit is pressed and read again in onResponse, so the listener gets exactly
     * the values that were sent.
     */
    private String value = "", isdCode = "";

    public interface ChangeNumberListener {
        void getMobileEmailValue(String value, String isdCode, String userId);
    }

    public ChangeNumberDialog(Activity activity, ChangeNumberListener listener) {
        this.activity = activity;
        this.listener = listener;
        progressDialog = new Dialog(activity);
    }

    public void show() {
        layout = LayoutInflater.from(activity).inflate(R.layout.dialog_change_number, null);
        isdCodeField = (EditText) layout.findViewById(R.id.isd_code);
        valueField = (EditText) layout.findViewById(R.id.email_mobile);
        Button submitButton = (Button) layout.findViewById(R.id.submit_btn);
        submitButton.setOnClickListener(view -> submit());
        dialog = activeDialog = new AlertDialog.Builder(activity).setView(layout).create();
        dialog.show();
    }

    private void submit() {
        value = valueField.getText().toString().trim();
        isdCode = value.contains("@") ? "" : isdCodeField.getText().toString().trim();
        if (value.isEmpty()) {
            CommonUtil.showWarningSnackbar(layout, "Please enter your email or mobile number");
        } else if (ConnectivityHelper.getInstance(activity).isNetworkAvailable()) {
            FormBody.Builder requestParams = new FormBody.Builder();
            requestParams.add("username", value);
            requestParams.add("isd_code", isdCode);
            // The progress dialog is created once in the constructor and reused for every request.
            CommonUtil.showLoadingSimple(progressDialog, activity, null, false);
            new ServiceRequestTask(activity, CommonUtil.getServicesUrl(activity) + "/app/common_services/module_forgot_password.php/forgot_password",
                    requestParams, CommonUtil.RequestType.FORGOT_PASSWORD, this).execute();
        } else {
            CommonUtil.showNoInternetSnackbar(layout);
        }
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType type, boolean succeeded) {
        // Closed before parsing, so a failed or malformed response never leaves the spinner
        // showing.
        CommonUtil.closeDialog(progressDialog);
        try {
            // The outcome is judged from the JSON body alone: success 1 forwards user_id, and any
            // other value shows the server's message.
            JSONObject json = new JSONObject(response);
            if (json.getInt("success") == 1)
                listener.getMobileEmailValue(value, isdCode, json.getString("user_id"));
            else
                CommonUtil.showWarningSnackbar(layout, json.getString("message"));
        } catch (Exception e) {
            // Reached for unparseable text, missing keys or a null response.
            CommonUtil.showWarningSnackbar(layout, "Something went wrong. Please try later");
        }
    }
}
