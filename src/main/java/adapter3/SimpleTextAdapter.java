/*
 * Shows each Note's text in a single TextView row. Rows are reused through a TextViewHolder stored
 * in the view tag, so findViewById runs only when a row is first inflated.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelriTro.android.gtaMyTestPrep.R;

import java.util.List;

import model.Note;

public class SimpleTextAdapter extends BaseAdapter {

    LayoutInflater inflater;

    List<Note> items;
    Context context;

    public SimpleTextAdapter(Context context, List<Note> items) {

        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        TextViewHolder holder;

        if (view == null) {
            // Inflated with no parent, so the layout parameters on the XML root are not applied
            // and the list gives the row its own defaults.
            view = inflater.inflate(R.layout.simple_text, null);

            holder = new TextViewHolder();
            holder.text = view.findViewById(R.id.text);

            view.setTag(holder);

        } else {
            // A recycled view carries the holder set when it was inflated, so this cast holds as
            // long as only this adapter supplies its views.
            holder = (TextViewHolder) view.getTag();
        }

        holder.text.setText(items.get(position).getText());

        return view;
    }

    static class TextViewHolder {
        TextView text;
    }
}
