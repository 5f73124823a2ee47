/*
 * Wraps each submitted task in SafeRunnable before passing it on, so the delegate still chooses
 * thread and timing.
 */
package unnamed;

import java.util.concurrent.Executor;

// Runs tasks on the wrapped executor, logging failures instead of letting them escape
class SafeExecutor implements Executor {

    private final Executor delegate;

    SafeExecutor(Executor executor) {
        this.delegate = executor;
    }

    @Override
    public void execute(Runnable runnable) {
        delegate.execute(new SafeRunnable(runnable));
    }

    static class SafeRunnable implements Runnable {

        private final Runnable delegate;

        SafeRunnable(Runnable runnable) {
            this.delegate = runnable;
        }

        @Override
        public void run() {
            try {
                this.delegate.run();
            } catch (Exception e) {
                AppLog.error("Executor", "Background execution failure.", e);
            }
        }
    }
}
