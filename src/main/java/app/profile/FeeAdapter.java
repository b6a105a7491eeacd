/*
 * Lists model.FeePayment entries as rows from profile_fee_row, each with a "Date: " line, an
 * "Amount: " line and a status badge. onBindViewHolder fills the texts and hides the trailing
 * divider on the last row only. It styles the badge and text colours by status, falling back to
 * colours that FeeViewHolder captured from the freshly inflated layout. All three texts then go
 * through CommonUtil.applyFont with CALIBRI and NORMAL, and row clicks go to the listener field,
 * when non-null, with the adapter position.
 */
package app.profile;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import model.FeePayment;

import java.util.List;

public class FeeAdapter extends RecyclerView.Adapter<FeeAdapter.FeeViewHolder> {

    Context context;
    LayoutInflater inflater;
    public List<FeePayment> items;

    /**
     * Scratch slot overwritten by each bind; only its value at the moment of setBackground
     * matters.
     */
    private Drawable background;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public FeeAdapter(Context context, List<FeePayment> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(FeeViewHolder holder, final int position) {
        // String concatenation turns a null date or amount into the text "null" instead of
        // throwing.
        holder.date.setText("Date: " + items.get(position).getDate());
        holder.amount.setText("Amount: " +items.get(position).getAmount());
        holder.status.setText(items.get(position).getStatus());
        // Example: with 4 items, only position 3 hides its divider. The else branch shows it again
        // for holders recycled from the last row.
        if(position == items.size()-1){
            holder.dividerEnd.setVisibility(View.GONE);
        }else{
            holder.dividerEnd.setVisibility(View.VISIBLE);
        }
        // A null status throws. A status other than "Pending" or "Paid" restores the layout's text
        // colours and clears the badge background.
        if(items.get(position).getStatus().equalsIgnoreCase("Pending")){
            background = ContextCompat.getDrawable(context, R.drawable.profile_round_cornor_red);
            holder.date.setTextColor(Color.parseColor("#757575"));
            holder.amount.setTextColor(Color.parseColor("#757575"));
        } else if(items.get(position).getStatus().equalsIgnoreCase("Paid")){
            background = ContextCompat.getDrawable(context, R.drawable.profile_round_cornor_green_fee);
            holder.date.setTextColor(Color.parseColor("#999999"));
            holder.amount.setTextColor(Color.parseColor("#999999"));
        } else {
            background = null;
            holder.date.setTextColor(holder.defaultDateColors);
            holder.amount.setTextColor(holder.defaultAmountColors);
        }
        // Passing null removes any badge drawable left over from a previous item.
        holder.status.setBackground(background);

        CommonUtil.applyFont(context,holder.date,CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyFont(context,holder.amount,CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyFont(context,holder.status,CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
    }

    @Override
    public FeeViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new FeeViewHolder(inflater.inflate(R.layout.profile_fee_row, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class FeeViewHolder extends RecyclerView.ViewHolder {

        TextView date, amount, status;
        RelativeLayout rowParent;
        View dividerEnd;
        ColorStateList defaultDateColors, defaultAmountColors;

        public FeeViewHolder(View view) {
            super(view);

            rowParent=view.findViewById(R.id.row_parent);
            dividerEnd=view.findViewById(R.id.divider_end);
            date = view.findViewById(R.id.date);
            amount = view.findViewById(R.id.amount);
            status = view.findViewById(R.id.status);
            // These are captured in the constructor, before any bind has recoloured the views, so
            // they hold the layout's own colours for the fallback branch in onBindViewHolder.
            defaultDateColors = date.getTextColors();
            defaultAmountColors = amount.getTextColors();

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
