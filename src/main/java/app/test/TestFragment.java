/*
 * Runs a timed test screen whose question, answer and timing state lives in fields, some of them
 * static and so shared by every instance. It drives a WebView through javascript: URLs and saves
 * progress into the TestDatabase tables test_json, sectional_timing and resume_question, so a test
 * can resume from its last second and question. startSectionTimer builds the per-second countdown
 * that adds time to the current question, shows it, and writes the remaining seconds back on every
 * tick. A broadcast receiver reacts to the upload result by opening an analysis screen or an error
 * dialog. showFontDialog stores a chosen font size and reapplies it, and every SQL filter value
 * passes through sqlLiteral.
 */
package app.test;

import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.LogLevel.ERROR;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;
import androidx.fragment.app.Fragment;
import app.network.UrlChecker;
import app.network.ServiceRequestTask;
import okhttp3.FormBody;
import app.testdata.TestDatabase;
import prefs.PrefsHelper;
import zenronix.QuizJsBridge;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysis;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysisRemedial;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONArray;
import org.json.JSONObject;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.ListView;
import adapter3.SectionsAdapter;
import androidx.core.content.ContextCompat;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.LogLevel;
import android.media.AudioManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import org.json.JSONException;
import android.content.IntentFilter;
import android.os.SystemClock;
import android.util.Base64;
import com.pelriTro.android.gtaMyTestPrep.testplatform.RateTest;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestPlatform;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.FontType;
import adapter3.DialogAdapter;
import app.network.ConnectivityHelper;
import tasks.TestResultUploader;
import android.annotation.SuppressLint;
import android.database.Cursor;
import android.webkit.ConsoleMessage;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import prefs.GlobalState;
import prefs.ZipCompressor;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.io.IOException;

/**
 * The fragment handles view clicks, check changes and network callbacks itself, so the section
 * dialog can pass this straight to setOnClickListener.
 */
@SuppressWarnings("FieldCanBeLocal")
public class TestFragment extends Fragment implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, UrlChecker.Callback

{

