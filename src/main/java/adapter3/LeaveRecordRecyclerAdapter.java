/*
 * Binds the same row layout and Question fields as the ListView adapter, but for a RecyclerView.
 * onCreateViewHolder inflates a row, and its holder finds the four text views once;
 * onBindViewHolder then fills them for each position. A points value of 0, 1 or 2 selects the
 * monthName background drawable and the status text color.
 */
package adapter3;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;

import model.Question;

import java.util.List;

public class LeaveRecordRecyclerAdapter extends RecyclerView.Adapter<LeaveRecordRecyclerAdapter.LeaveRecordRecyclerHolder> {
    LayoutInflater inflater;
    List<Question> items;

    public LeaveRecordRecyclerAdapter(Context context, List<Question> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public void onBindViewHolder(LeaveRecordRecyclerHolder holder, int position) {
        // The date view gets the prompt and explanation joined by " - ", so prompt "A" and
        // explanation "B" show as "A - B".
        String name = this.items.get(position).getPrompt() + " - " + this.items.get(position).getExplanation();
        String status = this.items.get(position).getOptionC();
        String batch_name = this.items.get(position).getOptionE();
        holder.dateView.setText(name);
        holder.statusView.setText(status);
        holder.monthNameView.setText(this.items.get(position).getCorrectOption());
        holder.batchNameView.setText(batch_name);
        if (this.items.get(position).getPoints() == 0) {
            holder.monthNameView.setBackgroundResource(R.drawable.yellow_state);
            holder.statusView.setTextColor(Color.parseColor("#cc9327"));
        } else if (this.items.get(position).getPoints() == 1) {
            holder.monthNameView.setBackgroundResource(R.drawable.green_state);
            holder.statusView.setTextColor(Color.parseColor("#33af8a"));
        } else if (this.items.get(position).getPoints() == 2) {
            holder.monthNameView.setBackgroundResource(R.drawable.red_state);
            holder.statusView.setTextColor(Color.parseColor("#e2453f"));
        }
    }

    @Override
    public LeaveRecordRecyclerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = this.inflater.inflate(R.layout.leave_record_row, parent, false);
        return new LeaveRecordRecyclerHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Looks up the four TextViews once per inflated row, so binding only sets text and colors.
     */
    static class LeaveRecordRecyclerHolder extends RecyclerView.ViewHolder {
        TextView batchNameView;
        TextView dateView;
        TextView monthNameView;
        TextView statusView;

        public LeaveRecordRecyclerHolder(View itemView) {
            super(itemView);
            this.dateView = (TextView) itemView.findViewById(R.id.date);
            this.statusView = (TextView) itemView.findViewById(R.id.status);
            this.batchNameView = (TextView) itemView.findViewById(R.id.batch_name);
            this.monthNameView = (TextView) itemView.findViewById(R.id.monthName);
        }
    }
}
