/*
 * Shows the scored result of one practice question. It reads a result JSON from the launching
 * intent and shows the total score, up to four rubric rows with percentage bars, a like or dislike
 * icon and the right-answer explanation, with the learner's transcript coloured word by word
 * against that explanation. Two MediaPlayers play the question audio and the learner's recording,
 * and starting either one stops the other first; a countdown timer and a ProgressTracker thread
 * follow the recording. Previous and Next look up the neighbouring question in the passed list,
 * mark it as viewed and post an encrypted request, and the response forwards that question to
 * PracticeQuestionType1, downloading its audio first when it has any. onCreate has to read the
 * extras before bindViews, and bindViews has to parse the result before highlightTranscript uses
 * the parsed fields.
 */
package com.pelriTro.android.gtaMyTestPrep.barCodeScanDetail;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.media.ProgressTracker;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import app.testdata.TestDatabase;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import model.Question;

import okhttp3.FormBody;

import listeners.ResponseListener;

import prefs.PrefsHelper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ResponseListener so that ServiceRequestTask delivers the navigation request's result
 * back through onResponse.
 */
public class Pte_Rubrics_Details extends AppCompatActivity implements Serializable, ResponseListener {

    TestDatabase testDatabase;
    private ImageView closeButton;
    private TextView quesNumberView;
    private TextView audioPlayButton;


    private TextView likeView;
    private TextView headScoreView;
    private TextView rubricLabel1;
    private TextView rubricLabel2;
    private TextView rubricLabel3;
    private TextView rubricLabel4;
    private TextView rubricScore1;
    private TextView rubricScore2;
    private TextView rubricScore3;
    private TextView rubricScore4;
    private ProgressBar rubricProgress1;
    private ProgressBar rubricProgress2;
    private ProgressBar rubricProgress3;
    private ProgressBar rubricProgress4;

    private TextView transcriptView;
    private TextView rightAnsExpView;
    private TextView recordingPlayButton;
    private ProgressBar recordingProgress;
    private TextView recordingTimerView;

    private Button previousButton;
    private Button reattemptButton;
    private Button nextButton;
    private LinearLayout rubricLayout;
    String blankText = "";

    /**
     * resultData holds the raw result JSON from the "data" extra, which bindViews parses.
     * questionData, from "data1", is passed back unchanged when the question is reattempted.
     */
    String resultData;
    String intentData;
    String testId;
    String quesId;

    private Dialog loadingDialog;

    ServiceRequestTask fetchTask;
    FormBody.Builder requestParams;

    /**
     * Decides whether the question-audio play button is visible. It is also forwarded on
     * reattempt.
     */
    boolean haveAudio;

    String audioPath;
    String recordingPath;

    String rightAnswerExplanation;

    String totalMaxMarks;
    String totalScores;

    JSONObject resultJson;

    String transcriptText;

    /**
     * Set in bindViews when the rubric "rscore" object has a "20" key. It selects the single-row
     * rubric layout.
     */
    boolean isVocabulary = false;

    /**
     * True while no question player is active. toggleQuestionAudio reads this flag to choose
     * between starting and stopping, and flips it only after a start succeeds or a stop completes.
     */
    boolean isQuestionStopped = true;

    /**
     * Same role as isQuestionStopped, for the recording player, read and flipped by
     * toggleRecording.
     */
    boolean isRecordingStopped = true;

    RecordingCountdownTimer recordingTimer;

    private MediaPlayer questionPlayer;

    private MediaPlayer recordingPlayer;

    ProgressTracker progressUpdater;
    /**
     * A value of 1 shows the like drawable; any other value shows the dislike drawable.
     */
    int isFlagUp ;

    String categoryId;

    String questionData;
    /**
     * Holds the last query built by onPreviousClick or onNextClick.
     */
    String requestQuery = "";

    /**
     * Target of a navigation request. These two fields are set before the request is sent because
     * handleQuestionResponse and AudioDownloadTask read them later to build the next screen's
     * intent.
     */
    String currentQuestionId = "";
    String currentQuestionNumber = "";

    /**
     * Zero-based index of this question in questionList, kept as a string. For example "0" is
     * shown as "Q1." and disables Previous.
     */
    String quesNumber;

