package com.pelriTro.android.gtaMyTestPrep.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Starts the crop of an image file (CropImageActivity) for a result under REQUEST_CROP; the result carries the
 * file Uri the cropped image was written to.
 */
public class ImageCropper {
    public static final int REQUEST_CROP = 6709;
    static final String EXTRA_SQUARE = "square";

    private final Intent intent = new Intent();

    private ImageCropper(Uri source, Uri output) {
        intent.setData(source).putExtra(MediaStore.EXTRA_OUTPUT, output);
    }

    public static ImageCropper of(Uri source, Uri output) {
        return new ImageCropper(source, output);
    }

    /** The profile picture is round, so the crop keeps the largest centred square. */
    public ImageCropper configure() {
        intent.putExtra(EXTRA_SQUARE, true);
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(intent.setClass(activity, CropImageActivity.class), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    }
}
