// Stand-in for an outside ad-library hook that home calls first in onCreate (com.android.facebook.ads,
// not in this tree or any registry here). Ads are not rebuilt: it prepares nothing and loads nothing.
package com.android.facebook;

import android.app.Activity;

public class ads {
    public static void get(Activity activity) {
    }
}
