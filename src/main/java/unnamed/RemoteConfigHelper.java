/*
 * Static wrapper around Firebase: initFirebase enables remote config reads and analytics,
 * fetchRemoteConfig starts one fetch-and-activate per process that reloads AdConfigStore on
 * success, and getRemoteString starts that fetch on demand. Both flags are process-wide, and
 * firebaseDisabled starts true, so nothing is read or logged until initFirebase succeeds.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.lanlavo.base.AppHelper;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.concurrent.TimeUnit;

public class RemoteConfigHelper {

    private static boolean fetchStarted;
    private static boolean firebaseDisabled = true;

    public static String getRemoteString(String key) {
        // Starts the fetch if needed but does not wait for it, so early calls get whatever values
        // are already active.
        fetchRemoteConfig();

        if (firebaseDisabled || !fetchStarted)
            return "";

        FirebaseRemoteConfig configClient = FirebaseRemoteConfig.getInstance();
        return configClient.getString(key);
    }


    public static void initFirebase(Context context) {
        if (context == null) return;
        try {
            FirebaseApp.initializeApp(context);
            firebaseDisabled = false;
        } catch (Exception e) {
            e.printStackTrace();
            firebaseDisabled = true;
        }
    }

    public static void fetchRemoteConfig() {
        if (fetchStarted)
            return;

        // Set before trying so repeat calls return early; it is reset only when setup throws
        // synchronously, which lets a later call retry, and a failed asynchronous fetch leaves it
        // set.
        fetchStarted = true;
        try {
            // config for get remote config value
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings.Builder bdr = new FirebaseRemoteConfigSettings.Builder();
            // Passes 3600 seconds (one hour) as the minimum fetch interval.
            bdr.setMinimumFetchIntervalInSeconds(TimeUnit.HOURS.toSeconds(1));
            remoteConfig.setConfigSettingsAsync(bdr.build());

            FirebaseRemoteConfig.getInstance().fetchAndActivate().addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    AdConfigStore.getInstance().load();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            fetchStarted = false;
        }
    }

    public static void logEvent(String event, String information) {
        if (firebaseDisabled)
            return;

        Bundle parm = new Bundle();
        // The information string is sent under the CONTENT_TYPE parameter.
        parm.putString(FirebaseAnalytics.Param.CONTENT_TYPE, information);

        FirebaseAnalytics.getInstance(AppHelper.getContext()).logEvent(event, parm);
    }
}
