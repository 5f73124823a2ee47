/*
 * Rows 0 and 1 are empty arrays, so only row 2 has any entries.
 */
package com.lanlavo.base.common;

/**
 * Colour tables by row; row 2 is the background colour list, the same swatches as ColorPalette.
 */
public class ColorTables {
    public static final int[][] colors = {{}, {}, ColorPalette.colors};
}
