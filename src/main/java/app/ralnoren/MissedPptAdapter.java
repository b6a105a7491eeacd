/*
 * Lists missed records in a RecyclerView from a static list that every instance shares. Each bound
 * row gets a badge colour from position mod 3, the record's date as title and its first character
 * in the badge, and the status line when that is non-empty. The record's int title code chooses
 * between a "Request PPT" button (0) and coloured "Requested", "Accepted" or "Rejected" text (1,
 * 2, 3). Button taps go to the listener registered with setClickListener, together with the row's
 * current adapter position.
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

public class MissedPptAdapter extends RecyclerView.Adapter<MissedPptAdapter.MissedPptViewHolder>{

    /**
     * Shared across all instances because it is static. Whatever fills this list decides what
     * every MissedPptAdapter shows, and rows appear only after the adapter is notified.
     */
    public static List<RecordItem> missedRecords=new ArrayList<>();

    LayoutInflater inflater;
    MissedPptClickListener clickListener;

    public MissedPptAdapter(Context context)
    {
        // Only the inflater is kept, and no Context field is stored.
        inflater=LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(final MissedPptViewHolder holder, final int position) {

        int circleDrawable=R.drawable.circle_orange_tests;


        // This is the same three-way rotation as the leave list, so positions 0, 1 and 2 map to
        // orange, purple and maroon, and position 4 gives 4 % 3 = 1, which is purple.
        if(position%3 == 0)
            circleDrawable = R.drawable.circle_orange_tests;
        else if(position%3 == 1)
            circleDrawable = R.drawable.circle_purple_tests;
        else if(position%3 == 2)
            circleDrawable = R.drawable.circle_maroon_tests;

        holder.circleText.setBackgroundResource(circleDrawable);

        holder.titleView.setText(missedRecords.get(position).getDate());
        // An empty date falls back to "R", and otherwise the first character is shown. A null date
        // throws, because isEmpty is called on it.
        holder.circleText.setText(missedRecords.get(position).getDate().isEmpty()?"R":""+missedRecords.get(position).getDate().charAt(0));

        holder.dateView.setText(missedRecords.get(position).getStatus());
        // Hidden when the status string is empty. A null status throws here.
        holder.dateView.setVisibility(missedRecords.get(position).getStatus().isEmpty()?View.GONE:View.VISIBLE);

        holder.scoreView.setVisibility(View.GONE);



        // Every branch sets the button and the status text together, so a recycled row does not
        // keep the previous record's state. Codes other than 0–3 change neither view.
        if(missedRecords.get(position).getTitle()==0)
        {
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setText("Request PPT");
            holder.statusText.setVisibility(View.GONE);
        }else if(missedRecords.get(position).getTitle()==1)
        {
            holder.actionButton.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText("Requested");
            holder.statusText.setTextColor(Color.parseColor("#d6ae3b"));
        }else if(missedRecords.get(position).getTitle()==2)
        {
            holder.actionButton.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText("Accepted");
            holder.statusText.setTextColor(Color.parseColor("#5ebe6e"));
        }else if(missedRecords.get(position).getTitle()==3)
        {
            holder.actionButton.setVisibility(View.GONE);
            holder.statusText.setVisibility(View.VISIBLE);
            holder.statusText.setText("Rejected");
            holder.statusText.setTextColor(Color.parseColor("#ff0000"));
        }

        // The listener is replaced on each bind and asks the holder for its position when tapped,
        // not the bound position. If no listener is registered, the tap is ignored.
        holder.actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) clickListener.onItemClick(view, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public MissedPptViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row uses missed_ppt_record_row, whose view ids match the ones looked up in the
        // holder below.
        View view = inflater.inflate(R.layout.missed_ppt_record_row, parent, false);
        MissedPptViewHolder holder = new MissedPptViewHolder(view);
        return holder;

    }

    //receives clicks on a row's action button
    public interface MissedPptClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Package-private, unlike the leave adapter's holder, so code outside this package cannot name
     * it.
     */
    class MissedPptViewHolder extends RecyclerView.ViewHolder {
        TextView circleText, titleView, scoreView, dateView,statusText;
        Button actionButton;
        public MissedPptViewHolder(View itemView) {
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
     * Taps read this field when they happen, so setting it late still takes effect.
     */
    public void setClickListener(MissedPptClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return missedRecords.size();
    }
}
