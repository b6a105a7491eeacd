/*
 * Binds a list of ScoreEntry items to RecyclerView rows. Each row gets a coloured side strip, plus
 * either an Upcoming or Expired label or an arrow, chosen by the entry's points value. Each view
 * holder looks up its child views once and sends clicks on the row container to the optional
 * OnItemClickListener, passing the clicked view and the holder's adapter position. The list is
 * held by reference, and its size is what getItemCount reports.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import model.ScoreEntry;

import java.util.List;

public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.CourseViewHolder> {

    List<ScoreEntry> courses;
    Context context;
    /**
     * Six colours are resolved once in the constructor, and binding picks one of them by position
     * modulo 6.
     */
    int[] rowColors;

    /**
     * Stays null until setOnItemClickListener is called, and row clicks are ignored while it is
     * null.
     */
    OnItemClickListener listener;

    public CourseListAdapter(Context context, List<ScoreEntry> courses) {
        this.courses = courses;
        this.context = context;
        rowColors = new int[] {
                ContextCompat.getColor(context, R.color.red),
                ContextCompat.getColor(context, R.color.yellow),
                ContextCompat.getColor(context, R.color.green),
                ContextCompat.getColor(context, R.color.purple),
                ContextCompat.getColor(context, R.color.blue),
                ContextCompat.getColor(context, R.color.dark_gray),
        };
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.courses_list_row, null);
        return new CourseViewHolder(view);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(CourseViewHolder holder, int position) {

        // Colours repeat every six rows, so position 7 gives 7 % 6 = 1, the yellow entry.
        holder.sideView.setBackgroundColor(rowColors[position % 6]);
        holder.titleView.setText(courses.get(position).getDate());
        holder.dateView.setText(courses.get(position).getStatus());

        // check for upcoming or expired
        if (courses.get(position).getPoints() == 1) {
            holder.statusView.setText("Upcoming");
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.green));
            holder.statusView.setVisibility(View.VISIBLE);
        } else if (courses.get(position).getPoints() == 2) {
            holder.statusView.setText("Expired");
            holder.statusView.setVisibility(View.VISIBLE);
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.red));
        } else {
            if (courses.get(position).getPoints() == 0) {
                holder.arrowView.setVisibility(View.VISIBLE);
                holder.statusView.setVisibility(View.GONE);
                holder.statusView.setText("");
            }
            // Returning here skips the arrow-hiding line below, which only the two labelled cases
            // reach.
            return;
        }
        holder.arrowView.setVisibility(View.GONE);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return courses.size();
    }
    
    public class CourseViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, dateView, statusView;
        ImageView arrowView;
        RelativeLayout rowView;
        View sideView;

        public CourseViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.courses_title);
            dateView = itemView.findViewById(R.id.course_date);
            statusView = itemView.findViewById(R.id.status);
            arrowView = itemView.findViewById(R.id.courses_arrow);
            sideView = itemView.findViewById(R.id.courses_sideview);

            rowView = itemView.findViewById(R.id.courses_row);
            rowView.setOnClickListener(this::onRowClick);
        }

        /**
         * The position is read when the click happens, so it reflects the row's current place in
         * the adapter rather than the place it had when the holder was created.
         */
        private void onRowClick(View v) {
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }
}
