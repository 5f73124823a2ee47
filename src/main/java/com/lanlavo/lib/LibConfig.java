/*
 * Process-wide singleton that keeps the Provider the app hands to the lib module.
 */
package com.lanlavo.lib;

/**
 * Registry of the lib module: holds the provider the app sets at start (AppInitializer).
 */
public class LibConfig {
    /**
     * What the app provides to the lib module.
     */
    public interface Provider {
    }

    private static LibConfig instance;
    private Provider provider;

    private LibConfig() {}

    /**
     * Created on the first call; every later call returns the same instance.
     */
    public static LibConfig getInstance() {
        if (instance == null) {
            instance = new LibConfig();
        }
        return instance;
    }

    public void setProvider(Provider provider) {
        // A later call replaces the provider set before it.
        this.provider = provider;
    }
}
