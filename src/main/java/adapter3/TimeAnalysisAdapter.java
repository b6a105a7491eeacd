/*
 * Shows per-question time analysis rows: the question number from minValue, the topic from unit,
 * the result from label, and a thumbs icon chosen by maxValue.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;

import java.util.List;

import model.Stat;

public class TimeAnalysisAdapter extends RecyclerView.Adapter<TimeAnalysisAdapter.TimeAnalysisViewHolder> {


    List<Stat> items;
    Context context;

    public TimeAnalysisAdapter(Context context, List<Stat> items) {

        this.context = context;
        this.items = items;
    }


    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(TimeAnalysisViewHolder holder, final int position) {
        // Prefixing "" turns the int into text; setText(int) would treat the number as a string
        // resource id, so 5 would be looked up as resource 5.
        holder.questionNumber.setText("" + items.get(position).getMinValue());
        holder.topicName.setText(items.get(position).getUnit());
        holder.resultText.setText(items.get(position).getLabel());
        // Reset to visible first because a recycled holder may have been hidden by the else
        // branch.
        holder.thumbsIcon.setVisibility(View.VISIBLE);
        // 0 shows thumbs down, 1 shows thumbs up, and any other value hides the icon; INVISIBLE
        // keeps its space so the row columns stay aligned.
        if (items.get(position).getMaxValue() == 0) {
            holder.thumbsIcon.setImageResource(R.drawable.thumbs_down);
        } else if (items.get(position).getMaxValue() == 1) {
            holder.thumbsIcon.setImageResource(R.drawable.thumbs_up);
        } else {
            holder.thumbsIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public TimeAnalysisViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.time_analysis_row, parent, false);

        return new TimeAnalysisViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class TimeAnalysisViewHolder extends RecyclerView.ViewHolder {

        TextView questionNumber, topicName, resultText;
        ImageView thumbsIcon;

        public TimeAnalysisViewHolder(View itemView) {
            super(itemView);
            questionNumber = (TextView) itemView.findViewById(R.id.ques_no);
            topicName = (TextView) itemView.findViewById(R.id.topic_name);
            resultText = (TextView) itemView.findViewById(R.id.result);
            thumbsIcon = (ImageView) itemView.findViewById(R.id.thumbsup_icon);
        }
    }


}
