/*
 * Shows a decoded photo in a layout built in code, with Rotate and Save buttons below it. Rotate
 * replaces the held bitmap with a turned copy, and save compresses whatever that bitmap is at that
 * moment into a new file rather than overwriting the original. setImagePath must be called before
 * the view is created, because onCreateView decodes the path then; setOnEditListener is optional.
 */
package com.pelriTro.android.gtaMyTestPrep.crop_and_edit;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Editor of one answer-sheet photo: turns it a quarter at a time and saves the result as a new JPEG
 * beside the original, handing the new path to the OnEditListener.
 */
public class CropEditFragment extends DialogFragment {

    /**
     * Receives the absolute path of the newly written JPEG, and is called only after the write
     * succeeded.
     */
    public interface OnEditListener {
        void onEdited(String updatePath);
    }

    private OnEditListener listener;
    private String imagePath;
    /**
     * Null when the path could not be decoded; rotate then does nothing and save ends in its
     * catch, showing the failure toast.
     */
    private Bitmap bitmap;
    private ImageView preview;

    public static CropEditFragment newInstance() {
        return new CropEditFragment();
    }

    public void setOnEditListener(OnEditListener listener) {
        this.listener = listener;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Decoded again each time the view is created, so the preview restarts from the file as it
        // is on disk.
        bitmap = BitmapFactory.decodeFile(imagePath);
        LinearLayout root = new LinearLayout(requireContext());
        root.setOrientation(LinearLayout.VERTICAL);
        preview = new ImageView(requireContext());
        preview.setImageBitmap(bitmap);
        // Height 0 with weight 1 lets the preview take all the space the two buttons leave.
        root.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        Button rotate = new Button(requireContext());
        rotate.setText("Rotate");
        rotate.setOnClickListener(v -> rotate());
        root.addView(rotate);
        Button save = new Button(requireContext());
        save.setText("Save");
        save.setOnClickListener(v -> save());
        root.addView(save);
        return root;
    }

    private void rotate() {
        if (bitmap == null)
            return;
        Matrix matrix = new Matrix();
        // Each tap turns 90 degrees clockwise and swaps width and height, e.g. 800x600 becomes
        // 600x800; four taps bring the original orientation back.
        matrix.postRotate(90);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        preview.setImageBitmap(bitmap);
    }

    private void save() {
        // The millisecond timestamp keeps successive saves from replacing each other; the file
        // goes in the original's folder.
        File edited = new File(new File(imagePath).getParentFile(), "edited_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(edited)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException | NullPointerException e) {
            Toast.makeText(requireContext(), "The photo could not be saved.", Toast.LENGTH_SHORT).show();
            return;
        }
        // On success the dialog closes even with no listener set; on failure it stays open so the
        // user can try again.
        if (listener != null)
            listener.onEdited(edited.getAbsolutePath());
        dismiss();
    }
}
