/*
 * Implementations choose the transition from two flags: whether the resource came from the memory
 * cache and whether it is the first one shown.
 */
package unnamed;

/**
 * Makes the {@link Transition} for a resource, given whether it came from the memory cache and
 * whether it is the first resource shown.
 */
public interface ResultFactory<R> {
  Transition<R> create(boolean isFromMemoryCache, boolean isFirstResource);
}
