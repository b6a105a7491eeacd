/*
 * Shows a single-choice list of category names, one row per item, with a check icon only on the
 * row last tapped. A tap on a row records its position, tells the caller's listener and redraws
 * every row so the old icon disappears. Rows read from the copy of the list taken in the
 * constructor, so later changes to the caller's list are not shown.
 */
package adapter3;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;

import java.util.ArrayList;
import java.util.List;

import model.NameLabel;

public class CategorySelectAdapter extends RecyclerView.Adapter<CategorySelectAdapter.CategoryViewHolder> {

	Context context;
	List<NameLabel> filteredItems;
	private final List<NameLabel> originalItems;
	List<Boolean> selections;
	private final LayoutInflater inflater;
	OnCategoryClickListener listener;
	/**
	 * -1 means no row is selected, so no icon is visible.
	 */
	int selectedPosition = -1;

	public CategorySelectAdapter(Context context, List<NameLabel> topicItems, OnCategoryClickListener listener) {
		inflater = LayoutInflater.from(context);
		this.originalItems = new ArrayList<>(topicItems);
		this.context = context;
		this.filteredItems = new ArrayList<>(originalItems);
		selections = new ArrayList<>();
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(CategoryViewHolder holder, int position) {
		// The secondary text of the item is shown as the category name.
		holder.bindCategory(originalItems.get(position), holder);
		holder.selectIcon.setVisibility(selectedPosition == position ? View.VISIBLE : View.GONE);
	}

	@Override
	public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.select_cat_row_single, parent, false);
		return new CategoryViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return originalItems.size();
	}

	public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		TextView categoryName;
		RelativeLayout rowLayout;
		ImageView selectIcon;

		public CategoryViewHolder(View itemView) {
			super(itemView);
			categoryName = itemView.findViewById(R.id.cat_name);
			rowLayout = itemView.findViewById(R.id.rel_row);
			selectIcon = itemView.findViewById(R.id.iv_select);
		}

		public void bindCategory(NameLabel c, CategoryViewHolder holder) {
			holder.categoryName.setText(c.getSecondary());
			// The icon also routes clicks here, but onClick acts only on the row layout's id, so
			// tapping the icon alone selects nothing.
			holder.selectIcon.setOnClickListener(this);
			holder.rowLayout.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.rel_row) {
				// The listener gets the adapter position at tap time, and the full refresh hides
				// the icon on the previously chosen row.
				selectedPosition = getAdapterPosition();
				listener.onItemClick(view, getAdapterPosition());
				notifyDataSetChanged();
			}
		}
	}

	public interface OnCategoryClickListener {
		void onItemClick(View v, int pos);
	}
}
