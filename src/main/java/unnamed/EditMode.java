/*
 * Holds one process-wide edit mode in a static field and exposes the chosen mode's short label.
 */
package unnamed;

public class EditMode {
    public enum Mode {
        Single("Edit")
        , Grid("Grid")
        , Free("Free")
        , Video("TMP1")
        , Template("Temp")
        , Filmstrip("TMP2")
        , SysInstaSize("OpenEdit")
        , SysGrid("OpenGrid")
        ;

        private String label;
        Mode(String l) {
            label = l;
        }

        String getLabel() {
            return label;
        }
    }

    private static Mode mode;

    /**
     * Returns null until setMode has been called, or after setMode(null); otherwise the stored
     * constant's label.
     */
    public static String getModeLabel() {
        if (mode == null)
            return null;

        return mode.getLabel();
    }

    public static void setMode(Mode m) {
        mode = m;
    }
}
