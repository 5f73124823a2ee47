package unnamed;

/**
 * A handle to a {@link ByteSink} that can be released.
 */
public interface SourceHolder {
  /**
   * Returns the ByteSink held by this SourceHolder.
   */
  ByteSink getSource();

  /**
   * Releases this SourceHolder.
   */
  void release();
}
