/*
 * tags and names are parallel arrays, so an entry added to one must go at the same index in the
 * other.
 */
package unnamed;

/**
 * Languages offered in the settings, those whose strings ship (values/ and values-xx/): locale
 * tags and, at the same index, each language's name in itself.
 */
public class Languages {
    public static final String[] tags = {"en", "es", "fr", "de"};
    public static final String[] names = {"English", "Español", "Français", "Deutsch"};
}
