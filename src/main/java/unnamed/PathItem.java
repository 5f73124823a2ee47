/*
 * A plain mutable holder; both fields start null until the chooser fills them.
 */
package unnamed;

/**
 * One folder row of the path chooser: its shown name and its absolute path.
 */
public class PathItem {
    public String name;
    public String path;
}
