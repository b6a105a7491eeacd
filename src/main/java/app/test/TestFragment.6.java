/*
 * Runs a test screen whose questions live in a WebView page: taps, the language switch, timer
 * expiry and dialog choices become javascript calls such as next(), back(), saveScore(),
 * calculateResult() and saveAndExit() on that page. A reachability callback either resumes the
 * static testTimer from resumeTimeLeft or cancels it and offers a retry loop. When a timer ends,
 * rows in the sectional_timing table decide whether to move to the next section or submit the
 * whole test. The exit and submit dialogs release timers and media before asking the page for
 * results, and in one category they zip and upload recordings first.
 */
package app.test;
import android.app.AlertDialog;
import android.app.Dialog;
import android.database.DatabaseUtils;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.testplatform.TestPlatform;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import database.Database;
import prefs.GlobalState;
import prefs.PrefsHelper;
import prefs.ZipCompressor;
import java.io.File;
import java.util.ArrayList;
import app.network.ConnectivityHelper;
import app.network.UrlChecker;
import org.json.JSONObject;

@SuppressWarnings("FieldCanBeLocal")
public class TestFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, UrlChecker.Callback {

    public String passageText;
    public WebView webView;
    /**
     * Index of the section in play; onTimerFinished increments it and passes it to the spinner,
     * and the option menu passes it to questionTrack().
     */
    public int selectedSection = 0;
    public AlertDialog alertDialog;
    public JSONObject testJson;
    /**
     * Zero makes onTimerFinished delete this section's timing row and possibly advance to the next
     * section; any other value submits the whole test when time runs out.
     */
    public int allowSectionSwitch;
    public AlertDialog submitDialog;
    public AlertDialog exitDialog;
    public int attemptedCount = 0;
    /**
     * Set by setTotalQuestions to the section's question count minus one and decremented on every
     * back tap.
     */
    public int currentSection;
    public int sectionIndex;
    public Spinner sectionSpinner;
    public TextView timerText;
    RelativeLayout rootLayout;
    public boolean hasMultipleSections = false;
    public boolean hasRecordings = false;
    public TextView passageButton;
    public Button nextButton, nextButton2;
    protected int sectionCount;
    public String testId;
    String takenId = "";
    protected double[] maxScores;
    String userId2;
    ArrayList<String> answerList = new ArrayList<>();
    public EditText answerField4;
    public boolean isFinished;
    public Database database;
    public TextView answeredCountText;
    public int resumeSection = 0;
    int backPressCount = 0;
    String answerString = "";
    ImageView leftArrow;
    int pendingIndex = 0;
    CountDownTimer questionTimer, sectionTimer;
    MediaRecorder recorder;
    String userId3;
    protected int attemptCount;
    protected boolean htmlMode = false;
    /**
     * Gates both dialogs: when false, showExitDialog and showSubmitDialog build their dialog but
     * never show it.
     */
    protected boolean canSave = false;
    protected boolean isLanguageSwapped = false;
    protected int questionsInSection;
    protected int sectionMode;
    private Dialog loadingDialog;
    String attemptedTime;
    AnimationDrawable blinkAnimation = null;
    String yrval = "0";
    private int maxFileSize = 3145728;
    private MediaPlayer player;
    private PlaybackTask currentTask;

    private int questionCount = 0;

    /**
     * Seconds left, scaled by 1000 before onTick, so it must be non-null whenever testTimer is
     * non-null and onResult runs; both fields are static and shared by every instance.
     */
    public static Long resumeTimeLeft;
    public static CountDownTimer testTimer;

    int attemptCount2 = 0;
    public int answerCounter = 0;

    /**
     * elapsedRealtime of the last accepted next tap; it only moves forward when a tap is accepted.
     */
    private long lastNextClickTime = 0L;

    /**
     * releaseMedia cancels sectionTimer only while this is true, then resets it to false.
     */
    boolean hasSubmitted = false;

