/*
 * Holds the caller's item list (the same list object, not a copy), the context and an inflater for
 * subclasses' getView, and answers count, item and id queries directly from that list.
 */
package adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;

public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected Context                     context;
    protected LayoutInflater              inflater;
    protected ArrayList<T>                items;
    protected int                         imageSize;

    public BaseListAdapter(Context c, ArrayList<T> items) {
        this.items   = items;
        this.context = c;
        inflater     = LayoutInflater.from(c);
    }

    /**
     * Once items is null, getCount and getItem throw, so this must only run after the adapter is
     * no longer being queried.
     */
    public void clear() {
        items = null;
        context = null;
    }

    public void setImageSize(int size) {
        imageSize = size;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }
}
