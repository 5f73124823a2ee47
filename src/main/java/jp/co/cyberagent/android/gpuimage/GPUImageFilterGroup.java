/*
 * Chains several filters into one by rendering each stage into an offscreen framebuffer texture
 * that the next stage reads, with only the last stage drawing to the framebuffer held in o.
 * updateMergedFilters flattens nested groups into mergedFilters, except SharpenFilterGroup
 * instances, which stay whole so their own onDraw runs. onOutputSizeChanged must run before
 * drawing, since it allocates one framebuffer and texture per stage except the last; until then
 * onDraw returns without drawing. filters holds the direct children for init, resize and destroy,
 * while mergedFilters sets the draw order.
 */
package jp.co.cyberagent.android.gpuimage;

import android.annotation.SuppressLint;
import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

public class GPUImageFilterGroup extends GPUImageFilter {
    protected List<GPUImageFilter> filters;
    /**
     * Stays null until updateMergedFilters first runs, which for an empty constructor list happens
     * only on the first addFilter; onDraw draws nothing while it is null.
     */
    protected List<GPUImageFilter> mergedFilters;
    /**
     * Parallel to frameTextures, with one entry per merged stage except the last: frameBuffers[i]
     * has frameTextures[i] attached as its color target.
     */
    protected int[] frameBuffers;
    protected int[] frameTextures;
    /**
     * The group's own quad and identity texture coordinates, used for intermediate passes so the
     * caller's scaling and rotation apply only when drawing to the final target.
     */
    protected final FloatBuffer cubeBuffer;
    protected final FloatBuffer textureBuffer;
    /**
     * Vertically flipped coordinates (Rotation.NORMAL, flipVertical true), given to the last stage
     * when the stage count is even.
     */
    protected final FloatBuffer flippedTextureBuffer;

    public GPUImageFilterGroup() {
        this( null );
    }

    public GPUImageFilterGroup(final List<GPUImageFilter> filters) {
        this.filters = filters;
        if (this.filters == null) {
            this.filters = new ArrayList<GPUImageFilter>();
        } else {
            updateMergedFilters();
        }

        final float[] CUBE = {
            GPUImageRenderer.CUBE[0], GPUImageRenderer.CUBE[1],
            GPUImageRenderer.CUBE[2], GPUImageRenderer.CUBE[3],
            GPUImageRenderer.CUBE[4], GPUImageRenderer.CUBE[5],
            GPUImageRenderer.CUBE[6], GPUImageRenderer.CUBE[7],
        };

        cubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put( CUBE ).position( 0 );
        
        final float[] TEXTURE_NO_ROTATION = TextureRotationUtil.TEXTURE_NO_ROTATION;
        textureBuffer = ByteBuffer.allocateDirect( TEXTURE_NO_ROTATION.length * 4 )
                .order( ByteOrder.nativeOrder() )
                .asFloatBuffer();
        textureBuffer.put( TEXTURE_NO_ROTATION ).position( 0 );

        final float flipTextureCoordinate[] = TextureRotationUtil.getRotation( Rotation.NORMAL, false, true );
        flippedTextureBuffer = ByteBuffer.allocateDirect( flipTextureCoordinate.length * 4 )
                .order( ByteOrder.nativeOrder() )
                .asFloatBuffer();
        flippedTextureBuffer.put( flipTextureCoordinate ).position( 0 );
    }

