package com.pelriTro.android.gtaMyTestPrep.classes;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays a YouTube link ("video_link"). YouTube playback is the device's service: the link is handed to the
 * YouTube app (or the browser) and this screen closes.
 */
public class YouTubeVideoPlayer extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getIntent().getStringExtra("video_link"))));
        finish();
    }
}
