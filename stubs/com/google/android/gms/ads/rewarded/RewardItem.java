// Stand-in for the Google Mobile Ads SDK: loads nothing from any network and reports no fill.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
