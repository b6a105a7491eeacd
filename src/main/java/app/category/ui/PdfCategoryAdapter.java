/*
 * Shows a list of categories as rows, each with a text icon and a name, and passes row taps to a
 * listener. The caller gives the data through setItems and the listener through setListener.
 * RecyclerView then calls onCreateViewHolder to inflate rows and onBindViewHolder to style each
 * row by its lock status. Taps go from the holder's click handler to the adapter's listener field,
 * which the inner holder reads at tap time.
 */
package app.category.ui;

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

import java.util.ArrayList;
import java.util.List;

import data.Category;

public class PdfCategoryAdapter extends RecyclerView.Adapter<PdfCategoryAdapter.PdfCategoryViewHolder> {
    /**
     * Starts empty so getItemCount returns 0 until setItems is called.
     */
    private List<Category> items = new ArrayList<>();
    private OnPdfClickListener listener;

    public void setItems(List<Category> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(PdfCategoryViewHolder holder, int position) {
        Category item = items.get(position);
        holder.nameView.setText(item.getName());

        // mutate gives this row its own copy of the background state, so changing the stroke here
        // does not restyle other rows that share the same drawable resource.
        GradientDrawable drawable = (GradientDrawable) holder.iconView.getBackground().mutate();

        // Only a lock status of exactly 1 takes the locked style; any other value falls to the
        // else branch.
        if (item.getLockStatus() == 1) {
            // A zero-width stroke removes the outline, so locked rows have no border while other
            // rows get a 2-pixel one in the same colour.
            drawable.setStroke(0, Color.parseColor("#ff6969"));
            holder.iconView.setText(holder.itemView.getContext().getResources().getString(R.string.category_locked_icon));
            holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.category_locked_dull_col));
        } else {
            drawable.setStroke(2, Color.parseColor("#ff6969"));
            holder.iconView.setText(holder.itemView.getContext().getResources().getString(R.string.category_pdf_icon));
            holder.nameView.setTextColor(ContextCompat.getColor(holder.itemView.getContext(), R.color.black));
        }
    }

    @Override
    public PdfCategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_category_pdf_row, parent, false);
        return new PdfCategoryViewHolder(view);
    }

    public void setListener(OnPdfClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface OnPdfClickListener {
        void onItemClick(View view, int position);
    }

    public class PdfCategoryViewHolder extends RecyclerView.ViewHolder {
        TextView nameView;
        TextView iconView;
        ImageView backImageView;
        RelativeLayout parentLayout;


        public PdfCategoryViewHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.test_name);
            iconView = itemView.findViewById(R.id.icon);
            backImageView = itemView.findViewById(R.id.back_image);
            parentLayout = itemView.findViewById(R.id.parent);
            // Registered once per holder rather than on every bind, so the position is read when
            // the tap happens instead of being captured at bind time.
            itemView.setOnClickListener(this::onItemClicked);
        }

        private void onItemClicked(View view) {
            if (listener != null) {
                listener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
