package unnamed;

/** Hands the throwable to {@link StoreHelper#rethrow}, which is not expected to return. */
public final class RethrowFunction implements StoreHelper.Function {
    public static  final RethrowFunction INSTANCE = new RethrowFunction();

    private RethrowFunction() {}

    @Override
    public final Object apply(Object throwable) {
        StoreHelper.rethrow((Throwable) throwable);
        // This satisfies the required return value. It is reached only if rethrow returns, and
        // then it throws NullPointerException.
        throw null;
    }
}
