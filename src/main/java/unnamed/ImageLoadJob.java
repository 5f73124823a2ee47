/*
 * Sizes and runs one collage render for export. execute reads the container's layout size and the
 * shared EditState, derives the output width, height and scale from the inherited maxSize,
 * configures a PhotoCollageRenderer, and calls render() on a new thread. The render's status
 * becomes a message on handler or resultHandler, or its output path goes to onExportComplete. Both
 * the cap step and the out-of-memory step write maxSize, so the next execute on this job starts
 * from the size they left.
 */
package unnamed;

import android.app.Activity;
import android.os.Message;
import android.view.ViewGroup;

import com.lanlavo.collage.view.PhotoView;

/**
 * Renders the collage on a background thread at a size built from maxSize and the container's
 * proportions. On OutOfMemoryError it lowers maxSize and sends message 1 on resultHandler; other
 * outcomes are reported as messages.
 */
public class ImageLoadJob extends AsyncJob {
	/**
	 * Gives the container whose layout params set the output proportions, and shapeIndex, which
	 * picks the padding formula.
	 */
	private CollageController controller;
	
	public ImageLoadJob(
			Activity actx
			, CollageItem[] items
			, ActivityMessageHandler am
			, PhotoView photoView
			, CollageController controller
			, DoodleView dview) {
		this.activity = actx;
		this.items = items;
		this.handler = am;
		this.photoView = photoView;
		this.controller = controller;
		this.doodleView = dview;
		
	}
	
