/*
 * Wraps android.util.Log so every tag gets a shared prefix and a message is formatted only when
 * Log.isLoggable reports its level enabled. Each public method builds the tag, checks the level,
 * then formats with String.format and writes, except error, which logs its message as given with
 * the throwable.
 */
package unnamed;

import android.os.Build;
import android.util.Log;

public final class AppLog {
    private static String buildTag(String originalTag) {
        // Before API 26, Log.isLoggable throws for tags longer than 23 characters, so the tag is
        // cut there; from API 26 the full tag is kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return truncateTag("TRuntime.", originalTag);
        } else {
            return "TRuntime." + originalTag;
        }

    }

    private static String truncateTag(String commonPrefix, String originalTag) {
        String expanded = commonPrefix + originalTag;
        // The 9-character prefix leaves 14 characters of the given tag: "ImageExportTask" becomes
        // "TRuntime.ImageExportTas".
        return expanded.length() > 23 ? expanded.substring(0, 23) : expanded;
    }

    public static void debug(String t, String message, Object arg) {
        String tag = buildTag(t);
        // Formatting happens only after the level check, so a disabled level costs no
        // String.format call; here message itself is the format pattern.
        if (Log.isLoggable(tag, Log.DEBUG)) {
            message = String.format(message, arg);
            Log.d(tag, message);
        }
    }

    public static void debugFormat(String t, String fmt, Object... args) {
        String tag = buildTag(t);
        String message;
        if (Log.isLoggable(tag, Log.DEBUG)) {
            message = String.format(fmt, args);
            Log.d(tag, message);
        }
    }

    public static void info(String t, String fmt, Object arg) {
        String tag = AppLog.buildTag(t);
        if (Log.isLoggable(tag, Log.INFO)) {
            String message = String.format(fmt, arg);
            Log.i(tag, message);
        }
    }

    public static void warn(String t, String fmt, Object arg) {
        String tag = AppLog.buildTag(t);
        if (Log.isLoggable(tag, Log.WARN)) {
            String message = String.format(fmt, arg);
            Log.w(tag, message);
        }
    }

    public static void error(String t, String message, Throwable e) {
        String tag = AppLog.buildTag(t);
        if (Log.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, message, e);
        }
    }
}