    ArrayList<Question> questionList;




    /**
     * The query is encrypted by CommonUtil.encryptValue, base64-converted, and posted as the
     * single form field "JSONParameters" to createTestJSON.php. The reply comes back to onResponse
     * tagged BARCODE_PRACTICE_CREATE_JSON. With no network only a toast is shown, and the task
     * that was built is never executed.
     */
    private void requestPracticeQuestion(String query) {

        requestParams = new FormBody.Builder()
                .add("JSONParameters", CommonUtil.base64Convert(CommonUtil.encryptValue(query), true));

        fetchTask = new ServiceRequestTask(this, CommonUtil.getServicesUrl(this) + "/testPlatforms/createTestJSON.php", requestParams, CommonUtil.RequestType.BARCODE_PRACTICE_CREATE_JSON, this);

        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            // The loading dialog opened here stays open until handleQuestionResponse, onResponse
            // or AudioDownloadTask closes it.
            CommonUtil.showLoadingWithTask(loadingDialog, this, "Loading...", fetchTask, false);
            fetchTask.execute();
        } else {
            CommonUtil.showToast(this, "Please check your internet connection");
        }
    }

    /**
     * Binds every view, sets up the navigation and audio buttons from the intent fields, then
     * parses resultData into the explanation, totals and flag fields, which highlightTranscript
     * reads next.
     */
    private void bindViews() {

        closeButton = findViewById(R.id.bt_cross);
        quesNumberView = findViewById(R.id.tv_quesNumber);
        audioPlayButton = findViewById(R.id.audio_play_and_pause);
        likeView = findViewById(R.id.like_dislike);
        headScoreView = findViewById(R.id.tv_head_score);
        rubricLabel1 = findViewById(R.id.tv_1);
        rubricLabel2 = findViewById(R.id.tv_2);
        rubricLabel3 = findViewById(R.id.tv_3);
        rubricLabel4 = findViewById(R.id.tv_4);
        rubricScore1 = findViewById(R.id.tv_score_1);
        rubricScore2 = findViewById(R.id.tv_score_2);
        rubricScore3 = findViewById(R.id.tv_score_3);
        rubricScore4 = findViewById(R.id.tv_score_4);
        rubricProgress1 = findViewById(R.id.progressBar1);
        rubricProgress2 = findViewById(R.id.progressBar2);
        rubricProgress3 = findViewById(R.id.progressBar3);
        rubricProgress4 = findViewById(R.id.progressBar4);
        transcriptView = findViewById(R.id.transcript);
        rightAnsExpView = findViewById(R.id.right_ans_exp);
        recordingPlayButton = findViewById(R.id.recording_play_and_pause);
        recordingProgress = findViewById(R.id.progressBar_recording);
        recordingTimerView = findViewById(R.id.recoding_timer);
        previousButton = findViewById(R.id.b_previous);
        reattemptButton = findViewById(R.id.b_reattempt);
        nextButton = findViewById(R.id.b_next);
        rubricLayout = findViewById(R.id.rubric_full_view);

        // Needs previousButton and nextButton to be bound already, so it has to follow the
        // findViewById calls.
        updateNavigationButtons();

        quesNumberView.setText("Q" + (Integer.parseInt(quesNumber) + 1) + ".");

        if (haveAudio) {
            audioPlayButton.setVisibility(View.VISIBLE);
        } else {
            audioPlayButton.setVisibility(View.GONE);
        }

        try {

            resultJson = new JSONObject(resultData);
            rightAnswerExplanation = resultJson.getString("rightAnswerExplanation");
            totalMaxMarks = resultJson.getString("totalMaxMarks");
            totalScores = resultJson.getString("totalScores");
            isFlagUp = resultJson.getInt("isFlagUp");
            // The rubric block is hidden when "rubrics" prints as "[]" or as fewer than five
            // characters, such as "{}". Otherwise it is read as an object, and its "rscore" member
            // decides the layout.
            if (resultJson.get("rubrics").toString().equals("[]") || resultJson.get("rubrics").toString().length() < 5) {
                rubricLayout.setVisibility(View.GONE);
            } else {
                rubricLayout.setVisibility(View.VISIBLE);
                // a "20" rubric score switches the card to the single vocabulary row
                isVocabulary = resultJson.getJSONObject("rubrics").getJSONObject("rscore").has("20");
            }

            // The vocabulary layout uses only row 2, labelled "Vocabulary:", alongside the total
            // in row 1, and hides rows 3 and 4. Otherwise rows 2, 3 and 4 are filled from the
            // rscore keys "16", "15" and "8", with row 2 labelled "Content:".
            if (isVocabulary) {
                rubricLabel2.setText("Vocabulary:");
                rubricLabel3.setVisibility(View.GONE);
                rubricScore3.setVisibility(View.GONE);
                rubricProgress3.setVisibility(View.GONE);
                rubricLabel4.setVisibility(View.GONE);
                rubricScore4.setVisibility(View.GONE);
                rubricProgress4.setVisibility(View.GONE);
                rubricScore2.setText(resultJson.getJSONObject("rubrics").getJSONObject("rscore").getJSONObject("20").getString("score2"));
                // Each bar takes the score2 and max_marks2 strings of its rscore entry through
                // calcPercent. For example "3" out of "5" gives 60.
                rubricProgress2.setProgress(calcPercent(
                        resultJson.getJSONObject("rubrics").getJSONObject("rscore").getJSONObject("20").getString("score2"),
                        resultJson.getJSONObject("rubrics").getJSONObject("rscore").getJSONObject("20").getString("max_marks2")));
            } else {
                rubricLabel2.setText("Content:");
                rubricLabel3.setVisibility(View.VISIBLE);
                rubricScore3.setVisibility(View.VISIBLE);
                rubricProgress3.setVisibility(View.VISIBLE);
                rubricLabel4.setVisibility(View.VISIBLE);
                rubricScore4.setVisibility(View.VISIBLE);
                rubricProgress4.setVisibility(View.VISIBLE);
                rubricScore2.setText(resultJson.getJSONObject("rubrics").getJSONObject("rscore").getJSONObject("16").getString("score2"));
                rubricProgress2.setProgress(calcPercent(
                        resultJson.getJSONObject("rubrics").getJSONObject("rscore").getJSONObject("16").getString("score2"),
                        resultJson.getJSONObject("rubrics").getJSONObject("rscore").getJSONObject("16").getString("max_marks2")));

                rubricScore3.setText(resultJson.getJSONObject("rubrics").getJSONObject("rscore").getJSONObject("15").getString("score2"));
                rubricProgress3.setProgress(calcPercent(
                        resultJson.getJSONObject("rubrics").getJSONObject("rscore").getJSONObject("15").getString("score2"),
                        resultJson.getJSONObject("rubrics").getJSONObject("rscore").getJSONObject("15").getString("max_marks2")));
                rubricScore4.setText(resultJson.getJSONObject("rubrics").getJSONObject("rscore").getJSONObject("8").getString("score2"));
                rubricProgress4.setProgress(calcPercent(
                        resultJson.getJSONObject("rubrics").getJSONObject("rscore").getJSONObject("8").getString("score2"),
                        resultJson.getJSONObject("rubrics").getJSONObject("rscore").getJSONObject("8").getString("max_marks2")));
            }

        } catch (JSONException e) {
            // The parse stops at the first missing key, so fields read before the error keep their
            // values. The explanation is forced to "" when it was not read, because
            // highlightTranscript calls isEmpty on it.
            e.printStackTrace();
            if (rightAnswerExplanation == null)
                rightAnswerExplanation = "";
        }
    }

    /**
     * Fires while the question player is active, so the toggle takes its stop branch, releases the
     * player and restores the play icon.
     */
    private void onQuestionComplete(MediaPlayer mp) {
        toggleQuestionAudio();
    }

    private void onQuestionPlayClick(View v) {
        toggleQuestionAudio();
    }

    private void onRecordingPlayClick(View v) {
        toggleRecording();
    }

    /**
     * Stops and releases both players, then returns to PracticeQuestionPallet with the pallet data
     * this screen received.
     */
    private void onCloseClick(View v) {

        stopAllAudio();
        startActivity(new Intent(Pte_Rubrics_Details.this, PracticeQuestionPallet.class)
                .putExtra("data", intentData + ""));
        finish();
    }

    /**
     * Uses list index quesNumber - 1; the button is enabled only when that index is at least 0.
     * For example, quesNumber "3" targets index 2 and sets currentQuestionNumber to "2".
     */
    private void onPreviousClick(View view) {

        currentQuestionId = questionList.get(Integer.parseInt(quesNumber) - 1).getQuestionId();
        currentQuestionNumber = (Integer.parseInt(quesNumber) - 1) + "";

        // The question is recorded as viewed for the stored user before the request is sent,
        // whatever the request's outcome.
        testDatabase.recordViewedQuestion(PrefsHelper.getString(this, "user_id"), testId, currentQuestionId);

        requestPracticeQuestion(requestQuery = "testId=" + testId + "&practiceQuestionId=" + currentQuestionId + "&whichCategory=" + categoryId + "&practiceQuestionTest=1" + "&calledFromApp=1");
    }

    /**
     * Mirrors onPreviousClick with index quesNumber + 1. updateNavigationButtons enables Next only
     * when that index is inside questionList.
     */
    private void onNextClick(View view) {

        currentQuestionNumber = (Integer.parseInt(quesNumber) + 1) + "";
        currentQuestionId = questionList.get(Integer.parseInt(quesNumber) + 1).getQuestionId();

        testDatabase.recordViewedQuestion(PrefsHelper.getString(this, "user_id"), testId, currentQuestionId);

        requestPracticeQuestion(requestQuery = "testId=" + testId + "&practiceQuestionId=" + currentQuestionId + "&whichCategory=" + categoryId + "&practiceQuestionTest=1" + "&calledFromApp=1");
    }

    /**
     * Reopens this same question in PracticeQuestionType1 with its original question data and
     * local audio path, so the learner can answer it again.
     */
    private void onReattemptClick(View v) {

        Intent intent = new Intent(getApplicationContext(), PracticeQuestionType1.class);
        intent.putExtra("data", questionData);
        intent.putExtra("intent_data", intentData);
        intent.putExtra("testid", testId);
        intent.putExtra("quesId", quesId);
        intent.putExtra("have_audio", haveAudio);
        intent.putExtra("q_number", quesNumber);
        intent.putExtra("audio_path", audioPath);
        intent.putExtra("ques_list", questionList);
        intent.putExtra("category_id", categoryId);
        // Players are released before the activity finishes, so no playback outlives the screen.
        stopAllAudio();
        startActivity(intent);
        finish();
    }

    private void onRecordingComplete(MediaPlayer mp) {
        toggleRecording();
    }

    /**
     * Reads question "1" of section "1" from testData. When its questionAudio is non-empty, the
     * matching track path is base64-decoded and decrypted into a URL and handed to
     * AudioDownloadTask, which opens the next screen once the file is saved. Otherwise the next
     * screen opens at once with have_audio false and an empty audio path.
     */
    private void handleQuestionResponse(String response) {
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.has("success") && responseObject.getInt("success") == 1) {

                JSONObject questionJson = responseObject.getJSONObject("testData").getJSONObject("sectionsData").getJSONObject("1").getJSONObject("questions").getJSONObject("1");

                if (questionJson.has("questionAudio") && !questionJson.getString("questionAudio").isEmpty()) {

                    // The loading dialog is left open during the download;
                    // AudioDownloadTask.onPostExecute closes it.
                    String realUrl = CommonUtil.decryptValue(CommonUtil.base64Convert(responseObject.getJSONObject("testData").getJSONObject("sectionsData").getJSONObject("1").getJSONObject("questionAudioTrackPaths").getString("1"), false));
                    // The full response is passed along so the download task can forward it as the
                    // next screen's "data" extra.
                    AudioDownloadTask task = new AudioDownloadTask(response, this);
                    task.execute(realUrl, "audio.mp3");
                } else {
                    CommonUtil.closeDialog(loadingDialog);
                    Intent intent = new Intent(getApplicationContext(), PracticeQuestionType1.class);
                    intent.putExtra("data", response);
                    intent.putExtra("testid", testId);
                    intent.putExtra("intent_data", intentData);
                    intent.putExtra("quesId", currentQuestionId);
                    intent.putExtra("have_audio", false);
                    intent.putExtra("q_number", currentQuestionNumber + "");
                    intent.putExtra("audio_path", "");
                    intent.putExtra("ques_list", questionList);
                    intent.putExtra("category_id", categoryId);
                    stopAllAudio();
                    startActivity(intent);
                    finish();
                }
            } else {
                // A reply without success equal to 1 closes the dialog and shows the server's
                // message, or a generic one when that message is empty.
                CommonUtil.closeDialog(loadingDialog);
                String errorMessage = CommonUtil.getMessageFromJson(response).isEmpty() ? "Something went wrong" : CommonUtil.getMessageFromJson(response);
                CommonUtil.showSnackbar(quesNumberView.getRootView(), errorMessage);
            }
        } catch (Exception ex) {
            // Any exception, including a missing key in the nested path, closes the dialog, shows
            // the exception message and is reported with the QUESTION_DETAIL request type.
            CommonUtil.closeDialog(loadingDialog);
            ex.printStackTrace();
            CommonUtil.showSnackbar(quesNumberView.getRootView(), ex.getMessage());
            CommonUtil.reportError(this, CommonUtil.RequestType.QUESTION_DETAIL, requestParams, response, ex);
        }
    }

    /**
     * Handles only BARCODE_PRACTICE_CREATE_JSON; other request types fall through the switch with
     * no effect. CommonUtil.isSuccess screens the reply first, and handleQuestionResponse then
     * checks the "success" field again.
     */
    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean succeeded) {

        switch (requestType) {
            case BARCODE_PRACTICE_CREATE_JSON:
                if (CommonUtil.isSuccess(response))
                    handleQuestionResponse(response);
                else {
                    CommonUtil.closeDialog(loadingDialog);
                    String errorMessage = CommonUtil.getMessageFromJson(response).isEmpty() ? "Something went wrong" : CommonUtil.getMessageFromJson(response);
                    CommonUtil.showSnackbar(quesNumberView.getRootView(), errorMessage);
                }
                break;
        }
    }


