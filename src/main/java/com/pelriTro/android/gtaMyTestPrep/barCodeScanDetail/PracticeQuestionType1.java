/*
 * Runs one timed speaking question: it reads the question's timings from a JSON extra, may play a
 * prompt audio, records the user's answer from the microphone, uploads it and follows the server
 * replies until a results screen opens. PhaseTimer countdowns drive the flow, and each onFinish
 * starts the next step: begin countdown, playback, recording, submit, or begin countdown then
 * recording when there is no audio. A separate phase-0 timer only updates the total-time clock.
 * The upload, transcript and rubric requests are chained through onResponse, with each reply
 * starting the next request. Back, home and failed replies cancel the timers and release the
 * player and recorder.
 */
package com.pelriTro.android.gtaMyTestPrep.barCodeScanDetail;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import okhttp3.FormBody;

import app.network.FileUploadTask;
import app.network.ServiceRequestTask;

import listeners.ResponseListener;

import prefs.PrefsHelper;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is also the response listener, so the same instance receives the callbacks from
 * FileUploadTask and ServiceRequestTask. Its inner PhaseTimer instances read and replace the
 * activity's timer, player and recorder fields.
 */
public class PracticeQuestionType1 extends AppCompatActivity implements ResponseListener, Serializable {


    /**
     * Non-null only from a successful start in startRecording until a teardown. The submit button
     * treats a non-null value as proof that the question was attempted.
     */
    private MediaRecorder recorder = null;
    /**
     * Set in onCreate to the external dir plus a fixed file name, so every attempt writes to and
     * uploads the same file.
     */
    String recordingPath = null;
    ProgressBar progressBar, recordingProgress;
    String audioPath;
    TextView totalTimeText,phaseStatusText;
    TextView statusText;
    TextView questionNumberText;
    String questionNumber;
    String testDataJson;
    int beginTime,recordingTime;
    MediaPlayer player;
    /**
     * Each timer field is set to null in its own onFinish (phase 0 preparationTimer, 1 playTimer,
     * 2 playStartTimer, 3 recordingTimer, 4 recordStartTimer), which lets the teardown methods
     * skip timers that have already ended.
     */
    PhaseTimer  preparationTimer, playTimer,recordingTimer,playStartTimer,recordStartTimer;
    /**
     * Seconds for the clock shown in totalTimeText. It ends nothing by itself, since phase 0 only
     * displays it.
     */
    int totalTime;
    String testId;
    Button submitButton;
    LinearLayout audioPlayView;
    boolean haveAudio;
    String questionId;
    String questionAudio;
    /**
     * Length in seconds of the prompt audio, read only when haveAudio is true. It sets both the
     * playback timer and the max of its progress bar.
     */
    int uploadedAudioTime;
    /**
     * quesId comes from the intent and is sent with the upload and rubric requests, while
     * questionId comes from the question JSON and is sent with the transcript request.
     */
    String quesId;
    /**
     * Set by submitRecording and cleared by resetAttempt; it stops the submit button from starting
     * a second upload.
     */
    private boolean submitted = false;
    String intentData;
    private String attemptId;
    private String transcript;

    Toolbar toolbar;
    /**
     * A countdown whose phase number picks what onTick shows and what onFinish starts next. Its
     * progressBar field shadows the activity's own progressBar, so code that must reach the
     * activity's bar writes PracticeQuestionType1.this.progressBar.
     */
    public class PhaseTimer extends CountDownTimer
    {
        int phase;
        ProgressBar progressBar;
        TextView textView;

