/*
 * Shows one row per month in a RecyclerView, each with a month name and a percentile text, and
 * opens the day-level attendance screen when a row is tapped. The hosting context must be a
 * ViewMonthlyAttendance, because the tap handler reads its year field and passes it along with the
 * month number.
 */
package adapter3;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.ViewAttendance;
import com.pelriTro.android.gtaMyTestPrep.classes.ViewMonthlyAttendance;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import model.Media;

public class AttendanceAdapter extends RecyclerView.Adapter<AttendanceAdapter.AttendanceViewHolder> {

    Context context;
    List<Media> items;
    LayoutInflater inflater;

    public AttendanceAdapter(Context context, List<Media> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void onBindViewHolder(AttendanceViewHolder viewHolder, int position) {
        // Each Media item is used as a pair of strings: its url carries the English month name and
        // its title carries the percentile text shown beside it.
        viewHolder.monthName.setText(items.get(position).getUrl());
        viewHolder.percentile.setText(items.get(position).getTitle());
        // A tap opens the day calendar of that month (the month text is its English name) and the year shown.
        int month = Arrays.asList(new DateFormatSymbols(Locale.ENGLISH).getMonths()).indexOf(items.get(position).getUrl()) + 1;
        // The month number is the zero-based index in the English month list plus one, so "March"
        // gives 2 + 1 = 3, while a name not in that list gives -1 + 1 = 0. The cast fails on tap
        // if the context is not a ViewMonthlyAttendance.
        viewHolder.itemView.setOnClickListener(v -> context.startActivity(new Intent(context, ViewAttendance.class)
                .putExtra("month", month).putExtra("year", ((ViewMonthlyAttendance) context).year)));
    }

    @Override
    public AttendanceViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = inflater.inflate(R.layout.view_monthly_attendance_list_row, viewGroup, false);

        return new AttendanceViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public long getItemId(int i) {
        return i;
    }

    static class AttendanceViewHolder extends RecyclerView.ViewHolder {
        TextView monthName;
        TextView percentile;

        public AttendanceViewHolder(View itemView) {
            super(itemView);
            monthName = itemView.findViewById(R.id.month_name);
            percentile = itemView.findViewById(R.id.percentile);

        }
    }
}
