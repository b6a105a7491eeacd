package transcode;

import android.graphics.Bitmap;

import engine.Resource;

import bitmap.GlideBitmapDrawable;

import gifbitmap.GifBitmapWrapper;

/**
 * An {@link ResourceTranscoder} that converts {@link
 * GifBitmapWrapper} into a drawable resource, using its bitmap resource when present
 * and its gif resource otherwise.
 */
public class GifBitmapWrapperDrawableTranscoder implements ResourceTranscoder<GifBitmapWrapper, q2.b_2> {
    private final ResourceTranscoder<Bitmap, GlideBitmapDrawable> bitmapDrawableResourceTranscoder;

    public GifBitmapWrapperDrawableTranscoder(
            ResourceTranscoder<Bitmap, GlideBitmapDrawable> bitmapDrawableResourceTranscoder) {
        this.bitmapDrawableResourceTranscoder = bitmapDrawableResourceTranscoder;
    }

    @Override
    public Resource<q2.b_2> transcode(Resource<GifBitmapWrapper> toTranscode) {
        final Resource<q2.b_2> result;
        final GifBitmapWrapper gifBitmap = toTranscode.get();
        final Resource<Bitmap> firstFrame = gifBitmap.getBitmapResource();
        if (firstFrame != null) {
            final Resource<GlideBitmapDrawable> bitmapResource = bitmapDrawableResourceTranscoder.transcode(firstFrame);
            result = (Resource) bitmapResource;
        } else {
            result = (Resource) gifBitmap.getGifResource();
        }

        return result;
    }

    @Override
    public String getId() {
        return "GifBitmapWrapperDrawableTranscoder.com.bumptech.glide.load.resource.transcode";
    }
}
