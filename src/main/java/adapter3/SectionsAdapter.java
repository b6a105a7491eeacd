/*
 * Builds rows for a ListView of SectionItem entries, each with a brief header row and a detail row
 * holding a name, three values and an optional time. Row views are recycled through a
 * SectionViewHolder kept in the view's tag. When the list has more than one section, each detail
 * row starts collapsed and tapping the header toggles it through CommonUtil's collapse and expand
 * calls. With a single section the header is hidden instead. The displayMode given at construction
 * decides whether the section time is shown.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.test.SectionItem;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.customViews.CustomTextviews;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.util.ArrayList;

/**
 * Adapter for the list of test sections, it extends BaseAdapter
 */

public class SectionsAdapter extends BaseAdapter {

    /**
     * Zero shows the section time on every row, and any other value hides it.
     */
    private int displayMode;
    /**
     * Overwritten with the current item on each getView call, so it only holds the last row bound.
     */
    SectionItem sectionItem;
    Context context;
    ArrayList<SectionItem> sections;
    LayoutInflater inflater;
    static class SectionViewHolder {
        RelativeLayout detailRow;
        ImageView expandIndicator;
        CustomTextviews sectionName;
        CustomTextviews titleCol1;
        CustomTextviews titleCol2;
        CustomTextviews titleCol3;
        CustomTextviews value1;
        CustomTextviews value2;
        CustomTextviews value3;
        CustomTextviews sectionTime;
        RelativeLayout briefRow;
    }

    public SectionsAdapter(Context context,
                           ArrayList<SectionItem> sections, int displayMode
    ) {
        this.displayMode = displayMode;
        this.sections = sections;
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    @Override
    public int getCount() {
        return sections.size();
    }

    @Override
    public Object getItem(int i) {
        return sections.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        View vi;
        final SectionViewHolder holder;

        if (view == null) {
            holder = new SectionViewHolder();

            // Inflated without a parent, which the InflateParams suppression covers, so the layout
            // root's own layout parameters are not applied.
            vi = inflater.inflate(R.layout.multiple_sections, null);
            holder.expandIndicator = vi.findViewById(R.id.expand_indicator);
            holder.briefRow = vi.findViewById(R.id.section_brief);
            holder.detailRow = vi.findViewById(R.id.section_detail);
            holder.sectionName = vi.findViewById(R.id.section_name);
            holder.titleCol1 = vi.findViewById(R.id.title_col1);
            holder.titleCol2 = vi.findViewById(R.id.title_col2);
            holder.titleCol3 = vi.findViewById(R.id.title_col3);
            holder.value1 = vi.findViewById(R.id.col_val1);
            holder.value2 = vi.findViewById(R.id.col_val2);
            holder.value3 = vi.findViewById(R.id.col_val3);
            holder.sectionTime = vi.findViewById(R.id.custTvsectionTime);

            // Bebas is set once at inflation, but the name and the three values are switched to
            // Calibri on every bind below, so only the three column titles keep Bebas.
            holder.titleCol1.setFont(CommonUtil.FontType.BEBAS, 0);
            holder.titleCol2.setFont(CommonUtil.FontType.BEBAS, 0);
            holder.titleCol3.setFont(CommonUtil.FontType.BEBAS, 0);
            holder.sectionName.setFont(CommonUtil.FontType.BEBAS, 0);
            holder.value1.setFont(CommonUtil.FontType.BEBAS, 0);
            holder.value2.setFont(CommonUtil.FontType.BEBAS, 0);
            holder.value3.setFont(CommonUtil.FontType.BEBAS, 0);
            holder.sectionTime.setFont(CommonUtil.FontType.CALIBRI, 0);

            vi.setTag(holder);

        } else {
            holder = (SectionViewHolder) view.getTag();
            vi = view;
        }

        sectionItem = sections.get(position);

        holder.sectionName.setFont(CommonUtil.FontType.CALIBRI, 0);
        holder.value1.setFont(CommonUtil.FontType.CALIBRI, 0);
        holder.value2.setFont(CommonUtil.FontType.CALIBRI, 0);
        holder.value3.setFont(CommonUtil.FontType.CALIBRI, 0);

        holder.sectionName.setText(sectionItem.getName());
        holder.value1.setText(sectionItem.getFirstValue());
        holder.value2.setText(sectionItem.getSecondValue());

        holder.sectionTime.setVisibility(displayMode == 0 ? View.VISIBLE : View.GONE);
        holder.sectionTime.setText(sectionItem.getTime());
        holder.value3.setText(sectionItem.getThirdValue());


        view = vi;

        view.setBackgroundColor(Color.WHITE);

        // With several sections, each bind collapses the detail row and shows the indicator again,
        // so a recycled row never keeps an expanded state from an earlier item. The listener
        // captures this row's holder, not the item.
        if (sections.size() > 1) {
            holder.detailRow.setVisibility(View.GONE);
            holder.expandIndicator.setVisibility(View.VISIBLE);
            View.OnClickListener onClickListener = v -> toggleSection(holder, v);
            holder.briefRow.setOnClickListener(onClickListener);
        } else {
            // A single section hides the header row, so there is nothing to tap, and the detail
            // row's visibility is not touched here.
            holder.briefRow.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * isShown is true only when the detail row and all its ancestors are visible. A shown row is
     * collapsed and its indicator restored; otherwise the row expands and the indicator is hidden.
     */
    private static void toggleSection(SectionViewHolder holder,View view) {

        if (holder.detailRow.isShown()) {
            holder.expandIndicator.setVisibility(View.VISIBLE);
            CommonUtil.collapseView(holder.detailRow);
        } else {
            holder.expandIndicator.setVisibility(View.GONE);
            CommonUtil.expandView(holder.detailRow);
        }
    }
}
