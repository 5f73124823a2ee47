// Stand-in for MoPub's Facebook Audience Network adapter: only its helper that collects a view
// and its descendants (up to a limit) as the ad's clickable views.
package com.mopub.nativeads;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class FacebookNative {
    public static void assembleChildViewsWithLimit(View view, List<View> clickableViews, int limit) {
        if (view == null || clickableViews.size() >= limit) {
            return;
        }
        clickableViews.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                assembleChildViewsWithLimit(group.getChildAt(i), clickableViews, limit);
            }
        }
    }
}
