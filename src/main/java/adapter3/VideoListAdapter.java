/*
 * Shows Option items as video rows in a RecyclerView with a thumbnail, a name and a description,
 * and starts a player when the thumbnail or the play button is tapped. The Option labels serve as
 * fields: labelA is the source type, labelB the name, labelC the link and labelD the thumbnail
 * address. "youtube" sources go to YouTubeVideoPlayer, links containing "swf" are refused with a
 * toast, and the rest play in VideoPlayerExo.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.VideoPlayerExo;
import com.pelriTro.android.gtaMyTestPrep.classes.YouTubeVideoPlayer;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.util.List;

import imaging.ImageLoader;

import model.Option;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.VideoViewHolder> {
    LayoutInflater inflater;
    Context context;
    List<Option> items;
    ImageLoader imageLoader;


    public VideoListAdapter(Context context, List<Option> items) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemView = inflater.inflate(R.layout.video_list_row, viewGroup, false);

        return new VideoViewHolder(itemView);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(VideoViewHolder viewHolder, final int position) {
        // Appending "" turns a null labelD into the text "null" rather than passing null to the
        // loader.
        imageLoader.loadImage(context, items.get(position).getLabelD() + "", viewHolder.thumbnail);
        viewHolder.videoName.setText(items.get(position).getLabelB());
        viewHolder.description.setText(items.get(position).getDescription());
        // Padding values are in pixels and are applied again on every bind.
        viewHolder.description.setPadding(10, 0, 10, 5);
        viewHolder.videoName.setPadding(10, 0, 10, 5);
        // The play button and the thumbnail share one listener that captures the bound position,
        // which the RecyclerView lint suppression covers. The listener is replaced on every bind.
        View.OnClickListener onClickListener = view -> openVideo(position, view);
        viewHolder.playButton.setOnClickListener(onClickListener);
        viewHolder.thumbnail.setOnClickListener(onClickListener);
    }

    private void openVideo(int position, View view) {
        Intent i;

        CommonUtil.log(CommonUtil.LogLevel.ERROR, "VA", "View TestType" + items.get(position).getLabelA());
        // The type match ignores case, so "YouTube" and "YOUTUBE" also take this branch, which
        // passes labelC under "video_link".
        if (items.get(position).getLabelA().equalsIgnoreCase("youtube")) {
            i = new Intent(context, YouTubeVideoPlayer.class);
            i.putExtra("video_link", items.get(position).getLabelC());
        } else {
            String link = items.get(position).getLabelC();
            // Returning here starts no activity, so the toast is the only result for such links.
            if (link.contains("swf")) {
                CommonUtil.showToast(context, context.getString(R.string.error_file_not_supported));
                return;
            }
            i = new Intent(context, VideoPlayerExo.class);
            if (!link.contains("https")) {
                link = link.replaceFirst("^http:", "https:");
            }
            i.setData(Uri.parse(link));
            i.putExtra("for_video", true);
            i.putExtra("video_name", items.get(position).getLabelB());

        }
        context.startActivity(i);
    }

    static class VideoViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail;
        TextView videoName;
        TextView description;
        ImageButton playButton;

        public VideoViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image);
            videoName = itemView.findViewById(R.id.video_name);
            description = itemView.findViewById(R.id.description);
            playButton = itemView.findViewById(R.id.play);

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public long getItemId(int i) {
        return i;
    }


}
