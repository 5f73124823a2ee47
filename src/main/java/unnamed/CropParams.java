/*
 * A plain holder of a photo's crop bounds and colour adjustment values. The no-argument
 * constructor gives neutral adjustments, and the eight-value constructor sets the adjustments
 * only, leaving all crop bounds at 0.
 */
package unnamed;

/**
 * Edit parameters of a photo: the crop bounds (left, top, right, bottom) and the eight colour
 * adjustments AdjustView shows. Lightness, contrast, saturation and hue are stored with an offset
 * (neutral 150, 100, 100, 180); warmth, fade, grain and vignette are centred on 0.
 */
public class CropParams {
    public int left;
    public int top;
    public int right;
    public int bottom;

    private int lightness = 150;
    private int contrast = 100;
    private int saturation = 100;
    private int hue = 180;
    public int warmth;
    public int fade;
    public int grain;
    public int vignette;

    public CropParams() {
    }

    public CropParams(int lightness, int contrast, int saturation, int hue,
                      int warmth, int fade, int grain, int vignette) {
        this.lightness = lightness;
        this.contrast = contrast;
        this.saturation = saturation;
        this.hue = hue;
        this.warmth = warmth;
        this.fade = fade;
        this.grain = grain;
        this.vignette = vignette;
    }

    public int getLightness() {
        return lightness;
    }

    public int getContrast() {
        return contrast;
    }

    public int getSaturation() {
        return saturation;
    }

    public int getHue() {
        return hue;
    }

    /** True when the crop bounds enclose no area, as for android.graphics.Rect. */
    public boolean isEmpty() {
        // A new instance has all bounds at 0, so it counts as empty until right and bottom are set
        // past left and top.
        return left >= right || top >= bottom;
    }
}
