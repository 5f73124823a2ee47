package unnamed;

/**
 * An interface for resource transformations.
 */
public interface Transformer<Z, R> {

    /**
     * Transforms a resource of type {@code <Z>} into a {@link DecodedResource} wrapping a resource
     * of type {@code <R>}.
     *
     * @param resource The {@link DecodedResource} wrapping a resource of type {@code <Z>} that
     *                 will be transformed.
     * @return A new {@link DecodedResource} wrapping a resource of type {@code <R>}.
     */
    DecodedResource<R> transform(DecodedResource<Z> resource);

    /**
     * Returns a string identifying this transformation.
     */
    String getId();
}
