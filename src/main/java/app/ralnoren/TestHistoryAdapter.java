/*
 * Binds test records to rows of tutor_assigned_row. Each row gets a badge drawable chosen from its
 * marks level. When answered is 1 the row gets a rectangular badge and a line with score, question
 * count and time; otherwise it gets a circular badge. With showRequestButton true, each row shows
 * a request button or a status label depending on its type; otherwise the button shows only when
 * the question count is 2. Button taps go to the OnItemClickListener with the holder's current
 * position. The item list is static, so every adapter instance reads and writes the same list.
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

public class TestHistoryAdapter extends RecyclerView.Adapter<TestHistoryAdapter.TestHistoryViewHolder> {
    /**
     * Static, so the list outlives any single adapter and is shared by all of them; a caller that
     * reloads must clear it itself, as the fragment does for page 1.
     */
    public static List<TestHistoryItem> items = new ArrayList<>();
    LayoutInflater inflater;
    Context context;
    /**
     * Fixed at construction; selects which of the two button modes onBindViewHolder applies.
     */
    boolean showRequestButton;

    public TestHistoryAdapter(Context c,boolean showRequestButton){
        context=c;
        this.showRequestButton= showRequestButton;
        inflater = LayoutInflater.from(context);
    }
    /**
     * Appends and then redraws the whole list, so adding n items one by one triggers n full
     * rebinds.
     */
    public void addItem(TestHistoryItem item){
        items.add(item);
        notifyDataSetChanged();
    }
    @Override
    public void onBindViewHolder(final TestHistoryViewHolder holder, final int position) {
        // Badge text is the first character of the subtitle, or "R" when the subtitle is empty,
        // where charAt(0) would throw.
        holder.circleView.setText(items.get(position).getSubtitle().isEmpty() ? "R":items.get(position).getSubtitle().charAt(0)+"");
        if(items.get(position).answered==1){
            int marks=0;
            marks=items.get(position).getMarks();
            // Maps the marks level to a rectangle drawable: 0 and 1 give purple, 3 gives orange,
            // and 2 or any other value gives maroon. The same variable is then reused to hold the
            // resource id.
            switch (marks){
                case 0:
                case 1:
                    marks=R.drawable.rectangle_purple_tests;
                    break;
                case 3:
                    marks=R.drawable.rectangle_orange_tests;
                    break;
                case 2:
                default:
                    marks=R.drawable.rectangle_maroon_tests;
                    break;
            }
            holder.circleView.setBackgroundResource(marks);
            holder.titleView.setText(items.get(position).getSubtitle()+" (Subjective)");
            holder.scoreView.setVisibility(View.VISIBLE);
            int t=items.get(position).getTimeLimit();
            holder.dateView.setText(items.get(position).getPhase());
            holder.dateView.setVisibility(View.VISIBLE);
            // t is in seconds
            int mins = (t % 3600) / 60;
            int secs = t % 60;
            int hours=(t/60)/60;
            String time=mins+" mins";
            if(hours>0){
                time=hours+" hour "+mins+" mins";
            }
            // getDuration and getStatus carry the max score and the question total, as the
            // fragment's parser fills them in.
            holder.scoreView.setText("Max Score :" + items.get(position).getDuration() + " | Ques " + items.get(position).getStatus() + " | Time " + time);
        }else {
            int marks = items.get(position).getMarks();
            // Same level-to-colour mapping as above, but with circle drawables for rows whose
            // answered flag is not 1.
            switch (marks) {
                case 0:
                case 1:
                    marks = R.drawable.circle_purple_tests;
                    break;
                case 3:
                    marks = R.drawable.circle_orange_tests;
                    break;
                case 2:
                default:
                    marks = R.drawable.circle_maroon_tests;
                    break;
            }
            holder.circleView.setBackgroundResource(marks);
            holder.titleView.setText(items.get(position).getSubtitle());
            holder.dateView.setText(items.get(position).getPhase());
            // An empty phase hides the line, so the row collapses instead of leaving a blank gap.
            holder.dateView.setVisibility(items.get(position).getPhase().isEmpty()?View.GONE:View.VISIBLE);
            holder.scoreView.setVisibility(View.GONE);
            holder.upcomingButton.setVisibility(View.GONE);
        }
        // In request mode, type 0 offers the "Request Test" button, and types 1, 2 and 3 replace
        // it with a coloured status label.
        if(showRequestButton){
            if(items.get(position).getType()==0){
                holder.takeTestButton.setVisibility(View.VISIBLE);
                holder.takeTestButton.setText("Request Test");
                holder.statusText.setVisibility(View.GONE);
            }else if(items.get(position).getType()==1){
                holder.takeTestButton.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText("Requested");
                holder.statusText.setTextColor(Color.parseColor("#d6ae3b"));
            }else if(items.get(position).getType()==2){
                holder.takeTestButton.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText("Accepted");
                holder.statusText.setTextColor(Color.parseColor("#5ebe6e"));
            }else if(items.get(position).getType()==3){
                holder.takeTestButton.setVisibility(View.GONE);
                holder.statusText.setVisibility(View.VISIBLE);
                holder.statusText.setText("Rejected");
                holder.statusText.setTextColor(Color.parseColor("#ff0000"));
            }
        }else {
            // Outside request mode the status label is left untouched, and the button appears only
            // for a question count of 2.
            holder.takeTestButton.setVisibility(items.get(position).getQuestionCount() == 2 ? View.VISIBLE : View.GONE);
        }
        // A new listener is set on every bind. It reads getAdapterPosition at click time, so the
        // reported position matches the row's current place even after the list has changed.
        holder.takeTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public TestHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the row's layout params are resolved.
        View view = inflater.inflate(R.layout.tutor_assigned_row, parent, false);
        return new TestHistoryViewHolder(view);
    }


    /**
     * Looks up the row's child views once per inflated row, so binding does not repeat
     * findViewById.
     */
    public class TestHistoryViewHolder extends RecyclerView.ViewHolder {
        TextView titleView,circleView,scoreView,dateView,statusText;
        Button takeTestButton,upcomingButton;
        public TestHistoryViewHolder(View itemView) {
            super(itemView);
            circleView=(TextView) itemView.findViewById(R.id.circle);
            titleView = (TextView)itemView.findViewById(R.id.tv_title);
            scoreView = (TextView)itemView.findViewById(R.id.tv_score);
            dateView = (TextView)itemView.findViewById(R.id.tv_date);
            statusText=(TextView) itemView.findViewById(R.id.take_test_text);
            takeTestButton=(Button) itemView.findViewById(R.id.take_test_btn);
            upcomingButton=(Button) itemView.findViewById(R.id.upcoming);
        }
    }

    OnItemClickListener  itemClickListener;

    /**
     * Can be set at any time; while it is null, button taps do nothing.
     */
    public  void  setOnItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener=itemClickListener;
    }
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
    @Override
    public int getItemCount() {
        return items.size();
    }


}
