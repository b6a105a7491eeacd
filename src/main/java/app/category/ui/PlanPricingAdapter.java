/*
 * Shows pricing plans as rows with a name, a price and a variable number of description lines, and
 * reports row taps to an optional listener. Binding fills the fixed views directly and rebuilds
 * the description container from the plan's string array on every bind. The tap handler is
 * attached during each bind and carries the position that row was bound at.
 */
package app.category.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.util.ArrayList;
import java.util.List;

import responses.PricingPlan;

public class PlanPricingAdapter extends RecyclerView.Adapter<PlanPricingAdapter.PlanPricingViewHolder> {
    private OnPlanClickListener listener;
    private List<PricingPlan> plans = new ArrayList<>();

    /**
     * Does nothing when no listener has been set.
     */
    private void onItemClick(int position, View view) {
        if (listener != null) {
            listener.onItemClick(view, position);
        }
    }

    private void populateDescriptions(LinearLayout linearLayout, String[] descriptions, Context context) {
        // Rows are recycled, so lines added for an earlier plan must be removed first, or they
        // would pile up under the new plan's lines; an empty array leaves the container empty.
        linearLayout.removeAllViews();

        for (String description : descriptions) {
            // Inflating with a null parent returns the row's root view directly, and addView then
            // gives it the container's default layout params.
            View view = LayoutInflater.from(context).inflate(R.layout.category_desc_text_row, null);
            TextView descriptionView = view.findViewById(R.id.tv_desc);
            descriptionView.setText(description);
            CommonUtil.setFont(context, descriptionView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
            linearLayout.addView(view);
        }
    }

    @Override
    public void onBindViewHolder(PlanPricingViewHolder holder, int position) {
        PricingPlan plan = plans.get(position);
        holder.nameView.setText(plan.getName());
        holder.priceView.setText(plan.getPrice());
        populateDescriptions(holder.descriptionLayout, plan.getDescriptions(), holder.itemView.getContext());

        // Replaced on each bind so the callback's position matches the item this holder currently
        // shows.
        holder.itemView.setOnClickListener(v -> onItemClick(position, v));
    }

    @Override
    public PlanPricingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.new_category_plan_pricing_row, parent, false);
        return new PlanPricingViewHolder(view);
    }

    public void setListener(OnPlanClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    public static class PlanPricingViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameView;
        private final TextView priceView;
        private final LinearLayout descriptionLayout;

        public PlanPricingViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            priceView = itemView.findViewById(R.id.tv_pricing);
            descriptionLayout = itemView.findViewById(R.id.ln_desc);
        }
    }

    public interface OnPlanClickListener {
        void onItemClick(View view, int position);
    }
}
