package unnamed;

import java.util.concurrent.Executor;

/**
 * Provider for the Executor supplied by ExecutorModule.
 */
public final class ExecutorProvider implements Provider2<Executor> {
  /** Returns the shared instance of ExecutorProvider. */
  public static ExecutorProvider getInstance() {
    return InstanceHolder.instance;
  }

  /**
   * Returns the value of ExecutorModule.provideExecutor(), checked for null.
   */
  public static Executor provideExecutor() {
    Executor result = ExecutorModule.provideExecutor();
    ProvisionChecks.checkNotNull(result, "Cannot return null from a non-@Nullable @Provides method");
    return result;
  }

  @Override
  public Executor get() {
    // Calls the module on every get, so the same Executor comes back only if ExecutorModule
    // returns the same one.
    return provideExecutor();
  }

  private static final class InstanceHolder {
    /**
     * Created on the first getInstance call. Class initialization makes this a single instance
     * across threads.
     */
    private static final ExecutorProvider instance = new ExecutorProvider();
  }
}
