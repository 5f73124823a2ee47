package unnamed;

/**
 * Filter type taken by ImageTransform.apply.
 */
public interface ImageFilter {
}
