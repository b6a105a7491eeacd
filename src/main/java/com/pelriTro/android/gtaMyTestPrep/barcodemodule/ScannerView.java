package com.pelriTro.android.gtaMyTestPrep.barcodemodule;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import androidx.camera.view.LifecycleCameraController;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

/**
 * Camera view that reads a barcode or QR code of any format ZXing knows and hands the first one found to its
 * result handler. The camera runs between startCamera() and stopCamera(), for the activity that holds the view.
 */
public class ScannerView extends FrameLayout {

    public interface ResultHandler {
        void handleResult(Result rawResult);
    }

    private final LifecycleCameraController camera;
    private ResultHandler resultHandler;

    public ScannerView(Context context) {
        super(context);
        PreviewView preview = new PreviewView(context, null);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        camera = new LifecycleCameraController(context);
        camera.setImageAnalysisAnalyzer(ContextCompat.getMainExecutor(context), image -> {
            try {
                decode(image.toBitmap());
            } finally {
                image.close();
            }
        });
        preview.setController(camera);
    }

    public void setResultHandler(ResultHandler resultHandler) {
        this.resultHandler = resultHandler;
    }

    public void startCamera() {
        camera.bindToLifecycle((LifecycleOwner) getContext());
    }

    public void stopCamera() {
        camera.unbind();
    }

    private void decode(Bitmap frame) {
        int width = frame.getWidth(), height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels))));
            if (resultHandler != null)
                resultHandler.handleResult(result);
        } catch (NotFoundException e) {
            // no code in this frame: keep scanning
        }
    }
}
