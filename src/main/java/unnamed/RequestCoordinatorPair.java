/*
 * Drives two requests as one, under an optional parent coordinator. Only the first request may set
 * an image, and only while nothing is complete. begin and pause go to both requests, while clear
 * and recycle go to the second and then the first. setRequests must be called before any other
 * request method, because both fields are null until then.
 */
package unnamed;

public class RequestCoordinatorPair implements RequestCoordinator, Request {
    private RequestCoordinator coordinator;
    private Request first;
    private Request second;

    public RequestCoordinatorPair(RequestCoordinator coordinator) {
        this.coordinator = coordinator;
    }

    private boolean parentCanSetImage() {
        return coordinator == null || coordinator.canSetImage(this);
    }

    private boolean parentCanNotifyStatusChanged() {
        return coordinator == null || coordinator.canNotifyStatusChanged(this);
    }

    private boolean parentIsAnyResourceSet() {
        return coordinator != null && coordinator.isAnyResourceSet();
    }

    @Override
    public boolean isAnyResourceSet() {
        return parentIsAnyResourceSet() || isComplete();
    }

    @Override
    public void begin() {
        first.begin();
        second.begin();
    }

    @Override
    public boolean canSetImage(Request request) {
        // Grants only the first request, and only when the parent allows it and neither this pair
        // nor the parent already has a result.
        return parentCanSetImage() && request.equals(first) && !isAnyResourceSet();
    }

    @Override
    public void clear() {
        second.clear();
        first.clear();
    }

    @Override
    public boolean isComplete() {
        return first.isComplete() || second.isComplete();
    }

    @Override
    public boolean canNotifyStatusChanged(Request request) {
        // The second request may notify only while the first request is not complete.
        return parentCanNotifyStatusChanged()
                && (request.equals(first) || !first.isComplete());
    }

    @Override
    public void onRequestFailed(Request request) {
        // A failure of the second request is ignored. A failure of the first is reported upward as
        // this pair's failure, and the second request is cleared unless it already holds a
        // resource.
        if (!request.equals(second)) {
            if (coordinator != null) {
                coordinator.onRequestFailed(this);
            }
            if (!second.isResourceSet()) {
                second.clear();
            }
        }
    }

    @Override
    public void recycle() {
        // Any request that is still running is skipped.
        if (!second.isRunning()) {
            second.recycle();
        }
        if (!first.isRunning()) {
            first.recycle();
        }
    }

    @Override
    public boolean isResourceSet() {
        return first.isResourceSet() || second.isResourceSet();
    }

    @Override
    public boolean isCancelled() {
        // Cancelled and running state reflect only the first request.
        return first.isCancelled();
    }

    @Override
    public boolean isRunning() {
        return first.isRunning();
    }


    public void setRequests(Request first, Request second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public void pause() {
        first.pause();
        second.pause();
    }
}
