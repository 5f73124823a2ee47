// Stand-in for the MoPub SDK: loads nothing from any network and reports no fill.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    ADAPTER_CONFIGURATION_ERROR,
    NETWORK_NO_FILL,
    UNSPECIFIED
}