/**
 * Stops any active recording first so that only one player sounds at a time. The start branch
 * builds a new player and prepares it synchronously from audioPath; the stop branch stops, resets
 * and releases it.
 */
@SuppressLint("UseCompatLoadingForDrawables")
void toggleQuestionAudio() {
    if (!isRecordingStopped)
        toggleRecording();

    if (isQuestionStopped) {
        questionPlayer = new MediaPlayer();
        try {
            // On IOException the player is released and the icon and flag stay in the stopped
            // state.
            questionPlayer.setDataSource(audioPath);
            questionPlayer.prepare();
            questionPlayer.start();
            // The completion listener calls back into this method, so a clip that plays to its end
            // is stopped and released like a manual pause.
            questionPlayer.setOnCompletionListener(mediaPlayer -> onQuestionComplete(mediaPlayer));
        } catch (IOException e) {
            e.printStackTrace();
            questionPlayer.release();
            questionPlayer = null;
            return;
        }
        audioPlayButton.setBackground(getDrawable(R.drawable.pause_pte));
        isQuestionStopped = false;
    } else {
        questionPlayer.stop();
        questionPlayer.reset();
        questionPlayer.release();
        questionPlayer = null;
        audioPlayButton.setBackground(getDrawable(R.drawable.play_pte));
        isQuestionStopped = true;
    }

}

