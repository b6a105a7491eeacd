// Stand-in for CameraX's PreviewView (androidx.camera:camera-view is not served by Maven Central): shows the picture
// that its controller's camera sees (see LifecycleCameraController), drawn from the view's top left corner, so the
// frame's coordinates are the view's.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PreviewView extends FrameLayout {
    private LifecycleCameraController controller;

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public void setController(LifecycleCameraController controller) {
        this.controller = controller;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap frame = controller == null ? null : controller.currentFrame();
        if (frame != null)
            canvas.drawBitmap(frame, 0, 0, null);
    }
}
