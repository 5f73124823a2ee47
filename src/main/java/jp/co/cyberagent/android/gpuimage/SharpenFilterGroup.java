/*
 * Wraps a single SharpenFilter constructed with 2.0F as a group that GPUImageFilterGroup keeps
 * whole instead of flattening. Its onDraw draws that one stage straight into the framebuffer held
 * in o, using the group's own quad with the caller's texture coordinates. onOutputSizeChanged
 * creates two framebuffer/texture pairs whatever the stage count, and onDraw returns without
 * drawing until those arrays exist.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.util.Rotation;

public class SharpenFilterGroup extends GPUImageFilterGroup {

    /**
     * Static, so it refers to the SharpenFilter of the most recently built group; createFilters
     * has to be static because it runs inside the super constructor call.
     */
    private static SharpenFilter sharpenFilter;
    
    public SharpenFilterGroup() {
        super(createFilters());
    }

    private static List<GPUImageFilter> createFilters() {
        final List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>(1);
        
        sharpenFilter = new SharpenFilter(2.0F);

        RotationFilter transformFilter = new RotationFilter(); 
        transformFilter.setRotation( Rotation.NORMAL, false, true );
        
        filters.add( sharpenFilter );
        return filters;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // Same readiness check as the base group, then the target is cleared to transparent black
        // and mergedFilters.get(0) is drawn, which is sharpenFilter because updateMergedFilters
        // copies the one plain child.
        runPendingOnDrawTasks();

        if (!isInitialized() || frameBuffers == null || frameTextures == null || mergedFilters == null) {
            return;
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, o);
        GLES20.glClearColor( 0, 0, 0, 0 );
        GLES20.glClear( GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT );

        GPUImageFilter filter = mergedFilters.get( 0 );
        filter.onDraw( textureId, this.cubeBuffer, textureBuffer );
    }

    @Override
    public void onOutputSizeChanged( final int width, final int height ) {
        // Assigns the output size fields itself rather than calling super, so the base allocation
        // of mergedFilters.size() - 1 pairs (zero here) is replaced by a fixed pos = 2 allocation
        // with the same texture setup.
        mOutputWidth = width;
        mOutputHeight = height;
        
        if ( frameBuffers != null ) {
            destroyFramebuffers();
        }

        final int size = filters.size();
        for (int i = 0; i < size; i++) {
            filters.get(i).onOutputSizeChanged(width, height);
        }

        if (mergedFilters != null && mergedFilters.size() > 0) {
            final int pos = 2;
            frameBuffers = new int[pos];
            frameTextures = new int[pos];

            for ( int i = 0; i < pos; i++ ) {
                GLES20.glGenFramebuffers(1, frameBuffers, i);
                GLES20.glGenTextures(1, frameTextures, i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextures[i]);
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

                GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR );
                GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR );
                GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE );
                GLES20.glTexParameterf( GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE );

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, frameTextures[i], 0);

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        }
    }
    
}
