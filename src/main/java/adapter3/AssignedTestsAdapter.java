/*
 * Drives the assigned-tests list: each row shows a test's name, due date and time/question info,
 * plus one action button whose label and state come from the item's status text, its taken id and
 * any saved resume row. A tap on the action button opens the test web view, the analysis screen or
 * the test info screen (start or resume), with many extras built from the item and the local
 * database. The report flow runs in order: onDownloadClicked records takenId and shows a confirm
 * dialog, requestReport sends the report request, and onResponse, reached because the adapter is
 * the request's ResponseListener, starts the PDF download. takenId, dialog and progressDialog are
 * shared by these steps, so each step reads whatever the previous step last stored.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import app.testdata.TestDatabase;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysis;
import com.pelriTro.android.gtaMyTestPrep.classes.MyAssignedTests;
import com.pelriTro.android.gtaMyTestPrep.classes.TestPlatformWebView;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestInfo;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.FileDownloadTask;
import okhttp3.FormBody;
import listeners.ResponseListener;
import model.Settings2;
import prefs.PrefsHelper;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AssignedTestsAdapter extends RecyclerView.Adapter<AssignedTestsAdapter.AssignedTestViewHolder> implements
		ResponseListener {

	Context context;
	LayoutInflater inflater;
	/**
	 * Rows are indexed straight into this list; it grows through addTest and empties through
	 * clearTests.
	 */
	List<Settings2> tests = new ArrayList<>();
	TestDatabase dbHelper;
    Intent intent;
	/**
	 * Built once in the constructor and reused for every report request; it is shown while the
	 * request runs and closed in onResponse, or in requestReport's catch if setup throws.
	 */
	private Dialog progressDialog;
	/**
	 * Holds the most recently built confirm dialog; requestReport, onDownloadDeclined and
	 * onDialogCancel all act on this one instance.
	 */
	AlertDialog dialog;
	File reportFile;
	ServiceRequestTask pdfLinkTask;
	/**
	 * takenId is written by onDownloadClicked and read later by requestReport and onResponse, so
	 * the value from the latest download tap names the report file.
	 */
	String downloadDir, takenId, errorMessage;

	public AssignedTestsAdapter(Context context) {
		this.context = context;
		progressDialog = new Dialog(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Report PDFs are looked up and saved under this per-user folder, built from the stored
		// user_id.
		downloadDir = CommonUtil.buildFilePath(context, PrefsHelper.getString(context, "user_id"), "") ;
		dbHelper = CommonUtil.getDatabase(context);
		
	}

	@Override
	public AssignedTestViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.my_assigned_tests_row, parent, false);
		return new AssignedTestViewHolder(view);
	}

	@SuppressLint({"SetTextI18n", "SimpleDateFormat"})
	@Override
	public void onBindViewHolder(AssignedTestViewHolder holder, @SuppressLint("RecyclerView") int position) {
		// The item's sort direction carries the test name and its font family the due date.
		holder.testName.setText(tests.get(position).getSortDirection());
		holder.dueDate.setText(tests.get(position).getFontFamily());
		// An empty account name leaves the time blank, so with region 25 the text is "Time:  |
		// Ques: 25"; otherwise the value is passed to formatMinutesToHours.
		String tInfoTxt = "Time: " + (tests.get(position).getAccountName().isEmpty() ? "" :
				CommonUtil.formatMinutesToHours(tests.get(position).getAccountName())) + " | Ques: " + tests.get(position).getRegion();
		holder.testInfo.setText(tInfoTxt);
		// Expired or Upcoming status, matched ignoring case, gives a gray, disabled button showing
		// that status.
		if(tests.get(position).getBackgroundColor().equalsIgnoreCase("Expired") || tests.get(position).getBackgroundColor().equalsIgnoreCase("Upcoming")) {
			holder.downloadButton.setVisibility(View.GONE);
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setText(tests.get(position).getBackgroundColor().equalsIgnoreCase("Expired") ? "Expired" : "Upcoming");
			holder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.col999));
			holder.actionButton.setBackgroundResource(R.drawable.new_gray_btn_states);
			holder.actionButton.setClickable(false);
			holder.actionButton.setEnabled(false);
		}
		else {
			// A unit of "0" means no taken id yet, so the label is Resume when a resume_test row
			// exists for this test and user, else Take Test; any other unit shows Analysis.
			if(tests.get(position).getUnit().equalsIgnoreCase("0")) {
				if((dbHelper.countRows("resume_test", "test_id = " + sqlLiteral(tests.get(position).getSortKey()) +
																			 " AND user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id")))) > 0)
					holder.actionButton.setText("Resume");
				else
					holder.actionButton.setText("Take Test");
			}
			else {
				holder.actionButton.setText("Analysis");
			}
			// Both branches set visibility, clickability and colors because holders are recycled
			// and would otherwise keep the previous row's state.
			holder.downloadButton.setVisibility(View.GONE);
			holder.actionButton.setVisibility(View.VISIBLE);
			holder.actionButton.setClickable(true);
			holder.actionButton.setEnabled(true);
			holder.actionButton.setBackgroundResource(R.drawable.new_gray_btn_states);
			holder.actionButton.setTextColor(ContextCompat.getColor(context, R.color.black));
		}
		// The listeners capture the bind-time position and holder; each rebind replaces them.
		holder.downloadButton.setOnClickListener(view -> onDownloadClicked(position, holder, view));
		holder.actionButton.setOnClickListener(view -> onActionClicked(position, holder, view));

	}

	/**
	 * Without network only a snackbar appears; with network an existing report opens directly,
	 * otherwise the user is asked before anything is requested.
	 */
	private void onDownloadClicked(int position, AssignedTestViewHolder holder, View view) {
		if(ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
			takenId = tests.get(position).getUnit();

			// The taken id and full file path are also stored in preferences under
			// "download_test_taken" and "filename".
			PrefsHelper.putString(context, "download_test_taken", takenId);

			// With takenId "17" the file is <downloadDir>/Test-Report_17.pdf.
			reportFile = new File(downloadDir + "/" + "Test-Report_" + takenId + ".pdf");
			PrefsHelper.putString(context, "filename", downloadDir + "/" + "Test-Report_" + takenId + ".pdf");
			if (reportFile.exists()) {
				String outputFile = downloadDir + "/" + "Test-Report_" + takenId + ".pdf";
				CommonUtil.openPdfFileWithFallback(context, outputFile);
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				View dialogView = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);

				TextView cross = dialogView.findViewById(R.id.cross);
				TextView title = dialogView.findViewById(R.id.title);
				TextView blocks = dialogView.findViewById(R.id.text);
				TextView pos = dialogView.findViewById(R.id.positive);
				TextView neg = dialogView.findViewById(R.id.negative);
				CommonUtil.applyFont(context, cross, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.ICON_FONT, 0);
				title.setText("Download");
				blocks.setText("Do you want to download this report?");

				builder.setView(dialogView);
				dialog = builder.create();
				dialog.setCanceledOnTouchOutside(false);
				// Confirm sends the request, No marks the item declined, and the cross only closes
				// the dialog.
				pos.setOnClickListener(v -> requestReport(position, holder, v));

				neg.setOnClickListener(v -> onDownloadDeclined(position, v));

				cross.setOnClickListener(v -> onDialogCancel(v));

				dialog.show();
			}
		}else {
			CommonUtil.showSnackbar(MyAssignedTests.parentLayout, context.getString(R.string.error_connectivity_details));		}
	}

	/**
	 * The button switches to "View" and the page count to 1 before the request is sent, so the row
	 * shows this even if the request later fails.
	 */
	private void requestReport(int position, AssignedTestViewHolder holder, View view) {
		dialog.cancel();
		tests.get(position).setPageCount(1);
		holder.downloadButton.setText("View");
		holder.downloadButton.setTextColor(Color.WHITE);
		holder.downloadButton.setBackgroundResource(R.drawable.simple_blue_btn_states);
		try {
			FormBody.Builder builder = new FormBody.Builder();
			builder.add("action", "report");
			builder.add("testId", tests.get(position).getSortKey());
			builder.add("tTakenId", takenId);
			// The integer user type is sent as its decimal string.
			builder.add("user_type", PrefsHelper.getInt(context, "user_type") + "");
			builder.add("user_id", PrefsHelper.getString(context, "user_id"));
			pdfLinkTask = new ServiceRequestTask(context, CommonUtil.getWebUrl(context) + "/app/classroom_b2b_services/mob_services_11.php",
					builder, CommonUtil.RequestType.GET_PDF_LINK, AssignedTestsAdapter.this);
			CommonUtil.showLoadingFull(progressDialog, context, pdfLinkTask,
					"Please Wait...", false, false);
			// The request runs asynchronously; its result arrives in onResponse as GET_PDF_LINK.
			pdfLinkTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.closeDialog(progressDialog);
		}
	}

	private void onDownloadDeclined(int position, View view) {
		// A page count of 0 records that the download was declined.
		tests.get(position).setPageCount(0);
		dialog.dismiss();
	}

	private void onDialogCancel(View view) {
		dialog.dismiss();
	}

	/**
	 * Quality 0 opens the web view; with no resume row the attempt flag or the Analysis label
	 * picks analysis or a fresh start; with a resume row the test info screen opens in resume
	 * mode.
	 */
	private void onActionClicked(int position, AssignedTestViewHolder holder, View view) {
		if(ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
			if (tests.get(position).getQuality() == 0) {
				if (ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
					Intent intent = new Intent(context, TestPlatformWebView.class);
					intent.putExtra("link", tests.get(position).getTheme());
					intent.putExtra("header_text", tests.get(position).getSortDirection());
					intent.putExtra("is_header", tests.get(position).getRowCount());
					context.startActivity(intent);
				} else {
					CommonUtil.showSnackbar(MyAssignedTests.parentLayout, context.getString(R.string.error_connectivity_details));
				}
				// Returning here keeps the shared intent field from being started a second time
				// below.
				return;
			} else if (dbHelper.countRows("resume_test", "test_id like " + sqlLiteral(tests.get(position).getSortKey()) + " AND user_id = " +
					sqlLiteral(PrefsHelper.getString(context, "user_id"))) <= 0) {
				String isTestAttemted = dbHelper.getTestAttempted(tests.get(position).getSortKey() + "",
						PrefsHelper.getString(context, "user_id"));

				// The label check lets any row showing Analysis, i.e. with a non-zero unit, open
				// analysis even when the stored flag is not "Y".
				if ((isTestAttemted != null && isTestAttemted.equalsIgnoreCase("Y"))
						|| (holder.actionButton.getText().toString().equalsIgnoreCase("Analysis"))) {
					PrefsHelper.putString(context, "main_cat_id", tests.get(position).getTimezone());
					intent = new Intent(context, GeneralAnalysis.class);
					// Sectional analysis is requested only when the item's line spacing is above
					// 1.
					intent.putExtra("show_sectional_analysis", (tests.get(position).getLineSpacing() > 1));
					intent.putExtra("main_cat_name", tests.get(position).getDateFormat());
					intent.putExtra("main_cat_id", tests.get(position).getTimezone());
					intent.putExtra("boolFlag", false);
					intent.putExtra("testattempted", "");
					// no_entry_in_database is true when no test_json row exists for this test and
					// user.
					int count = dbHelper.countRows("test_json", "test_id = " + sqlLiteral(tests.get(position).getSortKey()) + " AND user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id")));
					if (count > 0) {
						intent.putExtra("no_entry_in_database", false);
					} else {
						intent.putExtra("no_entry_in_database", true);
					}
					intent.putExtra("test_name", tests.get(position).getSortDirection());
					intent.putExtra("date", tests.get(position).getHighlightColor());
					intent.putExtra("ttakenId", tests.get(position).getUnit());
					intent.putExtra("isMock", tests.get(position).getFontSize());
					intent.putExtra("lang", tests.get(position).getZoom());
					intent.putExtra("test_id", tests.get(position).getSortKey() + "");

				} else if (isTestAttemted != null && isTestAttemted.equalsIgnoreCase("N")) {
					PrefsHelper.putString(context, "main_cat_id", tests.get(position).getTimezone());
					intent = new Intent(context, TestInfo.class);
					intent.putExtra("btn", "Start");
					intent.putExtra("test_id", tests.get(position).getSortKey() + "");
					intent.putExtra("isMock", tests.get(position).getFontSize());
					intent.putExtra("lang", tests.get(position).getZoom());
					intent.putExtra("ttakenId", tests.get(position).getUnit());
					intent.putExtra("test_name", tests.get(position).getSortDirection());
					intent.putExtra("main_cat_id", tests.get(position).getTimezone());
				} else
					return;
			} else {
				// Resume mode reads the saved language from resume_test and the taken id from
				// ttaken_table rather than from the item.
				String language = dbHelper.getFirstColumnValue("resume_test", "language", "test_id like " + sqlLiteral(tests.get(position).getSortKey()) + " AND user_id = "
						+ sqlLiteral(PrefsHelper.getString(context, "user_id")));
				String ttakenId = dbHelper.getFirstColumnValue("ttaken_table", "ttakenId", "test_id = " + sqlLiteral(tests.get(position).getSortKey()) + " AND user_id = " + sqlLiteral(PrefsHelper.getString(context, "user_id")));

				PrefsHelper.putString(context, "main_cat_id", tests.get(position).getTimezone());

				intent = new Intent(context, TestInfo.class);

				intent.putExtra("main_cat_id", tests.get(position).getTimezone());
				intent.putExtra("main_cat_name", tests.get(position).getDateFormat());
				intent.putExtra("ttakenId", ttakenId);
				intent.putExtra("btn", "Resume");
				intent.putExtra("testattempted", "");
				// A resume row with no language value counts as not English; a match with
				// "english" ignores case.
				intent.putExtra("languageFlag", "english".equalsIgnoreCase(language));
				intent.putExtra("test_id", tests.get(position).getSortKey() + "");
				intent.putExtra("boolFlag", true);
				intent.putExtra("no_entry_in_database", false);
				intent.putExtra("test_name", tests.get(position).getSortDirection());
				intent.putExtra("isMock", tests.get(position).getFontSize());
				intent.putExtra("lang", tests.get(position).getZoom());
				// Today's date is sent in the device locale as abbreviated month, two-digit day
				// and four-digit year.
				intent.putExtra("date", new SimpleDateFormat("MMM-dd,yyyy").format(new Date()));

			}
			// Each path that reaches this line has just assigned the intent field.
			context.startActivity(intent);
		}else {
			CommonUtil.showSnackbar(MyAssignedTests.parentLayout, context.getString(R.string.error_connectivity_details));		}
	}


	/**
	 * String.valueOf turns null into the text "null"; the result is single-quoted with inner
	 * quotes doubled, so ab'c becomes 'ab''c'.
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	@Override
	public int getItemCount() {
		return tests.size();
	}

	static class AssignedTestViewHolder extends RecyclerView.ViewHolder {
		TextView actionButton, testName, testInfo, dueDate;
		Button downloadButton;

		public AssignedTestViewHolder(View itemView) {
			super(itemView);
			testName = itemView.findViewById(R.id.test_name);
			testInfo = itemView.findViewById(R.id.t_info);
			dueDate = itemView.findViewById(R.id.due_date);
			downloadButton = itemView.findViewById(R.id.download_btn);
			actionButton = itemView.findViewById(R.id.not_avail);
		}
	}

	/**
	 * Every single addition redraws the whole list.
	 */
	public void addTest(Settings2 item) {
		tests.add(item);
		notifyDataSetChanged();
	}

	public void clearTests() {
		tests.clear();
		notifyDataSetChanged();
	}

	/**
	 * The progress dialog is closed first so it is gone on every outcome; only GET_PDF_LINK
	 * results are handled.
	 */
	@Override
	public void onResponse(String result, CommonUtil.RequestType requestType, boolean isJson) {
		CommonUtil.closeDialog(progressDialog);
		if (requestType == CommonUtil.RequestType.GET_PDF_LINK) {
			if (result.isEmpty()) {
				CommonUtil.showSimpleDialog(context, "", "Something went wrong. Please try later");
			} else {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// A success of 0 shows the server's message; any other value must come with a
					// "link" field, or a JSONException follows.
					if (jsonObject.getInt("success") == 0) {
						errorMessage = jsonObject.getString("message");
						CommonUtil.showSimpleDialog(context, "Error!!",
								errorMessage);
					} else {
						//download pdf at given link
						String link = jsonObject.getString("link");
						// The link is kept in preferences and the file is saved under the name
						// built from takenId, matching the path onDownloadClicked stored.
						PrefsHelper.putString(context, "link", link);
						if (ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
							new FileDownloadTask(context).execute(link, "Test-Report_" + takenId + ".pdf");
						} else {
							CommonUtil.showSnackbar(MyAssignedTests.recyclerView, context.getString(R.string.error_connectivity_details));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					CommonUtil.handleRequestError(context, requestType, result, e);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
