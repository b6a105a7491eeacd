/*
 * Runs a speaker-and-microphone check before a practice session: a bundled sample audio asset
 * plays, the user records up to ten seconds from the microphone to a file, plays that file back,
 * and then moves on. Every button click goes through one onClick switch that shares three media
 * objects (samplePlayer, recorder, playbackPlayer) and six boolean progress flags. Each branch
 * stops and releases whichever media object is active before starting another, toggles the buttons
 * and then calls updateButtonBackgrounds so the drawables match the enabled states. The next
 * button checks the flags in a fixed order and starts PracticeQuestionPallet, passing the incoming
 * "data" extra along, only when all six are true.
 */
package com.pelriTro.android.gtaMyTestPrep.barCodeScanDetail;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.io.IOException;

import app.media.ProgressTracker;

/**
 * Acts as its own click listener, so all six buttons reach the shared media objects and flags
 * below through a single switch.
 */
public class InstructionPTE extends AppCompatActivity implements View.OnClickListener {

    ProgressBar playProgressBar;
    ProgressBar recordProgressBar;
    /**
     * Plays the recorded file; it is null whenever no recorded playback is set up, and it is also
     * cleared when a recording stops.
     */
    MediaPlayer playbackPlayer;
    /**
     * Plays the bundled sample; the play button replaces it with a new player each time, and
     * completion, pause, record and next set it back to null.
     */
    MediaPlayer samplePlayer;
    /**
     * Each tracker is built with one progress bar and one player and runs on its own thread;
     * stop() is called whenever its player is stopped.
     */
    ProgressTracker samplePlaybackTask = null;
    ProgressTracker recordPlaybackTask = null;
    Button playButton, pauseButton, recordButton, recordStopButton, recordPlayButton, nextButton;
    TextView statusText, recordStatusText, instructionBottomText;
    WebView instructionWebView;
    String sourceData;
    /**
     * Static, so every instance shares it; onCreate sets it, and it is both the recorder's output
     * file and the playback player's data source.
     */
    private static String recordingPath;
    /**
     * Non-null only while a recording is in progress; the play and stop branches use that to
     * decide whether a recording must be ended.
     */
    private MediaRecorder recorder;
    Toolbar toolbar;
    /**
     * Progress gates read in this order by the next button; the shown code only ever sets them to
     * true, so a step counts once done.
     */
    boolean headsetChecked = false, micRecorded = false, recordingDone = false, samplePaused = false, playbackStarted = false, playbackFinished = false;

