package codec;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * An interface that allows objects to include additional data in a cache key.
 */
public interface CacheKeyUpdater {
    /**
     * Update the given MessageDigest with this object's data.
     *
     * @param messageDigest The digest to update.
     * @throws UnsupportedEncodingException Thrown if this object's data cannot be encoded.
     */
    void updateDiskCacheKey(MessageDigest messageDigest) throws UnsupportedEncodingException;
}