	/**
	 * Per-question elapsed seconds kept as integer strings; when this is non-null, each tick
	 * parses, increments and writes back the entry at answerCounter, and mirrors it into
	 * questionTimes.
	 */
	public static String[] answerStore;
	/**
	 * Static, so the timer built by startSectionTimer replaces any timer another instance stored
	 * here.
	 */
	public static CountDownTimer testTimer;
	public static String testName;
	public static CustomTextviews sectionLabelView;
	public static CustomTextviews quesTimerView;
	public static CustomTextviews progressView;
	public static CustomTextviews optionMenuView;
	public static CustomTextviews summaryView;
	public static CustomTextviews markIcon;
	/**
	 * Remaining test time in seconds, loaded before the timer is built and then reset to
	 * millisUntilFinished / 1000 on every tick.
	 */
	public static Long resumeTimeLeft;
	ToggleButton languageToggle;
	public Dialog dialog;
	protected boolean isMarked;
	public String timeText;
	public JSONObject testJson;
	public String testId;
	public boolean[] answeredFlags;
	protected int sectionCount;
	protected JSONArray sectionsArray;
	protected int totalQuestions;
	String[] questionIds;
	protected int sectionsCompleted;
	public Spinner sectionSpinner;
	String[] optionLabels;
	protected int questionsInSection;
	public GridView questionGrid;
	public Button nextButton;
	public Button nextButton2;
	RelativeLayout leftPanel;
	public int savedQuestion;
	RelativeLayout rightPanel;
	JSONObject questionJson;
	/**
	 * A value of 0 selects per-section timing: time is read from the sectional_timing row for
	 * selectedSection, and the timer only starts when selectedSection > 0. Any other value makes
	 * the timer run from savedTimeLeft.
	 */
	public int allowSectionSwitch;
	Iterator<String> keyIterator;
	public Long[] sectionDurations;
	public int notVisitedCount;
	public boolean isLocked;
	public int[] answerStates;
	String jsonString;
	public boolean isAnswerLocked;
	/**
	 * Seconds spent on each question, indexed by answerCounter; ticks only add to it while
	 * answerCounter < totalQuestions.
	 */
	public int[] questionTimes;
	View contentView;
	View footerView;
	public String[] answers;
	private Dialog loadingDialog;
	public TextView gridInput4;
	public TextView statusView;
	public TextView sectionTitleView;
	public TextView answeredView;
	public TextView timerLabelView;
	public TextView markedView;
	ProgressBar progressBar;
	public TextView answerStatusView;
	Context appContext;
	protected double[] maxScores;
	protected double[] scores;
	public EditText answerBox;
	public EditText answerField2;
	CountDownTimer questionTimer;
	public EditText answerField3;
	ImageView flagIcon;
	public EditText answerField4;
	ImageView recordIcon;
	MediaRecorder recorder;
	double elapsedSeconds;
	Double correctMarks;
	private MediaPlayer player;
	RelativeLayout topLayout;
	private PlaybackTask submitTask;
	public TestDatabase database;
	/**
	 * In per-section mode this counter drops by one each tick, is clamped at 0, and is the value
	 * written to test_json.
	 */
	protected long startTime;
	int[] questionNumbers;
	/**
	 * Timer length in seconds used when allowSectionSwitch is not 0.
	 */
	protected long savedTimeLeft;
	int[] attempts;
	public long questionId;
	public WebView webView;
	protected long lastTickTime;
	public WebView passageView;
	public RelativeLayout bottomLayout;
	public Chronometer chronometer;
	JSONArray questionArray;
	public String lastAnswerC;
	LinearLayout optionsLayout;
	public AlertDialog submitDialog;
	CountDownTimer sectionTimer;
	public int sectionIndex;
	public AlertDialog confirmDialog;
	String userId;
	public AlertDialog exitDialog;
	AlertDialog fontDialog;
	public AlertDialog alertDialog;
	String selectedValue = "0";
	public int answerCounter = 0;
	int defaultLanguage = CommonUtil.getSdkVersion();
	public int currentQuestion = 1;
	public int inSectionCounter = 0;
	public int scoredCount = 0;
	int answeredCounter = 0;
	protected boolean canSave = false;
	int tickCount = 0;
	public String optionA = "";
	public String optionB = "";
	public String optionC = "";
	public String optionD = "";
	boolean hasAnswered = false;
	/**
	 * True until the first tick saves the initial answer and inserts the resume_question row with
	 * every counter at 0; a resumed test, whose rows exist, clears it on Start Now.
	 */
	boolean firstOpen = true;
	AnimationDrawable recordAnimation = null;
	String audioPath = "";
	// 3 MB
	private int maxFileSize = 3145728;
	/**
	 * Counts ticks that find firstOpen already false; only the tick that brings it to 1 schedules
	 * the resume restore, so the restore runs once per timer instance.
	 */
	int pendingIndex = 0;
	String recordingName = "";
	String recordingPath = "";
	boolean isRecording = false;
	public boolean hasSubmitted = false;
	public boolean allowNavigation = false;
	ArrayList<String> waiting = new ArrayList<>();
	public int selectedSection = 0;
	public int resumeSection = 0;
	private int answeredCount = 0;
	private int markedCount = 0;
	private int answeredMarkedCount = 0;
	private int notAnsweredCount = 0;
	private int notVisitedTotal = 0;
	public boolean hasMultipleSections = false;
	public boolean isFirstLoad = true;
	public boolean isPausedByUser = false;
	public boolean isSubmitting = false;
	public int lastSavedCount = 0;
	private long lastNextClickTime = 0L;
	// Review-mode views and values that the page bridge (zenronix.QuizJsBridge) reads and sets.
	public String[] correctAnswers;
	public View audioQuestionButton, audioResponseButton, suggestedAnswerButton, sectionLayout;
	public String audioQuestionUrl, audioResponseUrl, suggestedAnswerUrl, mainCatId;
	/**
	 * Handles only the TEST_UPLOADED and TEST_UPLOAD_ERROR actions, matched without regard to
	 * case; any other action does nothing.
	 */
	BroadcastReceiver resultReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Returning early here means the equalsIgnoreCase calls below never receive a null
			// action.
			if (intent == null || intent.getAction() == null) return;
			CommonUtil.log(
					ERROR,
                    "broadcast received", "TVFND received....action=" + intent.getAction());
			// Any exception while building the result screen lands in the catch below, which shows
			// a generic error dialog whose button finishes the host.
			try {
				if (intent.getAction().equalsIgnoreCase("TEST_UPLOADED")) {
					// Test ids containing "gen" open GeneralAnalysisRemedial and all others open
					// RateTest, which hands on to GeneralAnalysis; both branches put the same extras.
					if (testId.contains("gen")) {
						final Intent genAnalysisIntent = new Intent(getActivity(), GeneralAnalysisRemedial.class);
						genAnalysisIntent.putExtra("test_name", testName);
						genAnalysisIntent.putExtra("test_id", testId);
						genAnalysisIntent.putExtra("ttakenId", getActivity().getIntent().getExtras().getString("ttakenId"));
						genAnalysisIntent.putExtra("no_entry_in_database", true);
						genAnalysisIntent.putExtra("boolFlag", false);
						genAnalysisIntent.putExtra("main_cat_id", getActivity().getIntent().getExtras().getString("main_cat_id"));
						// Sectional analysis is requested only when the test has more than one
						// section, so a single-section test sends false.
						if (sectionCount > 1) {
							genAnalysisIntent.putExtra("show_sectional_analysis", true);
						} else {
							genAnalysisIntent.putExtra("show_sectional_analysis", false);
						}
						genAnalysisIntent.putExtra("lang", getArguments().getInt("lang"));

						// With CLEAR_TOP, an analysis activity already in the task is brought
						// forward and the activities above it are cleared, instead of another copy
						// being stacked.
						genAnalysisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The loading dialog is closed before the new screen starts and the host
						// finishes.
						CommonUtil.closeDialog(loadingDialog);
						startActivity(genAnalysisIntent);
						if (getActivity() != null)
							getActivity().finish();
					} else {
						final Intent genAnalysisIntent = new Intent(getActivity(), RateTest.class);
						genAnalysisIntent.putExtra("test_name", testName);
						genAnalysisIntent.putExtra("test_id", testId);
						genAnalysisIntent.putExtra("ttakenId", getActivity().getIntent().getExtras().getString("ttakenId"));
						genAnalysisIntent.putExtra("no_entry_in_database", true);
						genAnalysisIntent.putExtra("boolFlag", false);
						genAnalysisIntent.putExtra("main_cat_id", getActivity().getIntent().getExtras().getString("main_cat_id"));
						if (sectionCount > 1) {
							genAnalysisIntent.putExtra("show_sectional_analysis", true);
						} else {
							genAnalysisIntent.putExtra("show_sectional_analysis", false);
						}
						genAnalysisIntent.putExtra("lang", getArguments().getInt("lang"));
						genAnalysisIntent.putExtra("languageFlag", getArguments().getBoolean("languageFlag"));

						genAnalysisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						CommonUtil.closeDialog(loadingDialog);
						startActivity(genAnalysisIntent);
						if (getActivity() != null)
							getActivity().finish();
					}
				} else if (intent.getAction().equalsIgnoreCase("TEST_UPLOAD_ERROR")) {
					CommonUtil.closeDialog(loadingDialog);
					// The error text comes from the broadcast's "message" extra, and dismissing
					// the dialog also finishes the host, so a failed upload always ends the test
					// screen.
					CommonUtil.showDialog(
							getActivity(),
							"Error", intent.getStringExtra("message"), new View.OnClickListener() {


								@Override
								public void onClick(View view) {
									CommonUtil.dismissAlertDialog();
									if (getActivity() != null)
										getActivity().finish();
								}
							},

							1
					);
				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtil.closeDialog(loadingDialog);
				CommonUtil.showDialog(
						getActivity(), "Error", "Something went wrong. Please try later", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								CommonUtil.dismissAlertDialog();
								if (getActivity() != null)
									getActivity().finish();
							}
						}, 1);
			}
		}
	};

	/**
	 * Builds the countdown into the static testTimer and starts it only when the user has not
	 * paused and per-section mode has selectedSection > 0. Otherwise the timer is created but left
	 * unstarted.
	 */
	private void startSectionTimer() {


		if( allowSectionSwitch==0){
			CommonUtil.log(
					ERROR,
                    "in","setCountDownTimer sec=" + selectedSection);
			try {
				// Reads the remaining seconds from the sectional_timing row for this test, user
				// and section. Long.parseLong throws NumberFormatException on both null and
				// non-numeric text, and either case falls back to 0.
				resumeTimeLeft= Long.parseLong(database
						.getFirstColumnValue("sectional_timing",
								"time_to_resume_test", "test_id = " + sqlLiteral(testId)
										+ " AND user_id = " + sqlLiteral(userId)
										+ " AND section_no = '" + selectedSection
										+ "'"));
			}
			catch (NumberFormatException e){

				// With 0 the countdown has no time left and goes straight to onFinish.
				resumeTimeLeft=0l;
			}

			CommonUtil.log(ERROR,
					"in","setCountDownTimer sec=" + selectedSection + " timeLeftStore="
							+ resumeTimeLeft);
		}
		else {
			resumeTimeLeft = savedTimeLeft;

		}

        // Seconds are converted to milliseconds, with one tick per second; for example, 1800 s
        // left gives an 1,800,000 ms timer.
        testTimer = new CountDownTimer(resumeTimeLeft * 1000, 1000) {
			@Override
			public void onFinish() {

				try {
					// Exceptions from finishing are only logged, so they never escape the timer
					// callback.
					onTimerFinished(true);
				} catch (Exception e) {
					CommonUtil.log(ERROR, "exception ", "TestView " + e.toString());
				}
			}

			@Override
			public void onTick(long millisUntilFinished) {

				// There are two ways to count: without answerStore only questionTimes is
				// incremented, and with it the string count is incremented and then copied into
				// questionTimes, so the two stay equal. A resumed test's first tick comes before the
				// restore below has put answerCounter and the page on the resumed question, so it
				// neither counts nor sends a time: each question keeps its first sitting's time.
				boolean restored = answerStore == null || pendingIndex > 0;
				if (answerStore == null) {
					if(answerCounter<totalQuestions){
                    questionTimes[answerCounter]+=1;
					}
					Log.e("TAranfdfsd", "" + questionTimes[answerCounter]);

				} else {

					if(answerCounter<totalQuestions && restored) {
						answerStore[answerCounter] = ""
								+ (Integer.parseInt(answerStore[answerCounter]) + 1);
						questionTimes[answerCounter] = Integer
								.parseInt(answerStore[answerCounter]);

					}
                    Log.e("TAranfdfsd1", testId + " " + questionTimes[answerCounter] + " " + userId);


				}

				// The remaining test time is shown in quesTimerView, while the page's timeTicked
				// receives the current question's seconds.
				timeText = CommonUtil.formatDuration(millisUntilFinished);
				if (restored) webView.loadUrl("javascript:timeTicked(" + questionTimes[answerCounter] + ")");
				lastQuestionNumber = questionTimes[answerCounter];
				quesTimerView.setText(timeText);
				// For example, a callback with 1,799,400 ms left stores 1799.
				resumeTimeLeft = millisUntilFinished / 1000;
				CommonUtil.log(
						ERROR,
                        "in","onTick sec=" + selectedSection);

				// Writing on every tick keeps the stored time at most a second behind. Per-section
				// mode writes the startTime counter to test_json and the section's remaining
				// seconds to sectional_timing, while the other mode writes resumeTimeLeft to
				// test_json.
				ContentValues cv = new ContentValues();
				if(allowSectionSwitch==0){
					// The clamp stops the counter at 0: a value of 1 becomes 0 and then stays
					// there on later ticks.
					startTime-=1;
					if (startTime<=0){startTime=0;}

					CommonUtil.log(
							ERROR,
                            "in","onTick time=" + startTime);



					cv.put("time_to_resume_test",startTime);

					ContentValues sectionValues = new ContentValues();
						sectionValues.put("time_to_resume_test", resumeTimeLeft);



						database.updateWhere("sectional_timing", sectionValues,
								"test_id = " + sqlLiteral(testId)
										+ " AND user_id =" + sqlLiteral(userId)
										+ " AND section_no = '" + selectedSection + "'",
								null);




				}
				else{
					cv.put("time_to_resume_test", resumeTimeLeft);
				}
				database.updateWhere("test_json", cv, "test_id = "+sqlLiteral(testId)+" AND user_id ="+sqlLiteral(userId), null);

				// The first tick of a fresh open records an initial "u" answer and creates the
				// resume_question row. Clearing firstOpen stops the insert from repeating.
				if (firstOpen) {
					saveScoreNew("u", false, "", 0);
					CommonUtil.log(
							ERROR,
                            "in","onTick");
				ContentValues resumeValues = new ContentValues();
					resumeValues.put("user_id", PrefsHelper.getString(appContext, "user_id"));
					resumeValues.put("test_id", testId);
					resumeValues.put("ans_counter", 0);
					resumeValues.put("section_counter", 0);
					resumeValues.put("insection_counter", 0);


					database.insertRow("resume_question", resumeValues);
					firstOpen = false;
				}
				else {

					// All later ticks return here once pendingIndex has passed 1, so each tick
					// still saves the time above but only one tick restores the position.
					pendingIndex++;
					if (pendingIndex != 1){return;}

				for (String answer : answers) {
				}

				// After 200 ms this reads the three counters from resume_question, copies them
				// into the fields, and moves the page to that question. Integer.valueOf throws if
				// any stored counter is not numeric.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						int ansCounter = Integer.valueOf(database.getFirstColumnValue("resume_question", "ans_counter", "user_id= "+sqlLiteral(userId)+" AND test_id= "+sqlLiteral(testId)));
						int sectionCounter = Integer.valueOf(database.getFirstColumnValue("resume_question", "section_counter", "user_id= "+sqlLiteral(userId)+" AND test_id= "+sqlLiteral(testId)));
						int inSectionCounter = Integer.valueOf(database.getFirstColumnValue("resume_question", "insection_counter", "user_id= "+sqlLiteral(userId)+" AND test_id= "+sqlLiteral(testId)));
						answerCounter = ansCounter;
						sectionIndex = sectionCounter;
						// The local inSectionCounter shadows the field, so the field is reached
						// through TestFragment.this.
						TestFragment.this.inSectionCounter = inSectionCounter;
						if (ansCounter>1){ nextButton2.setEnabled(true);}
						// The label reads like "3 of 20", using questionNumbers at the restored
						// answerCounter and questionsInSection.
						questionView.setText(questionNumbers[answerCounter] + " " + "of" + " " + questionsInSection);
						// The page first gets the section, then resumeTest with all three
						// counters, then questionView, and finally the current language flag.
						webView.loadUrl("javascript:questionInSection(" + sectionIndex + ")");
						webView.loadUrl("javascript:resumeTest(" + answerCounter + ","+sectionIndex+","+TestFragment.this.inSectionCounter+")");
						webView.loadUrl("javascript:questionView(" + sectionIndex + ", " + TestFragment.this.inSectionCounter + ")");
						webView.loadUrl("javascript:toggleLanguage(" + isLanguageSwapped + ")");
						CommonUtil.log(
								ERROR,
                                "resume test case ", "ansCounter " + answerCounter + " sectionCounter " + sectionIndex + " inSectionCounter " + TestFragment.this.inSectionCounter);

					}
					} , 200);
				}

			}
		};

        CommonUtil.log(
                ERROR,
                "Timer",
                "outer sectionCounter=" + sectionIndex);
        // Unless both conditions hold, the timer stays built but unstarted.
        if (!isPausedByUser )
        {
            if( allowSectionSwitch==0  && selectedSection >0 ) {
            testTimer.start();
        }
        }
    }
    /**
     * Replaces any open font dialog and pre-checks the radio button matching the stored
     * selected_font value, where 0 to 3 are known and any other value leaves none checked. Picking
     * a size stores its index, calls applyFontSize and closes the dialog. Because the pre-check
     * runs before the change listener is attached, opening the dialog never saves a size by
     * itself.
     */
    private void showFontDialog() {
        if(fontDialog!=null && fontDialog.isShowing()){
            fontDialog.dismiss();
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View custom_dialog = inflater.inflate(
                R.layout.show_font_dialog,
                null);
        CustomTextviews cross_icon=(CustomTextviews)custom_dialog.findViewById(R.id.cross_icon);
        // The close control uses the icon font so its text shows as an icon glyph.
        cross_icon.setTypeface(CommonUtil.getFontTypeface(
                getActivity(),
                CommonUtil.FontType.ICON_FONT));

        RadioGroup group = (RadioGroup)custom_dialog.findViewById(R.id.font_group);
        RadioButton radioSmall = (RadioButton) custom_dialog.findViewById(R.id.very_small);
        RadioButton radioMedium = (RadioButton) custom_dialog.findViewById(R.id.small);
        RadioButton radioLarge = (RadioButton) custom_dialog.findViewById(R.id.normal);
        RadioButton radioExtra = (RadioButton) custom_dialog.findViewById(R.id.large);
        int fontSelected=PrefsHelper.getInt(
                getActivity(),
                "selected_font");
        if(fontSelected==0){
            radioSmall.setChecked(true);
        }
        else if(fontSelected==1){
            radioMedium.setChecked(true);
        }
        else if(fontSelected==2){
            radioLarge.setChecked(true);
        }
        else if(fontSelected==3){
            radioExtra.setChecked(true);
        }
        alertDialog.setView(custom_dialog);
        fontDialog = alertDialog.create();
        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fontDialog.dismiss();
            }
        });

        // Ids map to stored indexes as very_small 0, small 1, normal 2 and large 3; the preference
        // is written before applyFontSize runs.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.very_small:

                        PrefsHelper
                                .putInt(getActivity(),
                                        "selected_font",0);
                        applyFontSize();

                        fontDialog.dismiss();
                        break;
                    case R.id.small:

                        PrefsHelper
                                .putInt(getActivity(),
                                        "selected_font", 1);
                        applyFontSize();

                        fontDialog.dismiss();
                        break;
                    case R.id.normal:

                        PrefsHelper
                                .putInt(getActivity(),
                                        "selected_font", 2);
                        applyFontSize();
                        fontDialog.dismiss();

                        break;
                    case R.id.large:

                        PrefsHelper
                                .putInt(getActivity(),
                                        "selected_font", 3);
                        applyFontSize();
                        fontDialog.dismiss();
                        break;
                }
            }
        });
        fontDialog.show();

    }

    /**
     * Wraps the value in single quotes and doubles any quote inside it, for example it's becomes
     * 'it''s'. String.valueOf turns null into the text null, so this never receives a null
     * reference.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

/*
 * Runs a test screen whose questions are rendered in a WebView, driven from Java through
 * javascript: URLs. Answers, review flags and result states sit in parallel arrays indexed by
 * absolute question position, which is the section's first index from rollbackFrom plus the
 * position within the section. Section moves set answerCounter and inSectionCounter, save them to
 * the resume_question table and call the page's counter functions in a fixed order. The palette
 * builders read these arrays and the question_not_visited table to produce DialogItem rows. Each
 * dialog field is shared by its show and dismiss helpers, and onCreate must run first because it
 * sets database.
 */

	String userId2;
	protected double[] marksScored;
	String lastAnswer2 = "0";
	int backPressCount = 0;
	protected boolean fragmentReady = true;
	public boolean isReviewMode;
	ToggleButton toggleButton;
	ImageView imageView;
	ArrayList<String> sectionNames = new ArrayList<String>();
	private int lastAnswerIndex = 0;
	private int correctCount = 0;
	private int answeredMarkReviewCount = 0;

	public String passageText;
	public boolean fontApplied = false;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		this.appContext = context;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentReady = true;

		// Every later query and resume update goes through this handle, so nothing that touches
		// database may run before onCreate.
		database = CommonUtil.getDatabase(getActivity());


	}

	/**
	 * @param item
	 * @return ArrayList of DialogItem
	 */
	@SuppressWarnings("static-access")
	private ArrayList<DialogItem> buildQuestionItems(int item) {
		// The counters are fields and are incremented in the loop, so they must be zeroed here or
		// they would add to the totals of the previous call.
		answeredMarkReviewCount = 0;
		correctCount = 0;
		answeredCount = 0;
		lastAnswerIndex = 0;

		ArrayList<DialogItem> items = new ArrayList<DialogItem>();
		loadSection(item);
		int total = questionsInSection;
		String[] qNums = new String[total];
		Integer[] notVisitedArr = new Integer[total];

		// Both values begin at the section's first absolute index: sndx stays fixed as the array
		// offset, while secLastAttempt grows to make titles. If rollbackFrom(item) returns 20,
		// answers[20] is read for i=0 and the title is "Question 21".
		int secLastAttempt = rollbackFrom(item);
		int sndx = rollbackFrom(item);


		try {
			String whereClause = null;

			// Filters on sectionIndex rather than item, so the not-visited positions come from the
			// section that is current when this runs.
			whereClause="test_id = '" + testId + "' AND user_id = '" + userId2 + "' AND section_no = '"+sectionIndex+"'";
			notVisitedArr = database.getDistinctIntegers(false, "question_not_visited", "ans_counter",whereClause , "id");

			CommonUtil.log(LogLevel.ERROR, "values ", "not_visited_array" + notVisitedArr.length);
			notVisitedCount = notVisitedArr.length;
		} catch (Exception e) {
			// If the query fails, notVisitedCount falls back to 1.
			notVisitedCount = 1;
		}

		try {
			for (int i = 0; i < questionsInSection; i++) {
				DialogItem dialogItem = new DialogItem();
				if (canSave) {
					// Each attempted answer adds one to answeredCount here; the
					// answered-and-marked check below may take it back out.
					if (answers[sndx + i].equalsIgnoreCase("u")) {
						dialogItem.setStatusHtml("<img src=\"unattempted\">");
					} else {
						dialogItem.setStatusHtml("<img src=\"attempted\">");
						dialogItem.setAttempted(1);
						answeredCount++;

					}
					// A position counts as not visited only when it is listed in the table, has no
					// answer and has no flag; lastAnswerIndex counts these positions.
					for (int j = 0; j < notVisitedArr.length; j++) {

						if (i == notVisitedArr[j] && answers[sndx + i].equalsIgnoreCase("u") && answeredFlags[sndx + i] == false) {
							CommonUtil.log(LogLevel.ERROR, "GetQuestionInfo ", "setSelectionBool " + isLocked);
							dialogItem.setNotVisited(1);
							dialogItem.setPosition(i);
							lastAnswerIndex = lastAnswerIndex + 1;
						}
					}
					// A flagged but unanswered question is counted in correctCount and shows the
					// flag icon.
					if (answeredFlags[sndx + i] == true && answers[sndx + i].equalsIgnoreCase("u")) {
						dialogItem.setFlagIcon(R.drawable.flag);

						dialogItem.setMarked(1);
						correctCount = correctCount + 1;
					} else {
						dialogItem.setMarked(0);
						dialogItem.setFlagIcon(0);
					}
					// Answered and flagged questions leave answeredCount and go into
					// answeredMarkReviewCount, so each question lands in only one bucket. Example:
					// an answered, flagged question adds 1 at the attempted branch and removes 1
					// here, for a net 0 and one mark-review.
					if (!answers[sndx + i].equalsIgnoreCase("u") && answeredFlags[sndx + i] == true) {
						answeredMarkReviewCount = answeredMarkReviewCount + 1;
						answeredCount = answeredCount - 1;
						dialogItem.setAnsweredMarked(1);
					} else {
						dialogItem.setAnsweredMarked(0);
					}
				} else {

					// Result mode uses the stored state codes instead of answers, and the flag
					// icon is still shown for flagged questions.
					if (answerStates[sndx + i] == 0) {
						dialogItem.setStatusHtml("<img src=\"unattempted\">");
					} else if (answerStates[sndx + i] == 1) {
						dialogItem.setStatusHtml("<img src=\"check\">");


					} else if (answerStates[sndx + i] == 2) {
						dialogItem.setStatusHtml("<img src=\"wrong\">");

					}


					if (answeredFlags[sndx + i] == true) {
						dialogItem.setFlagIcon(R.drawable.flag);

					} else {
						dialogItem.setFlagIcon(0);
					}

				}

				// Incremented before use, so titles are 1-based and continue across sections
				// instead of restarting at 1.
				secLastAttempt = secLastAttempt + 1;
				items.add(dialogItem);
				qNums[i] = "Question " + secLastAttempt;
				dialogItem.setTitle(qNums[i]);
			}
			CommonUtil.log(LogLevel.ERROR, "no_answered ", "" + (lastAnswerIndex) + " totalQuestionsInSection" + questionsInSection + " not_visited_count " + notVisitedCount + " answered " + answeredCount);

		} catch (Exception ex) {
			ex.printStackTrace();
			Log.e("error ", "throwable ", ex);
		}
		rollbackFrom(item);
		return items;
	}

	/*
	 * Populates the dialog box using array of Dialog Item
	 */
	private ArrayList<DialogItem> buildSectionItems() {

		// Counts attempted questions per section over the range from rollbackFrom(i) up to
		// rollbackFrom(i)+questionsInSection. Example: a section starting at 10 with 5 questions
		// and two non-"u" answers in answers[10..14] gets attempted 2.
		ArrayList<DialogItem> items = new ArrayList<DialogItem>();
		String[] qNums = new String[sectionCount];
		int[] attempted = new int[sectionCount];
		try {
			for (int i = 0, j = 0, k = 0, strt = 0, end = 0; i < answers.length; i++) {
				qNums[i] = String.valueOf(sectionNames.get(i));
				loadSection(i);
				end = rollbackFrom(i) + questionsInSection;
				strt = rollbackFrom(i);
				for (j = strt, k = strt; j < end; j++, k++) {
					if (answers[k].equalsIgnoreCase("u")) {
						attempted[i] = attempted[i] + 0;
					} else {
						attempted[i] = attempted[i] + 1;
					}

				}
			}

		} catch (Exception ex) {

		}





		// Builds one row per section. total comes from the section's "questions" value while
		// sectionIndex < sectionCount, otherwise from questionsInSection, and stays 0 if the JSON
		// read fails.
		for (int i = 0; i < sectionCount; i++) {
			DialogItem dialogItem = new DialogItem();
			dialogItem.setTitle( "<b>" + qNums[i] + "</b>");
			int total = 0;
			JSONObject sectionObj = null;
			try {
				sectionObj = sectionsArray.getJSONObject(i);

				if(sectionIndex<sectionCount){
					total = sectionObj.getInt("questions");

				}
				else{
					total=questionsInSection;
				}
			} catch (Exception e) {
			}
			// Produces text such as "Attempted 2/5" in the fixed colour.
			dialogItem.setStatusHtml("<font color=\"#00b5d9;\">Attempted " + String.valueOf(attempted[i]) + "/" + String.valueOf(total) + "</font>");
			items.add(dialogItem);

		}

		return items;
	}

	public void showPassage2(String passage) {

		// The passage goes through fixLocalLinks before it is loaded with an empty base URL.
		String escapedPassage = fixLocalLinks(passage);
		AlertDialog.Builder passageBuilder = new AlertDialog.Builder(getActivity());
		passageBuilder.setCancelable(true);
		passageView = new WebView(getActivity());
		// Returning true consumes the long press, so the WebView starts no text selection or
		// context menu.
		passageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Return true to indicate that the event has been handled
				return true;
			}
		});
		passageView.setLongClickable(false);
		passageBuilder.setView(passageView);
		passageView.getSettings().setBuiltInZoomControls(true);
		passageView.loadDataWithBaseURL("", escapedPassage + "<br/>", "text/html", null, "");
		passageBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});
		AlertDialog passageDialog = passageBuilder.create();
		// The title reads questionNumbers at answerCounter, so that array must be filled and cover
		// the current absolute position before a passage is shown.
		passageDialog.setTitle("Passage for Question No. " + questionNumbers[answerCounter]);
		passageDialog.show();
		Button nbutton = passageDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		nbutton.setAllCaps(false);
	}

	private void dismissInstructionDialog() {
		try {
			// dismiss can throw when the dialog's window is already gone; the finally block always
			// clears the field so the next show starts fresh.
			if (fontDialog != null && fontDialog.isShowing()) {
				fontDialog.dismiss();
			}
		} catch (final IllegalArgumentException iae) {
			iae.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			fontDialog = null;
		}
	}

	private void dismissInfoDialog() {
		try {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			dialog = null;
		}
	}

	private void dismissAlertDialog() {
		try {
			if (exitDialog != null && exitDialog.isShowing()) {
				exitDialog.dismiss();
			}
		} catch (final IllegalArgumentException iae) {
			iae.printStackTrace();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			exitDialog = null;
		}
	}


	/**
	 * Builds and shows the instruction dialog from dataObj. As a side effect it also sets
	 * sectionCount and totalQuestions, which the palette and section code read later.
	 */
	private void showInstructionDialog(JSONObject dataObj) {
		if (fontDialog != null && fontDialog.isShowing()) {
			fontDialog.dismiss();
		}
		AlertDialog.Builder builder;
		SectionItem sectionItem;
		builder = new AlertDialog.Builder(appContext);
		View layout = LayoutInflater.from(appContext).inflate(R.layout.instruction_dialog_layout, null);
		CustomTextviews crossIcon = (CustomTextviews) layout.findViewById(R.id.cross_icon);
		crossIcon.setTypeface(CommonUtil.getFontTypeface(getActivity(), CommonUtil.FontType.ICON_FONT));
		TextView testName= (TextView) layout.findViewById(R.id.nametest);
		TextView testTime= (TextView) layout.findViewById(R.id.timetotal);
		CommonUtil.applyFont(getActivity(), testName, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
		CommonUtil.applyFont(getActivity(), testTime, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);

		ListView sectionList = (ListView) layout.findViewById(R.id.section_list);
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.test_info_footer, null);
		view.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.white));
		Button startButton = (Button) view.findViewById(R.id.startbtn);
		TextView tv_switchInst = (TextView) view.findViewById(R.id.tv_switchInst);

		// When allowSectionSwitch is 0, the footer shows the note about section switching; the
		// start button is always hidden here.
		if(allowSectionSwitch == 0){
			tv_switchInst.setVisibility(View.VISIBLE);
		}else{
			tv_switchInst.setVisibility(View.GONE);
		}
		startButton.setVisibility(View.GONE);
		TextView markingScheme1 = (TextView) view.findViewById(R.id.markingScheme1);
		// Passing false makes the footer non-selectable, so it does not act as a list row.
		sectionList.addFooterView(view, null, false);
		JSONObject object = new JSONObject();
		try {
			// From API N on, fromHtml needs an explicit mode flag; older versions use the
			// one-argument form.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
				object = dataObj;
				markingScheme1.setText(Html.fromHtml(object.getString("instruction"), Html.FROM_HTML_MODE_LEGACY));
			} else {
				object = dataObj;
				markingScheme1.setText(Html.fromHtml(object.getString("instruction")));
			}
			sectionCount = Integer.parseInt(object.getString("totalsections"));
			String totalTime = CommonUtil.formatMinutesToHours("" + object.getLong("total_time_in_sec"));
			String name = object.getString("test_name");
			totalQuestions = Integer.parseInt(object.getString("totalquestions"));
			testName.setText(name);
			testTime.setText(totalTime);
			JSONArray sectionArray = object.getJSONArray("sections");
			int c = sectionArray.length();
			ArrayList<SectionItem> sectionItems = new ArrayList<SectionItem>();
			JSONObject innerObj;
			String sectionTitle;
			for (int i = 0; i < c; i++) {
				innerObj = sectionArray.getJSONObject(i);
				sectionItem = new SectionItem();
				// Section rows are numbered from 1, for example "Sec 1: " followed by the section
				// name.
				sectionTitle = "Sec " + (i + 1) + ": " + innerObj.getString("name");
				sectionItem.setName(sectionTitle);
				sectionItem.setQuestions(innerObj.getString("questions"));
				sectionItem.setSectionMarks(innerObj.getString("section_marks"));
				sectionItem.setNegativeMarking(innerObj.getString("negative_marking"));
				sectionItem.setTime(CommonUtil.formatSecondsToTime("" + innerObj.getString("time_sec")));
				sectionItems.add(sectionItem);
			}

			sectionList.setAdapter(new SectionsAdapter(getActivity(), sectionItems, allowSectionSwitch));

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		builder.setView(layout);
		fontDialog = builder.create();
		crossIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fontDialog.dismiss();
			}
		});

		fontDialog.show();
	}

	@SuppressWarnings("static-access")
	public void moveToSection(int selected) {
		// cameToResume works as a one-shot flag: the first move of a resumed test restores the
		// stored in-section position and clears it.
		if (cameToResume) {
			cameToResume = false;
			inSectionCounter=resumeSection;

		}
		CommonUtil.log(LogLevel.ERROR, "moveSectionQuestion test fragment", "inner side ansCount " + inSectionCounter + " " + selected + " resumeInSection=" +resumeSection );
		// onNextClicked later sees this count, sets isFirstLoad and resets the count to 0.
		backPressCount = backPressCount + 1;
		contentView.setVisibility(View.GONE);
		sectionIndex = selected;
		int section = selected;
		int sec_start = rollbackFrom(section);
		int sec_length = 0;

		try {
			JSONObject sectionObj = sectionsArray.getJSONObject(section);

			if (sectionIndex < sectionCount) {
				sec_length = sectionObj.getInt("questions");
			} else {
				sec_length = questionsInSection;
			}
		} catch (Exception e) {
			Log.e("questionTrack Exception", " = " + e.toString());
		}
		/* create an array for this range of questionNums
		 * e.g questionNums[0]=section_start; questionNums[1]=section_start+1
		 */
		int questionNums[] = new int[sec_length];
		// Fills 1-based absolute numbers; a section starting at 20 with 3 questions gives 21, 22,
		// 23.
		for (int i = 0; i < sec_length; i++) {
			sec_start = sec_start + 1;
			questionNums[i] = sec_start;
		}

		sectionIndex = selected;

		// The page receives the section first, then the absolute counter, the in-section counter
		// and finally questionView, so the counters are set before the question is drawn.
		webView.loadUrl("javascript:updateSectionCounter(" + sectionIndex + ")");

		webView.loadUrl("javascript:questionInSection(" + sectionIndex + ")");


		isFirstLoad = true;
		// allowNavigation is false only until the first call finishes, so the first call keeps the
		// resumed in-section position and later calls start the section at its first question.
		if (allowNavigation) {
			currentSection = 0;
			inSectionCounter = 0;
		}
		// Example: when rollbackFrom returns 20 and inSectionCounter is 4, answerCounter becomes
		// 24.
		answerCounter = rollbackFrom(sectionIndex) + inSectionCounter;

		CommonUtil.log(LogLevel.ERROR, "moveSectionQuestion test ", "" + (rollbackFrom(sectionIndex) + " ansCounter " + answerCounter));
		webView.loadUrl("javascript:updateAnsCounter(" + answerCounter + ")");




		nextButton2.setEnabled(true);

		webView.loadUrl("javascript:updateInSectionCounter(" + inSectionCounter + ")");
		webView.loadUrl("javascript:questionView(" + sectionIndex + "," + inSectionCounter + ")");

		// Saves the position for this user and test so the same question can be reopened later.
		ContentValues contentValues = new ContentValues();
		contentValues.put("ans_counter", answerCounter);
		contentValues.put("section_counter", sectionIndex);
		contentValues.put("insection_counter", inSectionCounter);
		database.updateWhere("resume_question", contentValues, "user_id= ? AND test_id= ?", new String[] { userId2, testId });


		allowNavigation = true;
	}


	/*
	 * this method is used to increase questionNumber and to call the webview java
	 * script method to initialize the web view
	 */
	public void onNextClicked() {

		// When section switching is disallowed and isReviewMode is set, Next asks for confirmation
		// instead of advancing. "No" cancels the timer and opens the section change, while "Yes"
		// saves the score in the page and moves back into selectedSection.
		if(allowSectionSwitch == 0 && isReviewMode){
			CommonUtil.log(LogLevel.ERROR,"TVFND", "next inside");

			CommonUtil.showCustomDialog(getActivity(), "", "The actual test takes you to first question of current section.",
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (testTimer != null) testTimer.cancel();
							onTimerFinished(false);
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							CommonUtil.dismissAlertDialog();

							CommonUtil.log(LogLevel.ERROR, "JS", "move_section=" + selectedSection);
							webView.loadUrl("javascript:saveScore()");
							moveToSection(selectedSection);
						}
					},
					2, "No, move to next section", "Yes, move to first question", 0);


		}
		else{
			// Media is released on every Next; type 36 calls it a second time, and for type 25 the
			// chronometer is also stopped and hidden.
			releaseMedia();
			if (backPressCount > 0) {
				isFirstLoad = true;
				backPressCount = 0;
			}
			if (questionType == 36)
				releaseMedia();
			if (questionType == 25) {
				if (chronometer != null) {
					chronometer.stop();
					chronometer.setVisibility(View.GONE);
				}
			}

			// With several sections, advancing continues through the UrlChecker callback on this
			// fragment; otherwise the page's next() runs directly after currentSection is
			// incremented.
			if (hasMultipleSections) {
				UrlChecker urlChecker = new UrlChecker(getActivity(), CommonUtil.getServicesUrl(getActivity()), this);
				urlChecker.execute();
			} else {
				currentSection += 1;
				webView.loadUrl("javascript:next()");
			}

			// The Next button stays enabled unless the stored main_cat_id matches this one value.
			if (!PrefsHelper.getString(getActivity(), "main_cat_id").equalsIgnoreCase("107197")) {
				nextButton2.setEnabled(true);
			} else
				nextButton2.setEnabled(false);
			CommonUtil.hideKeyboard(getActivity());
		}
	}
	

