/*
 * Backs a list widget with a growing list of name strings, each shown in one text field of an
 * inflated row. Callers append through add, which also tells the attached list to redraw; row
 * positions are the list indices and double as item ids.
 */
package adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelriTro.android.gtaMyTestPrep.R;

import java.util.ArrayList;

public class BatchNameAdapter extends BaseAdapter {

    /**
     * Owned by the adapter and only appended to; duplicates are kept as given.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private final LayoutInflater inflater;

    public BatchNameAdapter(Context context) {
        inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Adds a name to the list and refreshes the views.
     * @param name name to show
     */
    public void add(String name){
        names.add(name);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int i) {
        return names.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A new row is inflated only when the list offers no recycled one; a reused row keeps its
        // layout and just gets new text.
        if (view == null){
            // No view to convert
            view = inflater.inflate(R.layout.batch_name,
                    parent, false);
        }
        TextView facName = view.findViewById(R.id.fac_name);
        facName.setText(names.get(position));
        return view;
    }
}
