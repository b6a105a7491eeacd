package transcode;

import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for transforming one type of resource to another.
 */
public interface ResourceTranscoder<Z, R> {
    /**
     * Transforms a Resource of one type into a Resource of another type.
     *
     * @param toTranscode The resource to transcode.
     * @return A new resource containing the transcoded data.
     */
    Resource<R> transcode(Resource<Z> toTranscode);

    /**
     * Returns an id string for this transcoder.
     */
    String getId();
}
