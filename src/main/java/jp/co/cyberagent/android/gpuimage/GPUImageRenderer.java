/*
 * Drives a GLSurfaceView: each frame clears to opaque grey, runs queued GL tasks, draws the
 * current texture through the active filter, then runs end-of-frame tasks and notifies the
 * listeners. Images arrive as bitmaps through setImage or as camera preview frames converted from
 * YUV to RGBA in onPreviewFrame; both uploads are queued with runOnDraw so their GL calls happen
 * on the render thread inside onDrawFrame. adjustImageScaling recomputes the quad and texture
 * coordinates whenever the image size, surface size or rotation changes. Loaded texture ids are
 * also written to the static GPUImageFilter.p, and to .q for the secondary image.
 */
package jp.co.cyberagent.android.gpuimage;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Queue;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import jp.co.cyberagent.android.gpuimage.GPUImage.ScaleType;
import jp.co.cyberagent.android.gpuimage.util.OpenGlUtils;
import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

@TargetApi(11)
public class GPUImageRenderer implements GLSurfaceView.Renderer, Camera.PreviewCallback {

    /**
     * Full-screen quad as x,y pairs: bottom-left, bottom-right, top-left, top-right.
     */
    static final float CUBE[] = { -1.0F, -1.0F, 1.0F, -1.0F, -1.0F, 1.0F, 1.0F, 1.0F, };

    private GPUImageFilter filter;
    /**
     * Notified at the end of onSurfaceChanged, so other threads can wait on it until the new
     * surface size has been applied.
     */
    public final Object lock = new Object();
    private int outputWidth, outputHeight;
    private int imageWidth, imageHeight;
    /**
     * Tasks queued from any thread and run on the render thread, runOnDraw before the filter draws
     * and runOnDrawEnd after; each queue is also its own lock.
     */
    private final Queue<Runnable> runOnDraw;
    private final Queue<Runnable> runOnDrawEnd;
    private Rotation rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    private final FloatBuffer cubeBuffer;
    private final FloatBuffer textureBuffer;
    // -1 means no texture is loaded
    private int textureId = -1;
    private int secondaryTextureId = -1;
    private int frameCount;
    private IntBuffer previewBuffer;
    private Camera.Parameters cameraParameters;
    private ScaleType scaleType = ScaleType.CENTER_INSIDE;
    /**
     * When scaleEnabled is true, the non-crop mode keeps the full-screen quad; while processing is
     * true, onPreviewFrame drops frames.
     */
    public boolean scaleEnabled = false;
    public boolean processing = false;
    
    protected OnFrameListener frameListener;
    protected OnDrawListener drawListener;

    public interface OnDrawListener {
        public void onDrawn();
    }
    
    public interface OnFrameListener {
        public void onFrameReady();
        public void onError();
    }

