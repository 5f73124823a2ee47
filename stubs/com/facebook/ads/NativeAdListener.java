// Stand-in for the Facebook Audience Network SDK: loads nothing from any network and reports no fill.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
