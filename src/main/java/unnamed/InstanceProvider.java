/*
 * Holds one value fixed at construction and returns it from every get; the private constructor
 * means instances come only from of, which first passes the value to gq.c.
 */
package unnamed;

public final class InstanceProvider<T> implements Provider2<T>, cq<T> {
    private final T instance;

    private InstanceProvider(T instance) {
        this.instance = instance;
    }

    public static <T> Provider2<T> of(T instance) {
        gq.c(instance, "instance cannot be null");
        return new InstanceProvider<>(instance);
    }

    @Override
    public T get() {
        return this.instance;
    }
}
