/*
 * Draws one bitmap as a Drawable whose intrinsic and minimum size are the bitmap's pixel
 * dimensions, captured once in the constructor (zero for null). draw stretches the bitmap to fill
 * the bounds, or paints it unscaled at the origin when the bounds are empty. Alpha and color
 * filter are applied through the single shared Paint.
 */
package image;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BitmapDrawer extends Drawable {
    protected int width;
    protected int height;
    protected Paint paint;
    protected Bitmap bitmap;

    public BitmapDrawer(Bitmap bitmap) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        } else {
            width = 0;
            height = 0;
        }
        paint = new Paint();
        paint.setDither(true);
        paint.setFilterBitmap(true);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getMinimumWidth() {
        return width;
    }

    @Override
    public int getMinimumHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        // A null or recycled bitmap draws nothing; drawing a recycled bitmap would throw.
        if (bitmap != null && !bitmap.isRecycled()) {
            Rect bounds = getBounds();

            if (!bounds.isEmpty()) {
                // A null source rect uses the whole bitmap, so a 100x50 bitmap in 200x100 bounds
                // is drawn at twice its size.
                canvas.drawBitmap(bitmap, null, bounds, paint);
            } else {
                canvas.drawBitmap(bitmap, 0, 0, paint);
            }
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter filter) {
        paint.setColorFilter(filter);
    }
}
