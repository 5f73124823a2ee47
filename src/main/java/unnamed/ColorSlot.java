/*
 * Holds a color value and an index under type tag 3, and can search the third table of
 * ColorTables.colors for the value.
 */
package unnamed;

import com.lanlavo.base.common.ColorTables;

public class ColorSlot extends TypeTagBase {

    public final int colorValue;
    public final int colorIndex;

    public ColorSlot(int colorValue, int colorIndex) {
        super((byte) 3);
        this.colorValue = colorValue;
        this.colorIndex = colorIndex;
    }

    public int findColorIndex() {
        int[] colorList = ColorTables.colors[2];
        int i = 0;
        while (i < colorList.length && colorList[i] != colorValue) i++;
        // A missing value returns 0, the same as a match at the first position.
        return i == colorList.length ? 0 : i;
    }
}
