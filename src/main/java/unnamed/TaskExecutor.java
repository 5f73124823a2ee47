/*
 * Supplies two executors: a main executor that posts each task through a Handler on the main
 * looper, and a background executor that wraps the given Executor in g.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.work.impl.utils.g;

import java.util.concurrent.Executor;

public class TaskExecutor implements ExecutorProvider {

    @NonNull
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @NonNull
    private final Executor mainExecutor =
            new Executor() {
                @Override
                public void execute(@NonNull Runnable command) {
                    // Always posts, never runs the task inline, so the task runs later even when
                    // the caller is already on the main thread.
                    postToMainThread(command);
                }
            };

    @NonNull
    private final g backgroundExecutor;

    public TaskExecutor(@NonNull Executor backgroundExecutor) {
        // Wrapped once, so executeOnBackground and getBackgroundExecutor use the same g instance.
        this.backgroundExecutor = new g(backgroundExecutor);
    }

    @Override
    @NonNull
    public Executor getMainExecutor() {
        return mainExecutor;
    }

    @Override
    public void executeOnBackground(@NonNull Runnable runnable) {
        backgroundExecutor.execute(runnable);
    }

    public void postToMainThread(@NonNull Runnable runnable) {
        mainHandler.post(runnable);
    }

    @Override
    @NonNull
    public g getBackgroundExecutor() {
        return backgroundExecutor;
    }
}
