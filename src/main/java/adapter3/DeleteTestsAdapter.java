/*
 * Supplies rows for a ListView of TestItem entries, each showing a test name from the delete_tests
 * layout. Rows are recycled through the convertView argument, and a DeleteTestViewHolder is stored
 * in the view's tag so that the name and remove views are looked up only when a row is first
 * inflated.
 */
package adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.testdata.TestDatabase;

import java.util.ArrayList;

import model.TestItem;

public class DeleteTestsAdapter extends BaseAdapter {

    Context context;
    ArrayList<TestItem> items;
    private final LayoutInflater inflater;
    TestDatabase database;

    public DeleteTestsAdapter(Context context, ArrayList<TestItem> items) {
        this.context = context;
        this.items = items;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        database = CommonUtil.getDatabase(context);

    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as its id.
        return i;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        DeleteTestViewHolder holder;
        if (vi == null) {
            vi = inflater.inflate(R.layout.delete_tests, parent, false);

            holder = new DeleteTestViewHolder();

            holder.testName = vi.findViewById(R.id.testname);
            holder.removeButton = vi.findViewById(R.id.remove_tests);
            vi.setTag(holder);
        } else {
            holder = (DeleteTestViewHolder) vi.getTag();

        }
        holder.testName.setText(items.get(position).getName());

        return vi;
    }

    public static class DeleteTestViewHolder {
        TextView testName;
        ImageView removeButton;
    }
}
