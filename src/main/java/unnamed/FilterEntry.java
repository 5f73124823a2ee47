/*
 * Applies a separable box blur to a bitmap. One pass averages along the rows into a scratch array,
 * and a second pass averages that result down the columns back into the first array. The source
 * bitmap is only read.
 */
package unnamed;

import android.graphics.Bitmap;

/**
 * The blur of the blurred thumbnails and backgrounds (BitmapUtils): filterId is the blur level, used
 * as the radius in pixels of a box blur run along the rows and then along the columns. apply leaves
 * the source untouched and returns a new bitmap.
 */
public class FilterEntry {
    private String imagePath;
    private int filterId;

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setFilterId(int filterId) {
        this.filterId = filterId;
    }

    public Bitmap apply(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        // Two full-size int arrays are needed, about eight bytes per pixel on top of the source.
        int[] pixels = new int[width * height];
        int[] rowsBlurred = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        // Rows pass: height lines of width pixels, neighbours 1 apart, line starts width apart.
        blurLines(pixels, rowsBlurred, width, height, 1, width, filterId);
        // Columns pass: width lines of height pixels, neighbours width apart, line starts 1 apart.
        // The output overwrites the original pixel array.
        blurLines(rowsBlurred, pixels, height, width, width, 1, filterId);
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * Averages each pixel with its neighbours up to radius away on its line, per channel. There are
     * lineCount lines of length pixels; pixels of a line lie step apart, lines start lineStep apart.
     */
    private static void blurLines(int[] in, int[] out, int length, int lineCount, int step, int lineStep, int radius) {
        for (int line = 0; line < lineCount; line++) {
            int start = line * lineStep;
            for (int i = 0; i < length; i++) {
                int a = 0, r = 0, g = 0, b = 0, count = 0;
                // The window is clipped at the line ends, so edge pixels average fewer values:
                // with radius 2 the first pixel uses 3 values and a middle pixel uses 5. Radius 0
                // copies each pixel.
                for (int k = Math.max(0, i - radius); k <= Math.min(length - 1, i + radius); k++) {
                    int color = in[start + k * step];
                    // The unsigned shift keeps alpha in the range 0 to 255 despite the sign bit.
                    a += color >>> 24;
                    r += (color >> 16) & 0xFF;
                    g += (color >> 8) & 0xFF;
                    b += color & 0xFF;
                    count++;
                }
                // Integer division truncates each channel's mean. count is at least 1 because k
                // equal to i is always inside the window.
                out[start + i * step] = (a / count) << 24 | (r / count) << 16 | (g / count) << 8 | b / count;
            }
        }
    }
}
