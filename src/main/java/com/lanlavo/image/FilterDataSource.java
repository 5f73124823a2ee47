/*
 * Supplies filter storage directories and per-filter parameters, and accepts a base URL.
 */
package com.lanlavo.image;

import android.content.Context;

public interface FilterDataSource {
    String getDownloadDir(Context context);
    String getLocalDir(Context context);
    Integer[] getFilterParams(Context context, String filter);
    void setBaseUrl(String url);
}
