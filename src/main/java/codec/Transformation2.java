package codec;

import com.bumptech.glide.load.engine.Resource;

/**
 * Transforms a resource to a target size; getId names the transformation so it can take part in
 * cache keys.
 */
public interface Transformation2<T> {

    /**
     * Returns a {@link Resource} containing a resource transformed from the given resource.
     *
     * @param resource The resource to be transformed
     * @param outWidth The width of the output resource
     * @param outHeight the height of the output resource
     */
    Resource<T> transform(Resource<T> resource, int outWidth, int outHeight);

    abstract String getId();

}
