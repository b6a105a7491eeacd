/*
 * Holds one LogRequest's seven values in final fields that the private constructor copies from its
 * nested Builder, so a value can only come from Builder.build. Each builder setter stores one
 * value and returns the builder for chaining; unset times stay 0 and unset references stay null.
 * RequestBatchEncoder reads these getters to write each field under its name.
 */
package app.model;

import java.util.List;

final class LogRequestValue extends LogRequest {

    private final long requestTimeMs;
    private final long eventTimeMs;
    private final ClientInfo clientInfo;
    /**
     * Boxed, so an unset log source is null rather than 0.
     */
    private final Integer logSource;
    private final String identifier;
    private final NetworkConnectionInfo networkConnectionInfo;
    private final List<LogEvent> logEvents;

    private LogRequestValue(Builder b) {
        requestTimeMs = b.requestTimeMs;
        eventTimeMs = b.eventTimeMs;
        clientInfo = b.clientInfo;
        logSource = b.logSource;
        identifier = b.identifier;
        networkConnectionInfo = b.networkConnectionInfo;
        // The list reference is assigned, not copied, so the value shares the very list that was
        // handed to setLogEvents.
        logEvents = b.logEvents;
    }

    @Override
    public long getRequestTimeMs() {
        return requestTimeMs;
    }

    @Override
    public long getEventTimeMs() {
        return eventTimeMs;
    }

    @Override
    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    @Override
    public Integer getLogSource() {
        return logSource;
    }

    @Override
    public String getIdentifier() {
        return identifier;
    }

    @Override
    public NetworkConnectionInfo getNetworkConnectionInfo() {
        return networkConnectionInfo;
    }

    @Override
    public List<LogEvent> getLogEvents() {
        return logEvents;
    }

    static final class Builder extends LogRequest.Builder {
        private long requestTimeMs;
        private long eventTimeMs;
        private ClientInfo clientInfo;
        private Integer logSource;
        private String identifier;
        private NetworkConnectionInfo networkConnectionInfo;
        private List<LogEvent> logEvents;

        @Override
        public LogRequest.Builder setRequestTimeMs(long value) {
            requestTimeMs = value;
            return this;
        }

        @Override
        public LogRequest.Builder setEventTimeMs(long value) {
            eventTimeMs = value;
            return this;
        }

        @Override
        public LogRequest.Builder setClientInfo(ClientInfo clientInfo) {
            this.clientInfo = clientInfo;
            return this;
        }

        /**
         * setLogSource and setIdentifier are package-private, unlike the other setters, so only
         * code in app.model can call them.
         */
        @Override
        LogRequest.Builder setLogSource(Integer value) {
            logSource = value;
            return this;
        }

        @Override
        LogRequest.Builder setIdentifier(String s) {
            identifier = s;
            return this;
        }

        @Override
        public LogRequest.Builder setNetworkConnectionInfo(NetworkConnectionInfo networkConnectionInfo) {
            this.networkConnectionInfo = networkConnectionInfo;
            return this;
        }

        @Override
        public LogRequest.Builder setLogEvents(List<LogEvent> logEvents) {
            this.logEvents = logEvents;
            return this;
        }

        /**
         * The constructor reads the builder's fields at this moment, so setter calls made
         * afterwards do not change a value already built.
         */
        @Override
        public LogRequest build() {
            return new LogRequestValue(this);
        }
    }
}
