/*
 * Reports an uncaught error through ErrorReporter while the activity is still reachable, then
 * hands the same error to the handler that was the default before.
 */
package unnamed;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * Installed by home: an uncaught error is reported through ErrorReporter, which restarts home, and
 * then handed to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * The weak reference keeps the handler, which lives as long as the default handler slot holds
     * it, from keeping a finished activity in memory.
     */
    private final WeakReference<Activity> activityRef;
    private final Thread.UncaughtExceptionHandler previous;

    public CrashHandler(Activity activity) {
        activityRef = new WeakReference<>(activity);
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // When the current default is already a CrashHandler, that handler's predecessor is used
        // instead, so installing again never chains two reporters.
        previous = current instanceof CrashHandler ? ((CrashHandler) current).previous : current;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable error) {
        Activity activity = activityRef.get();
        if (activity != null) {
            ErrorReporter.onCrash(String.valueOf(error), activity, true);
        }
        // Passing the error on lets the earlier handler run its usual handling after the report.
        if (previous != null) {
            previous.uncaughtException(thread, error);
        }
    }
}
