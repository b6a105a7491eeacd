package extractor;

import com.google.android.exoplayer2.extractor.Extractor;

/**
 * The default extractor set of ExtractorFactory. The player here (the ExoPlayer stand-in under stubs/)
 * demuxes through android.media.MediaPlayer and has no extractors of its own, so the set is empty.
 */
final class ExtractorsProvider {
    private ExtractorsProvider() {
    }

    static Extractor[] getDefaultExtractors() {
        return new Extractor[0];
    }
}
