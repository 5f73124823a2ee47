/*
 * A single eagerly made instance whose isEnabled is fixed at true, so every caller that consults
 * it gets the probe turned on.
 */
package unnamed;

/**
 * Whether the free-collage save first tries a spare allocation before filtering a photo, so a
 * shortage shows up as the OutOfMemoryError that makes the save retry smaller.
 */
public class MemoryProbe {
    private static final MemoryProbe instance = new MemoryProbe();

    public static MemoryProbe getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return true;
    }
}
