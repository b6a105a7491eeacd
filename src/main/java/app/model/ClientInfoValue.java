/*
 * Holds a ClientInfo's client type and application info in final fields and is made only through
 * its nested Builder, since the constructor is private. Each builder setter stores one value and
 * returns the builder for chaining. build creates a new value from whatever was set, and any field
 * left unset is null.
 */
package app.model;

final class ClientInfoValue extends ClientInfo {

    private final ClientType clientType;
    private final ApplicationInfo applicationInfo;

    private ClientInfoValue(ClientType clientType, ApplicationInfo applicationInfo) {
        this.clientType = clientType;
        this.applicationInfo = applicationInfo;
    }

    @Override
    public ClientType getClientType() {
        return clientType;
    }

    @Override
    public ApplicationInfo getApplicationInfo() {
        return applicationInfo;
    }

    /**
     * build can be called more than once; each call returns a new value from the builder's fields
     * as they stand then.
     */
    static final class Builder extends ClientInfo.Builder {
        private ClientType clientType;
        private ApplicationInfo applicationInfo;

        @Override
        public ClientInfo.Builder setClientType(ClientType clientType) {
            this.clientType = clientType;
            return this;
        }

        @Override
        public ClientInfo.Builder setApplicationInfo(ApplicationInfo applicationInfo) {
            this.applicationInfo = applicationInfo;
            return this;
        }

        @Override
        public ClientInfo build() {
            return new ClientInfoValue(clientType, applicationInfo);
        }
    }
}
