// Part of the CameraX stand-in (androidx.camera is not served by Maven Central): the analyzer a controller hands frames.
package androidx.camera.core;

public final class ImageAnalysis {
    public interface Analyzer {
        void analyze(ImageProxy image);
    }

    private ImageAnalysis() {
    }
}
