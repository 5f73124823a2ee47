/*
 * Draws its input with the texture coordinates for a chosen rotation and flips instead of the
 * coordinates the caller passes in.
 */
package jp.co.cyberagent.android.gpuimage;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.util.Rotation;
import jp.co.cyberagent.android.gpuimage.util.TextureRotationUtil;

/**
 * Transform pass: draws its input with the rotation and flips set through setRotation.
 */
public class RotationFilter extends GPUImageFilter {
    /**
     * One float per coordinate at 4 bytes each; GL needs a direct buffer in native byte order to
     * read vertex data.
     */
    private final FloatBuffer transformBuffer = ByteBuffer.allocateDirect(TextureRotationUtil.TEXTURE_NO_ROTATION.length * 4)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer();

    public RotationFilter() {
        // Normal coordinates are set up front so that a draw before any setRotation call still has
        // a valid buffer.
        setRotation(Rotation.NORMAL, false, false);
    }

    public void setRotation(final Rotation rotation, final boolean flipHorizontal, final boolean flipVertical) {
        transformBuffer.clear();
        // position(0) rewinds after put, so GL reads from the first coordinate.
        transformBuffer.put(TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical)).position(0);
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer) {
        // The caller's textureBuffer is ignored and this filter's own coordinates are drawn
        // instead.
        super.onDraw(textureId, cubeBuffer, transformBuffer);
    }
}
