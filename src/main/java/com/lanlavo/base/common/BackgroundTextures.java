/*
 * Row 0 is empty and row 1 has one entry, so only row 2 suits picking by column. BackgroundTiles,
 * PatternTextures, Textures and CommonResources all read this same array object, so edits here
 * show through every one of them.
 */
package com.lanlavo.base.common;

import collage.maker.photoeditor.R;

/**
 * Texture drawables by [row][column]. Rows from 2 are the textures offered; [2][0] is the default
 * and [1][0] the fallback when a texture fails to decode. Textures, BackgroundTiles and
 * PatternTextures are this same table under other names.
 */
public class BackgroundTextures {
    public static final int[][] resourceIds = {
            {},
            {R.drawable.base_texture_0},
            {R.drawable.base_texture_0, R.drawable.base_texture_1, R.drawable.base_texture_2,
                    R.drawable.base_texture_3, R.drawable.base_texture_4}
    };
}
