/*
 * Replaces LinearSnapHelper's choice of fling target with one based only on horizontal velocity. A
 * fast fling goes to the last visible item and a fast reverse fling to the first. Anything slower
 * stays on the item that LinearSnapHelper considers nearest its snap point.
 */
package com.pelriTro.android.gtaMyTestPrep.customViews;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;

public class VelocitySnapHelper extends LinearSnapHelper {
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX,
                                      int velocityY) {
        // Returning NO_POSITION here tells SnapHelper there is no snap target for this fling.
        if (!(layoutManager instanceof RecyclerView.SmoothScroller.ScrollVectorProvider)) {
            return RecyclerView.NO_POSITION;
        }

        // findSnapView is LinearSnapHelper's own pick of the child nearest the snap point; with no
        // children it is null and there is no target.
        View closeToStart = findSnapView(layoutManager);
        if (closeToStart == null) {
            return RecyclerView.NO_POSITION;
        }

        int resultSnapPosition;

        LinearLayoutManager linearLayoutManager = ((LinearLayoutManager)layoutManager);
        // Both calls yield -1 when no item is visible, and getPosition gives the adapter position
        // of the chosen child.
        int first = linearLayoutManager.findFirstVisibleItemPosition();
        int last = linearLayoutManager.findLastVisibleItemPosition();
        int currentHpos = linearLayoutManager.getPosition(closeToStart);

        // Faster than 400 snaps to the last listed position, -400 to 400 keeps the current item,
        // and anything below -400 snaps to the first.
        if (velocityX > 400) {
            resultSnapPosition = last;
            //right
        }else if (velocityX >= -400){
            resultSnapPosition = currentHpos;
        }else{
            resultSnapPosition = first;
        }


        resultSnapPosition = resultSnapPosition == -1 ? RecyclerView.NO_POSITION : resultSnapPosition;
        return resultSnapPosition;
    }
}
