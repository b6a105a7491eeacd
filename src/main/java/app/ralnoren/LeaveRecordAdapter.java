/*
 * Shows leave records in a RecyclerView, reading every row from one static list that addRecord
 * appends to. Binding gives each row a badge colour that rotates by position, puts the record's
 * date in the title with its first character in the badge, shows the status line when it is
 * non-empty, and picks the right-hand area from the record's int title code. Code 0 shows a
 * "Request PPT" button, and codes 1, 2 and 3 show coloured "Requested", "Accepted" or "Rejected"
 * text instead. Taps on that button are passed to the listener given through setClickListener.
 */
package app.ralnoren;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;

import java.util.ArrayList;
import java.util.List;

public class LeaveRecordAdapter extends RecyclerView.Adapter<LeaveRecordAdapter.LeaveViewHolder>{

    /**
     * Static, so every instance of this adapter and any other code using the field share one list.
     * Records added through one adapter appear in all of them.
     */
    public static List<RecordItem> leaveRecords=new ArrayList<>();

    Context context;
    LayoutInflater inflater;
    LeaveClickListener clickListener;

    public LeaveRecordAdapter(Context context)
    {
        this.context=context;
        inflater=LayoutInflater.from(context);
    }

    public void addRecord(RecordItem record)
    {
        leaveRecords.add(record);
        // notifyDataSetChanged rebinds every visible row, not only the appended one.
        notifyDataSetChanged();
    }


    @Override
    public void onBindViewHolder(final LeaveViewHolder holder, final int position) {

        // Position mod 3 picks the badge, so rows 0, 3 and 6 are orange, rows 1 and 4 are purple,
        // and rows 2 and 5 are maroon. The initial value only matters if no branch matches.
        int circleDrawable =R.drawable.circle_orange_tests;

        if(position%3 == 0)
            circleDrawable=R.drawable.circle_orange_tests;
        else if(position%3 == 1)
            circleDrawable = R.drawable.circle_purple_tests;
        else if(position%3 == 2)
            circleDrawable =R.drawable.circle_maroon_tests;

        holder.circleText.setBackgroundResource(circleDrawable);

        holder.titleView.setText(leaveRecords.get(position).getDate());
        // An empty date shows "R" in the badge, and otherwise its first character appears, so "12
        // Mar" gives "1". getDate must not be null, because isEmpty is called on it.
        holder.circleText.setText(leaveRecords.get(position).getDate().isEmpty()?"R":""+leaveRecords.get(position).getDate().charAt(0));

        holder.dateView.setText(leaveRecords.get(position).getStatus());
        // The status line collapses with GONE when the status is empty, so the row closes up.
        // getStatus must not be null.
        holder.dateView.setVisibility(leaveRecords.get(position).getStatus().isEmpty()?View.GONE:View.VISIBLE);

        // The score line is never used in this list, so it is hidden on every bind.
        holder.scoreView.setVisibility(View.GONE);



        // Each of codes 0 to 3 sets both the button and the status text, which matters because
        // holders are recycled from other rows. A code outside 0–3 leaves both as the previous row
        // left them.
        if(leaveRecords.get(position).getTitle()==0)
        {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText("Request PPT");
            holder.statusText.setVisibility(View.GONE);
        }else if(leaveRecords.get(position).getTitle()==1)
        {
            holder.actionButton.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText("Requested");
            holder.statusText.setTextColor(Color.parseColor("#d6ae3b"));
        }else if(leaveRecords.get(position).getTitle()==2)
        {
            holder.actionButton.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText("Accepted");
            holder.statusText.setTextColor(Color.parseColor("#5ebe6e"));
        }else if(leaveRecords.get(position).getTitle()==3)
        {
            holder.actionButton.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText("Rejected");
            holder.statusText.setTextColor(Color.parseColor("#ff0000"));
        }

        // A fresh listener is set on every bind. It reads getAdapterPosition at tap time, so the
        // reported index matches the row's current place even after the list shifts. Taps do
        // nothing while no listener is set.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) clickListener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public LeaveViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false gives the row its layout params from the
        // RecyclerView, which adds the view itself.
        View view = inflater.inflate(R.layout.leave_record_row_new, parent, false);
        LeaveViewHolder holder = new LeaveViewHolder(view);
        return holder;

    }

    //receives clicks on a row's action button
    public interface LeaveClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Caches the row's views once per inflation so binding does no lookups.
     */
    public class LeaveViewHolder extends RecyclerView.ViewHolder {
        TextView circleText, titleView, scoreView, dateView,statusText;
        Button actionButton;
        public LeaveViewHolder(View itemView) {
            super(itemView);
            circleText = (TextView) itemView.findViewById(R.id.circle);
            titleView = (TextView) itemView.findViewById(R.id.tv_title);
            scoreView = (TextView) itemView.findViewById(R.id.tv_score);
            dateView = (TextView) itemView.findViewById(R.id.tv_date);
            statusText=(TextView)itemView.findViewById(R.id.take_test_text);
            actionButton = (Button) itemView.findViewById(R.id.take_test_btn);
        }
    }

    /**
     * The listener can be set after rows are bound, because each click reads this field at the
     * moment it happens.
     */
    public void setClickListener(LeaveClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return leaveRecords.size();
    }
}
