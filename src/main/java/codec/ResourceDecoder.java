package codec;

import com.bumptech.glide.load.engine.Resource;

import java.io.IOException;

/**
 * An interface for decoders that take input data and return a resource decoded with a given
 * width and height.
 *
 * @param <T> The type of the input data.
 * @param <Z> The type of the decoded resource.
 */
public interface ResourceDecoder<T, Z> {

    /**
     * Returns the source decoded for the given width and height; an IOException reports input that
     * cannot be read.
     */
    Resource<Z> decode(T source, int width, int height)
            throws IOException;

    String getId();

}