    public GPUImageRenderer(final GPUImageFilter filter) {
        this.filter = filter;
        runOnDraw = new LinkedList<Runnable>();
        runOnDrawEnd = new LinkedList<Runnable>();

        cubeBuffer = ByteBuffer.allocateDirect(CUBE.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        cubeBuffer.put(CUBE).position(0);

        textureBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
                .order( ByteOrder.nativeOrder() )
                .asFloatBuffer();
        setRotationAndFlip(Rotation.NORMAL, false, false);
    }

    /**
     * Drains the queue while holding its lock, so other threads adding tasks wait; a task queued
     * by a running task is picked up in the same drain.
     */
    private void runAll(final Queue<Runnable> queue) {
        synchronized (queue) {
            while (!queue.isEmpty()) {
                queue.poll().run();
            }
        }
    }

    /**
     * Maps a coordinate of 0 to distance and any non-zero one to 1 - distance, trimming both
     * edges. Example: distance 0.125 turns 0 into 0.125 and 1 into 0.875.
     */
    private float flipCoordinate(final float textureCoordinate, final float distance) {
        return (textureCoordinate != 0.0f ? 1.0f - distance : distance);
    }

    /**
     * Output width and height are swapped for 90 and 270 degree rotation. ratioMax scales the
     * image just enough to cover the output, and ratioWidth and ratioHeight give how many times
     * that covering image spans each output side.
     */
    private void adjustImageScaling() {
        int width = this.outputWidth;
        int height = this.outputHeight;
        
        if ( rotation == Rotation.ROTATION_270 || rotation == Rotation.ROTATION_90 ) {
            width = outputHeight;
            height = outputWidth;
        }

        final float ratio1 = width / (float) imageWidth;
        final float ratio2 = height / (float) imageHeight;
        final float ratioMax = Math.max(ratio1, ratio2);

        final int imageWidthNew = Math.round(imageWidth * ratioMax);
        final int imageHeightNew = Math.round(imageHeight * ratioMax);

        final float ratioWidth = imageWidthNew / (float) width;
        final float ratioHeight = imageHeightNew / (float) height;

        float[] cube = CUBE;
        float[] textureCords = TextureRotationUtil.getRotation( rotation, flipHorizontal, flipVertical );
        // CENTER_CROP trims half the overshoot from each texture edge. Example: output 1080x1920,
        // image 1920x1080, no rotation: ratioMax = 1.7778, covering image 3413x1920, ratioWidth ≈
        // 3.160, ratioHeight = 1, so about 0.342 is cut from left and right and nothing
        // vertically.
        if (scaleType == ScaleType.CENTER_CROP) {
            final float distHorizontal = ( 1 - 1 / ratioWidth ) / 2;
            final float distVertical = ( 1 - 1 / ratioHeight ) / 2;
            textureCords = new float[] {
                flipCoordinate( textureCords[0], distHorizontal ), flipCoordinate( textureCords[1], distVertical ),
                flipCoordinate( textureCords[2], distHorizontal ), flipCoordinate( textureCords[3], distVertical ),
                flipCoordinate( textureCords[4], distHorizontal ), flipCoordinate( textureCords[5], distVertical ),
                flipCoordinate( textureCords[6], distHorizontal ), flipCoordinate( textureCords[7], distVertical ),
            };
        } else {
            // Fit-inside shrinks the quad instead: x is divided by ratioHeight and y by
            // ratioWidth, so in the example above the quad keeps full width and spans about 0.316
            // of the height.
            if ( !scaleEnabled ) {
                cube = new float[] {
                    CUBE[0] / ratioHeight, CUBE[1] / ratioWidth,
                    CUBE[2] / ratioHeight, CUBE[3] / ratioWidth,
                    CUBE[4] / ratioHeight, CUBE[5] / ratioWidth,
                    CUBE[6] / ratioHeight, CUBE[7] / ratioWidth,
                };
            }
        }

        // clear resets position and limit before the 8 new floats go in; position(0) rewinds the
        // buffer for reading.
        cubeBuffer.clear();
        cubeBuffer.put(cube).position(0);
        textureBuffer.clear();
        textureBuffer.put(textureCords).position(0);
    }

    /**
     * Deletes the texture at once, so it belongs on the GL thread; onPreviewFrame calls it only
     * from inside a queued task.
     */
    private void deleteTexture() {
        if (textureId != -1) {
            GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
            textureId = -1;
        }
    }

    /**
     * Queues the same deletion for the next frame, so any thread can call it.
     */
    public void deleteImage() {
        runOnDraw( new Runnable() {
            public void run() {
                if ( textureId != -1 ) {
                    GLES20.glDeleteTextures( 1, new int[] { textureId }, 0);
                    textureId = -1;
                }
            }
        });
    }

    /**
     * The texture deletion is only queued, while the filter is destroyed at once on the calling
     * thread.
     */
    public void destroy() {
        deleteImage();
        if (filter != null) {
            filter.destroy();
        }
    }

    /**
     * Queued blend setup giving src * srcAlpha + dst * (1 - srcAlpha), which stays on until a
     * disableBlend task runs.
     */
    public void enableBlend() {
        runOnDraw( new Runnable() {
            @Override
            public void run() {
                GLES20.glEnable( GLES20.GL_BLEND );
                GLES20.glBlendFunc( GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA );
            }
        });
    }
    
    protected int getOutputHeight() {
        return outputHeight;
    }

    protected int getOutputWidth() {
        return outputWidth;
    }

    public boolean isFlippedHorizontally() {
        return flipHorizontal;
    }
    
    public boolean isFlippedVertically() {
        return flipVertical;
    }

    protected void runOnDraw(final Runnable runnable) {
        synchronized ( runOnDraw ) {
            runOnDraw.add( runnable );
        }
    }
    
    protected void runOnDrawEnd(final Runnable runnable) {
        synchronized (runOnDrawEnd) {
            runOnDrawEnd.add( runnable );
        }
    }

    public void setDrawListener(OnDrawListener drawListener) {
        this.drawListener = drawListener;
    }
    
    public void setFrameListener(OnFrameListener frameListener) {
        this.frameListener = frameListener;
    }
    
    /**
     * The swap happens on the render thread: the old filter is destroyed before the new one is
     * initialized, made current and given the last known output size.
     */
    public void setFilter(final GPUImageFilter aFilter) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                final GPUImageFilter oldFilter = filter;
                filter = aFilter;
                if (oldFilter != null) {
                    oldFilter.destroy();
                }
                filter.init();
                GLES20.glUseProgram(filter.getProgram());
                filter.onOutputSizeChanged(outputWidth, outputHeight);
            }
        });
    }

    public void setHandler(Handler h) {
    }
    
    /**
     * Null bitmaps are ignored. The queued task passes the current textureId to
     * OpenGlUtils.loadTexture, keeps the id it returns, writes it to GPUImageFilter.p, resets
     * frameCount and rescales for the bitmap's size.
     */
    public void setImage( final Bitmap bitmap, final boolean recycle ) {
        if ( bitmap == null ) {
            return;
        }
        
        runOnDraw( new Runnable() {
            public void run() {
                frameCount = 0;
                textureId = OpenGlUtils.loadTexture( bitmap, textureId, recycle );
                GPUImageFilter.p = textureId;
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                adjustImageScaling();
            }
        } );
    }
    
    /**
     * Same as setImage, but the id goes to GPUImageFilter.q. It keeps its own texture id, apart
     * from textureId.
     */
    public void setImageSecondary( final Bitmap bitmap, final boolean recycle ) {
        if ( bitmap == null ) {
            return;
        }
        
        // imageWidth and imageHeight are overwritten here too, so scaling follows whichever image
        // was loaded last.
        runOnDraw( new Runnable() {
            public void run() {
                frameCount = 0;
                secondaryTextureId = OpenGlUtils.loadTexture( bitmap, secondaryTextureId, recycle );
                GPUImageFilter.q = secondaryTextureId;
                imageWidth = bitmap.getWidth();
                imageHeight = bitmap.getHeight();
                adjustImageScaling();
            }
        } );
    }

    /**
     * Recomputes the buffers immediately on the calling thread rather than through the draw queue.
     */
    public void setRotation(final Rotation aRotation) {
        rotation = aRotation;
        adjustImageScaling();
    }

    /**
     * Flip flags are stored first because setRotation's rescaling reads them.
     */
    public void setRotationAndFlip( final Rotation aRotation, final boolean flipHorizontal, final boolean flipVertical ) {
        this.flipHorizontal = flipHorizontal;
        this.flipVertical = flipVertical;
        setRotation( aRotation );
    }
    
    public void setScaleType(ScaleType scaleType) {
        this.scaleType = scaleType;
    }

    /**
     * Queued tasks run after the clear but before the filter draws, so a texture or filter queued
     * for this frame is used right away; listeners fire after the end tasks.
     */
    @SuppressLint("WrongCall")
    @Override
    public void onDrawFrame(GL10 gl) {
        GLES20.glClearColor(0.153F, 0.153F, 0.153F, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        runAll( runOnDraw );
        filter.onDraw( textureId, cubeBuffer, textureBuffer );
        runAll( runOnDrawEnd );
        
        if ( frameListener != null ) {
            frameListener.onFrameReady();
        }
        
        if (drawListener != null) {
            drawListener.onDrawn();
        }
    }

    /**
     * Drops the frame while processing is set, while earlier tasks are still queued, or when
     * cameraParameters or the preview size is missing, so frames are skipped rather than piling up
     * in the queue.
     */
    @Override
    public void onPreviewFrame(final byte[] data, final Camera camera) {
        if ( processing ) {
            return;
        }

        // In case this method is called before the renderer
        // is done with the previous tasks
        if ( !runOnDraw.isEmpty() ) {
            return;
        }

        if ( camera != null && cameraParameters != null ) {
            final Camera.Size previewSize = cameraParameters.getPreviewSize();

            // In case this method is called before the renderer
            // is done with the previous tasks
            if ( !runOnDraw.isEmpty() || previewSize == null ) {
                return;
            }
            
            runOnDraw( new Runnable() {
                public void run() {
                    // A size change discards the old texture and RGBA buffer so both are recreated
                    // at the new size; while imageWidth is still 0 nothing is discarded.
                    if ( imageWidth > 0 && imageHeight > 0  && ( imageWidth != previewSize.width || imageHeight != previewSize.height ) ) {
                        deleteTexture();
                        deletePreviewBuffer();
                    }
                    
                    try {
                        if ( previewBuffer == null ) {
                            previewBuffer = IntBuffer.allocate( previewSize.width * previewSize.height );
                        }
                        // Converts the YUV bytes into previewBuffer's backing int array, uploads
                        // it, writes the id to GPUImageFilter.p, and only then hands data back to
                        // the camera as a callback buffer.
                        GPUImageNativeLibrary.YUVtoRBGA( data, previewSize.width, previewSize.height, previewBuffer.array() );
                        textureId = OpenGlUtils.loadTexture( previewBuffer, previewSize.width, previewSize.height, textureId );
                        GPUImageFilter.p = textureId;
                        camera.addCallbackBuffer( data );
                        
                        // A width or height change triggers rescaling.
                        if ( imageWidth != previewSize.width || imageHeight != previewSize.height ) {
                            imageWidth = previewSize.width;
                            imageHeight = previewSize.height;
                            adjustImageScaling();
                        }
                    } catch ( OutOfMemoryError e ) {
                        e.printStackTrace();
                        if ( frameListener != null ) {
                            frameListener.onError();
                        }
                    }
                }
            });
        }
    }

    /**
     * Stores the size, resets the viewport, resizes the filter with its program in use, rescales,
     * then wakes any thread waiting on lock.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        outputWidth = width;
        outputHeight = height;
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(filter.getProgram());
        filter.onOutputSizeChanged(width, height);
        adjustImageScaling();
        synchronized (lock) {
            lock.notifyAll();
        }
    }

    /**
     * Only the filter is initialized here; no texture exists until setImage or a preview frame has
     * been processed.
     */
    @Override
    public void onSurfaceCreated( GL10 gl, EGLConfig config ) {
        GLES20.glClearColor(0.153F, 0.153F, 0.153F, 1);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        filter.init();
    }

    public void disableBlend() {
        runOnDraw( new Runnable() {
            @Override
            public void run() {
                GLES20.glDisable(GLES20.GL_BLEND);
            }
        });
    }

    /**
     * Dropping the reference makes the next preview frame allocate a buffer for the new size.
     */
    protected void deletePreviewBuffer() {
        if ( previewBuffer != null ) {
            previewBuffer.clear();
            previewBuffer = null;
        }
    }
}
