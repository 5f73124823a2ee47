/*
 * Holds a client type and Android client info, either of which may be null, and gives value
 * equality, hashing and a text form over both. Instances are made only through the nested builder,
 * which collects the two fields and copies them into a new object on build.
 */
package unnamed;

final class ClientInfoImpl extends ClientInfo {
    private final ClientType clientType;
    private final AndroidClientInfo androidClientInfo;

    /**
     * Private, so only ClientInfoBuilder.build() creates instances.
     */
    private ClientInfoImpl(ClientType type, AndroidClientInfo info) {
        clientType = type;
        this.androidClientInfo = info;
    }

    @Override
    public AndroidClientInfo getAndroidClientInfo() {
        return androidClientInfo;
    }

    @Override
    public ClientType getClientType() {
        return clientType;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        // Any ClientInfo can be equal to this one, not only this class, because the other side is
        // read through its getters; two null fields count as equal.
        if (obj instanceof ClientInfo) {
            ClientInfo other = (ClientInfo) obj;
            return (clientType == null ? other.getClientType() == null : clientType.equals(other.getClientType()))
                    && (androidClientInfo == null ? other.getAndroidClientInfo() == null : androidClientInfo.equals(other.getAndroidClientInfo()));
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field's hash, or 0 for null, is folded in with the multiplier 1000003 and XOR, so
        // objects equal by equals hash alike.
        int h = (clientType == null ? 0 : clientType.hashCode()) ^ 1000003;
        return h * 1000003 ^ (androidClientInfo != null ? androidClientInfo.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "ClientInfo{clientType=" + clientType + ", androidClientInfo=" + androidClientInfo + "}";
    }

    static final class ClientInfoBuilder extends Builder {
        private ClientType clientType;
        private AndroidClientInfo androidClientInfo;

        /**
         * Unset fields stay null, and each call returns a new instance.
         */
        @Override
        public ClientInfo build() {
            return new ClientInfoImpl(clientType, androidClientInfo);
        }

        @Override
        public Builder setAndroidClientInfo(AndroidClientInfo info) {
            androidClientInfo = info;
            return this;
        }

        @Override
        public Builder setClientType(ClientType type) {
            clientType = type;
            return this;
        }
    }
}
