/*
 * Holds a process-wide debug flag in one static field, set through setDebugMode.
 */
package unnamed;

/**
 * Whether the app runs in debug mode; the Application sets it at start.
 */
public class DebugConfig {
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }
}
