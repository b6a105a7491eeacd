/*
 * Adapts a list of batches for a spinner: it inflates a spinner row only when no view is recycled
 * and sets that row's text to the batch name at the position.
 */
package app.ralnoren;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelriTro.android.gtaMyTestPrep.R;

import java.util.List;

import model.BatchItem;

/**
 * The batch spinner of MissedPptFragment: shows each batch's name, as LabelSpinnerAdapter shows subjects.
 */
public class SpinnerAdapter extends BaseAdapter {
    List<BatchItem> items;
    LayoutInflater inflater;

    public SpinnerAdapter(Context context, List<BatchItem> items) {
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position, not the batch, so the batch has to be fetched from the list by
        // that index.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled view skips inflation, but its text is always reset for the new position.
        if (view == null)
            view = inflater.inflate(R.layout.custom_spinner_row, viewGroup, false);
        ((TextView) view.findViewById(R.id.textview)).setText(items.get(i).getName());
        return view;
    }
}
