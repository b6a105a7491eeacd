// Stand-in for ExoPlayer's Extractor (com.google.android.exoplayer:exoplayer, not served by Maven Central):
// the type only; the stand-in player demuxes its media through android.media.MediaPlayer.
package com.google.android.exoplayer2.extractor;

public interface Extractor {
}
