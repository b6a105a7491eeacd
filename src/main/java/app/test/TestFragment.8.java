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
package app.test;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.webkit.WebView;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import app.network.UrlChecker;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.LogLevel;
import java.io.File;
import java.io.IOException;
import org.json.JSONException;
import org.json.JSONObject;

public class TestFragment extends Fragment implements
        View.OnClickListener, CompoundButton.OnCheckedChangeListener, UrlChecker.Callback {


    public WebView webView;
    public Chronometer chronometer;
    int attemptCount = 0;
    public int currentQuestion = 1;

    public EditText answerBox;
    /**
     * Set to true only after a MediaRecorder has started, in the type 36 flow.
     */
    public boolean hasRecordings = false;
    double elapsedSeconds;
    public TextView timerText;
    MediaRecorder recorder;
    private MediaPlayer player;

    public String testId;

    public EditText answerField4;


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


                // Returns before touching the player when l0() is true.
                if (l0()) return null;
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
            if (l0()) return;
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
                                    outerFragment().audioPath = CommonUtil.getExternalDirPath(q()) + "pte_rec/" + testId + "_" + userId2 + "/";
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

                        // start recording the spoken answer shortly after playback ends
                        new Handler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                try {
                                    // This runs 4000 ms after playback ends, whatever the
                                    // countdown is doing, and it uses audioPath as it stands at
                                    // that moment.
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
                        }, 4000);


                    }
                });
            }

            // Types 0, 1 and 28 only free the player, and type 26 also unlocks answerBox.
            if ((questionType == 0) || (questionType == 1) || (questionType == 26) || (questionType == 28)) {
                player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer player1) {

                        player.reset();
                        player.release();

                        if (questionType == 26) {

                            // runOnUiThread is used because answerBox is a view.
                            q().runOnUiThread(new Runnable() {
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
                                MediaPlayer mp = MediaPlayer.create(q(), R.raw.beep);
                                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                                mp.start();
                                q().runOnUiThread(new Runnable() {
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
                                    q().runOnUiThread(new Runnable() {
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

    protected double[] maxScores;


    /**
     * Holds the type 36 countdown so code outside the task can reach it. It is reassigned for each
     * new countdown.
     */
    CountDownTimer questionTimer;
    String userId2;
    /**
     * Written by the PlaybackTask constructor from ques_type and read in onPostExecute to choose
     * the completion behaviour.
     */
    public int questionType;


    public int inSectionCounter = 0;
    /**
     * Stays empty until the type 36 countdown finishes and sets the recording folder.
     */
    String audioPath = "";

    private int answeredMarkReviewCount = 0;


}
