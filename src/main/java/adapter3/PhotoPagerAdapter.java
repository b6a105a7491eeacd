/*
 * Pages through a list of photo paths in a ViewPager, loading each one with Glide from either a
 * web URL or a local file. Tapping a photo acts as a back press, but only when the pager sits
 * inside CustomPhotoPagerActivity.
 */
package adapter3;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.pelriTro.android.gtaMyTestPrep.R;
import com.pelriTro.android.gtaMyTestPrep.classes.CustomPhotoPagerActivity;
import com.pelriTro.android.gtaMyTestPrep.utils.CommonUtil;

import java.io.File;
import java.util.List;

import com.bumptech.glide.Glide;

public class PhotoPagerAdapter extends PagerAdapter {
    private final LayoutInflater inflater;
    /**
     * Points at the ImageView of the page created most recently; each page gets its click listener
     * right away, so older pages keep their own.
     */
    ImageView photoView;
    private final Context context;
    private final List<String> photoPaths;
    imaging.ImageLoader imageLoader;

    public PhotoPagerAdapter(Context context, List<String> photoPaths) {
        this.context = context;
        this.photoPaths = photoPaths;
        inflater = LayoutInflater.from(context);
        imageLoader = new imaging.ImageLoader(context);
    }

    @Override
    public int getCount() {
        return photoPaths.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the ViewPager drop and rebuild every page on notifyDataSetChanged,
        // so changes to photoPaths show up.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View imageLayout = inflater.inflate(R.layout.custom_row_photo_pager, container, false);
        photoView = imageLayout.findViewById(R.id.iv_pager);
        String photo = photoPaths.get(position);
        Log.e("AlexMorgan", new File(photoPaths.get(position)).getName());
        Uri imageUri;
        if (photo.startsWith("http")) {
            imageUri = Uri.parse(photo);
        } else {
            imageUri = Uri.fromFile(new File(photo));
        }
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "URI", imageUri.toString() + " o");
        Glide.with(context).load(imageUri).into(photoView);
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "Glide", imageUri.toString());
        CommonUtil.log(CommonUtil.LogLevel.ERROR, "Glide", "function called");

        photoView.setOnClickListener(v -> {
           goBack(v);
        });
        container.addView(imageLayout);

        return imageLayout;
    }

    private void goBack(View v) {
        if (context instanceof CustomPhotoPagerActivity) {
            // Skips the back press while the activity is already finishing, for example after a
            // quick second tap.
            if (!((Activity) context).isFinishing()) {
                ((Activity) context).onBackPressed();
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The inflated layout returned by instantiateItem is itself the page key, so identity is
        // enough here.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
