// Stand-in for the Facebook Audience Network SDK: loads nothing from any network and reports no fill. It shows nothing.
package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;

public class AdIconView extends MediaView {
    public AdIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
