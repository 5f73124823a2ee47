package unnamed;

/**
 * A generic interface for converting an object of one type to an object of another type.
 *
 * @param <T> The type of the object to convert.
 * @param <U> The type of the object to convert to.
 */
public interface Converter<T, U> {
  /**
   * Converts an object of one type to an object of another type.
   *
   */
  U apply(T t);
}
