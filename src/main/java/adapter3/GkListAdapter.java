/*
 * Shows a list of courses in which each course that carries a credential becomes a section header
 * and every other course becomes a row with a colored letter badge. The constructor builds
 * headerFlags, one flag per course, and getItemViewType turns each flag into view type 1 for a
 * header or 0 for a row. onCreateViewHolder inflates the matching layout, GkViewHolder finds only
 * that type's views, and onBindViewHolder fills them using the same flag. Taps go to the
 * GkClickListener with type 1 for View All and 2 for a row, so setClickListener has to be called
 * before the user can tap.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import model.Course;

import java.util.ArrayList;
import java.util.List;

public class GkListAdapter extends RecyclerView.Adapter<GkListAdapter.GkViewHolder> {
    Context context;
    List<Course> items;
    LayoutInflater inflater;
    /**
     * Only mode 1 shows the View All link on headers; any other value hides it.
     */
    int mode;
    /**
     * Parallel to items by index and written only by the constructor.
     */
    List<Boolean> headerFlags = new ArrayList<>();
    GkClickListener clickListener;

    public GkListAdapter(Context context, List<Course> coursesList, int intMode)
    {
        this.context = context;
        items = coursesList;
        mode = intMode;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // items that carry a credential are shown as section headers
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getCredential() != null)
                headerFlags.add(true);
            else headerFlags.add(false);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(GkViewHolder holder, int position) {
        // The header branch uses headingView and viewAllView, and the row branch uses
        // headingTextView and textHeadingView, because GkViewHolder finds only the views of the
        // layout its type inflated; the other pair stays null.
        if (headerFlags.get(position)) {
            holder.headingView.setText(items.get(position).getCredential().getTitle());
            holder.headingView.applyFont(CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
            holder.viewAllView.setText("View All");
            holder.viewAllView.applyFont(CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
            if(mode == 1)
                holder.viewAllView.setVisibility(View.VISIBLE);
            else holder.viewAllView.setVisibility(View.GONE);
        }
        else {
            // Badge example: a name starting with a letter or digit, such as "Algebra", shows "A",
            // while "#Maths" fails all three patterns and shows "M".
            String badgeLetter = "" + items.get(position).getName().charAt(0);
            holder.headingTextView.setText(items.get(position).getName());
            holder.headingTextView.applyFont(CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
            // the badge uses the second character when the name starts with a symbol
            if (badgeLetter.matches(".*[a-z].*") || badgeLetter.matches(".*[A-Z].*") || badgeLetter.matches(".*[0-9].*")) {
                badgeLetter = "" + items.get(position).getName().charAt(0);
            } else {
                badgeLetter = "" + items.get(position).getName().charAt(1);
            }
            holder.textHeadingView.setText(badgeLetter);
            // Badge colors cycle through six strips by adapter position, and header positions
            // count too: position 7 gives 7 % 6 = 1 and strip2.
            switch (position % 6) {
                case 0:
                    holder.textHeadingView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context,R.color.strip1));
                    break;
                case 1:
                    holder.textHeadingView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context,R.color.strip2));
                    break;
                case 2:
                    holder.textHeadingView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context,R.color.strip3));
                    break;
                case 3:
                    holder.textHeadingView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context,R.color.strip4));
                    break;
                case 4:
                    holder.textHeadingView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context,R.color.strip5));
                    break;
                case 5:
                    holder.textHeadingView.setBackgroundColor(androidx.core.content.ContextCompat.getColor(context,R.color.strip6));
                    break;
            }
            holder.textHeadingView.applyFont(CommonUtil.FontType.CALIBRI, Typeface.NORMAL);
        }
    }

    @Override
    public GkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout is the default, and view type 1 replaces it with the header layout.
        View view = inflater.inflate(R.layout.gk_list_row, parent, false);
        switch (viewType) {
            case 0:
                view = inflater.inflate(R.layout.gk_list_row,
                        parent, false);
                break;
            case 1:
                view = inflater.inflate(R.layout.gklistheader,
                        parent, false);
                break;

        }
        return new GkViewHolder(view, viewType);
    }

    public void setClickListener(GkClickListener listener) {
        this.clickListener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Must agree with the viewType cases in onCreateViewHolder and GkViewHolder: 1 means
        // header and 0 means row.
        return headerFlags.get(position) ? 1 : 0;
    }

    public interface GkClickListener {
        void onItemClick(View view, int postion, int type);
        // type : 1 ViewAll 2 item
    }

    class GkViewHolder extends RecyclerView.ViewHolder {
        LinearLayout containerView;
        CustomTextviews headingTextView,textHeadingView,headingView,viewAllView;

        /**
         * Looks up and wires only the views of the layout that was inflated for this type, so the
         * fields for the other type stay null in this holder.
         */
        public GkViewHolder(View itemView, int viewType) {
            super(itemView);
            switch (viewType) {
                case 0:
                    containerView = itemView.findViewById(R.id.container);
                    headingTextView = itemView.findViewById(R.id.gk_heading);
                    textHeadingView = itemView.findViewById(R.id.txt_heading);
                    itemView.setOnClickListener(v -> onRowClick(v));
                    break;
                case 1:
                    headingView = itemView.findViewById(R.id.categoryheading);
                    viewAllView = itemView.findViewById(R.id.categoryViewAll);
                    // Headers are forced to full width and content height, whatever parameters the
                    // header layout declares.
                    itemView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    viewAllView.setOnClickListener(v -> onViewAllClick(v));
                    break;

            }
        }
        private void onViewAllClick(View v) {
            // The position is read at tap time with getAdapterPosition, so it follows the row even
            // after the row moves.
            clickListener.onItemClick(v, getAdapterPosition(), 1);
        }

        private void onRowClick(View v) {
            clickListener.onItemClick(v, getAdapterPosition(),2);
        }
    }
}