    @Override
    public void onResult(boolean isReachable) {
        // Reachable: the page advances, and onTick is called with the remaining milliseconds so
        // the display refreshes before the timer restarts.
        if (isReachable) {
            webView.loadUrl("javascript:next()");
            if (testTimer != null) {
                testTimer.onTick(resumeTimeLeft * 1000L);
                testTimer.start();
            }
        } else {
            // The timer stays cancelled for as long as the check keeps failing.
            if (testTimer != null) {
                testTimer.cancel();
            }
            CommonUtil.showCustomAlert(q(), "", GlobalState.networkProblemMessage, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CommonUtil.alertDialog.dismiss();
                    // Retry starts a fresh UrlChecker with this fragment as callback, so the fail,
                    // alert, retry loop repeats until onResult gets true.
                    new UrlChecker(q(), CommonUtil.getWebUrl(q()), TestFragment.this).execute();
                }
            }, 1, "Retry", "");
        }
    }

    public void showExitDialog() {
        // Once attemptedTime is non-empty the exit dialog is never built; only the
        // no_entry_in_database extra leads on to the submit dialog.
        if (!attemptedTime.equalsIgnoreCase("")) {
            if (q().getIntent().getExtras().getBoolean("no_entry_in_database")) {
                showSubmitDialog();
            }
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(q());
        View view;
        TextView msg, cross_icon;
        Button posBtn, negBtn;

        LayoutInflater inflater = LayoutInflater.from(q());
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
            JSONObject m_jArry = testJson.getJSONArray("sections").getJSONObject(section);
            currentSection = Integer.parseInt(m_jArry.getString("questions")) - 1;
        } catch (Exception e) {
            CommonUtil.ShowLog(CommonUtil.LogLevel.DEBUG, "checkSectionTotalQuestion", "exception" + e.toString());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        isLanguageSwapped = b;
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

                CommonUtil.hideKeyboard(q());
                CommonUtil.ShowLog(CommonUtil.LogLevel.DEBUG, "optionmenu ", "here " + selectedSection);
                webView.loadUrl("javascript:questionTrack(" + selectedSection + ")");
                break;
            case R.id.passageViewButton:
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.loadUrl("javascript:showPassage()");
                    }
                });
                CommonUtil.hideKeyboard(q());
                break;
            case R.id.txtanswergrid:
                showMarkAnswerDialog();
                CommonUtil.hideKeyboard(q());
                break;
            case R.id.mark_question:
                toggleMark();
                CommonUtil.hideKeyboard(q());
                break;
            case R.id.back:
                // currentSection is decremented with no lower bound check before the page goes
                // back.
                currentSection--;
                webView.loadUrl("javascript:back()");
                CommonUtil.hideKeyboard(q());
                if (backPressCount > 0) {
                    backPressCount = 0;
                }
                break;
            case R.id.next:
                // History and cache are cleared before the debounced advance.
                webView.clearHistory();
                webView.clearCache(true);

                CommonUtil.hideKeyboard(q());
                CommonUtil.ShowLog(CommonUtil.LogLevel.DEBUG, "TVFND", "next ansCounter=" + answerCounter + " totalQuestionsInSection=" + questionsInSection);
                // elapsedRealtime is monotonic, so clock changes cannot open or close the window;
                // with taps at 5000 ms and 5600 ms the second (diff 600) is dropped and
                // lastNextClickTime stays 5000, so a tap at 6001 is accepted.
                long currentTime = SystemClock.elapsedRealtime();
                CommonUtil.ShowLog(CommonUtil.LogLevel.DEBUG, "TVFND", "next time currentTime=" + currentTime + " lastClickTime=" + lastNextClickTime);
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
                CommonUtil.hideKeyboard(q());
                ((TestPlatform) q()).setupPlatform();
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
        CommonUtil.ShowLog(CommonUtil.LogLevel.DEBUG, "Timer", "onFinish sec=" + selectedSection + " timeLeftStore=" + resumeTimeLeft);

        if (allowSectionSwitch == 0) {
            // The finished section's timing row is removed so the count below only sees sections
            // still pending.
            database.deleteSectionalTiming(testId, userId2, selectedSection);
        }

        // Both values are quoted and escaped with sqlEscapeString before being put into the WHERE
        // clause.
        int rowCount = database.countRows("sectional_timing", "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(testId)) + " AND user_id =" + DatabaseUtils.sqlEscapeString(String.valueOf(userId2)));
        CommonUtil.ShowLog(CommonUtil.LogLevel.DEBUG, "Timer", "onFinish count=" + rowCount);

        // Rows left means another timed section: with three sections, finishing section 0 leaves
        // two rows, so after three seconds the score is saved, selectedSection becomes 1, the
        // spinner follows and the section timer restarts. A count of 0 falls through to
        // submitting.
        if (allowSectionSwitch == 0 && rowCount > 0) {
            String message = fromManualTimer ? "Time over for this section. Moving to Next Section" : "Moving to Next Section";

            CommonUtil.showLoadingSimple(loadingDialog, q(), message, false);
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
            CommonUtil.ShowLog(CommonUtil.LogLevel.DEBUG, "Timer", "done");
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
                    CommonUtil.showLoadingSimple(loadingDialog, q(), "Time Over. Now Submitting Test", false);
                } else {
                    CommonUtil.showLoadingSimple(loadingDialog, q(), "Submitting Test", false);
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
        CommonUtil.ShowLog(CommonUtil.LogLevel.DEBUG, "TVFND", "finishInBetween");
        AlertDialog.Builder builder = new AlertDialog.Builder(q());
        View view = null;
        TextView msg, cross_icon;
        Button posBtn, negBtn;

        LayoutInflater inflater = LayoutInflater.from(q());
        view = inflater.inflate(R.layout.dialog_view, null);

        View view1 = view.findViewById(R.id.dialog_view_title);
        TextView title = (TextView) view1.findViewById(R.id.title);
        cross_icon = (CustomTextviews) view1.findViewById(R.id.cross_icon);

        msg = (TextView) view.findViewById(R.id.dialog_message);
        posBtn = (Button) view.findViewById(R.id.dialog_pos_btn);
        negBtn = (Button) view.findViewById(R.id.dialog_neg_btn);
        String message;
        view1.setVisibility(View.GONE);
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
                if (ConnectivityHelper.getInstance(q()).isNetworkAvailable()) {

                    // Timers and media are stopped before any submit or finish branch runs.
                    releaseMedia();

                    if (!htmlMode) {
                        // Only this main_cat_id with hasRecordings takes the recording path; every
                        // other case goes straight to calculateResult.
                        if (PrefsHelper.getString(q(), "main_cat_id").equals("107197")) {
                            if (hasRecordings) {
                                String filePath = CommonUtil.getExternalDirPath(q()) + "pte_rec/"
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
                                    String destinationPath = CommonUtil.getExternalDirPath(q()) + "pte_rec/"
                                            + testId
                                            + "_" + userId2 + ".zip";

                                    ZipCompressor zipCompressor = new ZipCompressor(candidates, destinationPath);
                                    zipCompressor.zip();

                                    // The shared timer is stopped before the upload so it cannot
                                    // expire and submit while the upload runs.
                                    testTimer.cancel();

                                    new RecordingUploadTask(q(), CommonUtil.getExternalDirPath(q()) + "pte_rec/"
                                            + testId
                                            + "_" + userId2
                                            + ".zip", userId2, testId, takenId).execute();
                                } else {
                                    webView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            CommonUtil.showLoadingSimple(loadingDialog, q(), "Please wait...", false);
                                            webView.loadUrl("javascript:calculateResult()");
                                        }
                                    });
                                }
                            } else {
                                webView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        CommonUtil.showLoadingSimple(loadingDialog, q(), "Please wait...", false);
                                        webView.loadUrl("javascript:calculateResult()");
                                    }
                                });
                            }
                        } else {
                            webView.post(new Runnable() {
                                @Override
                                public void run() {
                                    CommonUtil.showLoadingSimple(loadingDialog, q(), "Please wait...", false);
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
                        q().finish();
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

}
