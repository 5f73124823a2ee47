/*
 * Holds device and build details gathered for a client report, for example model, locale, carrier
 * code and application build. The builder collects the values and build() copies them into a new
 * immutable instance. Equality and hashing cover all twelve fields, and both accept null in any of
 * them. Because equals compares through the AndroidClientInfo getters, instances of this class can
 * be equal to other implementations.
 */
package unnamed;

/**
 * Immutable value object whose fields may each be null. It is created only through
 * AndroidClientInfoBuilder.
 */
final class AndroidClientInfoImpl extends AndroidClientInfo {
    /**
     * Boxed so it can be null; because of that, equals compares it with equals() and never with
     * ==.
     */
    private final Integer sdkVersion;
    private final String model;
    private final String hardware;
    private final String device;
    private final String product;
    private final String osBuild;
    private final String manufacturer;
    private final String fingerprint;
    private final String locale;
    private final String country;
    private final String mccMnc;
    private final String applicationBuild;

    /**
     * Private, so build() is the only way to create an instance.
     */
    private AndroidClientInfoImpl(Integer sdkVersion, String model, String hardware, String device, String product, String osBuild, String manufacturer, String fingerprint, String locale, String country, String mccMnc, String applicationBuild) {
        this.sdkVersion = sdkVersion;
        this.model = model;
        this.hardware = hardware;
        this.device = device;
        this.product = product;
        this.osBuild = osBuild;
        this.manufacturer = manufacturer;
        this.fingerprint = fingerprint;
        this.locale = locale;
        this.country = country;
        this.mccMnc = mccMnc;
        this.applicationBuild = applicationBuild;
    }

    @Override
    public String getApplicationBuild() {
        // Each getter returns its field as the builder gave it, which may be null.
        return this.applicationBuild;
    }

    @Override
    public String getCountry() {
        return this.country;
    }

    @Override
    public String getDevice() {
        return this.device;
    }

    @Override
    public String getFingerprint() {
        return this.fingerprint;
    }

    /**
     * Accepts any AndroidClientInfo and compares through its getters, so another implementation
     * holding the same values is equal. A null field matches only null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        // A null argument fails this instanceof check and falls through to false.
        if (obj instanceof AndroidClientInfo) {
            AndroidClientInfo other = (AndroidClientInfo) obj;
            // The checks are nested in the same order as the fields, and the first mismatch skips
            // straight to the false return.
            if (this.sdkVersion == null ? other.getSdkVersion() == null : this.sdkVersion.equals(other.getSdkVersion())) {
                if (this.model == null ? other.getModel() == null : this.model.equals(other.getModel())) {
                    if (this.hardware == null ? other.getHardware() == null : this.hardware.equals(other.getHardware())) {
                        if (this.device == null ? other.getDevice() == null : this.device.equals(other.getDevice())) {
                            if (this.product == null ? other.getProduct() == null : this.product.equals(other.getProduct())) {
                                if (this.osBuild == null ? other.getOsBuild() == null : this.osBuild.equals(other.getOsBuild())) {
                                    if (this.manufacturer == null ? other.getManufacturer() == null : this.manufacturer.equals(other.getManufacturer())) {
                                        if (this.fingerprint == null ? other.getFingerprint() == null : this.fingerprint.equals(other.getFingerprint())) {
                                            if (this.locale == null ? other.getLocale() == null : this.locale.equals(other.getLocale())) {
                                                if (this.country == null ? other.getCountry() == null : this.country.equals(other.getCountry())) {
                                                    if (this.mccMnc == null ? other.getMccMnc() == null : this.mccMnc.equals(other.getMccMnc())) {
                                                        if (this.applicationBuild == null ? other.getApplicationBuild() == null : this.applicationBuild.equals(other.getApplicationBuild())) {
                                                            // This is reached only when all twelve fields match.
                                                            return true;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // At least one field differed.
            return false;
        }
        // The argument is null or is not an AndroidClientInfo.
        return false;
    }

    @Override
    public String getHardware() {
        return this.hardware;
    }

    @Override
    public String getLocale() {
        return this.locale;
    }

    @Override
    public String getManufacturer() {
        return this.manufacturer;
    }

    /**
     * A null field hashes as 0. Fields are mixed in the same order equals checks them, and int
     * overflow simply wraps. Any field added to equals must be added here too.
     */
    @Override
    public int hashCode() {
        int sdkVersionHash = sdkVersion == null ? 0 : sdkVersion.hashCode();
        int modelHash = model == null ? 0 : model.hashCode();
        int hardwareHash = hardware == null ? 0 : hardware.hashCode();
        int deviceHash = device == null ? 0 : device.hashCode();
        int productHash = product == null ? 0 : product.hashCode();
        int osBuildHash = osBuild == null ? 0 : osBuild.hashCode();
        int manufacturerHash = manufacturer == null ? 0 : manufacturer.hashCode();
        int fingerprintHash = fingerprint == null ? 0 : fingerprint.hashCode();
        int localeHash = locale == null ? 0 : locale.hashCode();
        int countryHash = country == null ? 0 : country.hashCode();
        int mccMncHash = mccMnc == null ? 0 : mccMnc.hashCode();
        // applicationBuild is hashed inline under the same null-is-0 rule. Equal instances hold
        // equal fields, so they always produce equal hashes.
        return ((((((((((((((((((((((sdkVersionHash ^ 1000003) * 1000003) ^ modelHash) * 1000003) ^ hardwareHash) * 1000003) ^ deviceHash) * 1000003) ^ productHash) * 1000003) ^ osBuildHash) * 1000003) ^ manufacturerHash) * 1000003) ^ fingerprintHash) * 1000003) ^ localeHash) * 1000003) ^ countryHash) * 1000003) ^ mccMncHash) * 1000003) ^ (applicationBuild != null ? applicationBuild.hashCode() : 0);
    }

