package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;

/**
 * Device stand-in for the camera (not part of the app): Robolectric's ShadowCamera hands takePicture's
 * JPEG callback no bytes at all; this shadow hands it a small JPEG, as a real camera would, drawn from a
 * generated answer-sheet-like bitmap (ruled lines on white, a page number in the corner). Use it with
 * {@code @Config(shadows = CameraDevice.class)} and a camera added by {@code ShadowCamera.addCameraInfo}.
 */
@Implements(Camera.class)
public class CameraDevice extends ShadowCamera {
    private static int pictures;
    @RealObject
    private Camera camera;

    @Implementation
    @Override
    protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (shutter != null)
            shutter.onShutter();
        if (jpeg != null)
            jpeg.onPictureTaken(picture(++pictures), camera);
    }

    static byte[] picture(int number) {
        Bitmap sheet = Bitmap.createBitmap(90, 120, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sheet);
        canvas.drawColor(Color.WHITE);
        Paint ink = new Paint();
        ink.setColor(Color.rgb(30, 60, 160));
        for (int y = 12; y < 120; y += 12)
            canvas.drawLine(6, y, 84, y, ink);
        canvas.drawText(String.valueOf(number), 72, 10, ink);
        ByteArrayOutputStream jpegBytes = new ByteArrayOutputStream();
        sheet.compress(Bitmap.CompressFormat.JPEG, 85, jpegBytes);
        return jpegBytes.toByteArray();
    }
}
