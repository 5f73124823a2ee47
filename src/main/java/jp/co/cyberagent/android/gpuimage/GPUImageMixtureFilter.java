/*
 * Two-input filter that blends by a float uniform named mixturePercent, defaulting to 0.5 when no
 * percent is given.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageMixtureFilter extends jp.co.cyberagent.android.gpuimage.filter.GPUImageTwoInputFilter {

	private int mixturePercentLocation;
	private float mixture;
	
	public GPUImageMixtureFilter( final String fragment ) {
		this( fragment, 0.5F );
	}
	
	public GPUImageMixtureFilter( final String fragment, final float percent ) {
	    super( fragment );
	    mixture = percent;
	}

	@Override
	public void onInit() {
		super.onInit();
		mixturePercentLocation = GLES20.glGetUniformLocation( getProgram(), "mixturePercent" );
	}

	/**
	 * Re-sends the stored value once the uniform location has been looked up in onInit, so a
	 * percent given to the constructor takes effect.
	 */
	@Override
	public void onInitialized() {
		super.onInitialized();
		setMixture( mixture );
	}

	public void setMixture(final float newMixture) {
		mixture = newMixture;
		setFloat( mixturePercentLocation, mixture );
	}
	
}
