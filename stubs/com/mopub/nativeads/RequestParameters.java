// Stand-in for the MoPub SDK: loads nothing from any network and reports no fill.
package com.mopub.nativeads;

import java.util.EnumSet;

public class RequestParameters {
    public enum NativeAdAsset {
        TITLE, TEXT, MAIN_IMAGE, ICON_IMAGE, CALL_TO_ACTION_TEXT
    }

    public static class Builder {
        /**
         * Drops the assets, which MoPub's builder keeps.
         */
        public Builder desiredAssets(EnumSet<NativeAdAsset> desiredAssets) {
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters();
        }
    }
}
