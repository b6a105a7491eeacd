/*
 * The chained setters only record options in fields, and nothing reaches Glide until an into()
 * call. into() builds a request from the model, applies center crop, and then options() adds the
 * placeholder, error image, animation, size and cache settings. Each into() builds a fresh
 * request, so one loader can be reused with the same options. The ImageView and generic-target
 * overloads load drawables; the BitmapImageViewTarget overload switches to asBitmap first.
 */
package imaging;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.DrawableTypeRequest;
import com.bumptech.glide.GenericRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * The app's image loader over Glide: the options set on it make one Glide request, which into() starts.
 * A bitmap target gets the image as a Bitmap, any other target or view as a drawable.
 */
public class ImageLoader {

    private final Context context;
    /**
     * Null until load() is called.
     */
    private Object model;
    /**
     * A resource id of 0 means unset, and options() skips it; the same holds for errorId.
     */
    private int placeholderId;
    private int errorId;
    private boolean centerCrop;
    private boolean dontAnimate;
    /**
     * Applied only when both width and height are positive, so override(200, 0) is ignored.
     */
    private int width;
    private int height;
    /**
     * While null, Glide's own default caching applies.
     */
    private DiskCacheStrategy diskCacheStrategy;

    public ImageLoader(Context context) {
        this.context = context;
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public static ImageLoader withActivity(Activity activity) {
        return new ImageLoader(activity);
    }

    /**
     * Ignores this instance's context and options; it builds a fresh loader from the argument.
     */
    public void loadImage(Context context, String url, ImageView imageView) {
        with(context).load(url).into(imageView);
    }

    /** A url, a file path, a Uri or a resource id; with none, the placeholder is shown. */
    public ImageLoader load(Object model) {
        this.model = model;
        return this;
    }

    public ImageLoader placeholder(int resourceId) {
        placeholderId = resourceId;
        return this;
    }

    public ImageLoader error(int resourceId) {
        errorId = resourceId;
        return this;
    }

    public ImageLoader centerCrop() {
        centerCrop = true;
        return this;
    }

    public ImageLoader dontAnimate() {
        dontAnimate = true;
        return this;
    }

    public ImageLoader override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /** Keeps both the fetched image and the sized result in Glide's disk cache. */
    public ImageLoader applyDefaultOptions() {
        diskCacheStrategy = DiskCacheStrategy.ALL;
        return this;
    }

    public ImageLoader applyDefaults() {
        return applyDefaultOptions();
    }

    public Target<GlideDrawable> into(ImageView imageView) {
        return options(drawableRequest()).into(imageView);
    }

    /**
     * Generic, so the caller gets back the same target type it passed in.
     */
    public <Y extends Target<GlideDrawable>> Y into(Y target) {
        return options(drawableRequest()).into(target);
    }

    public BitmapImageViewTarget into(BitmapImageViewTarget target) {
        // The bitmap path needs the asBitmap builder, so center crop is applied here rather than
        // through drawableRequest.
        BitmapTypeRequest<Object> request = Glide.with(context).load(model).asBitmap();
        if (centerCrop) {
            request.centerCrop();
        }
        return options(request).into(target);
    }

    private DrawableTypeRequest<Object> drawableRequest() {
        DrawableTypeRequest<Object> request = Glide.with(context).load(model);
        if (centerCrop) {
            request.centerCrop();
        }
        return request;
    }

    /**
     * Shared by both request types through GenericRequestBuilder; it sets options on the given
     * builder and returns that same builder so that into() can follow.
     */
    private <B extends GenericRequestBuilder<Object, ?, ?, ?>> B options(B request) {
        if (placeholderId != 0) {
            request.placeholder(placeholderId);
        }
        if (errorId != 0) {
            request.error(errorId);
        }
        if (dontAnimate) {
            request.dontAnimate();
        }
        if (width > 0 && height > 0) {
            request.override(width, height);
        }
        if (diskCacheStrategy != null) {
            request.diskCacheStrategy(diskCacheStrategy);
        }
        return request;
    }
}
