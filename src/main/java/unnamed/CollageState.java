/*
 * The answer is read from shared global state, ResourceConfig.tempIndex and the EditState lock, on
 * every call. Callers therefore ask again after either one changes instead of keeping the result.
 */
package unnamed;

/**
 * Editor-wide availability of the ratio and border tools (ToolTabsFragment dims both tabs while
 * they are locked).
 */
public class CollageState {
    /**
     * Same rule as the toolbar's ratio button (ToolbarFragment.openTextPanel): unavailable for
     * tempIndex 9 and 10, and for tempIndex 4 unless the layout is locked.
     */
    public static boolean isToolsLocked() {
        int mode = ResourceConfig.tempIndex;
        return mode == 9 || mode == 10 || (mode == 4 && !EditState.getInstance().isLocked());
    }
}