        public PhaseTimer(long millisInFuture, long countDownInterval, ProgressBar progressBar, TextView textView, int phase) {
            super(millisInFuture, countDownInterval);
            this.progressBar = progressBar;
            this.textView = textView;
            this.phase = phase;

        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onFinish() {
            switch (phase)
            {
                //Total time
                case 0:
                    // Reaching zero only resets the clock text. The other phases run on their own
                    // timers and do not wait for this one.
                    preparationTimer = null;
                    textView.setText("00:00");
                    break;
                //Countdown before playback done, playback started
                case 1:
                    // Here progressBar is recordingProgress, as passed in startAudioPlayback, and
                    // playback starts only after the begin countdown. The playback timer runs for
                    // the stated audio length, not the player's real duration.
                    playTimer = null;
                    phaseStatusText.setText(Html.fromHtml(getResources().getString(R.string.play_to_beginn)));
                    progressBar.setMax(uploadedAudioTime);
                    playStartTimer = new PhaseTimer(uploadedAudioTime*1000,1000,recordingProgress,statusText,2);
                    playStartTimer.start();
                    player.start();
                    break;
                //Playback done, recording started
                case 2:
                    // The player is stopped and released here, so later teardowns find it null and
                    // skip it. Recording then switches to the activity's main progress bar.
                    playStartTimer = null;
                    phaseStatusText.setText(Html.fromHtml(getResources().getString(R.string.completed)));
                    progressBar.setProgress(100);
                    player.stop();
                    player.release();
                    player = null;

                    PracticeQuestionType1.this.progressBar.setMax(recordingTime);
                    // The timer starts before startRecording so that each failure path there can
                    // cancel it through stopRecordingTimer.
                    recordingTimer = new PhaseTimer(recordingTime*1000,1000,PracticeQuestionType1.this.progressBar,statusText,3);
                    recordingTimer.start();
                    startRecording();
                    break;
                //Recording done, submit
                case 3:
                    // Reached only when startRecording succeeded, because each of its failure
                    // paths cancels the recording timer first. submitRecording then stops the
                    // recorder and uploads the file.
                    recordingTimer = null;
                    textView.setText(Html.fromHtml(getResources().getString(R.string.completed)));
                    progressBar.setProgress(100);
                    submitRecording();
                    break;
                //Countdown before recording done, recording started
                case 4:
                    // Without prompt audio the flow goes straight from the begin countdown to
                    // recording and skips phases 1 and 2.
                    recordStartTimer=null;
                    PracticeQuestionType1.this.progressBar.setMax(recordingTime);
                    recordingTimer = new PhaseTimer(recordingTime*1000,1000,PracticeQuestionType1.this.progressBar,statusText,3);
                    recordingTimer.start();
                    startRecording();
                    break;

            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onTick(long millisUntilFinished) {
            switch (phase)
            {
                //Total time
                case 0:

                    // Shown time is counted from 1. For example, 64,300 ms left gives 64+1 = 65 s,
                    // so minutes 1 and seconds 5, shown as "01:05".
                    long totalSeconds = millisUntilFinished / 1000 + 1;

                    // calculating the minutes
                    int minutes = (int) totalSeconds / 60;

                    // calculating the seconds
                    int seconds = (int) (totalSeconds % 60 );


                    // Values under 10 get a leading zero, so 5 becomes "05" while 10 stays "10";
                    // 100 or more minutes would show three digits.
                    String min = minutes > 9 ? minutes+"" : "0"+minutes;
                    String sec = seconds > 9 ? seconds+"" : "0"+seconds;


                    textView.setText(min+":"+sec);
                    break;
                //Countdown before playback
                case 1:
                    // The cast binds before the division. For 64,300 ms: 64 % 60 = 4, plus 1, plus
                    // 64 / 60 * 60 = 60, gives 65, the same as totalSeconds + 1, shown as
                    // "Beginning in 65 seconds".
                    totalSeconds = millisUntilFinished / 1000;

                    // remaining seconds, counted from 1
                    seconds = (int) (totalSeconds % 60 )+1 + (int) totalSeconds / 60 * 60;

                    textView.setText("Beginning in "+seconds+" seconds");


                    break;
                //Audio playback
                case 2:
                    // Example: with uploadedAudioTime 30 and 12,400 ms left, playSecondsLeft is
                    // 12, the text reads "Beginning in 13 seconds" and the bar shows 30 - 12 = 18
                    // of 30.
                    long playSecondsLeft = millisUntilFinished/1000;

                      String countdownText = (playSecondsLeft+1)+" seconds";

                    textView.setText("Beginning in "+countdownText);

                    progressBar.setProgress(progressBar.getMax() - ((int) playSecondsLeft));

                    break;
                //Recording
                case 3:

                    long recordSecondsLeft = millisUntilFinished/1000;
                    statusText.setText(Html.fromHtml(getResources().getString(R.string.record_to_beginn)));

                    // The bar fills as time passes: with recordingTime 40 and 25,900 ms left,
                    // progress is 40 - 25 = 15.
                    progressBar.setProgress(progressBar.getMax() - ((int) recordSecondsLeft));

                    break;
                //Countdown before recording
                case 4:

                    // Same arithmetic as phase 1, so the result equals totalSeconds + 1; for
                    // example, 2,500 ms gives "Beginning in 3 seconds.".
                    totalSeconds = millisUntilFinished / 1000;

                    // remaining seconds, counted from 1
                    seconds = (int) (totalSeconds % 60 )+1 + (int) totalSeconds / 60 * 60;

                    textView.setText("Beginning in "+seconds+" seconds.");
                    break;

            }
        }
    }

    /**
     * Asks for the microphone and storage permissions together under request code 1.
     * hasPermissions needs both granted before recording can start.
     */
    private void requestPermissions() {

        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);

    }

    /**
     * Cancels and clears only the recording timer, so its phase-3 onFinish never calls
     * submitRecording for a recording that did not start.
     */
    private void stopRecordingTimer() {
        if (recordingTimer != null) {
            recordingTimer.cancel();
            recordingTimer = null;
        }
    }

    /**
     * Without both permissions, this only asks for them and leaves recorder null. The submit
     * button then refuses, and the recording timer is stopped.
     */
    private void startRecording() {
        if (hasPermissions()) {
            // MediaRecorder setup must run in this order: source, output format, encoder, output
            // file, then prepare and start. Calling these out of order throws
            // IllegalStateException.
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            recorder.setOutputFile(recordingPath);

            // If prepare fails, the recorder is released and the recording timer is stopped.
            try {
                recorder.prepare();
                recorder.start();
            } catch (IOException e) {
                CommonUtil.log(CommonUtil.LogLevel.ERROR,"AudioRecording","prepare() failed"+e.getMessage());
                recorder.release();
                recorder = null;
                stopRecordingTimer();
                Toast.makeText(this, "Recording could not be started.", Toast.LENGTH_SHORT).show();
            }
        } else {
            stopRecordingTimer();
            requestPermissions();
        }
    }

    /**
     * Shared end of the attempt for both the phase-3 timer and the submit button. Every timer is
     * cancelled, though the fields keep their references. Playback and recording are then finished
     * so the file is complete before it is uploaded.
     */
    private void submitRecording()
    {
        if (playStartTimer!= null)
        {
            playStartTimer.cancel();
        }
        if (recordingTimer!= null)
        {
            recordingTimer.cancel();
        }
        if (preparationTimer!= null)
        {
            preparationTimer.cancel();
        }
        if (playTimer!= null)
        {
            playTimer.cancel();
        }
        if (recordStartTimer!= null)
        {
            recordStartTimer.cancel();
        }

        if (player!=null)
        {
            player.stop();
            player.release();
            player = null;
        }
        if (recorder != null)
        {
            // A stop that throws is only logged; release and the upload below still run.
            try {
                recorder.stop();
            }
            catch (Exception e)
            {
                CommonUtil.log(CommonUtil.LogLevel.ERROR,"AudioRecording","prepare() failed"+e.getMessage());
            }
            recorder.release();
            recorder = null;
        }

        statusText.setText(Html.fromHtml(getResources().getString(R.string.completed)));
        // Set before the upload starts, so the button refuses a second tap while the request is
        // pending.
        submitted = true;
        // The reply comes back to onResponse with SEND_FILE, which starts the next request in the
        // chain.
        new FileUploadTask(this, CommonUtil.getFixedUrl(this, "https://uploads.example/testPlatforms/saveUserResponse.php"), new File(recordingPath),quesId,testId , CommonUtil.RequestType.SEND_FILE, this).execute();

        CommonUtil.showProgressSimple(this, "Your Question is Being Evaluated.\nEstimated Wait Time 30 Seconds.");

    }

    /**
     * Runs only when the player exists. If setDataSource or prepare throws IOException, a toast is
     * shown and no timer starts, so the screen stays idle.
     */
    private void startAudioPlayback()
    {
        if (player!=null)
        {
            try {
                player.setDataSource(audioPath);
                player.prepare();


                // The clock and the begin countdown start together and run side by side. Playback
                // itself waits for playTimer's onFinish.
                preparationTimer = new PhaseTimer(totalTime*1000,1000,recordingProgress,totalTimeText,0);
                preparationTimer.start();

                playTimer = new PhaseTimer(beginTime*1000,1000,recordingProgress,phaseStatusText,1);
                playTimer.start();

            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Question audio could not be loaded.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Path for questions without prompt audio: the same clock plus a phase-4 begin countdown that
     * leads straight into recording.
     */
    private void startRecordingPhase()
    {
        preparationTimer = new PhaseTimer(totalTime*1000,1000,progressBar,totalTimeText,0);
        preparationTimer.start();

        recordStartTimer = new PhaseTimer(beginTime*1000,1000,progressBar,statusText,4);
        recordStartTimer.start();
    }

    @SuppressLint("SetTextI18n")
    private void loadQuestion()
    {

        // questionNumber is zero-based, so "0" shows as "Q1.". Integer.parseInt throws
        // NumberFormatException on a null or non-numeric extra, and this line sits outside the try
        // below.
        questionNumberText.setText("Q"+(Integer.parseInt(questionNumber)+1)+".");

        try {
            JSONObject json = new JSONObject(testDataJson);

            // Always reads section "1", question "1" of the test data, whatever questionNumber
            // holds. A missing key throws JSONException, which is only logged and leaves no timer
            // running.
            JSONObject sectionQuestion = json.getJSONObject("testData").getJSONObject("sectionsData").getJSONObject("1").getJSONObject("questions").getJSONObject("1");

            if (haveAudio)
            {
                questionAudio = sectionQuestion.getString("questionAudio");
                questionId = sectionQuestion.getString("questionId");
                totalTime =  (sectionQuestion.getInt("questionTotalTime"));
                beginTime =  (sectionQuestion.getInt("questionBegintime"));
                uploadedAudioTime =  (sectionQuestion.getInt("questionUploadedAudioTime"));
                recordingTime =  (sectionQuestion.getInt("questionRecordingTime"));

                audioPlayView.setVisibility(View.VISIBLE);
                startAudioPlayback();
            }
            else
            {
                totalTime =  (sectionQuestion.getInt("questionTotalTime"));
                beginTime =  (sectionQuestion.getInt("questionBegintime"));
                recordingTime =  (sectionQuestion.getInt("questionRecordingTime"));
                questionId = sectionQuestion.getString("questionId");

               audioPlayView.setVisibility(View.GONE);
               startRecordingPhase();
            }


        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("QuestionLog",String.valueOf(e.getMessage()));
        }
    }

    /**
     * Drives three requests in order. SEND_FILE yields an attempt id used to ask for a transcript,
     * GET_TRANCE_SCRIPT yields the transcript used to ask for rubrics, and GET_RUBRICS opens the
     * results screen. Each success path returns early, so the snackbar at the end appears only
     * after a failure.
     */
    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType, boolean succeeded) {
        String message = "Something went wrong try again";
        boolean isValid = CommonUtil.isSuccessWithReport(response, this, requestType);
        if (isValid) {
            try {
                switch (requestType) {
                    case SEND_FILE:
                        // The progress dialog is shown again so it stays up through the transcript
                        // and rubric requests; GET_RUBRICS dismisses it.
                        CommonUtil.showProgressSimple(this, "Your Question is Being Evaluated.\nEstimated Wait Time 30 Seconds.");
                        JSONObject jsonObject = new JSONObject(response);

                        attemptId = jsonObject.getString("practiceQuestionAttemptId");

                        FormBody.Builder builder = new FormBody.Builder();
                        builder.add("action", "getTranscript");
                        builder.add("practiceAttemptId", attemptId);
                        builder.add("testId", testId);
                        builder.add("userId", PrefsHelper.getString(getApplicationContext(), "user_id"));
                        builder.add("questionId", questionId);
                        new ServiceRequestTask(this,
                                CommonUtil.getFixedUrl(this, "https://api.example/Analyse/ptePracticeQuestionEvaluation.php"),
                                builder, CommonUtil.RequestType.GET_TRANCE_SCRIPT, this).execute();

                        return;
                    case GET_TRANCE_SCRIPT:
                        JSONObject transcriptJson = new JSONObject(response);

                        transcript = transcriptJson.getString("transcript");
                        FormBody.Builder builder2 = new FormBody.Builder();
                        builder2.add("action", "getRubricsQuesWise");
                        builder2.add("practiceAttemptId", attemptId);
                        builder2.add("testId", testId);
                        builder2.add("userId", PrefsHelper.getString(getApplicationContext(), "user_id"));
                        builder2.add("transcript", transcript);
                        builder2.add("questionId", quesId);
                        new ServiceRequestTask(this,
                                CommonUtil.getFixedUrl(this, "https://api.example/Analyse/ptePracticeQuestionEvaluation.php"),
                                builder2, CommonUtil.RequestType.GET_RUBRICS, this).execute();

                        return;

                    case GET_RUBRICS:
                        CommonUtil.dismissProgressDialog();
                        // Parsing here makes a non-JSON reply throw into the catch below instead
                        // of opening the results screen with it.
                        JSONObject rubricsJson = new JSONObject(response);

                        // Passes on what the results screen needs, including the original question
                        // data, the recording path and the question list from this screen's own
                        // intent. finish then removes this screen from the back stack.
                        Intent intent = new Intent(getApplicationContext(), Pte_Rubrics_Details.class);
                        intent.putExtra("data", response);
                        intent.putExtra("data1", testDataJson);
                        intent.putExtra("data2", intentData);
                        intent.putExtra("test_id", testId);
                        intent.putExtra("qus_id",quesId);
                        intent.putExtra("transcript",   transcript);
                        intent.putExtra("q_no",questionNumber);
                        intent.putExtra("audio_path", audioPath);
                        intent.putExtra("audio_path", audioPath);
                        intent.putExtra("have_audio", haveAudio);
                        intent.putExtra("recoding_path", recordingPath);
                        intent.putExtra("category_id", getIntent().getStringExtra("category_id"));
                        intent.putExtra("ques_list", getIntent().getSerializableExtra("ques_list"));
                        startActivity(intent);
                        finish();


                        return;

                    default:
                        return;
                }

            } catch (Exception exception) {
                // Any parse or missing-key failure in the chain cancels the attempt and then falls
                // through to the snackbar with the default message.
                resetAttempt();
                if (requestType == CommonUtil.RequestType.SEND_FILE) {
                    CommonUtil.log(CommonUtil.LogLevel.ERROR, "UPLOAD_AUDIO_Exception", exception.getMessage());
                }
                CommonUtil.dismissProgressDialog();
                CommonUtil.handleRequestError(this, requestType, response, exception);
            }
        } else {
            resetAttempt();
            CommonUtil.dismissProgressDialog();
            // The server's message replaces the default only when CommonUtil.getMessageFromJson
            // returns non-empty text.
            if (!CommonUtil.getMessageFromJson(response).isEmpty()) {
                message = CommonUtil.getMessageFromJson(response);
            }
        }
        // The toolbar's root view anchors the snackbar, so toolbar must already be set, as
        // onCreate does, before any reply arrives.
        CommonUtil.showSnackbar(toolbar.getRootView(), message);

    }

    /**
     * True only when both storage and microphone are granted. If either is missing, startRecording
     * asks for permissions instead of recording.
     */
    public boolean hasPermissions() {
        int storagePermission;
        storagePermission = ContextCompat.checkSelfPermission(this.getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int micPermission;
        micPermission = ContextCompat.checkSelfPermission(this.getApplicationContext(),
                Manifest.permission.RECORD_AUDIO);
        return storagePermission == PackageManager.PERMISSION_GRANTED && micPermission == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Puts the screen back into a not-submitted state after a failed request: timers are
     * cancelled, the player and recorder are released and submitted is cleared. Nothing here
     * restarts the timers, so with recorder null the submit button refuses until the screen is
     * opened again.
     */
    public void resetAttempt()
    {
        if (playStartTimer!= null)
        {
            playStartTimer.cancel();
        }
        if (recordingTimer!= null)
        {
            recordingTimer.cancel();
        }
        if (preparationTimer!= null)
        {
            preparationTimer.cancel();
        }
        if (playTimer!= null)
        {
            playTimer.cancel();
        }
        if (recordStartTimer!= null)
        {
            recordStartTimer.cancel();
        }

        if (player!=null)
        {
            player.stop();
            player.release();
            player = null;
        }
        if (recorder != null)
        {
            // Release and nulling sit inside the try here, so when stop throws, the recorder field
            // keeps its value.
            try {
                recorder.stop();
                recorder.release();
                recorder = null;
            }
            catch (Exception e)
            {
                CommonUtil.log(CommonUtil.LogLevel.ERROR,"AudioRecording","prepare() failed"+e.getMessage());
            }
        }

        submitted = false;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Tears down playback and recording before going back to the question list, passing intentData
     * back as "data". As in submitRecording, a failing recorder.stop() is only logged.
     */
    @Override
    public void onBackPressed() {
        if (playStartTimer!= null)
        {
            playStartTimer.cancel();
        }
        if (recordingTimer!= null)
        {
            recordingTimer.cancel();
        }
        if (preparationTimer!= null)
        {
            preparationTimer.cancel();
        }
        if (playTimer!= null)
        {
            playTimer.cancel();
        }
        if (recordStartTimer!= null)
        {
            recordStartTimer.cancel();
        }

        if (player!=null)
        {
            player.stop();
            player.release();
            player = null;
        }

        if (recorder != null)
        {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                CommonUtil.log(CommonUtil.LogLevel.ERROR,"AudioRecording","prepare() failed"+e.getMessage());
            }
            recorder.release();
            recorder = null;
        }


        // Concatenating with "" sends the text "null" when no intent_data extra was given.
        startActivity(new Intent(this, PracticeQuestionPallet.class)
                .putExtra("data",""+intentData));
        finish();
    }

    /**
     * Steps run in a fixed order: the views and the player must exist and the extras must be read
     * before loadQuestion, because it starts the timers and playback at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.practice_question_type_one_layout);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setSupportActionBar(toolbar);
        // The up arrow is handled in onOptionsItemSelected with the same teardown as
        // onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle("Practice Question");
        // Created here so that startAudioPlayback, which skips a null player, can load the prompt
        // audio.
        player = new MediaPlayer();
        recordingPath = CommonUtil.getExternalDirPath(this);
        recordingPath +="AudioRecording.mp3";
        audioPlayView = (LinearLayout) findViewById(R.id.audio_play_view);
        totalTimeText = (TextView) findViewById(R.id.total_time);
        questionNumberText = (TextView) findViewById(R.id.tv_quesNumber);
        recordingProgress = (ProgressBar) findViewById(R.id.rp_progress_bar);
        phaseStatusText =  (TextView) findViewById(R.id.rp_status);
        statusText =  (TextView) findViewById(R.id.tv_status);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);

        submitButton = (Button) findViewById(R.id.submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only a started recording can be submitted, and only once. After a failed
                // request, resetAttempt clears submitted but usually also releases the recorder.
                if (recorder!=null && !submitted)
                {
                    submitRecording();
                }
               else
                {
                    Toast.makeText(PracticeQuestionType1.this, "You cannot submit this question without attempting it.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        testDataJson = getIntent().getStringExtra("data");
        intentData = getIntent().getStringExtra("intent_data");
        questionNumber = getIntent().getStringExtra("q_number");
        audioPath = getIntent().getStringExtra("audio_path");
        testId = getIntent().getStringExtra("testid");
        quesId = getIntent().getStringExtra("quesId");

        // Chooses between the playback path and the recording-only path in loadQuestion. Without
        // the extra it defaults to recording only.
        haveAudio = getIntent().getBooleanExtra("have_audio",false);
        loadQuestion();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Same teardown as onBackPressed, then opens the question list and finishes. super still
        // runs for every item, including home.
        if (item.getItemId() == android.R.id.home) {
            if (playStartTimer!= null)
            {
                playStartTimer.cancel();
            }
            if (recordingTimer!= null)
            {
                recordingTimer.cancel();
            }
            if (preparationTimer!= null)
            {
                preparationTimer.cancel();
            }
            if (playTimer!= null)
            {
                playTimer.cancel();
            }
            if (recordStartTimer!= null)
            {
                recordStartTimer.cancel();
            }

            if (player!=null)
            {
                player.stop();
                player.release();
                player = null;
            }

            if (recorder != null)
            {
                try {
                    recorder.stop();
                } catch (RuntimeException e) {
                    CommonUtil.log(CommonUtil.LogLevel.ERROR,"AudioRecording","prepare() failed"+e.getMessage());
                }
                recorder.release();
                recorder = null;
            }

            startActivity(new Intent(this, PracticeQuestionPallet.class)
                    .putExtra("data",""+intentData));
            finish();
        }

        return super.onOptionsItemSelected(item);
    }
}
