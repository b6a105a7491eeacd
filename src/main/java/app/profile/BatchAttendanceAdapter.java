/*
 * Shows each model.AttendanceBatch as a row with its batch name, a percentage label and a
 * ProgressBar whose fill drawable depends on the percentage. The constructor loads three progress
 * drawables once. onBindViewHolder parses the percentage string, sets the bar's progress and
 * label, and picks one of the three by threshold through newProgressDrawable, which gives each bar
 * its own copy. Clicks reach the listener registered with setOnItemClickListener, along with the
 * holder's adapter position.
 */
package app.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.util.List;

public class BatchAttendanceAdapter extends RecyclerView.Adapter<BatchAttendanceAdapter.BatchAttendanceViewHolder> {

    Context context;
    LayoutInflater inflater;
    public List<model.AttendanceBatch> items;
    // Indexed red, yellow, green
    private Drawable[] progressDrawables;

    private OnItemClickListener listener;
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public BatchAttendanceAdapter(Context context, List<model.AttendanceBatch> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
        progressDrawables = new Drawable[]{
                ContextCompat.getDrawable(context, R.drawable.attendance_progress_red),
                ContextCompat.getDrawable(context, R.drawable.attendance_progress_yellow),
                ContextCompat.getDrawable(context, R.drawable.attendance_progress_green)
        };
    }

    @Override
    public void onBindViewHolder(BatchAttendanceViewHolder holder, final int position) {
        // The percentage arrives as a string. A null value throws NullPointerException and a
        // non-numeric one throws NumberFormatException. The cast to int truncates, so "66.9" shows
        // progress 66.
        holder.progressBar.setProgress((int) Float.parseFloat(items.get(position).getPercentage()));
        holder.percentage.setText(items.get(position).getPercentage() + "%");
        holder.batchName.setText(items.get(position).getBatchName());
        float percentage = Float.parseFloat(items.get(position).getPercentage());

        // Thresholds use the unrounded float: "67" picks index 2, "66.9" and "34" pick index 1,
        // and "33.9" picks index 0.
        if (percentage>=67) {
            holder.progressBar.setProgressDrawable(newProgressDrawable(2));
        }else if (percentage>=34) {
            holder.progressBar.setProgressDrawable(newProgressDrawable(1));
        }else {
            holder.progressBar.setProgressDrawable(newProgressDrawable(0));
        }

        CommonUtil.applyFont(context,holder.percentage,CommonUtil.WidgetType.TEXTVIEW,CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyFont(context,holder.batchName,CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
    }

    private Drawable newProgressDrawable(int index) {
        // Drawables built from one constant state share that state, so a fresh instance is made
        // and mutated before use. Without this, bars sharing a drawable could show each other's
        // progress level.
        return progressDrawables[index].getConstantState().newDrawable(context.getResources()).mutate();
    }

    @Override
    public BatchAttendanceViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new BatchAttendanceViewHolder(inflater.inflate(R.layout.profile_attendance_row, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class BatchAttendanceViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;
        TextView batchName, percentage;

        public BatchAttendanceViewHolder(View view) {
            super(view);
            batchName = view.findViewById(R.id.batch_name);
            percentage = view.findViewById(R.id.attendance_percentage);
            progressBar = view.findViewById(R.id.attendance_progress);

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

    /**
     * Replacing the listener also affects rows already on screen, since each click reads this
     * field at the moment it happens.
     */
    public void setOnItemClickListener(BatchAttendanceAdapter.OnItemClickListener listener) {
        this.listener = listener;
    }
}
