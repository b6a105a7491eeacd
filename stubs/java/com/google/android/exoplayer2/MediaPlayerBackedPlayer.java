// Part of the ExoPlayer stand-in (the library is not served by Maven Central): the player ExoPlayer.Builder
// builds, playing its media item through android.media.MediaPlayer and reporting states and errors to listeners.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays the media item through android.media.MediaPlayer: prepare() sets the data source and
 * prepares asynchronously, and the prepared listener moves the state to ready and starts playback
 * if play was asked for. Unlike ExoPlayer, an error sets the state to idle without calling
 * onPlaybackStateChanged, and getDuration gives 0 rather than C.TIME_UNSET while nothing is
 * prepared.
 */
final class MediaPlayerBackedPlayer implements ExoPlayer, SurfaceHolder.Callback {
    private final Context context;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private MediaItem mediaItem;
    private boolean playWhenReady;
    private int state = STATE_IDLE;

    MediaPlayerBackedPlayer(Context context) {
        this.context = context;
        mediaPlayer.setOnPreparedListener(mp -> {
            setState(STATE_READY);
            if (playWhenReady)
                mediaPlayer.start();
        });
        mediaPlayer.setOnCompletionListener(mp -> setState(STATE_ENDED));
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            fail(new PlaybackException("Playback failed (" + what + ", " + extra + ")", null, what));
            return true;
        });
    }

    private void setState(int newState) {
        state = newState;
        for (Listener listener : listeners)
            listener.onPlaybackStateChanged(newState);
    }

    private void fail(PlaybackException error) {
        state = STATE_IDLE;
        for (Listener listener : listeners)
            listener.onPlayerError(error);
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void setMediaItem(MediaItem item) {
        mediaItem = item;
        mediaPlayer.reset();
        state = STATE_IDLE;
    }

    @Override
    public MediaItem getCurrentMediaItem() {
        return mediaItem;
    }

    @Override
    public void prepare() {
        if (mediaItem == null || state != STATE_IDLE)
            return;
        try {
            mediaPlayer.setDataSource(context, mediaItem.localConfiguration.uri);
            setState(STATE_BUFFERING);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            fail(new PlaybackException(String.valueOf(e.getMessage()), e, 0));
        }
    }

    @Override
    public void play() {
        setPlayWhenReady(true);
    }

    @Override
    public void pause() {
        setPlayWhenReady(false);
    }

    @Override
    public void setPlayWhenReady(boolean play) {
        playWhenReady = play;
        if (state == STATE_READY && play)
            mediaPlayer.start();
        else if (state == STATE_READY && mediaPlayer.isPlaying())
            mediaPlayer.pause();
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_READY && mediaPlayer.isPlaying();
    }

    @Override
    public void seekTo(long positionMs) {
        // Unlike ExoPlayer, which keeps a seek made before or during preparation as the start
        // position, this stub drops any seek made while idle or buffering.
        if (state == STATE_READY || state == STATE_ENDED)
            mediaPlayer.seekTo((int) positionMs);
    }

    @Override
    public long getCurrentPosition() {
        return state == STATE_READY || state == STATE_ENDED ? mediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public long getDuration() {
        return state == STATE_READY || state == STATE_ENDED ? mediaPlayer.getDuration() : 0;
    }

    @Override
    public void setVideoSurfaceView(SurfaceView surfaceView) {
        surfaceView.getHolder().addCallback(this);
        if (surfaceView.getHolder().getSurface() != null && surfaceView.getHolder().getSurface().isValid())
            mediaPlayer.setDisplay(surfaceView.getHolder());
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mediaPlayer.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mediaPlayer.setDisplay(null);
    }

    @Override
    public void release() {
        listeners.clear();
        mediaPlayer.release();
    }
}
