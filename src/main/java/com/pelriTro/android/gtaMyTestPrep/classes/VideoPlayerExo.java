/*
 * Builds one ExoPlayer in onCreate from the intent's extras, starts playback at once, and
 * registers the activity itself as the player's listener. Buffering states toggle the spinner, the
 * ended state can close the screen with a result, and any playback error closes it after a toast.
 * onPause only pauses and onDestroy releases, so the player lives exactly as long as the activity.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

/**
 * Plays one video or audio link with ExoPlayer. The link comes as the "link" extra (or as the intent's data, as the
 * video list sends it), titled by "video_name". "hide_seek" takes away the controls; with "isCloseAfterCompletion"
 * the screen closes when playback ends and returns RESULT_OK with the caller's "pos".
 */
public class VideoPlayerExo extends AppCompatActivity implements Player.Listener {
    /**
     * Created in onCreate and released in onDestroy; onPause and onDestroy assume onCreate got as
     * far as building it.
     */
    ExoPlayer player;
    StyledPlayerView playerView;
    ProgressBar progressBar;
    /**
     * Read once from "isCloseAfterCompletion"; it is false by default, so a finished video stays
     * on screen.
     */
    boolean closeAfterCompletion;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_exo);
        playerView = findViewById(R.id.player_view);
        progressBar = findViewById(R.id.progress);
        TextView title = findViewById(R.id.video_title);
        String link = getIntent().getStringExtra("link");
        // The "link" extra wins; the intent's data is read only when that extra is absent.
        if (link == null && getIntent().getData() != null)
            link = getIntent().getData().toString();
        String name = getIntent().getStringExtra("video_name");
        title.setText(name == null ? "" : name);
        // With no "video_name" the title view is hidden, not left showing an empty line.
        title.setVisibility(name == null ? View.GONE : View.VISIBLE);
        closeAfterCompletion = getIntent().getBooleanExtra("isCloseAfterCompletion", false);
        playerView.setUseController(!getIntent().getBooleanExtra("hide_seek", false));
        findViewById(R.id.cross_image).setOnClickListener(view -> finish());

        player = new ExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.addListener(this);
        // A missing link is passed as an empty Uri rather than null.
        player.setMediaItem(MediaItem.fromUri(link == null ? "" : link));
        player.prepare();
        player.play();
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // Recomputed on every state change, so the spinner hides again on READY, IDLE or ENDED.
        progressBar.setVisibility(playbackState == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
        if (playbackState == Player.STATE_ENDED && closeAfterCompletion) {
            // Echoes the caller's "pos" (0 if it sent none) so the caller can tell which item
            // finished.
            setResult(RESULT_OK, new Intent().putExtra("pos", getIntent().getIntExtra("pos", 0)));
            finish();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        CommonUtil.showToast(this, "Video format not supported");
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.release();
    }
}
