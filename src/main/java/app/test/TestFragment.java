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
import app.testdata.TestDatabase;
import prefs.PrefsHelper;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysis;
import com.pelriTro.android.gtaMyTestPrep.analytics.GeneralAnalysisRemedial;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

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
	protected int currentSection;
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
	protected int questionType;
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
	public String[] sectionNames;
	View footerView;
	public String[] answers;
	String answerGiven;
	public TextView passageButton;
	String lastAnswer;
	private Dialog loadingDialog;
	public TextView gridInput1;
	public TextView countView;
	public TextView statusView;
	public TextView sectionTitleView;
	public TextView answeredView;
	public TextView timerLabelView;
	public TextView markedView;
	public TextView positionView;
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
	String language;
	public EditText answerField4;
	ImageView recordIcon;
	protected String answerText;
	protected String gridAnswer;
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
	protected long questionId;
	public WebView webView;
	protected long lastTickTime;
	public WebView passageView;
	public String lastAnswerA;
	public RelativeLayout bottomLayout;
	public String lastAnswerB;
	public Chronometer chronometer;
	JSONArray questionArray;
	public String lastAnswerC;
	LinearLayout optionsLayout;
	public String lastAnswerD;
	public AlertDialog submitDialog;
	CountDownTimer sectionTimer;
	public int sectionIndex;
	public AlertDialog confirmDialog;
	String userId;
	public AlertDialog exitDialog;
	AlertDialog fontDialog;
	public AlertDialog alertDialog;
	boolean fragmentReady = true;
	String selectedValue = "0";
	int lastQuestionNumber = 0;
	int attemptCount = 0;
	public int answerCounter = 0;
	int defaultLanguage = CommonUtil.getSdkVersion();
	public int currentQuestion = 1;
	public int inSectionCounter = 0;
	public int scoredCount = 0;
	int answeredCounter = 0;
	protected boolean canSave = false;
	protected boolean fontApplied = false;
	protected boolean isFinished = false;
	protected boolean isTimerEnabled = true;
	protected boolean languageToggled = false;
	protected boolean isReviewMode = false;
	int tickCount = 0;
	public String optionA = "";
	public String optionB = "";
	public String optionC = "";
	public String optionD = "";
	boolean hasAnswered = false;
	/**
	 * True until the first tick saves the initial answer and inserts the resume_question row with
	 * every counter at 0.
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
	private boolean isLoading = false;
	public boolean isFirstLoad = true;
	public boolean isPausedByUser = false;
	public boolean isSubmitting = false;
	public int lastSavedCount = 0;
	private long lastNextClickTime = 0L;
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
					// GeneralAnalysis; both branches put the same extras.
					if (testId.contains("gen")) {
						final Intent genAnalysisIntent = new Intent(q(), GeneralAnalysisRemedial.class);
						genAnalysisIntent.putExtra("test_name", testName);
						genAnalysisIntent.putExtra("test_id", testId);
						genAnalysisIntent.putExtra("ttakenId", q().getIntent().getExtras().getString("ttakenId"));
						genAnalysisIntent.putExtra("no_entry_in_database", true);
						genAnalysisIntent.putExtra("boolFlag", false);
						genAnalysisIntent.putExtra("main_cat_id", q().getIntent().getExtras().getString("main_cat_id"));
						// Sectional analysis is requested only when the test has more than one
						// section, so a single-section test sends false.
						if (sectionCount > 1) {
							genAnalysisIntent.putExtra("show_sectional_analysis", true);
						} else {
							genAnalysisIntent.putExtra("show_sectional_analysis", false);
						}
						genAnalysisIntent.putExtra("lang", v().getInt("lang"));

						// With CLEAR_TOP, an analysis activity already in the task is brought
						// forward and the activities above it are cleared, instead of another copy
						// being stacked.
						genAnalysisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						// The loading dialog is closed before the new screen starts and the host
						// finishes.
						CommonUtil.closeDialog(loadingDialog);
						b2(genAnalysisIntent);
						if (q() != null)
							q().finish();
					} else {
						final Intent genAnalysisIntent = new Intent(q(), GeneralAnalysis.class);
						genAnalysisIntent.putExtra("test_name", testName);
						genAnalysisIntent.putExtra("test_id", testId);
						genAnalysisIntent.putExtra("ttakenId", q().getIntent().getExtras().getString("ttakenId"));
						genAnalysisIntent.putExtra("no_entry_in_database", true);
						genAnalysisIntent.putExtra("boolFlag", false);
						genAnalysisIntent.putExtra("main_cat_id", q().getIntent().getExtras().getString("main_cat_id"));
						if (sectionCount > 1) {
							genAnalysisIntent.putExtra("show_sectional_analysis", true);
						} else {
							genAnalysisIntent.putExtra("show_sectional_analysis", false);
						}
						genAnalysisIntent.putExtra("lang", v().getInt("lang"));

						genAnalysisIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						CommonUtil.closeDialog(loadingDialog);
						b2(genAnalysisIntent);
						if (q() != null)
							q().finish();
					}
				} else if (intent.getAction().equalsIgnoreCase("TEST_UPLOAD_ERROR")) {
					CommonUtil.closeDialog(loadingDialog);
					// The error text comes from the broadcast's "message" extra, and dismissing
					// the dialog also finishes the host, so a failed upload always ends the test
					// screen.
					CommonUtil.showDialog(
							q(),
							"Error", intent.getStringExtra("message"), new View.OnClickListener() {


								@Override
								public void onClick(View view) {
									CommonUtil.dismissAlertDialog();
									if (q() != null)
										q().finish();
								}
							},

							1
					);
				}
			} catch (Exception e) {
				e.printStackTrace();
				CommonUtil.closeDialog(loadingDialog);
				CommonUtil.showDialog(
						q(), "Error", "Something went wrong. Please try later", new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								CommonUtil.dismissAlertDialog();
								if (q() != null)
									q().finish();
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
				// questionTimes, so the two stay equal.
				if (answerStore == null) {
					if(answerCounter<totalQuestions){
                    questionTimes[answerCounter]+=1;
					}
					Log.e("TAranfdfsd", "" + questionTimes[answerCounter]);

				} else {

					if(answerCounter<totalQuestions) {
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
				webView.loadUrl("javascript:timeTicked(" + questionTimes[answerCounter] + ")");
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

					ContentValues cv1 = new ContentValues();
						cv1.put("time_to_resume_test", resumeTimeLeft);



						database.updateWhere("sectional_timing", cv1,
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
					saveAnswer("u", false, "", 0);
					CommonUtil.log(
							ERROR,
                            "in","onTick");
				ContentValues cv2 = new ContentValues();
					cv2.put("user_id", PrefsHelper.getString(appContext, "user_id"));
					cv2.put("test_id", testId);
					cv2.put("ans_counter", 0);
					cv2.put("section_counter", 0);
					cv2.put("insection_counter", 0);


					database.insertRow("resume_question", cv2);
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
						positionView.setText(questionNumbers[answerCounter] + " " + "of" + " " + questionsInSection);
						// The page first gets the section, then resumeTest with all three
						// counters, then questionView, and finally the current language flag.
						webView.loadUrl("javascript:questionInSection(" + sectionIndex + ")");
						webView.loadUrl("javascript:resumeTest(" + answerCounter + ","+sectionIndex+","+TestFragment.this.inSectionCounter+")");
						webView.loadUrl("javascript:questionView(" + sectionIndex + ", " + TestFragment.this.inSectionCounter + ")");
						webView.loadUrl("javascript:toggleLanguage(" + languageToggled + ")");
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
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(q());
        LayoutInflater inflater = LayoutInflater.from(q());
        View custom_dialog = inflater.inflate(
                R.layout.show_font_dialog,
                null);
        CustomTextviews cross_icon=(CustomTextviews)custom_dialog.findViewById(R.id.cross_icon);
        // The close control uses the icon font so its text shows as an icon glyph.
        cross_icon.setTypeface(CommonUtil.getTypeface(
                q(),
                CommonUtil.FontType.ICON_FONT));

        RadioGroup group = (RadioGroup)custom_dialog.findViewById(R.id.font_group);
        RadioButton radioSmall = (RadioButton) custom_dialog.findViewById(R.id.very_small);
        RadioButton radioMedium = (RadioButton) custom_dialog.findViewById(R.id.small);
        RadioButton radioLarge = (RadioButton) custom_dialog.findViewById(R.id.normal);
        RadioButton radioExtra = (RadioButton) custom_dialog.findViewById(R.id.large);
        int fontSelected=PrefsHelper.getInt(
                q(),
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
            public void onCheckedChanged(RadioGroup group, int i) {

                switch (i) {
                    case R.id.very_small:

                        PrefsHelper
                                .putInt(q(),
                                        "selected_font",0);
                        applyFontSize();

                        fontDialog.dismiss();
                        break;
                    case R.id.small:

                        PrefsHelper
                                .putInt(q(),
                                        "selected_font", 1);
                        applyFontSize();

                        fontDialog.dismiss();
                        break;
                    case R.id.normal:

                        PrefsHelper
                                .putInt(q(),
                                        "selected_font", 2);
                        applyFontSize();
                        fontDialog.dismiss();

                        break;
                    case R.id.large:

                        PrefsHelper
                                .putInt(q(),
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
}
