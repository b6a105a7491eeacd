/*
 * Draws TestItemInfo entries either as numbered circles (lang 2) or as a hidden main-audio row
 * (lang 1), using getNumQuestions as a visited flag where 1 means visited and 0 unvisited.
 * setAutoClick records one position and a pending flag. On the next bind of that position, an
 * unvisited lang 1 row is clicked programmatically once, and an unvisited lang 2 row is left
 * enabled with a white circle. Clicks go to the ItemSelectedListener and then restyle the tapped
 * circle blue. markItemVisited changes the data only, so refreshItems must follow for the colors
 * to update.
 */
package com.pelriTro.android.gtaMyTestPrep.barCodeScanDetail;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.media.TestItemInfo;

import java.util.List;

public class QuestionAudioAdapter extends RecyclerView.Adapter<QuestionAudioAdapter.QuestionCircleViewHolder> {

    public List<TestItemInfo> items;
    LayoutInflater inflater;
    Context context;
    private ItemSelectedListener itemSelectedListener;
    /**
     * Cleared just before the programmatic click, so rebinding the same row does not click it
     * again.
     */
    boolean autoClickPending;
    int autoClickPosition;

    public interface ItemSelectedListener {
        void onItemSelected(View view, int position);
    }

    public class QuestionCircleViewHolder extends RecyclerView.ViewHolder {
        TextView circleText;

        public QuestionCircleViewHolder(View itemView) {
            super(itemView);
            circleText = itemView.findViewById(R.id.ques_circle);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemSelectedListener != null) {
                        itemSelectedListener.onItemSelected(v, getAdapterPosition());
                    }
                    // This restyling is local to the view and lasts only until the row is rebound,
                    // when onBindViewHolder picks the colors from the data again.
                    applyCircleStyle(circleText, R.drawable.blue_circle, R.color.white);
                }
            });
        }
    }

    public QuestionAudioAdapter(Context context, List<TestItemInfo> items) {
        super();
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }

    public void refreshItems() {
        notifyDataSetChanged();
    }


    @Override
    public QuestionCircleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.question_audio_row, viewGroup, false);
        return new QuestionCircleViewHolder(view);
    }

    private void applyCircleStyle(TextView circleText, int circleDrawableResource, int colorId) {
        Drawable circle = ContextCompat.getDrawable(context, circleDrawableResource);
        circleText.setTextColor(context.getResources().getColor(colorId));
        circleText.setBackground(circle);
    }

    @Override
    public void onBindViewHolder(QuestionCircleViewHolder viewHolder, int i) {
        TestItemInfo item = items.get(i);

        // Lang values other than 1 or 2 change nothing here, so a recycled row keeps its previous
        // visibility, enabled state and colors.
        if (item.getLang() == 2) {

            viewHolder.circleText.setText("" + items.get(i).getLocked());
            // Numbered circles are disabled by default; only the auto-click position below
            // re-enables one.
            viewHolder.itemView.setEnabled(false);

            if (item.getNumQuestions() == 1) {
                applyCircleStyle(viewHolder.circleText, R.drawable.green_circle, R.color.white);
            } else {
                applyCircleStyle(viewHolder.circleText, R.drawable.grey_circle, R.color.col888);
            }
            // the item at the auto-click position stays clickable until it has been visited
            if (autoClickPosition == i && item.getNumQuestions() == 0) {
                viewHolder.itemView.setEnabled(true);
                CommonUtil.log(CommonUtil.LogLevel.ERROR, "Position", i + " isSelected else");

                applyCircleStyle(viewHolder.circleText, R.drawable.white_circle, R.color.black);

            }
            viewHolder.circleText.setVisibility(View.VISIBLE);
        } else if (item.getLang() == 1) {
            viewHolder.circleText.setVisibility(View.GONE);
            CommonUtil.log(CommonUtil.LogLevel.ERROR, "QADA", "main audio" + i + " isAutoClick=" + autoClickPending + " autoClickPos=" + autoClickPosition);
            // All three conditions must hold: the flag is pending, the position matches and the
            // row is still unvisited. For example, after markItemVisited(pos) the count is 1 and
            // no click fires.
            if (autoClickPending && autoClickPosition == i && item.getNumQuestions() == 0) {
                autoClickPending = false;
                viewHolder.itemView.performClick();
            }
        }

    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only stored here; it takes effect when the row at pos is next bound, for example after
     * refreshItems.
     */
    public void setAutoClick(int pos, boolean b) {
        autoClickPosition = pos;
        autoClickPending = b;
    }

    public void setItemSelectedListener(ItemSelectedListener listener) {
        itemSelectedListener = listener;
    }


    /**
     * Sets the visited flag on the data without notifying the adapter.
     */
    public void markItemVisited(int position) {
        items.get(position).setNumQuestions(1);
    }
}
