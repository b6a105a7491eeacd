/*
 * Lists comments, each with its text, the commenter's name, a date and time taken from one stored
 * date-time string, and an avatar loaded from a URL into a circular image. Rows are bound straight
 * from the caller's list.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;
import androidx.recyclerview.widget.RecyclerView;

import imaging.ImageLoader;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;
import model.ItemDetail;

import java.util.List;

public class CommentListAdapter extends RecyclerView.Adapter<CommentListAdapter.CommentViewHolder> {

	Context context;
	LayoutInflater inflater;
	List<ItemDetail> comments;

	public CommentListAdapter(Context context, List<ItemDetail> comments) {
		this.context = context;
		this.comments = comments;
		inflater = LayoutInflater.from(context);
	}

	@Override
	@SuppressLint({"SetTextI18n"})
	public void onBindViewHolder(CommentViewHolder holder, int position) {
		holder.commentText.setText(comments.get(position).getCode() + "");
		holder.nameText.setText(comments.get(position).getCategory() + "");

		// The summary must contain a space; the part after the first space is shown as the time,
		// so "<date> 10:30:00" gives "10:30:00", and with no space indexing [1] throws.
		String[] dateTime = comments.get(position).getSummary().split(" ");

		// The date half comes from a separate conversion of the whole summary string.
		String date = CommonUtil.convertDateTimeToDisplay(comments.get(position).getSummary());

		String time = dateTime[1];

		holder.dateText.setText(date + " | " + time);

		// The same icon serves as placeholder and error image; the custom target wraps the loaded
		// bitmap in a circular drawable instead of setting it directly.
		ImageLoader.with(context).load(comments.get(position).getSubtitle()).centerCrop()
				.dontAnimate()
				.placeholder(R.drawable.no_image_icon)
				.error(R.drawable.no_image_icon).into(new BitmapImageViewTarget(holder.commentImage) {
					@Override
					protected void setResource(Bitmap logo) {
						// If the context is null the bitmap is dropped and the placeholder stays.
						if (context == null) {
							return;
						}
						RoundedBitmapDrawable roundedDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), logo);
						roundedDrawable.setCircular(true);
						holder.commentImage.setImageDrawable(roundedDrawable);
					}
				});
	}

	@Override
	@SuppressLint("InflateParams")
	public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.comment_list_new, null);
		return new CommentViewHolder(view);
	}

	@Override
	public int getItemCount() {
		return comments.size();
	}

	public static class CommentViewHolder extends RecyclerView.ViewHolder {

		TextView commentText, nameText, dateText;
		ImageView commentImage;

		public CommentViewHolder(View itemView) {
			super(itemView);
			commentText = (TextView) itemView.findViewById(R.id.cmntr_comment);
			nameText = (TextView) itemView.findViewById(R.id.cmntr_name);
			dateText = (TextView) itemView.findViewById(R.id.cmntr_date);
			commentImage = (ImageView) itemView.findViewById(R.id.cmntr_image);
		}
	}
}
