package app.test;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.network.UrlChecker;
import app.testdata.TestDatabase;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysis;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import prefs.PrefsHelper;
import zenronix.JsBridge;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, UrlChecker.Callback {
	public static String[]			answerStore;
	public static CountDownTimer	testTimer;
	public static String			testName;
	public static CustomTextviews	markIcon;
	public static CustomTextviews	quesTimerView;
	public static CustomTextviews	sectionLabelView;
	public static CustomTextviews	progressView;
	public static CustomTextviews	optionMenuView;
	public static CustomTextviews	summaryView;
	public static Long				resumeTimeLeft;
	ToggleButton					languageToggle;
	public String					timeText;
	public JSONObject				testJson;
	public String					testId;
	public boolean[]				answeredFlags;
	protected int					sectionCount;
	protected JSONArray				sectionsArray;
	protected int					totalQuestions;
	String[]						questionIds;
	public Spinner					sectionSpinner;
	String[]						optionLabels;
	protected int					lastQuestionNumber;
	public Button					nextButton;
	public Button					nextButton2;
	RelativeLayout					leftPanel;
	public int						currentQuestionNumber;
	RelativeLayout					rightPanel;
	JSONObject						resumeJson;
	public int						allowSectionSwitch;
	Iterator<String>				keyIterator;
	public Long[]					remainingTimes;
	protected int					doneCount;
	public int[]					answerStates;
	String							resumeTimeText;
	public boolean					allowNavigation;
	public int[]					questionTimes;
	View							contentView;
	public String[]					answerGiven;
	View							footerView;
	public String[]					answers;
	String							attemptedTime;
	public TextView					passageButton;
	String							jsonString;
	public TextView					answerStatusView;
	public TextView					answerGridView;
	public TextView					timeTakenText;
	public TextView					resultView;
	public TextView					questionView;
	ProgressBar						loadingBar;
	public TextView					timerText;
	Context							appContext;
	protected double[]				scores;
	protected double[]				maxScores;
	public EditText					answerBox;
	public EditText					answerField2;
	public EditText					answerField3;
	ImageView						leftArrow;
	String							htmlFilePath;
	public EditText					answerField4;
	ImageView						flagIcon;
	double							elapsedSeconds;
	Double							correctMarks;
	RelativeLayout					rootLayout;
	public TestDatabase				database;
	protected long					startTime;
	int[]							questionNumbers;
	protected long					savedTimeLeft;
	int[]							questionSections;
	public WebView					webView;
	public String					passageText;
	public RelativeLayout			fracansView;
	public Chronometer				chronometer;
	JSONArray						questionArray;
	LinearLayout					buttonsLayout;
	public String					language;
	public AlertDialog				confirmDialog;
	public int						sectionIndex;
	public AlertDialog				submitDialog;
	String							userId;
	public AlertDialog				exitDialog;
	public int						answerCounter			= 0;
	public int						currentSectionCount		= 1;
	public int						inSectionCounter		= 0;
	public int						currentQuestion			= 0;
	protected boolean				htmlMode				= false;
	protected boolean				canSave					= false;
	protected boolean				isLanguageSwapped		= false;
	public String					userIdValue				= "";
	public String					audioPathValue			= "";
	boolean							answerSaved				= false;
	boolean							firstOpen				= true;
	AnimationDrawable				blinkAnimation			= null;
	String							mathmlRetrievedValue	= "";
	private int						maxFileSize				= (3 * 1024 * 1024);
	String							answerString			= "";
	boolean							hasSubmitted			= false;
	ArrayList<String>				sectionNames			= new ArrayList<>();
	public int						selectedSection			= 0;
	private int						currentIndex			= 0;
	public boolean					isFinished				= false;
	public boolean					isTimerEnabled			= true;
	public boolean					isPausedByUser			= false;
	public boolean					cameToResume			= false;
	public int						resumeSection			= 0;

	/*
	 * Binds the views, configures the web view, loads the test and either shows the
	 * start dialog or restores the saved answers.
	 */
	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Q1(true);
		rootLayout = (RelativeLayout) view.findViewById(R.id.test_view_fragment);
		rootLayout.setKeepScreenOn(true);
		nextButton = (Button) view.findViewById(R.id.next);
		nextButton2 = (Button) view.findViewById(R.id.back);
		contentView = view.findViewById(R.id.secquestiondetail);
		footerView = view.findViewById(R.id.quequestiondetail);
		optionMenuView = (CustomTextviews) view.findViewById(R.id.optionmenu);

		questionView = (TextView) view.findViewById(R.id.Question);
		flagIcon= (ImageView) view.findViewById(R.id.font);
		leftPanel = (RelativeLayout) view.findViewById(R.id.pauselayout);
		loadingBar = (ProgressBar) view.findViewById(R.id.progress_web_testhistory);
		webView = (WebView) view.findViewById(R.id.passWeb);
		answerGridView = (TextView) view.findViewById(R.id.txtanswergrid);
		CommonUtil.applyFont(appContext,answerGridView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
		answerGridView.setOnClickListener(this);
		chronometer = (Chronometer) view.findViewById(R.id.timer);
		leftArrow = (ImageView) view.findViewById(R.id.recording_image);
		leftArrow.setBackgroundResource(R.drawable.microphone_anim);
		blinkAnimation = (AnimationDrawable)leftArrow.getBackground();
		leftArrow.setVisibility(View.GONE);
		timerText = (TextView) view.findViewById(R.id.info_txt);
		testId = v().getString("test_id");
		userId = PrefsHelper.getString(q(), "user_id");
		int resumeCount = database.countRows("resume_test", "test_id like '"+ testId+"' AND user_id = '"+userId+"'");
		try
		{
			String sectionCounter  = database.getFirstColumnValue("resume_question", "section_counter","user_id= '"+userId +"' AND test_id= '"+testId +"'");
			String sectionCounter2 = database.getFirstColumnValue("resume_question", "insection_counter","user_id= '"+userId +"' AND test_id= '"+testId +"'");
			CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"TestViewFragmentNewDesign ", "section="+sectionCounter +" insection="+sectionCounter2);
			selectedSection = (Integer.valueOf(sectionCounter==null?"0":sectionCounter));

			resumeSection = inSectionCounter = (Integer.valueOf(sectionCounter2==null?"0":sectionCounter2));
			CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"TestViewFragmentNewDesign ", "inSectionCounter value === "+inSectionCounter + " Quesposition " +selectedSection);
		}
		catch (Exception e)
		{
			CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"TestViewFragmentNewDesign ", "Exception " + e.toString());
		}
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				String flag = "";
				try{
					for (int j = 0; j < answeredFlags.length; j++) {
						if(answeredFlags[j]) {
							flag = flag + "1|";
						} else {
							flag = flag + "0|";
						}
					}
					JSONObject json = testJson;
					CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "whole json=", "json=" + json);
					String ml = PrefsHelper.getString(q(), "mathmlUrl");
					CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TFN", "ml=" + ml);
					webView.loadUrl("javascript:getMathMLURL('" + ml + "')");
					if(resumeCount==0) {
						answerStore = null;
						webView.evaluateJavascript("javascript:getJsonWhole(" + json+",true)", new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String s) {
								Log.d("TESTSAN", "From JS: " + s);
							}

						});
					} else {
						answerStore = null;
						answerStore = database.getDistinctValues(false, "resume_test", "time", "test_id = '" + testId + "' AND user_id = '" + userId + "'", "id");
						Log.e("jordandfjhjdjdj",""+(answerStore != null && answerStore.length > 1 ? answerStore[1] : null));
						webView.evaluateJavascript("javascript:getJsonWhole(" + json+",false)", new ValueCallback<String>() {
							@Override
							public void onReceiveValue(String s) {
								Log.e("TESTSAN", "From JS: " + s);
							}

						});
					}
					webView.loadUrl("javascript:getAnsValues('"+answerString+"')");
					webView.loadUrl("javascript:setMarkedQues('"+flag+"')");
					nextButton.setOnClickListener(TestFragment.this);
					flagIcon.setOnClickListener(TestFragment.this);
					nextButton2.setOnClickListener(TestFragment.this);
					optionMenuView.setOnClickListener(TestFragment.this);
					passageButton.setOnClickListener(TestFragment.this);
					markIcon.setOnClickListener(TestFragment.this);
					progressView.setOnClickListener(TestFragment.this);
					CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "section_spinner.setSelection(0) ", "value "+sectionNames.get(0));
					testTimer.start();
					isPausedByUser=false;

				} catch (Exception e){}
				loadingBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage 	) {

				return true;
			}
		});

		answerField2 = (EditText) view.findViewById(R.id.numerator);
		fracansView = (RelativeLayout) view.findViewById(R.id.fracans);
		webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		answerField3 = (EditText) view.findViewById(R.id.denominator);
		markIcon = (CustomTextviews) view.findViewById(R.id.mark_question);
	 	languageToggle = (ToggleButton) view.findViewById(R.id.language);
		if (v().getInt("lang") == 2 ) {
			languageToggle.setVisibility(View.VISIBLE);
			isLanguageSwapped=!v().getBoolean("languageFlag");
			if (v().getBoolean("languageFlag")) {
				language = "english";
			} else {
				language = "hindi";
			}
			languageToggle.setChecked(isLanguageSwapped);
		} else {
			language = "english";
			languageToggle.setVisibility(View.GONE);
		}
		passageButton= (TextView) view.findViewById(R.id.passageViewButton);
		answerBox = (EditText) view.findViewById(R.id.descriptiveAns);
		answerField4 = (EditText) view.findViewById(R.id.descriptiveAnsfor3);
		buttonsLayout = (LinearLayout) view.findViewById(R.id.footerbuttons);
		answerStatusView = (TextView) view.findViewById(R.id.answer_status);
		passageButton.setText(Html.fromHtml("<u>Directions/Passage</u>"));
		progressView = (CustomTextviews) view.findViewById(R.id.scribble_pad);
		CommonUtil.applyFont(q(), passageButton, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
		CommonUtil.applyFont(q(), answerField2, CommonUtil.WidgetType.EDITTEXT, CommonUtil.FontType.CALIBRI, 0);
		CommonUtil.applyFont(q(), answerField3, CommonUtil.WidgetType.EDITTEXT, CommonUtil.FontType.CALIBRI, 0);
		CommonUtil.applyFont(q(), answerBox, CommonUtil.WidgetType.EDITTEXT, CommonUtil.FontType.CALIBRI, 0);
		markIcon.setFontType(CommonUtil.FontType.ICON_FONT, 0);
		progressView.setFontType(CommonUtil.FontType.ICON_FONT_EXAMPREP, 0);
		optionMenuView.setFontType(CommonUtil.FontType.ICON_FONT, 0);


		canSave = v().getBoolean("boolFlag", false);
		if (canSave) {
			ViewGroup customNav = (ViewGroup) q().getLayoutInflater().inflate(R.layout.actionbar_testplatform_design, null);
			getSupportActionBar().w(false);
			getSupportActionBar().x(false);
			getSupportActionBar().u(false);
			getSupportActionBar().B(false);
			(getSupportActionBar()).v(true);
			(getSupportActionBar()).s(customNav);
			customNav.setPadding(0,0,0,0);
			rightPanel = (RelativeLayout) getSupportActionBar().j().findViewById(R.id.section_relative);
			resultView = (TextView) getSupportActionBar().j().findViewById(R.id.section_name);
			sectionSpinner = (Spinner) getSupportActionBar().j().findViewById(R.id.section_spinner);
			quesTimerView = (CustomTextviews) getSupportActionBar().j().findViewById(R.id.ques_timer);
			quesTimerView.setFontType(CommonUtil.FontType.BEBAS, 0);
			sectionLabelView = (CustomTextviews) getSupportActionBar().j().findViewById(R.id.test_name);
			sectionLabelView.setFontType(CommonUtil.FontType.CALIBRI, 0);
			sectionLabelView.setSelected(true);
			CommonUtil.applyFont(q(), resultView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
			summaryView = (CustomTextviews) getSupportActionBar().j().findViewById(R.id.test_subtitle);
			summaryView.setFontType(CommonUtil.FontType.CALIBRI, 0);
			summaryView.setSelected(true);
		}

		passageButton.setVisibility(View.GONE);
		fracansView.setVisibility(View.GONE);
		answerBox.setVisibility(View.GONE);
		nextButton2.setClickable(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		webView.addJavascriptInterface(new JsBridge(q(), this), "interface_obj");
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.getSettings().setUseWideViewPort(true);
		webView.clearCache(true);
		webView.getSettings().setAllowFileAccess(true);
		webView.setWebChromeClient(new WebChromeClient());
		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		webView.setLongClickable(false);
		webView.getSettings().setDomStorageEnabled(true);
		WebSettings webSettings = webView.getSettings();
		// Storage and cache settings are set by reflection, as not every platform version has them
		try {
			Class<?> clazz = WebSettings.class;
			Method method = clazz.getMethod(
					"setDomStorageEnabled", Boolean.TYPE);
			method.invoke(webSettings, true);

			method = clazz.getMethod("setDatabaseEnabled", Boolean.TYPE);
			method.invoke(webSettings, true);

			method = clazz.getMethod("setDatabasePath", String.class);
			method.invoke(webSettings, "/data/data/" + q().getPackageName()
					+ "/databases/");

			method = clazz.getMethod("setAppCacheMaxSize", Long.TYPE);
			method.invoke(webSettings, 8388608);

			method = clazz.getMethod("setAppCachePath", String.class);
			method.invoke(webSettings, "/data/data/" + q().getPackageName()
					+ "/cache/");

			method = clazz.getMethod("setAppCacheEnabled", Boolean.TYPE);
			method.invoke(webSettings, true);

			webSettings.setAllowUniversalAccessFromFileURLs(false);
			webSettings.setAllowFileAccessFromFileURLs(false);

		} catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ignored) {
		}
		confirmDialog = new AlertDialog.Builder(q()).create();
		submitDialog = new AlertDialog.Builder(q()).create();
		exitDialog = new AlertDialog.Builder(q()).create();
		resumeTimeText = database.getFirstColumnValue("test_json", "time_to_resume_test", "test_id = '" + testId + "' AND user_id = '" + userId + "'");
		String[] timerValue = database.getDistinctValues(false, "resume_test", "time", "test_id = '" + testId + "' AND user_id = '" + userId + "'", "id");
		if (timerValue != null) {
			for (int tr = 0; tr < timerValue.length; tr++) {
			}
		}
		if (!canSave) {
			markIcon.setVisibility(View.GONE);
		} else {
			markIcon.setVisibility(View.VISIBLE);
		}
		progressView.setVisibility(View.GONE);
		if (canSave) {
			quesTimerView.setText(timeText);
		}
		attemptedTime = canSave ? q().getIntent().getStringExtra("testattempted") : GeneralAnalysis.label;

		if (testId == null || testId.equals("")) {
			CommonUtil.showSnackbar(rootLayout, "Invalid testId found");
			q().finish();
		} else {
			if (testId.contains(".html")) {
				htmlMode = true;
			}
		}
		if (htmlMode) {
			buttonsLayout.setVisibility(View.GONE);
			testName = database.getFirstColumnValue("test_list", "test_name", "test_id like '" + testId + "'");
			htmlFilePath = CommonUtil.getTestDirectory(q()) + File.separator + testId;
			webView.loadUrl("file://" + htmlFilePath);
			return;
		}
		try {
		    jsonString = database.getFirstColumnValue("test_json", "Jsonstring", "test_id = '" + testId + "'" + " AND user_id = '" + PrefsHelper.getString(q(), "user_id") + "'");
			testJson = new JSONObject(jsonString);
			testName = testJson.getString("test_name");
			totalQuestions = testJson.getInt("totalquestions");
			startTime = savedTimeLeft = testJson.getLong("total_time_in_sec");
			allowSectionSwitch = testJson.getInt("allow_section_switch");
			sectionsArray = testJson.getJSONArray("sections");
			sectionCount = sectionsArray.length();
			remainingTimes = new Long[sectionsArray.length()];
			for (int i = 0; i < sectionsArray.length(); i++) {
				sectionNames.add(sectionsArray.getJSONObject(i).getString("name"));
				remainingTimes[i] = sectionsArray.getJSONObject(i).getLong("time_sec");
			}
			int sectionTimeCount = database.countRows("sectional_timing", "test_id = '"+testId + "'" + " AND user_id = '"+ userId+"'");
			CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "total time", "inside if update sec_resume_time="+sectionTimeCount);

			if(allowSectionSwitch==0&& sectionTimeCount<=0) {
				for (int i = 0; i < sectionsArray.length(); i++) {
					CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "total time", "inside if update section time");

					ContentValues cv     = new ContentValues();
					cv.put("user_id", userId);
					cv.put("test_id",testId);
					cv.put("section_no",i);
					cv.put("time_to_resume_test",remainingTimes[i]);

					database.insertRow("sectional_timing",cv);
				}
			}
			if(allowSectionSwitch==0){
				sectionSpinner.setClickable(false);
				sectionSpinner.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onTouch", "click");
							CommonUtil.showDialog(q(), "", "In line with the actual exam pattern, you cannot switch to next section until current section time is over.", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									CommonUtil.dismissAlertDialog();
								}

							}, 1);
						}
						return true;
					}
				});
			}
			if (resumeCount > 0) {
				cameToResume=true;
				isPausedByUser=true;
				startTime = savedTimeLeft = Long.valueOf(resumeTimeText);

				CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "time", "resumeCheck left time= "+resumeTimeText);
			}
			if (canSave) {
				sectionLabelView.setText(testName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		currentQuestion = 1;
		questionNumbers = new int[totalQuestions];
		int qCounter = 1;
		for (int i = 0; i < questionNumbers.length; i++) {
			questionNumbers[i] = qCounter;
			qCounter = qCounter + 1;
		}
		if (totalQuestions == 0) {
			return;
		}
		lastQuestionNumber = questionNumbers[totalQuestions-1];
		answers = new String[totalQuestions];
		answerGiven = new String[totalQuestions];
		questionTimes = new int[totalQuestions];
		answerStates = new int[totalQuestions];
		answeredFlags = new boolean[totalQuestions];
		scores = new double[totalQuestions];
		maxScores = new double[totalQuestions];
		questionSections = new int[totalQuestions];
		questionIds = new String[totalQuestions];
		optionLabels = new String[totalQuestions];
		nextButton2.setEnabled(false);
		nextButton.setEnabled(false);
		decodeAnswers();
		if (canSave) {
			if (appContext == null) {
				return;
			} else {
				AlertDialog.Builder dialog = new AlertDialog.Builder(q());
				LayoutInflater inflater = LayoutInflater.from(q());
				final View dialogView = inflater.inflate(R.layout.dialog_view, null);
				((RelativeLayout) dialogView.findViewById(R.id.dialog_view_title)).setVisibility(View.GONE);
				TextView dialog_message = (TextView) dialogView.findViewById(R.id.dialog_message);
				Button pos = (Button) dialogView.findViewById(R.id.dialog_pos_btn);
				Button neg = (Button) dialogView.findViewById(R.id.dialog_neg_btn);
				pos.setBackgroundColor(ContextCompat.getColor(q(), R.color.green));
				pos.setTextColor(ContextCompat.getColor(q(), R.color.white));
				String sectionNotSelect;
				if (savedTimeLeft >= 3600)
					sectionNotSelect = "Time to complete is " + "<font color='#3F51B5'>"+ CommonUtil.formatDuration(savedTimeLeft * 1000)+" hour(s)"+"</font>";
				else
					sectionNotSelect = "Time to complete is " + "<font color='#3F51B5'>"+ CommonUtil.formatDuration(savedTimeLeft * 1000)+" min(s)"+"</font>";

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					dialog_message.setText(Html.fromHtml(sectionNotSelect, Html.FROM_HTML_MODE_LEGACY));
				} else {
					dialog_message.setText(Html.fromHtml(sectionNotSelect));
				}
				pos.setText("Start Now");
				neg.setText("Later");
				dialog.setView(dialogView);
				confirmDialog = dialog.create();
				confirmDialog.setCanceledOnTouchOutside(false);
				confirmDialog.setCancelable(false);
				neg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						
						testTimer.cancel();
						
						confirmDialog.dismiss();
						if (sectionCount > 1 && sectionIndex < sectionCount) {
							loadSection(sectionIndex);
						}
						if (answerCounter < totalQuestions) {
							questionTimes[answerCounter] = questionTimes[answerCounter] + (1);
						}
						for (int m = 0; m < totalQuestions; m++) {
							answers[m] = "u";
							answerStates[m] = 0;
							answeredFlags[m] = false;
						}
						try {

							int ansCounter = 0;
							for (int i = 0; i < sectionCount; i++) {
								loadSection(i);

								for (int j = 0; j < questionArray.length(); j++, ansCounter++) {
									answers[j] = "u";
									questionSections[ansCounter] = i + 1;
									scores[ansCounter] =correctMarks;
									doneCount = (int) (doneCount + scores[ansCounter]);
									maxScores[ansCounter] = elapsedSeconds;
									questionIds[ansCounter] = questionArray.getJSONObject(j).getString("question_id");
									optionLabels[ansCounter] = questionArray.getJSONObject(j).getString("ques_type");
									Cursor rejectCursor = database.queryTable("resume_test", new String[]{"test_id", "time", "section_no", "answer_given"}, "test_id = '" + testId + "' AND question_id = '" + questionIds[ansCounter] + "' AND user_id = '" + userId + "'", "id");

									if (rejectCursor.getCount() > 0) {
										answers = database.getDistinctValues(false, "resume_test", "answer_given", "test_id like '" + testId + "' AND user_id = '" + userId + "'", "id");

										Integer[] flag = database.getDistinctIntegers(false, "resume_test", "is_marked", "test_id like '" + testId + "' AND user_id = '" + userId + "'", "id");
										for (int i2 = 0; i2 < flag.length; i2++) {
											if (flag[i2] == 0) {
												answeredFlags[i2]=false;
											} else
												answeredFlags[i2]=true;
										}
										webView.loadUrl("javascript:setMarkedQues(" + answeredFlags + ")");
										firstOpen=false;
									}
									rejectCursor.close();
								}
							}
							resumeTimeLeft = Long.parseLong(database.getFirstColumnValue("test_json", "time_to_resume_test", "test_id = '" + testId + "' AND user_id = '" + userId + "'"));
							q().finish();
						} catch (Exception e) {
							try {
								CommonUtil.showDialog(appContext, "", "Something went wrong. Please try later", new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										CommonUtil.dismissAlertDialog();
										if(q()!=null)
										q().finish();
									}
								}, 1);
							} catch (Exception k){
								k.printStackTrace();
							}
						}
					}
				});
				pos.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						startSectionTimer();
						webView.loadUrl("file:///android_asset/index.html");
						confirmDialog.dismiss();
						nextButton.setEnabled(true);
						sectionIndex = 0;
						answerCounter = 0;
						inSectionCounter = 0;
						for (int m = 0; m < totalQuestions; m++) {
							answers[m] = "u";
							answerStates[m] = 0;
							answeredFlags[m] = false;
						}
						try {
							int ansCounter = 0;
							for (int i = 0; i < sectionCount; i++) {
								loadSection(i);

								for (int j = 0; j < questionArray.length(); j++, ansCounter++) {
									answers[j] = "u";
									questionSections[ansCounter] = i + 1;
									scores[ansCounter] =correctMarks;
									doneCount = (int) (doneCount + scores[ansCounter]);
									maxScores[ansCounter] = elapsedSeconds;
									questionIds[ansCounter] = questionArray.getJSONObject(j).getString("question_id");
									optionLabels[ansCounter] = questionArray.getJSONObject(j).getString("ques_type");
									Cursor rejectCursor = database.queryTable("resume_test", new String[]{"test_id", "time", "section_no", "answer_given"}, "test_id = '" + testId + "' AND question_id = '" + questionIds[ansCounter] + "' AND user_id = '" + userId + "'", "id");

									if (rejectCursor.getCount() > 0) {
										answers = database.getDistinctValues(false, "resume_test", "answer_given", "test_id like '" + testId + "' AND user_id = '" + userId + "'", "id");
										try {
											answerString = "";
											for (int k = 0; k < answers.length; k++) {
												answerString = answerString + answers[k] + "|";
											}
											answerString = answerString.substring(0, answerString.length() - 1);
										}
										catch(Exception ignored){
										}
										Integer[] flag = database.getDistinctIntegers(false, "resume_test", "is_marked", "test_id like '" + testId + "' AND user_id = '" + userId + "'", "id");
										for (int i2 = 0; i2 < flag.length; i2++) {
											if (flag[i2] == 0) {
												answeredFlags[i2]=false;
											} else
												answeredFlags[i2]=true;
										}
									}
									rejectCursor.close();
								}
							}
						} catch (Exception e) {
						}
						SimpleDateFormat sf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
						passageText = sf.format(new Date());
						loadSection(sectionIndex);
						saveScore2(sectionIndex, inSectionCounter);
						isTimerEnabled = false;
						try {
							if (sectionNames == null) {
								sectionNames = new ArrayList<>();
							}
							ArrayAdapter<String> questionPaletteAdapter = new ArrayAdapter<String>((q() == null) ? TCYClassrooms.getInstance() : q(), R.layout.spinner_row, sectionNames) {
								@Override
								public View getDropDownView(int position, View convertView, ViewGroup parent) {
									View v = super.getDropDownView(position, convertView, parent);
									((TextView) v).setTextColor(ContextCompat.getColor((q() == null) ? TCYClassrooms.getInstance() : q(), R.color.black));
									return v;
								}

								@Override
								public View getView(int position, View convertView, ViewGroup parent) {
									View v = super.getView(position, convertView, parent);
									((TextView) v).setTextColor(ContextCompat.getColor((q() == null) ? TCYClassrooms.getInstance() : q(), R.color.white));
									return v;
								}
							};
							sectionSpinner.setAdapter(questionPaletteAdapter);
							sectionSpinner.setSelection(selectedSection);

							sectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
									selectedSection = position;
									CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"ansCounter " , "ansCounter " + answerCounter+" inSectionCounter "+inSectionCounter );
									isTimerEnabled = false;
									moveToSection(position);
								}
								@Override
								public void onNothingSelected(AdapterView<?> arg0) {
								}
							});
						} catch (Exception e) {
							try {
								CommonUtil.showDialog(appContext, "", "Something went wrong. Please try later", new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										CommonUtil.dismissAlertDialog();
										if(q()!=null)
											q().finish();
									}
								}, 1);
							} catch (Exception k){
								k.printStackTrace();
							}
						}
					}
				});
				confirmDialog.show();
			}
		} else {
			if (!canSave) {
				sectionIndex = 0;
				inSectionCounter = 0;
				answerCounter = 0;
				nextButton.setEnabled(true);
				if (!attemptedTime.equalsIgnoreCase("")) {
					for (int o = 0; o < totalQuestions; o++) {
						answers[o] = "u";
						answerStates[o] = 0;
						answeredFlags[o] = false;
					}
					try {
						resumeJson = (new JSONObject(attemptedTime)
								.getJSONObject("resume"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					int count = 0;
					try {
						for (int i = 0; i < sectionCount; i++) {
							loadSection(i);
							for (int j = 0; j < questionArray.length(); j++) {
								keyIterator = resumeJson.keys();

								while (keyIterator.hasNext()) {
									try {
										String key = keyIterator.next();
										JSONObject item = resumeJson.getJSONObject(key);
										if (questionArray.getJSONObject(j).getString("question_id").equals(key)) {
											count++;
											answers[count - 1] = item.getString("answer");
											answerStates[count - 1] = Integer.parseInt(item.getString("answered"));
											ContentValues cv = new ContentValues();
											cv.put("user_id", userId);
											cv.put("question_id", questionArray.getJSONObject(j).getString("question_id"));
											cv.put("answer_given", answers[count - 1]);
											cv.put("result", answerStates[count - 1]);
											database.insertRow("test_details", cv);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

								loadSection(sectionIndex);
								saveScore2(sectionIndex, inSectionCounter);
							}
						}
					} catch (NullPointerException e) {
						e.printStackTrace();
					}

				} else {
					for (int o = 0; o < totalQuestions; o++) {
						try {
							answers[o] = database.getDistinctValues(false, "test_details", "answer_given", "test_id like '" + testId + "' AND user_id = '" + userId + "'", null)[o];
							String result = database.getDistinctValues(false, "test_details", "result", "test_id like '" + testId + "' AND user_id = '" + userId + "'", null)[o];
							answerStates[o] = Integer.parseInt(result);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					loadSection(sectionIndex);
					saveScore2(sectionIndex, inSectionCounter);
				}
			}
		}
		applyFontSize();
		webView.setScrollbarFadingEnabled(false);
		webView.setVerticalScrollBarEnabled(true);

		languageToggle.setOnCheckedChangeListener(this);

	}
}
