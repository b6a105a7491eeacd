/*
 * Shows each question as a numbered circle in a RecyclerView, draws at most one position in a
 * highlighted style and passes taps to a registered listener. The selection is kept as a flag plus
 * a position. selectPosition sets both and redraws every row, and onBindViewHolder picks the
 * drawable and text colour from them. A tap goes from the view holder's click handler to the
 * OnQuestionClickListener with that row's adapter position.
 */
package questions;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import model.Question;

import java.util.List;

public class QuestionNumberAdapter extends RecyclerView.Adapter<QuestionNumberAdapter.QuestionViewHolder> {

    /**
     * While this is false, no row is drawn as selected, including the one at selectedPosition.
     */
    private boolean hasSelection;
    Drawable circleBackground;
    /**
     * Starts at 0, so an adapter built with hasSelection true highlights the first question until
     * selectPosition is called.
     */
    private int selectedPosition = 0;
    LayoutInflater inflater;
    OnQuestionClickListener listener;
    Context context;

    List<Question> questions;

    public QuestionNumberAdapter(Context context,List<Question> questions,boolean hasSelection){
        this.questions=questions;
        this.hasSelection=hasSelection;
        this.context=context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Turns the selection on even if the constructor got false, and rebinds all rows so the old
     * highlight is cleared as well as the new one drawn.
     */
    public void selectPosition(int position){
        hasSelection= true;
        selectedPosition = position;
        notifyDataSetChanged();
    }

    public class QuestionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView circleView;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            circleView = itemView.findViewById(R.id.ques_circle);
            circleView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored while no listener is set; the position is read at click time, so it
            // reflects later rebinds.
            if(listener!=null)
            listener.onItemClick(v,getAdapterPosition());

        }
    }
    public interface OnQuestionClickListener{
        void onItemClick(View v,int pos);
    }

    public void setOnQuestionClickListener(OnQuestionClickListener listener){
        this.listener=listener;
    }

    @Override
    public QuestionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.question_numbers_row,parent,false);
        QuestionViewHolder holder = new QuestionViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(QuestionViewHolder holder, int position) {
        // Both checks are needed, because with hasSelection false, position 0 would still match
        // the default selectedPosition.
        if(position==selectedPosition && hasSelection){
            CommonUtil.log(CommonUtil.LogLevel.ERROR,"Position",position+" isSelected if="+questions.get(position).isSelected());
            circleBackground= androidx.core.content.ContextCompat.getDrawable(context,
                    R.drawable.question_selected_circle);
            holder.circleView.setTextColor(context.getResources()
                    .getColor(R.color.white));
        }
        else{
            CommonUtil.log(CommonUtil.LogLevel.ERROR,"Position",position+" isSelected else="+questions.get(position).isSelected());
            circleBackground= androidx.core.content.ContextCompat.getDrawable(context, R.drawable.question_no_selector);
            holder.circleView.setTextColor(context.getResources().getColorStateList(R.drawable.question_no_text_selector));


        }
        holder.circleView.setBackground(circleBackground);
        // Labels are one-based, so position 0 shows "1".
        holder.circleView.setText(""+(position+1));
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }
}
