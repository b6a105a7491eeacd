/*
 * Feeds a spinner from the caller's list of LabelItem objects, one text row per item. getView
 * inflates custom_spinner_row only when no recycled view is passed in, keeps the row's TextView in
 * a holder stored as the view's tag, and writes the item's text into it. getItem and getItemId
 * both return the position, not the item.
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

public class LabelSpinnerAdapter extends BaseAdapter{

    Context context;
    /**
     * The empty list is replaced in the constructor, so the adapter reads the caller's list
     * reference directly rather than a copy.
     */
    List<LabelItem> items=new ArrayList<>();
    LayoutInflater inflater;

    public LabelSpinnerAdapter(Context applicationContext, List<LabelItem> items) {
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
        // Returns the position boxed as an Integer, so a selection listener gets an index and must
        // look the LabelItem up in its own list.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        final LabelSpinnerAdapter.LabelSpinnerViewHolder holder;
        // A null view means nothing can be recycled, so the row is inflated and its holder
        // attached with setTag. Otherwise the tag already holds the holder made at that earlier
        // inflation, which saves a findViewById per row.
        if (view == null) {
            view = inflater.inflate(R.layout.custom_spinner_row, viewGroup, false);
            holder = new LabelSpinnerAdapter.LabelSpinnerViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (LabelSpinnerAdapter.LabelSpinnerViewHolder) view.getTag();
        }
        // getCount uses items.size(), so i is always a valid index here.
        holder.textView.setText(items.get(i).getText());
        return view;
    }

    public class LabelSpinnerViewHolder {
        TextView textView;

        public LabelSpinnerViewHolder(View view) {
            textView = (TextView) view.findViewById(R.id.textview);
        }
    }
}
