/*
 * Shows a list of links, each row with the link text and a circular badge holding the text's first
 * character. The color of the badge's circle layer is chosen per row from a palette built once in
 * the constructor. Rows are recycled through a LetterViewHolder stored in the view tag.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelriTro.android.gtaMyTestPrep.R;

import java.util.List;

import model.Link;

public class LetterAdapter extends BaseAdapter {

    LayoutInflater inflater;

    List<Link> items;
    Context context;

    /**
     * Palette of six resolved color values, filled in the constructor in the order red, yellow,
     * green, purple, blue, dark gray.
     */
    int[] colors = new int[6];

    public LetterAdapter(Context context, List<Link> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);

        colors[0] = ContextCompat.getColor(this.context, R.color.red);
        colors[1] = ContextCompat.getColor(this.context, R.color.yellow);
        colors[2] = ContextCompat.getColor(this.context, R.color.green);
        colors[3] = ContextCompat.getColor(this.context, R.color.purple);
        colors[4] = ContextCompat.getColor(this.context, R.color.blue);
        colors[5] = ContextCompat.getColor(this.context, R.color.dark_gray);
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

    @SuppressLint("SetTextI18n")
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LetterViewHolder mHolder;
        if (view == null){
            mHolder = new LetterViewHolder();
            view = inflater.inflate(R.layout.open_tests_row, viewGroup, false);
            mHolder.letter = view.findViewById(R.id.first_letter);
            mHolder.name = view.findViewById(R.id.test_name);
            view.setTag(mHolder);
        }else{
            mHolder = (LetterViewHolder) view.getTag();
        }

        // Guards charAt(0), which would throw on empty text; such rows get a blank badge.
        if (items.get(position).getText().isEmpty()){
            mHolder.letter.setText("");
        }else {
            mHolder.letter.setText(""+items.get(position).getText().charAt(0));
        }

        // mutate gives this row's background its own drawable state, so recoloring one badge does
        // not change other badges loaded from the same resource.
        LayerDrawable layerDrawable = (LayerDrawable) mHolder.letter.getBackground().mutate();
        GradientDrawable gd = (GradientDrawable) layerDrawable.findDrawableByLayerId(R.id.circle_bg);

        // The index is position % 3, so rows cycle through the first three palette entries: row 4
        // gives 4 % 3 = 1, which is yellow.
        gd.setColor(colors[position % 3]);

        mHolder.name.setText(items.get(position).getText());

        return view;
    }

    static class LetterViewHolder{
        TextView letter;
        TextView name;
    }
}
