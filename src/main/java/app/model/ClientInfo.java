/*
 * Abstract client-info value made through a builder, where builder() returns the ClientInfoValue
 * implementation's builder. Each ClientType constant keeps a fixed int in its private value field.
 */
package app.model;

public abstract class ClientInfo {

    public abstract ClientType getClientType();

    public abstract ApplicationInfo getApplicationInfo();

    public static ClientInfo.Builder builder() {
        return new ClientInfoValue.Builder();
    }

    public enum ClientType {
        UNKNOWN(0),
        ANDROID_FIREBASE(23);

        private final int value;

        ClientType(int value) {
            this.value = value;
        }
    }

    public abstract static class Builder {

        public abstract ClientInfo.Builder setClientType(ClientInfo.ClientType clientType);

        public abstract Builder setApplicationInfo(ApplicationInfo applicationInfo);

        public abstract ClientInfo build();
    }

}
