/*
 * Builds a four-stage group by appending j, g, m and f in that order to an initially empty list,
 * giving m a blur size derived from the image dimensions.
 */
package jp.co.cyberagent.android.gpuimage;

public class BlurFilterGroup extends GPUImageFilterGroup {

    public BlurFilterGroup(int width, int height) {
        super( null );
        initFilters( width, height );
    }
    
    public float calculateBlurSize( int width, int height ) {
        if ( width == -1 || height == -1 ) {
            return 4.0F;
        }

        // Example: 1280x720 gives 720*4/640 = 4.5; a shorter side under 160 clamps to 1, and -1
        // for either side returns 4.
        float blurSize = Math.min( width, height ) * 4.0F / 640;
        if ( blurSize < 1 ) {
            blurSize = 1.0F;
        }
        
        String msg = "width*height=" + width + "*" + height + ", blurSize = " + blurSize;
        return blurSize;
    }
    
    public void initFilters( int width, int height ) {
        addFilter(new j());
        addFilter(new g());
        float blurSize = calculateBlurSize( width, height );
        addFilter(new m(blurSize));
        addFilter(new f());
    }
    
}
