/*
 * An Encoder whose input is a Resource holding a value of type T.
 */
package codec;

import com.bumptech.glide.load.engine.Resource;

public interface ResourceEncoder<T> extends Encoder<Resource<T>> {
}
