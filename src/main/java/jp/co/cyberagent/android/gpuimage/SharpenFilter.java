/*
 * Runs a single sharpen pass with a fixed sharpness, using GPUImage's sharpen shaders. Uniform
 * locations are looked up once the program is built. The sharpness is set once after
 * initialisation, and the per-pixel step is updated on every output size change.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/**
 * Sharpen pass with the given sharpness, on GPUImage's sharpen shaders.
 */
public class SharpenFilter extends GPUImageFilter {
    private int sharpnessLocation;
    private int imageWidthFactorLocation;
    private int imageHeightFactorLocation;
    private float sharpness;

    public SharpenFilter(final float sharpness) {
        super(GPUImageSharpenFilter.SHARPEN_VERTEX_SHADER, GPUImageSharpenFilter.SHARPEN_FRAGMENT_SHADER);
        this.sharpness = sharpness;
    }

    @Override
    public void onInit() {
        super.onInit();
        // Looked up after super.onInit because the program exists only once that call returns.
        sharpnessLocation = GLES20.glGetUniformLocation(getProgram(), "sharpness");
        imageWidthFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageWidthFactor");
        imageHeightFactorLocation = GLES20.glGetUniformLocation(getProgram(), "imageHeightFactor");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Set after initialisation because it needs the location found in onInit.
        setFloat(sharpnessLocation, sharpness);
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        // This is the size of one texel in texture units; for example, a 1080-pixel width gives
        // about 0.000926.
        setFloat(imageWidthFactorLocation, 1.0f / width);
        setFloat(imageHeightFactorLocation, 1.0f / height);
    }
}
