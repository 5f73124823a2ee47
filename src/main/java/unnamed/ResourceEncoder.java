package unnamed;

/**
 * An Encoder whose input is a Resource wrapping T, not T itself.
 */
public interface ResourceEncoder<T> extends Encoder<Resource<T>> {}
