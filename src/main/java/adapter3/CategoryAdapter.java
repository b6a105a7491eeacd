/*
 * Shows topic names as a row of tabs in a RecyclerView. The tab at selectedIndex gets the selected
 * shape and white text, and every other tab gets the plain shape and header color. A tap on a row
 * is forwarded with its adapter position to the registered listener. The adapter does not move the
 * highlight itself, so the listener's owner must call setSelectedIndex to restyle the tabs.
 * Replacing the topic list or the selection redraws all rows.
 */
package adapter3;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;

import java.util.List;

import model.TopicInfo;

public class CategoryAdapter  extends RecyclerView.Adapter<CategoryAdapter.CategoryViewHolder>
    {
        private List<TopicInfo> categories;
        private final Context context;
        private final LayoutInflater inflater;
        /**
         * Position of the highlighted tab, starting at 0; it is not range-checked, so a value
         * outside the list simply leaves no tab highlighted.
         */
        private int selectedIndex;
        private OnCategoryClickListener clickListener;

        public CategoryAdapter(Context context, List<TopicInfo> categories) {
            this.context = context;
            this.categories = categories;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            selectedIndex = 0; // Default selected category
        }

        /**
         * Swaps in a new list object and redraws all rows; the selection index is kept, so it may
         * point past the end of a shorter list.
         */
        public void setCategories(List<TopicInfo> categories) {
            this.categories = categories;
            notifyDataSetChanged();
        }

        @Override
        public CategoryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.ebook_tab_list_row, parent, false);
            return new CategoryViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryViewHolder holder, int position) {
            Log.e("vategoryName", categories.toString());
            TopicInfo topic = categories.get(position);
            holder.title.setText(topic.getTopicName());
            Log.e("vategoryName",topic.getTopicName());
            // Both background and text color are set on every bind, so a recycled tab that was
            // selected earlier is reset to the plain style.
            holder.title.setBackground(ContextCompat.getDrawable(context,(position == selectedIndex) ? R.drawable.ebook_tab_list_shape_selected : R.drawable.ebook_tab_list_shape));
            holder.title.setTextColor(ContextCompat.getColor(context,(position == selectedIndex) ? R.color.white
                    : R.color.header_color));
        }

        @Override
        public int getItemCount() {
            return categories.size();
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            private final TextView title;

            public CategoryViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.ebook_tab);

                itemView.setOnClickListener(this::onItemClick);
            }

            /**
             * The position is read at tap time rather than bind time, so it stays correct after
             * rows move; it can be RecyclerView.NO_POSITION (-1) during a layout update.
             */
            private void onItemClick(View view) {
                if (clickListener != null) {
                    clickListener.onCategoryClick(view, getAdapterPosition());
                }
            }
        }

        public void setOnCategoryClickListener(OnCategoryClickListener listener) {
            this.clickListener = listener;
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
            notifyDataSetChanged();
        }

        public interface OnCategoryClickListener {
            void onCategoryClick(View view, int position);
        }
    }