/**
 * For example, with a list of size 5 and quesNumber "4", Previous is enabled because 3 >= 0, and
 * Next is disabled because 5 > 4. With quesNumber "0", Previous is disabled.
 */
void updateNavigationButtons() {

    int current = Integer.parseInt(quesNumber);
    int next = Integer.parseInt(quesNumber) + 1;

    previousButton.setEnabled(current - 1 >= 0);
    nextButton.setEnabled(next <= questionList.size() - 1);
}

/**
 * Integer division truncates, so "2" out of "3" gives 200 / 3 = 66. Strings that are not integers
 * throw NumberFormatException, and a max of "0" throws ArithmeticException.
 */
public int calcPercent(String scores, String maxMarks) {
    return Integer.parseInt(scores) * 100 / Integer.parseInt(maxMarks);
}

/**
 * Mirrors toggleQuestionAudio for the recording. After prepare it creates a ProgressTracker over
 * the player, starts playback, starts a one-second countdown from the clip's duration, and runs
 * the tracker on a new thread.
 */
@SuppressLint("UseCompatLoadingForDrawables")
void toggleRecording() {
    if (!isQuestionStopped)
        toggleQuestionAudio();

    if (isRecordingStopped) {
        recordingPlayer = new MediaPlayer();
        try {
            recordingPlayer.setDataSource(recordingPath);
            recordingPlayer.prepare();
            progressUpdater = new ProgressTracker(recordingProgress, recordingPlayer);
            recordingPlayer.start();
            recordingTimer = new RecordingCountdownTimer(recordingPlayer.getDuration(), 1000, recordingTimerView);
            recordingTimer.start();
            new Thread(progressUpdater).start();
            recordingPlayer.setOnCompletionListener(mediaPlayer -> onRecordingComplete(mediaPlayer));
        } catch (IOException e) {
            e.printStackTrace();
            recordingPlayer.release();
            recordingPlayer = null;
            return;
        }
        recordingPlayButton.setBackground(getDrawable(R.drawable.pause_arrow));
        isRecordingStopped = false;
    } else {
        // This branch is reached only after a successful start, so progressUpdater and
        // recordingTimer are set.
        progressUpdater.stop();
        recordingPlayer.stop();
        recordingTimer.cancel();
        // CountDownTimer.cancel does not call onFinish, so the display is reset here by hand.
        recordingTimerView.setText("00:00");
        recordingPlayer.reset();
        recordingPlayer.release();
        recordingPlayer = null;
        recordingPlayButton.setBackground(getDrawable(R.drawable.play_arrow));
        isRecordingStopped = true;
        // The bar is cleared after the tracker is stopped so it does not keep showing the last
        // position.
        recordingProgress.setProgress(0);
    }
}

