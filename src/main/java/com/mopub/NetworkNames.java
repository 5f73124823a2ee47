/*
 * String keys naming three ad networks, shared as interface constants.
 */
package com.mopub;

public interface NetworkNames {
    public static final String FB = "facebook";
    public static final String VUNGLE = "vungle";
    public static final String ADMOB = "admob_native";
}
