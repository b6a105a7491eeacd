/*
 * Shows a two-page test history screen whose pages are fragments under tabs, plus a filter dialog
 * built from course categories fetched from a server. Tapping the filter menu item calls
 * loadTestCategories, which uses the static cachedTestsJson when present and otherwise posts a
 * request whose reply comes back through onResponse. handleCategoriesResponse then fills the
 * parallel course arrays, builds the dialog, attaches the category spinner and replays earlier
 * choices, in that order, because the later steps use views the dialog just bound. Filter fields
 * outlive each dialog, and Apply validates the dates before loadTestHistory hands a form to the
 * fragment of the page recorded in currentPage.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.RequestType;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import okhttp3.FormBody;

import prefs.PrefsHelper;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import app.testhistory2.TestHistoryOneFragment;
import app.testhistory2.TestHistoryZeroFragment;

import listeners.ResponseListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single instance handles dialog clicks, network replies and both spinners, telling them apart
 * by view id or request type.
 */
public class TestHistory extends AppCompatActivity implements
		View.OnClickListener, ResponseListener, AdapterView.OnItemSelectedListener {

	/**
	 * Both ids go into the history form as they are, starting empty; subCategoryId is cleared
	 * whenever a different category is picked.
	 */
	String categoryId = "", subCategoryId = "";
	/**
	 * courseNames, courseIds and courseDetails are parallel arrays indexed by category spinner
	 * position.
	 */
	String[] courseNames;
	String[] courseIds;
	String[] subCategoryNames, subCategoryIds;
	/**
	 * Each entry is one course's sub-category JSON array kept as text, parsed again when that
	 * course is selected.
	 */
	String[] courseDetails;
	String courseDetail;
	DatePicker datePicker;
	/**
	 * testType codes follow onClick: 0 all, 1 normal, 2 remedial, 3 generated, 4 challenge zone;
	 * these positions and codes survive dialog rebuilds and are replayed by applyFilterSelection.
	 */
	int categoryPosition = 0, subCategoryPosition = 0, testType = 0,
			dateFilterMode = 1;

	/**
	 * filterDialog is rebuilt on every showFilterDialog call; datePickerDialog on every
	 * showDatePicker call.
	 */
	AlertDialog filterDialog, datePickerDialog;

	Spinner categorySpinner, subCategorySpinner;
	RelativeLayout parentLayout;
	private Dialog loadingDialog;
	TextView fromDateView, toDateView;
	/**
	 * Dates use the yyyy-MM-dd form and stay empty until picked.
	 */
	String toDate = "", fromDate = "";
	/**
	 * Replaced in onCreate by the fragment manager's restored instances on recreation, so filters
	 * reach the fragments actually displayed.
	 */
	TestHistoryZeroFragment normalHistoryFragment = new TestHistoryZeroFragment();
	TestHistoryOneFragment generatedHistoryFragment = new TestHistoryOneFragment();
	private TabLayout tabLayout;

	Button allButton, normalButton, generatedButton, remedialButton,
			challengeZoneButton, cancelButton, applyButton;
	// Index of the selected tab; decides which fragment receives the filters.
	public static int currentPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_history);

		// One dialog instance is reused for the loading indicator by showLoadingFull and
		// closeDialog.
		loadingDialog = new Dialog(TestHistory.this);

		Toolbar toolbar = (Toolbar) findViewById(R.id.common_header);
		// Inflated without a parent and installed as the action bar's custom view; the default
		// title is hidden so only this header's text shows.
		ViewGroup viewGroup = (ViewGroup) getLayoutInflater().inflate(
				R.layout.header, null);
		setSupportActionBar(toolbar);
		Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(viewGroup);

		TextView headerName = (TextView) viewGroup.findViewById(R.id.name);
		headerName.setText("Test History");

		ViewPager2 viewPager = (ViewPager2) findViewById(R.id.viewpager);
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		// After recreation the fragment manager already holds the pages, while the field
		// initializers made fresh unattached instances; swapping in the restored ones keeps
		// applyFilters aimed at visible pages.
		if (savedInstanceState != null) {
			for (Fragment fragment : getSupportFragmentManager().getFragments()) {
				if (fragment instanceof TestHistoryZeroFragment) {
					normalHistoryFragment = (TestHistoryZeroFragment) fragment;
				} else if (fragment instanceof TestHistoryOneFragment) {
					generatedHistoryFragment = (TestHistoryOneFragment) fragment;
				}
			}
		}
		setupViewPager(viewPager);
		// Tabs follow the pager pages, with titles supplied per position by setTabTitle.
		new TabLayoutMediator(tabLayout, viewPager, (tab, position) -> setTabTitle(tab,position)).attach();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_filter, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The filter item starts category loading, which ends in showing the dialog; the
		// superclass result is returned for every item.
		if (item.getItemId() == R.id.action_filter) {
			loadTestCategories();
		} else if (item.getItemId() == android.R.id.home) {
			onBackPressed();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View selectedView,
			int position, long arg3) {
		// Both spinners share this listener, so the view id picks which arrays the position
		// indexes into.
		Spinner spinner = (Spinner) parent;
		if (spinner.getId() == R.id.category) {
			categoryId = courseIds[position];
			courseDetail = courseDetails[position];
			// The sub-category choice is reset only when the category changes, so reselecting the
			// same position, as applyFilterSelection does when restoring, keeps the saved
			// subCategoryPosition.
			if (categoryPosition != position) {
				subCategoryPosition = 0;
				subCategoryId = "";
			}
			categoryPosition = position;

			CommonUtil.log(CommonUtil.LogLevel.ERROR, "onItemSelected1",
					"selected_cat_id=" + categoryId + " course_det="
							+ courseDetail);

			// The first category disables the sub-category spinner, though its list is still
			// rebuilt from that course's details.
			subCategorySpinner.setEnabled(position == 0 ? false : true);
			parseSubCategories(courseDetail);
		} else if (spinner.getId() == R.id.category2) {
			subCategoryId = subCategoryIds[position];
			subCategoryPosition = position;

			CommonUtil.log(CommonUtil.LogLevel.ERROR, "onItemSelected2",
					"selected_sub_cat_id=" + subCategoryId
							+ " selected_sub_cat_pos=" + subCategoryPosition);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {

	}

	/**
	 * Expects a JSON array of objects with course_sub_id and course_sub_name; on any failure the
	 * trace is printed and the spinner is not rebuilt, though the arrays may already be replaced.
	 */
	private void parseSubCategories(String subCategoryJson) {
		try {
			JSONArray subCategories = new JSONArray(subCategoryJson);
			subCategoryIds = new String[subCategories.length()];
			subCategoryNames = new String[subCategories.length()];
			for (int i = 0; i < subCategories.length(); i++) {
				JSONObject subCategory = subCategories.getJSONObject(i);
				subCategoryIds[i] = subCategory.getString("course_sub_id");
				subCategoryNames[i] = subCategory.getString("course_sub_name");
			}

			setupSubCategorySpinner();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupSubCategorySpinner() {

		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				R.layout.simple_spinner_item, subCategoryNames);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		subCategorySpinner.setOnItemSelectedListener(this);
		subCategorySpinner.setAdapter(adapter);
		// Restores the remembered sub-category, which is 0 after a category change.
		subCategorySpinner.setSelection(subCategoryPosition);
	}

	/**
	 * No selection is set here; applyFilterSelection restores categoryPosition afterwards, and
	 * categorySpinner must already be bound by showFilterDialog.
	 */
	private void setupCategorySpinner() {
		ArrayAdapter<String> adapter = new ArrayAdapter<>(this,
				R.layout.simple_spinner_item, courseNames);
		adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
		categorySpinner.setOnItemSelectedListener(this);
		categorySpinner.setAdapter(adapter);
	}

	/**
	 * Insertion order fixes page indexes: normalHistoryFragment is page 0 and
	 * generatedHistoryFragment page 1, matching setTabTitle and the currentPage checks in
	 * loadTestHistory.
	 */
	private void setupViewPager(ViewPager2 viewPager) {
		TestPagerAdapter adapter = new TestPagerAdapter(
				getSupportFragmentManager(), getLifecycle());
		adapter.addFragment(normalHistoryFragment);
		adapter.addFragment(generatedHistoryFragment);
		viewPager.setAdapter(adapter);
		viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// currentPage is static and updated on each page change, so it is the only record
				// of which page receives filters.
				currentPage = position;
				Log.e("1yttttt", viewPager.getCurrentItem()+"");
			}
		});
	}

	/**
	 * Positions above 1 return early and leave the tab text unset.
	 */
	private static void setTabTitle(TabLayout.Tab tab, int position) {
		String title=null;
		switch (position) {
			case 0:
				title = "OBJECTIVE";
				break;
			case 1:
				title = "SUBJECTIVE";
				break;
			default:
				return;
		}
		tab.setText(title);
	}
	/**
	 * Holds ready-made fragments instead of creating new ones; list order is page order and the
	 * item count is the list size.
	 */
	static class TestPagerAdapter extends FragmentStateAdapter {
		private final List<Fragment> fragments = new ArrayList<Fragment>();

		public TestPagerAdapter(FragmentManager manager, Lifecycle lifecycle) {
			super(manager, lifecycle);
		}
		@Override
		public Fragment createFragment(int position) {
			Log.e("yttttt", position+"");
			// Hands back the same stored instance on every call for a position.
			return fragments.get(position);
		}

		public void addFragment(Fragment fragment) {
			fragments.add(fragment);
		}

		@Override
		public int getItemCount() {
			return fragments.size();
		}
	}

	/**
	 * A non-empty cache skips the network entirely; being static, it lasts across activity
	 * instances in the same process until a parse failure clears it.
	 */
	public void loadTestCategories() {

		if (!TextUtils.isEmpty(cachedTestsJson)) {
			handleCategoriesResponse(cachedTestsJson, RequestType.OPEN_TESTS);

		} else {

			// With neither cache nor connectivity, only a snackbar is shown and no dialog opens.
			if (ConnectivityHelper.getInstance(TestHistory.this)
					.isNetworkAvailable()) {
				FormBody.Builder params = new FormBody.Builder();
				params.add("action", "get_test_categories");
				params.add("show_sub_cat", "1");
				params.add("client_id", PrefsHelper.getString(TestHistory.this,
						"client_id"));
				params.add("user_id", PrefsHelper.getString(TestHistory.this,
						"user_id"));

				// The reply arrives in onResponse tagged OPEN_TESTS, which routes it to
				// handleCategoriesResponse.
				ServiceRequestTask task = new ServiceRequestTask(
						TestHistory.this, CommonUtil.getWebUrl(this)
								+ "/app/classroom_b2b_services/mob_services_11.php",
						params, RequestType.OPEN_TESTS, this);
				CommonUtil.showLoadingFull(loadingDialog, TestHistory.this,
						task, "Loading..", false, false);
				task.execute();

			} else {
				CommonUtil
						.showSnackbar(tabLayout,
								"Please check your internet connection.");
			}
		}
	}

	/**
	 * Fills the form with the user from preferences and the current filter fields, sending empty
	 * strings for unset values, then hands it to the current page's fragment through applyFilters.
	 */
	public void loadTestHistory() {
		FormBody.Builder params = new FormBody.Builder();
		params.add("action", "test_history");
		params.add("user_id",
				PrefsHelper.getString(TestHistory.this, "user_id"));
		params.add("user_type",
				"" + PrefsHelper.getInt(TestHistory.this, "user_type"));
		params.add("category_id", categoryId);
		params.add("sub_cat_id", subCategoryId);
		params.add("test_type", "" + testType);
		params.add("from_date", fromDate);
		params.add("to_date", toDate);

		// Only pages 0 and 1 receive the filters; any other value sends nothing. currentPage is
		// written by the page change callback.
		if (currentPage == 0) {
			normalHistoryFragment.applyFilters(params);
		} else if (currentPage == 1) {
			generatedHistoryFragment.applyFilters(params);
		}
	}

	/**
	 * The loading dialog is closed for any reply, but only OPEN_TESTS replies are parsed.
	 */
	@Override
	public void onResponse(String response, RequestType requestType,
			boolean serviceStatus) {
		CommonUtil.closeDialog(loadingDialog);
		if (requestType == RequestType.OPEN_TESTS) {
			CommonUtil.closeDialog(loadingDialog);
			handleCategoriesResponse(response, RequestType.OPEN_TESTS);
		}
	}

	/**
	 * Holds the last category reply whose success field was 1; empty means fetch again.
	 */
	public static String cachedTestsJson = "";

	/**
	 * Expects an object with an integer success, a courses array whose items carry course_id,
	 * course_name and a course_detail array, and a message when success is not 1.
	 */
	private void handleCategoriesResponse(String response,
			RequestType requestType) {

		try {
			JSONObject jsonObject = new JSONObject(response);

			if (jsonObject.getInt("success") == 1) {
				// Cached before the courses are read; a later parse error clears it again in the
				// catch blocks.
				cachedTestsJson = response;

				JSONArray courses = jsonObject.getJSONArray("courses");
				courseNames = new String[courses.length()];
				courseIds = new String[courses.length()];
				courseDetails = new String[courses.length()];

				for (int i = 0; i < courses.length(); i++) {
					JSONObject course = courses.getJSONObject(i);
					courseIds[i] = course.getString("course_id");
					courseNames[i] = course.getString("course_name");
					courseDetails[i] = course.getJSONArray("course_detail")
							.toString();
				}

				// Order matters: showFilterDialog binds the spinner, button and date views that
				// setupCategorySpinner and applyFilterSelection use.
				showFilterDialog();

				setupCategorySpinner();

				applyFilterSelection();
			} else {
				// The error dialog's button finishes the activity through onErrorDismissed.
				showErrorMessage("", jsonObject.getString("message"));
			}
		} catch (JSONException e) {
			// Clearing the cache makes the next filter tap request fresh data.
			cachedTestsJson = "";
			e.printStackTrace();
			CommonUtil.log(CommonUtil.LogLevel.ERROR, "err", "e=" + e);
			showErrorMessage("", "Something went wrong. Please try later");
			// Only JSON errors are also passed to handleRequestError; other exceptions are just
			// logged and reported.
			CommonUtil.handleRequestError(TestHistory.this, requestType,
					response, e);
		} catch (Exception ex) {
			cachedTestsJson = "";
			CommonUtil.log(CommonUtil.LogLevel.ERROR, "err", "e=" + ex);
			showErrorMessage("", "Something went wrong. Please try later");
			ex.printStackTrace();
		}
	}

	/**
	 * Replays saved choices onto a freshly built dialog; for example testType 3 clicks
	 * generatedButton, whose handler sets testType to 3 again and highlights it.
	 */
	public void applyFilterSelection() {
		if (testType > 0) {
			Button selected = null;
			switch (testType) {

			case 1:
				selected = normalButton;
				break;
			case 2:
				selected = remedialButton;
				break;
			case 3:
				selected = generatedButton;
				break;
			case 4:
				selected = challengeZoneButton;
				break;
			default:
				selected = allButton;
				break;
			}

			selected.performClick();
		}

		// Position 0 is skipped, as the spinner starts on its first item after the adapter is set.
		if (categoryPosition > 0) {
			categorySpinner.setSelection(categoryPosition);
		}

		// Unset dates leave the views with their layout text.
		if (!TextUtils.isEmpty(fromDate)) {
			fromDateView.setText(fromDate);
		}
		if (!TextUtils.isEmpty(toDate)) {
			toDateView.setText(toDate);
		}
	}

	@SuppressLint("NewApi")
	public void showDatePicker(final boolean isToDate) {
		datePicker = new DatePicker(TestHistory.this);
		AlertDialog.Builder builder = new AlertDialog.Builder(TestHistory.this);
		datePickerDialog = builder.create();
		datePickerDialog.setView(datePicker);

		if (CommonUtil.getSdkVersion() >= Build.VERSION_CODES.HONEYCOMB) {
			datePicker.setCalendarViewShown(false);

			datePicker.setMinDate(CommonUtil.parseDateToMillis("2005-01-01"));
			datePicker.setMaxDate(CommonUtil.getCurrentDateMillis());
		}

		datePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Submit",
				(dialog, which) -> {
							// getMonth is zero-based, hence the +1; single digits gain a leading
							// zero, so month index 2 gives "03" and day 5 gives "05".
							String monthVal = "" + (datePicker.getMonth() + 1);
							monthVal = monthVal.length() != 2 ? "0" + monthVal
									: monthVal;
							String dayVal = "" + (datePicker.getDayOfMonth());
							dayVal = dayVal.length() != 2 ? "0" + dayVal : dayVal;
							String date = datePicker.getYear() + "-" + monthVal
									+ "-" + dayVal;
							dialog.dismiss();
							// A date after the current time leaves both fields unchanged and shows
							// a dialog naming today's date.
							if (CommonUtil.parseDateToMillis(date) > CommonUtil
									.getCurrentDateMillis()) {
								CommonUtil
										.showSimpleDialog(
												TestHistory.this,
												"",
												"Please select a date less than or equal to "
														+ new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH)
																.format(new Date(CommonUtil.getCurrentDateMillis())));
							} else {
								CommonUtil.log(CommonUtil.LogLevel.ERROR,
										"Date dialog", date);
								Date myDate = null;
								// The parse and weekday lookup only feed the logs; the effect is
								// storing the date and showing it, and requireNonNull throws if
								// parsing returned nothing.
								if (isToDate) {
									toDate = date;
									CommonUtil.log(CommonUtil.LogLevel.ERROR,
											"todate", "date= " + toDate);
									SimpleDateFormat dateFormat = new SimpleDateFormat(
											"yyyy-MM-dd", Locale.ENGLISH);
									try {
										myDate = dateFormat.parse(toDate);
									} catch (ParseException e1) {
										e1.printStackTrace();
									}

									Calendar c = Calendar.getInstance();
									c.setTime(Objects.requireNonNull(myDate));
									int day_of_week = c.get(Calendar.DAY_OF_WEEK);

									CommonUtil.log(CommonUtil.LogLevel.ERROR,
											"day of week", "day = " + day_of_week
													+ " day = "
													+ dayName(day_of_week));

									toDateView.setText(toDate);
								} else {
									fromDate = date;
									CommonUtil.log(CommonUtil.LogLevel.ERROR,
											"fromdate", "date= " + fromDate);
									SimpleDateFormat dateFormat = new SimpleDateFormat(
											"yyyy-MM-dd", Locale.ENGLISH);
									try {
										myDate = dateFormat.parse(fromDate);
										CommonUtil.log(CommonUtil.LogLevel.ERROR,
												"date", "date= " + myDate);
									} catch (ParseException e) {
										e.printStackTrace();
									}

									Calendar c = Calendar.getInstance();
									c.setTime(Objects.requireNonNull(myDate));
									int day_of_week = c.get(Calendar.DAY_OF_WEEK);

									CommonUtil.log(CommonUtil.LogLevel.ERROR,
											"day of week", "day = " + day_of_week
													+ " day = "
													+ dayName(day_of_week));

									fromDateView.setText(fromDate);
								}

							}
				});
		datePickerDialog.show();
	}

	/**
	 * Maps Calendar DAY_OF_WEEK values 1 (Sunday) through 7 (Saturday) to English names; any other
	 * value yields an empty string.
	 */
	private String dayName(int day_of_week) {
		String dayName = "";
		switch (day_of_week) {
			case 1:
				dayName = "Sunday";
				break;
			case 2:
				dayName = "Monday";
				break;
			case 3:
				dayName = "Tuesday";
				break;
			case 4:
				dayName = "Wednesday";
				break;
			case 5:
				dayName = "Thursday";
				break;
			case 6:
				dayName = "Friday";
				break;
			case 7:
				dayName = "Saturday";
				break;
		}
		return dayName;
	}

	/**
	 * The dialog's button callback closes the screen, so every error shown this way ends the
	 * activity.
	 */
	public void showErrorMessage(String header, String message) {
		CommonUtil.showCustomDialog(TestHistory.this, header, message,
				(view)-> onErrorDismissed(view),
				null, 0, "", "", 0);

	}

	private void onErrorDismissed(View v) {
		CommonUtil.dismissAlertDialog();

		finish();
	}

	/**
	 * Each call inflates a new layout and rebinds every view field, so listeners and restored
	 * selections must be applied after it runs.
	 */
	public void showFilterDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(TestHistory.this);

		View dialogView = LayoutInflater.from(TestHistory.this).inflate(
				R.layout.test_history_filter_dialog, null);

		Rect rectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rectangle);

		// The minimum size is 90 percent of the visible frame; a 1000 by 2000 pixel frame gives at
		// least 900 by 1800.
		int dialogWidth = (int) (rectangle.width() * 0.9f);
		int dialogHeight = (int) (rectangle.height() * 0.9f);

		dialogView.setMinimumWidth(dialogWidth);
		dialogView.setMinimumHeight(dialogHeight);

		categorySpinner = (Spinner) dialogView.findViewById(R.id.category);
		subCategorySpinner = (Spinner) dialogView.findViewById(R.id.category2);
		fromDateView = (TextView) dialogView.findViewById(R.id.from_date);
		toDateView = (TextView) dialogView.findViewById(R.id.to_date);

		allButton = (Button) dialogView.findViewById(R.id.all);
		normalButton = (Button) dialogView.findViewById(R.id.normal);
		generatedButton = (Button) dialogView.findViewById(R.id.generated);
		remedialButton = (Button) dialogView.findViewById(R.id.remedial);
		challengeZoneButton = (Button) dialogView
				.findViewById(R.id.challenge_zone);

		applyButton = (Button) dialogView.findViewById(R.id.apply);
		cancelButton = (Button) dialogView.findViewById(R.id.cancel);
		parentLayout = (RelativeLayout) dialogView.findViewById(R.id.parent);

		// Back presses and outside taps do not dismiss it; only Apply or Cancel close it.
		builder.setCancelable(false);
		builder.setView(dialogView);
		filterDialog = builder.create();

		fromDateView.setOnClickListener(this);
		toDateView.setOnClickListener(this);
		allButton.setOnClickListener(this);
		normalButton.setOnClickListener(this);
		generatedButton.setOnClickListener(this);
		remedialButton.setOnClickListener(this);
		challengeZoneButton.setOnClickListener(this);
		applyButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);

		try {
			// Shown only when not already showing; failures from show are printed and otherwise
			// ignored.
			if (filterDialog != null && !filterDialog.isShowing()) {
				filterDialog.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Puts all five type buttons into the unselected style so the clicked one alone can be
	 * restyled as selected.
	 */
	private void resetFilterButtons() {
		allButton.setBackgroundResource(R.drawable.analysis_option_selected);
		generatedButton
				.setBackgroundResource(R.drawable.analysis_option_selected);
		normalButton.setBackgroundResource(R.drawable.analysis_option_selected);
		remedialButton
				.setBackgroundResource(R.drawable.analysis_option_selected);
		challengeZoneButton
				.setBackgroundResource(R.drawable.analysis_option_selected);

		allButton.setTextColor(Color.parseColor("#0086c5"));
		generatedButton.setTextColor(Color.parseColor("#0086c5"));
		normalButton.setTextColor(Color.parseColor("#0086c5"));
		remedialButton.setTextColor(Color.parseColor("#0086c5"));
		challengeZoneButton.setTextColor(Color.parseColor("#0086c5"));

	}

	/**
	 * Handles the dialog's date fields, type buttons, Apply and Cancel, plus a no_network view
	 * that retries loading history.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.no_network:
				// Retries only with connectivity; otherwise a snackbar explains the problem.
				if (ConnectivityHelper.getInstance(TestHistory.this)
						.isNetworkAvailable()) {
					loadTestHistory();
				} else {
					CommonUtil
							.showSnackbar(
									tabLayout,
									getString(R.string.error_connectivity_details));
				}
				break;
			case R.id.from_date:

				showDatePicker(false);

				break;
			case R.id.to_date:

				showDatePicker(true);

				break;
			case R.id.all:

				resetFilterButtons();
				testType = 0;
				allButton
						.setBackgroundResource(R.drawable.pack_selected_btn_states);
				allButton.setTextColor(Color.WHITE);
				break;

			case R.id.normal:
				resetFilterButtons();
				testType = 1;
				normalButton
						.setBackgroundResource(R.drawable.pack_selected_btn_states);
				normalButton.setTextColor(Color.WHITE);
				break;
			// The generated button stores code 3 and remedial stores 2, the same codes
			// applyFilterSelection maps back to these buttons.
			case R.id.generated:
				resetFilterButtons();
				testType = 3;
				generatedButton
						.setBackgroundResource(R.drawable.pack_selected_btn_states);
				generatedButton.setTextColor(Color.WHITE);
				break;
			case R.id.remedial:
				resetFilterButtons();
				testType = 2;
				remedialButton
						.setBackgroundResource(R.drawable.pack_selected_btn_states);
				remedialButton.setTextColor(Color.WHITE);
				break;
			case R.id.challenge_zone:
				resetFilterButtons();
				testType = 4;
				challengeZoneButton
						.setBackgroundResource(R.drawable.pack_selected_btn_states);
				challengeZoneButton.setTextColor(Color.WHITE);
				break;
			// Apply needs both dates or neither, and rejects a start date later than the end date.
			case R.id.apply:
				CommonUtil
						.log(CommonUtil.LogLevel.ERROR, "dates", "from= "
								+ fromDate + " to= " + toDate);
				if (!fromDate.equals("") && toDate.equals("")) {
					CommonUtil.showToast(TestHistory.this,
							"Please select End date");
					return;
				}
				if (fromDate.equals("") && !toDate.equals("")) {
					CommonUtil.showToast(TestHistory.this,
							"Please select Start date");
					return;
				}
				Date d1 = null;
				Date d2 = null;
				try {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
							Locale.ENGLISH);
					// With both dates empty, parse throws ParseException and leaves d1 and d2
					// null, so the order check below is skipped.
					d1 = sdf.parse(fromDate);
					d2 = sdf.parse(toDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				// compareTo above zero means the start date is after the end date.
				if (d1!=null && d2!=null && d1.compareTo(d2) > 0) {
					CommonUtil
							.showToast(TestHistory.this,
									"Can't select End date less than Start date.");
					return;
				}

				if (filterDialog != null && filterDialog.isShowing()) {
					filterDialog.dismiss();
				}
				dateFilterMode = 1;

				loadTestHistory();
				break;
			// Cancel restyles only the buttons; testType, dates and spinner positions keep their
			// values and are replayed when the dialog next opens.
			case R.id.cancel:
				resetFilterButtons();
				allButton
						.setBackgroundResource(R.drawable.pack_selected_btn_states);
				allButton.setTextColor(Color.WHITE);

				if (filterDialog != null && filterDialog.isShowing()) {
					filterDialog.dismiss();
				}
				break;
		}
	}
}
