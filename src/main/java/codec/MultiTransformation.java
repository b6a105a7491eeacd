package codec;

import com.bumptech.glide.load.engine.Resource;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;

/**
 * A {@link codec.Transformation2} that allows the combination of multiple Transformations into a single
 * {@link codec.Transformation2}.
 */
public class MultiTransformation<T> implements Transformation2<T> {
    private final Collection<? extends Transformation2<T>> transformations;
    private String cacheKey;
    /**
     * Constructor for class accepting an arbitrary number of {@link codec.Transformation2} objects.
     *
     * @param transformations one or more {@link codec.Transformation2} objects, in the
     * order in which they should be applied
     */
    @SafeVarargs
    public  MultiTransformation(Transformation2<T>... transformations) {
        // An empty list would leave transform returning null, so at least one transformation is
        // required.
        if (transformations.length < 1) {
            throw new IllegalArgumentException("MultiTransformation must contain at least one Transformation");
        }
        this.transformations = Arrays.asList(transformations);
    }

    @Override
    public Resource<T> transform(Resource<T> resource, int outWidth, int outHeight) {
        Resource<T> previous = resource;
        Resource<T> transformed = null;
        for (Transformation2<T> transformation : transformations) {
            transformed = transformation.transform(previous, outWidth, outHeight);

            // Intermediate results are no longer needed once the next step has run
            if (previous != null
                    && !previous.equals(resource)
                    && !previous.equals(transformed)) {
                previous.recycle();
            }
            previous = transformed;
        }
        return transformed;
    }

    @Override
    public String getId() {
        // The id is built once and cached, so the set of transformations must not change after the
        // first call.
        if (cacheKey == null) {
            StringBuilder sb = new StringBuilder();
            for (Transformation2<T> transformation : transformations) {
                // Ids are joined with no separator, so the order of the transformations changes
                // the key.
                sb.append(transformation.getId());
            }
            cacheKey = sb.toString();
        }
        return cacheKey;
    }
}
