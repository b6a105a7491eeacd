/*
 * Shows plans as rows with a name, a price, an arrow glyph and a variable number of description
 * lines. Each bind rebuilds the description rows from the plan's string array. Taps are passed
 * with the adapter position to an optional listener.
 */
package app.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import data.PlanPricing;

import java.util.List;

public class PlanPricingAdapter extends RecyclerView.Adapter<PlanPricingAdapter.PricingViewHolder> {

    private Context context;
    private List<PlanPricing> items;
    private final LayoutInflater inflater;
    private OnPlanClickListener listener;
    /**
     * Holds only the most recently inflated description row; each row also belongs to the
     * container it was added to.
     */
    private View descRow;

    public interface OnPlanClickListener {
        public void onPlanClick(View v, int position);
    }

    public PlanPricingAdapter(Context context, List<PlanPricing> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public class PricingViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, pricingView, arrowView;
        private LinearLayout descContainer;

        public PricingViewHolder(View v) {
            super(v);

            nameView = (TextView) v.findViewById(R.id.tv_name);
            pricingView = (TextView) v.findViewById(R.id.tv_pricing);
            arrowView = (TextView) v.findViewById(R.id.tv_pricing_arrow);
            descContainer = (LinearLayout) v.findViewById(R.id.ln_desc);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The position can be NO_POSITION during an adapter update.
                        listener.onPlanClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * Clears the container first, because a recycled holder still holds the previous plan's lines;
     * an empty array leaves it empty. For three descriptions it inflates three rows, and each gets
     * its font before it is added.
     */
    private void populateDescription(LinearLayout descContainer, String[] descList) {
        descContainer.removeAllViews();
        for (String desc : descList) {
            // Inflated with no parent, so the row root's XML layout parameters are dropped and the
            // container supplies default ones on addView.
            descRow = LayoutInflater.from(this.context).inflate(R.layout.category_desc_text_row, null);
            TextView descText = (TextView) descRow.findViewById(R.id.tv_desc);
            descText.setText(desc);
            CommonUtil.applyFont(this.context, descText, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);
            descContainer.addView(descRow);
        }
    }

    /**
     * Each bind inflates the plan's description rows again rather than reusing the existing ones.
     */
    @Override
    public void onBindViewHolder(PricingViewHolder holder, int position) {
        PlanPricing plan = items.get(position);
        holder.nameView.setText(plan.getName());
        holder.pricingView.setText(plan.getPrice());
        populateDescription(holder.descContainer, plan.getDescriptions());

        CommonUtil.applyFont(context, holder.nameView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
        CommonUtil.applyFont(context, holder.pricingView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 1);
        CommonUtil.applyFont(context, holder.arrowView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CATEGORY_FONT, 0);
    }

    @Override
    public PricingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.category_plan_pricing_row, parent, false);
        PricingViewHolder holder = new PricingViewHolder(v);
        return holder;
    }

    public void setOnPlanClickListener(OnPlanClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
