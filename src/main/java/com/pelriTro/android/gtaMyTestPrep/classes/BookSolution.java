/*
 * Shows answer explanations for one test's questions, one question at a time. The launching intent
 * gives the test id, test name, a comma-separated list of question ids and a language mode;
 * onCreate binds the views and then builds a numbered grid from those ids, and no question is
 * fetched until a number is picked. Picking a number, or tapping next, back or the retry icon,
 * runs loadQuestionByPosition, which fetches that question's detail. The reply comes back through
 * onResponse into showQuestionDetail, which renders the HTML in the WebView and sets up the video
 * button and the audio player. currentIndex, lastResponse and the player flags are shared by these
 * paths.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import adapter3.QuestionNumberAdapter;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import okhttp3.FormBody;
import listeners.ResponseListener;
import model.Account;
import prefs.GlobalState;

import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookSolution extends AppCompatActivity implements ResponseListener, View.OnClickListener, View.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, CompoundButton.OnCheckedChangeListener, QuestionNumberAdapter.QuestionClickListener {

    private AppBarLayout appBar;
    private MediaPlayer mediaPlayer;
    private Dialog loadingDialog;
    WebView webView;
    RelativeLayout parentLayout, contentLayout;
    private TextView testNameText;
    String testName;
    private TextView durationText;
    /**
     * Track length in milliseconds, taken from the prepared MediaPlayer; the seek bar percentage,
     * the remaining-time label and seeking all divide or scale by it.
     */
    private int audioDuration;
    LinearLayout questionContainer;
    FloatingActionButton videoFab;
    private ImageButton playPauseButton;
    private SeekBar audioSeekBar;
    /**
     * Becomes true on the first grid pick and never goes back to false here. Once true, back
     * closes a visible grid instead of leaving the screen.
     */
    Boolean fromQuestionList = false;
    String videoLink, audioLink;
    TextView errorText, nextText, backText;
    ImageView noNetworkIcon;
    CardView videoLayer, audioLayer;
    CustomTextviews nextArrow, backArrow, optionMenu;
    /**
     * One entry per question id, in list order. The id is held in the entry's email field; grid
     * positions and currentIndex both index this list.
     */
    ArrayList<Account> questionList;
    /**
     * Position in questionList of the question now shown. Callers set it before calling
     * loadQuestionByPosition, which only reads the position it is given.
     */
    int currentIndex;
    /**
     * HTML for the question now shown, in the chosen language, after the placeholder substitution;
     * loadHtmlContent renders it.
     */
    String testId, questionData, htmlContent = "";
    QuestionNumberAdapter questionAdapter;
    /**
     * Main-thread handler for the once-a-second seek bar refresh. Its queue is cleared before a
     * player is replaced and on destroy.
     */
    private final Handler progressHandler = new Handler();
    ToggleButton languageToggle;
    /**
     * Toggle state, kept so that a newly fetched question opens in the language already chosen.
     */
    private boolean hindiEnabled;
    /**
     * Set to 1 only when a reply carries player == 1; the play button and pauseAudio do nothing
     * unless it is 1.
     */
    private int playerEnabled = 0;
    /**
     * audioSourceSet means a data source has been given to the current player; audioPrepared means
     * its async prepare has finished. Both go false whenever a player is created or reset.
     */
    private boolean audioSourceSet, audioPrepared;
    FormBody.Builder requestBody;
    String requestUrl;
    ServiceRequestTask detailTask;
    /**
     * Last successful detail reply, re-parsed when the language toggle changes so that no new
     * request is needed.
     */
    private String lastResponse = "";
    /**
     * Language mode from the intent; only the value 2 shows the language toggle.
     */
    int languageMode = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "state", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_solution);
        loadingDialog = new Dialog(BookSolution.this);
        // Missing extras become empty strings so that the emptiness checks in populateQuestionList
        // can run without null checks.
        questionData = getIntent().getStringExtra("data") != null ? getIntent().getStringExtra("data") : "";
        testId = getIntent().getStringExtra("test_id") != null ? getIntent().getStringExtra("test_id") : "";
        testName = getIntent().getStringExtra("test_name") != null ? getIntent().getStringExtra("test_name") : "";
        // Read before setupViews, because setupViews decides from this value whether the language
        // toggle is shown. A missing "lang" extra reads as 0, which hides it.
        languageMode = getIntent().getExtras().getInt("lang");

        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "lang ", "lang " + languageMode);
        setupViews();
        // Must follow setupViews: it uses appBar and questionContainer, which setupViews assigns.
        populateQuestionList();
    }

    /**
     * Builds a form body with the test id and question id and starts the detail request; the reply
     * arrives in onResponse tagged QUESTION_DETAIL.
     */
    private void loadQuestion(String questionId) {
        requestBody = new FormBody.Builder()
                .add("test_id", testId)
                .add("question_id", questionId);
        requestUrl = CommonUtil.getServicesUrl(this) + "/app/common_services/mode_test_questions.php/question_detail";
        detailTask = new ServiceRequestTask(this, requestUrl, requestBody, CommonUtil.RequestType.QUESTION_DETAIL, this);
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            // Content, video button, error text, offline icon and audio card are hidden while
            // loading so nothing from the previous question stays on screen; the reply shows again
            // only what it carries.
            CommonUtil.showLoadingWithTask(loadingDialog, this, "Loading...", detailTask, false);
            contentLayout.setVisibility(View.GONE);
            videoFab.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.GONE);
            audioLayer.setVisibility(View.GONE);
            detailTask.execute(new String[0]);
        } else {
            // Offline case: only the clickable offline icon is shown, and tapping it retries the
            // question at currentIndex.
            contentLayout.setVisibility(View.GONE);
            errorText.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.VISIBLE);
            CommonUtil.showToast(this, "Please check your internet connection");
        }

    }

    /**
     * Splits a millisecond count into hours, minutes and seconds. Only seconds are zero-padded,
     * and hours appear only when non-zero. For example 3,725,000 ms gives hr 1, remainder 125,000,
     * so min 2 and sec 5, which yields "1:2:05"; 65,000 ms gives "1:05" and 0 gives "0:00".
     */
    public static String formatTime(long millis) {
        String output;
        int hr = (int) (millis / (1000 * 60 * 60));
        int min = (int) ((millis % (1000 * 60 * 60)) / (1000 * 60));
        int sec = (int) (((millis % (1000 * 60 * 60)) % (1000 * 60)) / 1000);

        if (hr > 0) {
            output = hr + ":" + min + ":";
        } else {
            output = min + ":";
        }

        if (sec < 10) {
            output += "0" + sec;
        } else {
            output += "" + sec;
        }
        Log.e("time", "=" + output);
        return output;


    }

    private void populateQuestionList() {
        // Without both a test id and question ids there is nothing to list, so the grid is never
        // built and the screen keeps its plain layout.
        if (testId.equalsIgnoreCase("") || questionData.equalsIgnoreCase("")) {
            return;
        }

        try {
            appBar.setVisibility(View.GONE);
            questionContainer.setVisibility(View.VISIBLE);
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ques=", "s q=" + questionData);

            // the question ids arrive as a bare comma-separated list, so wrap them to parse as a JSON array
            JSONArray questionIds = new JSONArray("[" + questionData + "]");
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "ques=", "arr1=" + questionIds);
            questionList = new ArrayList<>();
            // Data "12,15" parses as [12,15], giving two entries whose ids are "12" and "15", both
            // unverified.
            for (int i = 0; i < questionIds.length(); ++i) {
                Account a = new Account();
                a.setEmail(questionIds.get(i).toString());
                a.setVerified(false);
                questionList.add(a);
            }


            // The grid view is inflated separately and added to questionContainer. Its close
            // button routes back through onClick to onBackPressed.
            LayoutInflater vi = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View v = vi.inflate(R.layout.question_numbers_view, null);
            RecyclerView questionNumbers = (RecyclerView) v.findViewById(R.id.ques_recycler);
            ((ImageView) v.findViewById(R.id.close)).setOnClickListener(this);
            ((TextView) v.findViewById(R.id.test_name)).setText(Html.fromHtml(testName));
            // Six numbers per row.
            questionNumbers.setLayoutManager(new GridLayoutManager(this, 6));
            questionNumbers.setAdapter(questionAdapter = new QuestionNumberAdapter(this, questionList, false));
            questionAdapter.setClickListener(this);
            questionContainer.addView(v);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from showQuestionDetail only when the reply has player == 1. It does not give the
     * player a source: the first tap on play sets the source and starts preparing.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void setupAudioPlayer() {
        // On later questions the old bar and label are reset before being looked up again. A new
        // MediaPlayer replaces the previous one, which is released first.
        if (audioSeekBar != null && durationText != null) {
            audioSeekBar.setProgress(0);
            durationText.setText("");
        }
        playPauseButton = (ImageButton) findViewById(R.id.ButtonTestPlayPause);
        playPauseButton.setOnClickListener(this);
        audioSeekBar = (SeekBar) findViewById(R.id.SeekBarTestPlay);
        // Progress runs from 0 to 99, while updateSeekBar computes a 0 to 100 percentage.
        audioSeekBar.setMax(99);
        audioSeekBar.setOnTouchListener(this);
        durationText = (TextView) findViewById(R.id.seek_duration);
        // Pending refreshes are dropped before the old player is released, so no queued
        // updateAudioTime call reaches a released player.
        progressHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        audioSourceSet = false;
        audioPrepared = false;
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // Starts playback only if the activity is at least RESUMED, so a prepare that finishes
        // while the screen is paused stays silent until play is tapped.
        mediaPlayer.setOnPreparedListener(mp -> {
            audioPrepared = true;
            audioDuration = mp.getDuration();
            if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
                mp.start();
                playPauseButton.setImageResource(R.drawable.button_pause);
                updateSeekBar();
            }
        });
        // reset returns the player to its idle state and clears both flags, so the next tap on
        // play sets the source again. Returning true marks the error handled, so MediaPlayer does
        // not go on to call onCompletion.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            mp.reset();
            audioSourceSet = false;
            audioPrepared = false;
            playPauseButton.setImageResource(R.drawable.button_play);
            CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
            return true;
        });
    }

    /**
     * Remaining time is duration minus position: with 180,000 ms total at 45,000 ms the label
     * reads "2:15". It also refreshes the bar, and through it schedules the next tick.
     */
    private void updateAudioTime() {
        updateSeekBar();
        durationText.setText(formatTime(audioDuration - mediaPlayer.getCurrentPosition()));
    }

    private void loadHtmlContent() {
        // The data is declared base64, so WebView decodes htmlContent before rendering it; the
        // null base URL gives relative links nothing to resolve against.
        webView.loadDataWithBaseURL(null, htmlContent, "text/html; charset=utf-8", "base64", null);
    }

    /**
     * Progress is position as a percentage of duration: 45,000 of 180,000 ms gives 0.25 × 100 =
     * 25. While playing it queues updateAudioTime a second later, which calls back here, so the
     * chain ends by itself once playback pauses or completes.
     */
    private void updateSeekBar() {
        audioSeekBar.setProgress((int) (((float) mediaPlayer.getCurrentPosition() / audioDuration) * 100));
        if (mediaPlayer.isPlaying()) {
            progressHandler.postDelayed(() -> updateAudioTime(), 1000);


        }
    }

    /**
     * Renders a detail reply; the flag picks "html_hindi" over "html". The reply's "data" field is
     * itself a JSON string, so it is parsed a second time. The toggle also calls this with
     * lastResponse, so a toggle before any successful reply fails the parse and shows the error
     * text.
     */
    private void showQuestionDetail(String responseData, boolean editionSelected) {
        try {

            contentLayout.setVisibility(View.VISIBLE);
            JSONObject jsonObject = new JSONObject(responseData);
            JSONObject detail = new JSONObject(jsonObject.getString("data"));
            String questionTestName = detail.getString("test_name");
            htmlContent = editionSelected ? detail.getString("html_hindi") : detail.getString("html");
            testNameText.setText(Html.fromHtml(questionTestName));
            // The video button is shown only when the reply has a link; loadQuestion hid it
            // beforehand. videoLink itself keeps its earlier value when the reply has none.
            if (detail.has("video_link")) {
                videoLink = detail.getString("video_link");
                videoFab.setVisibility(View.VISIBLE);
            }
            CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "audio_link= ", "=" + detail.has("audio_link"));
            if (detail.has("audio_link")) {
                audioLink = detail.getString("audio_link");
                // Spaces are escaped so that the link can be used as a URL data source.
                audioLink = audioLink.replaceAll(" ", "%20");

                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "audio_link= ", "=" + audioLink);
                if (detail.has("player")) {
                    if (detail.getInt("player") == 1) {
                        playerEnabled = detail.getInt("player");
                        // A new player is built on every render with player == 1, including a
                        // language toggle, so playback restarts from an unprepared state.
                        setupAudioPlayer();
                        audioLayer.setVisibility(View.VISIBLE);
                    }
                }
            }
            // Every "Placeholder" becomes the 1-based question number; at currentIndex 4 it reads
            // "5".
            htmlContent = htmlContent.replaceAll("Placeholder", "" + (currentIndex + 1));
            runOnUiThread(() -> loadHtmlContent());

        } catch (Exception e) {
            // Any missing key or bad JSON hides the content and shows a generic message in place
            // of the offline icon.
            e.printStackTrace();
            contentLayout.setVisibility(View.GONE);
            noNetworkIcon.setVisibility(View.GONE);
            errorText.setVisibility(View.VISIBLE);
            errorText.setText("Something went wrong. Please try later");
        }

    }

    /**
     * JavaScript on, cache cleared and disabled, so each load renders fresh. Long clicks are
     * consumed, so the WebView gets no selection menu.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        webView = (WebView) findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        webView.setOnLongClickListener(view -> true);
        webView.setLongClickable(false);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setOnLongClickListener(view -> true);
    }

    @Override
    public void onResponse(String responseData, CommonUtil.RequestType requestType, boolean succeeded) {
        // The loading dialog is closed before the type check, so it goes away even for replies
        // this screen ignores.
        CommonUtil.closeDialog(loadingDialog);
        if (requestType == CommonUtil.RequestType.QUESTION_DETAIL) {
            if (CommonUtil.isSuccess(responseData)) {
                // Kept only after success, so a failed load leaves the previous reply available to
                // the toggle.
                lastResponse = responseData;

                showQuestionDetail(responseData, hindiEnabled);


            } else {
                // Uses the server's message when it gives one, else a fixed fallback; the same
                // text goes to the error view and a snackbar.
                String errMessage = !CommonUtil.getMessageFromJson(responseData).isEmpty() ? CommonUtil.getMessageFromJson(responseData) : "Something went wrong";


                contentLayout.setVisibility(View.GONE);
                noNetworkIcon.setVisibility(View.GONE);
                errorText.setVisibility(View.VISIBLE);
                errorText.setText(errMessage);
                CommonUtil.showSnackbar(parentLayout, errMessage);
            }
        }
    }

    @Override
    public void onBackPressed() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "state", "back press");
        // Before any grid pick this whole branch is skipped, so back or close leaves the screen
        // even while the grid is showing. After a pick, a visible grid is closed first and the
        // activity stays open.
        if (fromQuestionList) {
            if (questionContainer.getVisibility() == View.VISIBLE) {
                questionContainer.setVisibility(View.GONE);
                appBar.setVisibility(View.VISIBLE);
                return;
            }
            try {
                // The WebView is torn down only on the path that goes on to super.onBackPressed; a
                // failure there is logged and does not stop the exit.
                if (webView != null) {
                    webView.stopLoading();
                    webView.removeAllViews();
                    webView.destroy();

                }
            } catch (Exception e) {
                CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "exc=", "=" + e);
            }
        }
        super.onBackPressed();
    }

    /**
     * Ignores a null list, position -1 and an empty list. Other positions are not range-checked,
     * so callers pass valid indexes.
     */
    public void loadQuestionByPosition(int pos) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "getQuesByPos", "pos=" + pos);
        if (questionList != null) {
            if (pos != -1) {
                if (questionList.size() != 0) {

                    // The next controls take one colour on the last question and the other colour
                    // elsewhere; the back controls do the same for position 0.
                    if (pos == (questionList.size() - 1)) {
                        nextArrow.setTextColor(Color.parseColor("#93b4da"));
                        nextText.setTextColor(Color.parseColor("#93b4da"));


                    } else {
                        nextArrow.setTextColor(Color.parseColor("#157fd2"));
                        nextText.setTextColor(Color.parseColor("#157fd2"));
                    }
                    if (pos == 0) {
                        backArrow.setTextColor(Color.parseColor("#93b4da"));
                        backText.setTextColor(Color.parseColor("#93b4da"));
                    } else {
                        backArrow.setTextColor(Color.parseColor("#157fd2"));
                        backText.setTextColor(Color.parseColor("#157fd2"));
                    }

                    // The current track is paused rather than released before the request, and the
                    // next reply with a player replaces it.
                    pauseAudio();
                    questionAdapter.selectItem(pos);
                    loadQuestion(questionList.get(pos).getEmail());

                }
            }
        }
    }

    /**
     * Acts only when the audio feature is on, a player exists and it is playing, so repeated calls
     * and calls before setup do nothing. The bar is refreshed once so that it shows the paused
     * position.
     */
    public void pauseAudio() {
        if (playerEnabled == 1) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    playPauseButton.setImageResource(R.drawable.button_play);
                    updateSeekBar();
                }
            }
        }
    }

    @Override
    public void onNumberClick(View view, int position) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "itemClicked=", "=" + position);
        if (questionList != null) {
            if (position != -1) {
                // Must come before onBackPressed: with the flag set and the grid visible, that
                // call only hides the grid and shows the app bar, instead of finishing the
                // activity.
                fromQuestionList = true;
                onBackPressed();
                currentIndex = position;
                loadQuestionByPosition(position);
            }
        }
    }

    public void setupViews() {

        appBar = (AppBarLayout) findViewById(R.id.appbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Throws at once if the toolbar did not become the action bar, rather than failing later.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Drawable drawable = (ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        // Tints the back arrow white and uses it as the up indicator; the up press reaches
        // onOptionsItemSelected.
        Objects.requireNonNull(drawable).setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        setTitle("Answer Explanation");
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        contentLayout = (RelativeLayout) findViewById(R.id.content_view);
        testNameText=(TextView)findViewById(R.id.test_name);
        languageToggle = (ToggleButton) findViewById(R.id.language);
        if (languageMode == 2) {
            languageToggle.setVisibility(View.VISIBLE);
        } else {
            languageToggle.setVisibility(View.GONE);
        }
        setupWebView();
        videoFab = (FloatingActionButton) findViewById(R.id.video_fab);
        videoLayer = (CardView) findViewById(R.id.video_layer);
        audioLayer = (CardView) findViewById(R.id.audio_layer);
        questionContainer = (LinearLayout) findViewById(R.id.question_container);
        errorText = (TextView) findViewById(R.id.error_message);
        noNetworkIcon = (ImageView) findViewById(R.id.no_network);
        nextText = (TextView) findViewById(R.id.next);
        nextArrow = (CustomTextviews) findViewById(R.id.next_arrow);
        backText = (TextView) findViewById(R.id.back);
        backArrow = (CustomTextviews) findViewById(R.id.back_arrow);
        optionMenu = (CustomTextviews) findViewById(R.id.optionmenu);
        // The three arrow and menu views use an icon font, so their text renders as glyphs.
        optionMenu.setFont(CommonUtil.FontType.ICON_FONT_K12, 0);
        nextArrow.setFont(CommonUtil.FontType.ICON_FONT_K12, 0);
        backArrow.setFont(CommonUtil.FontType.ICON_FONT_K12, 0);
        videoLayer.setOnClickListener(this);
        videoFab.setOnClickListener(this);
        nextText.setOnClickListener(this);
        backText.setOnClickListener(this);
        optionMenu.setOnClickListener(this);
        languageToggle.setOnCheckedChangeListener(this);
        noNetworkIcon.setOnClickListener(this);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // MediaPlayer reports buffering as 0 to 100 and it is shown as the bar's secondary
        // progress.
        audioSeekBar.setSecondaryProgress(percent);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "onCheckedChanged ", " isChecked " + isChecked);
        // Stored first so that later questions also open in this language, then the last reply is
        // rendered again without a new request.
        hindiEnabled = isChecked;
        showQuestionDetail(lastResponse, isChecked);
    }

    @SuppressLint("NonConstantResourceId")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // The first tap sets the source and starts an async prepare; the prepared listener
            // then starts playback. Taps while preparing do nothing, and after that each tap
            // toggles play and pause.
            case R.id.ButtonTestPlayPause:
                if (playerEnabled == 1) {
                    if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
                        if (!audioSourceSet) {
                            try {
                                mediaPlayer.setDataSource(audioLink);
                                audioSourceSet = true;
                                mediaPlayer.prepareAsync();
                            } catch (Exception e) {
                                e.printStackTrace();
                                mediaPlayer.reset();
                                audioSourceSet = false;
                                CommonUtil.showSnackbar(parentLayout, "Something went wrong. Please try later");
                            }
                            break;
                        }
                        if (!audioPrepared) {
                            break;
                        }
                        // Duration is read again so that the seek bar maths uses the prepared
                        // track's length.
                        audioDuration = mediaPlayer.getDuration();
                        if (!mediaPlayer.isPlaying()) {
                            mediaPlayer.start();
                            playPauseButton.setImageResource(R.drawable.button_pause);
                        } else {
                            mediaPlayer.pause();
                            playPauseButton.setImageResource(R.drawable.button_play);
                        }
                        updateSeekBar();
                    } else {
                        CommonUtil.showSnackbar(parentLayout, GlobalState.networkUnavailableMessage);

                    }
                }
                break;

            case R.id.video_layer:
            case R.id.video_fab:
                if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
                    // Opens the video screen with the link from the latest reply that had one.
                    startActivity(new Intent(this, VideoPlayer.class).putExtra("video_link", videoLink));
                } else {
                    CommonUtil.showSnackbar(parentLayout, GlobalState.networkUnavailableMessage);

                }
                break;

            case R.id.next:

                if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
                    // Moves forward only while an item exists after currentIndex; at the last item
                    // the tap is only logged.
                    if (questionList != null && currentIndex < (questionList.size() - 1)) {
                        ++currentIndex;
                        loadQuestionByPosition(currentIndex);
                    } else {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "NEXT", "no question found");
                    }
                } else {
                    CommonUtil.showSnackbar(parentLayout, GlobalState.networkUnavailableMessage);
                }

                break;

            case R.id.back:
                if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
                    // Stops at the first item; below that the tap is only logged.
                    if (currentIndex > 0) {
                        --currentIndex;
                        loadQuestionByPosition(currentIndex);
                    } else {
                        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "BACK", "no question found");
                    }
                } else {
                    CommonUtil.showSnackbar(parentLayout, GlobalState.networkUnavailableMessage);
                }

                break;
            // Opens the grid over the content and pauses audio; closing it goes through
            // onBackPressed.
            case R.id.optionmenu:
                pauseAudio();
                appBar.setVisibility(View.GONE);
                questionContainer.setVisibility(View.VISIBLE);
                break;

            case R.id.close:
                onBackPressed();
                break;

            case R.id.no_network:
                // Retries the question at currentIndex. Before any pick that is index 0, which
                // loads the first question.
                if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
                    loadQuestionByPosition(currentIndex);
                } else {
                    CommonUtil.showSnackbar(parentLayout, GlobalState.networkUnavailableMessage);
                }

                break;
        }
    }


    @Override
    public void onCompletion(MediaPlayer mp) {
        // Only the icon changes. updateSeekBar sees the player is no longer playing and stops
        // queuing refreshes.
        playPauseButton.setImageResource(R.drawable.button_play);
    }

    @Override
    protected void onDestroy() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "state", "onDestroy");
        // Queued refreshes are removed before the release so that none of them runs against a
        // released player.
        progressHandler.removeCallbacksAndMessages(null);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = false;
        switch (item.getItemId()) {
            // Up behaves like back, so it also closes the grid first when one is open.
            case android.R.id.home:
                onBackPressed();
                CommonUtil.hideKeyboard(this);
                done = true;
                break;
        }

        if (done) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "state", "pause");
        // Audio stops when the screen leaves the foreground; together with the RESUMED check on
        // prepare, sound does not play in the background.
        pauseAudio();

        super.onPause();
    }

    /**
     * This and the other lifecycle overrides below only log the state change and call through.
     */
    @Override
    protected void onRestart() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "state", "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "state", "onResume");
        super.onResume();
    }

    @Override
    protected void onStart() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "state", "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        CommonUtil.logMessage(CommonUtil.LogLevel.ERROR, "state", "onStop");
        super.onStop();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Seeks only while playing; while paused a drag moves the bar but not the track. The
        // listener runs before the SeekBar handles the event, so the progress read is the bar's
        // value from before this event.
        if (v.getId() == R.id.SeekBarTestPlay) {
            if (mediaPlayer.isPlaying()) {
                SeekBar sb = (SeekBar) v;
                // Target is one hundredth of the duration times the progress: 180,000 ms gives
                // 1,800 per step, and at progress 40 it seeks to 72,000 ms.
                int playPositionInMilliseconds = (audioDuration / 100) * sb.getProgress();
                mediaPlayer.seekTo(playPositionInMilliseconds);
            }
        }
        // Returning false lets the SeekBar handle the touch too, so the thumb still moves.
        return false;
    }

}
