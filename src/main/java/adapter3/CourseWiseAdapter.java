/*
 * Feeds a ListView with one row per course showing its name, a progress bar and a percentage
 * label. Rows reuse their views through a holder stored in the view's tag, and the bar color
 * cycles through four drawables by row position. The price field supplies the percentage.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.pelriTro.android.gtaMyTestPrep.R;

import model.PriceItem;

import java.util.ArrayList;

public class CourseWiseAdapter extends BaseAdapter {

	Context context;
	ArrayList<PriceItem> courses;
	LayoutInflater inflater;
	/**
	 * Red, orange, blue and green bar drawables, loaded once and copied for each row.
	 */
	Drawable[] progressDrawables = new Drawable[4];

	public CourseWiseAdapter(Context context, ArrayList<PriceItem> courses) {
		this.context = context;
		this.courses = courses;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		progressDrawables[0] = ContextCompat.getDrawable(context, R.drawable.progressbar_red);
		progressDrawables[1] = ContextCompat.getDrawable(context, R.drawable.progressbar_orange);
		progressDrawables[2] = ContextCompat.getDrawable(context, R.drawable.progressbar_blue);
		progressDrawables[3] = ContextCompat.getDrawable(context, R.drawable.progressbar_green);
	}

	@Override
	public int getCount() {
		return courses.size();
	}

	@Override
	public Object getItem(int position) {
		return courses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("SetTextI18n")
	public View getView(int position, View convertView, ViewGroup parent) {
		CourseRowHolder holder;

		// A new row inflates its views and keeps them in a tag; a recycled row reads them back
		// instead of searching again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.course_wise_row, parent, false);
			holder = new CourseRowHolder();

			holder.courseName = (TextView) convertView.findViewById(R.id.course_name);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress);
			holder.percentageText = (TextView) convertView.findViewById(R.id.percentage_txt);


			convertView.setTag(holder);
		} else {
			holder = (CourseRowHolder) convertView.getTag();
		}
		holder.courseName.setText(courses.get(position).getLabel());
		// The bar gets the price truncated to int, so 72.6 fills 72 while the label reads "72.6
		// %".
		holder.progressBar.setProgress((int) courses.get(position).getPrice());
		holder.percentageText.setText(courses.get(position).getPrice() + " %");
		// Position 5 gives 5 % 4 = 1, the orange bar; each row gets a new mutated copy so bars do
		// not share drawable state.
		holder.progressBar.setProgressDrawable(progressDrawables[position % 4].getConstantState().newDrawable(context.getResources()).mutate());
		// Above 60 the label turns white; exactly 60 stays black.
		holder.percentageText.setTextColor(courses.get(position).getPrice() > 60 ? Color.WHITE : Color.BLACK);

		return convertView;
	}

	static class CourseRowHolder {
		TextView courseName, percentageText;
		ProgressBar progressBar;
	}
}
