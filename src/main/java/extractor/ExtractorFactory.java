package extractor;

import android.net.Uri;

import com.google.android.exoplayer2.extractor.Extractor;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;

import java.util.Map;

/**
 * Single shared instance supplying the default extractor set.
 */
public final class ExtractorFactory implements ExtractorsFactory {

    public static final ExtractorFactory INSTANCE = new ExtractorFactory();

    private ExtractorFactory() {
    }

    @Override
    public final Extractor[] createExtractors() {
        return ExtractorsProvider.getDefaultExtractors();
    }

    @Override
    public Extractor[] createExtractors(Uri uri, Map responseHeaders) {
        // Per-URI selection is delegated to ExtractorsFactory's default method, handing over the URI and the
        // response headers.
        return ExtractorsFactory.super.createExtractors(uri, responseHeaders);
    }
}
