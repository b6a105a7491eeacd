/*
 * Fills a ListView row from each Question and reuses inflated rows through a tag holder. getView
 * writes four Question values into the row's text views. It then styles the monthName badge and
 * the status text by the points value, where 0, 1 and 2 each pick a drawable and a text color.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelriTro.android.gtaMyTestPrep.R;

import model.Question;

import java.util.ArrayList;

public class LeaveRecordAdapter extends BaseAdapter {
	Context context;
	LayoutInflater inflater;
	ArrayList<Question> items;

	/**
	 * Caches the four TextViews that are looked up once per inflated row, so recycled rows skip
	 * findViewById; it is stored as the row view's tag.
	 */
	static class LeaveRecordHolder {
		TextView batchNameView;
		TextView dateView;
		TextView monthNameView;
		TextView statusView;
	}

	public LeaveRecordAdapter(Context context, ArrayList<Question> items) {
		this.context = context;
		this.items = items;
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so the same Question gets a different id if the list changes order.
		return position;
	}

	@Override
	@SuppressLint("SetTextI18n")
	public View getView(int position, View convertView, ViewGroup parent) {
		LeaveRecordHolder holder = null;
		// A null convertView means there is no row to recycle, so one is inflated with
		// attachToRoot false, since the list adds the row itself, and tagged with its holder.
		if (convertView == null) {
			convertView = this.inflater.inflate(R.layout.leave_record_row, parent, false);
			holder = new LeaveRecordHolder();
			holder.batchNameView = (TextView) convertView.findViewById(R.id.batch_name);
			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.monthNameView = (TextView) convertView.findViewById(R.id.monthName);
			holder.statusView = (TextView) convertView.findViewById(R.id.status);
			convertView.setTag(holder);
		} else {
			holder = (LeaveRecordHolder) convertView.getTag();
		}
		holder.batchNameView.setText(this.items.get(position).getOptionE());
		holder.dateView.setText(this.items.get(position).getPrompt() + " - " + this.items.get(position).getExplanation());
		holder.statusView.setText(this.items.get(position).getOptionC());
		holder.monthNameView.setText(this.items.get(position).getCorrectOption());
		if (this.items.get(position).getPoints() == 0) {
			holder.monthNameView.setBackgroundResource(R.drawable.yellow_state);
			holder.statusView.setTextColor(Color.parseColor("#cc9327"));
		} else if (this.items.get(position).getPoints() == 1) {
			holder.monthNameView.setBackgroundResource(R.drawable.green_state);
			holder.statusView.setTextColor(Color.parseColor("#33af8a"));
		} else if (this.items.get(position).getPoints() == 2) {
			holder.monthNameView.setBackgroundResource(R.drawable.red_state);
			holder.statusView.setTextColor(Color.parseColor("#e2453f"));
		} else {
			return convertView;
		}
		return convertView;
	}
}
