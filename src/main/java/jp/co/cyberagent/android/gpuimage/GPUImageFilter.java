/*
 * Adapts the newer GPUImage filter class to the older API that this package's passes are written
 * against. It forwards construction to the library and exposes init as a public call. It mirrors
 * the output size into its own width and height fields, and it holds the framebuffer and group
 * state the renderer sets on each pass.
 */
package jp.co.cyberagent.android.gpuimage;

import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;

/**
 * The filter base this package is written against: GPUImage's filter with the members of the older
 * flat layout (public init, writable mOutputWidth/mOutputHeight) and this app's own: the framebuffer
 * each pass draws into (o, set through p(int); 0 is the screen), the shared source and secondary
 * image textures (static p and q, set by GPUImageRenderer), and the group flags n (publish a
 * texture after the first pass) and m (publish that pass's output rather than its input).
 */
public class GPUImageFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter {
    public static int p = OpenGlUtils.NO_TEXTURE;
    public static int q = OpenGlUtils.NO_TEXTURE;

    protected int o;
    public boolean m;
    public boolean n;
    protected int mOutputWidth;
    protected int mOutputHeight;

    public GPUImageFilter() {
        super();
    }

    public GPUImageFilter(final String vertexShader, final String fragmentShader) {
        super(vertexShader, fragmentShader);
    }

    public void init() {
        // The library's ifNeedInit compiles the program only on the first call, so calling init
        // again is harmless.
        ifNeedInit();
    }

    public void p(final int framebuffer) {
        o = framebuffer;
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        // The size is passed on to the library first, then copied into these shadowing fields,
        // which are the ones this package's subclasses read.
        super.onOutputSizeChanged(width, height);
        mOutputWidth = width;
        mOutputHeight = height;
    }
}
