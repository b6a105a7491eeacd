/*
 * Lists levels in a RecyclerView, one card per Standing entry. Each card shows the team name as
 * the level name, the wins count as a bold number followed by " Tests", and a badge holding the
 * name's first letter on one of six rotating colors. Taps anywhere in a row's RelativeLayout go to
 * the registered OnLevelClickListener with the holder's adapter position. The losses count and
 * check-mark icon are filled in but then hidden on every bind.
 */
package adapter3;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.util.List;

import model.Standing;

public class ExamLevelAdapter extends RecyclerView.Adapter<ExamLevelAdapter.ExamLevelViewHolder> {

    /**
     * Held by reference, not copied; changes to the list are only drawn after the caller notifies
     * the adapter.
     */
    List<Standing> levels;
    OnLevelClickListener clickListener;
    Context context;

    public ExamLevelAdapter(Context context, List<Standing> levels) {
        this.context = context;
        this.levels = levels;
    }

    @Override
    public ExamLevelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.exam_lvl_id_row, viewGroup, false);
        return new ExamLevelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ExamLevelViewHolder viewHolder, int i) {
        viewHolder.levelName.setText(levels.get(i).getTeamName());
        viewHolder.levelName.applyFont(CommonUtil.FontType.CALIBRI, 0);
        viewHolder.attemptCount.setText(levels.get(i).getLosses() + "");
        viewHolder.attemptCount.applyFont(CommonUtil.FontType.CALIBRI, 0);
        viewHolder.attemptIcon.setText(context.getString(R.string.checkmark_icon));
        viewHolder.levelText.applyFont(CommonUtil.FontType.CALIBRI, 0);
        // An empty name makes substring throw; the exception is only printed, so the badge keeps
        // whatever text a recycled holder had before.
        try {
            viewHolder.levelText.setText(levels.get(i).getTeamName().substring(0, 1));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The badge color repeats every six rows and is picked by position: row 7 gives 7 % 6 = 1
        // and so color l2, the same as row 1.
        switch (i % 6) {
            case 0:
                viewHolder.levelText.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.l1));
                break;
            case 1:
                viewHolder.levelText.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.l2));
                break;
            case 2:
                viewHolder.levelText.setBackgroundColor(
                        ContextCompat.getColor(context,R.color.l3));
                break;
            case 3:
                viewHolder.levelText.setBackgroundColor(
                        ContextCompat.getColor(context, R.color.l4));
                break;
            case 4:
                viewHolder.levelText.setBackgroundColor(
                        ContextCompat.getColor(context,R.color.l5));
                break;
            case 5:
                viewHolder.levelText.setBackgroundColor(
                        ContextCompat.getColor(context,R.color.l6));
                break;
        }

        // For 12 wins the text is "12 Tests", and the bold span covers characters 0 to 2, which is
        // only the number.
        String text = "" + levels.get(i).getWins();
        Spannable spannable = new SpannableString(text + " Tests");
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.testCount.setText(spannable);
        viewHolder.levelName.applyFont(CommonUtil.FontType.CALIBRI, 0);
        viewHolder.attemptCount.applyFont(CommonUtil.FontType.CALIBRI, 0);
        viewHolder.testCount.applyFont(CommonUtil.FontType.CALIBRI, 0);

        viewHolder.attemptIcon.applyFont(CommonUtil.FontType.ICON_FONT_EXAMPREP, 0);
        viewHolder.levelText.applyFont(CommonUtil.FontType.CALIBRI, 0);
        // Hidden on every bind, so the values set above for these two views are never seen.
        viewHolder.attemptCount.setVisibility(View.GONE);
        viewHolder.attemptIcon.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return levels.size();
    }

    /**
     * Can be set before or after holders exist, since clicks read the field at tap time; a null
     * listener turns clicks off.
     */
    public void setOnLevelClickListener(OnLevelClickListener listener) {
        clickListener = listener;
    }


    public interface OnLevelClickListener {
        void onLevelClick(View view, int position);
    }


    public class ExamLevelViewHolder extends RecyclerView.ViewHolder {
        CustomTextviews levelName;
        CustomTextviews testCount;
        CustomTextviews attemptCount;
        CustomTextviews attemptIcon;
        CustomTextviews levelText;
        RelativeLayout row;

        public ExamLevelViewHolder(View itemView) {
            super(itemView);
            levelName = itemView.findViewById(R.id.exam_levels_name);
            testCount = itemView.findViewById(R.id.test_count);
            attemptCount = itemView.findViewById(R.id.attempt_count);
            attemptIcon = itemView.findViewById(R.id.attempt_icon);
            levelText = itemView.findViewById(R.id.txt_level);
            row = itemView.findViewById(R.id.mRow);
            // The click is bound once per holder rather than per bind, so the position is looked
            // up at tap time and stays right after items move.
            row.setOnClickListener(this::onRowClick);
        }

        private void onRowClick(View view) {
            if (clickListener != null) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the list is being
                // updated, and it is passed on unchecked.
                clickListener.onLevelClick(view, getAdapterPosition());
            }
        }
    }
}
