/*
 * The id is copied once when the class loads; ids is a separate one-element array.
 */
package com.lanlavo.base.common;

/**
 * Resource ids shared across the app; ids[0] is the default texture (BackgroundTextures [2][0]).
 */
public class CommonResources {
    public static final int[] ids = {BackgroundTextures.resourceIds[2][0]};
}
