/*
 * Feeds a spinner from the caller's list of ValueItem objects, one text row per item. getView
 * inflates custom_spinner_row only when no recycled view is passed in, caches the row's TextView
 * in a holder stored as the tag, and writes the item's value into it. getItem and getItemId both
 * return the position rather than the item.
 */
package app.ralnoren;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelriTro.android.gtaMyTestPrep.R;

import java.util.ArrayList;
import java.util.List;

public class ValueSpinnerAdapter extends BaseAdapter{

    Context context;
    /**
     * Overwritten in the constructor, so the adapter reads the caller's list reference and not a
     * copy of it.
     */
    List<ValueItem> items=new ArrayList<>();
    LayoutInflater inflater;

    public ValueSpinnerAdapter(Context applicationContext, List<ValueItem> items) {
        this.context = applicationContext;
        this.items = items;
        inflater = (LayoutInflater.from(applicationContext));
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // The position is returned boxed as an Integer, not the ValueItem, so callers index their
        // own list with it.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final ValueSpinnerAdapter.ValueSpinnerViewHolder holder;
        // With no view to recycle, the row is inflated and its holder stored as the tag. A
        // recycled view reuses that holder and skips findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.custom_spinner_row, viewGroup, false);
            holder = new ValueSpinnerAdapter.ValueSpinnerViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ValueSpinnerAdapter.ValueSpinnerViewHolder) view.getTag();
        }
        // i is below getCount, which is items.size(). A null value leaves the row's text empty.
        holder.textView.setText(items.get(i).getValue());
        return view;
    }

    public class ValueSpinnerViewHolder {
        TextView textView;

        public ValueSpinnerViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.textview);
        }
    }
}
