/*
 * Shows banners as RecyclerView rows, each with one image loaded from the banner's URL. Row taps
 * are passed with their adapter position to an optional listener. The list is held by reference in
 * a public field, so a caller that changes it must notify the adapter.
 */
package app.category;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelriTro.android.gtaMyTestPrep.R;

import imaging.ImageLoader;

import data.Banner;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerAdapter.BannerViewHolder> {

    Context context;
    public List<Banner> banners;
    private LayoutInflater inflater;
    OnBannerClickListener listener;

    public interface OnBannerClickListener {
        public void onBannerClick(View v, int position);
    }

    public BannerAdapter(Context c, List<Banner> b) {
        context = c;
        banners = b;
        // The inflater is fetched once and reused for every row.
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {
        ImageView bannerIcon;

        public BannerViewHolder(View v) {
            super(v);
            bannerIcon = (ImageView) v.findViewById(R.id.banner_ic);

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // getAdapterPosition can return NO_POSITION while the adapter is updating,
                        // so a listener should check it before indexing.
                        listener.onBannerClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }

    /**
     * The same default drawable is given as the loading image and the failure image.
     */
    @Override
    public void onBindViewHolder(BannerViewHolder holder, int position) {
        Banner banner = banners.get(position);

        ImageLoader
                .with(context)
                .load(banner.getImageUrl())
                .placeholder(R.drawable.bt_centre_default)
                .error(R.drawable.bt_centre_default)
                .into(holder.bannerIcon);
    }

    @Override
    public BannerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.category_type_banner_row, parent, false);
        BannerViewHolder holder = new BannerViewHolder(v);
        return holder;
    }

    public void setOnBannerClickListener(OnBannerClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return banners.size();
    }
}
