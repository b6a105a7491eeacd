/*
 * Screen for choosing batches, a date range and a reason, then posting a leave request. onCreate
 * builds the views and pickers and calls loadData("batch"); onResponse turns each parsed batch
 * into a checkbox whose view id is the batch id, and toggling it adds or removes that id in
 * selectedBatchIds. The date pickers write dd-MM-yyyy text into the two fields. Submit checks the
 * form and calls loadData("send"), which converts that text to yyyy-MM-dd and posts it with the
 * joined batch ids. A reply whose success is 1 closes this screen and opens LeaveStatus.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import listeners.ResponseListener;

import model.BatchItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import prefs.GlobalState;
import prefs.PrefsHelper;

public class TutorApplyLeave extends AppCompatActivity
		implements View.OnClickListener, View.OnFocusChangeListener,
		ResponseListener {
	/**
	 * Endpoint chosen by loadData; both the batch and send branches set it before the request task
	 * is built from it.
	 */
	String url;
	EditText fromDate, toDate;
	EditText reason;
	private Dialog loadingDialog;
	private DatePickerDialog fromDatePicker;
	private DatePickerDialog toDatePicker;
	private SimpleDateFormat displayDateFormat;
	List<BatchItem> batches;
	LinearLayout batchLayout;
	/**
	 * String forms of the checked checkboxes' view ids, in the order they were checked;
	 * onBatchChecked keeps it in step with the boxes.
	 */
	ArrayList<String> selectedBatchIds;
	/**
	 * Reads the dd-MM-yyyy text the pickers write; apiDateFormat below rewrites the same day as
	 * yyyy-MM-dd for the request.
	 */
	SimpleDateFormat displayDateParser;
	SimpleDateFormat apiDateFormat;
	StringBuilder batchBuilder;
	List<String> messages;
	NestedScrollView rootScroll;
	ServiceRequestTask apiTask;

	/**
	 * Both pickers open on today's date. The SDK branches only pick between handler methods that
	 * do identical work, and the shared show listener hides the keyboard whenever either dialog
	 * appears.
	 */
	private void setupDatePickers () {
		final Calendar calendar = Calendar.getInstance();
		DialogInterface.OnShowListener onShowListener = this::onDatePickerShow;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			fromDatePicker = new DatePickerDialog(
					this
					, (view, year, monthOfYear, dayOfMonth) -> onFromDateSet(view, year, monthOfYear, dayOfMonth)
					, calendar.get(Calendar.YEAR)
					, calendar.get(Calendar.MONTH)
					, calendar.get(Calendar.DAY_OF_MONTH));
		} else {
			fromDatePicker = new DatePickerDialog(
					this
					, (view, year, monthOfYear, dayOfMonth) -> onFromDateSetLegacy(view, year, monthOfYear, dayOfMonth)
					, calendar.get(Calendar.YEAR)
					, calendar.get(Calendar.MONTH)
					, calendar.get(Calendar.DAY_OF_MONTH));
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
			toDatePicker = new DatePickerDialog(
					this
					, (view, year, monthOfYear, dayOfMonth) -> onToDateSet(view, year, monthOfYear, dayOfMonth)
					, calendar.get(Calendar.YEAR)
					, calendar.get(Calendar.MONTH)
					, calendar.get(Calendar.DAY_OF_MONTH));
		} else {
			toDatePicker = new DatePickerDialog(
					this
					, (view, year, monthOfYear, dayOfMonth) -> onToDateSetLegacy(view, year, monthOfYear,
					dayOfMonth)
					, calendar.get(Calendar.YEAR)
					, calendar.get(Calendar.MONTH)
					, calendar.get(Calendar.DAY_OF_MONTH));
		}
		fromDatePicker.setOnShowListener(onShowListener);
		toDatePicker.setOnShowListener(onShowListener);
	}

	//CheckBox Checked Listener
	private void onBatchChecked (CompoundButton buttonView, boolean isChecked) {
		// Ids are kept as decimal strings: checking the box with id 12 adds "12", and unchecking
		// it removes that same string.
		if (isChecked) {
			selectedBatchIds.add(buttonView.getId() + "");
		} else {
			selectedBatchIds.remove(buttonView.getId() + "");
		}
	}

	private void onDatePickerShow (DialogInterface dialogInterface) {
		CommonUtil.hideKeyboard(this);
	}
	
	private void onFromDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		// monthOfYear is zero-based, as Calendar.set expects, so it passes through unchanged; the
		// time of day left from getInstance is dropped by the date-only format.
		calendar.set(year, monthOfYear, dayOfMonth);
		fromDate.setText(displayDateFormat.format(calendar.getTime()));
	}
	private void onFromDateSetLegacy (DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);
		fromDate.setText(displayDateFormat.format(calendar.getTime()));
	}
	
	private void onToDateSet (DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);
		toDate.setText(displayDateFormat.format(calendar.getTime()));
	}
	
	private void onToDateSetLegacy (DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(year, monthOfYear, dayOfMonth);
		toDate.setText(displayDateFormat.format(calendar.getTime()));
	}

	@Override
	public void onResponse (String response, CommonUtil.RequestType requestType, boolean success) {
		// Runs first for both request types, so the loading dialog closes even when the reply
		// can't be parsed.
		CommonUtil.closeDialog(loadingDialog);
		switch (requestType) {
			case SERVICE_FEED_BACK_BATCH:
				// parseBatches returns an empty list on malformed JSON, in which case no
				// checkboxes are added.
				batches = parseBatches(response);
				for (final BatchItem batch : batches) {
					CheckBox checkBox = new CheckBox(getApplicationContext());
					checkBox.setText(batch.getName());
					// Each batch id must be numeric text, because Integer.parseInt throws on
					// anything else, including a missing id.
					checkBox.setId(Integer.parseInt(batch.getId()));
					checkBox.setTextColor(Color.parseColor("#808080"));
					float dpi = getResources().getDisplayMetrics().density;
					// Adds 10dp of left padding converted to pixels and rounded: at density 2.0,
					// 10 * 2 + 0.5 = 20.5 becomes 20 px.
					checkBox.setPadding(checkBox.getPaddingLeft() + (int) (10.0f * dpi
							+ 0.5f), checkBox.getPaddingTop(), checkBox.getPaddingRight(),
							checkBox.getPaddingBottom());
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams
							.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					// These margins are raw pixels, not dp.
					layoutParams.topMargin = 5;
					layoutParams.bottomMargin = 5;
					checkBox.setButtonDrawable(R.drawable.custom_checkbox_selector);
					batchLayout.addView(checkBox, layoutParams);
					// selectedBatchIds starts empty and changes only through this listener, when
					// the user toggles a box.
					checkBox.setOnCheckedChangeListener(
							(compoundButton, checked) -> onBatchChecked(compoundButton, checked));
				}
				break;
			case SERVICE_APPLY_LEAVE:
				try {
					JSONObject jsonObject = new JSONObject(response);
					CommonUtil.showSnackbar(rootScroll, jsonObject.getString("message"));
					// The server's message is shown in every case; only success 1 finishes this
					// screen and opens the status screen. A missing key lands in the catch with no
					// navigation.
					if (jsonObject.getInt("success") == 1) {
						finish();
						startActivity(new Intent(TutorApplyLeave.this, LeaveStatus.class));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
		}
	}
	
	/**
	 * Picks the endpoint, body and request type for the action, then runs the request if the
	 * network is up. The type defaults to the batch fetch; an action other than "batch" or "send"
	 * leaves the body null and the url unchanged.
	 */
	public void loadData (String action) {
		CommonUtil.RequestType requestType = CommonUtil.RequestType.SERVICE_FEED_BACK_BATCH;
		FormBody.Builder requestParamsBuilder = null;
		if (action.equalsIgnoreCase("batch")) {
			requestParamsBuilder = new FormBody.Builder().add("user_id",
					PrefsHelper.getString(this, "user_id"));
			url = CommonUtil.getWebUrl(this) + "/app/k12/K12_TA.php/student_batch";
		} else if (action.equalsIgnoreCase("send")) {
			// Any failure while building the send body, such as date text that doesn't parse,
			// returns without sending anything.
			try {

				// For selected ids "3" and "7" this logs [3, 7]; the body then carries "3, 7".
				CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"batch",
						"batch= "+selectedBatchIds.toString());

				// With no batch checked, the user sees a message and no request is made.
				if (selectedBatchIds.size() == 0) {
					CommonUtil.showSnackbar(batchLayout, "Please select batch");
					return;
				}
				// batch ids are sent as the list's text without the surrounding brackets
				requestParamsBuilder = new FormBody.Builder().add("user_id",
								PrefsHelper.getString(this, "user_id"))
						.add("batch_id", selectedBatchIds.toString()
								.substring(1, selectedBatchIds.toString().length() - 1))
						.add("from_date", apiDateFormat.format(Objects.requireNonNull(displayDateParser.parse(fromDate.getText().toString()))))
						.add("to_date", apiDateFormat.format(Objects.requireNonNull(displayDateParser.parse(toDate.getText().toString()))))
						.add("reason", reason.getText().toString());
			} catch (Exception ignored) {
				return;
			}
			// The url and type switch to the apply request only after the body has been built
			// without error.
			url = CommonUtil.getWebUrl(this) + "/app/k12/K12_TA.php/apply_leave";
			requestType = CommonUtil.RequestType.SERVICE_APPLY_LEAVE;
		}

		// With no network only a snackbar appears; no dialog is shown and no task is started.
		if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
			apiTask = new ServiceRequestTask(this, url, requestParamsBuilder, requestType, this);
			// The dialog opens before execute, and onResponse closes it.
			CommonUtil.showLoadingFull(loadingDialog, this, apiTask, "Loading...", false, false);
			apiTask.execute();
		} else {
			CommonUtil.showSnackbar(batchLayout, GlobalState.networkUnavailableMessage);
		}
	}

	/**
	 * Builds one BatchItem per entry in the "batch" array. An entry without "id" or "name" leaves
	 * that field unset, and a JSON error partway through keeps the items already added.
	 */
	public List<BatchItem> parseBatches (String jsonResponse) {
		List<BatchItem> batchItems = new ArrayList<>();
		try {
			JSONObject jsonObject = new JSONObject(jsonResponse);
			JSONArray jsonArray = jsonObject.getJSONArray("batch");
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject localObject = jsonArray.getJSONObject(i);
				BatchItem batchItem = new BatchItem();
				if (localObject.has("id")) {
					batchItem.setId(localObject.getString("id"));
				}
				if (localObject.has("name")) {
					batchItem.setName(localObject.getString("name"));
				}
				batchItems.add(batchItem);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return batchItems;
	}

	/**
	 * Collects every failing check but shows only the first message. isValid is true when nothing
	 * failed, and only then is the form sent.
	 */
	public void Submit (View view) {
		List<String> errors = new ArrayList<>();
		boolean isValid = true;
		if (selectedBatchIds.toString().isEmpty()) {
			errors.add("Select Batch");
			isValid = false;
		}
		if (fromDate.getText().toString().isEmpty()) {
			errors.add("Select From Date");
			isValid = false;
		}
		if (toDate.getText().toString().isEmpty()) {
			errors.add("Select To Date");
			isValid = false;
		}
		try {
			// Empty or malformed text makes parse throw; the catch skips only the order check,
			// since the empty fields were already recorded above.
			Date date1 = displayDateParser.parse(fromDate.getText().toString());
			Date date2 = displayDateParser.parse(toDate.getText().toString());
			// before is strict, so a range that starts and ends on the same day passes.
			if (Objects.requireNonNull(date2).before(date1)) {
				errors.add("'To Date' can't be before 'From Date'");
				isValid = false;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		// trim makes a reason made only of spaces count as empty.
		if (reason.getText().toString().trim().isEmpty()) {
			errors.add("Specify Reason");
			isValid = false;
		}
		if (isValid) {
			loadData("send");
		} else {
			if (errors.size() > 0) {
				CommonUtil.showSnackbarDuration(rootScroll, errors.get(0), true);
			} else {
				CommonUtil.showSnackbarDuration(rootScroll, "All fields are mandatory.", true);
			}
		}
	}

	@Override
	public void onBackPressed () {
		finish();
	}

	@Override
	public void onClick (View view) {
		// The views are told apart by id; only the to-date branch also hides the keyboard.
		if (view.getId() == fromDate.getId()) {
			fromDatePicker.show();
		} else if (view.getId() == toDate.getId()) {
			toDatePicker.show();
			CommonUtil.hideKeyboard(this);
		}
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apply_leave);
		loadingDialog = new Dialog(this);
        Toolbar toolbar=(Toolbar) findViewById(R.id.common_header);
        setSupportActionBar(toolbar);
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

		setTitle("Apply Leave");
		fromDate = (EditText) findViewById(R.id.from_date);
		toDate = (EditText) findViewById(R.id.to_date);
		// Has to exist before setupDatePickers, because every picker callback formats with it.
		displayDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		batchLayout = (LinearLayout) findViewById(R.id.BatchLayout);
		rootScroll = (NestedScrollView) findViewById(R.id.mRoot);
		fromDate.setOnClickListener(this);
		toDate.setOnClickListener(this);
		selectedBatchIds = new ArrayList<>();
		batches = new ArrayList<>();
		batchBuilder = new StringBuilder();
		messages = new ArrayList<>();
		reason = (EditText) findViewById(R.id.reason);
		setupDatePickers();
		// The parser and the API format are created before any submit can reach loadData("send"),
		// which depends on both.
		displayDateParser = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
		apiDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// The batch fetch starts here, and the checkboxes appear only once its response arrives.
		loadData("batch");

		// Opens the pickers when either date field gains focus, not only when it is clicked.
		fromDate.setOnFocusChangeListener(this);
		toDate.setOnFocusChangeListener(this);
	}

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId()==fromDate.getId() && hasFocus){
            fromDatePicker.show();
            CommonUtil.hideKeyboard(this);
        }else if (v.getId()==toDate.getId() && hasFocus){
			toDatePicker.show();
			CommonUtil.hideKeyboard(this);
		}
    }

    @Override
	public boolean onOptionsItemSelected (MenuItem item) {
		// Home finishes the screen; true is returned for every item, whether or not it was
		// handled.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	@Override
	protected void onPause () {
		super.onPause();
		CommonUtil.hideKeyboard(this);
	}
	
	@Override
	protected void onResume () {
		super.onResume();
		CommonUtil.hideKeyboard(this);
	}
	
}
