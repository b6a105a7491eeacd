/*
 * Paints, over the camera preview, a yellow outline at one scanned code's bounding box with the
 * code's raw text just below it. Alpha and colour-filter changes go to both paints, so the frame
 * and the text fade and tint together.
 */
package n4;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/** Overlay for the camera preview: a frame around a found code with the code's text under it. */
public class ScanResultDrawable extends Drawable {
    private final ScanResult result;
    /**
     * Stroke style, 6 px wide, draws only the outline, so the code inside the frame stays visible.
     */
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ScanResultDrawable(ScanResult result) {
        this.result = result;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(6);
        framePaint.setColor(Color.YELLOW);
        textPaint.setColor(Color.YELLOW);
        textPaint.setTextSize(36);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect box = result.getCode().getBoundingBox();
        // A code without a bounding box draws nothing, neither frame nor text.
        if (box == null)
            return;
        canvas.drawRect(box, framePaint);
        // String.valueOf turns a null raw value into the text "null". The baseline sits 40 px
        // below the box's bottom, which with 36 px text leaves a small gap.
        canvas.drawText(String.valueOf(result.getCode().getRawValue()), box.left, box.bottom + 40, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        framePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        framePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent because only the frame and the text are painted; the rest of the bounds
        // stays see-through.
        return PixelFormat.TRANSLUCENT;
    }
}
