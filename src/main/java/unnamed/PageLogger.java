/*
 * Forwards errors to LogUtil.e; logErrorWithDetails logs only the details, and logPageError always
 * uses the tag "Page".
 */
package unnamed;

public class PageLogger {
    public static void logError(String tag, String error) {
        LogUtil.e(tag, error);
    }

    public static void logErrorWithDetails(String tag, String details, String stackTrace) {
        LogUtil.e(tag, details);
    }

    public static void logPageError(String message) {
        LogUtil.e("Page", message);

    }
}
