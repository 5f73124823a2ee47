// Stand-in for the Facebook Audience Network SDK: loads nothing from any network and reports no fill.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError();
}
