/*
 * Backs a grid of uploaded sheet images held as TestSheet entries in images. addImage and
 * clearImages change the list and then pass it to setItems of the base grid adapter. getView draws
 * each cell with its one-based sheet number, the image thumbnail, and delete, update and
 * full-screen actions. Deletion goes through a confirmation dialog whose Yes button is a
 * DeleteClickListener, which edits images directly and calls UploadListener.onAllImagesRemoved
 * when the list empties. Update taps reach the listener as onUpdateRequested.
 */
package adapter3;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.customViews.TouchImageView;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import imaging.ImageLoader;

import grid.BaseGridAdapter;
import grid.PositionViewHolder;

import model.TestSheet;

import java.util.ArrayList;

public class UploadImageAdapter extends BaseGridAdapter {
    Context context;
    /**
     * Shared with DeleteClickListener, which removes entries from it directly; every change to it,
     * here and there, is followed by setItems(images).
     */
    ArrayList<TestSheet> images = new ArrayList<>();
    LayoutInflater inflater;
    UploadListener listener;
    boolean enabled = false;

    public UploadImageAdapter(Context context, int textViewResId, boolean status) {
        super(context, textViewResId);
        this.context = context;
        inflater = LayoutInflater.from(context);
        enabled = status;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        UploadViewHolder holder;
        final View view;
        // A new cell is inflated and its views are cached in a holder stored as the view tag; a
        // reused convertView gets its holder back from that tag.
        if (convertView == null) {
            view = View.inflate(getContext(), R.layout.upload_grid_item, null);
            holder = new UploadViewHolder(position);
            holder.imageView = view.findViewById(R.id.image_view);
            holder.sheetNumberView = view.findViewById(R.id.sheet_number);
            holder.closeView = view.findViewById(R.id.close);
            holder.updateView = view.findViewById(R.id.update_image);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (UploadViewHolder) view.getTag();
        }
        holder.closeView.applyFont(CommonUtil.FontType.AWESOME, Typeface.NORMAL);
        // The shown number and the stored sheet number both come from the position, so position 0
        // gives "1", and both follow the list order each time a cell is drawn.
        holder.sheetNumberView.setText(String.valueOf(position + 1));
        images.get(position).setSheetNo(String.valueOf(position + 1));
        // Thumbnails are center-cropped to 250 by 250 pixels; the full-size image is loaded only
        // in the full-screen dialog.
        ImageLoader.with(context).load(images.get(position).getImagePath()).centerCrop().override(250, 250).into(holder.imageView);
        // Listeners are set on every call, so a reused cell's buttons act on the position being
        // drawn now, not the one the cell was built for.
        holder.closeView.setOnClickListener(v -> showDeleteDialog(position, v));
        holder.updateView.setOnClickListener(v -> onUpdateClick(position, v));
        view.setOnClickListener(v -> onImageClick(position, holder, v));
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "adapter|url", images.get(position).getImagePath());
        attachView(position, view);
        return view;
    }

    private void showDeleteDialog(int position, View v) {
        // setCancelable(false) stops the back button and outside touches from closing the dialog.
        // Yes hands the position to DeleteClickListener, and No only closes the dialog.
        new AlertDialog.Builder(context)
                .setMessage("Do you want to delete the uploaded image?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DeleteClickListener(this, position))
                .setNegativeButton("No", null)
                .show();
    }

    private void onUpdateClick(int position, View v) {
        // Without a listener, update taps do nothing.
        if (listener != null)
            listener.onUpdateRequested(position);
    }

    private void onImageClick(int position, UploadViewHolder holder, View v) {
        showFullScreen(images.get(position).getImagePath(), position, holder.imageView);
    }

    public void addImage(TestSheet sheet) {
        // The new sheet goes to the end of the list, so it is drawn with the next sheet number.
        images.add(sheet);
        notifyDataSetChanged();
        setItems(images);
    }

    public void clearImages() {
        images.clear();
        notifyDataSetChanged();
        setItems(images);
    }

    public void setListener(UploadListener listener) {
        this.listener = listener;
    }

    public void showFullScreen(String url, final int position, final ImageView imageViewOne) {
        // The dialog has no title and a transparent background, and it closes on a tap outside or
        // on the cross.
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnDismissListener(UploadImageAdapter::onDialogDismissed);
        View view = inflater.inflate(R.layout.full_screen_image_dialog, null);
        final TouchImageView touchImageViewNew = view.findViewById(R.id.touch_image_view);
        final CustomTextviews tv_cross = view.findViewById(R.id.tv_cross);
        tv_cross.applyFont(CommonUtil.FontType.AWESOME, Typeface.NORMAL);
        tv_cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        ImageLoader.with(context).load(url).into(touchImageViewNew);
        // The content view and then the window are both set to match the parent, so the zoomable
        // image fills the screen.
        dialog.addContentView(view, new RelativeLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.show();
    }

    private static void onDialogDismissed(DialogInterface dialogInterface) {
    }

    public interface UploadListener {
        void onUpdateRequested(int position);

        void onAllImagesRemoved();
    }

    /**
     * Caches the four views of one grid cell; getView stores it as the cell's tag.
     */
    public static class UploadViewHolder extends PositionViewHolder {
        TextView sheetNumberView;
        ImageView imageView;
        CustomTextviews closeView;
        ImageView updateView;

        public UploadViewHolder(int position) {
            super(position);
        }
    }
}
