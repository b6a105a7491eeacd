/*
 * Abstract log-request value made through builder(), backed by LogRequestValue.Builder; it holds
 * request and event times in milliseconds, client and network info, a log source, an identifier
 * and the list of log events.
 */
package app.model;

import java.util.List;

public abstract class LogRequest {

    public abstract long getRequestTimeMs();

    public abstract long getEventTimeMs();

    public abstract ClientInfo getClientInfo();

    public abstract Integer getLogSource();

    public abstract String getIdentifier();

    public abstract NetworkConnectionInfo getNetworkConnectionInfo();

    public abstract List<LogEvent> getLogEvents();

    public static LogRequest.Builder builder() {
        return new LogRequestValue.Builder();
    }

    public abstract static class Builder {

        public abstract Builder setRequestTimeMs(long value);

        public abstract Builder setEventTimeMs(long value);

        public abstract Builder setClientInfo(ClientInfo clientInfo);

        abstract Builder setLogSource(Integer value);

        /**
         * The public int overload boxes the value and forwards to the package-private Integer
         * setter.
         */
        public Builder setLogSource(int value) {
            return this.setLogSource(Integer.valueOf(value));
        }

        abstract Builder setIdentifier(String s);

        /**
         * Public entry to the package-private setIdentifier, which callers outside this package
         * cannot reach.
         */
        public Builder setIdentifier2(String s) {
            return this.setIdentifier(s);
        }

        public abstract Builder setNetworkConnectionInfo(NetworkConnectionInfo networkConnectionInfo);

        public abstract Builder setLogEvents(List<LogEvent> logEvents);

        public abstract LogRequest build();
    }

}
