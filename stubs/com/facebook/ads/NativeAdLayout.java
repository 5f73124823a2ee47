// Stand-in for the Facebook Audience Network SDK: loads nothing from any network and reports no fill.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class NativeAdLayout extends FrameLayout {
    public NativeAdLayout(Context context) {
        super(context);
    }
}
