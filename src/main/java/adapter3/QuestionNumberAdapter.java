/*
 * Shows numbered question circles, one per Account in the list, and highlights at most one of
 * them. The selected flag and selectedPosition decide the highlight in onBindViewHolder.
 * selectItem changes both and rebinds every circle, while a tap only reports its position to the
 * QuestionClickListener.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import model.Account;

import java.util.List;

public class QuestionNumberAdapter extends RecyclerView.Adapter<QuestionNumberAdapter.QuestionNumberViewHolder> {

    Context context;
    List<Account> items;
    LayoutInflater inflater;
    /**
     * Starts at 0, so an adapter built with status true highlights the first circle until
     * selectItem moves the highlight.
     */
    private int selectedPosition = 0;
    private boolean selected;
    QuestionClickListener clickListener;
    Drawable selectedDrawable;

    public QuestionNumberAdapter(Context context, List<Account> list, boolean status) {
        items = list;
        selected = status;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Moves the highlight to pos and redraws all rows. The old highlight clears because every
     * other row now takes the else branch.
     */
    public void selectItem(int pos)
    {
        selected = true;
        selectedPosition=pos;
        notifyDataSetChanged();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(QuestionNumberViewHolder holder, int position) {

        // Both conditions are needed: with selected false, no circle is highlighted, not even the
        // one at selectedPosition.
        if(position == selectedPosition && selected){
            CommonUtil.log(CommonUtil.LogLevel.ERROR,"Position", position+" isSelected if="+items.get(position).isVerified());
            selectedDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.question_selected_circle);
            holder.numberView.setTextColor(context.getResources().getColor(R.color.white));
        }else {
            CommonUtil.log(CommonUtil.LogLevel.ERROR,"Position", position+" isSelected else="+items.get(position).isVerified());
            selectedDrawable = androidx.core.content.ContextCompat.getDrawable(context, R.drawable.question_no_selector);
            // Unselected circles use a color state list, so their text color follows the view's
            // state instead of a fixed white.
            holder.numberView.setTextColor(context.getResources().getColorStateList(R.drawable.question_no_text_selector));
        }
        holder.numberView.setBackground(selectedDrawable);
        // Labels are one-based: position 0 shows "1".
        holder.numberView.setText((position + 1) + "");
    }

    @Override
    public QuestionNumberViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.question_numbers_row, parent, false);
        return new QuestionNumberViewHolder(view);
    }

    public void setClickListener(QuestionClickListener itemClickListener) {
        clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class QuestionNumberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView numberView;

        public QuestionNumberViewHolder(View itemView){
            super(itemView);
            numberView = (TextView) itemView.findViewById(R.id.ques_circle);
            numberView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // With no listener set, taps are ignored.
            if(clickListener != null)
                clickListener.onNumberClick(view, getAdapterPosition());
        }
    }

    public interface QuestionClickListener{
        void onNumberClick(View view, int position);
    }
}
