/*
 * Shows exam levels as selectable rows, one of which is styled as selected, and reports taps with
 * the row position and the level id. The selection is kept in selectedPosition together with
 * references to the selected row's icon, name and indicator views. Binding styles every row from
 * selectedPosition. A tap first notifies the listener, then updateSelection restyles the previous
 * row and records the new one, the tapped row is restyled at once, and notifyDataSetChanged
 * rebinds all rows so the styles follow the new selectedPosition. setItems resets the selection to
 * the first row.
 */
package app.category.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;

import java.util.ArrayList;

import responses.ExamLevelResponse;

public class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.SubCategoryViewHolder> {
    private ArrayList<ExamLevelResponse.ExamLevelData> items = new ArrayList<>();
    /**
     * Icons repeat in a cycle of three by position, so position 4 uses 4 % 3 = 1, the second icon.
     */
    private final int[] iconResIds = {
            R.string.category_one_icon,
            R.string.category_two_icon,
            R.string.category_three_icon
    };
    OnSubCategoryActionListener listener;
    /**
     * Views of the row last marked selected, kept so updateSelection can restyle them directly
     * instead of waiting for a rebind.
     */
    private TextView selectedIconView, selectedNameView;
    private View selectedIndicatorView;
    private int selectedPosition;

    public void setItems(ArrayList<ExamLevelResponse.ExamLevelData> items) {
        this.items = items;
        // New data always starts with the first row selected.
        selectedPosition = 0;
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onBindViewHolder(SubCategoryViewHolder holder, @SuppressLint("RecyclerView") int position) {
        ExamLevelResponse.ExamLevelData item = items.get(position);
        holder.iconView.setText(holder.itemView.getContext().getResources().getString(iconResIds[position % iconResIds.length]));

        holder.nameView.setText(item.getName());
        GradientDrawable drawable = (GradientDrawable) holder.iconView.getBackground().mutate();

        // Clears any fill so that only the stroke colour marks the state.
        drawable.setColor(ContextCompat.getColor(holder.itemView.getContext(), android.R.color.transparent));

        // Before any tap, the views bound at position 0 are cached as the selected ones, which
        // matches the selectedPosition of 0 set by setItems.
        if (position == 0) {
            selectedIconView = holder.iconView;
            selectedNameView = holder.nameView;
            selectedIndicatorView = holder.indicatorView;
        }

        if(selectedPosition == position) {
            drawable.setStroke(2, ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.iconView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.indicatorView.setVisibility(View.VISIBLE);
        } else {
            drawable.setStroke(2, ContextCompat.getColor(holder.itemView.getContext(), R.color.sub_cat_unselected));
            holder.iconView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.sub_cat_unselected));
            holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.sub_cat_unselected));
            // INVISIBLE keeps the indicator's space, so unselected rows stay the same size as the
            // selected one.
            holder.indicatorView.setVisibility(View.INVISIBLE);
        }

        holder.itemView.setOnClickListener(view -> {
            Log.e("MARLOWE", "" + position);
            // The listener is called with no null check, so setListener must run before the user
            // can tap a row.
            listener.onSubCategoryClick(view, position, item.getId());

            updateSelection(position, holder.iconView, holder.nameView, holder.indicatorView, holder.itemView.getContext());

            drawable.setStroke(2, ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.iconView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.white));
            holder.indicatorView.setVisibility(View.VISIBLE);

            // Rebinding every row applies the style chosen by selectedPosition to all visible
            // rows, including any other holder that still shows the old selection.
            notifyDataSetChanged();
        });
    }

    @Override
    public SubCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.new_category_sub_cat_row, parent, false);
        return new SubCategoryViewHolder(view);
    }

    public void setListener(OnSubCategoryActionListener listener) {
        this.listener = listener;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateSelection(int position, TextView iconView, TextView nameView, View indicatorView, Context context) {
        // Reset the previously selected row to the unselected style
        if (selectedIconView != null && selectedNameView != null && selectedIndicatorView != null && position != selectedPosition) {
            try{
                GradientDrawable prevDrawable = (GradientDrawable) selectedIconView.getBackground();
                prevDrawable.setColor(ContextCompat.getColor(context , android.R.color.transparent));
                prevDrawable.setStroke(2, ContextCompat.getColor(context, R.color.sub_cat_unselected));
                selectedIconView.setTextColor(ContextCompat.getColor(context, R.color.sub_cat_unselected));
                selectedNameView.setTextColor(ContextCompat.getColor(context, R.color.sub_cat_unselected));
                selectedIndicatorView.setVisibility(View.GONE);
            }catch(Exception e){
                Log.e("MARLOWE", String.valueOf(e.getMessage()));
            }
        }

        selectedIconView = iconView;
        selectedNameView = nameView;
        selectedIndicatorView = indicatorView;
        selectedPosition = position;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class SubCategoryViewHolder extends RecyclerView.ViewHolder {
        private final TextView iconView;
        private final TextView nameView;
        private final View indicatorView;

        SubCategoryViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.tv_sub_cat_ic);
            nameView = itemView.findViewById(R.id.tv_sub_cat);
            indicatorView = itemView.findViewById(R.id.v_sub_cat_selected);
        }
    }

    public interface OnSubCategoryActionListener{
        void onSubCategoryClick(View view, int position, String id);
    }
}
