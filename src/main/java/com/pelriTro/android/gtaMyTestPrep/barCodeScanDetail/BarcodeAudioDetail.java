/*
 * Runs one test section's audio and video parts in order. On first entry for a section, test and
 * user, onCreate seeds audio_table from the JSON in the "main_arr" extra, then reads the rows back
 * and binds them to a QuestionAudioAdapter. The adapter calls back onItemSelected, which either
 * opens the video screen for a result or builds a fresh ExoPlayer for audio. When audio ends, or
 * the video screen returns, advanceToNextPart marks the part played and selects the next one,
 * sometimes after a confirmation dialog. After the last part, markSectionCompleted flags the
 * section once no unplayed rows remain. A network receiver, registered in onResume and removed in
 * onPause, pauses playback when connectivity drops.
 */
package com.pelriTro.android.gtaMyTestPrep.barCodeScanDetail;

import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.LogLevel.ERROR;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.VideoPlayerExo;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.util.Formatter;
import java.util.List;
import java.util.Locale;

import app.media.TestItemInfo;

import app.network.ConnectivityHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import prefs.GlobalState;
import prefs.PrefsHelper;

import app.testdata.TestDatabase;

/**
 * Also serves as the adapter's selection listener, so taps and programmatic auto-clicks on the
 * list both arrive in onItemSelected.
 */
