package grid;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import model.TestSheet;

/**
 * Adapter of the answer-sheet grid (DNDGridView): its items are the sheets; a subclass draws each one
 * and attaches the view it drew to its position.
 */
public abstract class BaseGridAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<TestSheet> items = new ArrayList<>();
    private final SparseArray<View> views = new SparseArray<>();

    public BaseGridAdapter(Context context, int rowLayout) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** Replaces the items by the given sheets and redraws the grid. */
    public void setItems(ArrayList<TestSheet> sheets) {
        ArrayList<TestSheet> copy = new ArrayList<>(sheets);
        items.clear();
        items.addAll(copy);
        views.clear();
        notifyDataSetChanged();
    }

    public void attachView(int position, View view) {
        views.put(position, view);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public TestSheet getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
