/*
 * A lazily created single instance that hands filter-location and parameter queries to a pluggable
 * FilterDataSource, and also returns fixed relative path segments. setProvider has to run before
 * getCloudDir, getSizes, getLocalRoot or configure, since each of them calls the provider field,
 * which starts as null.
 */
package com.lanlavo.image;

import android.content.Context;

public class FilterConfig {
    private FilterDataSource provider;

    private FilterConfig() {}

    private static FilterConfig instance;

    public static FilterConfig getInstance() {
        if (instance == null) {
            instance = new FilterConfig();
        }
        return instance;
    }

    /**
     * This returns the provider's local directory, not its download directory.
     */
    public String getCloudDir(Context context) {
        return provider.getLocalDir(context);
    }

    public Integer[] getSizes(Context context, String filter) {
        return provider.getFilterParams(context, filter);
    }

    /**
     * This returns the provider's download directory.
     */
    public String getLocalRoot(Context context) {
        return provider.getDownloadDir(context);
    }

    /**
     * The path getters return fixed strings and do not need a provider.
     */
    public String getFilterPath() {
        return "/.filter";
    }

    public String getCdnPath() {
        return "/.9CDNqIIq";
    }

    public String getSecondaryPath() {
        return "/.Aqpc6TU4";
    }

    public String getThirdPath() {
        return "/.oupqroA3";
    }

    public void setProvider(FilterDataSource provider) {
        this.provider = provider;
    }

    public void configure(String baseUrl) {
        provider.setBaseUrl(baseUrl);
    }
}
