/*
 * Renders each GalleryItem as a square image of imageSize pixels, loaded from its URL with a
 * placeholder, and dims and outlines the rows whose item is selected. Inflated rows keep their
 * child views in a ViewHolder tag so recycled rows skip the view lookups.
 */
package adapter2;

import imaging.ImageLoader;
import model.GalleryItem;
import com.pelriTro.android.gtaMyTestPrep.R;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;

public class ImageOverlayAdapter extends BaseListAdapter<GalleryItem> {

    private static class ViewHolder {
        public ImageView imageView;
        public View overlayView;
    }

    public ImageOverlayAdapter(Context c, ArrayList<GalleryItem> items) {
        super(c, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        // A null convertView means no recycled row is available; otherwise the tag set at
        // inflation supplies the cached child views.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.overlay_item, null);
            holder      = new ViewHolder();
            convertView.setTag(holder);
            holder.imageView   = ((ImageView) convertView.findViewById(R.id.overlay_image));
            holder.overlayView = convertView.findViewById(R.id.overlay);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.imageView.getLayoutParams().width   = imageSize;
        holder.imageView.getLayoutParams().height  = imageSize;
        holder.overlayView.getLayoutParams().width = imageSize;
        holder.overlayView.getLayoutParams().height = imageSize;

        // Both branches set alpha and foreground because a recycled row may still show the
        // previous item's selection state; the cast needs the root of overlay_item to be a
        // FrameLayout.
        if (items.get(position).selected) {
            holder.overlayView.setAlpha(0.5f);
            ((FrameLayout) convertView).setForeground(context.getResources().getDrawable(R.drawable.selected_overlay));
        } else {
            holder.overlayView.setAlpha(0.f);
            ((FrameLayout) convertView).setForeground(null);
        }

        ImageLoader.with(context).load(items.get(position).imageUrl).placeholder(R.drawable.no_image_icon).into(holder.imageView);

        return convertView;
    }
}
