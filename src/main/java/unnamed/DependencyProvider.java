/*
 * Factory for Dependency objects that calls DependencyModule.provide on every request, with no
 * caching here, and passes the result through Preconditions.checkNotNull with a message for the
 * null case.
 */
package unnamed;

public final class DependencyProvider implements Provider2<Dependency> {
    public static Dependency provide() {
        Dependency dependency = DependencyModule.provide();
        Preconditions.checkNotNull(dependency,
                "Cannot return null from a non-@Nullable @Provides method");
        return dependency;
    }

    @Override
    public Dependency get() {
        return provide();
    }

    public static DependencyProvider getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder class: the JVM creates INSTANCE the first time getInstance touches it, and does so
     * only once.
     */
    private static final class InstanceHolder {
        private static final DependencyProvider INSTANCE = new DependencyProvider();
    }
}