	@Override
	public void execute() {
		// The width and height set in the layout params, not a measured size, give the proportions
		// the output keeps.
		ViewGroup.LayoutParams params = this.controller.container.getLayoutParams();
		int width = params.width;
		int height = params.height;
		
		int maxWidth = 0;
		int maxHeight = 0;
		float scale = 1;
		// The base size applies to the height or the width; a 2560 base is capped at 4096 on the other side.
		if (EditState.getInstance().getRatio() > 1) {
			maxHeight = maxSize;
			// Example with ratio > 1 and a 1000x500 container: base 2560 gives scale 5.12 and
			// width 5120. That is over 4096, so scale becomes 4.096 and the output is 4096x2048.
			scale = 1.0f * maxHeight / height;
			maxWidth = (int) (scale * width);
			if (maxHeight == 2560 && maxWidth > 4096) {
				scale = 4096.0f / width;
				maxHeight = (int) (scale * height);
				// maxSize takes the capped side so an out-of-memory retry steps down from it; in
				// the example it is 2048, and a retry uses 1920.
				maxSize = maxHeight;				
				maxWidth = 4096;
			}
		} else {
			// Ratio 1 or below fixes the width instead; a 500x1000 container with base 2560 is
			// capped the same way to 2048x4096.
			maxWidth = maxSize;
			scale = 1.0f * maxWidth / width;
			maxHeight = (int) (scale * height);
			if (maxWidth == 2560 && maxHeight > 4096) {
				scale = 4096.0f / height;
				maxWidth = (int) (scale * width);
				maxSize = maxWidth;
				maxHeight = 4096;
			}
		}
		
		handler.sendZoomMessage(8, 1);
		
		// All renderer settings are applied here on the calling thread, before the background
		// thread uses the renderer.
		final PhotoCollageRenderer renderer = new PhotoCollageRenderer(this.activity, maxWidth, maxHeight, items, getOutputMode(), handler, photoView, doodleView);	
		
		renderer.setSelection(EditState.getInstance().isDirty(), EditState.getInstance().getBackgroundType(), EditState.getInstance().getSourceName(), null);
		
		renderer.setScale(scale);
		renderer.setShowWatermark(false);
		
		if (EditState.getInstance().getMode() == 4) {
			renderer.setImagePaths(EditState.getInstance().getLabels());
		}
		
		if (!EditState.getInstance().isDirty()) {
			renderer.setFrameStyle(
					EditState.getInstance().getTilt()
					, EditState.getInstance().getColorValue()
					, EditState.getInstance().getTextureRow()
					, EditState.getInstance().getTextureColumn());
		}
		
		float mx = 1f;
		if (EditState.getInstance().getRatio() < 1) {
			mx = 1.0f * maxWidth;
		} else {
			mx = maxHeight;
		}
		float padding = EditState.getInstance().getScale();

		// Padding is a percentage of mx, which is the width when ratio is below 1 and the height
		// otherwise. A padding of 2 with mx 2048 gives 40.96 pixels. The shape case applies only
		// when the state is not dirty and padding or spacing is non-zero; it adds the constant,
		// giving about 60.59.
		if (controller.shapeIndex != 0 && !EditState.getInstance().isDirty() && (padding != 0 || EditState.getInstance().getSpacing() != 0))
			renderer.setPadding((padding / 100.0f + 0.009583333f) * mx, (padding / 100.0f + 0.009583333f) * mx, scale);
		else
			renderer.setPadding(padding / 100.0f * mx, padding / 100.0f * mx, scale);
		
		if (EditState.getInstance().getMode() == 4) {
			renderer.setKeepAspect(true);
		}
		
		handler.sendZoomMessage(21, 1);
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// result[0] is a status and result[1] its payload; a status other than 0, 1 or
					// 2 sends no message.
					String[] result = renderer.render();
					if (result != null) {
						if (result[0] != null && result[0].equals("0")) {
							resultPath = result[1];
							if (resultPath != null && !resultPath.equals("")) {
								handler.sendZoomMessage(95, 1);
								onExportComplete(activity, resultPath);
							} else {
								Message m = Message.obtain();
								m.what = 2759;
								m.arg1 = 144;
								handler.sendMessage(m);
							}
						} else if (result[0] != null && result[0].equals("1")) {
							Message m = Message.obtain();
							m.what = 1792;
							m.obj = result[1];
							resultHandler.sendMessage(m);
						} else if (result[0] != null && result[0].equals("2")) {
							Message m = Message.obtain();
							m.what = 1793;
							m.obj = result[1];
							resultHandler.sendMessage(m);
						}
					} else {
						Message m = Message.obtain();
						m.what = 2759;
						m.arg1 = 145;
						handler.sendMessage(m);
					}
				} catch (OutOfMemoryError e) {
					// Collection is requested before the smaller size is tried.
					System.gc();
					System.gc();
					// Retry with the next smaller base size.
					if (maxSize == 480) {
						maxSize = 320;
						resultHandler.sendEmptyMessage(1);
					} else if (maxSize == 540) {
						maxSize = 480;
						resultHandler.sendEmptyMessage(1);
					} else if (maxSize == 720) {
						maxSize = 540;
						resultHandler.sendEmptyMessage(1);
					} else if (maxSize == 1024) {
						maxSize = 720;
						resultHandler.sendEmptyMessage(1);
					} else if (maxSize == 1080) {
						maxSize = 1024;
						resultHandler.sendEmptyMessage(1);
					} else if (maxSize == 1660) {
						maxSize = 1080;
						resultHandler.sendEmptyMessage(1);
					} else if (maxSize == 1920) {
						// 1920 drops to 1080, the same as 1660.
						maxSize = 1080;
						resultHandler.sendEmptyMessage(1);
					} else if (maxSize == 2048) {
						maxSize = 1920;
						resultHandler.sendEmptyMessage(1);
					} else if (maxSize > 2048) {
						maxSize = 2048;
						resultHandler.sendEmptyMessage(1);
					} else {
						// Reached at 320 and for any size missing from the table, such as 1638
						// left in maxSize by capping a 1000x400 container at base 2560 when ratio
						// is above 1.
						handler.sendIndexMessage(146);
					}
				} catch (Exception e) {
					// Prefixing an empty string turns a null message into the text null, so the
					// check cannot throw.
					if (("" + e.getMessage()).contains("No space")) {
						resultHandler.sendEmptyMessage(1794);
					} else {
						ErrorReporter.report(activity, resultHandler, e, "CP/2");
					}
				} finally {
					// Runs after every outcome, errors included, so busy is cleared even when
					// rendering fails.
					if(photoView != null) {
						photoView.busy = false;
					}
				}
			}
		}).start();
	}
}
