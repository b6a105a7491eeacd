/*
 * Shows subcategories as rows with a repeating icon glyph and a name, and highlights one selected
 * row. The selection is kept as an index that starts at 0. Taps are only reported to the listener;
 * the caller moves the highlight by calling setSelectedPosition, which redraws every row. Each
 * bind styles a row fully as selected or unselected, so recycled rows match the current index.
 */
package app.category;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import data.SubCategory;

import java.util.List;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder> {

    private final Context context;
    private final List<SubCategory> items;
    private int selectedPosition;
    private LayoutInflater inflater;
    /**
     * Glyph strings are chosen by position modulo 3, so the icons repeat every three rows.
     */
    private int[] iconResIds = {R.string.category_one_icon, R.string.category_two_icon, R.string.category_three_icon};
    OnSubCategoryClickListener listener;

    public interface OnSubCategoryClickListener {
        public void onSubCategoryClick(View v, int position);
    }

    public SubCategoryAdapter(Context c, List<SubCategory> items) {
        context = c;
        this.items = items;
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The first row starts highlighted before any tap.
        this.selectedPosition = 0;
    }

    class SubCategoryViewHolder extends RecyclerView.ViewHolder {
        private TextView iconView, nameView;
        private View selectedIndicator;

        SubCategoryViewHolder(View view) {
            super(view);
            iconView = (TextView) view.findViewById(R.id.tv_sub_cat_ic);
            nameView = (TextView) view.findViewById(R.id.tv_sub_cat);
            selectedIndicator = view.findViewById(R.id.v_sub_cat_selected);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is called without a null check, so it must be set before any
                    // row can be tapped. The position may be NO_POSITION during an update.
                    listener.onSubCategoryClick(view, getAdapterPosition());
                }
            });
        }
    }

    @Override
    public void onBindViewHolder(SubCategoryViewHolder holder, int position) {
        SubCategory sub = items.get(position);
        // Position 4 gives 4 % 3 = 1, the second glyph; position 3 wraps back to the first.
        holder.iconView.setText(context.getResources().getString(iconResIds[position % 3]));
        holder.nameView.setText(sub.getName());

        // Only the row whose bound position equals the stored index is styled as selected; an
        // index outside the list highlights none.
        boolean isSelected = (position == selectedPosition);

        // The row background is changed in place. Both the fill and the stroke are reset on every
        // bind, so a recycled row never keeps the selected style. The drawable is mutated first so
        // the change does not reach other rows.
        GradientDrawable drawable = (GradientDrawable) holder.iconView.getBackground().mutate();
        drawable.setColor(ContextCompat.getColor(context, android.R.color.transparent));
        if (isSelected) {
            drawable.setStroke(2, ContextCompat.getColor(context, R.color.white));
            holder.iconView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            drawable.setStroke(2, ContextCompat.getColor(context, R.color.sub_cat_unselected));
            holder.iconView.setTextColor(ContextCompat.getColor(context, R.color.sub_cat_unselected));
            holder.nameView.setTextColor(ContextCompat.getColor(context, R.color.sub_cat_unselected));
            holder.selectedIndicator.setVisibility(View.GONE);
        }
        // The name's style argument follows the selection: 1 when selected, 0 otherwise. The icon
        // always gets 0.
        CommonUtil.applyFont(context, holder.nameView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CATEGORY_FONT, (isSelected ? 1 : 0));
        CommonUtil.applyFont(context, holder.iconView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CATEGORY_FONT, 0);
    }

    @Override
    public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.category_sub_cat_row, parent, false);
        SubCategoryViewHolder holder = new SubCategoryViewHolder(v);
        return holder;
    }

    public void setOnSubCategoryClickListener(OnSubCategoryClickListener listener) {
        this.listener = listener;
    }

    /**
     * Any value is accepted. The full refresh rebinds both the old and the new selected rows.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