    @Override
    public String getMccMnc() {
        return this.mccMnc;
    }

    @Override
    public String getModel() {
        return this.model;
    }

    @Override
    public String getOsBuild() {
        return this.osBuild;
    }

    @Override
    public String getProduct() {
        return this.product;
    }

    @Override
    public Integer getSdkVersion() {
        return this.sdkVersion;
    }

    @Override
    public String toString() {
        // Prints every field, the fingerprint included.
        return "AndroidClientInfo{sdkVersion=" + sdkVersion + ", model=" + model + ", hardware=" + hardware + ", device=" + device + ", product="
                + product + ", osBuild=" + osBuild + ", manufacturer=" + manufacturer + ", fingerprint=" + fingerprint + ", locale=" + locale + ", country="
                + country + ", mccMnc=" + mccMnc + ", applicationBuild=" + applicationBuild + "}";
    }

    /**
     * Unset fields stay null. Setters return this for chaining, and build() does no validation.
     */
    static final class AndroidClientInfoBuilder extends AndroidClientInfo.ClientInfoBuilder {
        /**
         * Values stay here until build() copies them out, so later setter calls do not change an
         * instance that was already built.
         */
        private Integer sdkVersion;
        private String model;
        private String hardware;
        private String device;
        private String product;
        private String osBuild;
        private String manufacturer;
        private String fingerprint;
        private String locale;
        private String country;
        private String mccMnc;
        private String applicationBuild;

        AndroidClientInfoBuilder() {
        }

        @Override
        public AndroidClientInfo build() {
            // The arguments follow the constructor's parameter order. Most are Strings, so
            // swapping two would compile and silently mix values.
            return new AndroidClientInfoImpl(this.sdkVersion, this.model, this.hardware, this.device, this.product, this.osBuild, this.manufacturer, this.fingerprint, this.locale, this.country, this.mccMnc, this.applicationBuild);
        }

        @Override
        public ClientInfoBuilder setApplicationBuild(String applicationBuild) {
            // Setting a field twice keeps the last value, and null is accepted.
            this.applicationBuild = applicationBuild;
            return this;
        }

        @Override
        public ClientInfoBuilder setCountry(String country) {
            this.country = country;
            return this;
        }

        @Override
        public ClientInfoBuilder setDevice(String device) {
            this.device = device;
            return this;
        }

        @Override
        public ClientInfoBuilder setFingerprint(String fingerprint) {
            this.fingerprint = fingerprint;
            return this;
        }

        @Override
        public ClientInfoBuilder setHardware(String hardware) {
            this.hardware = hardware;
            return this;
        }

        @Override
        public ClientInfoBuilder setLocale(String locale) {
            this.locale = locale;
            return this;
        }

        @Override
        public ClientInfoBuilder setManufacturer(String manufacturer) {
            this.manufacturer = manufacturer;
            return this;
        }

        @Override
        public ClientInfoBuilder setMccMnc(String mccMnc) {
            this.mccMnc = mccMnc;
            return this;
        }

        @Override
        public ClientInfoBuilder setModel(String model) {
            this.model = model;
            return this;
        }

        @Override
        public ClientInfoBuilder setOsBuild(String osBuild) {
            this.osBuild = osBuild;
            return this;
        }

        @Override
        public ClientInfoBuilder setProduct(String product) {
            this.product = product;
            return this;
        }

        @Override
        public ClientInfoBuilder setSdkVersion(Integer sdkVersion) {
            // A null version is accepted and stays null in the built object.
            this.sdkVersion = sdkVersion;
            return this;
        }
    }
}
