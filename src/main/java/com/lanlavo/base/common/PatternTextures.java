/*
 * Holds the same array reference as BackgroundTextures.resourceIds, not a copy of it.
 */
package com.lanlavo.base.common;

/**
 * The texture table of BackgroundTextures, under the name its callers use.
 */
public class PatternTextures {
    public static final int[][] ids = BackgroundTextures.resourceIds;
}
