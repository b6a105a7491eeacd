// Stand-in for CameraX's LifecycleCameraController (androidx.camera:camera-view is not served by Maven Central).
// The camera is a device: this one sees the picture last handed to pointAt() (a test's, or none) and gives it as a
// frame to its image analyzer, on the analyzer's executor, when it is bound to a started lifecycle and each time the
// camera is pointed at a new picture while bound.
package androidx.camera.view;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;

public class LifecycleCameraController {
    private static final CopyOnWriteArrayList<LifecycleCameraController> ACTIVE = new CopyOnWriteArrayList<>();
    private static Bitmap scene;

    private Executor analyzerExecutor;
    private ImageAnalysis.Analyzer analyzer;
    private Lifecycle lifecycle;
    private final LifecycleEventObserver observer = (source, event) -> {
        if (event == Lifecycle.Event.ON_START) {
            ACTIVE.addIfAbsent(this);
            captureFrame();
        } else if (event == Lifecycle.Event.ON_STOP) {
            ACTIVE.remove(this);
        }
    };

    public LifecycleCameraController(Context context) {
    }

    /** What the camera sees from now on; every active camera takes a frame of it. */
    public static void pointAt(Bitmap picture) {
        scene = picture;
        for (LifecycleCameraController camera : ACTIVE)
            camera.captureFrame();
    }

    public void setImageAnalysisAnalyzer(Executor executor, ImageAnalysis.Analyzer analyzer) {
        this.analyzerExecutor = executor;
        this.analyzer = analyzer;
    }

    public void bindToLifecycle(LifecycleOwner owner) {
        unbind();
        lifecycle = owner.getLifecycle();
        lifecycle.addObserver(observer);
    }

    public void unbind() {
        if (lifecycle != null)
            lifecycle.removeObserver(observer);
        lifecycle = null;
        ACTIVE.remove(this);
    }

    Bitmap currentFrame() {
        return ACTIVE.contains(this) ? scene : null;
    }

    private void captureFrame() {
        Bitmap frame = scene;
        if (frame != null && analyzer != null)
            analyzerExecutor.execute(() -> analyzer.analyze(new ImageProxy(frame)));
    }
}
