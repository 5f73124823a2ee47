// Stand-in for the Play services task of the Firebase stand-ins: already complete, with the
// outcome it was made with; listeners are called at once.
package com.google.android.gms.tasks;

public class Task<TResult> {
    private final boolean successful;

    public Task(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        // Runs the listener at once, while Play services posts it.
        listener.onComplete(this);
        return this;
    }
}
