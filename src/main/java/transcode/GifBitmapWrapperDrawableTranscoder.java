/*
 * Turns a wrapped image resource into one drawable resource. If the wrapper holds a bitmap
 * resource, the injected bitmap transcoder converts it; otherwise the wrapper's gif resource is
 * passed back unchanged.
 */
package transcode;

import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.Resource;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;

import com.bumptech.glide.load.resource.gifbitmap.GifBitmapWrapper;

/**
 * An {@link ResourceTranscoder} that converts {@link
 * GifBitmapWrapper} into a drawable resource, using its bitmap resource when present
 * and its gif resource otherwise.
 */
public class GifBitmapWrapperDrawableTranscoder implements ResourceTranscoder<GifBitmapWrapper, GlideDrawable> {
    private final ResourceTranscoder<Bitmap, GlideBitmapDrawable> bitmapDrawableResourceTranscoder;

    public GifBitmapWrapperDrawableTranscoder(
            ResourceTranscoder<Bitmap, GlideBitmapDrawable> bitmapDrawableResourceTranscoder) {
        this.bitmapDrawableResourceTranscoder = bitmapDrawableResourceTranscoder;
    }

    @Override
    public Resource<GlideDrawable> transcode(Resource<GifBitmapWrapper> toTranscode) {
        final Resource<GlideDrawable> result;
        final GifBitmapWrapper gifBitmap = toTranscode.get();
        final Resource<Bitmap> firstFrame = gifBitmap.getBitmapResource();
        // The bitmap is used whenever it is present, even if a gif resource also exists.
        if (firstFrame != null) {
            final Resource<GlideBitmapDrawable> bitmapResource = bitmapDrawableResourceTranscoder.transcode(firstFrame);
            // A raw cast is needed because Java generics don't let Resource<GlideBitmapDrawable>
            // be assigned to Resource<GlideDrawable>.
            result = (Resource) bitmapResource;
        } else {
            result = (Resource) gifBitmap.getGifResource();
        }

        return result;
    }

    @Override
    public String getId() {
        // The id is a constant, so every instance reports the same id whatever bitmap transcoder
        // it holds.
        return "GifBitmapWrapperDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
    }
}
