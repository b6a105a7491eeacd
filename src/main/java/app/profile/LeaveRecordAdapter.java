/*
 * Binds model.LeaveRecord entries to rows from leave_record_row_profile, each showing a batch
 * name, a date line and a coloured pair driven by a numeric status code. onBindViewHolder writes
 * the month name into the view held as status and the status text into the view held as monthName.
 * For codes 0, 1 and 2 it then gives monthName a state background and status a matching text
 * colour. Every text view is passed to CommonUtil.applyFont with CALIBRI and NORMAL, and row
 * clicks reach the listener field, when non-null, with the adapter position.
 */
package app.profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.util.List;

public class LeaveRecordAdapter extends RecyclerView.Adapter<LeaveRecordAdapter.LeaveRecordViewHolder> {

    Context context;
    LayoutInflater inflater;
    public List<model.LeaveRecord> items;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public LeaveRecordAdapter(Context context, List<model.LeaveRecord> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(LeaveRecordViewHolder holder, final int position) {
        holder.batchName.setText(items.get(position).getBatchName());

        // The date and year are joined with " - ", and a null part appears as the text "null".
        holder.date.setText(items.get(position).getDate()+" - "+items.get(position).getYear());
        holder.status.setText(items.get(position).getMonthName());
        holder.monthName.setText(items.get(position).getStatus());
        // Each of codes 0, 1 and 2 sets both the background on monthName and the text colour on
        // status, so the two change together.
        if (items.get(position).getStatusCode()==0) {
            holder.monthName.setBackgroundResource(R.drawable.yellow_state);
            holder.status.setTextColor(Color.parseColor("#cc9327"));
        }else if (items.get(position).getStatusCode()==1) {
            holder.monthName.setBackgroundResource(R.drawable.green_state);
            holder.status.setTextColor(Color.parseColor("#33af8a"));
        }else if (items.get(position).getStatusCode()==2) {
            holder.monthName.setBackgroundResource(R.drawable.red_state);
            holder.status.setTextColor(Color.parseColor("#e2453f"));
        }

        CommonUtil.applyFont(context,holder.batchName,CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyFont(context,holder.date,CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyFont(context,holder.status,CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyFont(context,holder.monthName,CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
    }

    @Override
    public LeaveRecordViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new LeaveRecordViewHolder(inflater.inflate(R.layout.leave_record_row_profile, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class LeaveRecordViewHolder extends RecyclerView.ViewHolder {

        /**
         * These fields are used crosswise in onBindViewHolder: status shows the month name and
         * monthName shows the status.
         */
        TextView date, status, batchName, monthName;


        public LeaveRecordViewHolder(View view) {
            super(view);

            batchName = view.findViewById(R.id.batch_name);
            date = view.findViewById(R.id.date);
            monthName = view.findViewById(R.id.monthName);
            status = view.findViewById(R.id.status);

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
