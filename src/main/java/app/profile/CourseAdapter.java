/*
 * Renders model.CourseEnrollment entries as rows from profile_course_row, showing up to three
 * fields: course name, end date and batch name. Each field has a value view, a label view and a
 * divider, and onBindViewHolder treats each set as one group. It hides all three views when the
 * value is null or empty and shows them with the value otherwise. After the visibility pass, every
 * text view in the row, labels included, goes through CommonUtil.applyFont with CALIBRI and
 * NORMAL. Row clicks go to the listener field, when set, with the holder's current adapter
 * position.
 */
package app.profile;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter<CourseAdapter.CourseViewHolder> {

    Context context;
    LayoutInflater inflater;
    public List<model.CourseEnrollment> items;

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public CourseAdapter(Context context, List<model.CourseEnrollment> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public void onBindViewHolder(CourseViewHolder holder, final int position) {
        // The null test runs first so that || short-circuits and isEmpty is never called on null.
        // Both branches set visibility explicitly because a recycled holder may arrive with this
        // group hidden by an earlier item.
        if (items.get(position).getCourseName()==null||items.get(position).getCourseName().isEmpty()) {
            holder.courseName.setVisibility(View.GONE);
            holder.labelOne.setVisibility(View.GONE);
            holder.firstDivider.setVisibility(View.GONE);
        }else {
            holder.courseName.setVisibility(View.VISIBLE);
            holder.labelOne.setVisibility(View.VISIBLE);
            holder.firstDivider.setVisibility(View.VISIBLE);
            holder.courseName.setText(items.get(position).getCourseName());
        }

        // Same rule for the end date. An item with a course name but an empty end date shows the
        // first group and hides the second, and GONE takes no layout space, so no gap is left.
        if (items.get(position).getEndDate()==null||items.get(position).getEndDate().isEmpty()) {
            holder.endDate.setVisibility(View.GONE);
            holder.labelTwo.setVisibility(View.GONE);
            holder.secondDivider.setVisibility(View.GONE);
        }else {
            holder.endDate.setVisibility(View.VISIBLE);
            holder.labelTwo.setVisibility(View.VISIBLE);
            holder.secondDivider.setVisibility(View.VISIBLE);
            holder.endDate.setText(items.get(position).getEndDate());
        }

        // The batch name group follows the same pattern. An item whose three values are all null
        // or empty leaves every value, label and divider gone.
        if (items.get(position).getBatchName()==null||items.get(position).getBatchName().isEmpty()) {
            holder.batchName.setVisibility(View.GONE);
            holder.labelThree.setVisibility(View.GONE);
            holder.thirdDivider.setVisibility(View.GONE);
        }else {
            holder.batchName.setVisibility(View.VISIBLE);
            holder.labelThree.setVisibility(View.VISIBLE);
            holder.thirdDivider.setVisibility(View.VISIBLE);
            holder.batchName.setText(items.get(position).getBatchName());
        }

        // Fonts are applied on every bind, including to the three labels, whose text is never set
        // in this adapter.
        CommonUtil.applyFont(context,holder.labelOne,CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyFont(context,holder.labelTwo,CommonUtil.WidgetType.TEXTVIEW,CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyFont(context,holder.labelThree,CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyFont(context,holder.courseName,CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyFont(context,holder.batchName,CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
        CommonUtil.applyFont(context,holder.endDate,CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI,Typeface.NORMAL);
    }

    @Override
    public CourseViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new CourseViewHolder(inflater.inflate(R.layout.profile_course_row, viewGroup, false));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public class CourseViewHolder extends RecyclerView.ViewHolder {

        /**
         * labelOne to labelThree and firstDivider to thirdDivider pair with courseName, endDate
         * and batchName, in that order.
         */
        TextView labelOne, labelTwo, labelThree, courseName, batchName, endDate;
        View firstDivider, secondDivider, thirdDivider;


        public CourseViewHolder(View view) {
            super(view);
            firstDivider = view.findViewById(R.id.v1);
            secondDivider = view.findViewById(R.id.v2);
            thirdDivider = view.findViewById(R.id.v3);
            labelOne = view.findViewById(R.id.label_one);
            labelTwo = view.findViewById(R.id.label_two);
            labelThree = view.findViewById(R.id.label_three);
            courseName = view.findViewById(R.id.course_name);
            batchName = view.findViewById(R.id.batch_name);
            endDate = view.findViewById(R.id.end_date);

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
}
