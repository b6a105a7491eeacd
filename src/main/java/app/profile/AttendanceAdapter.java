/*
 * Binds a list of model.AttendanceItem entries to rows inflated from profile_all_attendance_row,
 * with one date text and one status text per row. onCreateViewHolder inflates a row, and the
 * AttendanceViewHolder looks up its views once. onBindViewHolder then fills them for a position:
 * it picks the status colour from the status text, the row background from the position, and a
 * bold style for row 0 with a normal style for every other row. Row clicks are forwarded, with the
 * adapter position, to the listener field when it is non-null.
 */
package app.profile;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.util.List;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder> {

    Context context;
    LayoutInflater inflater;
    public List<model.AttendanceItem> items;

    /**
     * Adapter-wide scratch slot for the drawable chosen in the latest bind. It is overwritten on
     * every call, so it holds no per-row state.
     */
    private Drawable background;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public AttendanceAdapter(Context context, List<model.AttendanceItem> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(AttendanceViewHolder holder, final int position) {
        holder.date.setText(items.get(position).getDate());
        holder.status.setText(items.get(position).getStatus());
        // Status matching ignores case, so "present" and "PRESENT" both take the first colour. A
        // null status throws NullPointerException at this equalsIgnoreCase check.
        if(items.get(position).getStatus().equalsIgnoreCase("Present")){
            holder.status.setTextColor(Color.parseColor("#0e8d64"));
        }else if(items.get(position).getStatus().equalsIgnoreCase("Leave")){
            holder.status.setTextColor(Color.parseColor("#e44146"));
        } else {
            holder.date.setTextColor(Color.parseColor("#444444"));
            holder.status.setTextColor(Color.parseColor("#444444"));
        }

        // The first row and every even row use the alternate shadow
        if((position >0 &&position % 2 == 0) || position <=0){
            background = ContextCompat.getDrawable(context, R.drawable.gradient_shadow2);
        } else {
            background = ContextCompat.getDrawable(context, R.drawable.gradient_shadow);
        }
        // Example: position 0 gets gradient_shadow2, 1 gets gradient_shadow, 2 gets
        // gradient_shadow2 and 3 gets gradient_shadow.
        holder.rowParent.setBackground(background);

        // Row 0 is drawn bold. Because holders are recycled, the else branch must set NORMAL
        // again, or a holder that once showed row 0 would stay bold.
        if (position==0) {
            CommonUtil.applyFont(context,holder.date, CommonUtil.WidgetType.TEXTVIEW,CommonUtil.FontType.CALIBRI,Typeface.BOLD);
            CommonUtil.applyFont(context,holder.status,CommonUtil.WidgetType.TEXTVIEW,CommonUtil.FontType.CALIBRI,Typeface.BOLD);
        }else {
            CommonUtil.applyFont(context,holder.date,CommonUtil.WidgetType.TEXTVIEW,CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
            CommonUtil.applyFont(context,holder.status,CommonUtil.WidgetType.TEXTVIEW,CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        }

    }

    @Override
    public AttendanceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new AttendanceViewHolder(inflater.inflate(R.layout.profile_all_attendance_row, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class AttendanceViewHolder extends RecyclerView.ViewHolder {

        LinearLayout rowParent;
        TextView date, status;
        View dividerEnd;

        public AttendanceViewHolder(View view) {
            super(view);
            rowParent=view.findViewById(R.id.row_parent);
            dividerEnd=view.findViewById(R.id.divider_end);
            date = view.findViewById(R.id.date);
            status = view.findViewById(R.id.status);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // getAdapterPosition is read when the click happens rather than captured
                        // at bind time, so the index reflects the item's current place in the
                        // adapter.
                        listener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }
}