/**
 * Releases whichever players are active without changing the icons or flags, because every caller
 * finishes the activity right after. progressUpdater and recordingTimer are created in the same
 * start branch that leaves recordingPlayer non-null.
 */
void stopAllAudio() {
    if (questionPlayer != null) {
        questionPlayer.stop();
        questionPlayer.reset();
        questionPlayer.release();
        questionPlayer = null;
    }

    if (recordingPlayer != null) {
        progressUpdater.stop();
        recordingTimer.cancel();
        recordingPlayer.stop();
        recordingPlayer.reset();
        recordingPlayer.release();
        recordingPlayer = null;
    }
}

/**
 * Behaves like the close button: audio is released and the pallet screen is opened instead of the
 * usual back navigation.
 */
@Override
public void onBackPressed() {
    stopAllAudio();
    startActivity(new Intent(Pte_Rubrics_Details.this, PracticeQuestionPallet.class)
            .putExtra("data", intentData + ""));
    finish();
}

/**
 * Order matters: the database is opened before any navigation click can record a view, the extras
 * are read before bindViews uses them, and bindViews parses the result before highlightTranscript
 * shows it. Click listeners are attached last.
 */
@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_pte_rubrics_details);

    loadingDialog = new Dialog(this);

    testDatabase = new TestDatabase(this);
    testDatabase.openDatabase();

    resultData = getIntent().getStringExtra("data");
    questionData = getIntent().getStringExtra("data1");
    intentData = getIntent().getStringExtra("data2");
    testId = getIntent().getStringExtra("test_id");
    quesId = getIntent().getStringExtra("qus_id");
    transcriptText = getIntent().getStringExtra("transcript");
    quesNumber = getIntent().getStringExtra("q_no");
    categoryId = getIntent().getStringExtra("category_id");
    audioPath = getIntent().getStringExtra("audio_path");
    recordingPath = getIntent().getStringExtra("recoding_path");
    haveAudio = getIntent().getBooleanExtra("have_audio", false);
    // Unchecked cast of the serialized list. It is indexed by Previous and Next and forwarded to
    // every following screen.
    questionList = (ArrayList<Question>) getIntent().getSerializableExtra("ques_list");

    bindViews();

    highlightTranscript(transcriptText, rightAnswerExplanation);

            audioPlayButton.
                    setOnClickListener(view->onQuestionPlayClick(view));
            recordingPlayButton.

            setOnClickListener(view ->onRecordingPlayClick(view));
            closeButton.

            setOnClickListener(view ->onCloseClick(view));
            previousButton.

            setOnClickListener(view ->onPreviousClick(view));
            nextButton.

            setOnClickListener(view ->onNextClick(view));
            reattemptButton.

            setOnClickListener(view ->onReattemptClick(view));
}