public class BarcodeAudioDetail extends AppCompatActivity
        implements QuestionAudioAdapter.ItemSelectedListener, Player.Listener {

    // Database / section info
    private TestDatabase database;
    private String sectionName, userId;
    /**
     * Falls back to 0 when the "sec_no" extra is missing, and is used unquoted in every WHERE
     * clause because it is an int.
     */
    private int sectionNo;

    // UI Views
    RecyclerView recyclerView;
    private TextView instructionText, durationText;
    private RelativeLayout parentLayout;
    private LinearLayout audioLayer;
    private ImageButton playPauseButton;
    private SeekBar seekBar;


    /**
     * Loaded once in onCreate and shared with the adapter. Its getNumQuestions value is used as an
     * in-memory played marker (0 means not yet done) and getLang picks how a part starts.
     */
    List<TestItemInfo> items;
    private String testId;
    private Dialog dialog;

    // Player & state
    private ExoPlayer player;
    /**
     * isPlaying mirrors whether the player should be running. pausePlayback and the progress loop
     * both test it, so it must be kept in step with every setPlayWhenReady call.
     */
    private boolean isPlaying = false, autoPlay = true;

    // Time formatting
    private StringBuilder formatBuilder;
    private Formatter formatter;

    // Progress updates
    private Handler progressHandler;
    private final Handler handler = new Handler();

    // Adapter and selection
    private QuestionAudioAdapter adapter;
    /**
     * Index of the part being played. It is set on selection and, for video, restored from the
     * "pos" extra the video screen returns, because advanceToNextPart reads it afterwards.
     */
    private int currentPosition;
    private String mainArray;

    /**
     * Toggled by markSectionCompleted rather than simply set: a call made while it is true resets
     * it to false and does nothing else.
     */
    private boolean isSectionUpdated = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        BarcodeAudio.needsReload = true;
        super.onCreate(savedInstanceState);
        // Keeps the display awake while parts play without touch input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        database = CommonUtil.getDatabase(this);

        setContentView(R.layout.activity_audio_detail);
        dialog = new Dialog(this);

        //get user details
        userId = PrefsHelper.getString(this, "beta_id");

        //get intent details
        sectionName = getIntent().getStringExtra("sec_name");
        sectionNo = getIntent().getIntExtra("sec_no", 0);
        testId = getIntent().getStringExtra("test_id");
        mainArray = getIntent().getStringExtra("main_arr");

        CommonUtil.log(ERROR, "BAD", "secName=" + sectionName + " secNo=" + sectionNo + " testId=" + testId + " userId=" + userId);
        CommonUtil.log(ERROR, "BAD", "main_arr=" + mainArray);

        // Must run before getAudioList, so that on the first visit the list reads the rows just
        // inserted.
        populateAudioTable();
        items = database.getAudioList(sectionNo, testId, userId);

        bindViews();

        // The adapter must exist before resumeFirstIncomplete, which calls setAutoClick on it.
        setupRecyclerView();

        resumeFirstIncomplete();

    }

    // Doubles single quotes so a value can sit inside a quoted SQL literal
    private static String escapeSql(String value) {
        // String.valueOf turns a null into the text "null", so a missing id matches the literal
        // 'null' instead of throwing. Example: O'Neil becomes O''Neil.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Inserts only when no rows exist for this section, test and user, so repeat visits keep
     * earlier played flags. Each JSON object yields one type 1 row and one type 2 row per entry of
     * its ques_arr, all sharing part_no i+1 and the parent's instruction. Example: two objects
     * with 3 and 1 questions insert 2 + 4 = 6 rows. A null or malformed string, or a missing key,
     * throws; the exception is logged and the loop stops.
     */
    public void populateAudioTable() {
        try {
            int count = database.countRows("audio_table", "section_no = '" + sectionNo + "' AND test_id = '" + escapeSql(testId) + "' AND user_id = '" + escapeSql(userId) + "'");
            CommonUtil.log(ERROR, "BAD", "count=" + count);
            if (count <= 0) {
                JSONArray arr = new JSONArray(mainArray);
                CommonUtil.log(ERROR, "BAD", "main_arr length=" + arr.length());
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject objInner = arr.getJSONObject(i);
                    CommonUtil.log(ERROR, "BAD", "main loop=" + i);

                    String instructions = objInner.getString("instruction");

                    // Build ContentValues for parent item
                    ContentValues cv = buildContentValues(
                            1,
                            sectionNo,
                            i + 1,
                            testId,
                            userId,
                            instructions,
                            objInner.getString("audio_link"),
                            objInner.getString("video_link"),
                            "",
                            0
                    );

                    // Insert parent record
                    database.insertRow("audio_table", cv);
                    // getJSONArray throws when ques_arr is absent, so every object needs that key,
                    // even as an empty array.
                    JSONArray quesArr = objInner.getJSONArray("ques_arr");
                    CommonUtil.log(ERROR, "BAD", "ques_arr length=" + quesArr.length());
                    for (int j = 0; j < quesArr.length(); j++) {
                        CommonUtil.log(ERROR, "BAD", "que loop=" + j);

                        JSONObject quesObj = quesArr.getJSONObject(j);

                        // Build ContentValues for child question
                        ContentValues cvInner = buildContentValues(
                                2,
                                sectionNo,
                                i + 1,
                                testId,
                                userId,
                                instructions,
                                quesObj.getString("audio_link"),
                                quesObj.getString("video_link"),
                                quesObj.getString("id"),
                                quesObj.getInt("ques")
                        );

                        // Insert child record
                        database.insertRow("audio_table", cvInner);
                    }
                }
            } else {
                CommonUtil.log(ERROR, "BAD", "already inserted");
            }

        } catch (Exception e) {
            CommonUtil.log(ERROR, "BAD", "setAudioValues e=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Every row starts with played = 0. The callers pass type 1 with an empty question id and
     * number 0 for a part row, and type 2 with the question's id and number for a question row.
     */
    public ContentValues buildContentValues(
            int type,
            int sectionNo,
            int partNo,
            String testId,
            String userId,
            String instructions,
            String audioLink,
            String videoLink,
            String questionId,
            int quesNo
    ) {
        CommonUtil.log(ERROR, "BAD", "setContentValues type=" + type + " sec_no=" + sectionNo + " part_no=" + partNo + " test_id=" + testId + " user_id=" + userId + " inst=" + instructions + " audio_link=" + audioLink + " video_link=" + videoLink + " ques_id=" + questionId + " ques_no=" + quesNo);
        ContentValues cv = new ContentValues();
        cv.put("type", type);
        cv.put("section_no", sectionNo);
        cv.put("part_no", partNo);
        cv.put("test_id", testId);
        cv.put("user_id", userId);
        cv.put("instructions", instructions);
        cv.put("audio_link", audioLink);
        cv.put("video_link", videoLink);
        cv.put("question_id", questionId);
        cv.put("ques_no", quesNo);
        cv.put("played", 0);
        return cv;
    }

    /**
     * Finds the first item whose getNumQuestions is 0 and starts it. For lang 1 it asks first: Yes
     * auto-clicks it and No closes the screen. For lang 2 it auto-clicks at once with false. Items
     * with 0 and any other lang are passed over. If every item is done, nothing is selected.
     */
    public void resumeFirstIncomplete() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getNumQuestions() == 0) {
                if (items.get(i).getLang() == 1) {
                    CommonUtil.log(ERROR, "QADA", "type1 performClick" + i);
                    // A copy is needed because the anonymous listener can only capture an
                    // effectively final variable.
                    int finalI = i;
                    CommonUtil.showCustomDialog(this, "", "Are you ready to begin?", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtil.dismissAlertDialog();
                            adapter.setAutoClick(finalI, true);
                            adapter.refreshItems();
                        }
                    }, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CommonUtil.dismissAlertDialog();
                            finish();
                        }
                    }, 2, "Yes", "No", 0);
                    break;
                } else if (items.get(i).getLang() == 2) {
                    CommonUtil.log(ERROR, "QADA", "type1 active click" + i);
                    adapter.setAutoClick(i, false);
                    adapter.refreshItems();
                    break;
                }
            }
        }
    }

    /**
     * Acts only on loss of connectivity. It closes the loading dialog, pauses audio and shows the
     * offline snackbar. Regaining the network only logs, so the user must press play again.
     */
    BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (!ConnectivityHelper.getInstance(BarcodeAudioDetail.this).isNetworkAvailable()) {
                    CommonUtil.closeDialog(dialog);
                    pausePlayback();
                    CommonUtil.showSnackbarDuration(parentLayout, GlobalState.networkUnavailableMessage, true);
                    CommonUtil.log(ERROR, "onReceive=", "internet disconnected");
                } else {
                    CommonUtil.log(ERROR, "onReceive=", "internet connected");
                }
            } catch (Exception e) {
                CommonUtil.log(ERROR, "Exception=", e.toString());
            }
        }
    };

    /**
     * Returns quietly when the adapter or list is not ready or currentPosition is out of range.
     * The part is marked done in memory, then in the database, using the value from getTotalTime
     * as the row id. The next item starts directly, or after a dialog when its lang is 1. Example:
     * with 3 items and currentPosition 2, 3 > 3 is false, so the section-completion check runs.
     */
    private void advanceToNextPart() {
        if (adapter == null || items == null || items.size() <= currentPosition) return;
        items.get(currentPosition).setNumQuestions(1);
        updateAudioPlayed(items.get(currentPosition).getTotalTime(), 1);
        adapter.markItemVisited(currentPosition);
        if (items.size() > currentPosition + 1) {
            if (items.get(currentPosition + 1).getLang() == 1) {
                CommonUtil.showCustomDialog(BarcodeAudioDetail.this, "", "Do you want to continue to the next part?", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.dismissAlertDialog();
                        // currentPosition is read when Yes is tapped, not when the dialog is
                        // built.
                        adapter.setAutoClick(currentPosition + 1, true);
                        adapter.refreshItems();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CommonUtil.dismissAlertDialog();
                        finish();
                    }
                }, 2, "Yes", "No", 0);
            } else {
                adapter.setAutoClick(currentPosition + 1, true);
                adapter.refreshItems();
            }
        } else {
            adapter.refreshItems();
            markSectionCompleted();
        }
    }

    /**
     * Called only from initPlayer after the player exists, because setupSeekBar reads its
     * duration. durationText is bound here before startProgressUpdates writes to it.
     */
    private void setupPlayerUi() {
        setupPlayPauseButton();
        setupSeekBar();
        durationText = findViewById(R.id.seek_duration);
    }

    private void setupPlayPauseButton() {

        // Starts on the pause icon because playMedia begins playing straight away.
        playPauseButton.setImageResource(R.drawable.ic_barcode_pause); // pause icon
        playPauseButton.requestFocus();
        playPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                togglePlayPause();
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupSeekBar() {
        // Returning true swallows every touch, so the bar shows progress but cannot be dragged.
        seekBar.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consume touch events to prevent dragging
                return true;
            }
        });

        seekBar.requestFocus();


        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (!fromUser) return;
                // Progress is kept in whole seconds, so it is scaled back to milliseconds.
                // Example: 45 seeks to 45000.
                player.seekTo(progress * 1000);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBar.setMax(0);
        // The cast applies before the division, so the duration is cut to int milliseconds and
        // then to seconds. Right after prepare the duration may not yet be known, and the progress
        // loop sets the max again on every tick.
        seekBar.setMax((int) player.getDuration() / 1000);
    }

    /**
     * Builds a new player for every call, so the caller must release the previous one first, as
     * onItemSelected does. STATE_READY closes the loading dialog that onItemSelected showed.
     */
    private void initPlayer(String link) {
        CommonUtil.log(ERROR, "initplayer", "calling here");
        player = new ExoPlayer.Builder(this).build();
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(link));
        player.setMediaItem(mediaItem);
        player.prepare();
        player.play();
        player.addListener(new Player.Listener() {
            @Override
            public void onPlayerError(PlaybackException error) {
                CommonUtil.log(ERROR, "ExoPlaybackException", "" + error.getMessage());
            }

            @Override
            public void onPlaybackStateChanged(int playbackState) {
                switch (playbackState) {
                    case Player.STATE_IDLE:
                        CommonUtil.log(ERROR, "buffering ", "STATE_IDLE");
                        break;
                    case Player.STATE_BUFFERING:
                        CommonUtil.log(ERROR, "buffering ", "STATE_BUFFERING");
                        break;
                    case Player.STATE_READY:
                        CommonUtil.log(ERROR, "buffering ", "STATE_READY");
                        CommonUtil.closeDialog(dialog);
                        break;
                    case Player.STATE_ENDED:
                        playPauseButton.setImageResource(R.drawable.ic_audio);
                        // Set to true so that, in the offline branch of handlePlaybackState,
                        // pausePlayback actually runs. The online branch sets it back to false.
                        isPlaying = true;
                        CommonUtil.log(ERROR, "buffering ", "STATE_ENDED");
                        handlePlaybackState();
                        break;
                    default:
                        CommonUtil.log(ERROR, "buffering", "buffering");
                        break;
                }
            }
        });
        player.seekTo(0);
        setupPlayerUi();
    }

    /**
     * Advances only when under one second remains and the adapter exists. Example: duration 60000
     * and position 59500 leave 500 < 1000, so the button is disabled and the next part starts. It
     * is enabled again on the next selection.
     */
    private void handlePlaybackState() {
        if (ConnectivityHelper.getInstance(BarcodeAudioDetail.this).isNetworkAvailable()) {
            playPauseButton.setImageResource(R.drawable.ic_audio);
            isPlaying = false;
            CommonUtil.log(ERROR, "media player", "d=" + player.getDuration() + " c=" + player.getCurrentPosition());
            if (adapter != null && player.getDuration() - player.getCurrentPosition() < 1000) {
                playPauseButton.setEnabled(false);
                advanceToNextPart();
            }
        } else {
            pausePlayback();
        }
    }

    /**
     * Does nothing when there is no player or it is already paused, so it is harmless to call from
     * the receiver and from onPause.
     */
    private void pausePlayback() {
        if (player == null) return;
        if (isPlaying) {
            CommonUtil.log(ERROR, "IsPlay", "1");
            playPauseButton.setImageResource(R.drawable.ic_audio);
            player.setPlayWhenReady(false);
            isPlaying = false;
        }
    }

    private void togglePlayPause() {
        if (player == null) return;

        if (isPlaying) {
            CommonUtil.log(ERROR, "IsPlay", "1");
            playPauseButton.setImageResource(R.drawable.ic_audio);
            player.setPlayWhenReady(false);
            isPlaying = false;
        } else {
            CommonUtil.log(ERROR, "IsPlay", "2");
            playPauseButton.setImageResource(R.drawable.ic_barcode_pause);
            player.setPlayWhenReady(true);
            isPlaying = true;
            // The progress loop stops itself once isPlaying is false, so resuming has to start it
            // again.
            startProgressUpdates();
        }
    }

    private void playMedia(String link) {
        initPlayer(link);
        // Runs after initPlayer, so the player, seek bar and durationText are all ready.
        if (autoPlay && player != null) {
            player.setPlayWhenReady(true);
            isPlaying = true;
            startProgressUpdates();
        }
    }

    /**
     * A fresh Handler reposts the runnable every 300 ms while a player exists and isPlaying is
     * true. releasePlayer or a pause ends the loop. The text shows time remaining, not time
     * elapsed.
     */
    private void startProgressUpdates() {
        seekBar.setProgress(0);
        seekBar.setMax(0);
        seekBar.setMax((int) player.getDuration() / 1000);
        progressHandler = new Handler();
        progressHandler.post(new Runnable() {
            @Override
            public void run() {
                if (player != null && isPlaying) {
                    seekBar.setMax(0);
                    int duration = (int) player.getDuration();
                    int position = (int) player.getCurrentPosition();

                    seekBar.setMax(duration / 1000);
                    seekBar.setProgress(position / 1000);

                    durationText.setText(formatTime(duration - position));
                    progressHandler.postDelayed(this, 300);
                }
            }
        });
    }

    /**
     * Shows h:mm:ss only when there is at least an hour, otherwise mm:ss. Example: 3725000 ms
     * gives 3725 s, which is 1:02:05; 65000 ms gives 01:05. Java's % keeps the sign, so a negative
     * remainder such as -1500 gives -1 s, which is clamped to 00:00.
     */
    private String formatTime(int milis) {
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        int totalSeconds = milis / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        formatBuilder.setLength(0);
        if (seconds < 0) {
            seconds = 0;
        }
        if (minutes < 0) {
            minutes = 0;
        }
        if (hours < 0) {
            hours = 0;
        }

        return hours > 0 ? formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();

    }

    private void bindViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Safe to dereference here because setSupportActionBar was just called with the layout's
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(sectionName);
        parentLayout = findViewById(R.id.parent);
        audioLayer = findViewById(R.id.audio_layer);
        instructionText = findViewById(R.id.instruction_text);
        seekBar = findViewById(R.id.seekbar);
        playPauseButton = findViewById(R.id.ib_playPause);
    }

    public void setupRecyclerView() {
        recyclerView = findViewById(R.id.rec_quesList);
        adapter = new QuestionAudioAdapter(this, items);
        adapter.setItemSelectedListener(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Does not call super, so Back alone never closes the screen. Only Yes in the dialog calls
     * finish, and No just dismisses it.
     */
    @Override
    public void onBackPressed() {
        CommonUtil.showCustomDialog(this, "", "Do you want to exit?", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.dismissAlertDialog();
                finish();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtil.dismissAlertDialog();
            }
        }, 2, "Yes", "No", 0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {
            // The toolbar's up arrow goes through the same exit confirmation as the Back key.
            case android.R.id.home:
                onBackPressed();
                CommonUtil.hideKeyboard(this);
                handled = true;
                break;
        }

        if (handled) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        CommonUtil.log(ERROR, "state", "pause");
        CommonUtil.closeDialog(dialog);
        // Audio does not keep playing while the screen is hidden. It stays paused on return until
        // the user presses play.
        pausePlayback();
        super.onPause();
        try {
            // unregisterReceiver throws if the receiver is not registered, so the call is guarded.
            unregisterReceiver(networkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered on every resume to pair with the unregister in onPause.
        registerReceiver(networkReceiver, new IntentFilter(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onDestroy() {
        releasePlayer();
        super.onDestroy();
    }

    /**
     * A non-empty link opens the video screen and waits for its
     * result. Otherwise a non-empty name is treated as the audio URL. Both paths need the network.
     */
    @Override
    public void onItemSelected(View v, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Stored before branching, because advanceToNextPart, reached later from playback end or
        // onActivityResult, depends on it.
        currentPosition = position;
        playPauseButton.setEnabled(true);
        if (!items.get(position).getLink().equalsIgnoreCase("")) {
            if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
                // Request code 8777 and the "pos" extra are matched in onActivityResult to resume
                // the sequence after the video.
                startActivityForResult(
                        new Intent(BarcodeAudioDetail.this, VideoPlayerExo.class)
                                .putExtra("link", items.get(position).getLink())
                                .putExtra("isCloseAfterCompletion", true).putExtra("hide_seek", true)
                                .putExtra("pos", position)
                        , 8777
                );
            } else {
                CommonUtil.showSnackbarDuration(parentLayout, GlobalState.networkUnavailableMessage, true);
            }
        } else {
            if (!items.get(position).getName().equalsIgnoreCase("")) {
                if (ConnectivityHelper.getInstance(this).isNetworkAvailable()) {
                    //audio
                    instructionText.setText(items.get(position).getDate());
                    CommonUtil.showLoadingFull(dialog, BarcodeAudioDetail.this, null, "", false, false);
                    // The old player is released before a new one is built, so two players never
                    // run at once.
                    releasePlayer();
                    playMedia(items.get(position).getName());
                } else {
                    CommonUtil.showSnackbarDuration(parentLayout, GlobalState.networkUnavailableMessage, true);
                }
            } else {
                //No media
                CommonUtil.showSnackbarDuration(parentLayout, "No media available.", true);
            }
        }
    }

    /**
     * The count is only logged. The update still runs and changes no row if the id is absent.
     */
    public void updateAudioPlayed(int id, int played) {
        int count = database.countRows("audio_table", "id = '" + id + "'");
        CommonUtil.log(ERROR, "updateAudioValues", "count=" + count);
        ContentValues cv = new ContentValues();
        cv.put("played", played);
        database.updateWhere("audio_table", cv, "id = '" + id + "'", null);
        CommonUtil.log(ERROR, "updateAudioValues", "table updated");
    }

    /**
     * Flags the section only when no row for this section, test and user still has played = 0. The
     * single-button dialog then leaves the screen. The flag makes the next call skip and re-arm,
     * so checks alternate.
     */
    public void markSectionCompleted() {
        CommonUtil.log(ERROR, "updateSectionValues", "isSecValUpdated=" + isSectionUpdated);
        if (isSectionUpdated) {
            isSectionUpdated = false;
            return;
        }
        int count = database.countRows("audio_table", "section_no = '" + sectionNo + "' AND test_id = '" + escapeSql(testId) + "' AND user_id = '" + escapeSql(userId) + "' AND played = '0'");
        CommonUtil.log(ERROR, "updateSectionValues", "count=" + count);
        if (count < 1) {
            ContentValues cv = new ContentValues();
            cv.put("played", 1);
            database.updateWhere("audio_section_table", cv, "section_no = '" + sectionNo + "' AND test_id = '" + escapeSql(testId) + "' AND user_id = '" + escapeSql(userId) + "'", null);
            CommonUtil.log(ERROR, "updateSectionValues", "table updated");
            isSectionUpdated = true;
            CommonUtil.showDialog(BarcodeAudioDetail.this, "", "Section completed, Move to next section?", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CommonUtil.dismissAlertDialog();
                    finish();
                }
            }, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests, or cancelled videos, are ignored, and a missing "pos" extra
        // leaves the position unchanged.
        if (resultCode == RESULT_OK && requestCode == 8777) {
            if (data.hasExtra("pos")) {
                currentPosition = data.getIntExtra("pos", 0);
                advanceToNextPart();
            }
        }
    }

    /**
     * Setting the field to null stops the progress loop and makes pause and toggle no-ops until a
     * new player is built. Failures during release are only logged.
     */
    public void releasePlayer() {
        try {
            if (player == null) return;
            player.removeListener(this);
            player.release();
            player = null;
        } catch (Exception e) {
            CommonUtil.log(ERROR, "BAD", "releaseExoPlayer e" + e.toString());
        }
    }
}
