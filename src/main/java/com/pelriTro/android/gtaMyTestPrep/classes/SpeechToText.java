/*
 * Runs Android's SpeechRecognizer on demand and writes the first recognized phrase, or a message
 * for a known error code, into the screen's edit text. onCreate creates one recognizer and
 * attaches the inner SpeechListener. The start button checks the microphone permission and begins
 * listening, and the stop button ends capture so results can be delivered. The recognizer is
 * cancelled in onStop and destroyed in onDestroy, so it cannot serve taps after the activity is
 * destroyed.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.pelriTro.android.gtaMyTestPrep.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class SpeechToText extends AppCompatActivity {
    private SpeechRecognizer speechRecognizer;
    private String TAG = "SpeechRecognizer";
    /**
     * Request code passed with the microphone permission request.
     */
    final int audioPermissionRequestCode = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_speech);
        // One recognizer serves every start and stop tap for the activity's lifetime.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        speechRecognizer.setRecognitionListener(new SpeechListener());
        Log.d(TAG, "Start Recognize");
        // Availability is only logged; the start button is wired even when recognition is
        // unavailable.
        Log.d(TAG, "Recognize is available:" + SpeechRecognizer.isRecognitionAvailable(this));
        Button startButton = (Button) findViewById(R.id.button1);
        startButton.setOnClickListener(this::startRecognition);
        Button stopButton = (Button) findViewById(R.id.button2);
        stopButton.setOnClickListener(this::stopRecognition);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancelling when the screen leaves view abandons any session in progress without
        // delivering results.
        speechRecognizer.cancel();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the recognizer; it cannot be started again after this.
        speechRecognizer.destroy();
    }

    private void startRecognition(View v) {
        // Without the microphone permission, the method asks for it and returns. The request does
        // not itself start listening, so the user taps start again after granting.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            requestAudioPermission();
            return;
        }
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, getPackageName());
        // Locale.CHINESE.toString() yields "zh", so recognition is requested in Chinese.
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.CHINESE.toString());
        speechRecognizer.startListening(intent);
    }

    private void stopRecognition(View v) {
        // stopListening ends audio capture; the final text arrives later through onResults.
        speechRecognizer.stopListening();
    }

    private void requestAudioPermission() {
        Log.d(TAG, "requestPermission");
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, audioPermissionRequestCode);
    }

    private void setResultText(String text) {
        // The edit text is looked up on each call rather than kept in a field.
        EditText editText = findViewById(R.id.editText);
        editText.setText(text);
    }

    /**
     * Only onError and onResults change the screen; every other callback just writes log lines.
     */
    class SpeechListener implements RecognitionListener {

        @Override
        public void onReadyForSpeech(Bundle params) {
            Log.d(TAG, "onReadyForSpeech Start");
            Log.d(TAG, "onReadyForSpeech End");
        }

        @Override
        public void onBeginningOfSpeech() {
            Log.d(TAG, "onBeginningOfSpeech Start");
            Log.d(TAG, "onBeginningOfSpeech End");
        }

        @Override
        public void onRmsChanged(float rmsdB) {
            Log.d(TAG, "onRmsChanged Start");
            Log.d(TAG, "onRmsChanged End");
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
            Log.d(TAG, "onBufferReceived Start");
            Log.d(TAG, "onBufferReceived End");
        }

        @Override
        public void onEndOfSpeech() {
            Log.d(TAG, "onEndOfSpeech Start");
            Log.d(TAG, "onEndOfSpeech End");
        }

        @Override
        public void onError(int error) {
            Log.d(TAG, "onError Start");
            String errorStr = "";
            // Known error codes map to fixed messages shown in the edit text; any other code
            // returns early and leaves the current text in place.
            switch (error) {
                case SpeechRecognizer.ERROR_AUDIO:
                    errorStr = "Audio error";
                    break;
                case SpeechRecognizer.ERROR_CLIENT:
                    errorStr = "link error";
                    break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    errorStr = "Please give APP Jurisdiction,Another please. Android6.0 Above) confirm dynamic application authority";
                    break;
                case SpeechRecognizer.ERROR_NETWORK:
                    errorStr = "Network error or no permission";
                    break;
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    errorStr = "Network link timeout";
                    break;
                case SpeechRecognizer.ERROR_NO_MATCH:
                    errorStr = "No matching results";
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    errorStr = "RecognitionService Already started,Please wait a moment.";
                    break;
                case SpeechRecognizer.ERROR_SERVER:
                    errorStr = "Server error";
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    errorStr = "Nothing";
                    break;
                default:
                    Log.d(TAG, "onError End");
                    return;
            }
            setResultText(errorStr);
            Log.d(TAG, "onError End");
        }

        @Override
        public void onResults(Bundle results) {
            Log.d(TAG, "onResults Start");
            // The list may be null, in which case stResults stays an empty array and nothing is
            // shown.
            ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            String[] stResults = new String[0];
            if (data != null) {
                stResults = new String[data.size()];
            }
            if (data != null) {
                data.toArray(stResults);
            }
            Log.d(TAG, "Recognize Result:" + Arrays.toString(stResults));
            // Only the first candidate is shown; with no candidates, the edit text keeps its
            // previous content.
            if (stResults.length > 0) {
                setResultText(stResults[0]);
            }
            Log.d(TAG, "onResults End");
        }

        @Override
        public void onPartialResults(Bundle partialResults) {
            Log.d(TAG, "onPartialResults Start");
            Log.d(TAG, "onPartialResults End");
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            Log.d(TAG, "onEvent Start");
            Log.d(TAG, "onEvent End");
        }
    }
}
