/*
 * Contract for a startable, pausable and clearable request that reports whether it is running,
 * complete, cancelled or holding a resource.
 */
package unnamed;

public interface Request {
    void begin();

    void clear();

    boolean isComplete();

    void recycle();

    boolean isResourceSet();

    boolean isCancelled();

    boolean isRunning();

    void pause();
}
