/*
 * Hosts a camera scanner view and returns the first decoded barcode to the activity that started
 * it, which BarcodeBook reads from the "code" extra in onActivityResult.
 */
package com.pelriTro.android.gtaMyTestPrep.barcodemodule;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.pelriTro.android.gtaMyTestPrep.R;

import androidx.appcompat.app.AppCompatActivity;

import com.google.zxing.Result;

/**
 * Scans a single barcode and returns its text to the caller in the "code" extra.
 */
public class SimpleScannerActivity extends AppCompatActivity implements ScannerView.ResultHandler {
    private ScannerView scannerView;

    @Override
    public void handleResult(Result rawResult) {
        // A null result shows a toast and keeps scanning; a decoded one is written onto the
        // launching intent and sent back with RESULT_OK.
        if (null != rawResult) {
            Intent intent = getIntent();
            intent.putExtra("code", rawResult.getText()); // get raw barcode.
            setResult(RESULT_OK, intent);
            finish();
        } else {
            Toast.makeText(this, getString(R.string.barcode_failure), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(R.layout.activity_simple_scanner);
        ViewGroup contentFrame = (ViewGroup) findViewById(R.id.content_frame);
        scannerView = new ScannerView(this);
        contentFrame.addView(scannerView);
    }

    @Override
    public void onPause() {
        super.onPause();
        scannerView.stopCamera();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The camera runs only while the activity is in the foreground: the handler is set and the
        // camera started here, and onPause stops it.
        scannerView.setResultHandler(this);
        scannerView.startCamera();
    }

}
