/*
 * Activity that lists the audio, video and detail sections parsed from the av_data JSON extra. It
 * streams audio sections in a MediaPlayer, opens video sections in a separate player for a result,
 * and shows a section's html in a WebView. Sections flagged local_track are mirrored as rows in
 * audio_section_table with a played flag: loadAudioSections creates those rows, markPlayedSections
 * reads them back into the list, and onSectionFinished sets them. Such sections must be played in
 * list order and only once. When no local row is left unplayed, enableSolutionsIfDone posts to the
 * enable_solution service, and onResponse deletes the local rows on success.
 */
package com.pelriTro.android.gtaMyTestPrep.barCodeScanDetail;

import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.log;
import static com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil.LogLevel.ERROR;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.VideoPlayerExo;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.testdata.TestDatabase;
import app.media.ItemInfo;
import app.network.ConnectivityHelper;
import app.network.ServiceRequestTask;

import okhttp3.FormBody;

import prefs.GlobalState;
import prefs.PrefsHelper;

import listeners.ResponseListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each ItemInfo in sections holds one JSON entry: subtitle is ques_title, title the audio link,
 * url the video link, link the html, author the main_arr JSON text, order the local_track flag,
 * size the played state (0 or 1), and enabled whether the transcript may be opened.
 */
public class BarcodeAudio extends AppCompatActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener, BarCodeSectionAdapter.SectionActionListener, MediaPlayer.OnPreparedListener, ResponseListener {
    /**
     * Set true by onCreate and cleared by onResume after the first load, so later resumes keep the
     * built list unless the flag is set true again.
     */
    public static boolean needsReload;
    RelativeLayout parentLayout, audioLayer;
    RecyclerView recyclerView;
    TextView questionTitle;
    private FormBody.Builder enableRequest;
    /**
     * userId comes from preferences and testId from the intent; together they scope every query
     * and update on audio_section_table.
     */
    private String userId, avData = "", testName = "", testId = "";
    private BarCodeSectionAdapter adapter;
    private ArrayList<ItemInfo> sections;
    /**
     * playPauseButton is the shared control in audioLayer; currentButton is the row button last
     * tapped, whose icon is kept in step with playback.
     */
    private ImageButton playPauseButton, currentButton;
    WebView transcriptView;
    private MediaPlayer mediaPlayer;
    private TextView seekDuration;
    private final Handler handler = new Handler();
    /**
     * playingPosition is the row whose player is held and is set on every row tap;
     * selectedPosition is the row last started, which onCompletion marks finished; localTrackCount
     * of 0 turns off the solutions check; durationMs is cached in onPrepared for the
     * remaining-time label.
     */
    private int durationMs, selectedPosition, localTrackCount, playingPosition;
    private boolean showTranscript = false;
    private TestDatabase dbHelper;
    private Dialog progressDialog;
    private ItemInfo currentSection;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before anything else so the onResume that follows this creation builds the section
        // list.
        needsReload = true;
        super.onCreate(savedInstanceState);
        dbHelper = CommonUtil.getDatabase(BarcodeAudio.this);
        setContentView(R.layout.barcode_audio);
        progressDialog = new Dialog(BarcodeAudio.this);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.userId = PrefsHelper.getString(BarcodeAudio.this, "beta_id");
        this.testName = getIntent().getStringExtra("test_name");
        this.testId = getIntent().getStringExtra("test_id");
        this.avData = getIntent().getStringExtra("av_data");
        this.showTranscript = getIntent().getBooleanExtra("transcript", false);
        initViews();
    }

    /**
     * Clears any old remaining-time text before the views are looked up; on the first call
     * seekDuration is still null, so nothing is cleared.
     */
    private void bindPlayButton() {
        if (this.seekDuration != null) {
            this.seekDuration.setText("");
        }
        this.playPauseButton = (ImageButton) findViewById(R.id.play_pause);
        this.playPauseButton.setOnClickListener(this);
        this.seekDuration = (TextView) findViewById(R.id.seek_duration);
    }

    private void initViews() {
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(this.testName);
        parentLayout = (RelativeLayout) findViewById(R.id.parent);
        recyclerView = (RecyclerView) findViewById(R.id.audio_recycler);
        audioLayer = (RelativeLayout) findViewById(R.id.audio_layer);
        questionTitle = (TextView) findViewById(R.id.ques_title);
        transcriptView = (WebView) findViewById(R.id.transcript_web);
        bindPlayButton();
    }

    /**
     * Opens a row's html only when the network is up and the row's enabled flag is set. That flag
     * starts as the transcript extra and turns true when a non-local section with html finishes.
     * Playback is paused whenever the network is up, whether or not the transcript opens.
     */
    @Override
    public void onMenuClick(View view, final int position) {
        log(ERROR, "menuIconClicked", "position=" + position + " transcript=" + this.sections.get(position).getLink());
        if (ConnectivityHelper.getInstance(BarcodeAudio.this).isNetworkAvailable()) {
            pausePlayback();
            if (this.sections.get(position).getEnabled()) {
                showTranscript(this.sections.get(position).getLink());
            }
        } else {
            CommonUtil.showSnackbarDuration(this.parentLayout, GlobalState.networkUnavailableMessage, true);
        }
    }

    /**
     * Decides what a row tap does: pause or resume the held player for the same row, refuse a
     * blocked or already played local section, or else open the row's video, audio or detail
     * screen. These are checked in that order, so a row with both a video and an audio link opens
     * only the video.
     */
    @Override
    public void onItemActionClick(View view, final int position, ImageButton current_button) {
        Log.e("Robin", "m= " + this.playingPosition + " p= " + position );
        if(currentButton!=null)
            currentButton.setImageResource(R.drawable.ic_audio);
        currentButton = current_button;
        currentButton.setImageResource(R.drawable.ic_barcode_pause);
        // Tapping the row that is playing pauses it.
        if(mediaPlayer!=null && mediaPlayer.isPlaying()&& position==playingPosition){
            togglePlayback();
            return;
        }
        // Tapping the paused row resumes it, unless that row is a local track already marked
        // played, which falls through to the already-listened alert.
        if(mediaPlayer!=null && !mediaPlayer.isPlaying()&& position==playingPosition && !(this.sections.get(position).getOrder() == 1 && this.sections.get(position).getSize() == 1)){
            togglePlayback();
            return;
        }
        // Any other section discards the current player. The MediaPlayer is released before it
        // is dropped.
        if(mediaPlayer!=null)
            mediaPlayer.release();
        mediaPlayer = null;
        playingPosition = position;

        // A row no longer bound to the adapter reports NO_POSITION; by this point the held player
        // has already been dropped.
        if (position == RecyclerView.NO_POSITION) return;

        // Local tracks must be played in order and only once
        if (position > 0 && this.sections.get(position - 1).getOrder() == 1 && this.sections.get(position - 1).getSize() == 0) {
            View.OnClickListener action = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing the alert restores the row icon and hides the audio bar, since no
                    // playback was started.
                    currentButton.setImageResource(R.drawable.ic_audio);
                    CommonUtil.dismissAlertDialog();
                    audioLayer.setVisibility(View.GONE);
                }
            };
            CommonUtil.showCustomAlert(this, "", "The section can only be played sequentially.", action, 1, "OK", "");
        } else {
            // A played local track (order 1, size 1) is not replayed here; markPlayedSections
            // restores that state from the database on later visits.
            if (this.sections.get(position).getOrder() == 1 && this.sections.get(position).getSize() == 1) {
                View.OnClickListener action = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        currentButton.setImageResource(R.drawable.ic_audio);
                        CommonUtil.dismissAlertDialog();
                        audioLayer.setVisibility(View.GONE);
                    }
                };
                CommonUtil.showCustomAlert(this, "", "You have already listened this section", action, 1, "", "");
            } else {
                this.selectedPosition = position;
                if (!this.sections.get(position).getUrl().equalsIgnoreCase("")) {
                    if (ConnectivityHelper.getInstance(BarcodeAudio.this).isNetworkAvailable()) {
                        // Request code 8777 and the pos extra come back in onActivityResult, which
                        // marks this row finished when the player returns RESULT_OK.
                        startActivityForResult(new Intent(BarcodeAudio.this, VideoPlayerExo.class).putExtra("link", this.sections.get(this.selectedPosition).getUrl()).putExtra("isCloseAfterCompletion", true).putExtra("hide_seek", true).putExtra("pos", this.selectedPosition), 8777);
                        audioLayer.setVisibility(View.GONE);
                        return;
                    } else {
                        CommonUtil.showSnackbarDuration(this.parentLayout, GlobalState.networkUnavailableMessage, true);
                        return;
                    }
                }


                // A non-empty audio link is streamed in this screen; the subtitle becomes the
                // bar's title before preparation starts.
                if (!this.sections.get(position).getTitle().equalsIgnoreCase("")) {
                    current_button.setEnabled(true);
                    if (ConnectivityHelper.getInstance(BarcodeAudio.this).isNetworkAvailable()) {
                        this.questionTitle.setText(this.sections.get(position).getSubtitle());
                        this.stopPlayback();
                        preparePlayer(position);
                    } else
                        CommonUtil.showSnackbarDuration(this.parentLayout, GlobalState.networkUnavailableMessage, true);

                    return;
                }
                // A non-empty main_arr is handed on as JSON text to the detail screen with a
                // 1-based section number, so row 0 sends sec_no 1.
                if (!this.sections.get(position).getAuthor().equalsIgnoreCase("")) {
                    startActivity(new Intent(BarcodeAudio.this, BarcodeAudioDetail.class).putExtra("sec_name", this.sections.get(position).getSubtitle()).putExtra("sec_no", position + 1).putExtra("test_id", this.testId).putExtra("main_arr", this.sections.get(position).getAuthor()));
                    audioLayer.setVisibility(View.GONE);
                    return;
                }
                // Reached only when the row has no video link, no audio link and no main_arr.
                CommonUtil.showSnackbarDuration(this.parentLayout, "No media available.", true);
            }
        }
    }

    /**
     * Starts asynchronous loading of the row's audio link. The loading dialog stays up until
     * onPrepared closes it. If setting the source fails, the dialog is closed at once and
     * mediaPlayer stays set but unprepared.
     */
    private void preparePlayer(int position) {
        if (ConnectivityHelper.getInstance(BarcodeAudio.this).isNetworkAvailable()) {
            CommonUtil.showLoadingFull(this.progressDialog, this, null, "Please wait...", false, false);
            audioLayer.setVisibility(View.VISIBLE);
            try {
                this.mediaPlayer = new MediaPlayer();
                this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                this.mediaPlayer.setOnCompletionListener(this);
                this.mediaPlayer.setDataSource(this.sections.get(position).getTitle());
                this.mediaPlayer.setOnPreparedListener(this);
                // prepareAsync returns at once; onPrepared then starts playback.
                this.mediaPlayer.prepareAsync();
            } catch (Exception e) {
                CommonUtil.closeDialog(this.progressDialog);
                e.printStackTrace();
            }
        } else {
            audioLayer.setVisibility(View.GONE);
            pausePlayback();
            CommonUtil.showSnackbarDuration(this.parentLayout, GlobalState.networkUnavailableMessage, true);
        }
    }

    /**
     * Handles the enable_solution reply: a success value of 1 deletes this test's local rows for
     * the user, and the server message is shown whether or not the reply parsed.
     */
    @Override
    public void onResponse(String result, CommonUtil.RequestType requestType, boolean succeeded) {
        CommonUtil.closeDialog(this.progressDialog);
        try {
            JSONObject jObject = new JSONObject(result);
            if (jObject.getInt("success") == 1) {
                this.dbHelper.deleteAudioRecords(this.testId, this.userId);
            }
        } catch (Exception e) {
            log(ERROR, "BA-result", "e=" + e.toString());
        }
        CommonUtil.showSimpleDialog(BarcodeAudio.this, "", CommonUtil.getMessageFromJson(result));
    }

    /**
     * Sends the request only when this test has local tracks and audio_section_table has no row
     * with played '0' for it. With 3 local rows of which 2 are played, the count is 1 and nothing
     * is sent.
     */
    private void enableSolutionsIfDone() {
        if (this.localTrackCount <= 0) return;
        int count = this.dbHelper.countRows("audio_section_table", "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.testId)) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.userId)) + " AND played = '0'");
        log(ERROR, "BA", "onResume count=" + count);
        if (count > 0) return;
        if (ConnectivityHelper.getInstance(BarcodeAudio.this).isNetworkAvailable()) {
            this.enableRequest = new FormBody.Builder().add("testid", this.testId).add("beta_id", PrefsHelper.getString(this, "beta_id"));
            ServiceRequestTask enableRequestTask = new ServiceRequestTask(BarcodeAudio.this, CommonUtil.getWebUrl(this) + "/app/common_services/mode_test_questions.php/enable_solution", this.enableRequest, CommonUtil.RequestType.ENABLE_SOLUTION, this);
            // The loading dialog opened here is closed again in onResponse.
            CommonUtil.showLoadingFull(this.progressDialog, this, enableRequestTask, "Please wait...", false, false);
            enableRequestTask.execute();
            return;
        }
        CommonUtil.showSimpleDialog(BarcodeAudio.this, "", GlobalState.networkUnavailableMessage);
    }

    /**
     * secNo is the 0-based row index, while local rows store section numbers 1-based, so row 0
     * updates section_no 1.
     */
    private void onSectionFinished(int secNo) {
        log(ERROR, "BA", "doneSection played=1 sec=" + secNo);

        if (this.adapter != null && this.sections != null && this.sections.size() > secNo) {
            if (this.sections.get(secNo).getOrder() == 1) {
                // Disabling the shared button keeps a finished local track from being restarted
                // through it.
                this.playPauseButton.setEnabled(false);
                markSectionPlayed(secNo + 1);
                // The in-memory size is set too, so the tap checks in onItemActionClick see the
                // played state without a reload.
                this.sections.get(secNo).setSize(1);
                this.adapter.updatePlayedCount(secNo, 1);
                enableSolutionsIfDone();
            } else if (!TextUtils.isEmpty(this.sections.get(secNo).getLink())) {
                this.sections.get(secNo).setEnabled(true);
                this.adapter.markSectionDone(secNo);
            }

        }
    }


    /**
     * Schedules a refresh one second later that shows the remaining time and schedules the next
     * one. The chain runs while the player plays and stops once it is paused, reset or null.
     */
    private void updateSeekTime() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            Runnable seekUpdate = new Runnable() {
                public void run() {
                    updateSeekTime();
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        // Remaining time is durationMs minus the position: 180000 - 45000 gives
                        // 135000 ms, shown as 2:15.
                        seekDuration.setText(formatTime(durationMs - mediaPlayer.getCurrentPosition()));
                    }
                }
            };
            this.handler.postDelayed(seekUpdate, 1000);
        }
    }

    // Formats milliseconds as [h:]m:ss
    public static String formatTime(long millis) {
        String output = "";
        // Worked example: 3725000 ms gives 1 hour and 125000 left, then 2 minutes and 5000 left,
        // then 5 seconds, so 1:2:05. Minutes are not padded while seconds are, and any part below
        // one second is dropped.
        int hours = (int) (millis / (60 * 60 * 1000));
        int hoursRemainder = (int) (millis % (60 * 60 * 1000));
        int minutes = hoursRemainder / (60 * 1000);
        int minutesRemainder = hoursRemainder % (60 * 1000);
        int seconds = minutesRemainder / 1000;
        if (hours > 0) output += hours + ":";
        output += minutes + ":";
        if (seconds < 10) output += "0";
        output += seconds + "";
        log(ERROR, "time", "=" + output);
        return output;
    }

    /**
     * Counts entries whose local_track equals 1; entries without the key add nothing, and a JSON
     * error stops the loop and returns the count so far.
     */
    private int countLocalTracks(JSONArray json) {
        int count = 0;

        JSONObject object;
        try {
            for (int i = 0; i < json.length(); i++) {
                object = json.getJSONObject(i);
                if (object.has("local_track")) {
                    if (object.getInt("local_track") == 1) {
                        count++;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return count;
    }

    /**
     * Builds a new audio_section_table row for one local section, always unplayed; pos is the
     * 1-based section number.
     */
    public ContentValues setContentValues(int pos, String testId, String userId, String audioLink, String videoLink) {
        log(ERROR, "BAD", "setContentValues sec_no=" + pos + " test_id=" + testId + " user_id=" + userId + " audio_link=" + audioLink + " video_link=" + videoLink);
        ContentValues values = new ContentValues();
        values.put("section_no", pos);
        values.put("test_id", testId);
        values.put("user_id", userId);
        values.put("audio_link", audioLink);
        values.put("video_link", videoLink);
        values.put("played", 0);
        return values;
    }

    /**
     * Copies played flags from audio_section_table onto the list in id order. A stored section_no
     * becomes a row index by subtracting 1, with 0 or less mapped to row 0. Rows past the list end
     * are skipped, and a row that is not a local track gets size 0 whatever the database holds.
     */
    private ArrayList<ItemInfo> markPlayedSections(ArrayList<ItemInfo> sections) {
        Cursor data = this.dbHelper.queryTable("audio_section_table", new String[]{"section_no", "played"}, "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.testId)) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.userId)), "id");
        int pos;
        // The count check keeps the do-while from reading an empty cursor, where moveToFirst finds
        // no row.
        if (data.getCount() > 0) {
            data.moveToFirst();
            do {
                pos = data.getInt(data.getColumnIndex("section_no"));
                int played = data.getInt(data.getColumnIndex("played"));
                log(ERROR, "BA", "getSecPlayedList sec_no=" + pos + " played=" + played);
                if (pos > 0) pos--;
                else pos = 0;
                if (sections.size() > pos) {
                    sections.get(pos).setSize(sections.get(pos).getOrder() == 1 ? played : 0);
                }
            } while (data.moveToNext());
        }
        data.close();
        return sections;
    }

    /**
     * Rebuilds sections from the JSON, creating local rows on first use, then attaches a new
     * adapter. An empty data array leaves the list and adapter as they were, and a missing
     * ques_title or html key ends the load in the JSONException branch.
     */
    public void loadAudioSections(String avData) {
        try {
            log(ERROR, "setResult", "av_data=" + avData);
            JSONArray data = new JSONObject(avData).getJSONArray("data");
            log(ERROR, "setResult", "data=" + data.toString());
            log(ERROR, "setResult", "dataL=" + data.length());
            if (data.length() > 0) {
                this.sections = new ArrayList<ItemInfo>();
                this.localTrackCount = countLocalTracks(data);
                log(ERROR, "setResult", "localTrackCount=" + this.localTrackCount);

                JSONObject section;
                for (int i = 0; i < data.length(); i++) {
                    section = data.getJSONObject(i);
                    this.currentSection = new ItemInfo();
                    this.currentSection.setLabel(section.has("id") ? section.getString("id") : "");
                    this.currentSection.setSubtitle(section.getString("ques_title"));
                    this.currentSection.setExtra(section.has("text") ? section.getString("text") : "");
                    this.currentSection.setTitle(section.has("audio_link") ? section.getString("audio_link") : "");
                    this.currentSection.setUrl(section.has("video_link") ? section.getString("video_link") : "");

                    // Every section starts with the transcript flag from the intent;
                    // onSectionFinished can turn it on later.
                    this.currentSection.setEnabled(showTranscript);
                    this.currentSection.setLink(section.getString("html"));
                    // main_arr is kept as its JSON text only when it has at least one element;
                    // BarcodeAudioDetail receives that text.
                    this.currentSection.setAuthor(section.has("main_arr") && section.getJSONArray("main_arr").length() > 0 ? (section.getJSONArray("main_arr") + "") : "");
                    this.currentSection.setSize(0); //played_status
                    if (section.has("local_track")) {
                        if (section.getInt("local_track") == 1) {
                            log(ERROR, "BA", "local track 1");
                            this.currentSection.setOrder(section.getInt("local_track"));
                            // Rows are inserted only while the table holds fewer rows for this
                            // test and user than there are local tracks. A first load with local
                            // tracks at rows 1 and 3 inserts section_no 2 and 4; later loads
                            // insert none and keep the played flags.
                            int count = this.dbHelper.countRows("audio_section_table", "test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.testId)) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.userId)));
                            log(ERROR, "BA", "count=" + count);
                            if (this.localTrackCount > count) {
                                this.dbHelper.insertRow("audio_section_table", setContentValues(i + 1, this.testId, this.userId, section.has("audio_link") ? section.getString("audio_link") : "", section.has("video_link") ? section.getString("video_link") : ""));
                            }
                        }
                    }
                    this.sections.add(this.currentSection);
                }
                // Runs after all inserts, so newly created sections read back as unplayed.
                this.sections = markPlayedSections(this.sections);
                this.adapter = new BarCodeSectionAdapter(BarcodeAudio.this, this.sections);
                this.recyclerView.setAdapter(this.adapter);
                this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
                this.adapter.setActionListener(this);
            }
        } catch (JSONException e1) {
            log(ERROR, "setResult", "JSONException=" + e1.toString());
            e1.printStackTrace();
        } catch (Exception e) {
            log(ERROR, "setResult", "Exception=" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * The shared play/pause button acts only with a network, as the audio is streamed.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.play_pause) {
            if (ConnectivityHelper.getInstance(BarcodeAudio.this).isNetworkAvailable()) {
                togglePlayback();
            } else
                CommonUtil.showSnackbarDuration(this.parentLayout, GlobalState.networkUnavailableMessage, true);
        }
    }

    /**
     * Counts a section as finished only when less than one second remained; duration 180000 and
     * position 179400 leave 600 ms. With no network the player is paused instead and nothing is
     * marked.
     */
    public void onCompletion(MediaPlayer mp) {
        if (ConnectivityHelper.getInstance(BarcodeAudio.this).isNetworkAvailable()) {
            this.playPauseButton.setImageResource(R.drawable.ic_audio);
            this.currentButton.setImageResource(R.drawable.ic_audio);
            log(ERROR, "media player", "d=" + this.mediaPlayer.getDuration() + " c=" + this.mediaPlayer.getCurrentPosition());
            if (this.adapter != null && this.mediaPlayer.getDuration() - this.mediaPlayer.getCurrentPosition() < 1000) {
                onSectionFinished(this.selectedPosition);
            }
        } else pausePlayback();
    }

    /**
     * Flips between start and pause and sets both the shared and row icons to match, so
     * currentButton must have been set by a row tap first. Does nothing when no player exists.
     */
    public void togglePlayback() {
        if (this.mediaPlayer != null) {
            if (!this.mediaPlayer.isPlaying()) {
                this.mediaPlayer.start();
                this.playPauseButton.setImageResource(R.drawable.ic_barcode_pause);
                this.currentButton.setImageResource(R.drawable.ic_barcode_pause);
            } else {
                this.mediaPlayer.pause();
                this.playPauseButton.setImageResource(R.drawable.ic_audio);
                this.currentButton.setImageResource(R.drawable.ic_audio);
            }
            // Called after both start and pause; after a pause, updateSeekTime posts nothing.
            updateSeekTime();
        }
    }

    /**
     * Pauses only a playing player and does nothing otherwise, which lets onPause, the network
     * receiver and the menu handler call it at any time.
     */
    public void pausePlayback() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.playPauseButton.setImageResource(R.drawable.ic_audio);
            this.currentButton.setImageResource(R.drawable.ic_audio);
        }
    }

    /**
     * Pause then reset returns the player to its idle state, where it needs a new data source and
     * preparation before it can play again; a player that is not playing is left alone.
     */
    public void stopPlayback() {
        if (this.mediaPlayer != null && this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.pause();
            this.mediaPlayer.reset();
            this.playPauseButton.setImageResource(R.drawable.ic_barcode_pause);
        }
    }

    /**
     * secNo is the 1-based section_no. The played flag in audio_section_table is set only when
     * audio_table holds no row with played '0' for this section, test and user.
     */
    public void markSectionPlayed(int secNo) {
        int count = this.dbHelper.countRows("audio_table", "section_no = '" + secNo + "' AND test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.testId)) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.userId)) + " AND played = '0'");
        log(ERROR, "updateSectionValues", "count=" + count);
        if (count < 1) {
            ContentValues values = new ContentValues();
            values.put("played", 1);
            this.dbHelper.updateWhere("audio_section_table", values, "section_no = '" + secNo + "' AND test_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.testId)) + " AND user_id = " + DatabaseUtils.sqlEscapeString(String.valueOf(this.userId)), null);
            log(ERROR, "updateSectionValues", "table updated");
        }
    }

    /**
     * Any return from another activity restores the tapped row's icon, since the video player was
     * started while that icon showed pause.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        currentButton.setImageResource(R.drawable.ic_audio);
        // Any other result leaves the video section unmarked.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 8777:
                    if (data.hasExtra("pos")) {
                        // The row comes from the returned intent's pos extra rather than from this
                        // activity's fields.
                        this.selectedPosition = data.getIntExtra("pos", 0);
                        onSectionFinished(this.selectedPosition);
                    }
                    break;
                default:
                    log(ERROR, "BA", "default");
                    break;
            }
        }
    }

    /**
     * The first back closes an open transcript and returns to the list, showing the audio bar
     * again only when a player is held. Only a back with no transcript shown tears down the
     * WebView and leaves with a slide animation.
     */
    @Override
    public void onBackPressed() {
        if (transcriptView.isShown()) {
            transcriptView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            if(mediaPlayer!=null){
                audioLayer.setVisibility(View.VISIBLE);
            }else{
                audioLayer.setVisibility(View.GONE);
            }
            // Loading a blank page replaces the transcript content in the hidden WebView.
            transcriptView.loadUrl("about:blank");
        } else {
            if(transcriptView!=null) {
                transcriptView.stopLoading();
                transcriptView.removeAllViews();
                transcriptView.destroy();
            }
            super.onBackPressed();
            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        }
    }

    /**
     * Only the toolbar up arrow is handled here; it acts like back, so an open transcript is
     * closed before the screen is left.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                CommonUtil.hideKeyboard(this);
                result = true;
                break;
        }
        if (result) return true;
        return super.onOptionsItemSelected(item);
    }

    /**
     * Closes any loading dialog and pauses audio when the screen is hidden; unregisterReceiver
     * throws if the receiver is not registered, and the catch absorbs that.
     */
    @Override
    protected void onPause() {
        log(ERROR, "state", "pause");
        CommonUtil.closeDialog(this.progressDialog);
        pausePlayback();
        super.onPause();
        try {
            unregisterReceiver(this.connectivityReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases the player's native resources when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        super.onDestroy();
    }

    /**
     * The receiver is registered on each resume to pair with the unregister in onPause. The
     * section list and the solutions check run only while needsReload is true, and the flag is
     * cleared first.
     */
    @Override
    protected void onResume() {
        log(ERROR, "onResume", "onResume");
        super.onResume();
        registerReceiver(this.connectivityReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        if(needsReload) {
            needsReload = false;
            // With no av_data extra the list is never built, and enableSolutionsIfDone returns at
            // once because localTrackCount stays 0.
            if (this.avData != null) {
                loadAudioSections(this.avData);
            }
            enableSolutionsIfDone();
        }

    }

    /**
     * Reacts only to a loss of network, closing the loading dialog and pausing audio, since
     * streaming and the service call both need the connection.
     */
    BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            try {
                if (!ConnectivityHelper.getInstance(BarcodeAudio.this).isNetworkAvailable()) {
                    CommonUtil.closeDialog(progressDialog);
                    pausePlayback();
                    CommonUtil.showSnackbarDuration(parentLayout, GlobalState.networkUnavailableMessage, true);
                    log(ERROR, "onReceive=", "internet disconnected");
                } else {
                    log(ERROR, "onReceive=", "internet connected");
                }
            } catch (Exception e) {
                log(ERROR, "Exception=", e.toString());
            }
        }
    };

    /**
     * Runs once prepareAsync finishes: caches the duration for the remaining-time label and starts
     * playback through togglePlayback, which also begins the one-second refresh.
     */
    @Override
    public void onPrepared(MediaPlayer mp) {
        log(ERROR, "onPrepared", "=onPrepared");
        CommonUtil.closeDialog(this.progressDialog);
        this.durationMs = this.mediaPlayer.getDuration();
        togglePlayback();
    }

    /**
     * Swaps the list and audio bar for the WebView and renders the html string with JavaScript on
     * and no cache. Long presses are consumed, so no context action appears. onBackPressed
     * reverses the swap.
     */
    private void showTranscript(String text) {
        this.recyclerView.setVisibility(View.GONE);
        this.audioLayer.setVisibility(View.GONE);
        this.transcriptView.setVisibility(View.VISIBLE);
        final String mime = "text/html";
        try {
            this.transcriptView.getSettings().setJavaScriptEnabled(true);
            this.transcriptView.clearCache(true);
            this.transcriptView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
            this.transcriptView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            this.transcriptView.getSettings().setAllowFileAccess(true);

            transcriptView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });

            transcriptView.setLongClickable(false);

            transcriptView.setWebChromeClient(new WebChromeClient());
            final String finalText = text;
            transcriptView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return true;
                }
            });
            BarcodeAudio.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The html is loaded as is, without any URL decoding.
                    transcriptView.loadDataWithBaseURL(null, finalText, mime, "UTF-8", null);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
