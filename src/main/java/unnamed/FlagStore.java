/*
 * A process-wide boolean held in a static field, readable and writable from anywhere, and false
 * again after each process start.
 */
package unnamed;

public class FlagStore {
    /**
     * Set from the remove-ads purchase state (BaseMainPage's billing listener); false until then.
     */
    private static boolean enabled;
    public static boolean isEnabled() {
        return enabled;
    }

    public static void setEnabled(boolean value) {
        enabled = value;
    }
}
