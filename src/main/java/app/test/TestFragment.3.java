/*
 * Runs one timed test screen. Section data comes from a JSON sections array, and the questions are
 * shown in a WebView driven by javascript: URLs. loadSection copies one section's values into
 * shared fields. startCountdown plays a beep and starts a per-section timer that presses
 * nextButton when it runs out. showSectionDialog builds a palette dialog with a section spinner
 * and a question grid; tapping the grid moves the WebView to that question and stores the position
 * in the resume_question table. markQuestionVisited records each visited question once, keyed by
 * test, user, section and question.
 */
package app.test;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.network.UrlChecker;
import app.testdata.TestDatabase;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.TCYClassrooms;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import prefs.PrefsHelper;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TestFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, UrlChecker.Callback {
    public WebView   webView;
    public TestDatabase database;
    /**
     * Section the palette and grid refer to. showSectionDialog sets it, and a grid tap resets it
     * to the dialog's section before it is sent to the page.
     */
    public int       sectionIndex;
    /**
     * Zero-based position of the question within its section, taken from the tapped grid cell.
     */
    public int       inSectionCounter       = 0;
    /**
     * Overall question number, computed as rollbackFrom(section) plus inSectionCounter. It is sent
     * to the page and stored as ans_counter.
     */
    public int       answerCounter          = 0;
    public TextView  timerText;
    public String    testId;
    public Spinner   sectionSpinner;
    public Button    nextButton;
    public GridView  questionGrid          = null;
    public Button    nextButton2;
    /**
     * A grid tap sets this to the position within the section, and markQuestionVisited stores this
     * value, not its ansCount argument, as ans_counter.
     */
    public int       currentSection;
    /**
     * When 0, touches on the palette spinner show a message instead of switching, and the evaluate
     * menu item is hidden. When 1, markQuestionVisited announces the section switch.
     */
    public int       allowSectionSwitch;
    /**
     * Last position picked in the palette spinner.
     */
    public int       selectedSection        = 0;
    public Dialog dialog;
    /**
     * loadSection copies a section only when its index is below this. showSectionDialog uses
     * questionsInSection for indexes at or above it.
     */
    protected int sectionCount;
    protected String sectionName;
    protected int sectionMode;
    protected double[] scores;
    protected double[] maxScores;
    /**
     * Question count of the last loaded section. The palette uses it as the total when showing the
     * not-visited figure.
     */
    protected int questionsInSection;
    /**
     * Holds the section's time_sec value in seconds, as read by loadSection.
     */
    protected long lastTickTime;
    protected boolean isLoading;
    protected boolean htmlMode = false;
    /**
     * The options menu is inflated only when htmlMode is false and canSave is true.
     */
    protected boolean canSave = false;

    protected JSONArray sectionsArray;
    /**
     * Holds the formatted section duration built by loadSection from time_sec.
     */
    protected String categoryName;

    boolean hasAnswered = false;
    boolean firstOpen = true;
    AnimationDrawable blinkAnimation = null;
    /**
     * Set true once the countdown has been scheduled to start, and set false when it finishes.
     */
    boolean hasSubmitted = false;

    ArrayList<String> sectionNames = new ArrayList<>();
    View contentView;
    JSONArray questionArray;
    Iterator<String> keyIterator;

    Context appContext;
    ImageView leftArrow;
    CountDownTimer sectionTimer, questionTimer;
    MediaRecorder recorder;
    String      audioPath         = "";
    String[]    optionLabels;
    Double      correctMarks;
    /**
     * Holds the section's "incorrect" value, as read by loadSection.
     */
    double      elapsedSeconds;
    String      userId;
    /**
     * Used in every database where-clause and written as user_id in the rows below.
     */
    String      userId2;
    int         currentIndex      = 0;

    private int answeredCount = 0;
    private int lastAnswerIndex = 0;
    private int correctCount = 0;
    private int answeredMarkReviewCount = 0;
    /**
     * Reset to 0 each time the palette opens. The palette shows questionsInSection minus this
     * count.
     */
    private int notVisitedCount = 0;
    /**
     * A spinner section change sets this to false, which stops markQuestionVisited from showing
     * its switching notice.
     */
    public boolean isTimerEnabled = true;
    private long lastNextClickTime = 0L;
    int backPressCount = 0;
    // MediaPlayer for timer beep
    private MediaPlayer player;
    public boolean allowNavigation = false;
    private boolean isLocked = false;
    private Dialog loadingDialog;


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
                // If l0() returns true, nothing below runs: no beep, no timer, and the arrow and
                // animation are left as they are.
                if (l0()) { return; }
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

        /** Context to use in the custom dialog */
        Context mContext = appContext;

        /** Custom dialog */
        dialog = new Dialog(mContext, R.style.CustomDialog);
        LayoutInflater inflater = LayoutInflater.from(appContext);
        View view = inflater.inflate(R.layout.list_dialog_view_design, null);

        TextView round_answer_text = view.findViewById(R.id.round_answer_text);
        TextView round_not_answer_text = view.findViewById(R.id.round_not_answer_text);
        TextView round_not_visited_text = view.findViewById(R.id.round_not_visited_text);
        TextView round_mark_review_text = view.findViewById(R.id.round_mark_review_text);
        TextView round_answer_mark_review_text = view.findViewById(R.id.round_answer_mark_review_text);
        TextView section_name_text = view.findViewById(R.id.section_name_text);
        CustomTextviews cross_icon = view.findViewById(R.id.cross_icon);
        cross_icon.setTypeface(CommonUtil.getTypeface(getActivity(), CommonUtil.FontType.ICON_FONT));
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
            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(safeCtx, R.layout.spiner_test, (ArrayList<String>) this.sectionNames) {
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
                    public boolean onTouch(View arg0, MotionEvent arg1) {
                        if(arg1.getAction() == MotionEvent.ACTION_DOWN)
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
        DialogItemAdapter adapter = new DialogItemAdapter(appContext, buildQuestionItems(sectionIndex));
        questionGrid.setAdapter(adapter);

        round_answer_text.setText("" + answeredCount);
        round_not_answer_text.setText("" + lastAnswerIndex);
        // For example, with 20 questions and notVisitedCount of 5, this shows 15. Since
        // notVisitedCount was reset above, it shows the full count unless buildQuestionItems
        // changes it.
        round_not_visited_text.setText("" + (questionsInSection - notVisitedCount));
        round_mark_review_text.setText("" + correctCount);
        round_answer_mark_review_text.setText("" + answeredMarkReviewCount);

        CommonUtil.applyFont(appContext, answer_text, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.applyFont(appContext, not_answer_text, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.applyFont(appContext, not_visited_text, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.applyFont(appContext, mark_review_text, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.applyFont(appContext, mark_ans_review_text, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.applyFont(appContext, section_name_text, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);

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
}
