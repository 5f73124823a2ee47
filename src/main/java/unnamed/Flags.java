package unnamed;

public class Flags {
    /**
     * Nothing here assigns this field, so it keeps the default false.
     */
    private static boolean enabled;
    public static boolean isEnabled() {
        return enabled;
    }
}
