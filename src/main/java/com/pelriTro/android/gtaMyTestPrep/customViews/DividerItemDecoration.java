/*
 * Draws divider drawables between the items of a RecyclerView laid out by a LinearLayoutManager.
 * getItemOffsets reserves a gap the size of the divider before every item except adapter position
 * 0: at the top in vertical lists and at the left in horizontal ones. onDraw then paints the
 * drawable into the gap just above or left of each visible child. It can also paint one divider
 * before the first visible child and one after the last. Both methods read the orientation on
 * every call, so any other layout manager makes them throw, and a null divider turns both off.
 */
package com.pelriTro.android.gtaMyTestPrep.customViews;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * When true, the drawing loop starts at visible child index 0 instead of 1, so a divider is
     * also painted before the first visible child.
     */
    private boolean drawFirst = false;
    /**
     * When true, onDraw paints one extra divider just past the bottom or right edge of the last
     * visible child.
     */
    private boolean drawLast = false;
    /**
     * Null disables both the reserved offsets and the drawing; the drawable's intrinsic height or
     * width sets the gap size.
     */
    private Drawable divider;

    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    public DividerItemDecoration(Drawable divider, boolean drawFirst, boolean drawLast) {
        this(divider);
        this.drawFirst = drawFirst;
        this.drawLast = drawLast;
    }

    /**
     * Both getItemOffsets and onDraw call this, so attaching a non-linear layout manager throws
     * during layout as well as during drawing.
     */
    private int getOrientation(RecyclerView parent) {
        if (parent.getLayoutManager() instanceof LinearLayoutManager) {
            LinearLayoutManager layoutManager = (LinearLayoutManager) parent.getLayoutManager();
            return layoutManager.getOrientation();
        } else {
            throw new IllegalStateException(
                    "DividerItemDecoration can only be used with a LinearLayoutManager.");
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (divider == null) {
            return;
        }

        // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) when the view has no
        // adapter position, so the check below skips those views as well as position 0.
        int childPosition = parent.getChildAdapterPosition(view);
        if (childPosition < 1) {
            return;
        }

        if (getOrientation(parent) == LinearLayoutManager.VERTICAL) {
            outRect.top = divider.getIntrinsicHeight();
        } else {
            outRect.left = divider.getIntrinsicWidth();
        }
    }

    // Draws the dividers between the children
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (divider == null) {
            super.onDraw(c, parent, state);
            return;
        }

        // Initialization needed to avoid compiler warning
        int left = 0, right = 0, top = 0, bottom = 0, size;
        int orientation = getOrientation(parent);
        int childCount = parent.getChildCount();

        if (orientation == LinearLayoutManager.VERTICAL) {
            size = divider.getIntrinsicHeight();
            left = parent.getPaddingLeft();
            right = parent.getWidth() - parent.getPaddingRight();
        } else { //horizontal
            size = divider.getIntrinsicWidth();
            top = parent.getPaddingTop();
            bottom = parent.getHeight() - parent.getPaddingBottom();
        }

        // i is the index among visible children, not the adapter position; with drawFirst false
        // and 4 visible children, dividers go above children 1, 2 and 3.
        for (int i = drawFirst ? 0 : 1 ; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            // Only the axis along the list changes per child; the cross-axis bounds set before the
            // loop span the parent minus its padding.
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Placing the divider's bottom at the child's top minus its top margin fills
                // exactly the gap that getItemOffsets reserved before that child.
                bottom = child.getTop() - params.topMargin;
                top = bottom - size;
            } else { //horizontal
                right = child.getLeft() - params.leftMargin;
                left = right - size;
            }
            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }

        // The childCount check prevents getChildAt(-1) when nothing is laid out.
        if (drawLast && childCount > 0) {     // draw divider after last child
            View child = parent.getChildAt(childCount - 1);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

            if (orientation == LinearLayoutManager.VERTICAL) {
                top = child.getBottom() + params.bottomMargin;
                bottom = top + size;
            } else { //horizontal
                left = child.getRight() + params.rightMargin;
                right = left + size;
            }

            divider.setBounds(left, top, right, bottom);
            divider.draw(c);
        }
    }


}
