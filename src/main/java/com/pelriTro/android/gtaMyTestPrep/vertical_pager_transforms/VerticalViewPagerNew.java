package com.pelriTro.android.gtaMyTestPrep.vertical_pager_transforms;

import android.content.Context;
import android.util.AttributeSet;

import com.pelriTro.android.gtaMyTestPrep.customViews.VerticalViewPager;

/** The vertical pager of GkUpdatesNew (gk_updates_list_new): the customViews VerticalViewPager under this name. */
public class VerticalViewPagerNew extends VerticalViewPager {
    public VerticalViewPagerNew(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
