/*
 * Value object that pairs a numeric id with a TransportContext and a Listener, each exposed
 * through FrameInfo's accessors. The id is what getTimestamp returns. Null context or listener
 * fails at construction, so equals and hashCode can dereference both freely.
 */
package unnamed;

import java.util.Objects;

final class PersistedEvent extends FrameInfo {
    private final long eventId;
    private final TransportContext transportContext;
    private final Listener event;

    PersistedEvent(long id, TransportContext transportContext, Listener listener) {
        this.eventId = id;
        Objects.requireNonNull(transportContext, "Null transportContext");
        this.transportContext = transportContext;
        Objects.requireNonNull(listener, "Null event");
        event = listener;
    }

    @Override
    public Listener getCallback() {
        return this.event;
    }

    @Override
    public long getTimestamp() {
        return this.eventId;
    }

    @Override
    public TransportContext getSource() {
        return this.transportContext;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof FrameInfo) {
            FrameInfo persistedEvent = (FrameInfo) obj;
            // Any FrameInfo with the same id, source and callback counts as equal, not only
            // another PersistedEvent.
            if (eventId != persistedEvent.getTimestamp() || !transportContext.equals(persistedEvent.getSource()) || !event.equals(persistedEvent.getCallback())) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        long id = this.eventId;
        // Folds the long id into an int by XOR of its halves, then chains XOR and multiply by
        // 1000003 over the context and event hashes, using the same three fields as equals.
        return (((((int) (id ^ (id >>> 32))) ^ 1000003) * 1000003) ^ this.transportContext.hashCode()) * 1000003 ^ this.event.hashCode();
    }

    @Override
    public String toString() {
        return "PersistedEvent{id=" + this.eventId + ", transportContext=" + this.transportContext + ", event=" + this.event + "}";
    }
}
