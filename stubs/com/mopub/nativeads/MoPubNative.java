// Stand-in for the MoPub SDK: loads nothing from any network and reports no fill.
package com.mopub.nativeads;

import android.content.Context;

public class MoPubNative {
    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }

    private final MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
    }

    public void makeRequest(RequestParameters requestParameters) {
        // Fails at once with no fill; MoPub's real request loads asynchronously.
        listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
    }

    public void destroy() {
    }
}
