/*
 * Plain holder of size, id, label strings, font size and colour, with no behaviour.
 */
package unnamed;

import java.util.List;

public class LabelStyle {
    protected float height;
    protected float width;
    protected int id;
    protected List<String> labels;
    protected float fontSize;
    protected int color;
}
