package unnamed;

import com.bumptech.glide.load.engine.Resource;

/**
 * An interface for resource transformations.
 */
public interface Transformer<Z, R> {

    /**
     * Transforms a resource of type {@code <Z>} into a {@link Resource} wrapping a resource
     * of type {@code <R>}.
     *
     * @param resource The {@link Resource} wrapping a resource of type {@code <Z>} that
     *                 will be transformed.
     * @return A new {@link Resource} wrapping a resource of type {@code <R>}.
     */
    Resource<R> transform(Resource<Z> resource);

    /**
     * Returns a string identifying this transformation.
     */
    String getId();
}
