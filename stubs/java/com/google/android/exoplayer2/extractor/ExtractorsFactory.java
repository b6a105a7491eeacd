// Stand-in for ExoPlayer's ExtractorsFactory (com.google.android.exoplayer:exoplayer, not served by Maven Central):
// makes the extractors for a media source; by default the same ones for every URI.
package com.google.android.exoplayer2.extractor;

import android.net.Uri;

import java.util.List;
import java.util.Map;

public interface ExtractorsFactory {
    Extractor[] createExtractors();

    default Extractor[] createExtractors(Uri uri, Map<String, List<String>> responseHeaders) {
        return createExtractors();
    }
}
