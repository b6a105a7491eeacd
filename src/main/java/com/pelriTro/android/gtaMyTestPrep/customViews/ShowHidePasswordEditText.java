/*
 * Starts masked. A tap released over the end drawable switches between masked and plain text and
 * puts the cursor at the end. Every other touch goes to the normal editing behaviour.
 */
package com.pelriTro.android.gtaMyTestPrep.customViews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/** A password field whose end drawable, when tapped, shows or hides the typed password. */
public class ShowHidePasswordEditText extends AppCompatEditText {
    public ShowHidePasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Index 2 is the end drawable; with none set, the field behaves like a plain EditText.
        Drawable toggle = getCompoundDrawablesRelative()[2];
        // The hit area is a strip as wide as the drawable, measured in from the end padding: for a
        // 400px field with 16px padding and a 48px icon, taps at x of 336 or more toggle.
        if (event.getAction() == MotionEvent.ACTION_UP && toggle != null
                && event.getX() >= getWidth() - getPaddingEnd() - toggle.getBounds().width()) {
            boolean hidden = getTransformationMethod() instanceof PasswordTransformationMethod;
            setTransformationMethod(hidden ? HideReturnsTransformationMethod.getInstance() : PasswordTransformationMethod.getInstance());
            // Changing the transformation resets the cursor, so it is moved back to the end of the
            // text.
            setSelection(length());
            return true;
        }
        return super.onTouchEvent(event);
    }
}
