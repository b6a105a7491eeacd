/*
 * Lists study materials as rows with a topic, a date range, a type icon and a status button that
 * opens the item's link. TestResult fields are reused: examId is the topic, reviewer the status
 * text, feedback the file type and studentId the link. Rows whose status is 'Expired' get a
 * disabled grey button, and the holder remembers the button's original look so other rows can
 * restore it.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.util.List;

import model.TestResult;

public class StudyMaterialAdapter extends RecyclerView.Adapter<StudyMaterialAdapter.StudyMaterialViewHolder> {

    Context context;

    LayoutInflater inflater;
    List<TestResult> items;

    public StudyMaterialAdapter(Context context, List<TestResult> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(StudyMaterialViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        holder.topicText.setText(items.get(position).getExamId());
        // Start date (grade) to end date (remarks).
        holder.dateText.setText(items.get(position).getGrade() + " to " + items.get(position).getRemarks());
        holder.statusButton.setText(items.get(position).getReviewer());
        // The category font turns the study_* strings below into icon glyphs; the color is set
        // again on every bind.
        CommonUtil.applyFont(
                context,
                holder.iconText,
                CommonUtil.WidgetType.TEXTVIEW,
                CommonUtil.FontType.CATEGORY_FONT,
                0
        );
        holder.iconText.setTextColor(ContextCompat.getColor(context, R.color.blue));
        // This is an exact, case-sensitive match, so 'pdf' or 'Pdf' fall through to study_other.
        switch (items.get(position).getFeedback()) {
            case "DOC":
                holder.iconText.setText(R.string.study_doc);
                break;
            case "PDF":
                holder.iconText.setText(R.string.study_pdf);
                break;
            case "Audio":
                holder.iconText.setText(R.string.study_audio);
                break;
            case "Video":
                holder.iconText.setText(R.string.study_video);
                break;
            default:
                holder.iconText.setText(R.string.study_other);
                break;
        }
        CommonUtil.log(
                CommonUtil.LogLevel.ERROR,
                "STATUS",
                "" + items.get(position).getReviewer()
        );
        // Expired items are disabled and greyed out. Other items get the button's default state
        // back, since a holder may be recycled from an expired item.
        if (items.get(position).getReviewer().equals("Expired")) {
            holder.statusButton.setEnabled(false);
            holder.statusButton.setBackgroundResource(R.drawable.new_gray_btn_states);
            holder.statusButton.setTextColor(ContextCompat.getColor(
                    context,
                    R.color.black
            ));
        } else {
            holder.statusButton.setEnabled(true);
            holder.statusButton.setBackground(holder.defaultBackground);
            holder.statusButton.setTextColor(holder.defaultTextColors);
        }
        // The position is captured at bind time, so the click uses the item this row showed when
        // it was bound.
        holder.statusButton.setOnClickListener(v -> onStatusClicked(position, v));
    }

    private void onStatusClicked(int position, View v) {
        // The link comes from studentId and is handed to CommonUtil.openInChrome.
        String link = items.get(position).getStudentId();
        CommonUtil.openInChrome(context, link);
    }

    @Override
    public StudyMaterialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.study_meterial_list_row, parent, false);
        return new StudyMaterialViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id; RecyclerView only uses ids when stable ids are enabled.
        return position;
    }
    public static class StudyMaterialViewHolder extends RecyclerView.ViewHolder {
        TextView topicText, dateText, iconText;
        Button statusButton;
        Drawable defaultBackground;
        ColorStateList defaultTextColors;

        public StudyMaterialViewHolder(View itemView) {
            super(itemView);

            topicText = (TextView) itemView.findViewById(R.id.tv_topic);
            dateText = (TextView) itemView.findViewById(R.id.tv_date);
            statusButton = (Button) itemView.findViewById(R.id.btn_status);
            // Captured right after inflation, before any bind changes them, so the non-expired
            // branch can restore the layout's own background and text colors.
            defaultBackground = statusButton.getBackground();
            defaultTextColors = statusButton.getTextColors();
            iconText = (TextView) itemView.findViewById(R.id.iv_icon);
        }
    }
}
