// Stand-in for CameraX's MlKitAnalyzer (androidx.camera:camera-mlkit-vision is not served by Maven Central): runs
// each frame through its barcode scanners and hands what they found to the consumer on the given executor.
// Frames come in the camera's coordinates (the coordinate system argument is not used).
package androidx.camera.mlkit.vision;

import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageProxy;
import androidx.core.util.Consumer;

import com.google.mlkit.vision.barcode.BarcodeScanner;
import com.google.mlkit.vision.barcode.common.Barcode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

public class MlKitAnalyzer implements ImageAnalysis.Analyzer {
    private final List<BarcodeScanner> detectors;
    private final Executor executor;
    private final Consumer<Result> consumer;

    public MlKitAnalyzer(List<BarcodeScanner> detectors, int targetCoordinateSystem, Executor executor, Consumer<Result> consumer) {
        this.detectors = detectors;
        this.executor = executor;
        this.consumer = consumer;
    }

    @Override
    public void analyze(ImageProxy image) {
        Map<BarcodeScanner, List<Barcode>> values = new HashMap<>();
        for (BarcodeScanner detector : detectors)
            values.put(detector, detector.detect(image.toBitmap()));
        executor.execute(() -> consumer.accept(new Result(values)));
    }

    public static final class Result {
        private final Map<BarcodeScanner, List<Barcode>> values;

        Result(Map<BarcodeScanner, List<Barcode>> values) {
            this.values = values;
        }

        public List<Barcode> getValue(BarcodeScanner detector) {
            return values.get(detector);
        }
    }
}
