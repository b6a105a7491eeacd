package n4;

import com.google.mlkit.vision.barcode.common.Barcode;

/** A code the scanner found in the camera picture, as the scanner screen shows it. */
public class ScanResult {
    private final Barcode code;

    public ScanResult(Barcode code) {
        this.code = code;
    }

    public Barcode getCode() {
        return code;
    }
}
