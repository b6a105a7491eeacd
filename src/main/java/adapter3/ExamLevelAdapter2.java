/*
 * Binds Reminder items to exam-level rows in a RecyclerView. Each row shows the item title, a
 * one-character label taken from the title on one of six background colours chosen by position,
 * and a count text built from the item's hour value, with the number in bold and "Test" in
 * singular or plural. Taps on a row are passed, with the row's adapter position, to an
 * ItemClickListener registered through setOnItemClickListener.
 */
package adapter3;

import android.annotation.SuppressLint;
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

import model.Reminder;

public class ExamLevelAdapter2 extends RecyclerView.Adapter<ExamLevelAdapter2.ExamLevelViewHolder> {

    Context context;
    List<Reminder> items;
    /**
     * Read at click time, so a listener set after rows are bound still receives their taps. While
     * it is null, taps are ignored.
     */
    ItemClickListener itemClickListener;

    public void setOnItemClickListener(ItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ExamLevelAdapter2(Context context, List<Reminder> items) {
        this.context = context;
        this.items = items;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(ExamLevelViewHolder viewHolder, int position) {
        viewHolder.levelName.setText(items.get(position).getTitle());

        // An empty title, or a one-character title that is not a letter, throws here; the
        // exception is caught, so the label is left blank.
        viewHolder.levelLabel.setText("");
        // The blank text set just before this keeps a recycled holder from showing the previous
        // item's character when the lookup below fails.
        try {
            // First letter of the title, or its second character when it does not start with a letter
            if (Character.isLetter(items.get(position).getTitle().charAt(0)))
                viewHolder.levelLabel.setText("" + items.get(position).getTitle().substring(0, 1));
            else
                viewHolder.levelLabel.setText("" + items.get(position).getTitle().charAt(1));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Colours cycle every six rows by position, so position 7 gives 7 % 6 = 1 and the l2
        // colour, the same colour as position 1.
        switch (position % 6) {
            case 0:
                viewHolder.levelLabel.setBackgroundColor(ContextCompat.getColor(context, R.color.l1));
                break;
            case 1:
                viewHolder.levelLabel.setBackgroundColor(ContextCompat.getColor(context, R.color.l2));
                break;
            case 2:
                viewHolder.levelLabel.setBackgroundColor(ContextCompat.getColor(context, R.color.l3));
                break;
            case 3:
                viewHolder.levelLabel.setBackgroundColor(ContextCompat.getColor(context, R.color.l4));
                break;
            case 4:
                viewHolder.levelLabel.setBackgroundColor(ContextCompat.getColor(context, R.color.l5));
                break;
            case 5:
                viewHolder.levelLabel.setBackgroundColor(ContextCompat.getColor(context, R.color.l6));
                break;
        }
        String numTests = "" + items.get(position).getHour();
        String totalTests;
        // The hour value is turned into text and parsed back to choose the noun: 1 gives "1 Test",
        // 0 also gives "0 Test", and 12 gives "12 Tests".
        if (Integer.parseInt(numTests) > 1)
            totalTests = numTests + " Tests";
        else totalTests = numTests + " Test";
        Spannable spannable = new SpannableString(totalTests);
        // The bold span runs from 0 to the number of digits, so in "12 Tests" only characters 0
        // and 1, the number, are bold.
        spannable.setSpan(
                new StyleSpan(Typeface.BOLD),
                0,
                numTests.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        viewHolder.testCount.setText(spannable);
        // Fonts are set again on every bind: Calibri for the text views and the icon font for the
        // attempt icon.
        viewHolder.levelName.setFont(CommonUtil.FontType.CALIBRI, 0);
        viewHolder.attemptCount.setFont(CommonUtil.FontType.CALIBRI, 0);
        viewHolder.testCount.setFont(CommonUtil.FontType.CALIBRI, 0);
        viewHolder.attemptIcon.setFont(CommonUtil.FontType.ICON_FONT, 0);

    }

    @Override
    public ExamLevelViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.exam_lvl_id_row, viewGroup, false);

        return new ExamLevelViewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Non-static so that the click handler can read the adapter's current itemClickListener.
     */
    class ExamLevelViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout row;
        CustomTextviews levelName;
        CustomTextviews testCount;
        CustomTextviews attemptCount;
        CustomTextviews attemptIcon;
        CustomTextviews levelLabel;

        public ExamLevelViewHolder(View itemView) {
            super(itemView);
            levelName = itemView.findViewById(R.id.exam_levels_name);
            testCount = itemView.findViewById(R.id.test_count);
            attemptCount = itemView.findViewById(R.id.attempt_count);
            attemptIcon = itemView.findViewById(R.id.attempt_icon);
            levelLabel = itemView.findViewById(R.id.txt_level);
            row = itemView.findViewById(R.id.mRow);
            row.setOnClickListener(this::onRowClick);
        }

        private void onRowClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) when the holder is no
            // longer bound to an item, and that value is passed on unchanged.
            if (itemClickListener != null)
                itemClickListener.onItemClick(view, getAdapterPosition());
        }
    }


}
