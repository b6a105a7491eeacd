/*
 * Lists Video items in a dialog's ListView with their title and description, and chooses what a
 * tapped row does from its link text. YouTube links open as a URL, links containing "swf" are
 * refused with a toast, links containing "video_frame" open in the WebLink screen, and anything
 * else plays in VideoPlayerExo. Opening either screen first dismisses DialogHolder.dialog, which
 * must be set by then.
 */
package adapter3;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.VideoPlayerExo;
import com.pelriTro.android.gtaMyTestPrep.classes.WebLink;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import app.network.ConnectivityHelper;

import java.util.List;

import model.Video;

public class VideoDialogAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    List<Video> items;

    public VideoDialogAdapter(Context context, List<Video> items) {
        this.context = context;
        this.items = items;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        VideoRowHolder holder;
        if (convertView == null) {
            vi = inflater.inflate(R.layout.video_dialog_row, null);
            holder = new VideoRowHolder(vi);
            vi.setTag(holder);
        } else {
            holder = (VideoRowHolder) vi.getTag();
        }

        holder.row = vi.findViewById(R.id.video_row);
        holder.title.setText(items.get(position).getTitle());
        holder.description.setText(items.get(position).getDescription());
        // A new listener is attached on each bind so that a recycled row opens the video at its
        // current position, not the one the row was created for.
        View.OnClickListener rowListener = view -> onVideoClick(position, view);
        holder.row.setOnClickListener(rowListener);
        return vi;
    }

    public static class VideoRowHolder {
        TextView title, description;
        RelativeLayout row;

        public VideoRowHolder(View vi) {
            title = vi.findViewById(R.id.video_title);
            description = vi.findViewById(R.id.video_description);
            row = vi.findViewById(R.id.video_row);
        }
    }


    public static boolean isYoutubeLink(String url) {
        String pattern = "^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+";
        return !url.isEmpty() && url.matches(pattern);
    }

    private void onVideoClick(int position, View view) {
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "VLA", "View VideoLink" + items.get(position).getLink());
        String link = items.get(position).getLink();
        // The checks run in this order, so a YouTube link is opened even if it also contains "swf"
        // or "video_frame", and an "swf" link is refused even if it contains "video_frame".
        if (isYoutubeLink(link) ) {
            if(ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
                CommonUtil.openUrl(context, link);
            }
            else  CommonUtil.showToast(context, context.getString(R.string.error_connectivity_details));
        } else if (link.contains("swf")) {
            CommonUtil.showToast(context, context.getString(R.string.error_file_not_supported));
        }
         else if( link.contains("video_frame"))
            {
            DialogHolder.dialog.dismiss();
            context.startActivity(new Intent(context, WebLink.class).putExtra("link", link).putExtra("header_text", items.get(position).getTitle()));

        }
        else {
            if(ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
                DialogHolder.dialog.dismiss();
                Intent i = new Intent(context, VideoPlayerExo.class);

                if (!link.contains("https")) {
                    link = link.replaceFirst("^http:", "https:");
                }
                i.putExtra("link", link);
                i.putExtra("video_name", items.get(position).getTitle());
                i.putExtra("for_video", true);
                context.startActivity(i);
            }
            else
                CommonUtil.showToast(context, context.getString(R.string.error_connectivity_details));

        }
    }
}
