/*
 * Reports network connectivity changes to a Glide listener through a broadcast receiver that is
 * registered in onStart and unregistered in onStop. The listener is called only when the connected
 * state flips.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class ConnectivityMonitor implements com.bumptech.glide.manager.ConnectivityMonitor {
    private final Context context;
    private final com.bumptech.glide.manager.ConnectivityMonitor.ConnectivityListener listener;

    /**
     * Last known state, refreshed at registration so the first broadcast fires only on a real
     * change.
     */
    private boolean isConnected;

    /**
     * Guards against registering twice or unregistering a receiver that was never registered,
     * which Android rejects.
     */
    private boolean registered;
    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean wasConnected = isConnected;
            isConnected = isNetworkConnected(context);
            // Repeated broadcasts with the same state, such as connected to connected, produce no
            // callback.
            if (wasConnected != isConnected) {
                listener.onConnectivityChanged(isConnected);
            }
        }
    };

    public ConnectivityMonitor(Context context, com.bumptech.glide.manager.ConnectivityMonitor.ConnectivityListener listener) {
        // Uses the application context so the registered receiver does not hold on to an activity.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    private boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager =
            (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when there is no active network, which counts as disconnected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    private void register() {
        if (registered) {
            return;
        }
        // Initialize the current state to make sure that notifications won't be triggered when register is called.
        isConnected = isNetworkConnected(context);

        context.registerReceiver(connectivityReceiver,
            new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registered = true;
    }

    private void unregister() {
        if (!registered) {
            return;
        }

        context.unregisterReceiver(connectivityReceiver);
        registered = false;
    }

    @Override
    public void onStart() {
        register();
    }

    @Override
    public void onStop() {
        unregister();
    }

    /**
     * Does nothing, so the receiver is removed only through onStop.
     */
    @Override
    public void onDestroy() {

    }
}
