// Part of the CameraX stand-in (androidx.camera is not served by Maven Central): one camera frame.
package androidx.camera.core;

import android.graphics.Bitmap;

public final class ImageProxy {
    private final Bitmap bitmap;

    public ImageProxy(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap toBitmap() {
        return bitmap;
    }

    /** Hands the frame back; the stand-in's frames hold nothing more to free. */
    public void close() {
    }
}
