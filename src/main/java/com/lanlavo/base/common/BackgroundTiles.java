/*
 * Holds the same array reference as BackgroundTextures.resourceIds, so both names always see
 * identical rows.
 */
package com.lanlavo.base.common;

/**
 * The texture table of BackgroundTextures, under the name its callers use.
 */
public class BackgroundTiles {
    public static final int[][] resourceIds = BackgroundTextures.resourceIds;
}
