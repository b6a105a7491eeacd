/*
 * Plays a video stream on a SurfaceView. Playback is built only when the surface is created: a
 * MediaPlayer is bound to the holder, prepared asynchronously and started from onPrepared. It is
 * released when the surface is destroyed, so each new surface gets a fresh player.
 */
package com.pelriTro.android.gtaMyTestPrep.classes;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelriTro.android.gtaMyTestPrep.R;

public class EasyVideo extends AppCompatActivity implements SurfaceHolder.Callback, MediaPlayer.OnPreparedListener {
    private SurfaceHolder surfaceHolder;

    private MediaPlayer mediaPlayer;

    /**
     * Network stream handed to setDataSource; it is the only source this screen plays.
     */
    String videoUrl = "https://archive.org/download/ksnn_compilation_master_the_internet/ksnn_compilation_master_the_internet_512kb.mp4";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.easyvideo);

        SurfaceView surfaceView = (SurfaceView) findViewById(R.id.surfView);

        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {

        try {

            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDisplay(this.surfaceHolder);
            mediaPlayer.setDataSource(videoUrl);
            // The listener is attached first; prepareAsync() loads the stream off the UI thread and
            // onPrepared starts playback. A setup failure is only printed and a failed load is not
            // handled; either leaves a blank surface.
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.prepareAsync();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // Releasing here ties the player's life to the surface; surfaceCreated builds a new player
        // if the surface comes back.
        mediaPlayer.release();
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // Starts the field rather than the parameter; in this class both name the player created
        // in surfaceCreated.
        this.mediaPlayer.start();
    }



}
