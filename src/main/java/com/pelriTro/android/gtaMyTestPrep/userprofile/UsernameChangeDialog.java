/*
 * Shows a modal dialog that asks for a new username, checks its length, and posts it to the
 * server's username change endpoint. On a reply with success 1 it saves the name in preferences
 * and calls the callback with 1; on any other success value it calls the callback with 0. The
 * dialog has two layers: layer1 holds the form and layer2 a confirmation shown after skipping. The
 * context must be an Activity, because every click and dismiss handler casts it.
 */
package com.pelriTro.android.gtaMyTestPrep.userprofile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.FontType;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.RequestType;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.WidgetType;

import listeners.ResponseListener;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import org.json.JSONObject;

import okhttp3.FormBody;

import prefs.GlobalState;
import prefs.PrefsHelper;

import app.testdata.TestDatabase;

public class UsernameChangeDialog {
	/**
	 * Holds the dialog built by the latest showDialog call; dismissDialog clears it.
	 */
	private AlertDialog usernameDialog;
	private Context context;
	TestDatabase database;
	/**
	 * Called only after a parsed server reply; closing, skipping, an empty reply or a bad reply
	 * never reach it.
	 */
	private UsernameChangeCallback callback;
	public interface UsernameChangeCallback {
		void onResult(int status);
	}
	/**
	 * Created once per instance, shown while the request runs, and closed first in the response
	 * handler.
	 */
	public Dialog progressDialog;
	/**
	 * Kept as a field so the response handler can pass the sent parameters to the crash report.
	 */
	private FormBody.Builder requestParams;
	public UsernameChangeDialog(Context context, UsernameChangeCallback callback) {
		progressDialog = new Dialog(context);
		this.context=context;
		this.callback=callback;
		database=CommonUtil.getDatabase(context);
	}
	/**
	 * Swallows any dismiss error and still clears the reference, so a second call does nothing.
	 */
	private void dismissDialog() {
		try {
			if(usernameDialog!=null&&usernameDialog.isShowing())usernameDialog.dismiss();
		} catch(Exception e){}
		finally {
			usernameDialog=null;
		}
	}
	/**
	 * A closable of 0 hides the close icon and shows the skip link; any other value does the
	 * reverse. Each call inflates and builds a new dialog.
	 */
	public void showDialog(int closable) {
		AlertDialog.Builder builder=new AlertDialog.Builder(context);
		LayoutInflater inflater=LayoutInflater.from(context);
		View dialog=inflater.inflate(R.layout.change_username_dialog,null);
		final RelativeLayout layer1=(RelativeLayout)dialog.findViewById(R.id.layer1);
		final RelativeLayout layer2=(RelativeLayout)dialog.findViewById(R.id.layer2);
		final CustomTextviews closeIcon=(CustomTextviews)dialog.findViewById(R.id.close);
		closeIcon.applyFont(FontType.AWESOME,Typeface.NORMAL);
		final EditText usernameField=(EditText)dialog.findViewById(R.id.username);
		Button submitButton=(Button)dialog.findViewById(R.id.submit);
		TextView label=(TextView)dialog.findViewById(R.id.txt_label);
		TextView skipMessage=(TextView)dialog.findViewById(R.id.txt_label2);
		skipMessage.setText(Html.fromHtml(context.getString(R.string.skip_username_alert_message)));
		final TextView skip=(TextView)dialog.findViewById(R.id.skip);
		skip.setPaintFlags(skip.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
		final TextView ok=(TextView)dialog.findViewById(R.id.ok);
		CommonUtil.applyFont(context,usernameField,WidgetType.EDITTEXT, FontType.CALIBRI,Typeface.NORMAL);
		CommonUtil.applyFont(context,submitButton,WidgetType.BUTTON, FontType.CALIBRI,Typeface.NORMAL);
		CommonUtil.applyFont(context,label,WidgetType.TEXTVIEW, FontType.CALIBRI,Typeface.NORMAL);
		if(closable==0) {
			closeIcon.setVisibility(View.GONE);
			skip.setVisibility(View.VISIBLE);
		}
		else {
			closeIcon.setVisibility(View.VISIBLE);
			skip.setVisibility(View.GONE);
		}
		// Back presses and outside touches do not dismiss it; only close, ok or a successful reply
		// do.
		builder.setCancelable(false);
		builder.setView(dialog);
		usernameDialog=builder.create();
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonUtil.hideKeyboard((Activity)context);
				String user=usernameField.getText().toString().trim();
				// Input is trimmed first, so "  ab  " becomes "ab" (length 2) and gets the 4
				// character toast; lengths 4 to 20 inclusive are sent.
				if(user.length()==0)
					CommonUtil.showToast(context,"Enter username");
				else if(user.length()<4)
					CommonUtil.showToast(context,"Enter atleast 4 characters");
				else if(user.length()>20)
					CommonUtil.showToast(context,"Enter atmost 20 characters");
				else {
					if (ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
						requestParams = new FormBody
								.Builder()
								.add("username", user)
								.add("beta_id", PrefsHelper.getString(context, "beta_id"));
						ServiceRequestTask requestTask = new ServiceRequestTask(
								context,
								CommonUtil.getWebUrl(context)+"/app/common_services/module_student_records.php/username_change_request",
								requestParams,
								RequestType.USERNAME_CHANGE,
								// ON RESPONSE
								new ResponseListener() {
									@Override
									public void onResponse(
											String response,
											RequestType reqtype,
											boolean succeeded) {
										// Closing the progress dialog before parsing removes it
										// whatever the outcome.
										CommonUtil.closeDialog(progressDialog);
										if (!response.isEmpty()) {
											try {
												JSONObject jsonObject = new JSONObject(response);
												int success = jsonObject.getInt("success");
												if (success == 1) {
													// Dismissed directly rather than through
													// dismissDialog, so the usernameDialog field keeps
													// its reference.
													usernameDialog.dismiss();
													ContentValues contentValues = new ContentValues();
													String newUsername = usernameField.getText().toString().trim();
													contentValues.put("user_name", newUsername);
													PrefsHelper.putString(context,"user_name",newUsername);
													// Resets the username_change preference to 0 once
													// the server accepts the name.
													PrefsHelper.putInt(context,"username_change",0);
													callback.onResult(1);
													CommonUtil.showToast(context,jsonObject.getString("message"));
												}
												else {
													callback.onResult(0);
													CommonUtil.showToast(context,jsonObject.getString("message"));
												}
												// Skips the generic error toast once the reply
												// parsed and its message was shown.
												return;
											} catch (Exception e) {
												CommonUtil.reportCrash(context,reqtype,requestParams,response,e);
												e.printStackTrace();
											}
										}
										// Also reached when the reply is empty.
										CommonUtil.showToast(context,"Something went wrong. Please try later");
									}
								}
						);
						// Shown before execute so the loading view is up while the request runs.
						CommonUtil.showLoadingFull(progressDialog,context,requestTask, "Please wait...",false, false);
						requestTask.execute();
					} else
						CommonUtil.showToast(context, GlobalState.networkUnavailableMessage);
				}
			}
		});
		closeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonUtil.hideKeyboard((Activity)context);
				dismissDialog();
			}
		});
		skip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonUtil.hideKeyboard((Activity)context);
				// Skipping swaps in the confirmation layer and stores the skip flag; the dialog
				// stays open until ok is tapped.
				layer1.setVisibility(View.GONE);
				layer2.setVisibility(View.VISIBLE);
				PrefsHelper.putBoolean(context,"username_change_skip",true);
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				CommonUtil.hideKeyboard((Activity)context);
				dismissDialog();
			}
		});
		// The dismiss listener is attached after show, but it still runs on every later dismissal,
		// including the success path.
		if(!usernameDialog.isShowing())usernameDialog.show();
		usernameDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				CommonUtil.hideKeyboard((Activity)context);
			}
		});
	}
}
