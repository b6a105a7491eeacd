/*
 * Lists categories as rows with a title and an icon glyph in a stroked circle, and marks locked
 * ones. Only lock status 1 counts as locked. A locked row shows the locked glyph, drops the
 * circle's stroke and dims the title. Any other value shows the PDF glyph, a 2-pixel red stroke
 * and black text. Taps are passed with the adapter position to an optional listener, and setItems
 * swaps in a new list and redraws every row.
 */
package app.category;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import data.Category;

import java.util.ArrayList;
import java.util.List;

public class PdfCategoryAdapter extends RecyclerView.Adapter<PdfCategoryAdapter.PdfViewHolder> {


    private List<Category> items;
    private Context context;
    private LayoutInflater inflater;
    private OnPdfClickListener listener;

    public interface OnPdfClickListener {
        public void onPdfClick(View v, int position);
    }

    public PdfCategoryAdapter(Context context, List<Category> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * The new list is kept by reference, and the full refresh rebinds every visible row.
     */
    public void setItems(ArrayList<Category> categoryData) {
        items = categoryData;
        notifyDataSetChanged();
    }

    public class PdfViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, iconView;
        ImageView backgroundImage;
        RelativeLayout container;

        public PdfViewHolder(View v) {
            super(v);

            titleView = (TextView) v.findViewById(R.id.test_name);
            iconView = (TextView) v.findViewById(R.id.icon);
            backgroundImage = (ImageView) v.findViewById(R.id.back_image);
            container = (RelativeLayout) v.findViewById(R.id.parent);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The position can be NO_POSITION during an adapter update.
                        listener.onPdfClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Both branches set the stroke, the glyph and the title color, so a recycled row never keeps
     * the other state.
     */
    @Override
    public void onBindViewHolder(PdfViewHolder holder, int position) {
        Category category = items.get(position);
        holder.titleView.setText(category.getName());

        if (category.getLockStatus() == 1) {
            // mutate gives this row its own drawable state, so the stroke change does not spread
            // to other rows that share the same background.
            GradientDrawable numberCircle = (GradientDrawable) holder.iconView.getBackground().mutate();
            // A stroke width of 0 hides the stroke; the color is set anyway.
            numberCircle.setStroke(0, Color.parseColor("#ff6969"));
            holder.iconView.setText(context.getResources().getString(R.string.category_locked_icon));
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.category_locked_dull_col));
        } else {
            GradientDrawable numberCircle = (GradientDrawable) holder.iconView.getBackground().mutate();
            numberCircle.setStroke(2, Color.parseColor("#ff6969"));
            holder.iconView.setText(context.getResources().getString(R.string.category_pdf_icon));
            holder.titleView.setTextColor(ContextCompat.getColor(context, R.color.black));
        }
        CommonUtil.applyFont(context, holder.iconView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CATEGORY_FONT, 0);
        CommonUtil.applyFont(context, holder.titleView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
    }

    @Override
    public PdfViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.category_pdf_row, parent, false);
        PdfViewHolder holder = new PdfViewHolder(v);
        return holder;
    }

    public void setOnPdfClickListener(OnPdfClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
