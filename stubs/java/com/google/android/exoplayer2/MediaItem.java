// Stand-in for ExoPlayer's MediaItem (the library is not served by Maven Central): a media URI.
package com.google.android.exoplayer2;

import android.net.Uri;

public final class MediaItem {
    public static final class LocalConfiguration {
        public final Uri uri;

        LocalConfiguration(Uri uri) {
            this.uri = uri;
        }
    }

    public final LocalConfiguration localConfiguration;

    private MediaItem(Uri uri) {
        localConfiguration = new LocalConfiguration(uri);
    }

    public static MediaItem fromUri(String uri) {
        return fromUri(Uri.parse(uri));
    }

    public static MediaItem fromUri(Uri uri) {
        return new MediaItem(uri);
    }
}
