// Stand-in for ExoPlayer's ExoPlayer and ExoPlayer.Builder (the library is not served by Maven Central):
// build() gives a player that plays through android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.content.Context;

public interface ExoPlayer extends Player {
    final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public ExoPlayer build() {
            return new MediaPlayerBackedPlayer(context);
        }
    }
}