/*
 * Runs one timed test screen. Section data comes from a JSON sections array, and the questions are
 * shown in a WebView driven by javascript: URLs. loadSection copies one section's values into
 * shared fields. startCountdown plays a beep and starts a per-section timer that presses
 * nextButton when it runs out. showSectionDialog builds a palette dialog with a section spinner
 * and a question grid; tapping the grid moves the WebView to that question and stores the position
 * in the resume_question table. markQuestionVisited records each visited question once, keyed by
 * test, user, section and question.
 */
    public TextView  timerText;
    /**
     * A grid tap sets this to the position within the section, and markQuestionVisited stores this
     * value, not its ansCount argument, as ans_counter.
     */
    public int       currentSection;
    protected String sectionName;
    protected int sectionMode;
    protected boolean isLoading;
    protected boolean htmlMode = false;

    /**
     * Holds the formatted section duration built by loadSection from time_sec.
     */
    protected String categoryName;

    AnimationDrawable blinkAnimation = null;


    ImageView leftArrow;
    int         currentIndex      = 0;

    /**
     * A spinner section change sets this to false, which stops markQuestionVisited from showing
     * its switching notice.
     */
    public boolean isTimerEnabled = true;


    /**
     * Checks whether a matching row exists before inserting, so repeated visits to one question
     * leave a single row. The category id is read from preferences at call time.
     */
    public void markQuestionVisited(int questionId, int sectionNo, int ansCount) {
        // marks given question as visited when it is marked as visited. for resume purposes
        ContentValues currentTestEntry = new ContentValues();
        currentTestEntry.put("test_id", testId);
        currentTestEntry.put("question_id", questionId);
        currentTestEntry.put("section_no", sectionNo);
        currentTestEntry.put("ans_counter", currentSection);
        currentTestEntry.put("user_id", userId2);
        currentTestEntry.put("cat_id", PrefsHelper.getString(getActivity(), "main_cat_id"));

        // This log line runs the same count query as the check below, so every call hits the table
        // twice.
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "quesNotVisited ", " ansCount " + currentSection + " again count " + database.countRows("question_not_visited", "test_id = '" + testId + "' AND user_id = '" + userId2 + "' AND question_id = '" + questionId + "' AND section_no = '" + sectionNo + "'"));
        if (database.countRows("question_not_visited", "test_id = '" + testId + "' AND user_id = '" + userId2 + "' AND question_id = '" + questionId + "' AND section_no = '" + sectionNo + "'") == 0) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "quesNotVisited ", "quesNotVisited if");
            database.insertRow("question_not_visited", currentTestEntry);
        }

        // The notice appears only while the timer flag is on and switching is allowed. sectionNo
        // must be a valid index into sectionNames, or get throws.
        if(isTimerEnabled)
        {
            if(allowSectionSwitch == 1)
            {
                CommonUtil.showDialog(getActivity(), "Information", "Switching to " + sectionNames.get(sectionNo), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the dialog through the shared alertDialog field that showDialog
                        // fills.
                        CommonUtil.alertDialog.dismiss();
                    }
                }, 1);
            }
        }
    }

    /**
     * Posts to a Handler on the calling thread's looper, so the 3000 ms delay and the whole timer
     * setup run on that thread.
     */
    public void startCountdown(JSONObject sectionObj)
    {
        // delay execution for 3000 milliseconds
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // If isDetached() returns true, nothing below runs: no beep, no timer, and the arrow and
                // animation are left as they are.
                if (isDetached()) { return; }
                // play the beep
                player = MediaPlayer.create(getActivity(), R.raw.beep);
                player.setAudioStreamType(AudioManager.STREAM_MUSIC);
                player.start();
                timerText.setVisibility(View.VISIBLE);
                // start timer
                try
                {
                    // time2 is a string of seconds, so "90" gives a 90,000 ms countdown that ticks
                    // about once a second.
                    sectionTimer = new CountDownTimer(Long.parseLong(sectionObj.getString("time2")) * 1000L, 1000) {
                        // When the time runs out, this stops any recording, hides the arrow, stops
                        // the blink, then calls performClick on nextButton so the test moves on as
                        // if the user had tapped it.
                        public void onFinish() {
                            timerText.setVisibility(View.VISIBLE);
                            hasSubmitted = false;
                            try
                            {
                                // MediaRecorder.stop throws if recording never started, so the
                                // failure is caught and printed and the finish steps still run.
                                if(recorder != null)
                                    recorder.stop();
                            }catch(Exception e){
                                e.printStackTrace();
                            }
                            leftArrow.setVisibility(View.GONE);
                            blinkAnimation.stop();
                            nextButton.performClick();
                        }
                        public void onTick(long millisUntilFinished) {
                            try {
                                timerText.setText(CommonUtil.formatDuration(millisUntilFinished));
                                // time2 is parsed again on every tick. A JSONException is only
                                // printed, and the time set above stays on screen.
                                if ((millisUntilFinished >= (Long.parseLong(sectionObj.getString("time2")) * 1000L))) {
                                    sectionTimer.cancel();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }catch(Exception e){}
                // leftArrow and blinkAnimation are used here without null checks, so both must be
                // assigned before the delay ends.
                leftArrow.setVisibility(View.VISIBLE);
                blinkAnimation.start();
                hasSubmitted = true;
            }
        }, 3000);
    }

    /**
     * getJSONObject runs before the bound check, so an index past the array throws; the error is
     * only printed and the fields keep their old values. For example, time_sec 120 makes
     * categoryName formatDuration(120000).
     */
    protected void loadSection(int sectNo) {
        try {
            JSONObject json = sectionsArray.getJSONObject(sectNo);
            if (sectNo < sectionCount) {
                sectionName = json.getString("name");
                lastTickTime = json.getLong("time_sec");
                sectionMode = json.getInt("section_no");
                correctMarks = json.getDouble("correct");
                elapsedSeconds = json.getDouble("incorrect");
                categoryName = CommonUtil.formatDuration(lastTickTime * 1000L);
                questionsInSection = json.getInt("questions");
                questionArray = json.getJSONArray("question_array");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a palette dialog for section sectNo. The layout is inflated from appContext, while the
     * font lookups and showDialog use getActivity.
     */
    public void showSectionDialog(int sectNo) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "questionTrack test fragment", "inner side ");
        dismissInfoDialog();
        // Counters are reset or bumped on every open, even if building the dialog later fails.
        notVisitedCount = 0;
        backPressCount++;

        // contentView is hidden before the dialog is built.
        contentView.setVisibility(View.GONE);

        sectionIndex = sectNo;

        // The grid numbering continues from the value rollbackFrom returns for this section.
        int questionCounter = rollbackFrom(sectNo);

        int quesCount = 0;
        try
        {
            JSONObject jsonObject = sectionsArray.getJSONObject(sectNo);
            if (sectionIndex < sectionCount) {
                quesCount = jsonObject.getInt("questions");
            } else {
                quesCount = questionsInSection;
            }
        }catch(Exception e){
            Log.e("questionTrack Exception",  " = " + e.toString());
            quesCount = 0;
        }
        // For example, if rollbackFrom returns 10 and the section has 3 questions, the array holds
        // 11, 12 and 13. If the section lookup fails, quesCount is 0 and the array is empty.
        int[] questionArr = new int[quesCount];

        for (int j = 0; j < quesCount; j++)
        {
            questionArr[j] = ++questionCounter;
        }

        /** Custom dialog */
        dialog = new Dialog(appContext, R.style.CustomDialog);
        LayoutInflater inflater = LayoutInflater.from(appContext);
        View view = inflater.inflate(R.layout.list_dialog_view_design, null);

        TextView round_answer_text = view.findViewById(R.id.round_answer_text);
        TextView round_not_answer_text = view.findViewById(R.id.round_not_answer_text);
        TextView round_not_visited_text = view.findViewById(R.id.round_not_visited_text);
        TextView round_mark_review_text = view.findViewById(R.id.round_mark_review_text);
        TextView round_answer_mark_review_text = view.findViewById(R.id.round_answer_mark_review_text);
        TextView section_name_text = view.findViewById(R.id.section_name_text);
        CustomTextviews cross_icon = view.findViewById(R.id.cross_icon);
        cross_icon.setTypeface(CommonUtil.getFontTypeface(getActivity(), CommonUtil.FontType.ICON_FONT));
        TextView answer_text = view.findViewById(R.id.answer_text);
        TextView not_answer_text = view.findViewById(R.id.not_answer_text);
        TextView not_visited_text = view.findViewById(R.id.not_visited_text);
        TextView mark_review_text = view.findViewById(R.id.mark_review_text);
        TextView mark_ans_review_text = view.findViewById(R.id.mark_ans_review_text);
        Spinner spinner = view.findViewById(R.id.section_spinner_palette);
        try
        {
            if (this.sectionNames == null) {
                this.sectionNames = new ArrayList<>();
            }
            // Uses the application-wide instance when the fragment is detached, so the adapter
            // still gets a context.
            Context safeCtx = (getActivity() == null) ? TCYClassrooms.getInstance() : (Context) getActivity();
            // Drop-down rows are drawn in black and the closed spinner text in white.
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(safeCtx, R.layout.spiner_test, this.sectionNames) {
                @Override
                public View getDropDownView(int position, View convertView, ViewGroup parent) {
                    TextView v = (TextView) super.getDropDownView(position, convertView, parent);
                    v.setTextColor(ContextCompat.getColor((getActivity() == null) ? TCYClassrooms.getInstance() : (Context) getActivity(), R.color.black));
                    return v;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    TextView v = (TextView) super.getView(position, convertView, parent);
                    v.setTextColor(ContextCompat.getColor((getActivity() == null) ? TCYClassrooms.getInstance() : (Context) getActivity(), R.color.white));
                    return v;
                }
            };
            // The touch listener returns true for every event, so the spinner never opens. On
            // ACTION_DOWN it only shows the exam-pattern message.
            if(allowSectionSwitch == 0)
            {
                spinner.setClickable(false);
                spinner.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if(event.getAction() == MotionEvent.ACTION_DOWN)
                        {
                            CommonUtil.log(CommonUtil.LogLevel.ERROR, "onTouch1", "click");
                            CommonUtil.showDialog(getActivity(), "", "In line with the actual exam pattern, you cannot switch to next section until current section time is over.", new View.OnClickListener() {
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
            arrayAdapter.setDropDownViewResource(R.layout.spinner_row);
            spinner.setAdapter(arrayAdapter);
            spinner.setDropDownWidth(300);
            // The selection is set before the listener is attached. A later event for this same
            // position is ignored by the sectNo check below.
            spinner.setSelection(sectNo);
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                    // Only a different section triggers the switch. It turns off the timer notice,
                    // moves to that section, mirrors the choice in sectionSpinner, closes the
                    // dialog and sets isLocked.
                    if (sectNo != position) {
                        isTimerEnabled = false;
                        moveToSection(position);
                        selectedSection = position;
                        sectionSpinner.setSelection(position);
                        dialog.dismiss();
                        isLocked = true;
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                            }
                        }, 1000);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });

        }
        catch(Exception ex)
        {
            try
            {
                // If any step of the spinner setup throws, this message is shown, and tapping its
                // button finishes the activity when one is attached.
                CommonUtil.showDialog(appContext, "", "Something went wrong. Please try later", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.dismissAlertDialog();
                        if(getActivity() != null)
                            getActivity().finish();
                    }
                }, 1);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        // set the custom dialog components - ansnwered, unanswered, not viewed, buttons, ...
        questionGrid = view.findViewById(R.id.dialog_list);
        // At this point sectionIndex equals sectNo, so the grid lists this section's questions.
        DialogAdapter adapter = new DialogAdapter(appContext, buildQuestionItems(sectionIndex));
        questionGrid.setAdapter(adapter);

        round_answer_text.setText("" + answeredCount);
        round_not_answer_text.setText("" + lastAnswerIndex);
        // For example, with 20 questions and notVisitedCount of 5, this shows 15. Since
        // notVisitedCount was reset above, it shows the full count unless buildQuestionItems
        // changes it.
        round_not_visited_text.setText("" + (questionsInSection - notVisitedCount));
        round_mark_review_text.setText("" + correctCount);
        round_answer_mark_review_text.setText("" + answeredMarkReviewCount);

        CommonUtil.applyFont(appContext, answer_text, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(appContext, not_answer_text, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(appContext, not_visited_text, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(appContext, mark_review_text, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(appContext, mark_ans_review_text, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        CommonUtil.applyFont(appContext, section_name_text, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.BOLD);

        // click listener for question grid
        questionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The field is public and shared, so it is reset to this dialog's section before the
            // page calls use it.
            sectionIndex = sectNo; // update the section number
            webView.loadUrl("javascript:updateSectionCounter(" + sectionIndex + ")");
            webView.loadUrl("javascript:questionInSection(" + sectionIndex + ")");

            inSectionCounter = position;
            // This overwrites the earlier 0, so currentSection ends up as the tapped position.
            currentSection = 0;
            currentSection = position;
            // For example, if rollbackFrom(1) returns 25 and the user taps position 3,
            // answerCounter becomes 28.
            answerCounter = rollbackFrom(sectionIndex) + inSectionCounter;

            // update answer counter in bottom
            webView.loadUrl("javascript:updateAnsCounter(" + answerCounter + ")");

            // The page calls run in this order: section, answer counter, in-section counter, then
            // the question view.
            nextButton2.setEnabled(true);
            // update the bottom text of insection counter
            webView.loadUrl("javascript:updateInSectionCounter(" + inSectionCounter + ")");
            webView.loadUrl("javascript:questionView(" + sectionIndex + "," + inSectionCounter + ")");

            // Stores the new position in this user's resume row for this test, so the test can
            // reopen at the tapped question.
            ContentValues activeEntry = new ContentValues();
            activeEntry.put("ans_counter", answerCounter);
            activeEntry.put("section_counter", sectionIndex);
            activeEntry.put("insection_counter", inSectionCounter);
            database.updateWhere("resume_question", activeEntry, "user_id= '" + userId2 + "' AND test_id= '" + testId + "'", null);

            dialog.dismiss();
            }

        });

        // The content is set after the grid listener is attached, and the close icon's listener
        // follows.
        dialog.setContentView(view);

        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // show dialog

        if (dialog != null && (dialog.isShowing() == false))
            dialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // The evaluate item is hidden when switching is not allowed, even though the menu is still
        // inflated.
        if (!htmlMode && canSave) {
            menuInflater.inflate(R.menu.testviewmenudesign, menu);
            MenuItem item = menu.findItem(R.id.evaluate_test);
            if(allowSectionSwitch == 0)
            {
                item.setVisible(false);
            }
        }
    }

    /**
     * Only writes a log line.
     */
    public void saveScore2(int serNo, int quesId)
    {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "saveScore", "called in questionView");
    }

    /**
     * Inflates without attaching to the container, creates the loading dialog from the fragment's
     * context, and clears the loading flag.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.testnew_design, container, false);
        loadingDialog = new Dialog(getContext());
        isLoading = false;

        return view;
    }

/*
 * Runs a timed test screen: it shows question content in a WebView and keeps each question's
 * answer, mark flag and time in arrays indexed by question position across the whole test.
 * Progress is saved to the local TestDatabase table resume_test, but only while saveProgress and
 * canSave are both true. When the test ends, summary and per-question rows go to test_info and
 * test_details, and results are uploaded when a network is available. Lifecycle calls pair up:
 * onResume registers resultReceiver for upload and connectivity broadcasts, onPause unregisters
 * it, and onStop releases audio and cancels the question timer.
 */
	/**
	 * Time gathered for the current question since its last save; saveQuestionState writes it and
	 * then resets it to zero after updating an existing row.
	 */
	int timeSpent = 0;
	/**
	 * Holds one entry per question in the whole test; the seeding loops read indices 0 to
	 * totalQuestions - 1, so it needs at least totalQuestions entries.
	 */
	public String[] answerGiven;
	public EditText answerField;
	public TextView resultView;


	public int questionIndex = 0;
	public String language;

	/**
	 * Both saveProgress and canSave must be true before any resume_test write happens; canSave
	 * also decides whether the section dialog shows its buttons.
	 */
	protected boolean saveProgress = true;



	public TextView infoView;
	public String stampTime;
	public int attemptedCount = 0;
	String extraText;
	public Long[] remainingTimes;
	RelativeLayout rootLayout;
	public static String[] savedStrings;



	/**
	 * Stays empty until loadAudioTest reads ttakenId from the launching intent.
	 */
	String takenId = "";


	public String fixLocalLinks(String text) {
		return text.replace("\\\"", "\"").replace("\\'", "'").replace("\\'", "'")
				.replace("/onlinetest/onlinetest", "/onlinetest").replace("/onlinetest/../..", "/onlinetest")
				.replace("src=/", "src=file://" + CommonUtil.getExternalDirPath(getActivity()))
				.replace("src=http://www.testportal.example/",
						"src=file://" + CommonUtil.getExternalDirPath(getActivity()))
				.replace("http://testportal.example/",
						"file://" + CommonUtil.getExternalDirPath(getActivity()))
				.replace("src=/", "src=file://" + CommonUtil.getExternalDirPath(getActivity()))
				.replace("src=\"/", "src=\"file://" + CommonUtil.getExternalDirPath(getActivity()));
	}

	/**
	 * String.valueOf turns null into the text null, and sqlEscapeString wraps the value in single
	 * quotes and doubles any embedded quote, so O'Neil becomes 'O''Neil'. This lets ids sit as
	 * literals in where clauses built by concatenation.
	 */
	private static String quoteSql(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	/**
	 * Walks each section's question_array and Base64-decodes every answer field as UTF-8 into
	 * correctAnswers, indexed by the question's position in the whole test. When one decode throws,
	 * the value last decoded, or the empty string at first, is stored for that position instead.
	 */
	public void decodeAnswers() {
		try {
			String answer = "";
			correctAnswers = new String[totalQuestions];
			for (int i = 0, n = 0; i < sectionsArray.length(); i++) {
				JSONArray questionArray = sectionsArray.getJSONObject(i).getJSONArray("question_array");
				for (int j = 0; j < questionArray.length(); j++) {
					try {
						byte[] bytes = Base64.decode(questionArray.getJSONObject(j).getString("answer"), Base64.DEFAULT);
						answer = new String(bytes, "UTF-8");
					} catch (Exception e) {
						e.printStackTrace();
					}
					correctAnswers[n++] = answer;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first save for a test creates one resume_test row per question, so later calls only
	 * update the single row matching questionId. An update copies the answer and mark at
	 * questionIndex, together with timeSpent and resumeTimeLeft. Any exception is printed and the
	 * save is dropped.
	 */
	public void saveQuestionState(int position) {
		try {
			if (!saveProgress || !canSave) {
				return;
			}
			// The row to save is the question at the given position.
			questionIndex = position;
			questionId = Long.parseLong(questionIds[position]);
			new ContentValues();
			int count = database.countRows("resume_test",
					"test_id like " + quoteSql(testId) + " and question_id = '" + questionId + "' AND user_id = " + quoteSql(userId));
			// A row already exists for this test, question and user, so only that row changes.
			if (count > 0) {
				ContentValues values = new ContentValues();
				values.put("answer_given", answers[questionIndex]);
				values.put("time", Integer.valueOf(timeSpent));
				values.put("time_left", "" + resumeTimeLeft);
				values.put("language", language);
				values.put("is_marked", Integer.valueOf(answeredFlags[questionIndex] ? 1 : 0));
				database.update("resume_test", values,
						"test_id like " + quoteSql(testId) + " and question_id = '" + questionId + "' AND user_id = " + quoteSql(userId), null);
				// Reset only after an update, so the next question's time starts from zero.
				timeSpent = 0;
			} else {
				// No row exists for this question yet, so rows are seeded for every question, each
				// with its own answer, time and mark.
				for (int i = 0; i < totalQuestions; i++) {
					ContentValues values = new ContentValues();
					values.put("user_id", userId);
					values.put("test_id", testId);
					values.put("question_id", questionIds[i]);
					values.put("language", language);
					values.put("answer_given", answers[i]);
					values.put("time", Integer.valueOf(questionTimes[i]));
					values.put("time_left", "" + resumeTimeLeft);
					values.put("is_marked", Integer.valueOf(answeredFlags[i] ? 1 : 0));
					database.insertRow("resume_test", values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns 1 when a write was made and 0 when saving is off or an exception occurs. Unlike
	 * saveQuestionState, the existence check here covers the whole test rather than one question.
	 * When rows are first inserted, every question gets the same time value.
	 */
	public int saveScoreNew(String answer, boolean marked, String question, int time) {
		try {
			if (saveProgress && canSave) {
				if (database.countRows("resume_test", "test_id like " + quoteSql(testId) + " and user_id = " + quoteSql(userId)) > 0) {
					ContentValues values = new ContentValues();
					values.put("answer_given", answer);
					values.put("time", Integer.valueOf(time));
					values.put("time_left", "" + resumeTimeLeft);
					values.put("language", language);
					values.put("is_marked", Integer.valueOf(marked ? 1 : 0));
					database.update("resume_test", values,
							"test_id like " + quoteSql(testId) + " and question_id = " + quoteSql(question) + " AND user_id = " + quoteSql(userId), null);
				} else {
					for (int i = 0; i < totalQuestions; i++) {
						ContentValues values = new ContentValues();
						values.put("user_id", userId);
						values.put("test_id", testId);
						values.put("question_id", questionIds[i]);
						values.put("language", language);
						values.put("answer_given", answers[i]);
						values.put("time", Integer.valueOf(time));
						values.put("time_left", "" + resumeTimeLeft);
						values.put("is_marked", Integer.valueOf(answeredFlags[i] ? 1 : 0));
						database.insertRow("resume_test", values);
					}
				}
				return 1;
			}
			return 0;
		} catch (Exception e) {
			Log.e("saveScoreNew ", "exception ", e);
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * The parameter arrays are parallel: entry i of each describes one question, so each must hold
	 * at least count entries. Detail rows are inserted only when none exist yet for this test and
	 * user, so calling again never duplicates them. Afterwards the method either starts an upload
	 * or, when offline, tells the user and closes the screen. Exceptions are swallowed without
	 * logging.
	 */
	public void saveTestDetails(int count, int[] questionNumbers, String[] questionIdValues, String[] givenAnswers,
			String[] correctAnswers, int[] sectionIds, int[] timesTaken, String[] markedStates) {
		getActivity().getIntent().getExtras().getString("ttakenId");
		try {
			if (database.countRows("test_details", "test_id like " + quoteSql(testId) + " AND user_id = " + quoteSql(userId)) <= 0) {
				for (int i = 0; i < count; i++) {
					int questionNumber = questionNumbers[i];
					String questionIdValue = questionIdValues[i];
					String givenAnswer = givenAnswers[i];
					String correctAnswer = correctAnswers[i];
					int sectionId = sectionIds[i];
					int timeTaken = timesTaken[i];
					String markedState = markedStates[i];
					database.insertTestDetail(userId, testId, sectionId, questionIdValue, givenAnswer, correctAnswer,
							markedState, questionNumber, timeTaken);
				}
			}
			// The upload deletes these rows, so the question-wise analysis reads the attempt here.
			JSONObject resume = new JSONObject();
			for (int i = 0; i < count; i++)
				resume.put(questionIdValues[i], new JSONObject().put("answer", givenAnswers[i])
						.put("answered", "u".equals(givenAnswers[i]) ? "0" : givenAnswers[i].equals(correctAnswers[i]) ? "1" : "2"));
			GeneralAnalysis.lastAttempt = new JSONObject().put("resume", resume).toString();
			if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {
				ContentValues values = new ContentValues();
				// All of this test's detail rows get DTflag Y before TestResultUploader starts;
				// test_info rows start with N.
				values.put("DTflag", "Y");
				database.updateWhere("test_details", values, "test_id = " + quoteSql(testId) + " AND user_id = " + quoteSql(userId), null);
				new TestResultUploader(appContext).execute(new String[0]);
			} else {
				// The loading dialog is dismissed first, so the offline alert is not left behind a
				// spinner.
				CommonUtil.dismissDialog(loadingDialog);
				CommonUtil.showDialog(getActivity(), "", "No internet connection!",
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								CommonUtil.dismissAlertDialog();
								// The alert can be clicked after the fragment has detached, when
								// getActivity returns null.
								if (getActivity() != null) {
									getActivity().finish();
								}
							}
						}, 1);
			}
			// testId is reloaded from the fragment's test_id argument; an exception earlier in the
			// method skips this step.
			testId = getArguments().getString("test_id");
			PrefsHelper.putBoolean(getActivity(), "show_comparative_analysis", false);
		} catch (Exception e) {
		}
	}

	/**
	 * Cancels the shared test timer first so it stops ticking once the result is recorded. A
	 * summary row is inserted only if none exists for this test and user. Returns true even when
	 * the row already existed and nothing was written, and false only on an exception.
	 */
	public boolean saveTestInfo(int sections, int questions, int totalScore, int attempted, int correct, float score) {
		try {
			CountDownTimer timer = testTimer;
			if (timer != null) {
				timer.cancel();
			}
			if (database.countRows("test_info", "test_id like " + quoteSql(testId) + " AND user_id = " + quoteSql(userId)) <= 0) {
				// A launching intent without extras throws here; the exception is caught and the
				// method returns false.
				String takenIdValue = getActivity().getIntent().getExtras().getString("ttakenId");
				ContentValues values = new ContentValues();
				values.put("user_id", userId);
				values.put("testxmlid", Integer.valueOf(6574));
				values.put("test_id", testId);
				values.put("test_name", testName);
				values.put("totalsections", Integer.valueOf(sections));
				values.put("totalquestions", Integer.valueOf(questions));
				values.put("totalscore", Integer.valueOf(totalScore));
				values.put("attempted", Integer.valueOf(attempted));
				values.put("correct", Integer.valueOf(correct));
				values.put("score", Float.valueOf(score));
				values.put("test_type", Integer.valueOf(1));
				values.put("stamptime", stampTime);
				values.put("test_attempted", "Y");
				values.put("ttakenId", takenIdValue);
				values.put("language", language);
				values.put("DTflag", "N");
				database.insertRow("test_info", values);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Builds a section picker from list_dialog_view, backed by a DialogAdapter over
	 * buildSectionItems. Choosing a row dismisses the dialog, stores the choice in
	 * selectedSection, shows its name in resultView and calls moveToSection. The Finish and cancel
	 * buttons become visible only when canSave is true, and cancel finishes the host activity.
	 */
	public void showSectionDialog() {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		View dialogView = inflater.inflate(R.layout.list_dialog_view, null);
		View titleLayout = dialogView
				.findViewById(R.id.list_dialog_title);
		final TextView title = (TextView) titleLayout
				.findViewById(R.id.dialog_title_text);
		final TextView crossIcon = (CustomTextviews) titleLayout.findViewById(R.id.cross_icon);
		crossIcon.setTypeface(CommonUtil.getFontTypeface(getActivity(), FontType.ICON_FONT));

		ListView dialogList = (ListView) dialogView.findViewById(R.id.dialog_list);
		Button dialogSubmitButton = (Button) dialogView.findViewById(R.id.dialog_list_submit);
		Button dialogCancelButton = (Button) dialogView.findViewById(R.id.dialog_list_cancel);

		dialogSubmitButton.setText("Finish");
		if (canSave) {
			dialogSubmitButton.setVisibility(View.VISIBLE);
			dialogCancelButton.setVisibility(View.VISIBLE);
		}

		dialogBuilder.setView(dialogView);
		// Kept in a field because the list and close-icon listeners dismiss it later.
		alertDialog = dialogBuilder.create();
		title.setText("Select Section");
		title.setOnClickListener(this);
		DialogAdapter adapter = new DialogAdapter(getActivity(), buildSectionItems());
		dialogList.setAdapter(adapter);

		dialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View view, final int position, long id) {
				alertDialog.dismiss();
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						selectedSection = position;
						resultView.setText(sectionNames.get(selectedSection));
						CommonUtil.logMessage(LogLevel.ERROR, "sectionTrack test fragment", "inner side ");
						// Set before moveToSection, so the flag is already true while it runs.
						allowNavigation = true;
						moveToSection(position);
					}
				});
			}
		});
		crossIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});

		dialogSubmitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});
		dialogCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				getActivity().finish();
			}
		});
		alertDialog.show();
	}

	/**
	 * Maps the selected_font preference, 0 to 3, to a dimension resource. getDimension returns
	 * pixels as a float, which is cut down to int here. Any other value returns early and leaves
	 * the WebView settings unchanged. Text zoom is reset to 100 so the chosen default size is not
	 * scaled further.
	 */
	void applyFontSize() {
		int selectedFont = PrefsHelper.getInt(getActivity(), "selected_font");

		switch (selectedFont) {
			case 0:
				webView.getSettings()
						.setDefaultFontSize((int)getResources().getDimension(R.dimen.very_small_size));
				break;
			case 1:
				webView.getSettings()
						.setDefaultFontSize((int)getResources().getDimension(R.dimen.small_size));
				break;
			case 2:
				webView.getSettings()
						.setDefaultFontSize((int)getResources().getDimension(R.dimen.normal_size));
				break;
			case 3:
				webView.getSettings()
						.setDefaultFontSize((int)getResources().getDimension(R.dimen.large_size));
				break;
			default:
				return;
		}
		webView.getSettings().setTextZoom(100);
	}

	// Number of questions that come before the given section
	public int questionsBeforeSection(int section) {
		// Subtracts section sizes from the total, from the last section down to the requested one.
		// loadSection sets questionsInSection as a side effect, and it is left holding the
		// requested section's size. Example: sizes 10, 20 and 15 with a total of 45, section 2
		// gives 45 - 15 = 30, and section 0 gives 0.
		int count = totalQuestions;
		for (int i = sectionCount - 1; i >= section; i--) {
			loadSection(i);
			count -= questionsInSection;
		}
		return count;
	}

	// The palette and section code ask for the same count under the name rollbackFrom.
	private int rollbackFrom(int section) {
		return questionsBeforeSection(section);
	}

	// GeneralAnalysis(Remedial) calls this on its question-wise page, TestPlatform on opening a review: the review (boolFlag false)
	// path loads the test page here, as Start Now does for a test. Where the opener handed on no attempt, the server's
	// finished hands on the one analysed (test_id, ttakenId) first; where it has none, attemptedTime stays as it is.
	public void loadTestContent() {
		if (webView != null && !attemptAsked && TextUtils.isEmpty(getActivity().getIntent().getStringExtra("testattempted"))) {
			attemptAsked = true;
			FormBody.Builder attemptParams = new FormBody.Builder();
			attemptParams.add("action", "finished");
			attemptParams.add("userid", userId);
			attemptParams.add("testid", testId);
			attemptParams.add("ttakenid", "" + getArguments().getString("ttakenId"));
			new ServiceRequestTask(getActivity(), CommonUtil.getBaseUrl(getActivity()) + "/app/sas_wts_Services/k12_app_services_20.php",
					attemptParams, CommonUtil.RequestType.TEST_ATTEMTED, (response, type, succeeded) -> {
						if (CommonUtil.isSuccess(response)) attemptedTime = response;
						showAttempt();
						webView.loadUrl("file:///android_asset/index.html");
					}).execute();
		} else if (webView != null) webView.loadUrl("file:///android_asset/index.html");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home and save-and-exit both go through the activity's back handling. Unknown items fall
		// back to a case-insensitive match on the title Exit. The superclass result is returned in
		// every case.
		switch (item.getItemId()) {
			case android.R.id.home:
			case R.id.save_and_exit:
				getActivity().onBackPressed();
				break;
			case R.id.about:
				showInstructionDialog(testJson);
				break;
			case R.id.evaluate_test:
				saveCurrentAnswer();
				break;
			case R.id.mark_question:
				toggleMark();
				break;
			case R.id.scribble_pad:
				((TestPlatform) getActivity()).setupPlatform();
				break;
			default:
				if (item.getTitle().toString().equalsIgnoreCase("Exit")) {
					getActivity().onBackPressed();
				}
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Releases any earlier player first. It then builds the audio URL from the web URL,
	 * /onlinetest/, folder_name and audio_sol, and passes it through fixLocalLinks so it points at
	 * local storage. Playback starts through PlaybackTask only when a network is available;
	 * otherwise a snackbar explains why. Parse or lookup errors are swallowed.
	 */
	public void loadAudioTest(String json) {
		try {
			releaseMedia();
			JSONObject audioJson = null;
			audioJson = new JSONObject(json);

			takenId = getActivity().getIntent().getExtras().getString("ttakenId");

			final String audioPath = fixLocalLinks(CommonUtil.getWebUrl(getActivity())
					+ "/onlinetest/" + audioJson.getString("folder_name")
					+ "/" + audioJson.getString("audio_sol"));

			player = new MediaPlayer();
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);

			if (ConnectivityHelper.getInstance(getActivity())
					.isNetworkAvailable()) {
				submitTask = new PlaybackTask(audioJson);
				submitTask.execute(audioPath);
			} else {
				CommonUtil
						.showSnackbar(rootLayout,
								"To Resume PTE tests good internet connection is required.");
			}

		} catch (Exception e) {
		}
	}

	/**
	 * The JSON is parsed and discarded, so malformed input throws before anything is scheduled.
	 * After a one-second delay, the answer box is enabled and the chronometer starts from the
	 * current time. The tick listener is attached right away, before that start.
	 */
	public void startTenMinuteTimer(String testSection) {
		try {
			new JSONObject(testSection);
			final Handler handler =  new Handler();
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							answerBox.setEnabled(true);
							answerBox.setFocusable(true);
							answerBox.setFocusableInTouchMode(true);
							chronometer.setVisibility(View.VISIBLE);
							chronometer.setBase(SystemClock.elapsedRealtime());

							chronometer.start();
						}
					});
				}
			};
			handler.postDelayed(runnable, 1000);

			chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
				@Override
				public void onChronometerTick(Chronometer cArg) {
					// 600000 ms is 10 x 60 x 1000, or ten minutes measured from the base set when
					// the chronometer started.
					if (SystemClock.elapsedRealtime() - cArg.getBase() >= 600000) {
						{
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									answerBox.setEnabled(false);
									chronometer.stop();
									chronometer.setVisibility(View.GONE);
                                    // Stopping the chronometer ends its ticks, so this automatic
                                    // next click fires only once.
                                    nextButton.performClick();
                                }
                            });
                        }
                    }
                }
            });
        } catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPause() {
		CommonUtil.logMessage(LogLevel.ERROR, "Pause ", "called");
		super.onPause();
		try {
			// unregisterReceiver throws when the receiver is not registered; that case is caught
			// so pausing never fails.
			if (getActivity() != null) getActivity().unregisterReceiver(resultReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works the same way as startTenMinuteTimer but with a twenty-minute limit.
	 */
	public void startTwentyMinuteTimer(String testSection) {
		try {
			new JSONObject(testSection);
			final Handler handler =  new Handler();
			final Runnable runnable = new Runnable() {
				@Override
				public void run() {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							answerBox.setEnabled(true);
							answerBox.setFocusable(true);
							answerBox.setFocusableInTouchMode(true);
							chronometer.setVisibility(View.VISIBLE);
							chronometer.setBase(SystemClock.elapsedRealtime());

							chronometer.start();
						}
					});
				}
			};
			handler.postDelayed(runnable, 1000);

			chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
				@Override
				public void onChronometerTick(Chronometer cArg) {
					// 1200000 ms is 20 x 60 x 1000, or twenty minutes.
					if (SystemClock.elapsedRealtime() - cArg.getBase() >= 1200000) {
						{
							getActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									answerBox.setEnabled(false);
									chronometer.stop();
									chronometer.setVisibility(View.GONE);
									nextButton.performClick();

								}
							});
						}
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (getActivity() != null) {
			// Upload success, upload error and connectivity broadcasts all reach resultReceiver;
			// this registration is undone in onPause.
			IntentFilter filter = new IntentFilter();
			filter.addAction("TEST_UPLOADED");
			filter.addAction("TEST_UPLOAD_ERROR");
			filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

			getActivity().registerReceiver(resultReceiver, filter);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Media is released whenever the screen stops, so audio never plays on past it.
		releaseMedia();
		if (questionTimer != null)
			questionTimer.cancel();
	}


	protected int					lastQuestionNumber;
	public int						currentQuestionNumber;
	JSONObject						resumeJson;
	protected int					doneCount;
	String							resumeTimeText;
	String							attemptedTime;
	/** Set once loadTestContent has asked the server for the attempt that the opener did not hand on. */
	boolean attemptAsked;
	public TextView					answerGridView;
	public TextView					timeTakenText;
	public TextView					questionView;
	ProgressBar						loadingBar;
	String							htmlFilePath;
	int[]							questionSections;
	public RelativeLayout			fracansView;
	LinearLayout					buttonsLayout;
	public int						currentSectionCount		= 1;
	protected boolean				isLanguageSwapped		= false;
	public String					userIdValue				= "";
	public String					audioPathValue			= "";
	boolean							answerSaved				= false;
	String							mathmlRetrievedValue	= "";
	String							answerString			= "";
	public boolean					isFinished				= false;
	public boolean					cameToResume			= false;

	/*
	 * Binds the views, configures the web view, loads the test and either shows the
	 * start dialog or restores the saved answers.
	 */
	@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);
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
		CommonUtil.applyFont(appContext,answerGridView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
		answerGridView.setOnClickListener(this);
		chronometer = (Chronometer) view.findViewById(R.id.timer);
		leftArrow = (ImageView) view.findViewById(R.id.recording_image);
		leftArrow.setBackgroundResource(R.drawable.microphone_anim);
		blinkAnimation = (AnimationDrawable)leftArrow.getBackground();
		leftArrow.setVisibility(View.GONE);
		timerText = (TextView) view.findViewById(R.id.info_txt);
		testId = getArguments().getString("test_id");
		userId = userId2 = PrefsHelper.getString(getActivity(), "user_id");
		int resumeCount = database.countRows("resume_test", "test_id like '"+ testId+"' AND user_id = '"+userId+"'");
		try
		{
			String sectionCounter  = database.getFirstColumnValue("resume_question", "section_counter","user_id= '"+userId +"' AND test_id= '"+testId +"'");
			String inSectionCounterText = database.getFirstColumnValue("resume_question", "insection_counter","user_id= '"+userId +"' AND test_id= '"+testId +"'");
			CommonUtil.logMessage(CommonUtil.LogLevel.ERROR,"TestViewFragmentNewDesign ", "section="+sectionCounter +" insection="+inSectionCounterText);
			selectedSection = (Integer.valueOf(sectionCounter==null?"0":sectionCounter));

			resumeSection = inSectionCounter = (Integer.valueOf(inSectionCounterText==null?"0":inSectionCounterText));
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
					String mathmlUrl = PrefsHelper.getString(getActivity(), "mathmlUrl");
					CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TFN", "ml=" + mathmlUrl);
					webView.loadUrl("javascript:getMathMLURL('" + mathmlUrl + "')");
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
						webView.evaluateJavascript("javascript:getTimeValues('" + TextUtils.join("|", answerStore) + "')", null);
					}
					webView.loadUrl("javascript:getAnsValues('"+answerString+"')");
					webView.loadUrl("javascript:setMarkedQues('"+flag+"')");
					webView.loadUrl("javascript:toggleLanguage(" + isLanguageSwapped + ")");
					if (!canSave) webView.loadUrl("javascript:showReview()");
					nextButton.setOnClickListener(TestFragment.this);
					flagIcon.setOnClickListener(TestFragment.this);
					nextButton2.setOnClickListener(TestFragment.this);
					optionMenuView.setOnClickListener(TestFragment.this);
					passageButton.setOnClickListener(TestFragment.this);
					markIcon.setOnClickListener(TestFragment.this);
					progressView.setOnClickListener(TestFragment.this);
					CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "section_spinner.setSelection(0) ", "value "+sectionNames.get(0));
					if (canSave) testTimer.start();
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
		if (getArguments().getInt("lang") == 2 ) {
			languageToggle.setVisibility(View.VISIBLE);
			isLanguageSwapped=!getArguments().getBoolean("languageFlag");
			if (getArguments().getBoolean("languageFlag")) {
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
		sectionLayout = view.findViewById(R.id.section_layout);
		mainCatId = getArguments().getString("main_cat_id");
		passageButton.setText(Html.fromHtml("<u>Directions/Passage</u>"));
		progressView = (CustomTextviews) view.findViewById(R.id.scribble_pad);
		CommonUtil.applyFont(getActivity(), passageButton, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
		CommonUtil.applyFont(getActivity(), answerField2, CommonUtil.WidgetType.EDITTEXT, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
		CommonUtil.applyFont(getActivity(), answerField3, CommonUtil.WidgetType.EDITTEXT, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
		CommonUtil.applyFont(getActivity(), answerBox, CommonUtil.WidgetType.EDITTEXT, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
		markIcon.applyFont(CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);
		progressView.applyFont(CommonUtil.FontType.ICON_FONT_EXAMPREP, Typeface.NORMAL);
		optionMenuView.applyFont(CommonUtil.FontType.ICON_FONT, Typeface.NORMAL);


		canSave = getArguments().getBoolean("boolFlag", false);
		if (canSave) {
			ViewGroup customNav = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.actionbar_testplatform_design, null);
			getSupportActionBar().setDisplayShowHomeEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(false);
			getSupportActionBar().setDisplayHomeAsUpEnabled(false);
			getSupportActionBar().setHomeButtonEnabled(false);
			(getSupportActionBar()).setDisplayShowCustomEnabled(true);
			(getSupportActionBar()).setCustomView(customNav);
			customNav.setPadding(0,0,0,0);
			rightPanel = (RelativeLayout) getSupportActionBar().getCustomView().findViewById(R.id.section_relative);
			resultView = (TextView) getSupportActionBar().getCustomView().findViewById(R.id.section_name);
			sectionSpinner = (Spinner) getSupportActionBar().getCustomView().findViewById(R.id.section_spinner);
			quesTimerView = (CustomTextviews) getSupportActionBar().getCustomView().findViewById(R.id.ques_timer);
			quesTimerView.applyFont(CommonUtil.FontType.BEBAS, Typeface.NORMAL);
			sectionLabelView = (CustomTextviews) getSupportActionBar().getCustomView().findViewById(R.id.test_name);
			sectionLabelView.applyFont(CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
			sectionLabelView.setSelected(true);
			CommonUtil.applyFont(getActivity(), resultView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
			summaryView = (CustomTextviews) getSupportActionBar().getCustomView().findViewById(R.id.test_subtitle);
			summaryView.applyFont(CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
			summaryView.setSelected(true);
		}

		passageButton.setVisibility(View.GONE);
		fracansView.setVisibility(View.GONE);
		answerBox.setVisibility(View.GONE);
		nextButton2.setClickable(false);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		webView.addJavascriptInterface(new QuizJsBridge(getActivity(), this), "interface_obj");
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
			method.invoke(webSettings, "/data/data/" + getActivity().getPackageName()
					+ "/databases/");

			method = clazz.getMethod("setAppCacheMaxSize", Long.TYPE);
			method.invoke(webSettings, 8388608);

			method = clazz.getMethod("setAppCachePath", String.class);
			method.invoke(webSettings, "/data/data/" + getActivity().getPackageName()
					+ "/cache/");

			method = clazz.getMethod("setAppCacheEnabled", Boolean.TYPE);
			method.invoke(webSettings, true);

			webSettings.setAllowUniversalAccessFromFileURLs(false);
			webSettings.setAllowFileAccessFromFileURLs(false);

		} catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException ignored) {
		}
		confirmDialog = new AlertDialog.Builder(getActivity()).create();
		submitDialog = new AlertDialog.Builder(getActivity()).create();
		exitDialog = new AlertDialog.Builder(getActivity()).create();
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
		// A review shows the attempt its opener hands on; where it hands on none, what the server's finished hands on (loadTestContent), else the one just submitted.
		attemptedTime = canSave || !TextUtils.isEmpty(getActivity().getIntent().getStringExtra("testattempted")) ? getActivity().getIntent().getStringExtra("testattempted") : GeneralAnalysis.lastAttempt;

		if (testId == null || testId.equals("")) {
			CommonUtil.showSnackbar(rootLayout, "Invalid testId found");
			getActivity().finish();
		} else {
			if (testId.contains(".html")) {
				htmlMode = true;
			}
		}
		if (htmlMode) {
			buttonsLayout.setVisibility(View.GONE);
			testName = database.getFirstColumnValue("test_list", "test_name", "test_id like '" + testId + "'");
			htmlFilePath = CommonUtil.getExternalDirPath(getActivity()) + File.separator + testId;
			webView.loadUrl("file://" + htmlFilePath);
			return;
		}
		try {
		    jsonString = database.getFirstColumnValue("test_json", "Jsonstring", "test_id = '" + testId + "'" + " AND user_id = '" + PrefsHelper.getString(getActivity(), "user_id") + "'");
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
				// The page puts the question's and options' HTML in as it comes: their picture links go through
				// fixLocalLinks, as a passage's do, so they name the files the test's zip was unzipped to.
				JSONArray questionArray = sectionsArray.getJSONObject(i).getJSONArray("question_array");
				for (int j = 0; j < questionArray.length(); j++)
					for (String key : new String[]{"question", "question_hindi", "options", "options_hindi"}) {
						Object value = questionArray.getJSONObject(j).opt(key);
						if (value instanceof String) questionArray.getJSONObject(j).put(key, fixLocalLinks((String) value));
						for (int k = 0; value instanceof JSONArray && k < ((JSONArray) value).length(); k++)
							((JSONArray) value).put(k, fixLocalLinks(((JSONArray) value).getString(k)));
					}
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
							CommonUtil.showDialog(getActivity(), "", "In line with the actual exam pattern, you cannot switch to next section until current section time is over.", new View.OnClickListener() {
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
				AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				final View dialogView = inflater.inflate(R.layout.dialog_view, null);
				((RelativeLayout) dialogView.findViewById(R.id.dialog_view_title)).setVisibility(View.GONE);
				TextView dialog_message = (TextView) dialogView.findViewById(R.id.dialog_message);
				Button pos = (Button) dialogView.findViewById(R.id.dialog_pos_btn);
				Button neg = (Button) dialogView.findViewById(R.id.dialog_neg_btn);
				pos.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.green));
				pos.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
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
						
						if (testTimer != null) testTimer.cancel();
						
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
									Cursor resumeCursor = database.queryTable("resume_test", new String[]{"test_id", "time", "section_no", "answer_given"}, "test_id = '" + testId + "' AND question_id = '" + questionIds[ansCounter] + "' AND user_id = '" + userId + "'", "id");

									if (resumeCursor.getCount() > 0) {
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
									resumeCursor.close();
								}
							}
							resumeTimeLeft = Long.parseLong(database.getFirstColumnValue("test_json", "time_to_resume_test", "test_id = '" + testId + "' AND user_id = '" + userId + "'"));
							getActivity().finish();
						} catch (Exception e) {
							try {
								CommonUtil.showDialog(appContext, "", "Something went wrong. Please try later", new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										CommonUtil.dismissAlertDialog();
										if(getActivity()!=null)
										getActivity().finish();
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
									Cursor resumeCursor = database.queryTable("resume_test", new String[]{"test_id", "time", "section_no", "answer_given"}, "test_id = '" + testId + "' AND question_id = '" + questionIds[ansCounter] + "' AND user_id = '" + userId + "'", "id");

									if (resumeCursor.getCount() > 0) {
										answers = database.getDistinctValues(false, "resume_test", "answer_given", "test_id like '" + testId + "' AND user_id = '" + userId + "'", "id");
										firstOpen=false;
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
									resumeCursor.close();
								}
							}
						} catch (Exception e) {
						}
						SimpleDateFormat sf = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
						stampTime = sf.format(new Date());
						loadSection(sectionIndex);
						saveScore2(sectionIndex, inSectionCounter);
						isTimerEnabled = false;
						try {
							if (sectionNames == null) {
								sectionNames = new ArrayList<>();
							}
							ArrayAdapter<String> questionPaletteAdapter = new ArrayAdapter<String>((getActivity() == null) ? TCYClassrooms.getInstance() : getActivity(), R.layout.spinner_row, sectionNames) {
								@Override
								public View getDropDownView(int position, View convertView, ViewGroup parent) {
									View v = super.getDropDownView(position, convertView, parent);
									((TextView) v).setTextColor(ContextCompat.getColor((getActivity() == null) ? TCYClassrooms.getInstance() : getActivity(), R.color.black));
									return v;
								}

								@Override
								public View getView(int position, View convertView, ViewGroup parent) {
									View v = super.getView(position, convertView, parent);
									((TextView) v).setTextColor(ContextCompat.getColor((getActivity() == null) ? TCYClassrooms.getInstance() : getActivity(), R.color.white));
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
										if(getActivity()!=null)
											getActivity().finish();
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
				isTimerEnabled = false;
				sectionIndex = 0;
				inSectionCounter = 0;
				answerCounter = 0;
				nextButton.setEnabled(true);
				// An opener that hands on no attempt has it asked of the server first (loadTestContent).
				if (!TextUtils.isEmpty(getActivity().getIntent().getStringExtra("testattempted"))) showAttempt();
			}
		}
		applyFontSize();
		webView.setScrollbarFadingEnabled(false);
		webView.setVerticalScrollBarEnabled(true);

		languageToggle.setOnCheckedChangeListener(this);

	}

	/** The review's answers and states from attemptedTime (else the test_details rows), and the page's answerString. */
	void showAttempt() {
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
							}
						}
						loadSection(sectionIndex);
						saveScore2(sectionIndex, inSectionCounter);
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
				answerString = TextUtils.join("|", answers);
	}

/*
 * Runs a test screen whose questions live in a WebView page: taps, the language switch, timer
 * expiry and dialog choices become javascript calls such as next(), back(), saveScore(),
 * calculateResult() and saveAndExit() on that page. A reachability callback either resumes the
 * static testTimer from resumeTimeLeft or cancels it and offers a retry loop. When a timer ends,
 * rows in the sectional_timing table decide whether to move to the next section or submit the
 * whole test. The exit and submit dialogs release timers and media before asking the page for
 * results, and in one category they zip and upload recordings first.
 */

    public boolean hasRecordings = false;
    ArrayList<String> answerList = new ArrayList<>();
    String userId3;
    protected int attemptCount;
    String yrval = "0";
    private PlaybackTask currentTask;

    private int questionCount = 0;


    int attemptCount2 = 0;



    @Override
    public void onResult(boolean isReachable) {
        // Reachable: the page advances, and the timer is built anew from the seconds left
        // (resumeTimeLeft), as a CountDownTimer's start() would run its whole length again;
        // startSectionTimer starts it itself only in per-section mode past the first section.
        if (isReachable) {
            webView.loadUrl("javascript:next()");
            if (testTimer != null) {
                testTimer.cancel();
                savedTimeLeft = resumeTimeLeft;
                startSectionTimer();
                if (allowSectionSwitch != 0 || selectedSection == 0) testTimer.start();
            }
        } else {
            // The timer stays cancelled for as long as the check keeps failing.
            if (testTimer != null) {
                testTimer.cancel();
            }
            CommonUtil.showCustomAlert(getActivity(), "", GlobalState.networkProblemMessage, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtil.alertDialog.dismiss();
                    // Retry starts a fresh UrlChecker with this fragment as callback, so the fail,
                    // alert, retry loop repeats until onResult gets true.
                    new UrlChecker(getActivity(), CommonUtil.getWebUrl(getActivity()), TestFragment.this).execute();
                }
            }, 1, "Retry", "");
        }
    }

    public void showExitDialog() {
        // Once attemptedTime is non-empty the exit dialog is never built; only the
        // no_entry_in_database extra leads on to the submit dialog.
        if (!TextUtils.isEmpty(attemptedTime)) {
            if (getActivity().getIntent().getExtras().getBoolean("no_entry_in_database")) {
                showSubmitDialog();
            }
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view;
        TextView msg, cross_icon;
        Button posBtn, negBtn;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        view = inflater.inflate(R.layout.dialog_view, null);
        View titleView = view.findViewById(R.id.dialog_view_title);
        CustomTextviews title = (CustomTextviews) titleView
                .findViewById(R.id.dialog_title_text);
        cross_icon = (CustomTextviews) titleView
                .findViewById(R.id.cross_icon);
        msg = (TextView) view.findViewById(R.id.dialog_message);
        posBtn = (Button) view.findViewById(R.id.dialog_pos_btn);
        negBtn = (Button) view.findViewById(R.id.dialog_neg_btn);
        titleView.setVisibility(View.GONE);

        // The text matches what the positive button can do: with canSave it saves, otherwise it
        // only dismisses.
        if (!canSave) {
            msg.setText("Want to Exit?");
            posBtn.setText("Yes");
        } else {
            msg.setText("Save & Resume the test anytime");
            posBtn.setText("Save & Exit");
        }

        negBtn.setText("Cancel");

        builder.setView(view);
        exitDialog = builder.create();

        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
                // Only a saveable, non-html test acts: the shared timer is stopped and media freed
                // before the page is told to save, so nothing keeps ticking or playing during the
                // save.
                if (canSave) {
                    if (!htmlMode) {
                        testTimer.cancel();
                        releaseMedia();
                        webView.loadUrl("javascript:saveAndExit()");
                    }
                }
            }
        });

        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });

        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitDialog.dismiss();
            }
        });

        // Without canSave the dialog is created and assigned to exitDialog but never shown.
        if (canSave) {
            exitDialog.show();
        }
    }

    /**
     * Stops timers, the blink animation, recording and playback. Any exception, for example from
     * stopping a recorder that never started, is swallowed, and the finally block still nulls
     * player, recorder and questionTimer so later calls skip them; sectionTimer is never nulled
     * here.
     */
    public void releaseMedia() {
        try {
            if (sectionTimer != null) {
                // sectionTimer is cancelled only after a submit has set hasSubmitted; on other
                // paths it keeps running.
                if (hasSubmitted) {
                    sectionTimer.cancel();
                }

                if (blinkAnimation != null) {
                    blinkAnimation.stop();
                }

                if (leftArrow != null) {
                    leftArrow.setVisibility(View.GONE);
                }

                hasSubmitted = false;
            }
            if (questionTimer != null) {
                timerText.setVisibility(View.GONE);
                questionTimer.cancel();
            }
            if (recorder != null) {
                recorder.stop();
            }
            
            if (player != null) {
                if (player.isPlaying()) {
                    player.stop();
                }
                // release is called whether or not playback was active, and the player is then
                // dropped in finally.
                player.release();
            }
        } catch (Exception e) {
        } finally {
            player = null;
            recorder = null;
            questionTimer = null;
        }
    }

    /**
     * Reads sections[section].questions as a string; for "25" currentSection becomes 24. A bad
     * index, missing key or non-numeric value is logged and leaves currentSection unchanged.
     */
    public void setTotalQuestions(int section) {
        try {
            JSONObject sectionObj = testJson.getJSONArray("sections").getJSONObject(section);
            currentSection = Integer.parseInt(sectionObj.getString("questions")) - 1;
        } catch (Exception e) {
            CommonUtil.log(CommonUtil.LogLevel.v, "checkSectionTotalQuestion", "exception" + e.toString());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        isLanguageSwapped = isChecked;
        // The boolean is concatenated as the literal true or false, giving toggleLanguage(true) or
        // toggleLanguage(false).
        webView.loadUrl("javascript:toggleLanguage(" + isLanguageSwapped + ")");
    }

    @Override
    public void onClick(View view) {
        // Runs before the switch for every click, including ids that match no case.
        loadSection(sectionIndex);
        switch (view.getId()) {
            case R.id.font:
                showFontDialog();
                break;
            case R.id.optionmenu:
                // Ignored while alertDialog is showing, so repeated taps do not stack requests.
                if (alertDialog != null && alertDialog.isShowing()) {
                    break;
                }
                // saveScore is queued with post, while the questionTrack load below runs at once,
                // so the page receives questionTrack first and saveScore after.
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:saveScore()");
                    }
                });

                CommonUtil.hideKeyboard(getActivity());
                CommonUtil.log(CommonUtil.LogLevel.v, "optionmenu ", "here " + selectedSection);
                webView.loadUrl("javascript:questionTrack(" + selectedSection + ")");
                break;
            case R.id.passageViewButton:
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:showPassage()");
                    }
                });
                CommonUtil.hideKeyboard(getActivity());
                break;
            case R.id.txtanswergrid:
                showMarkAnswerDialog();
                CommonUtil.hideKeyboard(getActivity());
                break;
            case R.id.mark_question:
                toggleMark();
                CommonUtil.hideKeyboard(getActivity());
                break;
            case R.id.back:
                // currentSection is decremented with no lower bound check before the page goes
                // back.
                currentSection--;
                webView.loadUrl("javascript:back()");
                CommonUtil.hideKeyboard(getActivity());
                if (backPressCount > 0) {
                    backPressCount = 0;
                }
                break;
            case R.id.next:
                // History and cache are cleared before the debounced advance.
                webView.clearHistory();
                webView.clearCache(true);

                CommonUtil.hideKeyboard(getActivity());
                CommonUtil.log(CommonUtil.LogLevel.v, "TVFND", "next ansCounter=" + answerCounter + " totalQuestionsInSection=" + questionsInSection);
                // elapsedRealtime is monotonic, so clock changes cannot open or close the window;
                // with taps at 5000 ms and 5600 ms the second (diff 600) is dropped and
                // lastNextClickTime stays 5000, so a tap at 6001 is accepted.
                long currentTime = SystemClock.elapsedRealtime();
                CommonUtil.log(CommonUtil.LogLevel.v, "TVFND", "next time currentTime=" + currentTime + " lastClickTime=" + lastNextClickTime);
                // Ignore repeated taps within one second
                if (currentTime - lastNextClickTime > 1000L) {
                    lastNextClickTime = currentTime;
                    onNextClicked();
                }

                break;
            case R.id.section_relative:
                // sectionTrack() is only requested when the test has more than one section.
                if (sectionCount > 1) {
                    webView.loadUrl("javascript:sectionTrack()");
                }
                break;
            case R.id.scribble_pad:
                CommonUtil.hideKeyboard(getActivity());
                ((TestPlatform) getActivity()).setupPlatform();
                break;
            default:
                break;
        }
    }

    public void onTimerFinished(final boolean fromManualTimer) {
        // Every open dialog is closed first so nothing covers the transition or submit message.
        CommonUtil.dismissAlertDialog();
        dismissInfoDialog();
        dismissInstructionDialog();
        dismissAlertDialog();
        CommonUtil.log(CommonUtil.LogLevel.v, "Timer", "onFinish sec=" + selectedSection + " timeLeftStore=" + resumeTimeLeft);

        if (allowSectionSwitch == 0) {
            // The finished section's timing row is removed so the count below only sees sections
            // still pending.
            database.deleteSectionalTiming(testId, userId2, selectedSection);
        }

        // Both values are quoted and escaped with sqlEscapeString before being put into the WHERE
        // clause.
        int rowCount = database.countRows("sectional_timing", "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(testId)) + " AND user_id =" + DatabaseUtils.sqlEscapeString(String.valueOf(userId2)));
        CommonUtil.log(CommonUtil.LogLevel.v, "Timer", "onFinish count=" + rowCount);

        // Rows left means another timed section: with three sections, finishing section 0 leaves
        // two rows, so after three seconds the score is saved, selectedSection becomes 1, the
        // spinner follows and the section timer restarts. A count of 0 falls through to
        // submitting.
        if (allowSectionSwitch == 0 && rowCount > 0) {
            String message = fromManualTimer ? "Time over for this section. Moving to Next Section" : "Moving to Next Section";

            CommonUtil.showLoadingSimple(loadingDialog, getActivity(), message, false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    CommonUtil.closeDialog(loadingDialog);
                    webView.loadUrl("javascript:saveScore()");
                    selectedSection++;
                    sectionSpinner.setSelection(selectedSection);
                    startSectionTimer();
                }
            }, 3000L);
        } else {
            CommonUtil.log(CommonUtil.LogLevel.v, "Timer", "done");
            // Nonzero allowSectionSwitch submits at once, with a snackbar and no delay; both next
            // buttons are disabled so no more answers can be sent.
            if (allowSectionSwitch != 0) {
                CommonUtil.showSnackbar(rootLayout, "Time Limit Completed! Submitting Test...");
                nextButton2.setEnabled(false);
                nextButton.setEnabled(false);
                releaseMedia();
                if (exitDialog != null && exitDialog.isShowing()) {
                    exitDialog.dismiss();
                }
                // In every submit path saveScore() is issued before calculateResult().
                webView.loadUrl("javascript:saveScore()");
                webView.loadUrl("javascript:calculateResult()");
            } else {
                // Only the text differs: a manual timer run-out says the time is over, any other
                // call just says the test is submitting.
                if (fromManualTimer) {
                    CommonUtil.showLoadingSimple(loadingDialog, getActivity(), "Time Over. Now Submitting Test", false);
                } else {
                    CommonUtil.showLoadingSimple(loadingDialog, getActivity(), "Submitting Test", false);
                }

                // The three-second delay lets the loading message show before the buttons are
                // disabled and results are calculated; the loading dialog closes between saveScore
                // and calculateResult.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        nextButton2.setEnabled(false);
                        nextButton.setEnabled(false);
                        releaseMedia();
                        if (exitDialog != null && exitDialog.isShowing()) {
                            exitDialog.dismiss();
                        }

                        webView.loadUrl("javascript:saveScore()");
                        CommonUtil.closeDialog(loadingDialog);
                        webView.loadUrl("javascript:calculateResult()");
                    }
                }, 3000L);
            }
        }
    }

    /**
     * Builds a non-cancelable confirmation whose text depends on htmlMode and canSave; like the
     * exit dialog it is only shown when canSave is true.
     */
    public void showSubmitDialog() {
        CommonUtil.log(CommonUtil.LogLevel.v, "TVFND", "finishInBetween");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = null;
        TextView msg, cross_icon;
        Button posBtn, negBtn;

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        view = inflater.inflate(R.layout.dialog_view, null);

        View titleView = view.findViewById(R.id.dialog_view_title);
        TextView title = (TextView) titleView.findViewById(R.id.title);
        cross_icon = (CustomTextviews) titleView.findViewById(R.id.cross_icon);

        msg = (TextView) view.findViewById(R.id.dialog_message);
        posBtn = (Button) view.findViewById(R.id.dialog_pos_btn);
        negBtn = (Button) view.findViewById(R.id.dialog_neg_btn);
        String message;
        titleView.setVisibility(View.GONE);
        negBtn.setText("No");

        // In html mode the dialog asks to exit; otherwise canSave chooses between ending a review
        // and submitting.
        if (!htmlMode) {
            if (!canSave) {
                message = " Want to end reviewing the test analysis?";
                msg.setText(message);
            } else {
                if (canSave) {
                    message = "Would you like to submit the test?";
                    msg.setText(message);
                }
            }
        } else {
            msg.setText("Want to Exit?");
        }

        posBtn.setText("Yes");

        builder.setView(view);
        submitDialog = builder.create();
        // Back presses and outside touches cannot dismiss it; only Yes, No or the cross icon can.
        submitDialog.setCancelable(false);
        submitDialog.setCanceledOnTouchOutside(false);

        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitDialog.dismiss();

                // With no network the dialog is already gone and only a snackbar appears; nothing
                // is released or submitted.
                if (ConnectivityHelper.getInstance(getActivity()).isNetworkAvailable()) {

                    // Timers and media are stopped before any submit or finish branch runs.
                    releaseMedia();

                    if (!htmlMode) {
                        // Only this main_cat_id with hasRecordings takes the recording path; every
                        // other case goes straight to calculateResult.
                        if (PrefsHelper.getString(getActivity(), "main_cat_id").equals("107197")) {
                            if (hasRecordings) {
                                String filePath = CommonUtil.getExternalDirPath(getActivity()) + "pte_rec/"
                                        + testId
                                        + "_" + userId2;
                                File directory = new File(filePath);
                                // listFiles returns null when the directory is missing or
                                // unreadable; that case and an empty directory both take the plain
                                // calculateResult branch.
                                File[] files = directory.listFiles();

                                if (files != null && files.length != 0) {
                                    String path = "";
                                    // Every file path in pte_rec/<testId>_<userId2> becomes an
                                    // entry for the zip.
                                    String[] candidates = new String[files.length];
                                    for (int i = 0; i < files.length; i++) {
                                        path = files[i].getPath();
                                        candidates[i] = path;
                                    }

                                    // The archive sits next to the folder with the same name plus
                                    // .zip, and the upload task below gets that same path.
                                    String destinationPath = CommonUtil.getExternalDirPath(getActivity()) + "pte_rec/"
                                            + testId
                                            + "_" + userId2 + ".zip";

                                    ZipCompressor zipCompressor = new ZipCompressor(candidates, destinationPath);
                                    zipCompressor.zip();

                                    // The shared timer is stopped before the upload so it cannot
                                    // expire and submit while the upload runs.
                                    testTimer.cancel();

                                    new RecordingUploadTask(getActivity(), CommonUtil.getExternalDirPath(getActivity()) + "pte_rec/"
                                            + testId
                                            + "_" + userId2
                                            + ".zip", userId2, testId, takenId).execute();
                                } else {
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtil.showLoadingSimple(loadingDialog, getActivity(), "Please wait...", false);
                                            webView.loadUrl("javascript:calculateResult()");
                                        }
                                    });
                                }
                            } else {
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtil.showLoadingSimple(loadingDialog, getActivity(), "Please wait...", false);
                                        webView.loadUrl("javascript:calculateResult()");
                                    }
                                });
                            }
                        } else {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.showLoadingSimple(loadingDialog, getActivity(), "Please wait...", false);
                                    webView.loadUrl("javascript:calculateResult()");
                                }
                            });
                        }
                    } else {
                        // In html mode there is nothing to calculate: any loading dialog is closed
                        // and the host is finished.
                        if (loadingDialog.isShowing()) {
                            CommonUtil.closeDialog(loadingDialog);
                        }
                        getActivity().finish();
                    }

                    // Cleared after every Yes with a network, whichever branch ran.
                    htmlMode = false;
                } else {
                    CommonUtil.showSnackbar(rootLayout, "No internet connection!");
                }

            }
        });

        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitDialog.dismiss();
            }
        });

        cross_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitDialog.dismiss();
            }
        });

        // Without canSave the dialog is built and assigned to submitDialog but never shown.
        if (canSave) {
            submitDialog.show();
        }
    }


