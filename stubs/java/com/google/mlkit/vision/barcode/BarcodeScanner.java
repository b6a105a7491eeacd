// Part of the ML Kit barcode-scanning stand-in (com.google.mlkit is not served by Maven Central): finds the code in a
// picture with ZXing (com.google.zxing:core). Of the format bits, QR code is told apart; any other choice reads every
// format ZXing knows.
package com.google.mlkit.vision.barcode;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultPoint;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class BarcodeScanner {
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    BarcodeScanner(int formats) {
        if (formats == Barcode.FORMAT_QR_CODE)
            hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }

    /** The codes in the picture (none if it shows none). */
    public List<Barcode> detect(Bitmap picture) {
        int width = picture.getWidth(), height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        try {
            Result result = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(width, height, pixels))), hints);
            Rect box = null;
            for (ResultPoint point : result.getResultPoints()) {
                if (box == null)
                    box = new Rect((int) point.getX(), (int) point.getY(), (int) point.getX(), (int) point.getY());
                box.union((int) point.getX(), (int) point.getY());
            }
            return Collections.singletonList(new Barcode(result.getText(), box));
        } catch (NotFoundException e) {
            return Collections.emptyList();
        }
    }

    /** Releases the scanner; the stand-in's reader holds nothing more to free. */
    public void close() {
    }
}
