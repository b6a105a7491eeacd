/*
 * A scale detector sees every touch. Pinches multiply a running scale, clamped to 1x to 4x, into
 * the view's own matrix. One-finger moves translate that matrix only while the image is zoomed and
 * no pinch is in progress. The first pinch copies the matrix the previous scale type produced, so
 * the image does not jump when the view switches to MATRIX.
 */
package com.pelriTro.android.gtaMyTestPrep.customViews;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/** Image view that the user can zoom with two fingers (1x to 4x) and pan while zoomed. */
public class TouchImageView extends AppCompatImageView {
    private final Matrix imageMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    /**
     * scale is the total zoom relative to the starting fit; lastX and lastY hold the previous
     * event's point, used for pan deltas.
     */
    private float scale = 1f, lastX, lastY;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The factor is the clamped target divided by the current scale: at 3.5 with a
                // gesture factor of 1.5, the target is min(4, 5.25) = 4 and the factor is 4/3.5 ≈
                // 1.14.
                float factor = Math.max(1f, Math.min(4f, scale * detector.getScaleFactor())) / scale;
                scale *= factor;
                if (getScaleType() != ScaleType.MATRIX) imageMatrix.set(getImageMatrix());
                imageMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
    }

    private void applyMatrix() {
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(imageMatrix);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && scale > 1f && !scaleDetector.isInProgress()) {
            imageMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            applyMatrix();
        }
        // Updated on every event, DOWN included, so a pan's first move is measured from where the
        // finger landed.
        lastX = event.getX();
        lastY = event.getY();
        // Always consumes the event so that the view receives the whole gesture.
        return true;
    }
}
