/*
 * Process-wide mutable static settings: one boolean flag and two scale factors.
 */
package unnamed;

public class EditorFlags {

	public static boolean flagEnabled;

	public static int scaleX = 1;
	public static int scaleY = 1;

}