/**
 * When the explanation is empty, the transcript is shown plain with "Not Available". Otherwise
 * both texts get a trailing space so their last word is flushed, periods become spaces, and the
 * answer is split on single spaces into lowercase words. Each transcript word is then wrapped in a
 * green span if its lowercase form is in that list, or in an orange span if not. For example,
 * answer "The cat." and transcript "the dog" colour "the" green and "dog" orange.
 */
private void highlightTranscript(String transcript, String quesAnswer) {
    if (quesAnswer.isEmpty()) {
        transcriptView.setText(transcript);
        rightAnsExpView.setText("Not Available");
        headScoreView.setText(totalScores + " / " + totalMaxMarks);
        likeView.setBackground(isFlagUp == 1 ?getDrawable(R.drawable.like_pte):getDrawable(R.drawable.dislike_pte));

    } else {

        transcript = transcript + " ";
        quesAnswer = quesAnswer + " ";

        transcript = transcript.replace(".", " ");
        quesAnswer = quesAnswer.replace(".", " ");

        List<String> ansList = new ArrayList<>();

        // Consecutive spaces, such as one left by a replaced period, add empty strings to ansList.
        String word = "";
        for (int i = 0; i < quesAnswer.length(); i++) {
            String c = String.valueOf(quesAnswer.charAt(i));
            if (c.equals(" ")) {
                ansList.add(word.toLowerCase());
                word = "";
            } else {
                word = word + quesAnswer.charAt(i);
            }
        }

        String transcriptWord = "";
        String tranSen = "";

        // transcript words that occur in the answer are shown green, the rest orange
        for (int j = 0; j < transcript.length(); j++) {

            String transcriptChar = String.valueOf(transcript.charAt(j));
            if (transcriptChar.equals(" ")) {
                if (ansList.contains(transcriptWord.toLowerCase()))
                    tranSen = tranSen + "<span style=\"color:#008000\">" + transcriptWord + " </span>";
                else
                    tranSen = tranSen + "<span style=\"color:#FFA500\">" + transcriptWord + " </span>";
                transcriptWord = "";
            } else {
                transcriptWord = transcriptWord + transcript.charAt(j);
            }
        }


        transcriptView.setText(Html.fromHtml(tranSen));
        // The explanation shown is the altered text, with periods replaced by spaces and a
        // trailing space added.
        rightAnsExpView.setText(quesAnswer);
        headScoreView.setText(totalScores + " / " + totalMaxMarks);
        likeView.setBackground(isFlagUp == 1 ?getDrawable(R.drawable.like_pte):getDrawable(R.drawable.dislike_pte));
    }
    // Row 1 always shows the overall total. Its bar is filled only when both totals were read from
    // the result.
    rubricScore1.setText(totalScores);
    if (totalScores != null && totalMaxMarks != null)
        rubricProgress1.setProgress(calcPercent(totalScores, totalMaxMarks));
}

