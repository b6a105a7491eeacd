/*
 * Renders each QuestionItem as its title text with an image of imageSize by imageSize pixels,
 * loaded from its URL and center-cropped, with a placeholder shown until it arrives. Child views
 * are cached in a ViewHolder tag so recycled rows skip the lookups.
 */
package adapter2;

import imaging.ImageLoader;
import model.QuestionItem;
import com.pelriTro.android.gtaMyTestPrep.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ImageTextAdapter extends BaseListAdapter<QuestionItem> {

    private static class ViewHolder {
        public ImageView imageView;
        public TextView textView;
    }

    public ImageTextAdapter(Context c, ArrayList<QuestionItem> items) {
        super(c, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.image_item, null);
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.imageView = ((ImageView) convertView.findViewById(R.id.image_view));
            holder.textView = ((TextView) convertView.findViewById(R.id.text_view));
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Sizes are reapplied on every bind so new and recycled rows follow the value last passed
        // to setImageSize.
        holder.imageView.getLayoutParams().width = imageSize;
        holder.imageView.getLayoutParams().height = imageSize;

        // The title is set on each bind, replacing any text left from the row's previous item.
        holder.textView.setText(items.get(position).title);

        ImageLoader.with(context).load(items.get(position).imageUrl).placeholder(R.drawable.no_image_icon).centerCrop().into(holder.imageView);

        return convertView;
    }
}
