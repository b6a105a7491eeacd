/*
 * Shows a row of 1-based question numbers for a list of Question objects. Each number is drawn as
 * a highlighted circle with white text when its isSelected flag is set, and as a plain circle in
 * the header color otherwise. Taps on the number text, not on the whole row, are passed to the
 * NumberClickListener with the adapter position. Selection state is read from the Question objects
 * on every bind, so callers update those flags and notify the adapter to move the highlight.
 */
package com.pelriTro.android.gtaMyTestPrep.barCodeScanDetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import model.Question;

import java.util.List;

public class QuestionNumberAdapter extends RecyclerView.Adapter<QuestionNumberAdapter.NumberViewHolder> {

    public interface NumberClickListener {
        void onNumberClicked(View v, int pos);
    }

    private int currentIndex = 0;
    List<Question> items;
    LayoutInflater inflater;
    private boolean showSelection;
    NumberClickListener numberClickListener;
    /**
     * Reassigned on every bind, so it only ever holds the background of the most recently bound
     * row.
     */
    Drawable selectedBackground;
    Context context;

    @Override
    public void onBindViewHolder(NumberViewHolder h, int i) {
        if (items.get(i).isSelected()) {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Position", i + " isSelected if=" + items.get(i).isSelected());

            selectedBackground = ContextCompat.getDrawable(context, R.drawable.question_selected_circle);
            h.numberText.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "Position", i + " isSelected else=" + items.get(i).isSelected());

            selectedBackground = ContextCompat.getDrawable(context, R.drawable.question_no_selector);
            h.numberText.setTextColor(context.getResources().getColor(R.color.header_color));
        }
        h.numberText.setBackground(selectedBackground);
        // Numbers are shown 1-based: position 0 displays "1" and position 9 displays "10".
        h.numberText.setText("" + (i + 1));
    }

    public class NumberViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView numberText;

        public NumberViewHolder(View itemView) {
            super(itemView);
            numberText = itemView.findViewById(R.id.ques_circle);
            // Only the number text listens for clicks; taps elsewhere in the row do nothing.
            numberText.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (numberClickListener != null) {
                numberClickListener.onNumberClicked(v, getAdapterPosition());

            }
        }
    }

    @Override
    public NumberViewHolder onCreateViewHolder(ViewGroup p, int t) {
        View v = inflater.inflate(R.layout.question_numbers_row, p, false);

        return new NumberViewHolder(v);
    }


    public QuestionNumberAdapter(Context context, List<Question> list, boolean showSelection) {
        this.items = list;
        this.showSelection = showSelection;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setNumberClickListener(NumberClickListener l) {
        numberClickListener = l;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


}
