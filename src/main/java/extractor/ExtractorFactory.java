package extractor;

import android.net.Uri;

import j7.l_2;
import j7.q_2;
import j7.r_2;

import java.util.Map;

/**
 * Single shared instance supplying the default extractor set.
 */
public final class ExtractorFactory implements r_2 {

    public static final ExtractorFactory INSTANCE = new ExtractorFactory();

    private ExtractorFactory() {
    }

    @Override
    public final l_2[] a() {
        return ExtractorsProvider.getDefaultExtractors();
    }

    @Override
    public l_2[] b(Uri uri, Map responseHeaders) {
        // Per-URI selection is delegated to q_2.a, handing over this factory, the URI and the
        // response headers.
        return q_2.a(this, uri, responseHeaders);
    }
}
