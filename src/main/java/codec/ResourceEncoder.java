package codec;

import resource.Resource;

/**
 * An encoder that writes a whole decoded resource rather than raw data.
 */
public interface ResourceEncoder<T> extends Encoder<Resource<T>> {
}