/**
 * Static nested timer that holds only the TextView it writes minutes and seconds to.
 */
public static class RecordingCountdownTimer extends CountDownTimer {

    TextView timerView;

    public RecordingCountdownTimer(long millisInFuture, long countDownInterval, TextView timerView) {
        super(millisInFuture, countDownInterval);
        this.timerView = timerView;
    }

    @Override
    public void onFinish() {
        timerView.setText("00:00");
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // For example, 65,400 ms left gives 65 whole seconds, so 5 seconds and 1 minute, then 6
        // after the +1, shown as "01:06". With 59,500 ms left, 59 + 1 = 60 rolls over to "01:00".
        int seconds = (int) ((millisUntilFinished / 1000) % 60);
        int minutes = (int) (millisUntilFinished / 1000) / 60;

        // shown rounded up so the display does not hit zero before onFinish
        seconds = seconds + 1;
        if (seconds == 60) {
            seconds = 0;
            minutes = minutes + 1;
        }
        // Zero-pads to two digits. After the +1, a value of 60 rolls over to the next minute.
        String secondsText = seconds <= 9 ? "0" + seconds : "" + seconds;
        String minutesText = ((minutes <= 9 ? "0" : "") + minutes);

        timerView.setText(minutesText + ":" + secondsText);
    }
}

