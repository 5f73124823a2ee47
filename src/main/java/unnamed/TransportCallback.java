/*
 * Callback that delivers a transport context along with a listener and an error callback.
 */
package unnamed;

public interface TransportCallback {
    void deliver(TransportContext transportContext, Listener listener, ErrorCallback customError);
}
