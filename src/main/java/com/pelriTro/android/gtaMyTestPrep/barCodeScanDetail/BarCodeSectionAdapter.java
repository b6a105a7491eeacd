/*
 * Shows a list of ItemInfo rows in a RecyclerView, each with a title and a colored strip, plus
 * either a barcode menu button or a done indicator depending on whether the item has a barcode.
 * The list is held by reference, so markSectionDone and updatePlayedCount change the shared items
 * and then redraw every row. Row clicks, audio-button clicks and menu clicks all go to the one
 * SectionActionListener set with setActionListener. The audio button simply replays the row click,
 * so both reach onItemActionClick with the audio button attached.
 */
package com.pelriTro.android.gtaMyTestPrep.barCodeScanDetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.media.ItemInfo;

import java.util.List;

public class BarCodeSectionAdapter extends RecyclerView.Adapter<BarCodeSectionAdapter.SectionViewHolder> {

    /**
     * Held by reference and public, so callers that change the list directly must notify the
     * adapter themselves.
     */
    public List<ItemInfo> sections;
    LayoutInflater inflater;
    Context context;

    public interface SectionActionListener {
        void onMenuClick(View v, int position);

        void onItemActionClick(View v, int position, ImageButton b);
    }

    /**
     * Six strip backgrounds are built in the constructor from color resources, and rows cycle
     * through them by position.
     */
    private Drawable[] stripColors;
    private SectionActionListener actionListener;

    /**
     * Indexes the list directly, so pos must be within 0..size-1; notifyDataSetChanged rebinds
     * every row, not just pos.
     */
    public void markSectionDone(int pos) {
        sections.get(pos).setDone(true);
        notifyDataSetChanged();
    }

    /**
     * Only the played count changes here; onBindViewHolder draws a count of exactly 1 as the
     * bright done icon and any other value as gray.
     */
    public void updatePlayedCount(int pos, int playedCount) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "BA", " notifyDoneSection pos=" + pos + " played=" + playedCount + "b list=" + sections.get(pos).getPlayedCount());
        sections.get(pos).setPlayedCount(playedCount);
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "BA", " notifyDoneSection pos=" + pos + " played=" + playedCount + "a list=" + sections.get(pos).getPlayedCount());
        notifyDataSetChanged();
    }

    public class SectionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        View colorView;
        ImageButton menuButton;
        ImageButton audioButton;
        ImageButton doneButton;
        RelativeLayout rowLayout;

        public SectionViewHolder(View itemView) {
            super(itemView);
            rowLayout = itemView.findViewById(R.id.rl);
            colorView = itemView.findViewById(R.id.col_view);
            titleView = itemView.findViewById(R.id.ques_name);
            audioButton = itemView.findViewById(R.id.audio_ic);
            doneButton = itemView.findViewById(R.id.ib_done);
            menuButton = itemView.findViewById(R.id.menu_ic);
            menuButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the adapter
                    // has a layout pending, and that value is passed on unchanged.
                    actionListener.onMenuClick(v, getAdapterPosition());
                }
            });
            audioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwards to the row's own click handler, so tapping the audio icon and
                    // tapping the row lead to the same listener call.
                    itemView.performClick();
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (actionListener != null) {
                        // Passes the audio button itself, so the listener gets that view together
                        // with the position.
                        actionListener.onItemActionClick(v, getAdapterPosition(), audioButton);
                    }
                }
            });


        }
    }

    @Override
    public void onBindViewHolder(SectionViewHolder h, int i) {
        h.titleView.setText(sections.get(i).getSubtitle());
        // Colors repeat every six rows: position 7 gives 7 % 6 = 1, the second strip color.
        h.colorView.setBackground(stripColors[i % 6]);
        // Items without a barcode show progress instead of the barcode menu.
        if (TextUtils.isEmpty(sections.get(i).getBarcode())) {
            h.menuButton.setVisibility(View.GONE);
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "adapter", "BALA t=" + sections.get(i).getTotalCount() + " p=" + sections.get(i).getPlayedCount());
            if (sections.get(i).getTotalCount() == 0) {
                // INVISIBLE hides the icon but keeps its space in the layout, unlike GONE used for
                // barcode rows below.
                h.doneButton.setVisibility(View.INVISIBLE);
            } else {
                h.doneButton.setVisibility(View.VISIBLE);
                // This image is set and then replaced below, so the played count alone decides the
                // final icon: exactly 1 shows ic_done_all, while 0 or 2 show the gray variant.
                h.doneButton.setImageResource(R.drawable.ic_done_all);
                if (sections.get(i).getPlayedCount() == 1) {
                    h.doneButton.setImageResource(R.drawable.ic_done_all);

                } else {
                    h.doneButton.setImageResource(R.drawable.ic_done_all_gray);
                }
            }

        } else {
            // Barcode rows drop the done icon entirely and use the highlight flag to pick a bright
            // or dull barcode icon.
            h.doneButton.setVisibility(View.GONE);
            h.menuButton.setVisibility(View.VISIBLE);
            if (sections.get(i).isHighlighted()) {
                h.menuButton.setImageResource(R.drawable.ic_barcode_trans);
            } else {
                h.menuButton.setImageResource(R.drawable.ic_barcode_trans_dull);

            }
        }

        CommonUtil.applyFont(context, h.titleView, CommonUtil.WidgetType.TEXTVIEW, CommonUtil.FontType.CALIBRI, 0);

    }

    @Override
    public SectionViewHolder onCreateViewHolder(ViewGroup p, int t) {
        View v = inflater.inflate(R.layout.barcode_audio_row_new, p, false);
        return new SectionViewHolder(v);
    }

    public BarCodeSectionAdapter(Context context, List<ItemInfo> sections) {
        this.context = context;
        this.sections = sections;
        this.inflater = LayoutInflater.from(context);
        stripColors = new Drawable[]{
                ContextCompat.getDrawable(context, R.color.strip_color_first),
                ContextCompat.getDrawable(context, R.color.strip_color_second),
                ContextCompat.getDrawable(context, R.color.strip_color_third),
                ContextCompat.getDrawable(context, R.color.strip_color_fourth),
                ContextCompat.getDrawable(context, R.color.strip_color_fifth),
                ContextCompat.getDrawable(context, R.color.strip_color_sixth),
        };
    }

    public void setActionListener(SectionActionListener l) {
        actionListener = l;
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }
}
