/*
 * Plain mutable holder of one free-collage photo's placement; callers read and write the fields
 * directly.
 */
package unnamed;

/**
 * Where a photo sits in a free-collage layout: its centre as fractions of the canvas, its size as
 * a fraction of the cell side, and its turn in degrees (color).
 */
public class StickerPosition {
    public float centerXRatio;
    public float centerYRatio;
    public float sizeFactor;
    public int color;
}
