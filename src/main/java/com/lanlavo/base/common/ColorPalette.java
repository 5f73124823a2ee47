/*
 * Sixteen packed ARGB colour ints in a shared mutable array; ColorTables uses this very array as
 * its row 2.
 */
package com.lanlavo.base.common;

/**
 * The colour swatches of the editor (text, brush, effects); colors[0] is the default colour.
 */
public class ColorPalette {
    public static final int[] colors = {
            0xFFFFFFFF, 0xFF000000, 0xFF9E9E9E, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0,
            0xFF3F51B5, 0xFF2196F3, 0xFF00BCD4, 0xFF009688, 0xFF4CAF50, 0xFF8BC34A,
            0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800, 0xFF795548
    };
}
