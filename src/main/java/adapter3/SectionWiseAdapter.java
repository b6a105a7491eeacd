/*
 * Lists per-section results with name, score, attempted over total, and correct over wrong. The
 * wrong count is derived from the attempted and correct strings, so both must parse as integers.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;

import java.util.List;

import model.TextEntry;

public class SectionWiseAdapter extends RecyclerView.Adapter<SectionWiseAdapter.SectionRowHolder> {

	Context context;
	List<TextEntry> sections;
	LayoutInflater inflater;

	public SectionWiseAdapter(Context context, List<TextEntry> sections) {
		this.context = context;
		this.sections = sections;
		inflater = LayoutInflater.from(context);
	}

	@Override
	@SuppressLint("SetTextI18n")
	public void onBindViewHolder(SectionRowHolder holder, int position) {
		holder.sectionName.setText(sections.get(position).getKey());
		holder.scoreText.setText(sections.get(position).getHint());
		// Attempted and total are shown as stored, e.g. "12/20".
		holder.attemptTotal.setText(sections.get(position).getValue() + "/" + sections.get(position).getNote());
		// Wrong is attempted minus correct: value "12" and kind "9" give "9/3"; text that is not a
		// whole number throws NumberFormatException.
		int wrong = Integer.parseInt(sections.get(position).getValue()) - Integer.parseInt(sections.get(position).getKind());
		holder.correctWrong.setText(sections.get(position).getKind() + "/" + wrong);
	}

	@Override
	public SectionRowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.sectionwise_row, null);
		return new SectionRowHolder(view);
	}

	@Override
	public int getItemCount() {
		return sections.size();
	}

	public static class SectionRowHolder extends RecyclerView.ViewHolder {

		TextView sectionName, attemptTotal, correctWrong, scoreText;

		public SectionRowHolder(View itemView) {
			super(itemView);
			sectionName = itemView.findViewById(R.id.section_name);
			attemptTotal = itemView.findViewById(R.id.attempt_total);
			correctWrong = itemView.findViewById(R.id.correct_wrong);
			scoreText = itemView.findViewById(R.id.score);
		}
	}
}
