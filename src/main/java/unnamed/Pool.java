package unnamed;

/**
 * A pool of reusable objects.
 *
 * @param <T> the type of the object that the pool will handle.
 */
interface Pool<T> {

    T acquire();

    void fillArray(T[] out, int size);

    /**
     * The boolean result reports whether the release succeeded.
     */
    boolean release(T instance);
}
