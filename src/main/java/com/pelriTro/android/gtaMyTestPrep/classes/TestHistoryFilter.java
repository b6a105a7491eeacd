/*
 * An Android screen where the user picks a filter for test history (test type, course category and
 * a date range) and hands it back to the calling screen as an activity result. onCreate reads any
 * earlier filter from the launching intent's extras, wires the views to this activity and asks the
 * server for the course list. onResponse builds matching id and name arrays with a synthetic "All"
 * entry at index 0, fills the spinner, and then restoreFilterState re-applies the incoming values.
 * Date picks go through a dialog whose Submit handler stores a yyyy-MM-dd string in fromDate or
 * toDate. Apply requires both dates or neither and start not after end, then returns five extras
 * and finishes.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.testdata.TestDatabase;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import prefs.GlobalState;
import prefs.PrefsHelper;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

import listeners.ResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestHistoryFilter extends AppCompatActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, ResponseListener, AdapterView.OnItemSelectedListener {

	Toolbar toolbar;
	TestDatabase userSession;
	Spinner categorySpinner;
	TextView fromDateView, toDateView, titleView;
	AlertDialog dateDialog;
	DatePicker datePicker;
	Button allButton, normalButton, generatedButton, remedialButton,
			applyButton, cancelButton;
	RelativeLayout parentLayout;
	/**
	 * An empty string means "no filter" for each of these; dates are held as yyyy-MM-dd text and
	 * returned as is on apply.
	 */
	String categoryId = "", toDate = "", fromDate = "";
	/**
	 * testType codes as set in onClick: 0 all, 1 normal, 2 remedial, 3 generated.
	 * selectedCategoryPos indexes courseIds and courseNames.
	 */
	int selectedCategoryPos = 0, testType = 0;
	/**
	 * Matches courseNames by index, with index 0 holding "" for "All". It stays null until a
	 * successful category response, and onItemSelected reads it.
	 */
	private String[] courseIds;
	private String[] courseNames;
	private Dialog loadingDialog;
	/**
	 * Maps Calendar.DAY_OF_WEEK constants to English names and returns "" for any other value; the
	 * result only feeds log lines.
	 */
	private String dayName(int day) {
		String dayName = "";
		switch (day) {
		case Calendar.MONDAY:
			dayName = "Monday";
			break;
		case Calendar.TUESDAY:
			dayName = "Tuesday";
			break;
		case Calendar.WEDNESDAY:
			dayName = "Wednesday";
			break;
		case Calendar.THURSDAY:
			dayName = "Thursday";
			break;
		case Calendar.FRIDAY:
			dayName = "Friday";
			break;
		case Calendar.SATURDAY:
			dayName = "Saturday";
			break;
		case Calendar.SUNDAY:
			dayName = "Sunday";
			break;
		}
		return dayName;
	}

	/**
	 * Builds a zero-padded yyyy-MM-dd string from the current picker. DatePicker months are
	 * zero-based, hence the +1: month index 0 becomes "1" and then "01", and day 7 becomes "07".
	 */
	private void onDateDialogSubmit(boolean isToDate, DialogInterface dialog, int i) {
		String dateReslut;
		TextView dateView;
		String month = datePicker.getMonth() + 1 + "";
		if (month.length() != 2) {
			month = "0" + month;
		}

		String day = datePicker.getDayOfMonth() + "";
		if (day.length() != 2) {
			day = "0" + day;
		}

		dateReslut = datePicker.getYear() + "-" + month + "-" + day;
		// The dialog closes before validation, so a rejected date still closes the picker and only
		// shows a message; the stored date is left unchanged.
		dialog.dismiss();
		// Rejects dates after today. The picker's max date is only set on HONEYCOMB and later, so
		// this check covers every version.
		if (CommonUtil.parseDateToMillis(dateReslut) > CommonUtil.getCurrentDateMillis()) {
			CommonUtil.showSimpleDialog(this, "",
					"Please select a date less than or equal to "
							+ new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(CommonUtil.getCurrentDateMillis())));
			return;
		}

		CommonUtil.log(CommonUtil.LogLevel.ERROR, "Date dialog", "" + dateReslut);
		if (isToDate) {
			toDate = dateReslut;
			CommonUtil.log(CommonUtil.LogLevel.ERROR, "todate", "date= " + toDate);

			// Re-parses the string just built with the same pattern; the Date is used only to log
			// the weekday.
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			Date mDate = null;
			try {
				mDate = format.parse(toDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			Calendar c = Calendar.getInstance();
			c.setTime(Objects.requireNonNull(mDate));
			int dateInNumber = c.get(Calendar.DAY_OF_WEEK);

			String weekdayName = dayName(dateInNumber);

			CommonUtil.log(CommonUtil.LogLevel.ERROR, "day of week", "day = " + dateInNumber + " day = " + weekdayName);

			dateView = toDateView;
		} else {
			fromDate = dateReslut;
			CommonUtil.log(CommonUtil.LogLevel.ERROR, "fromdate", "date= " + fromDate);
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			Date date = null;
			try {
				date = format.parse(fromDate);
				CommonUtil.log(CommonUtil.LogLevel.ERROR, "date", "date= " + date);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			Calendar c = Calendar.getInstance();
			c.setTime(Objects.requireNonNull(date));
			int dateInNumber = c.get(Calendar.DAY_OF_WEEK);

			String weekdayName = dayName(dateInNumber);
			CommonUtil.log(CommonUtil.LogLevel.ERROR, "day of week", "day = " + dateInNumber + " day = " + weekdayName);
			dateView = fromDateView;
		}

		// The view shows the same yyyy-MM-dd text that apply returns.
		dateView.setText(dateReslut);
	}

	/**
	 * Every error dialog closes the whole screen on OK, so a failed category load never leaves a
	 * half-filled filter.
	 */
	private void onErrorOkClicked(View v) {
		CommonUtil.dismissAlertDialog();
		finish();
	}

	/**
	 * Gives all four type buttons the unselected look (analysis_option_selected background, blue
	 * text); each caller then highlights one button.
	 */
	private void resetFilterButtons() {
		allButton.setBackgroundResource(R.drawable.analysis_option_selected);
		generatedButton.setBackgroundResource(R.drawable.analysis_option_selected);
		normalButton.setBackgroundResource(R.drawable.analysis_option_selected);
		remedialButton.setBackgroundResource(R.drawable.analysis_option_selected);
		allButton.setTextColor(Color.parseColor("#0086c5"));
		generatedButton.setTextColor(Color.parseColor("#0086c5"));
		normalButton.setTextColor(Color.parseColor("#0086c5"));
		remedialButton.setTextColor(Color.parseColor("#0086c5"));
	}

	/**
	 * courseNames must be filled first. The listener is attached before the adapter so the
	 * spinner's selection callbacks reach onItemSelected.
	 */
	private void populateCategorySpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, courseNames);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		categorySpinner.setOnItemSelectedListener(this);
		categorySpinner.setAdapter(adapter);
	}

	/**
	 * Only OPEN_TESTS responses are handled, but the loading dialog is closed for every response.
	 * The success flag is not consulted; the JSON "success" field decides.
	 */
	@Override
	public void onResponse(String response, CommonUtil.RequestType type, boolean success) {
		CommonUtil.closeDialog(loadingDialog);
		if (type == CommonUtil.RequestType.OPEN_TESTS) {
			parentLayout.setVisibility(View.VISIBLE);
			try {
				JSONObject result = new JSONObject(response);
				if (result.getInt("success") == 1) {
					JSONArray categoryList = result.getJSONArray("courses");
					// The arrays are one longer than the server list. With 3 courses both arrays
					// have length 4, and the course at JSON index 0 lands at index 1 behind "All".
					courseNames = new String[categoryList.length() + 1];
					courseIds = new String[categoryList.length() + 1];
					courseIds[0] = "";
					courseNames[0] = "All";
					for (int i = 1; i < categoryList.length() + 1; i++) {
						JSONObject categoryObject = categoryList.getJSONObject(i - 1);
						courseIds[i] = categoryObject.getString("course_id");
						courseNames[i] = categoryObject.getString("course_name");
					}
					populateCategorySpinner();
					// Must follow populateCategorySpinner, because restoring the selection calls
					// setSelection by position on the new adapter.
					restoreFilterState();
				} else {
					showErrorMessage("", result.getString("message"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showErrorMessage("", "Something went wrong. Please try later");
				CommonUtil.handleJsonError(this,type,response,e);
			} catch (Exception e) {
				showErrorMessage("", "Something went wrong. Please try later");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Posts action, client_id and user_id from preferences. The form stays hidden until onResponse
	 * shows it again. Without a network it shows the error dialog instead, which finishes the
	 * screen.
	 */
	public void loadTestCategories() {
		if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
			FormBody.Builder params = new FormBody.Builder();
			params.add("action", "get_test_categories");
			params.add("client_id", PrefsHelper.getString(this, "client_id"));
			params.add("user_id", PrefsHelper.getString(this, "user_id"));
			
			ServiceRequestTask task = new ServiceRequestTask(this,
					CommonUtil.getWebUrl(this) + "/app/classroom_b2b_services/mob_services_11.php", params,
					CommonUtil.RequestType.OPEN_TESTS, this);
			parentLayout.setVisibility(View.GONE);
			CommonUtil.showLoadingFull(loadingDialog, this, task, "Loading..", false, false);
			task.execute();
		} else {
			showErrorMessage("", GlobalState.networkUnavailableMessage);
		}
	}

	/**
	 * performClick goes through onClick, which sets testType again and highlights the matching
	 * button. testType 0 skips this and leaves the buttons as laid out; the default branch is
	 * reached only for values above 3.
	 */
	public void restoreFilterState() {
		if (testType > 0) {
			switch (testType) {
				case 1: {
					normalButton.performClick();
					break;
				}
				case 2: {
					remedialButton.performClick();
					break;
				}
				case 3: {
					generatedButton.performClick();
					break;
				}
				default: {
					allButton.performClick();
					break;
				}
			}
		}

		// Position 0 ("All") is already the spinner's first item. setSelection leads to
		// onItemSelected, which sets categoryId from courseIds.
		if (selectedCategoryPos > 0) {
			categorySpinner.setSelection(selectedCategoryPos);
		}

		// Incoming dates are shown unvalidated; apply checks them later.
		if (!TextUtils.isEmpty(fromDate)) {
			fromDateView.setText(fromDate);
		}

		if (!TextUtils.isEmpty(toDate)) {
			toDateView.setText(toDate);
		}
	}

	/**
	 * Creates a new picker and dialog on each call. The datePicker field therefore always refers
	 * to the latest dialog, and that is what onDateDialogSubmit reads. The lambda captures
	 * isToDate to choose the target field.
	 */
	@SuppressLint("NewApi")
	public void showDatePicker(final boolean isToDate) {
		datePicker = new DatePicker(this);
		dateDialog = new AlertDialog.Builder(this).create();
		dateDialog.setView(datePicker);

		// The calendar view is hidden and the 2005-01-01 minimum and today maximum are set only on
		// HONEYCOMB and later.
		if (CommonUtil.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			datePicker.setCalendarViewShown(false);
			datePicker.setMinDate(CommonUtil.parseDateToMillis("2005-01-01"));
			datePicker.setMaxDate(CommonUtil.getCurrentDateMillis());
		}

		dateDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Submit", (dialogInterface, i) -> onDateDialogSubmit(isToDate, dialogInterface, i));
		dateDialog.show();
	}

	/**
	 * The OK action is onErrorOkClicked, so every message shown here closes the activity.
	 */
	public void showErrorMessage(String title, String message) {
		CommonUtil.showCustomDialog(this, title, message, this::onErrorOkClicked, null, 0, "", "", 0);
	}

	@Override
	public void onBackPressed() {
		CommonUtil.log(CommonUtil.LogLevel.ERROR, "Filters", " isAnalysisUpdate ");
		super.onBackPressed();
	}

	@Override
	public void onClick(final View view) {
		switch (view.getId()) {
		case R.id.from_date:
			showDatePicker(false);
			break;
		case R.id.to_date:
			showDatePicker(true);
			break;
		case R.id.all:
			resetFilterButtons();
			testType = 0;
			allButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
			allButton.setTextColor(Color.WHITE);
			break;
		case R.id.apply:
			CommonUtil.log(CommonUtil.LogLevel.ERROR, "dates", "from= " + fromDate + " to= " + toDate);
			// Exactly one date set blocks apply; both empty means no date filter.
			if (!fromDate.equals("") && toDate.equals("")) {
				CommonUtil.showSnackbar(parentLayout, "Please select End date");
				return;
			} else if (fromDate.equals("") && !toDate.equals("")) {
				CommonUtil.showSnackbar(parentLayout, "Please select Start date");
				return;
			}

			CommonUtil.log(CommonUtil.LogLevel.ERROR, "test_type", "testtype= " + testType + " id= " + categoryId);
			CommonUtil.log(CommonUtil.LogLevel.ERROR, "from_date", "l= " + fromDate.length());

			// end date less than start date
			java.util.Date startDate = null;
			java.util.Date endDate = null;
			// When both dates are empty the first parse throws ParseException, which is caught.
			// Both Dates stay null and the order check below is skipped.
			try {
				DateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
				startDate = format.parse(fromDate);
				endDate = format.parse(toDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// compareTo above 0 means the start falls after the end; equal dates pass.
			if (startDate != null && endDate != null && startDate.compareTo(endDate) > 0) {
				CommonUtil.showSnackbar(parentLayout, "Can't select End date less than Start date.");
				return;
			}

			// These keys match the ones onCreate reads, so the caller can reopen this screen with
			// the same filter.
			Intent intent = new Intent();
			intent.putExtra("test_type", testType);
			intent.putExtra("selected_cat_pos", selectedCategoryPos);
			intent.putExtra("category_id", categoryId);
			intent.putExtra("from_date", fromDate);
			intent.putExtra("to_date", toDate);
			setResult(RESULT_OK, intent);
			finish();
			break;
		// setResult is not called, so the caller gets RESULT_CANCELED. The restyling after finish
		// only touches the closing screen.
		case R.id.cancel:
			finish();
			resetFilterButtons();
			allButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
			allButton.setTextColor(Color.WHITE);
			break;
		case R.id.remedial:
			resetFilterButtons();
			testType = 2;
			remedialButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
			remedialButton.setTextColor(Color.WHITE);
			break;
		case R.id.normal:
			resetFilterButtons();
			testType = 1;
			normalButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
			normalButton.setTextColor(Color.WHITE);
			break;
		case R.id.generated:
			resetFilterButtons();
			testType = 3;
			generatedButton.setBackgroundResource(R.drawable.pack_selected_btn_states);
			generatedButton.setTextColor(Color.WHITE);
			break;
		}

	}

	/**
	 * Each extra falls back to 0 or "" when it is missing or null, so the String fields are never
	 * null afterwards.
	 */
	@SuppressLint("SetTextI18n")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_history_filter);
		loadingDialog = new Dialog(this);

		if (getIntent() != null && getIntent().getExtras() != null) {
			testType = getIntent().getExtras().containsKey("test_type")
					? getIntent().getExtras().getInt("test_type")
					: 0;
			selectedCategoryPos = getIntent().getExtras().containsKey("selected_cat_pos")
					? getIntent().getExtras().getInt("selected_cat_pos")
					: 0;
			categoryId = getIntent().getExtras().containsKey("category_id")
					&& getIntent().getExtras().getString("category_id") != null ? getIntent().getExtras().getString("category_id") : "";
			fromDate = getIntent().getExtras().containsKey("from_date") && getIntent().getExtras().getString("from_date") != null
					? getIntent().getExtras().getString("from_date")
					: "";
			toDate = getIntent().getExtras().containsKey("to_date") && getIntent().getExtras().getString("to_date") != null
					? getIntent().getExtras().getString("to_date")
					: "";
		}

		toolbar = findViewById(R.id.common_header);
		setSupportActionBar(toolbar);
		parentLayout = findViewById(R.id.parent);

		// The custom header view replaces the action bar title and shows "Filters" in the Calibri
		// font.
		ViewGroup actionBarLayout = (ViewGroup) getLayoutInflater().inflate(R.layout.header, null);
		Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(actionBarLayout);
		titleView = actionBarLayout.findViewById(R.id.name);
		titleView.setText("Filters");
		CommonUtil.applyFont(this, titleView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
		categorySpinner = findViewById(R.id.category);
		fromDateView = findViewById(R.id.from_date);
		toDateView = findViewById(R.id.to_date);
		allButton = findViewById(R.id.all);
		normalButton = findViewById(R.id.normal);
		generatedButton = findViewById(R.id.generated);
		remedialButton = findViewById(R.id.remedial);
		applyButton = findViewById(R.id.apply);
		cancelButton = findViewById(R.id.cancel);
		parentLayout = findViewById(R.id.parent);

		fromDateView.setOnClickListener(this);
		toDateView.setOnClickListener(this);
		allButton.setOnClickListener(this);
		normalButton.setOnClickListener(this);
		generatedButton.setOnClickListener(this);
		remedialButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		userSession = CommonUtil.getDatabase(this);

		// Runs last because it needs parentLayout and the listeners that onResponse and
		// restoreFilterState rely on.
		loadTestCategories();
	}

	/**
	 * Clears categoryId and hides the keyboard; spinner picks are handled in onItemSelected.
	 */
	@Override
	public void onItemClick(final AdapterView<?> parent, View view, int position,
			long id) {
		categoryId = "";
		CommonUtil.hideKeyboard(this);
	}

	/**
	 * position indexes courseIds directly, so position 0 gives "" (all categories). The position
	 * is also kept so the next launch can restore it.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
			categoryId = courseIds[position];
			selectedCategoryPos = position;
			Log.e("onItemSelected", "selected_cat_id=" + categoryId);
	}

	/**
	 * Leaves the previous categoryId and position unchanged.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	/**
	 * The toolbar home arrow acts like back: the screen closes without a result and slides out to
	 * the right.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			CommonUtil.hideKeyboard(this);
			onBackPressed();
			overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Adds nothing to the default resume behaviour.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
}
