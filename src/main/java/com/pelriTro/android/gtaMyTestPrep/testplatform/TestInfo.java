/*
 * Shows a test's details before it is taken, then launches TestPlatform. onCreate first looks for
 * a locally cached test JSON row with test_started=0; if none exists, loadTest requests it from
 * the server, and the reply arrives in onResponse. Both paths end in applyTestJson, which
 * fills the header and section list, stores the JSON in TestDatabase and may start
 * ImageDownloadTask. That task saves the image zip under imagesDir and unzips it on a separate
 * thread. The start button may ask for a language, then startTest marks the row test_started=1 and
 * opens TestPlatform. onCreate must create testDatabase, progressDialog, imagesDir and the views
 * before either path runs, because both use them.
 */
package com.pelriTro.android.gtaMyTestPrep.testplatform;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import okhttp3.FormBody;
import app.test.SectionItem;
import app.testdata.TestDatabase;
import adapter3.SectionsAdapter;
import prefs.PrefsHelper;
import prefs.ZipExtractor;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.New_B2B_Dashbord.B2bDashboard;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import listeners.ResponseListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestInfo extends AppCompatActivity implements ResponseListener {

	/**
	 * Used as a plain string prefix: local paths are built as imagesDir + fileName, with no
	 * separator added in this class.
	 */
	String imagesDir;
	ImageView noNetworkIcon;
	/**
	 * Shown by showLoadingFull in loadTest and closed at the very start of onResponse,
	 * whatever the request type.
	 */
	private Dialog loadingDialog;

	/**
	 * Set only by checkStorageState; ImageDownloadTask stops unless both flags end up true.
	 */
	boolean canRead = false;
	boolean canWrite = false;
	String[] sectionNames;
	TextView instructionView;
	TextView switchInstructionView;
	RelativeLayout testInfoLayout;
	
	 @Override   
	    protected void onResume() {
	    	super.onResume();
	    }
	 

	/**
	 * Streams the file at imagesLink into imagesDir, reports percentage progress to the shared
	 * progressDialog, then unzips the file in onPostExecute. It must run after onCreate has
	 * created progressDialog and set imagesDir.
	 */
	class ImageDownloadTask extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... url) {
			InputStream input = null;
			OutputStream output = null;
			try {
				checkStorageState();
				// A read-only or missing external storage gives an empty result; onPostExecute
				// still runs afterwards.
				if (!canRead || !canWrite) {
					downloadFailed = true;
					return "";
				}
				URL downurl = new URL(imagesLink);
				URLConnection con = downurl.openConnection();
				// The content length is the denominator of the progress percentage.
				int fileLength = con.getContentLength();

				// The data is read from a second stream opened on the URL; con is used only for
				// the length.
				input = new BufferedInputStream(downurl.openStream());
				// The last path segment becomes the local file name, e.g. "a/b/imgs.zip" gives
				// "imgs.zip".
				String[] linkarr = imagesLink.split("/");
				String imageszipfile = linkarr[linkarr.length - 1];

				// imagesLink is reduced to the bare file name so onPostExecute can rebuild the
				// local path as imagesDir + imagesLink.
				if (imageszipfile.contains(".zip")) {
					imagesLink = imageszipfile;
					imageZipName = imageszipfile;
				}

				File imageDir_path = new File(imagesDir);

				// mkdirs also creates any missing parent directories.
				if (!imageDir_path.isDirectory())
					imageDir_path.mkdirs();

				// Opening a FileOutputStream replaces any existing file of the same name.
				output = new FileOutputStream(imagesDir + imageszipfile);

				byte data[] = new byte[4096];
				long total = 0;

				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// Worked example: with fileLength 8192, the first 4096-byte read publishes 50
					// and the second publishes 100.
					publishProgress((int) (total * 100 / fileLength));
					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

				JSONObject json = new JSONObject();
				json.put("message", "success");

				return json.toString();
			} catch (Exception e) {
				// Any exception (a bad URL, an IO failure or a JSON error) ends up here, and the
				// empty result is returned below.
				downloadFailed = true;
				e.printStackTrace();
			} finally {
				try {
					if (output != null) output.close();
					if (input != null) input.close();
				} catch (Exception ignored) {
				}
			}
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// The dialog is dismissed only while it is showing and the activity is not finishing,
			// so nothing is dismissed on a window that is being torn down.
			if (progressDialog != null) {
				if (progressDialog.isShowing() && (!isFinishing())) {
					progressDialog.dismiss();
				}
			}			
			if (result == null || result.isEmpty())
				return;
			// This path matches the saved file only when imagesLink was reduced to the zip name
			// above.
			final String zipFile = imagesDir + imagesLink;
			final String path =imagesDir;
			
			// Unzipping runs on a plain thread so the UI thread is not blocked; nothing here waits
			// for it or reports when it finishes.
			Thread t = new Thread(new Runnable() {
			      @Override
			      public void run() {
			(new ZipExtractor(zipFile,path)).unzip();
			      }
			});
			t.start();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// This runs on the UI thread, so the dialog can be updated directly.
			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The single shared dialog is reconfigured on every run, because the same instance is
			// reused.
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage("Downloading images");
			progressDialog.setCancelable(false);
			progressDialog.setCanceledOnTouchOutside(false);
			// The dialog is not shown if the activity is already finishing.
			if (!isFinishing()) {
				progressDialog.show();
			}
		}
	}

	/**
	 * Created once in onCreate and shared by every ImageDownloadTask run.
	 */
	ProgressDialog progressDialog;
	String testId;
	ServiceRequestTask testLoader;
	String totalTimeText;
	TextView questionCountView;
	Toolbar toolbar;
	AlertDialog languageDialog;
	TextView nameTextView;
	TextView timeTextView;
	boolean downloadFailed;
	String imageZipName;
	ListView sectionList;
	Long totalTimeSec;
	int totalSections, totalQuestions;
	TestDatabase testDatabase;
	JSONObject testJson;
	Button startButton;
	String testName;
	String testTakenId;
	String zipImagesUrl;
	String imagesLink;
	Intent testIntent;
	/**
	 * The number of resume_test rows for this test and user; it decides whether the button reads
	 * Start or Resume.
	 */
	int resumeCount;
	View footerView;

	protected void checkStorageState() {
		// MEDIA_MOUNTED allows read and write, MEDIA_MOUNTED_READ_ONLY allows only reading, and
		// any other state allows neither.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			canWrite = true;
			canRead = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			canWrite = false;
			canRead = true;
		} else {
			canWrite = canRead = false;
		}
	}

	/**
	 * Parses the test JSON, keeps it in the field, fills the views, writes the JSON and
	 * test_taken_id to the database, builds the section list and may start the image download. The
	 * steps run in order, so a missing key throws, the exception is printed, every later step
	 * is skipped, and an error dialog closes the screen.
	 */
	private void applyTestJson(String json, boolean canSaveInDb) {
		// This local variable shadows the field; the field is assigned just below.
		JSONObject testJson = new JSONObject();

		try {
			testJson = new JSONObject(json);
			this.testJson = testJson;

			// getString throws when the key is absent, so test_images_link is required even when
			// it is empty.
			imagesLink = testJson.getString("test_images_link");

			if (testJson.has("instruction"))
				instructionView.setText(Html.fromHtml(testJson.getString("instruction")));
			else
				instructionView.setVisibility(View.GONE);

			// The switch instruction is visible only when allow_section_switch is present and
			// equal to 0.
			switchInstructionView.setVisibility(testJson.has("allow_section_switch") && testJson.getInt("allow_section_switch") == 0 ? View.VISIBLE : View.GONE);

			totalSections = Integer.parseInt(testJson.getString("totalsections"));
			totalTimeText = CommonUtil.formatMinutesToHours("" + testJson.getLong("total_time_in_sec"));
			testName = testJson.getString("test_name");
			totalQuestions = Integer.parseInt(testJson.getString("totalquestions"));
			totalTimeSec = testJson.getLong("total_time_in_sec");

			// Stores the raw JSON string together with the intent extras main_cat_id, isMock and
			// lang; these extras must be present or the call throws.
			testDatabase.insertTestJsonIfAbsent(PrefsHelper.getString(this, "user_id"), getIntent().getExtras().getString("main_cat_id"), testId, json.toString(),
					getIntent().getExtras().getInt("isMock"), getIntent().getExtras().getInt("lang"), testName, totalQuestions, totalTimeText,
					testJson.getLong("total_time_in_sec"), 0, 0);

			// test_taken_id is required here; it is later passed to TestPlatform as ttakenId.
			testTakenId = testJson.getString("test_taken_id");
			testDatabase.updateTestTakenId(PrefsHelper.getString(this, "user_id"), testId, testTakenId);
			nameTextView.setText(testName);
			questionCountView.setText(totalQuestions + " questions");
			timeTextView.setText(totalTimeText);

			JSONArray testSections = testJson.getJSONArray("sections");
			ArrayList<SectionItem> sectionItems = new ArrayList<SectionItem>();

			for (int i = 0; i < testSections.length(); i++) {
				JSONObject sectionJSON = testSections.getJSONObject(i);

				SectionItem item = new SectionItem();
				// The label is numbered from 1, e.g. index 0 with name "Maths" gives "Sec 1:
				// Maths".
				item.setName("Sec " + (i+1) +": "+sectionJSON.getString("name"));
				item.setQuestions(sectionJSON.getString("questions"));
				item.setSectionMarks(sectionJSON.getString("section_marks"));
				item.setNegativeMarking(sectionJSON.getString("negative_marking"));
				item.setTime(CommonUtil.formatSecondsToTime("" + sectionJSON.getString("time_sec")));
				sectionItems.add(item);

			}

			// Unlike the has() check above, getInt throws when allow_section_switch is missing,
			// which skips the image download below.
			SectionsAdapter adapter = new SectionsAdapter(this, sectionItems, testJson.getInt("allow_section_switch"));
			sectionList.setAdapter(adapter);




			// Both callers pass true; in that case any old local zip is deleted first so the
			// download writes a fresh copy.
			if (canSaveInDb) {
				String[] linkarr = imagesLink.split("/");
				String imageszipfile = linkarr[linkarr.length - 1];

				File f = new File(imagesDir + imageszipfile);

				// An empty link means the test has no images, so nothing is downloaded.
				if (!imagesLink.equalsIgnoreCase("")) {
					if (f.exists())
						f.delete();

					new ImageDownloadTask().execute();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			CommonUtil.showDialog(this, "Error", "Something went wrong. Please try later", new OnClickListener() {
				@Override
				public void onClick(View v) {
					CommonUtil.alertDialog.dismiss();
					finish();
				}
			}, 1);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide animation is applied after super.onBackPressed() has started finishing the
		// activity.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_info);
		loadingDialog = new Dialog(this);
		// totalQuestions is still 0 at this point, so the array has length zero.
		sectionNames = new String[totalQuestions];

		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		testInfoLayout=(RelativeLayout)findViewById(R.id.testInfo);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));

		// The back arrow is tinted white with SRC_ATOP before it is set as the up indicator.
		Drawable upArrow = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
		upArrow.setColorFilter(ContextCompat.getColor(this, R.color.white), PorterDuff.Mode.SRC_ATOP);
			getSupportActionBar().setHomeAsUpIndicator(upArrow);
		
	
		getSupportActionBar().setTitle("Test Info");
		
		noNetworkIcon = (ImageView) findViewById(R.id.no_network);
		// Tapping the no-network icon retries loading the test.
		noNetworkIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				loadTest();
			}
		});

		testDatabase = CommonUtil.getDatabase(this);
		// Created before either load path so ImageDownloadTask can use it.
		progressDialog = new ProgressDialog(TestInfo.this);

		imagesDir = CommonUtil.getExternalDirPath(TestInfo.this);

		nameTextView = (TextView) findViewById(R.id.nametest);
		timeTextView = (TextView) findViewById(R.id.timetotal);
		questionCountView = (TextView) findViewById(R.id.questioncount);

		questionCountView.setVisibility(View.GONE);

		CommonUtil.setFont(TestInfo.this, nameTextView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
		CommonUtil.setFont(TestInfo.this, timeTextView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
		CommonUtil.setFont(TestInfo.this, questionCountView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

		sectionList = findViewById(R.id.section_list);

		LayoutInflater layoutInflater = LayoutInflater.from(this);
		footerView = layoutInflater.inflate(R.layout.test_info_footer, null);
		footerView.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
		startButton = (Button) footerView.findViewById(R.id.startbtn);


		// This label from the btn extra is replaced below by Start or Resume.
		startButton.setText(getIntent().getExtras().getString("btn"));
		CommonUtil.setFont(TestInfo.this, startButton, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
		instructionView = (TextView) footerView.findViewById(R.id.markingScheme1);
		CommonUtil.setFont(TestInfo.this, instructionView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
		switchInstructionView = (TextView) footerView.findViewById(R.id.tv_switchInst);
		CommonUtil.setFont(TestInfo.this, switchInstructionView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

		// Passing false makes the footer (button and instructions) non-selectable and lets it
		// scroll with the section list.
		sectionList.addFooterView(footerView, null, false);

		testId = getIntent().getStringExtra("test_id");

		zipImagesUrl = CommonUtil.getServicesUrl(this) + "/" + "app/exam_prep_app_upgraded/exam_prep.php/" + "zip_images";

		// Counts cached rows for this test and user that have not been started; the values are
		// quoted with sqlEscapeString before being put into the SQL.
		int testCount = testDatabase.getCount("test_json", "test_id like " + DatabaseUtils.sqlEscapeString(testId) + " AND user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(this, "user_id")) + " AND test_started=0");

		CommonUtil.log(CommonUtil.LogLevel.ERROR, "TestInfo Screen ", "test_id " + testId + " testCount " + testCount);

		// A cached row is applied directly without any network request; otherwise the JSON is
		// requested from the server.
		if (testCount > 0) {
			String json = testDatabase.getValue("test_json", "Jsonstring", "test_id like " + DatabaseUtils.sqlEscapeString(testId) + " AND user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(this, "user_id")) + " AND test_started=0");
			applyTestJson(json, true);
		}
		else
			loadTest();

		// A resume_test row for this test and user makes the button read Resume.
		resumeCount = testDatabase.getCount("resume_test", "test_id like " + DatabaseUtils.sqlEscapeString(testId) + " AND user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(this, "user_id")));
		if (resumeCount <= 0)
			startButton.setText("Start");
		else
			startButton.setText("Resume");

		startButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When lang is 2, a dialog asks for the language: English calls startTest(true),
				// Hindi calls startTest(false), and the cross only closes the dialog. Any other
				// lang value starts directly with true.
				if(getIntent().getExtras().getInt("lang") == 2) {
					AlertDialog.Builder builder = new AlertDialog.Builder(TestInfo.this);
					LayoutInflater inflater = getLayoutInflater();

					int layout = R.layout.language_dialog;
					View dialogView = inflater.inflate(layout, null);

					CustomTextviews crossIcon = (CustomTextviews) dialogView.findViewById(R.id.cross_icon);
					crossIcon.setTypeface(CommonUtil.getFontTypeface(TestInfo.this, CommonUtil.FontType.ICON_FONT));

					Button englishButton = (Button) dialogView.findViewById(R.id.english);
					Button hindiButton = (Button) dialogView.findViewById(R.id.hindi);

					builder.setView(dialogView);
					languageDialog = builder.create();
					// The dialog cannot be cancelled with back or an outside tap; only its three
					// views close it.
					languageDialog.setCancelable(false);
					languageDialog.setCanceledOnTouchOutside(false);

					crossIcon.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							languageDialog.dismiss();
						}
					});
					englishButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							languageDialog.dismiss();
							startTest(true);
						}
					});

					hindiButton.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							languageDialog.dismiss();
							startTest(false);
						}
					});

					languageDialog.show();
				} else {
					startTest(true);
				}
			}

		});
	}

	/**
	 * Needs network. It disables the button against repeated taps, builds testIntent from the
	 * extras and the values set by applyTestJson, and sets test_started=1. The update makes the
	 * next visit find no cached row with test_started=0, so the JSON is fetched again. The
	 * activity then finishes.
	 */
	private void startTest(boolean language) {
		if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
			startButton.setClickable(false);
			startButton.setText("Please Wait..");

			testIntent = new Intent(TestInfo.this, TestPlatform.class);
			testIntent.putExtra("main_cat_id", getIntent().getExtras().getString("main_cat_id"));
			CommonUtil.log(CommonUtil.LogLevel.ERROR,
					"testInfo ", "prefid"+
							getIntent().getExtras().getString("main_cat_id"));
			testIntent.putExtra("main_cat_name", getIntent().getExtras().getString("main_cat_name"));
			testIntent.putExtra("test_name", testName);
			testIntent.putExtra("test_id", testId);
			testIntent.putExtra("boolFlag", true);
			testIntent.putExtra("isMock", getIntent().getExtras().getInt("isMock"));
			testIntent.putExtra("lang", getIntent().getExtras().getInt("lang"));
			testIntent.putExtra("languageFlag",language);
			testIntent.putExtra("testattempted", "");

			testIntent.putExtra("ttakenId", testTakenId);
			ContentValues testValues = new ContentValues();
			testValues.put("test_started", 1);
			testDatabase.update("test_json", testValues, "user_id = " + DatabaseUtils.sqlEscapeString(PrefsHelper.getString(this, "user_id")) + " AND test_id = " + DatabaseUtils.sqlEscapeString(testId), null);

			startActivity(testIntent);
			finish();

		} else {
			// When offline, the button stays enabled and the retry icon replaces the content.
			testInfoLayout.setVisibility(View.GONE);
			noNetworkIcon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onResponse(String responseData, CommonUtil.RequestType requestType, boolean succeeded) {
		CommonUtil.closeDialog(loadingDialog);
		if (!succeeded) {
			if (!CommonUtil.isOnline(TestInfo.this)) {
				CommonUtil.showDialog(this, "Connectivity", "No internet connection!", new OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtil.alertDialog.dismiss();
						finish();
					}
				}, 1);
			}
		}
		// Every case makes the content visible again; an empty response shows an error dialog that
		// finishes the activity.
		switch (requestType) {
		case LOAD_TEST:
			testInfoLayout.setVisibility(View.VISIBLE);
			if (responseData.isEmpty()) {
				OnClickListener buttonListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtil.alertDialog.dismiss();
						finish();
					}
				};
				CommonUtil.showDialog(this, "Error", "Something went wrong. Please try later", buttonListener, 1);
				return;
			}
			try {
				JSONObject responseObject = new JSONObject(responseData);
				// A success value of 0 shows a generic error and closes the screen when dismissed;
				// a missing success key throws and shows the same error.
				if (responseObject.getInt("success") == 0) {
					OnClickListener buttonListener;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						buttonListener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								CommonUtil.alertDialog.dismiss();
								finish();
							}
						};
					} else {
						buttonListener = new OnClickListener() {
							@Override
							public void onClick(View v) {
								CommonUtil.alertDialog.dismiss();
								finish();
							}
						};
					}
					CommonUtil.showDialog(this, "Error", "Something went wrong. Please try later", buttonListener, 1);
				} else {
					// The response is passed through CommonUtil.addTotalQuestions before it is
					// applied and saved.
					responseData= CommonUtil.addTotalQuestions(responseData);
					applyTestJson(responseData, true);
				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtil.showDialog(this, "Error", "Something went wrong. Please try later", new OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtil.alertDialog.dismiss();
						finish();
					}
				}, 1);
			}
			break;

		// If the named zip already exists locally it is only unzipped; otherwise it is downloaded.
		// A failure message containing "No images" is not shown.
		case GET_FILE_DOWNLOADLINK:
			testInfoLayout.setVisibility(View.VISIBLE);
			if (responseData.isEmpty()) {
				OnClickListener buttonListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtil.alertDialog.dismiss();
						finish();
					}
				};
				CommonUtil.showDialog(this, "Error", "Something went wrong. Please try later", buttonListener, 1);
				return;
			}
			try {
				JSONObject responseObject = new JSONObject(responseData);

				if (responseObject.getInt("success") == 0) {
					if(!responseObject.getString("message").contains("No images"))
					CommonUtil.showSimpleDialog(this, "", "" + Html.fromHtml(responseObject.getString("message")));
				} else {
					// imagesLink holds the full link here, which ImageDownloadTask needs in order
					// to open the URL.
					imagesLink = responseObject.getString("link");
					String[] linkarr = imagesLink.split("/");
					String imageszipfile = linkarr[linkarr.length - 1];
					File f = new File(imagesDir + imageszipfile);
					if (f.exists()) {
						final String zipFile = imagesDir + imageszipfile;
						final String path =imagesDir;
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								(new ZipExtractor(zipFile,path)).unzip();
							}
						});
						t.start();
						
					} else {
						new ImageDownloadTask().execute();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Saves the new test_taken_id, then launches testIntent, which only startTest builds.
		case GENERATE_NEW_TTAKEN:
			testInfoLayout.setVisibility(View.VISIBLE);
			if (responseData.isEmpty()) {
				OnClickListener buttonListener = new OnClickListener() {
					@Override
					public void onClick(View v) {
						CommonUtil.alertDialog.dismiss();
						finish();
					}
				};
				CommonUtil.showDialog(this, "Error", "Something went wrong. Please try later", buttonListener, 1);
				return;
			}
			try {
				JSONObject responseObject = new JSONObject(responseData);
				if (responseObject.getInt("success") == 0) {
					CommonUtil.showSimpleDialog(this, "", "" + Html.fromHtml(responseObject.getString("message")));
				} else {
					testTakenId = responseObject.getString("test_taken_id");
					testDatabase.updateTestTakenId(PrefsHelper.getString(this, "user_id"), testId, testTakenId);
					startActivity(testIntent);
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * Requests the test JSON with a LOAD_TEST type, so the reply is handled by that case in
	 * onResponse. The content and retry icon stay hidden while the full-screen loading
	 * dialog is shown.
	 */
	private void loadTest() {
		if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {

			String loadTestURL = CommonUtil.getServicesUrl(this) + "/" + "app/exam_prep_app_upgraded/exam_prep.php/" + "test_json";
			FormBody.Builder paramsBuilder = new FormBody.Builder();
			paramsBuilder.add("test_id", testId);
			paramsBuilder.add("isChallenge", "false");
			paramsBuilder.add("sol_required", "0");
			paramsBuilder.add("user_id", PrefsHelper.getString(this, "user_id"));

			
			testLoader = new ServiceRequestTask(this, loadTestURL, paramsBuilder, CommonUtil.RequestType.LOAD_TEST, this);
			testInfoLayout.setVisibility(View.GONE);
			noNetworkIcon.setVisibility(View.GONE);
			// The loading dialog receives testLoader before the task is executed.
			CommonUtil.showLoadingFull(loadingDialog, TestInfo.this, testLoader, "Loading..", false, false);
			testLoader.execute();
		
		} else {
			testInfoLayout.setVisibility(View.GONE);
			noNetworkIcon.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menuwithhome, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		// The toolbar up arrow closes the screen without animation.
		case android.R.id.home:
			finish();
			break;

		case R.id.action_home:
			Intent intent = new Intent(TestInfo.this, B2bDashboard.class);
			// These flags clear the task so the dashboard becomes its only activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			break;
		}
		// false is returned even for the handled items.
		return false;
	}

}
