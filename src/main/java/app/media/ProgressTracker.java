/*
 * Writes a MediaPlayer's position to a ProgressBar as a percentage every 200 ms until stop is
 * called.
 */
package app.media;

import android.media.MediaPlayer;
import android.widget.ProgressBar;

import java.util.concurrent.atomic.AtomicBoolean;

public class ProgressTracker implements Runnable {
    private AtomicBoolean running = new AtomicBoolean(false);
    ProgressBar progressBar;
    MediaPlayer mediaPlayer;

    public ProgressTracker(ProgressBar p, MediaPlayer m){
        this.progressBar = p;
        this.mediaPlayer = m;
    }

    public void stop(){
        this.running.set(true);
    }
    @Override
    public void run() {
        while(!running.get()){
            // Position over duration times 100, e.g. 45000 of 180000 ms gives 25; a zero duration
            // yields 0 or Integer.MAX_VALUE after the cast.
            progressBar.setProgress((int)((double) mediaPlayer.getCurrentPosition() / (double) mediaPlayer.getDuration() * 100));
            try {
                Thread.sleep(200);
            } catch (Exception e) {
            }
        }

    }
}
