/*
 * Plays one video whose source comes from the "video_link" intent extra, with standard media
 * controls and a close button. A progress overlay stays up until the VideoView reports the source
 * is prepared; startPlayback then starts the video and removes the overlay. Any playback error
 * shows a toast and ends the screen. closeVideo stops playback if it is running and finishes
 * either way.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

public class VideoPlayer extends AppCompatActivity {

    VideoView videoView;
    MediaController mediaController;
    private LinearLayout progressLayer;
    private RelativeLayout container;
    private ProgressBar progressBar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_player_dialog);
        videoView = (VideoView) findViewById(R.id.VideoView);
        mediaController = new MediaController(VideoPlayer.this);
        videoView.setVideoPath(getIntent().getExtras().getString("video_link"));
        container = (RelativeLayout)findViewById(R.id.relative);
        progressBar = (ProgressBar)findViewById(R.id.progress);
        progressLayer = (LinearLayout)findViewById(R.id.progress_layer);
        ImageView closeVideo = (ImageView)findViewById(R.id.cross_image);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        mediaController.setAnchorView(videoView);
        videoView.requestFocus();
        // Playback begins only from the prepared callback, so the overlay covers the screen while
        // the source loads.
        videoView.setOnPreparedListener(mediaPlayer -> startPlayback(mediaPlayer));
        videoView.setOnErrorListener((mp, what, extra) -> handleVideoError(mp, what, extra));
        closeVideo.setOnClickListener(view -> closeVideo(view));
    }

    /**
     * Starts the video, then hides the overlay and spinner and resets the container background so
     * the video shows through.
     */
    private void startPlayback(MediaPlayer mediaPlayer) {
        videoView.start();
        progressLayer.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        container.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Every error ends the screen the same way; the what and extra codes are not examined.
     */
    private boolean handleVideoError(MediaPlayer mp, int what, int extra) {
        CommonUtil.showToast(this, "Video format not supported");
        finish();
        return true; // true marks the error as handled
    }

    /**
     * stopPlayback runs only while the video is playing; finish is called in every case.
     */
    private void closeVideo(View view) {
        if(videoView.isPlaying())
            videoView.stopPlayback();
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}
