/*
 * Binds a list of items to a two-type list view: header rows get a section layout, and plain rows
 * get a clickable row layout that reports taps to the supplied listener. The backing list is held
 * by reference and edited in place by insertItem, moveItem and removeItem, each of which notifies
 * observers. updateRows brings that same list into line with a new one in three passes: remove
 * missing items, insert absent ones, then reorder. replaceRows instead swaps in the new list
 * reference.
 */
package com.pelriTro.android.gtaMyTestPrep.vocket;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.util.List;

public class VocketListAdapter extends BaseAdapter {
    private List<VocketItem> rows;
    private Context context;
    /**
     * Must be non-null whenever a plain row can be tapped; dispatchClick calls it without a check.
     */
    OnItemClickListener itemClickListener;

    public interface OnItemClickListener {
        public void onItemClick(View view, int position, VocketItem item);
    }

    VocketListAdapter(Context context, List<VocketItem> rows,
                      OnItemClickListener itemClickListener) {
        super();
        this.context = context;
        this.rows = rows;
        this.itemClickListener=itemClickListener;

    }

    /**
     * Membership uses VocketItem equality, which that class does not override, so only the same
     * instances count as present; an absent item is inserted at its index in the new list.
     */
    private void addNewItems(List<VocketItem> newEntries) {
        for (int i = 0, n = newEntries.size(); i < n; i++) {
            VocketItem newItem = newEntries.get(i);
            if (!this.rows.contains(newItem)) {
                this.insertItem(i, newItem);
            }
        }
    }

    private void moveExistingItems(List<VocketItem> newEntries) {
        // Walks the new list from the end, moving each known item to its new position.
        for (int i = newEntries.size() - 1; i >= 0; i--) {
            VocketItem newEntry = newEntries.get(i);
            int oldEntryPosition = this.rows.indexOf(newEntry);

            // E.g. rows [A, C, D] against new [C, A, D]: i=2 keeps D, i=1 moves A from 0 to 1
            // giving [C, A, D], and i=0 finds C already in place.
            if (oldEntryPosition >= 0 && oldEntryPosition != i) {
                this.moveItem(oldEntryPosition, i);
            }
        }
    }

    private void removeMissingItems(List<VocketItem> newEntries) {
        // Removes from the end so the indices still to be visited stay valid.
        for (int i = this.rows.size() - 1; i >= 0; i--) {
            VocketItem currentEntry = this.rows.get(i);
            if (!newEntries.contains(currentEntry)) {
                this.removeItem(i);
            }
        }
    }

    private void dispatchClick(int position, View view) {
        this.itemClickListener.onItemClick(view, position, this.getItem(position));
    }

    /**
     * Inserts an new item at the position. Use this method instead of List directly to
     * ensure Adapter data sets are notified when change happens. Notifies adapter observers of
     * change.
     *
     * @param position Position to insert at. Must be in range [0, currentSize]
     * @param newItem  Item to insert
     */
    public void insertItem(int position, VocketItem newItem) {
        this.rows.add(position, newItem);
        this.notifyDataSetChanged();
    }

    /**
     * Replaces all items in the adapter so the adapter is same with the list passed,
     * but without replacing its reference. Notifies adapter observers of changes.
     *
     * @param newEntries New list that contains current state. Replaces all previous items.
     */
    public void updateRows(List<VocketItem> newEntries) {
        // Order matters: removing first means every earlier new entry is present when inserting at
        // index i, keeping i in range, and the final pass fixes positions shifted by inserts. Each
        // step notifies observers separately, so one update can fire many notifications.
        removeMissingItems(newEntries);
        addNewItems(newEntries);
        moveExistingItems(newEntries);
    }

    @Override
    public VocketItem getItem(int i) {
        return rows.get(i);
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public long getItemId(int i) {
        // Ids are just positions, so they change whenever rows move.
        return i;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a header and 0 a plain row; with getViewTypeCount returning 2, recycled views
        // come back only for the same type, so the layout lookups below match.
        if (getItem(position).isHeader())
            return 1;
        else
            return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View converView,
                        ViewGroup parent) {
        int viewType = getItemViewType(position);
        if (viewType == 0) {
            if (converView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                converView = inflater.inflate(
                        R.layout.vocket_rowitem, parent, false);
            }
            LinearLayout row = (LinearLayout) converView.findViewById(R.id.row);
            String cellString = getItem(position).getTitle();
            TextView cellTextView = (TextView) converView.findViewById(R.id.textView1);
            cellTextView.setText(cellString);
            // The listener is reattached on every bind because a recycled view would otherwise
            // report the position it was first bound to.
            row.setOnClickListener(v -> {
                this.dispatchClick(position, v);
            });
            CommonUtil.applyFont(VocketListAdapter.this.context, cellTextView, CommonUtil.WidgetType.TEXTVIEW,
                    CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        } else {
            if (converView == null) {
                LayoutInflater inflater = (LayoutInflater) parent.getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                converView = inflater.inflate(
                        R.layout.vocket_rowsection, parent, false);
            }
            String cellString = getItem(position).getTitle();
            TextView cellTextView = (TextView) converView.findViewById(R.id.textView1);
            cellTextView.setText(cellString);
            CommonUtil.applyFont(VocketListAdapter.this.context, cellTextView, CommonUtil.WidgetType.TEXTVIEW,
                    CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        }
        return converView;
    }

    /**
     * newPosition is applied after the removal, so it indexes the shortened list and must lie in
     * [0, size-1].
     */
    public void moveItem(int oldPosition, int newPosition) {
        VocketItem item = this.rows.remove(oldPosition);
        this.rows.add(newPosition, item);
        this.notifyDataSetChanged();
    }

    /**
     * Unlike updateRows, this replaces the list reference, so later edits go to newDataset.
     */
    public void replaceRows(List<VocketItem> newDataset) {
        this.rows = newDataset;
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "notifyOriginalData", "rowList=" + this.rows.size());
        this.notifyDataSetChanged();
    }

    public VocketItem removeItem(int position) {
        VocketItem result = this.rows.remove(position);
        this.notifyDataSetChanged();
        return result;
    }
}