/**
 * An inner class, so it reads the activity's testId, currentQuestionId, questionList and
 * loadingDialog, and calls the activity's finish. The constructor builds and creates the user's
 * Pte/Audio/ directory before any download.
 */
@SuppressLint("StaticFieldLeak")
class AudioDownloadTask extends AsyncTask<String, String, String> {
    String responseJson;
    String audioDir;
    Context context;
    String fileName;

    File audioFile;
    public AudioDownloadTask(String responseJson, Context context) {
        this.context = context;
        this.responseJson = responseJson;
        audioDir = CommonUtil.buildFilePath(context, PrefsHelper.getString(context, "user_id") + "/Pte/Audio/", "");
        CommonUtil.createDirectoryIfMissing(audioDir);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * f_url[0] is the source URL and f_url[1] is the file name under audioDir. It opens one
     * connection to read the content length, then reads from a second stream in 1024-byte chunks,
     * publishing a percentage against that length. It returns the file name on success and null
     * after any exception. A content length of 0 makes the percentage division throw, and the
     * download then returns null.
     */
    @Override
    protected String doInBackground(String... f_url) {
        int count;
        InputStream input = null;
        OutputStream output = null;
        try {
            URL url = new URL(f_url[0]);
            URLConnection connection = url.openConnection();
            connection.connect();
            int lengthOfFile = connection.getContentLength();

            input = new BufferedInputStream(url.openStream());
            fileName = f_url[1];
            output = new FileOutputStream(audioDir + fileName);
            byte[] data = new byte[1024];
            long total = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                publishProgress("" + (int) ((total * 100) / lengthOfFile));
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            return fileName;
        } catch (Exception e) {
            // Errors are only logged. The streams are closed below, and the outcome is judged in
            // onPostExecute by the returned file name and whether the file exists.
            Log.e("tatat", String.valueOf(e.getMessage()));
        } finally {
            try { if (output != null) output.close(); } catch (IOException ignored) { }
            try { if (input != null) input.close(); } catch (IOException ignored) { }
        }
        return null;
    }


    /**
     * Only passes to the superclass, so the published percentages are not shown anywhere.
     */
    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    /**
     * The path is rebuilt from the stored user id with the fixed name "audio.mp3", which matches
     * the name handleQuestionResponse passes in. The next screen opens only when the task returned
     * a name and the file exists.
     */
    @Override
    protected void onPostExecute(String file_url) {

        audioDir = CommonUtil.buildFilePath(getApplicationContext(), PrefsHelper.getString(getApplicationContext(), "user_id"), "");

        audioFile = new File(audioDir + "/Pte/Audio/audio.mp3");
        // If the download failed or the file is missing, the loading dialog is closed and an
        // error is shown.
        if (file_url == null || !audioFile.exists()) {
            Log.e("AudioDownload", "o... nooo");
            CommonUtil.closeDialog(loadingDialog);
            CommonUtil.showSnackbar(quesNumberView.getRootView(), "Something went wrong");
        }else{
            CommonUtil.closeDialog(loadingDialog);
            Intent intent = new Intent(getApplicationContext(), PracticeQuestionType1.class);
            intent.putExtra("data", responseJson);
            intent.putExtra("testid", testId);
            intent.putExtra("quesId", currentQuestionId);
            intent.putExtra("q_number", currentQuestionNumber + "");
            intent.putExtra("have_audio", true);
            intent.putExtra("ques_list", questionList);
            intent.putExtra("category_id", categoryId);
            intent.putExtra("intent_data", intentData);
            // The next screen receives the downloaded file's local path together with have_audio
            // true, so it plays the saved copy.
            intent.putExtra("audio_path", audioDir + "/Pte/Audio/audio.mp3");
            stopAllAudio();
            startActivity(intent);
            finish();
        }
    }
}


}
