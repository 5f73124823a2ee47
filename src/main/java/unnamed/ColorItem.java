/*
 * A background choice that carries one int colour and is tagged 1 through its base type.
 */
package unnamed;

/**
 * A solid background colour (type tag 1). Selecting it paints the collage background with color.
 */
public class ColorItem extends TypeTagBase {
    public final int color;

    public ColorItem(int color) {
        super((byte) 1);
        this.color = color;
    }
}
