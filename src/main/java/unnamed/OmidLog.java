package unnamed;

import android.text.TextUtils;
import android.util.Log;

public final class OmidLog {

    private static final String TAG = "OMIDLIB";

    /**
     * Logs an ERROR with TAG if logging is enabled and the message is not
     * empty, or whenever an exception is given.
     *
     * @param message     an error message to be logged.
     * @param ex an exception to be logged.
     */
    public static void logError(String message, final Exception ex) {
        // An exception is always logged, even with logging disabled or an empty message; a plain
        // message needs logging enabled and non-empty text.
        if ((OmidSettings.logsEnabled && !TextUtils.isEmpty(message)) || ex != null) {
            Log.e(TAG, message, ex);
        }
    }

    /**
     * Logs an INFO message with TAG if logging is enabled and the message
     * is not empty.
     *
     * @param message an info message to be logged.
     */
    public static void logInfo(final String message) {
        if (OmidSettings.logsEnabled && !TextUtils.isEmpty(message)) {
            Log.i(TAG, message);
        }
    }
}
