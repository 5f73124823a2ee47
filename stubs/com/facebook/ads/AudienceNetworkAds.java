// Stand-in for the Facebook Audience Network SDK: loads nothing from any network and reports no fill.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
