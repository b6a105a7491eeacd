package com.pelriTro.android.gtaMyTestPrep.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Crops the image file given as the intent's data (to its centred square when asked) and writes it as JPEG to
 * the output file Uri; answers RESULT_OK with that Uri, or RESULT_CANCELED when the file is no image.
 */
public class CropImageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap source = BitmapFactory.decodeFile(getIntent().getData().getPath());
        if (source == null || output == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        Bitmap cropped = source;
        if (getIntent().getBooleanExtra(ImageCropper.EXTRA_SQUARE, false)) {
            int side = Math.min(source.getWidth(), source.getHeight());
            cropped = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side);
        }
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
