package com.lanlavo.base.self;

/**
 * Fixed facts about the app.
 */
public class AppInfo {
    /**
     * Recipients of the feedback e-mail (Intent.EXTRA_EMAIL takes a String[]). The maker's address
     * is not in the sources: this placeholder (a reserved example domain) must be replaced with it.
     */
    public static final String[] EMAIL = {"feedback@example.com"};
}
