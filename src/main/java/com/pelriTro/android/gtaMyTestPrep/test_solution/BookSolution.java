/*
 * Shows answer explanations for a test one question at a time. onCreate reads the test id, a JSON
 * summary holding the question ids, and a language code from the intent, then opens a six-column
 * grid of question numbers. Picking a number, or the next and back controls, sets currentIndex and
 * calls selectQuestion, which pauses audio, marks the grid and posts a question_detail request.
 * onResponse keeps the reply in lastResponse and renders its HTML in the WebView, showing a video
 * button and an audio player when the reply carries their links. The language toggle re-renders
 * lastResponse with no new request.
 */
package com.pelriTro.android.gtaMyTestPrep.test_solution;

import questions.QuestionNumberAdapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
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
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.VideoPlayer;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;
import model.Question;
import okhttp3.FormBody;
import listeners.ResponseListener;
import prefs.GlobalState;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, seek-bar touches, MediaPlayer callbacks, the
 * language toggle, the grid and network replies, so every view and task registers `this`.
 */
public class BookSolution extends AppCompatActivity implements QuestionNumberAdapter.OnQuestionClickListener, View.OnClickListener, ResponseListener, View.OnTouchListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Set true in onItemClick. onBackPressed closes the grid instead of the activity only when
     * this is true, so back on the first grid shown from onCreate leaves the screen.
     */
    Boolean questionPicked = false;
    RelativeLayout parentLayout, contentLayout;
    String testId, dataJson;
    LinearLayout questionContainer;
    ArrayList<Question> questions;
    CustomTextviews optionMenu;
    WebView webView;
    FormBody.Builder paramsBuilder;
    String url;
    ServiceRequestTask requestTask;
    QuestionNumberAdapter adapter;
    TextView nextText, backText, errorMessage;
    ImageView noNetworkImage;
    CustomTextviews nextArrow, backArrow;
    String html = "";
    /**
     * Zero-based index into questions, set by onItemClick and the next and back handlers before
     * they call selectQuestion. Also used to number the rendered HTML.
     */
    int currentIndex;
    FloatingActionButton videoFab;
    CardView videoLayer, audioLayer;
    String videoLink, audioLink;
    private ImageButton playPauseButton;
    private SeekBar seekBar;
    private MediaPlayer mediaPlayer;
    /**
     * Audio goes through two steps. The source is set on the first play tap, and the player counts
     * as prepared only once onPrepared runs. setupAudioPlayer and onError clear both flags.
     */
    private boolean audioSourceSet, audioPrepared;
    /**
     * Track length in milliseconds, read from the prepared player and used for seek-bar
     * percentages and the remaining-time text.
     */
    private int duration;
    private TextView durationText, testNameText;
    private AppBarLayout appBar;
    ToggleButton languageToggle;
    private boolean isHindi;
    RelativeLayout nextLayer, backLayer;
    /**
     * Created with the activity on the main thread, so seek-bar runnables posted here run on the
     * UI thread.
     */
    private final Handler handler = new Handler();
    private Dialog loadingDialog;
    /**
     * Becomes 1 only when a detail reply has player == 1. The play button and pauseAudio act only
     * then.
     */
    private int playerType = 0;

    @SuppressLint("RestrictedApi")
    private void loadQuestion(String id) {
        paramsBuilder = new FormBody.Builder()
                .add("test_id", testId)
                .add("question_id", id);

        url = CommonUtil.getServicesUrl(this) + "/app/common_services/mode_test_questions.php/question_detail";
        requestTask = new ServiceRequestTask(this, url, paramsBuilder, CommonUtil.RequestType.QUESTION_DETAIL, this);
        if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
            // The dialog opened here is closed at the start of onResponse for any reply.
            CommonUtil.showLoadingWithTask(loadingDialog, this, "Loading...", requestTask, false);
            contentLayout.setVisibility(View.GONE);
            videoFab.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            audioLayer.setVisibility(View.GONE);

            requestTask.execute();
        } else {
            contentLayout.setVisibility(View.GONE);
            errorMessage.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.VISIBLE);
            CommonUtil.showToast(this, "Please check your internet connection");
        }
    }

    /**
     * Splits milliseconds with division and remainder. Hours are shown only when non-zero, minutes
     * are unpadded and seconds are padded to two digits. For example, 3725000 gives 1 hour,
     * 125000/60000 = 2 minutes and 5000/1000 = 5 seconds, so "1:2:05". 65000 gives "1:05".
     */
    public static String formatDuration(long durationInMs) {
        int hours = (int) (durationInMs / (1000 * 60 * 60));
        int minutes = (int) ((durationInMs % (1000 * 60 * 60)) / (1000 * 60));
        int seconds = (int) ((durationInMs % (1000 * 60)) / 1000);

        // Pad seconds with leading zero if less than 10
        String formattedSeconds = (seconds < 10) ? "0" + seconds : "" + seconds;

        // Build the formatted time string
        String formattedTime = (hours > 0 ? hours + ":" : "") + minutes + ":" + formattedSeconds;

        Log.e("time", "=" + formattedTime);
        return formattedTime;
    }

    /**
     * Runs only when both intent extras were given, since onCreate turns missing ones into "". The
     * grid is made visible before parsing, so a parse failure leaves it open and empty. Each id in
     * qids becomes an unviewed Question in the same order as the list.
     */
    private void loadQuestionList() {
        if (!testId.equalsIgnoreCase("") && !dataJson.equalsIgnoreCase("")) {
            try {
                appBar.setVisibility(View.GONE);
                questionContainer.setVisibility(View.VISIBLE);
                JSONObject jsonObject = new JSONObject(dataJson);
                // These results are discarded, but getString throws when a key is absent, so a
                // summary lacking any of these keys ends in the catch and no grid is built.
                jsonObject.getString("num_ques");
                jsonObject.getString("maxscore");
                jsonObject.getString("total_time");
                String test_name = jsonObject.getString("test_name");
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "ques=", "s q=" + jsonObject.getString("qids"));
                // qids arrives as a bare comma list inside a string. Wrapping it in brackets lets
                // JSONArray parse it, so "12,15,20" becomes "[12,15,20]" and yields three
                // questions with ids "12", "15" and "20".
                String qidsArray = "[" + jsonObject.getString("qids") + "]";
                JSONArray questionIds = new JSONArray(qidsArray);
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "ques=", "arr1=" + questionIds);
                questions = new ArrayList<>();
                for (int i = 0; i < questionIds.length(); i++) {
                    Question question = new Question();
                    question.setQuestionId(questionIds.get(i).toString());
                    question.setViewed(false);
                    questions.add(question);

                }
                // Inflated without a parent and then added to questionContainer. This method runs
                // only from onCreate, so the container gets one copy.
                View view = ((LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.question_numbers_view, null);
                RecyclerView recyclerView = view.findViewById(R.id.ques_recycler);
                ImageView close = view.findViewById(R.id.close);
                // The close icon routes through onClick to onBackPressed.
                close.setOnClickListener(this);
                TextView test_name_txt = view.findViewById(R.id.test_name);
                test_name_txt.setText(Html.fromHtml(test_name));
                recyclerView.setLayoutManager(new GridLayoutManager(this, 6));
                adapter = new QuestionNumberAdapter(this, questions, false);
                recyclerView.setAdapter(adapter);
                adapter.setOnQuestionClickListener(this);
                questionContainer.addView(view);

            } catch (Exception e) {
                // On failure, questions may be null or partly filled. selectQuestion and
                // onItemClick return early when it is null.
                e.printStackTrace();
            }
        }

    }

    /**
     * Called from showQuestionDetail each time a reply with player == 1 is rendered, including
     * after a language switch, so each render starts with a fresh player. Any earlier player is
     * released first. The data source is not set here; the first play tap in onClick does that.
     */
    private void setupAudioPlayer() {
        if (seekBar != null && durationText != null) {
            seekBar.setProgress(0);
            durationText.setText("");
        }

        playPauseButton = findViewById(R.id.ButtonTestPlayPause);
        playPauseButton.setOnClickListener(this);

        seekBar = findViewById(R.id.SeekBarTestPlay);
        seekBar.setMax(99); // It means 100% .0-99
        seekBar.setOnTouchListener(this);

        durationText = findViewById(R.id.seek_duration);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            playPauseButton.setImageResource(R.drawable.button_play);
        }
        mediaPlayer = new MediaPlayer();
        audioSourceSet = false;
        audioPrepared = false;
        mediaPlayer.setOnBufferingUpdateListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // Runs after prepareAsync from onClick completes. It stores the length, starts playback at
        // once, shows the pause icon and begins the one-second seek-bar refresh.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                audioPrepared = true;
                duration = mp.getDuration();
                mp.start();
                playPauseButton.setImageResource(R.drawable.button_pause);
                updateSeekBar();
            }
        });
        // reset returns the player to idle and the flags are cleared, so the next play tap sets
        // the source again. Returning true marks the error as handled, so MediaPlayer does not
        // call onCompletion.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                mp.reset();
                audioSourceSet = false;
                audioPrepared = false;
                playPauseButton.setImageResource(R.drawable.button_play);
                CommonUtil.showSnackbar(parentLayout, "Audio could not be loaded. Please try later");
                return true;
            }
        });

    }

    /**
     * Progress is position / duration * 100. For example, 30000 ms into a 120000 ms track gives
     * 25. While playing, it posts a runnable that calls this method again a second later and shows
     * the remaining time, so the refresh stops on the first check that finds the player paused or
     * finished.
     */
    private void updateSeekBar() {
        seekBar.setProgress((int) ((((float) mediaPlayer.getCurrentPosition() / duration) * 100)));

        if (mediaPlayer.isPlaying()) {

            Runnable seekUpdate = new Runnable() {
                public void run() {
                    updateSeekBar();

                    // Remaining time, for example 120000 - 30000 = 90000 ms, shown by
                    // formatDuration as "1:30".
                    int currentDuration = duration - mediaPlayer.getCurrentPosition();

                    durationText.setText(formatDuration(currentDuration));
                }
            };

            handler.postDelayed(seekUpdate, 1000);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        playPauseButton.setImageResource(R.drawable.button_play);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // The buffered percentage is drawn as secondary progress on the same 0 to 100 scale as
        // playback.
        seekBar.setSecondaryProgress(percent);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (v.getId() == R.id.SeekBarTestPlay) {
            if (mediaPlayer.isPlaying()) {
                SeekBar sb = (SeekBar) v;
                int playPositionInMillisecconds = (duration / 100) * sb.getProgress();
                mediaPlayer.seekTo(playPositionInMillisecconds);
            }
        }
        return false;
    }

    /**
     * The last successful detail reply, kept so the language toggle can re-render it without a
     * request.
     */
    private String lastResponse = "";

    @SuppressLint("RestrictedApi")
    private void showQuestionDetail(String response, boolean isHindi) {
        try {
            contentLayout.setVisibility(View.VISIBLE);
            JSONObject jsonObject = new JSONObject(response);
            JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
            String test_name = dataObject.getString("test_name");
            html = isHindi ? dataObject.getString("html_hindi") : dataObject.getString("html");
            testNameText.setText(Html.fromHtml(test_name));

            if (dataObject.has("video_link")) {
                videoLink = dataObject.getString("video_link");
                videoFab.setVisibility(View.VISIBLE);
            }
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "audio_link= ", "=" + dataObject.has("audio_link"));

            if (dataObject.has("audio_link")) {
                audioLink = dataObject.getString("audio_link");
                // Spaces in the link are written as %20 so the string works as a URL for
                // setDataSource.
                audioLink = audioLink.replaceAll(" ", "%20");
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "audio_link= ", "=" + audioLink);
                if (dataObject.has("player")) {
                    if (dataObject.getInt("player") == 1) {
                        playerType = dataObject.getInt("player");
                        setupAudioPlayer();
                        audioLayer.setVisibility(View.VISIBLE);
                    }
                }
            }


            // Each "Placeholder" in the HTML becomes the one-based question number, so
            // currentIndex 4 gives "5".
            html = html.replaceAll("Placeholder", "" + (currentIndex + 1));
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.loadDataWithBaseURL(null, html, "text/html; charset=utf-8", "base64", null);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
            // Any parse failure is passed to handleRequestError, and the content area is replaced
            // by a generic error message.
            CommonUtil.handleRequestError(this, CommonUtil.RequestType.QUESTION_DETAIL, paramsBuilder, response, e);
            contentLayout.setVisibility(View.GONE);
            noNetworkImage.setVisibility(View.GONE);
            errorMessage.setVisibility(View.VISIBLE);
            errorMessage.setText("Something went wrong. Please try later");
        }

    }

    /**
     * JavaScript is enabled, and the cache is cleared and turned off so each question's HTML is
     * rendered fresh. Long clicks are consumed, so text selection does not start.
     */
    private void setupWebView() {
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.clearCache(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setAllowFileAccess(true);
        // To disable copy paste for the web view
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webView.setLongClickable(false);

        webView.setWebChromeClient(new WebChromeClient());
        // setOnLongClickListener replaces the listener set above, and this one also consumes the
        // event.
        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true; //true - handles the click event, do not propagate the click event further.
                // false - does not handle the click event, propagate it.
            }
        });
    }

    @Override
    public void onResponse(String response, CommonUtil.RequestType requestType,boolean succeeded) {
        CommonUtil.closeDialog(loadingDialog);
        switch (requestType) {
            case QUESTION_DETAIL:
                if (CommonUtil.isSuccess(response)) {
                    lastResponse = response;
                    showQuestionDetail(response, isHindi);
                } else {
                    String message = CommonUtil.getMessageFromJson(response).isEmpty() ? "Something went wrong" : CommonUtil.getMessageFromJson(response);
                    contentLayout.setVisibility(View.GONE);
                    noNetworkImage.setVisibility(View.GONE);
                    errorMessage.setVisibility(View.VISIBLE);
                    errorMessage.setText(message);
                    CommonUtil.showSnackbar(parentLayout, message);
                }
                break;


        }
    }

    /**
     * Does not change currentIndex, so callers set it first. With 10 questions, position 9 dims
     * the next controls and position 0 dims the back controls, while middle positions use the
     * normal blue. It then pauses audio, marks the item in the grid and requests its details.
     */
    public void selectQuestion(int position) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "getQuesByPos", "pos=" + position);

        // NO_POSITION or an empty or missing list is ignored, so get(position) below is not
        // reached with an invalid index.
        if (questions == null || position == RecyclerView.NO_POSITION) return;
        if (questions.size() == 0) return;
        if (position == questions.size() - 1) {
            nextArrow.setTextColor(Color.parseColor("#93b4da"));
            nextText.setTextColor(Color.parseColor("#93b4da"));
        } else {
            nextArrow.setTextColor(Color.parseColor("#157fd2"));
            nextText.setTextColor(Color.parseColor("#157fd2"));
        }
        if (position == 0) {
            backArrow.setTextColor(Color.parseColor("#93b4da"));
            backText.setTextColor(Color.parseColor("#93b4da"));
        } else {
            backArrow.setTextColor(Color.parseColor("#157fd2"));
            backText.setTextColor(Color.parseColor("#157fd2"));
        }

        // Pausing here stops the old question's audio while the new one loads.
        pauseAudio();
        adapter.selectPosition(position);
        loadQuestion(questions.get(position).getQuestionId());
    }

    /**
     * Acts only for player type 1 while audio is playing. The single updateSeekBar call records
     * the paused position, and because the player is no longer playing it posts no further
     * refresh.
     */
    public void pauseAudio() {
        if (playerType == 1) {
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
    public void onItemClick(View itemView, int position) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "itemClicked=", "=" + position);
        if (questions == null || position == RecyclerView.NO_POSITION) return;
        questionPicked = true;
        onBackPressed();

        currentIndex = position;
        selectQuestion(position);
    }

    /**
     * Must run after setContentView, and after language is read, because the toggle is shown only
     * for language 2. Every clickable view is wired to onClick here.
     */
    public void initViews() {
        appBar = findViewById(R.id.appbar);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The stock back arrow is tinted white for the toolbar.
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_mtrl_am_alpha);
        drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        getSupportActionBar().setHomeAsUpIndicator(drawable);
        setTitle("Answer Explanation");
        parentLayout = findViewById(R.id.parent);
        contentLayout = findViewById(R.id.content_view);
        testNameText = findViewById(R.id.test_name);
        languageToggle = findViewById(R.id.language);
        if (language == 2) {
            languageToggle.setVisibility(View.VISIBLE);
        } else {
            languageToggle.setVisibility(View.GONE);
        }
        setupWebView();
        videoFab = findViewById(R.id.video_fab);
        videoLayer = findViewById(R.id.video_layer);
        audioLayer = findViewById(R.id.audio_layer);
        questionContainer = findViewById(R.id.question_container);
        errorMessage = findViewById(R.id.error_message);
        noNetworkImage = findViewById(R.id.no_network);

        nextText = findViewById(R.id.next);
        nextArrow = findViewById(R.id.next_arrow);

        backText = findViewById(R.id.back);
        backArrow = findViewById(R.id.back_arrow);

        backLayer = findViewById(R.id.back_layer);
        nextLayer = findViewById(R.id.next_layer);

        optionMenu = findViewById(R.id.optionmenu);
        optionMenu.setFont(CommonUtil.FontType.ICON_FONT_K12, Typeface.NORMAL);

        nextArrow.setFont(CommonUtil.FontType.ICON_FONT_K12, Typeface.NORMAL);
        backArrow.setFont(CommonUtil.FontType.ICON_FONT_K12, Typeface.NORMAL);


        videoLayer.setOnClickListener(this);
        videoFab.setOnClickListener(this);
        nextLayer.setOnClickListener(this);
        backLayer.setOnClickListener(this);

        optionMenu.setOnClickListener(this);
        languageToggle.setOnCheckedChangeListener(this);
        noNetworkImage.setOnClickListener(this);


    }

    @Override
    public void onBackPressed() {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "state", "back press");
        if (questionPicked && questionContainer.getVisibility() == View.VISIBLE) {
            questionContainer.setVisibility(View.GONE);
            appBar.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        CommonUtil.log(CommonUtil.LogLevel.ERROR, "onCheckedChanged ", " isChecked " + isChecked);
        isHindi = isChecked;
        showQuestionDetail(lastResponse, isChecked);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The first tap only sets the source and starts async preparation, and playback begins
            // in onPrepared. Taps before preparation finishes do nothing. After that, each tap
            // toggles play and pause and refreshes the seek bar.
            case R.id.ButtonTestPlayPause:
                if (playerType == 1) {
                    if (ConnectivityHelper.getInstance(BookSolution.this).isNetworkAvailable()) {
                        /*
                         * Set the data source to the remote URL
                         */
                        if (!audioSourceSet) {
                            try {
                                mediaPlayer.setDataSource(audioLink);
                                audioSourceSet = true;
                                mediaPlayer.prepareAsync();
                            } catch (Exception e) {
                                e.printStackTrace();
                                mediaPlayer.reset();
                                audioSourceSet = false;
                                CommonUtil.showSnackbar(parentLayout, "Audio could not be loaded. Please try later");
                            }
                            break;
                        }
                        if (!audioPrepared) {
                            break;
                        }
                        duration = mediaPlayer.getDuration();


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
            // Retries the current question once the network is back.
            case R.id.no_network:
                if (ConnectivityHelper.getInstance(BookSolution.this).isNetworkAvailable()) {
                    selectQuestion(currentIndex);
                } else {
                    CommonUtil.showSnackbar(parentLayout, GlobalState.networkUnavailableMessage);
                }
                break;
            case R.id.close:
                onBackPressed();
                break;
            // Opens the question grid over the content and hides the app bar. Audio is paused
            // first.
            case R.id.optionmenu:
                pauseAudio();
                appBar.setVisibility(View.GONE);
                questionContainer.setVisibility(View.VISIBLE);
                break;
            case R.id.back_layer:
                if (ConnectivityHelper.getInstance(BookSolution.this).isNetworkAvailable()) {
                    // Stops at the first question, so index 0 stays 0 and only a log line is
                    // written.
                    if (currentIndex > 0) {
                        currentIndex--;
                        selectQuestion(currentIndex);
                    } else {
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "BACK", "no question found");
                    }
                } else {
                    CommonUtil.showSnackbar(parentLayout, GlobalState.networkUnavailableMessage);
                }
                break;
            case R.id.next_layer:
                if (ConnectivityHelper.getInstance(BookSolution.this).isNetworkAvailable()) {
                    // Stops at the last question, so with 10 questions index 9 stays 9.
                    if (currentIndex < questions.size() - 1) {
                        currentIndex++;
                        selectQuestion(currentIndex);
                    } else {
                        CommonUtil.log(CommonUtil.LogLevel.ERROR, "NEXT", "no question found");
                    }
                } else {
                    CommonUtil.showSnackbar(parentLayout, GlobalState.networkUnavailableMessage);
                }
                break;
            case R.id.video_layer:
            case R.id.video_fab:
                // Both the card and the button open VideoPlayer with the link from the most recent
                // reply that had one.
                if (ConnectivityHelper.getInstance(BookSolution.this).isNetworkAvailable()) {
                    Intent intent = new Intent(this, VideoPlayer.class);
                    intent.putExtra("video_link", videoLink);
                    startActivity(intent);
                } else {
                    CommonUtil.showSnackbar(parentLayout, GlobalState.networkUnavailableMessage);
                }
                break;
        }
    }

    /**
     * Language code from the intent, 1 by default. A value of 2 shows the Hindi toggle.
     */
    int language = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "state", "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.book_solution);
        loadingDialog = new Dialog(this);
        // Missing extras become "", so the emptiness checks in loadQuestionList never see null.
        dataJson = getIntent().getStringExtra("data") != null ? getIntent().getStringExtra("data") : "";
        testId = getIntent().getStringExtra("test_id") != null ? getIntent().getStringExtra("test_id") : "";
        language = getIntent().getIntExtra("lang", 1);

        CommonUtil.log(CommonUtil.LogLevel.ERROR, "test_id ", "test_id " + testId);
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "lang ", "lang " + language);
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "data ", "data " + dataJson);

        initViews();

        loadQuestionList();


    }

    @Override
    protected void onDestroy() {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "state", "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (webView != null) {
                webView.stopLoading();
                webView.removeAllViews();
                webView.destroy();
            }
        } catch (Exception exc) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "exc=", "=" + exc.toString());
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                ret = true;
                onBackPressed();
                CommonUtil.hideKeyboard(this);
                break;
        }
        if (ret) return true;
        else return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "state", "pause");
        pauseAudio();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "state", "onRestart");
        super.onRestart();
    }

    @Override
    protected void onResume() {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "state", "onResume");
        super.onResume();
    }

    @Override
    protected void onStart() {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "state", "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "state", "onStop");
        super.onStop();
    }
}
