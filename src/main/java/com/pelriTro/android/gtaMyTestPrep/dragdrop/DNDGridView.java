/*
 * A GridView fixed at three columns whose setAdapter accepts only BaseGridAdapter instances and
 * throws IllegalArgumentException for any other adapter.
 */
package com.pelriTro.android.gtaMyTestPrep.dragdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

import grid.BaseGridAdapter;

public class DNDGridView extends GridView {

    public DNDGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This runs after the superclass has read the XML attributes, so it replaces any column
        // count set in the layout.
        setNumColumns(3);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (adapter instanceof BaseGridAdapter) {
            super.setAdapter(adapter);
        } else {
            throw new IllegalArgumentException("adapter must be an instance of DNDAdapter!");
        }
    }
}
