package com.pelriTro.android.gtaMyTestPrep.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

/**
 * Pager that pages vertically: the base class still pages horizontally, and touch coordinates and
 * page drawing are remapped so it looks and reacts vertical.
 */
public class VerticalViewPager extends ViewPager {

    public VerticalViewPager(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    private void init() {
        // The transformer turns the horizontal paging into a vertical one
        setPageTransformer(true, new SlideFadeTransformer());
        // The easiest way to get rid of the overscroll drawing that happens on the left and right
        setOverScrollMode(OVER_SCROLL_NEVER);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        // Always false, so parents and children never treat this view as horizontally scrollable.
        return false;
    }

    @Override
    public boolean canScrollVertically(int direction) {
        // Vertical scroll checks map onto the base class's horizontal paging, so nested views see
        // this pager as scrolling vertically.
        return super.canScrollHorizontally(direction);
    }

    /**
     * Swaps the X and Y coordinates of your touch event.
     */
    private MotionEvent swapXY(MotionEvent ev) {
        float width = getWidth();
        float height = getHeight();

        // Scales each axis to the other's length, so a touch at 25% down becomes 25% across; e.g.
        // on 400x800, y=200 becomes x=100.
        float newX = (ev.getY() / height) * width;
        float newY = (ev.getX() / width) * height;

        ev.setLocation(newX, newY);

        return ev;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercepted = super.onInterceptTouchEvent(swapXY(ev));
        // Swaps back so the same event object reaches later handlers with its real coordinates;
        // swapping twice restores the original point.
        swapXY(ev);
        return intercepted;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        try {
            boolean intercepted = super.onTouchEvent(swapXY(ev));
            // Restores the coordinates after the base class has used them, as in
            // onInterceptTouchEvent.
            swapXY(ev);
            return intercepted;
        } catch (Exception exc) {
            // Any exception from the base handler is logged and the event is reported as
            // unhandled.
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "VVP ", "Exc=" + exc.getMessage());
        }
        return false;
    }

    private static final class SlideFadeTransformer implements PageTransformer {
        /**
         * Cancels the base sideways slide and moves the page vertically by the same fraction, e.g.
         * position 0.5 shifts it half a height down.
         */
        @Override
        public void transformPage(View view, float position) {
            final float width = view.getWidth();
            final float height = view.getHeight();

            // Pages outside (-1, 1] are off screen and hidden.
            if (position < -1 || !(position <= 1)) {
                view.setAlpha(0);

            } else { // (-1,1]
                view.setAlpha(1);

                // Counteract the default slide transition
                view.setTranslationX(width * -position);

                // set Y position to swipe in from top
                float yPosition = position * height;
                view.setTranslationY(yPosition);
            }
        }
    }
}
