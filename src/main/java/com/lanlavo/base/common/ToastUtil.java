/*
 * Short toasts for an activity held weakly, skipped without a word once it has been collected;
 * showMessage and showMessageRes both end in showToast.
 */
package com.lanlavo.base.common;

import android.app.Activity;
import android.widget.Toast;

import java.lang.ref.WeakReference;

public class ToastUtil {

    /**
     * Shows nothing once the activity is gone.
     */
    public static void showToast(WeakReference<Activity> activityRef, String message) {
        Activity activity = activityRef.get();
        if (activity == null) return;
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(WeakReference<Activity> activityRef, String message) {
        showToast(activityRef, message);
    }

    public static void showMessageRes(Activity activity, int resId) {
        // The text is looked up while the caller's own reference still holds the activity.
        showToast(new WeakReference<>(activity), activity.getString(resId));
    }
}