/*
 * Records the learner's answer for the current question into the answers array, either from typed
 * fields or from a four-column bubble grid shown in a dialog, and moves the section and question
 * counters forward. answerCounter is the shared index into answers and answeredFlags, so saving,
 * grid entry and marking all read and write the same slot. Submitting needs a network connection.
 * Outside HTML mode it either asks the WebView page to compute the result through its
 * calculateResult script or, for one stored category with recordings, zips the recordings folder
 * and uploads it with RecordingUploadTask, which runs calculateResult only after the server
 * reports success.
 */

    /**
     * Values shown in the four grid boxes when the grid dialog opens for a question whose answer
     * is not "u".
     */
    public String lastAnswerA="", lastAnswerB="", lastAnswer="", lastAnswerD="";
    /**
     * Reassigned every time the grid dialog is built, so these always point at the views of the
     * most recently opened dialog.
     */
    public TextView gridInput1, gridInput2, gridInput3, passageButton;
    /**
     * Selects how saveCurrentAnswer reads the answer: 3 reads answerBox, 10 reads answerField2 and
     * answerField3, and any other value leaves the slot unchanged.
     */
    public int questionType;
    public String gridAnswer;
    public String answerText;
    public String answerId;


    /**
     * Runs only outside HTML mode and always ends by showing the submit dialog. An empty type-3
     * answer is stored as "u". For type 10 both fields are trimmed and joined with "^", so "12"
     * and " 5 " give "12^5", while "" and "5" give "^5". Only when both fields are empty is "u"
     * stored.
     */
    public void saveCurrentAnswer(){
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "TVFND", "finishTest");
        if(!htmlMode) {
            if (questionType == 3) {
                String answer = answerBox.getText().toString();
                if (answer.length() == 0)
                    answers[answerCounter] = "u";
                else
                    answers[answerCounter] = answer;
            }  else if (questionType == 10) {

                String answer1 = answerField2.getText().toString();
                String answer2 = answerField3.getText().toString();
                answer1 = answer1.trim();
                answer2 = answer2.trim();
                String combinedAnswer = answer1 + "^" + answer2;
                if (answer1.length() == 0 && answer2.length() == 0)

                    answers[answerCounter] = "u";
                else
                    answers[answerCounter] = combinedAnswer;


            }
        }
        showSubmitDialog();
    }

    /**
     * Does nothing but show a snackbar when offline, and htmlMode is then left as it was.
     * Otherwise it releases media and shows the loading dialog before choosing a path. In HTML
     * mode it simply finishes the activity.
     */
    public void submitTest() {
        if (ConnectivityHelper.getInstance(getActivity())
                .isNetworkAvailable()) {
            releaseMedia();
            CommonUtil.showLoadingSimple(loadingDialog, getActivity(),
                    "Please wait...", false);

            if (!htmlMode) {
                // The recordings path is taken only for one hardcoded main_cat_id value and only
                // when hasRecordings is set. Every other case goes straight to calculateResult.
                if(PrefsHelper.getString(appContext,"main_cat_id").equals("107197") &&
                        hasRecordings) {
                    // With testId "55" and userId2 "9", the folder is "pte_rec/55_9" under the
                    // external dir path, and the zip is written beside it as "pte_rec/55_9.zip".
                    File sourceFolder = new File(CommonUtil.getExternalDirPath(appContext)+"pte_rec/"+testId+"_"+userId2);
                    File[] recordings = sourceFolder.listFiles();
                    // listFiles returns null when the folder is missing or cannot be read. Both
                    // null and empty skip the upload. This early return also skips resetting
                    // htmlMode below.
                    if (recordings == null || recordings.length == 0) {
                        // Posting to the WebView queues the javascript: URL on the UI thread,
                        // where it calls the page's calculateResult function.
                        webView.post(new Runnable() {
                            @Override
                            public void run() {
                                webView.loadUrl("javascript:calculateResult()");
                            }
                        });
                        return;
                    }
                    String[] filesToZip = new String[recordings.length];
                    for (int i = 0; i < recordings.length; i++) {
                        filesToZip[i] = recordings[i].getPath();
                    }
                    // The zip is built synchronously on the calling thread, so the archive is
                    // complete before the upload task opens it.
                    new ZipCompressor(filesToZip, CommonUtil.getExternalDirPath(appContext)+"pte_rec/" + testId+"_"+userId2 +".zip").zip();

                    // The static timer must already have been created, or this call throws.
                    // Stopping it keeps the countdown from running while the upload is pending.
                    testTimer.cancel();
                    // When the connection drops between the two checks, only the no-internet
                    // snackbar appears, and neither the upload nor calculateResult happens.
                    if (ConnectivityHelper.getInstance(appContext).isNetworkAvailable()) {
                        // Arguments follow the constructor order: context, zip path, user id, test
                        // id, taken id.
                        new RecordingUploadTask(appContext, CommonUtil.getExternalDirPath(appContext)+"pte_rec/" + testId+"_"+userId2 +".zip",userId2,testId,takenId)
                                .execute();
                    } else {
                        CommonUtil.showNoInternetSnackbar(rootLayout);
                    }
                }else{
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:calculateResult()");
                        }
                    });
                }
            }else{
                getActivity().finish();
            }
            htmlMode=false;
        } else{
            CommonUtil.showSnackbar(rootLayout, "No internet connection!");
        }
    }


    /**
     * Assumes the hosting activity is an AppCompatActivity. The cast throws otherwise.
     */
    public ActionBar getSupportActionBar(){
        AppCompatActivity activity = ((AppCompatActivity) getActivity());
        return activity.getSupportActionBar();
    }
    /**
     * Builds the grid dialog afresh on each call. Each radio column fills one of four text boxes,
     * and submit joins the boxes into one answer and advances to the next question.
     */
    public void showMarkAnswerDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(appContext);

        LayoutInflater inflater = LayoutInflater.from(appContext);

        View dialogLayout = inflater.inflate(R.layout.sat_grid, null);
        View closeFormat = dialogLayout.findViewById(R.id.close_format);

        final CustomTextviews crossIcon = (CustomTextviews) closeFormat.findViewById(R.id.cross_icon);
        crossIcon.applyFont(CommonUtil.FontType.ICON_FONT,Typeface.NORMAL);
        final TextView titleText = (TextView) closeFormat.findViewById(R.id.dialog_title_text);
        titleText.setText("MARK ANSWER");
        CommonUtil.applyStyle(appContext, titleText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        final Button submit = (Button) dialogLayout
                .findViewById(R.id.submit_grid_answer);

        final Button reset = (Button) dialogLayout
                .findViewById(R.id.reset_grid_answer);
        CommonUtil.applyStyle(appContext, submit, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyStyle(appContext, reset, CommonUtil.WidgetType.BUTTON, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);

        gridInput1 = (TextView) dialogLayout.findViewById(R.id.input1);
        gridInput2 = (TextView) dialogLayout.findViewById(R.id.input2);
        gridInput3 = (TextView) dialogLayout.findViewById(R.id.input3);
        gridInput4 = (TextView) dialogLayout.findViewById(R.id.input4);
        CommonUtil.applyStyle(appContext, gridInput1, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyStyle(appContext, gridInput2, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyStyle(appContext, gridInput3, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyStyle(appContext, gridInput4, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);

        // The current slot must be non-null. The boxes are prefilled from the lastAnswer fields,
        // not parsed from the stored answer.
        if (!answers[answerCounter].equalsIgnoreCase("u")) {
            gridInput1.setText(lastAnswerA);
            gridInput2.setText(lastAnswerB);
            gridInput3.setText(lastAnswer);
            gridInput4.setText(lastAnswerD);
        }

        final RadioGroup col1 = (RadioGroup) dialogLayout.findViewById(R.id.col1);
        final RadioGroup col2 = (RadioGroup) dialogLayout.findViewById(R.id.col2);
        final RadioGroup col3 = (RadioGroup) dialogLayout.findViewById(R.id.col3);
        final RadioGroup col4 = (RadioGroup) dialogLayout.findViewById(R.id.col4);

        // The same id is looked up inside col1 and inside col4, so each lookup returns that
        // column's own divide button.
        final RadioButton divide = (RadioButton) col1.findViewById(R.id.divide);
        final RadioButton divide2 = (RadioButton) col4.findViewById(R.id.divide);
        final RadioButton option_0 = (RadioButton) col1.findViewById(R.id.option_0);

        divide.setVisibility(View.INVISIBLE);
        divide2.setVisibility(View.INVISIBLE);
        option_0.setVisibility(View.INVISIBLE);

        // Box order matches the column index 0 to 3 computed in the listener below.
        final TextView[] inputs = new TextView[]{gridInput1, gridInput2,
                gridInput3, gridInput4};


        builder.setView(dialogLayout);

        final Dialog dialog = builder.create();

        RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int index = 0;
                // hasAnswered is set while resetting so that clearing the groups does not fill the inputs
                if (!hasAnswered) {
                    RadioGroup colSelected = col1;

                    // Maps the group that fired to a column index. An unknown id keeps index 0,
                    // and col1 is used.
                    switch (group.getId()) {
                        case R.id.col1:
                            index = 0;
                            break;

                        case R.id.col2:
                            index = 1;

                            break;

                        case R.id.col3:
                            index = 2;

                            break;

                        case R.id.col4:
                            index = 3;

                            break;

                        default:
                            break;
                    }

                    switch (index) {
                        case 0:
                            colSelected = col1;

                            break;

                        case 1:
                            colSelected = col2;

                            break;

                        case 2:
                            colSelected = col3;

                            break;

                        case 3:
                            colSelected = col4;

                            break;

                        default:
                            break;
                    }

                    // clearCheck reports a checkedId of -1, which no button has, so this lookup
                    // only runs when the reset flag is clear.
                    RadioButton r = (RadioButton) colSelected
                            .findViewById(checkedId);

                    answerText = r.getText().toString();

                    inputs[index].setText(answerText);

                }

            }
        };

        submit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // The four boxes are joined in column order, so "1", "", "2", "5" gives "125".
                // All-empty boxes give "" and store "u".
                gridAnswer = gridInput1.getText().toString()

                        + gridInput2.getText().toString()

                        + gridInput3.getText().toString()
                        + gridInput4.getText();
                Toast.makeText(appContext, gridAnswer, Toast.LENGTH_LONG).show();
                if (gridAnswer.equals("")) {
                    answers[answerCounter] = "u";
                } else {
                    answers[answerCounter] = gridAnswer;
                }

                // With questionsInSection 10 and sectionCount 3, position (0, 9) moves to (1, 0),
                // and (0, 4) moves to (0, 5), both raising answerCounter. Position (2, 9) only
                // shows the submit dialog, with the counters unchanged.
                if (inSectionCounter == questionsInSection - 1 && sectionIndex < sectionCount-1) {
                    sectionIndex++;
                    inSectionCounter=0;
                    answerCounter++;
                } else if (inSectionCounter < questionsInSection - 1 && sectionIndex <= sectionCount -1) {
                    inSectionCounter++;
                    answerCounter++;
                } else if (inSectionCounter == questionsInSection - 1 && sectionIndex == sectionCount -1) {
                    showSubmitDialog();
                }
                nextButton2.setEnabled(true);
                // saveScore2 receives the position after the move, and on the very last question
                // it receives the unchanged position.
                saveScore2(sectionIndex,inSectionCounter);
                webView.scrollTo(0, 0);

            }
        });

        reset.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Raising the flag first stops the listener from writing into the boxes while the
                // four groups are cleared.
                hasAnswered = true;
                col1.clearCheck();
                col2.clearCheck();
                col3.clearCheck();
                col4.clearCheck();
                gridInput1.setText("");
                gridInput2.setText("");
                gridInput3.setText("");
                gridInput4.setText("");
                hasAnswered = false;
            }
        });

        col1.setOnCheckedChangeListener(listener);
        col2.setOnCheckedChangeListener(listener);
        col3.setOnCheckedChangeListener(listener);
        col4.setOnCheckedChangeListener(listener);


        // Closing with the cross discards the grid choices, and the stored answer and counters
        // stay as they were.
        crossIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                        dialog.dismiss();
            }
        });
        dialog.show();


    }

    /**
     * Flips the mark for the current question and tells the page, so answerCounter 4 sends
     * "javascript:mark(4,true)" or "javascript:mark(4,false)". It swaps the icon's background and
     * then rebuilds the options menu so menu items reflect the new state.
     */
    public void toggleMark() {
        if(!answeredFlags[answerCounter]) {
            answeredFlags[answerCounter] = true;
            webView.loadUrl("javascript:mark(" + answerCounter + ",true)");
            CommonUtil.showToast(getActivity(), "Question Marked");
            markIcon.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            markIcon.setBackground(getResources().getDrawable(R.drawable.mark_qus));
        }else{
            answeredFlags[answerCounter] = false;
            webView.loadUrl("javascript:mark(" + answerCounter + ",false)");
            CommonUtil.showToast(getActivity(), "Question Unmarked");
            markIcon.setTextColor(ContextCompat.getColor(getActivity(),R.color.white));
            markIcon.setBackground(getResources().getDrawable(R.drawable.unmark_qus));
        }
        ((AppCompatActivity)getActivity()).supportInvalidateOptionsMenu();
    }
    /**
     * AsyncTask that shows a non-cancelable horizontal progress dialog, uploads the zip in the
     * background, and reports percent progress. On a success response it deletes the zip and runs
     * the page's calculateResult. It is an inner class so that it can reach webView.
     */
    class RecordingUploadTask extends AsyncTask<String, Integer, String> {
        /**
         * Stays "" unless the server's response body is read completely.
         */
        public String responseBody="";
        protected ProgressDialog progressDialog=null;
        protected Context context;
        protected int responseCode;
        String zipPath;
        String testId;
        String userId;
        String takenId;

        public RecordingUploadTask(Context context, String zipPath,String userId,String testId,String takenId) {
            this.progressDialog = new ProgressDialog(context);
            this.context = context;
            progressDialog.setCancelable(false);
            this.zipPath = zipPath;
            this.testId = testId;
            this.takenId = takenId;
            this.userId = userId;

            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setMessage("Submitting Recordings");
        }

        @Override
        protected String doInBackground(String... params) {
            return uploadFile(zipPath);
        }

        @Override
        protected void onPostExecute(String result) {
            progressDialog.dismiss();
            boolean uploaded = false;
            try {
                // A "" result or a body without an integer "success" field throws here and is
                // caught, so the zip is kept and no result is calculated.
                JSONObject resultObject = new JSONObject(result);
                if(resultObject.getInt("success")==1){
                    uploaded = true;
                    File zipFile = new File(zipPath);
                    // The zip is removed only after confirmed success, so a failed upload leaves
                    // it in place.
                    if(zipFile.exists())
                        zipFile.delete();
                    webView.post(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:calculateResult()");
                        }
                    });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!uploaded) {
                CommonUtil.closeDialog(loadingDialog);
                CommonUtil.showSnackbar(rootLayout, "Recordings could not be submitted. Please try again.");
            }
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // Receives the percentage computed in uploadFile from bytes sent over file length.
            progressDialog.setProgress((int)(progress[0]));
        }

        @Override
        protected void onPreExecute() {
            progressDialog.show();
        }

        /**
         * Sends the file as a single-part multipart POST built by hand and returns the raw
         * response body. It returns "" when the path is not a regular file.
         */
        public String uploadFile(String sourceFileUri) {
            File sourceFile =
                    new File(sourceFileUri);
            // Read before the isFile check. File.length gives 0 for a missing file, but that case
            // returns before any division.
            long numBytes = sourceFile.length();
            if (!sourceFile.isFile()) {
                progressDialog.dismiss();
                return "";
            }else {
                try {

                    CommonUtil.getEncryptedToken(context, TCYClassrooms.authKey);
                    FileInputStream fileInputStream = new FileInputStream(sourceFile);
                    // The query carries the user, taken and test ids plus the stored beta_id
                    // preference.
                    URL url = new URL(CommonUtil.getWebUrl(getActivity()) + "/app/exam_prep_app_upgraded/pte_recordings.php?action=pte_file" +
                            "&user_id=" + userId + "&ttaken_id=" + takenId + "&test_id=" + testId + "&dev=1&platform=android&app_type=mycoach&app_flag=83&beta_idd=" + PrefsHelper.getString(context, "beta_id"));

                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("POST");
                    // The session token goes out as a request header, and the token header of the
                    // response replaces authKey below.
                    conn.setRequestProperty("token", TCYClassrooms.sessionToken);
                    conn.setRequestProperty("Connection", "Keep-Alive");
                    conn.setRequestProperty("ENCTYPE", "multipart/form-data");
                    // The boundary "*****" must match the delimiter lines written before and after
                    // the file bytes. The closing line adds a trailing "--".
                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
                    conn.setRequestProperty("uploaded_file", sourceFileUri);

                    DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

                    dos.writeBytes("--" + "*****" + "\r\n");
                    // The server receives the file in a part named zip_file, with the full local
                    // path as its filename.
                    dos.writeBytes("Content-Disposition: form-data; name=\"zip_file\";filename=\"" + sourceFileUri + "\"\r\n");
                    dos.writeBytes("\r\n");

                    // Chunks are capped at 1 << 20 = 1,048,576 bytes and by available(). For a
                    // 2,500,000-byte file, progress goes 41, 83, 100. Once available() reaches 0,
                    // a zero-length read returns 0 and ends the loop.
                    int bufferSize = Math.min(fileInputStream.available(), 1 << 20);
                    byte[] buffers = new byte[bufferSize];
                    int read = fileInputStream.read(buffers, 0, bufferSize);
                    int progress = 0;
                    while (read > 0) {
                        dos.write(buffers, 0, bufferSize);
                        progress += bufferSize;
                        publishProgress( (int) ((progress * 100) / numBytes));
                        bufferSize = Math.min(fileInputStream.available(), 1 << 20);
                        read = fileInputStream.read(buffers, 0, bufferSize);

                    } //end while
                    dos.writeBytes("\r\n");
                    dos.writeBytes("--" + "*****" + "--" + "\r\n");


                    // getResponseCode sends the request and waits for the server's status line.
                    responseCode = conn.getResponseCode();
                    conn.getResponseMessage();
                    TCYClassrooms.authKey = conn.getHeaderField("token");
                    // For error status codes HttpURLConnection throws here, which lands in the
                    // general catch with responseBody still "".
                    InputStream is = conn.getInputStream();

                    StringBuffer respBuff = new StringBuffer();
                    int ch;
                    // Reads the response one byte at a time until end of stream and appends each
                    // byte as a char.
                    while ((ch = is.read()) != -1) {
                        respBuff.append((char) ch);
                    }
                    responseBody = respBuff.toString();

                    fileInputStream.close();
                    dos.flush();
                    dos.close();

                } catch (MalformedURLException m) {
                    // A bad URL clears authKey, dismisses the dialog and cancels the task. Because
                    // the task is cancelled, onPostExecute is not called.
                    TCYClassrooms.authKey ="";
                    progressDialog.dismiss();
                    cancel(true);
                    m.printStackTrace();

                } catch (Exception e) {
                    // Any other failure also clears authKey. The method then returns whatever
                    // responseBody holds, usually "", which onPostExecute fails to parse.
                    TCYClassrooms.authKey = "";
                    progressDialog.dismiss();
                    e.printStackTrace();
                }
            }
            return responseBody;

        }
    }


