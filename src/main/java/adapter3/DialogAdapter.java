/*
 * Fills a list with dialog rows made of an HTML title, an HTML subtitle that may embed drawable
 * images by resource name, and an optional mark image. Rows are recycled through a RowHolder kept
 * in each view's tag. The subtitle's image tags are resolved through loadDrawable against the
 * app's own drawable resources.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.test.DialogItem;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.util.ArrayList;
import java.util.Objects;

public class DialogAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private final ArrayList<DialogItem> items;

    Context context;

    public DialogAdapter(Context context, ArrayList<DialogItem> list) {
        items = list;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    // Resolves an image source name from the HTML subtitle to a drawable resource
    private Drawable loadDrawable(String name){

        // The image source in the subtitle must be a drawable resource name in this package;
        // getIdentifier returns 0 when no such resource exists.
        int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());

        Drawable d = ContextCompat.getDrawable(context, id);
        // Throws when getDrawable yields null, so a missing image surfaces as an exception rather
        // than an empty span.
        Objects.requireNonNull(d);
        // Html image spans draw within the drawable's bounds, so they are set to its natural size;
        // without bounds the image would not show.
        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());

        return d;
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
        RowHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.rowdialog, null);
            holder = new RowHolder();
            holder.title = view.findViewById(R.id.diagtext1);
            holder.subtitle = view.findViewById(R.id.diagtext2);
            holder.markView = view.findViewById(R.id.markview);

            view.setTag(holder);
        } else {
            holder = (RowHolder) view.getTag();
        }

        CommonUtil.applyFont(context, holder.title, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
        CommonUtil.applyFont(context, holder.subtitle, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

        holder.title.setText(Html.fromHtml(items.get(position).getTitle()));

        holder.subtitle.setText(Html.fromHtml(items.get(position).getSubtitle(),
                this::loadDrawable, null));

        // A mark id of 0 means no mark; the white fill is set explicitly so a recycled row does
        // not keep the previous row's mark.
        if (items.get(position).getMarkResId() != 0)
            holder.markView.setBackgroundResource(items.get(position).getMarkResId());

        else
            holder.markView.setBackgroundColor(Color.WHITE);

        return view;
    }

    static class RowHolder {
        TextView title;
        TextView subtitle;
        ImageView markView;
    }
}