    /**
     * Asks for both permissions with request code 1; this call does not start recording itself, so
     * record must be pressed again after granting.
     */
    private void requestPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
    }

    @SuppressLint("UseCompatLoadingForDrawables")
    private void updateButtonBackgrounds() {
        if (playButton.isEnabled())
            playButton.setBackground(getDrawable(R.drawable.ok_button_selector));
        else
            playButton.setBackground(getDrawable(R.drawable.ok_button_disable));

        if (pauseButton.isEnabled())
            pauseButton.setBackground(getDrawable(R.drawable.ok_button_selector));
        else
            pauseButton.setBackground(getDrawable(R.drawable.ok_button_disable));

        if (recordButton.isEnabled())
            recordButton.setBackground(getDrawable(R.drawable.ok_button_selector));
        else
            recordButton.setBackground(getDrawable(R.drawable.ok_button_disable));

        if (recordPlayButton.isEnabled())
            recordPlayButton.setBackground(getDrawable(R.drawable.ok_button_selector));
        else
            recordPlayButton.setBackground(getDrawable(R.drawable.ok_button_disable));

        if (recordStopButton.isEnabled())
            recordStopButton.setBackground(getDrawable(R.drawable.ok_button_selector));
        else
            recordStopButton.setBackground(getDrawable(R.drawable.ok_button_disable));

        if (nextButton.isEnabled())
            nextButton.setBackground(getDrawable(R.drawable.ok_button_selector));
        else
            nextButton.setBackground(getDrawable(R.drawable.ok_button_disable));
    }

    /**
     * Returns true only when both storage and microphone permissions are granted; either one
     * missing gives false.
     */
    public boolean hasPermissions() {
        int storagePermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int micPermission = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.RECORD_AUDIO);

        return storagePermission == PackageManager.PERMISSION_GRANTED &&
                micPermission == PackageManager.PERMISSION_GRANTED;
    }
    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        // Every case returns directly except btn_record_play, which breaks so that the trailing
        // updateButtonBackgrounds call runs.
        switch (v.getId()) {
            case R.id.btn_play:
                // Pressing play during a recording ends it exactly as the stop button would:
                // recordingDone is set and playback of the file is enabled.
                if (recorder != null) {
                    recordingDone = true;
                    recordStopButton.setEnabled(false);
                    recordButton.setEnabled(true);
                    recordProgressBar.setIndeterminate(false);
                    recordStopButton.setEnabled(false);
                    recordPlayButton.setEnabled(true);
                    recordButton.setEnabled(false);
                    playButton.setEnabled(true);
                    recorder.stop();
                    recorder.release();
                    recorder = null;
                    // Clearing playbackPlayer here means the recorded-playback block just below is
                    // skipped on the same click.
                    playbackPlayer = null;
                    recordStatusText.setText(Html.fromHtml(getResources().getString(R.string.playback_record_to_begin)));
                    updateButtonBackgrounds();
                }
                // Recorded playback that is still running gets cut off and counts as finished
                // playback for the next button.
                if (playbackPlayer != null && playbackPlayer.isPlaying()) {
                    playbackPlayer.stop();
                    recordPlaybackTask.stop();
                    recordProgressBar.setProgress(0);
                    playbackPlayer.reset();
                    playbackPlayer.release();
                    playbackPlayer = null;
                    recorder = null;
                    playButton.setEnabled(true);
                    recordButton.setEnabled(true);
                    recordStopButton.setEnabled(false);
                    recordStatusText.setText("Recording stopped playing");
                    recordStatusText.setText(Html.fromHtml(getResources().getString(R.string.record_to_begin)));
                    playbackFinished = true;
                    updateButtonBackgrounds();
                }

                // Pressing play at all satisfies the first gate checked by the next button.
                headsetChecked = true;
                statusText.setText("Status: Preparing");
                // Any earlier sample player is released before it is replaced.
                if (samplePlayer != null) {
                    samplePlayer.release();
                }
                samplePlayer = new MediaPlayer();
                // A fresh tracker is needed because the player it watches is new.
                samplePlaybackTask = new ProgressTracker(playProgressBar, samplePlayer);
                if (samplePlayer.isPlaying()) {
                    return;
                }
                if (samplePlayer != null) {
                    try {
                        AssetFileDescriptor afd;
                        // An asset is opened as a descriptor plus start offset and length, because
                        // it sits inside the app package and is not a standalone file.
                        afd = getAssets().openFd("sampleaudio.mp3");
                        samplePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                        afd.close();
                        samplePlayer.prepare();
                    } catch (IOException e) {
                        Log.e("sampleAudio", String.valueOf(e.getMessage()));
                        e.printStackTrace();
                    }
                    // When the player reports prepared, this listener starts it and swaps play for
                    // pause.
                    samplePlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

                        @Override
                        public void onPrepared(MediaPlayer player) {
                            player.start();
                            playButton.setEnabled(false);
                            pauseButton.setEnabled(true);
                            statusText.setText("Status: Playing...");
                            updateButtonBackgrounds();
                        }
                    });

                    // The tracker runs on a background thread so the click handler returns at
                    // once.
                    new Thread(samplePlaybackTask).start();
                    // On reaching the end, the sample is torn down like a pause: tracker stopped,
                    // bar zeroed, player released, and samplePaused set, so listening to the end
                    // also satisfies the stop gate.
                    samplePlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer arg0) {
                            playButton.setEnabled(true);
                            pauseButton.setEnabled(false);
                            statusText.setText(Html.fromHtml(getResources().getString(R.string.play_to_begin)));
                            samplePlaybackTask.stop();
                            playProgressBar.setProgress(0);
                            samplePlayer.stop();
                            samplePlayer.reset();
                            samplePlayer.release();
                            samplePlayer = null;
                            samplePaused = true;
                            updateButtonBackgrounds();

                        }
                    });
                } else {
                    Toast.makeText(this, "is playing", Toast.LENGTH_SHORT).show();
                }
                return;
            case R.id.btn_pause:
                // Pause does not resume later: it stops, resets and releases the sample and zeroes
                // the bar, and it does nothing if the sample is not playing.
                if (samplePlayer != null && samplePlayer.isPlaying()) {
                    samplePaused = true;
                    samplePlayer.stop();
                    samplePlaybackTask.stop();
                    playProgressBar.setProgress(0);
                    samplePlayer.reset();
                    samplePlayer.release();
                    playButton.setEnabled(true);
                    pauseButton.setEnabled(false);
                    samplePlayer = null;
                    // Enabling record here lets the microphone test follow the speaker check.
                    recordButton.setEnabled(true);
                    statusText.setText(Html.fromHtml(getResources().getString(R.string.play_to_begin)));
                    updateButtonBackgrounds();
                }
                return;
            case R.id.btn_record:
                // Without both permissions this only asks for them; nothing is recorded on this
                // click.
                if(hasPermissions()) {
                    // A sample still playing is stopped first, and that stop also counts toward
                    // the samplePaused gate.
                    if (samplePlayer != null && samplePlayer.isPlaying()) {
                        samplePaused = true;
                        samplePlayer.stop();
                        samplePlaybackTask.stop();
                        playProgressBar.setProgress(0);
                        samplePlayer.reset();
                        samplePlayer.release();
                        samplePlayer = null;
                        playButton.setEnabled(true);
                        pauseButton.setEnabled(false);
                        recordButton.setEnabled(true);
                        statusText.setText(Html.fromHtml(getResources().getString(R.string.play_to_begin)));
                        updateButtonBackgrounds();
                    }
                    // Buttons are switched before prepare(); the catch block below switches them
                    // back if prepare fails.
                    recordStopButton.setEnabled(true);
                    recordPlayButton.setEnabled(false);
                    recordButton.setEnabled(false);
                    // micRecorded is set before prepare(), so it stays true even when prepare
                    // fails below.
                    micRecorded = true;
                    recorder = new MediaRecorder();
                    recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                    recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                    recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                    recorder.setOutputFile(recordingPath);
                    // The cap is 10 * 1000 = 10000 ms, i.e. ten seconds; on reaching it the
                    // recorder reports an info event to the listener below.
                    recorder.setMaxDuration(10 * 1000);
                    updateButtonBackgrounds();
                    try {
                        recorder.prepare();
                    } catch (IOException e) {
                        Log.e("AudioRecording", "prepare() failed");
                        recorder.release();
                        recorder = null;
                        recordStopButton.setEnabled(false);
                        recordButton.setEnabled(true);
                        updateButtonBackgrounds();
                        return;
                    }
                    recorder.start();
                    recordProgressBar.setIndeterminate(true);
                    // Any info event is handled as the end of recording, with the same cleanup as
                    // the stop button; the what and extra values are not checked.
                    recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
                        @Override
                        public void onInfo(MediaRecorder mr, int what, int extra) {
                            recordStopButton.setEnabled(false);
                            recordProgressBar.setIndeterminate(false);
                            recordingDone = true;
                            recordButton.setEnabled(false);
                            recordPlayButton.setEnabled(true);
                            recorder.stop();
                            recorder.release();
                            recorder = null;
                            recordStatusText.setText("Recording Stopped");
                            updateButtonBackgrounds();
                        }
                    });
                    recordStatusText.setText("Recording...");
                }else {
                    requestPermissions();
                }
                return;
            case R.id.btn_record_play:
                // A new player and tracker are created on every press, before the sample check and
                // before the data source is set.
                playbackStarted = true;
                playbackPlayer = new MediaPlayer();
                recordPlaybackTask = new ProgressTracker(recordProgressBar, playbackPlayer);
                if (samplePlayer != null && samplePlayer.isPlaying()) {
                    samplePlayer.stop();
                    samplePlaybackTask.stop();
                    playProgressBar.setProgress(0);
                    samplePlayer.reset();
                    samplePlayer.release();
                    playButton.setEnabled(true);
                    pauseButton.setEnabled(false);
                    recordButton.setEnabled(true);
                    statusText.setText(Html.fromHtml(getResources().getString(R.string.play_to_begin)));
                    samplePlayer = null;
                    samplePaused = true;
                    updateButtonBackgrounds();
                }
                // Any exception from setDataSource or prepare is only logged; playbackPlayer then
                // stays non-null but unprepared.
                try {
                    Log.e("AudioRecording", "prepare() failed" + recordingPath);
                    playbackPlayer.setDataSource(recordingPath);
                    playbackPlayer.prepare();
                    playbackPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            playbackPlayer.start();
                            recordStopButton.setEnabled(true);
                            recordButton.setEnabled(false);
                            recordPlayButton.setEnabled(false);
                            updateButtonBackgrounds();
                            recordStatusText.setText("Playing..");
                        }
                    });

                    // The tracker drives recordProgressBar from playbackPlayer on its own thread.
                    new Thread(recordPlaybackTask).start();
                    // Natural end of playback releases the player, marks playbackFinished and
                    // re-enables record, so the user can record again.
                    playbackPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer arg0) {
                            playbackPlayer.stop();
                            recordPlaybackTask.stop();
                            recordProgressBar.setProgress(0);
                            playbackPlayer.reset();
                            playbackPlayer.release();
                            recordStopButton.setEnabled(false);
                            recordButton.setEnabled(true);
                            recordStatusText.setText(Html.fromHtml(getResources().getString(R.string.record_to_begin)));
                            playbackPlayer = null;
                            playbackFinished = true;
                            updateButtonBackgrounds();
                        }
                    });
                } catch (Exception e) {
                    Log.e("AudioRecording", "prepare() failed");
                }
                // break, not return, so control reaches updateButtonBackgrounds after the switch.
                break;
            case R.id.btn_record_stop:
                // Stop has two jobs: it ends a recording in progress, or it ends playback of the
                // recording.
                if (recorder != null) {
                    recordingDone = true;
                    recordProgressBar.setIndeterminate(false);
                    recorder.stop();
                    recorder.release();
                    recordStatusText.setText(Html.fromHtml(getResources().getString(R.string.playback_record_to_begin)));
                    recordPlayButton.setEnabled(true);
                    recordStopButton.setEnabled(false);
                    recordButton.setEnabled(false);
                    playButton.setEnabled(true);
                    recorder = null;
                    // Nulling playbackPlayer here skips the playback block below on the same
                    // click.
                    playbackPlayer = null;
                    updateButtonBackgrounds();
                }
                if (playbackPlayer != null && playbackPlayer.isPlaying()) {
                    playbackPlayer.stop();
                    recordPlaybackTask.stop();
                    recordProgressBar.setProgress(0);
                    playbackPlayer.reset();
                    playbackPlayer.release();
                    recordButton.setEnabled(true);
                    recordStatusText.setText(Html.fromHtml(getResources().getString(R.string.record_to_begin)));
                    recordStopButton.setEnabled(false);
                    playButton.setEnabled(true);
                    recorder = null;
                    playbackFinished = true;
                    playbackPlayer = null;
                    updateButtonBackgrounds();
                }
                return;
            case R.id.btn_next:
                // Every step of the speaker and microphone check must be done before moving on
                String msg = "";
                // Only the first unmet step is reported; for example, with headsetChecked and
                // samplePaused true but micRecorded false, the toast asks the user to record.
                if (!headsetChecked) {
                    msg = "Please check your Headset/Speaker once.";
                } else if (!samplePaused) {
                    msg = "Please press stop after checking your Headset/Speaker.";
                } else if (!micRecorded) {
                    msg = "Press Record to test your microphone and press Playback to check your recorded voice..";
                } else if (!recordingDone) {
                    msg = "Press Stop and then press Playback to check your recorded voice..";
                } else if (!playbackStarted) {
                    msg = "Click Playback To Listen Your Recording.";
                } else if (!playbackFinished) {
                    msg = "Click stop after Listening Your Recording.";
                }

                if (!msg.isEmpty()) {
                    Toast.makeText(InstructionPTE.this, msg, Toast.LENGTH_SHORT).show();
                } else {
                    // Before leaving, any active sample, playback or recording is ended so nothing
                    // keeps playing or recording behind the next screen.
                    if (samplePlayer != null && samplePlayer.isPlaying()) {
                        samplePlayer.stop();
                        samplePlaybackTask.stop();
                        samplePlayer.reset();
                        samplePlayer.release();
                        samplePlayer = null;
                    }
                    if (playbackPlayer != null && playbackPlayer.isPlaying()) {
                        playbackPlayer.stop();
                        recordPlaybackTask.stop();
                        playbackPlayer.reset();
                        playbackPlayer.release();
                        playbackPlayer = null;
                    }
                    if (recorder != null) {
                        recorder.stop();
                        recorder.release();
                        recorder = null;
                    }
                    // sourceData is never null (onCreate maps a missing extra to ""), so the extra
                    // passed on is the same string.
                    Intent intent = new Intent(InstructionPTE.this, PracticeQuestionPallet.class).putExtra("data", "" + sourceData);
                    startActivity(intent);
                }
                return;
            default:
                return;
        }
        updateButtonBackgrounds();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instruction_pte_layout);
        // A missing "data" extra becomes an empty string, so later use of sourceData never sees
        // null.
        sourceData = getIntent().getStringExtra("data") != null ? getIntent().getStringExtra("data") : "";
        toolbar = findViewById(R.id.toolbar);
        playButton = findViewById(R.id.btn_play);
        pauseButton = findViewById(R.id.btn_pause);
        recordButton = findViewById(R.id.btn_record);
        recordPlayButton = findViewById(R.id.btn_record_play);
        recordStopButton = findViewById(R.id.btn_record_stop);
        nextButton = findViewById(R.id.btn_next);
        // Playback and stop of the recording stay disabled until a recording exists.
        recordPlayButton.setEnabled(false);
        recordStopButton.setEnabled(false);
        // The path is built by plain string concatenation, so the directory string must already
        // end with a separator for the file to land inside it.
        recordingPath=CommonUtil.getExternalDirPath(this);
        recordingPath += "TestingAudioRecording.mp3";
        statusText = findViewById(R.id.tv_status);
        recordStatusText = findViewById(R.id.tv_record_status);
        instructionBottomText = findViewById(R.id.tv_instruction_bottom);
        instructionWebView = findViewById(R.id.tv_instruction);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // JavaScript is turned on before the bundled intro page is loaded from the assets folder.
        instructionWebView.getSettings().setJavaScriptEnabled(true);
        instructionWebView.loadUrl("file:///android_asset/pte_intro.html");
        statusText.setText(Html.fromHtml(getResources().getString(R.string.play_to_begin)));
        recordStatusText.setText(Html.fromHtml(getResources().getString(R.string.record_to_begin)));
        instructionBottomText.setText(Html.fromHtml(getResources().getString(R.string.during_the_test)));

        toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.title_color));
        setTitle("Instructions");
        // This player only carries the buffering listener below; play replaces it with a new
        // player that does not get that listener.
        samplePlayer = new MediaPlayer();
        pauseButton.setEnabled(false);
        playProgressBar = findViewById(R.id.progress_bar);
        recordProgressBar = findViewById(R.id.record_progress_bar);
        playButton.setOnClickListener(this);
        pauseButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        recordStopButton.setOnClickListener(this);
        recordPlayButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);

        samplePlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
                // The buffering percentage (0 to 100) is shown as the bar's secondary progress.
                playProgressBar.setSecondaryProgress(i);
            }
        });
        updateButtonBackgrounds();
    }

    @Override
    protected void onDestroy() {
        // Trackers are stopped before the players they watch are released.
        if (samplePlaybackTask != null) {
            samplePlaybackTask.stop();
        }
        if (recordPlaybackTask != null) {
            recordPlaybackTask.stop();
        }
        if (samplePlayer != null) {
            samplePlayer.release();
            samplePlayer = null;
        }
        if (playbackPlayer != null) {
            playbackPlayer.release();
            playbackPlayer = null;
        }
        // The recorder is released without a stop() call first.
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // The toolbar's up arrow behaves like the back button, and the soft keyboard is hidden
        // afterwards.
        if (item.getItemId() == android.R.id.home) {
            result = true;
            onBackPressed();
            CommonUtil.hideKeyboard(InstructionPTE.this);
        }
        // Items other than home are passed on to the superclass.
        return result || super.onOptionsItemSelected(item);
    }
}
