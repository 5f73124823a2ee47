/*
 * Serves one shared transition whose transition call does nothing and returns false, plus one
 * shared factory that returns that same instance for any flags. The unchecked casts cannot fail in
 * use because neither instance stores or reads a value of its type parameter.
 */
package unnamed;

/** A {@link Transition} that does nothing. */
public class NoOpResult<R> implements Transition<R> {
  private static final NoOpResult<?> emptyInstance = new NoOpResult<>();
  private static final ResultFactory<?> emptyFactoryInstance = new EmptyFactory<>();

  @SuppressWarnings("unchecked")
  public static <R> Transition<R> getEmpty() {
    return (Transition<R>) emptyInstance;
  }

  @SuppressWarnings("unchecked")
  public static <R> ResultFactory<R> getFactory() {
    return (ResultFactory<R>) emptyFactoryInstance;
  }

  @Override
  public boolean transition(Object current, ViewAdapter adapter) {
    // Do nothing.
    return false;
  }

  /** A factory class that produces {@link NoOpResult NoOpAnimations}. */
  public static class EmptyFactory<R> implements ResultFactory<R> {
    @Override
    public Transition<R> create(boolean isFromMemoryCache, boolean isFirstResource) {
      return NoOpResult.getEmpty();
    }
  }
}