/*
 * Plays a question's audio prompt through the fragment's shared MediaPlayer and, when playback
 * ends, unlocks or times the answer according to the question's numeric type. PlaybackTask takes
 * the question JSON, loads the given URI on a background thread and then, back on the UI thread,
 * installs a completion listener chosen by questionType. For type 36 that listener runs a
 * countdown, builds a recording folder, passes it to the WebView page and starts a MediaRecorder.
 * Types 25 and 26 enable answerBox, and type 25 also runs a ten-minute chronometer. The task reads
 * and writes the fragment's fields (player, recorder, audioPath, questionTimer, hasRecordings)
 * directly, so player must be non-null before execute or nothing plays.
 */







    /**
     * Runs once per question: execute(uri) prepares playback off the UI thread, and onPostExecute
     * then picks what happens when the audio finishes.
     */
    private class PlaybackTask extends AsyncTask<String, Void, Boolean> {


        JSONObject question;
        /**
         * Guards the type 36 countdown so it starts at most once; onFinish sets it to true.
         */
        boolean finished = false;
        String questionId;
        /**
         * Length of the prompt in whole seconds, filled in by onPrepared with integer division, so
         * 95400 ms becomes 95.
         */
        int durationSeconds = 0;
        /**
         * Wait left after playback: time1 minus durationSeconds, e.g. a time1 of "40" and a 10 s
         * prompt give 30.
         */
        int remainingSeconds = 0;

        public PlaybackTask(JSONObject question) {
            this.question = question;
            try {
                questionId = question.getString("question_id");
                // This writes the outer fragment's questionType, not a task field. Only
                // JSONException is caught, so a non-numeric ques_type throws NumberFormatException
                // out of the constructor.
                questionType = Integer.parseInt(question.getString("ques_type"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        protected Boolean doInBackground(String... uri) {
            try {


                // Returns before touching the player when isDetached() is true.
                if (isDetached()) return null;
                if (player != null) {
                    player.setDataSource(uri[0]);
                    // Preparation is asynchronous, so the clip starts in onPrepared and
                    // durationSeconds stays 0 until that callback runs.
                    player.prepareAsync();
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        public void onPrepared(MediaPlayer mp) {
                            mp.start();
                            durationSeconds = mp.getDuration() / 1000;
                        }
                    });
                }

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Always returns null, and onPostExecute never reads its result.
            return null;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // onPostExecute runs on the UI thread, so the completion listeners below are installed
            // after doInBackground has returned.
            if (isDetached()) return;
            if (player == null) return;

            if (questionType == 36) {

                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    public void onCompletion(MediaPlayer mp) {
                        // The player is reset and released here, so it cannot be reused for a
                        // later question.
                        mp.reset();
                        mp.release();

                        if (!finished) {
                            try {
                                // If time1 is missing or not numeric, the exception is swallowed
                                // and remainingSeconds keeps its previous value.
                                int seconds = Integer.parseInt(question.getString("time1"));
                                remainingSeconds = seconds - durationSeconds;
                                outerFragment().timerText.setVisibility(View.VISIBLE);
                            } catch (Exception e) {
                            }
                            // Ticks every second, e.g. with 30 seconds left the first tick shows
                            // "Your recording will start in 30 seconds".
                            questionTimer = new CountDownTimer(remainingSeconds * 1000, 1000) {
                                public void onTick(long millisUntilFinished) {
                                    timerText.setText("Your recording will start in " + millisUntilFinished / 1000 + " seconds"
                                    );

                                }

                                public void onFinish() {

                                    timerText.setVisibility(View.GONE);
                                    outerFragment().startCountdown(question);
                                    finished = true;

                                    // The folder becomes the external dir path plus "pte_rec/",
                                    // then testId, "_" and userId2, ending with "/". Every
                                    // recording for one test and user goes there.
                                    outerFragment().audioPath = CommonUtil.getExternalDirPath(getActivity()) + "pte_rec/" + testId + "_" + userId2 + "/";
                                    CommonUtil.log(LogLevel.ERROR, "output path", "path= " + audioPath);
                                    File dir = new File(audioPath);
                                    // mkdirs also creates any missing parent folders, and its
                                    // boolean result is not checked.
                                    if (!dir.isDirectory()) {
                                        try {
                                            dir.mkdirs();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Passes the folder to the page's setAudioPath function. The
                                    // path sits inside single quotes, so a quote in testId or
                                    // userId2 would break the script.
                                    webView.loadUrl("javascript:setAudioPath('" + audioPath + "')");

                                }


                            }.start();
                        }

                        // start recording the spoken answer 4 s after the countdown ends
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // This runs 4000 ms after the countdown's onFinish (1 s
                                    // after the beep), when audioPath is set.
                                    CommonUtil.log(LogLevel.ERROR, "outputFile", audioPath + questionId + ".3gp");
                                    recorder = new MediaRecorder();
                                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                    // The calls must keep this order: the output format before the
                                    // encoder and output file, and all of them before prepare and
                                    // start.
                                    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                                    recorder.setOutputFile(audioPath + questionId + ".3gp");
                                    outerFragment().recorder
                                            .setMaxDuration(Integer.parseInt(question.getString("time2")) * 1000);
                                    recorder.prepare();
                                    recorder.start();
                                    hasRecordings = true;
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, remainingSeconds * 1000 + 4000);


                    }
                });
            }

            // Types 0, 1 and 28 only free the player, and type 26 also unlocks answerBox.
            if ((questionType == 0) || (questionType == 1) || (questionType == 26) || (questionType == 28)) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {

                        player.reset();
                        player.release();

                        if (questionType == 26) {

                            // runOnUiThread is used because answerBox is a view.
                            getActivity().runOnUiThread(new Runnable() {
                                public void run() {
                                    answerBox.setEnabled(true);
                                    answerBox.setFocusable(true);
                                    answerBox.setFocusableInTouchMode(true);
                                }
                            });


                        }


                    }

                });
            } else if (questionType == 25) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // After a 2000 ms pause a beep plays, then answerBox is unlocked and the
                        // chronometer counts up from the current elapsedRealtime.
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                //notify user that the answer time has started
                                MediaPlayer mp = MediaPlayer.create(getActivity(), R.raw.beep);
                                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mp.start();
                                getActivity().runOnUiThread(new Runnable() {
                                    public void run() {
                                        //start timer
                                        answerBox.setEnabled(true);
                                        answerBox.setFocusable(true);
                                        answerBox.setFocusableInTouchMode(true);
                                        chronometer.setVisibility(View.VISIBLE);
                                        chronometer.setBase(SystemClock.elapsedRealtime());
                                        chronometer.start();
                                    }
                                });
                            }
                        }, 2000);

                        chronometer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
                            @Override
                            public void onChronometerTick(Chronometer chronometer) {
                                // Locks the answer once 10 * 60 * 1000 = 600000 ms have passed
                                // since the base was set.
                                if (SystemClock.elapsedRealtime() - chronometer.getBase() >= 10 * 60 * 1000) {
                                    getActivity().runOnUiThread(new Runnable() {
                                        public void run() {

                                            answerBox.setEnabled(false);
                                            chronometer.stop();
                                            chronometer.setVisibility(View.GONE);
                                        }
                                    });


                                }
                            }
                        });
                    }

                });

            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Gives the nested listeners an explicit handle to the enclosing fragment's fields.
         */
        final TestFragment outerFragment() {
            return TestFragment.this;
        }
    }








}
