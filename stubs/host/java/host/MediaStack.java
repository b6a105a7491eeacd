package host;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.StubServer;

/**
 * Device stand-in for the platform's media stack (not part of the app): Robolectric's ShadowMediaPlayer plays only
 * media a test described beforehand and fetches nothing; this shadow fetches an http or https data source as the
 * device would, trusting the key of the backend stand-in (StubServer.tls) for https, and plays it for the duration
 * that the clip's own MP4 header (mvhd) gives. A fetch that fails or brings no MP4 clip fails setDataSource with an
 * IOException. Use it with {@code @Config(shadows = MediaStack.class)}.
 */
@Implements(MediaPlayer.class)
public class MediaStack extends ShadowMediaPlayer {
    @Implementation
    @Override
    protected void setDataSource(Context context, Uri uri, Map<String, String> headers, List<HttpCookie> cookies) throws IOException {
        if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme()))
            addMediaInfo(DataSource.toDataSource(context, uri, headers, cookies), new MediaInfo(duration(fetch(uri.toString())), 0));
        super.setDataSource(context, uri, headers, cookies);
    }

    private static byte[] fetch(String link) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
        if (connection instanceof HttpsURLConnection)
            ((HttpsURLConnection) connection).setSSLSocketFactory(StubServer.tls().getSocketFactory());
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        } finally {
            connection.disconnect();
        }
    }

    /** The clip's length in milliseconds, from the movie header box (mvhd) of its moov box. */
    private static int duration(byte[] clip) throws IOException {
        ByteBuffer boxes = ByteBuffer.wrap(clip);
        while (boxes.remaining() >= 8) {
            int start = boxes.position(), size = boxes.getInt();
            String type = new String(clip, start + 4, 4, StandardCharsets.US_ASCII);
            boxes.position(start + 8);
            if (type.equals("mvhd")) {
                boolean wide = boxes.get() == 1;
                boxes.position(boxes.position() + 3 + (wide ? 16 : 8));
                long scale = boxes.getInt() & 0xffffffffL, length = wide ? boxes.getLong() : boxes.getInt() & 0xffffffffL;
                return (int) (length * 1000 / scale);
            }
            if (!type.equals("moov")) { // moov holds mvhd: step into it, over any other box
                if (size < 8 || start + size > clip.length)
                    break;
                boxes.position(start + size);
            }
        }
        throw new IOException("not an MP4 clip");
    }
}
