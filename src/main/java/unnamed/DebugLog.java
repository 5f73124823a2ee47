/*
 * Collects log text in a static in-memory buffer, bounded by trimming its head, and forwards each
 * entry to LogSink.write; logging never lets an exception reach the caller.
 */
package unnamed;

public class DebugLog {
    private static DebugLog logInstance = null;
    /**
     * Length the buffer is cut back to before each append, so it may exceed 350 characters by the
     * latest entry plus one separator.
     */
    private static int maxContentLength = 350;
    private static String logBuffer = "";

    private DebugLog() {
    }

    public static String getBuffer() {
        try {
            return logBuffer;
        } catch (Exception exc) {
            return "";
        }
    }

    private static DebugLog getInstance() {
        if (logInstance == null) {
            logInstance = new DebugLog();
        }
        return logInstance;
    }

    private static boolean isEnabled() {
        return true;
    }

    // Keeps only the tail of the buffer, then appends the entry with a separator
    private static void appendToBuffer(String logText) {
        if (logBuffer == null) return;

        // For example, a 360-character buffer is cut to its last 350 characters, and appending
        // "abc" then gives 354.
        if (logBuffer.length() > maxContentLength) {
            logBuffer = logBuffer.substring(logBuffer.length() - maxContentLength);
        }
        String separator = "|";
        logBuffer = logBuffer + logText + separator;
    }

    public static void log(String logText) {
        try {
            if (getInstance() != null && isEnabled()) {
                appendToBuffer(logText);
                // LogSink receives the bare text, without the separator added to the buffer.
                LogSink.write(logText);
            }
        } catch (Exception exc) {
        }
    }
}
