/*
 * Immutable log-upload message made of client info, a list of log events, network info and a
 * source string. Callers get a Builder from newBuilder, set fields, add events in order and call
 * build. toByteArray hands the whole object to MessageEncoder; the getters carry FieldTag numbers
 * 1 to 4. Fields never set stay at the builder's defaults: null client and network info, an empty
 * source and no events.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LogRequest {

    private final LongPair clientInfo;
    private final List<LogEvent> logEvents;
    private final NetworkInfo networkInfo;
    private final String logSource;

    LogRequest(LongPair clientInfo, List<LogEvent> logEvents, NetworkInfo networkInfo, String logSource) {
        this.clientInfo = clientInfo;
        this.logEvents = logEvents;
        this.networkInfo = networkInfo;
        this.logSource = logSource;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @FieldTag(tag = 4)
    public String getLogSource() {
        return logSource;
    }

    @FieldTag(tag = 3)
    public NetworkInfo getNetworkInfo() {
        return this.networkInfo;
    }

    @FieldTag(tag = 2)
    public List<LogEvent> getLogEvents() {
        return this.logEvents;
    }

    @FieldTag(tag = 1)
    public LongPair getClientInfo() {
        return this.clientInfo;
    }

    public byte[] toByteArray() {
        return MessageEncoder.encode(this);
    }

    public final static class Builder {
        private LongPair clientInfo = null;
        private List<LogEvent> logEvents = new ArrayList<LogEvent>();
        private NetworkInfo networkInfo = null;
        private String logSource = "";

        Builder() {
        }

        public Builder addLogEvent(LogEvent logEvent) {
            logEvents.add(logEvent);
            return this;
        }

        public LogRequest build() {
            // The unmodifiable wrapper is a view over the builder's own list, so events added to
            // this builder after build also appear in requests already built.
            return new LogRequest(clientInfo, Collections.unmodifiableList(logEvents), networkInfo, logSource);
        }

        public Builder setLogSource(String logSource) {
            this.logSource = logSource;
            return this;
        }

        public Builder setNetworkInfo(NetworkInfo networkInfo) {
            this.networkInfo = networkInfo;
            return this;
        }

        public Builder setClientInfo(LongPair clientInfo) {
            this.clientInfo = clientInfo;
            return this;
        }
    }

    static {
        new Builder().build();
    }
}
