/*
 * Builds the same kind of four-stage list as BlurFilterGroup and passes it to the constructor,
 * with d as the third stage at half the blur scale and the clear flag passed to f.
 */
package jp.co.cyberagent.android.gpuimage;

import java.util.ArrayList;
import java.util.List;

public class SmoothBlurFilterGroup extends GPUImageFilterGroup {

    private static float calculateBlurSize(int width, int height) {
        if (width == -1 || height == -1) {
            return 2.0F;
        }

        // Example: 1280x720 gives 720*2/640 = 2.25; a shorter side under 320 clamps to 1, and -1
        // for either side returns 2.
        float blurSize = Math.min( width, height ) * 2.0F / 640.0F;
        if (blurSize < 1) {
            blurSize = 1.0F;
        }

        String msg = "width*height=" + width + "*" + height + ", blurSize = " + blurSize;
        return blurSize;
    }

    private static List<GPUImageFilter> createFilters(int width, int height, boolean clear) {
        final List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>(4);
        filters.add(new j());
        filters.add(new g());
        filters.add(new d( calculateBlurSize(width, height)));
        filters.add(new f( clear ));
        return filters;
    }

    public SmoothBlurFilterGroup( int width, int height, boolean clear ) {
        super(createFilters(width, height, clear));
    }
}
