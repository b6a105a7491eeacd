package codec;

import java.io.OutputStream;

/**
 * An interface for writing data to some persistent data store.
 *
 * @param <T> The type of the data that will be written.
 */
public interface Encoder<T> {
    /**
     * Writes the given data to the given output stream and returns true if the write completed
     * successfully.
     *
     * @param data        The data to write.
     * @param os          The OutputStream to write the data to.
     */
    boolean encode(T data, OutputStream os);

    /**
     * Returns the id of this encoder.
     */
    String getId();
}
