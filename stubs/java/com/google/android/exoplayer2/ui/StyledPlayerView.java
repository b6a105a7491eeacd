// Stand-in for ExoPlayer's StyledPlayerView (exoplayer-ui, not served by Maven Central): a video surface with
// the platform's MediaController as its play/pause and seek controls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.google.android.exoplayer2.Player;

public class StyledPlayerView extends FrameLayout implements MediaController.MediaPlayerControl {
    private final SurfaceView surfaceView;
    private final MediaController controller;
    private Player player;
    private boolean useController = true;

    public StyledPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controller = new MediaController(context);
        controller.setMediaPlayer(this);
        controller.setAnchorView(this);
    }

    /**
     * Unlike ExoPlayer's StyledPlayerView, this stub does not clear the video surface from the
     * player set before.
     */
    public void setPlayer(Player player) {
        this.player = player;
        if (player != null)
            player.setVideoSurfaceView(surfaceView);
    }

    public Player getPlayer() {
        return player;
    }

    public void setUseController(boolean useController) {
        this.useController = useController;
        if (!useController)
            controller.hide();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A tap here only shows the platform MediaController, while ExoPlayer's view toggles its
        // own controls and hides them when they are shown.
        if (useController && player != null && event.getAction() == MotionEvent.ACTION_UP) {
            controller.show();
            return true;
        }
        return useController;
    }

    @Override
    public void start() {
        player.play();
    }

    @Override
    public void pause() {
        player.pause();
    }

    @Override
    public int getDuration() {
        return (int) player.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return (int) player.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        player.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
