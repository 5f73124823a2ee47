// Stand-in for the app's ad library settings (com.lanlavo.adlib): keeps nothing from the ad
// server's extras, since no ad is loaded.
package com.lanlavo.adlib;

import java.util.Map;

public class AdLibConfig {
    private static final AdLibConfig instance = new AdLibConfig();

    public static AdLibConfig getInstance() {
        return instance;
    }

    public void applyServerExtras(Map<String, String> serverExtras) {
    }
}
