/*
 * Gives the view one of the app's typefaces, looked up through CommonUtil, together with the given
 * style.
 */
package com.pelriTro.android.gtaMyTestPrep.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

/** A TextView that takes one of the app's fonts. */
public class CustomTextviews extends AppCompatTextView {
    public CustomTextviews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyFont(CommonUtil.FontType fontType, int style) {
        setTypeface(CommonUtil.getFontTypeface(getContext(), fontType), style);
    }

    /**
     * Delegates to applyFont, so both methods give identical results.
     */
    public void setFont(CommonUtil.FontType fontType, int style) {
        applyFont(fontType, style);
    }
}