    /**
     * Frees the intermediate framebuffers and textures, then destroys each direct child before the
     * base teardown.
     */
    @Override
    public void onDestroy() {
        destroyFramebuffers();
        for (final GPUImageFilter filter : filters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    @SuppressLint("WrongCall")
    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        // Queued tasks run before the readiness check, so they still execute on frames that end up
        // drawing nothing.
        runPendingOnDrawTasks();

        if (!isInitialized() || frameBuffers == null || frameTextures == null || mergedFilters == null) {
            return;
        }

        final int size = mergedFilters.size();
        int previousTexture = textureId;
        for (int i = 0; i < size; i++) {
            GPUImageFilter filter = mergedFilters.get(i);
            // Every stage but the last renders into its own framebuffer cleared to transparent
            // black; the last renders to o, cleared to the same opaque grey the renderer uses.
            boolean isNotLast = i < size - 1;

            if (isNotLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                GLES20.glClearColor(0, 0, 0, 0);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                filter.p(frameBuffers[i]);
            } else {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, o);
                GLES20.glClearColor( 0.153F, 0.153F, 0.153F, 1 );
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
                filter.p(o);
            }

            // A lone stage gets the caller's buffers unchanged; the first of several and every
            // middle stage get the group's identity quad; the last gets the caller's quad, with
            // flippedTextureBuffer when the count is even and otherwise the caller's texture
            // coordinates. Example: with 4 stages, stage index 3 gets flippedTextureBuffer; with 3
            // stages, index 2 keeps the caller's coordinates.
            if (i == 0) {
                if (size == 1) {
                    filter.onDraw(previousTexture, cubeBuffer, textureBuffer);
                } else {
                    filter.onDraw(previousTexture, this.cubeBuffer, this.textureBuffer);
                }
            } else if (i == size - 1) {   // last
                filter.onDraw(previousTexture, cubeBuffer, (size % 2 == 0) ? flippedTextureBuffer : textureBuffer);
            } else {
                filter.onDraw(previousTexture, this.cubeBuffer, this.textureBuffer);
            }

            // The texture just written becomes the next stage's input.
            if (isNotLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, o);
                previousTexture = frameTextures[i];
                // after the first pass, store either its output or the original input as the shared image texture
                if (i == 0 && n) {
                    if (m) {
                        GPUImageFilter.p = previousTexture;
                    } else {
                        GPUImageFilter.p = textureId;
                    }
                }
            }
        }
    }

    @Override
    public void onInit() {
        super.onInit();
        for (final GPUImageFilter filter : filters) {
            filter.init();
        }
    }
    
    /**
     * Rebuilds the intermediate targets at the new size: old ones are freed, each direct child is
     * resized, then mergedFilters.size() - 1 framebuffer/texture pairs are made. Example: 4 merged
     * stages give 3 pairs; a single stage gives empty but non-null arrays, so onDraw still
     * proceeds.
     */
    @Override
    public void onOutputSizeChanged( final int width, final int height ) {
        super.onOutputSizeChanged( width, height );
        if ( frameBuffers != null ) {
            destroyFramebuffers();
        }

        final int size = filters.size();
        for (int i = 0; i < size; i++) {
            filters.get(i).onOutputSizeChanged(width, height);
        }

        if (mergedFilters != null && mergedFilters.size() > 0) {
            final int pos = mergedFilters.size() - 1;
            frameBuffers = new int[pos];
            frameTextures = new int[pos];

            for (int i = 0; i < pos; i++) {
                GLES20.glGenFramebuffers(1, frameBuffers, i);
                GLES20.glGenTextures(1, frameTextures, i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, frameTextures[i]);
                // Allocates an uninitialized RGBA texture of the output size with linear filtering
                // and edge clamping, then attaches it as color attachment 0 of frameBuffers[i].
                GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                        GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);

                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                        GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                        GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                        GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
                GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                        GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);

                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffers[i]);
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                        GLES20.GL_TEXTURE_2D, frameTextures[i], 0);

                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            }
        }
    }

    /**
     * Null is ignored. The merged list is rebuilt at once but the framebuffers are not, so
     * onOutputSizeChanged has to run again before the next draw.
     */
    public void addFilter( final GPUImageFilter aFilter ) {
        if (aFilter == null) {
            return;
        }
        filters.add(aFilter);
        updateMergedFilters();
    }

    /**
     * Nulls each array after deleting it, so repeated calls do nothing and onDraw skips drawing
     * until the next size change.
     */
    protected void destroyFramebuffers() {
        if (frameTextures != null) {
            GLES20.glDeleteTextures(frameTextures.length, frameTextures, 0);
            frameTextures = null;
        }
        if (frameBuffers != null) {
            GLES20.glDeleteFramebuffers( frameBuffers.length, frameBuffers, 0 );
            frameBuffers = null;
        }
    }
    
    public List<GPUImageFilter> getFilters() {
        return filters;
    }

    public List<GPUImageFilter> getMergedFilters() {
        return mergedFilters;
    }

    /**
     * Rebuilds mergedFilters in place, keeping the same list object. A SharpenFilterGroup child is
     * added as one stage, any other group is refreshed recursively and its merged stages spliced
     * in (skipped when empty), and plain filters are added as they are. Example: [A, Group(B, C),
     * Sharpen] becomes [A, B, C, Sharpen].
     */
    public void updateMergedFilters() {
        if (filters == null) {
            return;
        }

        if (mergedFilters == null) {
            mergedFilters = new ArrayList<GPUImageFilter>();
        } else {
            mergedFilters.clear();
        }

        List<GPUImageFilter> filters;
        for (final GPUImageFilter filter : this.filters) {
            // Checked before the general group case because SharpenFilterGroup is itself a
            // GPUImageFilterGroup and would otherwise be flattened into its inner stage.
            if (filter instanceof SharpenFilterGroup) {
                mergedFilters.add(filter);
            } else if (filter instanceof GPUImageFilterGroup) {
                GPUImageFilterGroup group = (GPUImageFilterGroup) filter;
                group.updateMergedFilters();
                filters = group.getMergedFilters();
                if (filters == null || filters.isEmpty()) {
                    continue;
                }
                mergedFilters.addAll( filters );
            } else {
                mergedFilters.add(filter);
            }
        }
    }
}
