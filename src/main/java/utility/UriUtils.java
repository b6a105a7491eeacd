package utility;

import android.net.Uri;

/**
 * Tells file:// and content:// Uris apart by their scheme.
 */
public final class UriUtils {
    private UriUtils() {
    }

    public static boolean isFileUri(Uri uri) {
        return "file".equalsIgnoreCase(uri.getScheme());
    }

    public static boolean isContentUri(Uri uri) {
        return "content".equalsIgnoreCase(uri.getScheme());
    }
}
