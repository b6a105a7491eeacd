/*
 * Applies a page transform in a fixed order: transformPage runs the subclass's alpha step, then
 * its translation step, then an optional finishing hook, each given the same page and position.
 */
package com.pelriTro.android.gtaMyTestPrep.vertical_pager_transforms;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * The abstract base class for {@link ViewPager.PageTransformer} implementations. Each page is
 * transformed in three steps: alpha, translation and a final hook.
 */
public abstract class BasePageTransformer implements ViewPager.PageTransformer {
    /**
     * Order matters: the finishing hook sees the alpha and translation already set on the page.
     */
    @Override
    public void transformPage(View page, float position) {
        transformAlpha(page, position);
        transformTranslation(page, position);
        onTransformFinished(page, position);
    }

    protected abstract void transformAlpha(View page,
            float position);

    protected abstract void transformTranslation(View page, float position);

    // Called after alpha and translation have been applied.
    protected void onTransformFinished(View page, float position) {
        // Do nothing by default.
    }


}
