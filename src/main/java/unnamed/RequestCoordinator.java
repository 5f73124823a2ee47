/*
 * Declares checks a request makes before setting an image or reporting status, plus failure
 * reporting.
 */
package unnamed;

public interface RequestCoordinator {
    boolean canSetImage(Request request);

    boolean canNotifyStatusChanged(Request request);
    boolean isAnyResourceSet();

    void onRequestFailed(Request request);
}
