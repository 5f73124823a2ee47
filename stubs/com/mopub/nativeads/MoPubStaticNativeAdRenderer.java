// Stand-in for the MoPub SDK: loads nothing from any network and reports no fill.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer {
    /**
     * Ignores the binder, which MoPub's renderer keeps.
     */
    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
