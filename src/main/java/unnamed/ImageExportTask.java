/*
 * Computes an output size for the collage from its container's layout size and the shared
 * EditState, configures a PhotoCollageRenderer with selection, scale, watermark, frame style and
 * padding, and runs the render on a new thread. The result code in the first string render returns
 * picks the message sent to handler or resultHandler. On OutOfMemoryError it lowers maxSize one
 * step for later runs and sends message 1 to resultHandler. The photo view's busy flag is cleared
 * whatever the outcome.
 */
package unnamed;

import android.app.Activity;
import android.os.Message;
import android.view.ViewGroup;

import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.view.PhotoView;

/**
 * Renders the collage image in a background thread.
 *
 */
public class ImageExportTask extends AsyncJob 
{
	
	/**
	 * Supplies the container whose layout params give the base size, and the shapeIndex read for
	 * padding.
	 */
	private CollageController controller;
	
	public ImageExportTask(Activity activity, CollageItem[] items, ActivityMessageHandler handler, PhotoView photoView, CollageController controller, DoodleView doodleView) 
	{
		this.activity = activity;
		this.items = items;
		this.handler = handler;
		this.photoView = photoView;
		this.controller = controller;
		this.doodleView = doodleView;
	}
	
	@Override
	public void execute() 
	{			
		ViewGroup.LayoutParams layoutParams = controller.container.getLayoutParams();
		int width = layoutParams.width;
		int height = layoutParams.height;
		float ratio = 1;
		
		// When getRatio exceeds 1 the height is fitted to maxSize, otherwise the width. For
		// example, a 600x800 layout with maxSize 1600 gives ratio 2 and 1200x1600.
		if (EditState.getInstance().getRatio() > 1)
		{
			ratio = (float)maxSize / height;
			width = (int) (width * ratio);
			height = maxSize;
			// With maxSize 2560, a 1000x500 layout gives ratio 5.12 and width 5120, so width
			// becomes 4096, ratio 4096/1000 = 4.096, and height and maxSize become 2048.
			if (width > 4096 && height == 2560)
			{
				width = 4096;
				ratio = (float)width / layoutParams.width;			
				height = (int) (layoutParams.height * ratio);		
				maxSize = height;
			}
		}
		else
		{
			ratio = (float)maxSize / width;
			width = maxSize;
			height = (int) (height * ratio);
			// Mirror of the cap above: a 500x1000 layout with maxSize 2560 gives height 5120, so
			// height becomes 4096, ratio 4.096, and width and maxSize become 2048.
			if (width == 2560 && height > 4096)
			{
				height = 4096;
				ratio = (float)height / layoutParams.height;
				width = (int) (layoutParams.width * ratio);		
				maxSize = width;
			}
		}			
		
		handler.sendZoomMessage(8, 1);

		final float scaleFactor = ratio;		
		final PhotoCollageRenderer renderer = new PhotoCollageRenderer(activity, width, height, items, getOutputMode(), handler, photoView, doodleView);
		renderer.setSelection(EditState.getInstance().isDirty(), EditState.getInstance().getBackgroundType(), EditState.getInstance().getSourceName(), null);
		renderer.setScale(scaleFactor);
		// The activity must be a CollageActivity or the cast throws ClassCastException; the
		// watermark shows only when ads are not skipped and shouldShowWatermark agrees.
		boolean skipAd = ((CollageActivity) activity).isSkipAds();
		renderer.setShowWatermark(!skipAd && shouldShowWatermark());
		
		if (EditState.getInstance().getMode() == 4)
			renderer.setImagePaths(EditState.getInstance().getLabels());

		// Frame tilt, color and texture apply only while EditState is not dirty.
		if (!EditState.getInstance().isDirty())
			renderer.setFrameStyle(EditState.getInstance().getTilt(), EditState.getInstance().getColorValue(), EditState.getInstance().getTextureRow(), EditState.getInstance().getTextureColumn());		
				
		// Padding is a percentage of the fitted width (getRatio < 1) or height. A scale of 5 on a
		// base of 1600 gives 0.05 * 1600 = 80 px. The fixed extra fraction is added only for a
		// non-zero shapeIndex in a clean state with padding or spacing set.
		float discount = 0.009583333f;
		float padding = EditState.getInstance().getScale();
		float base = EditState.getInstance().getRatio() < 1 ? width : height;
		if (controller.shapeIndex != 0 && !EditState.getInstance().isDirty() && (padding != 0 || EditState.getInstance().getSpacing() != 0))
			padding = (padding / 100 + discount);
		else
			padding = padding / 100;
		// The same absolute padding goes in both directions, computed from one base dimension.
		renderer.setPadding(padding * base, padding * base, scaleFactor);
				
		if (EditState.getInstance().getMode() == 4)
			renderer.setKeepAspect(true);
		
		handler.sendZoomMessage(21, 1);
		// Inside the anonymous Runnable, this would mean the Runnable, so the task is captured for
		// writing resultPath and calling onExportComplete.
		final ImageExportTask self = this;
		new Thread(
				new Runnable() 
				{
					@Override
					public void run() 
					{
						try
						{
							String[] chunks = renderer.render();
							if (chunks != null)
							{
								// With code "0", chunks[1] is taken as the output path; a null or
								// empty path is reported as 2759 with arg1 144.
								if (chunks[0] != null && chunks[0].equals("0"))
								{
									self.resultPath = chunks[1];
									if (resultPath != null && !resultPath.equals(""))
									{
										handler.sendZoomMessage(95, 1);									
										self.onExportComplete(self.activity, self.resultPath);
									}
									else
									{
										Message msg = Message.obtain();
										msg.what = 2759;
										msg.arg1 = 144;
										handler.sendMessage(msg);
									}
								}
								else if (chunks[0] != null && chunks[0].equals("1"))
								{
									// Codes "1" and "2" forward chunks[1] to resultHandler as 1792
									// and 1793; any other code sends nothing.
									Message msg = Message.obtain();
									msg.what = 1792;
									msg.obj = chunks[1];
									resultHandler.sendMessage(msg);
								}			
								else if (chunks[0] != null && chunks[0].equals("2"))
								{
									Message msg = Message.obtain();
									msg.what = 1793;
									msg.obj = chunks[1];
									resultHandler.sendMessage(msg);
								}																						
							}
							else
							{
								// A null result from render is reported as 2759 with arg1 145.
								Message msg = Message.obtain();
								msg.what = 2759;
								msg.arg1 = 145;
								handler.sendMessage(msg);
							}
						}
						catch(java.lang.OutOfMemoryError e3)
						{							
							System.gc();	
							System.gc();
							
							// Each catch lowers maxSize one rung: above 2048 to 2048, then 1920,
							// 1080, 1024, 720, 540, 480 and 320, with 1660 also dropping to 1080.
							// A value off this ladder, such as 320 or 1600, stays as it is and
							// index message 146 is sent instead.
							if (maxSize == 480)
							{
								maxSize = 320;
								resultHandler.sendEmptyMessage(1);
							}
							else if (maxSize == 540)
							{
								maxSize = 480;
								resultHandler.sendEmptyMessage(1);
							}
							else if (maxSize == 720)
							{
								maxSize = 540;
								resultHandler.sendEmptyMessage(1);
							}
							else if (maxSize == 1024)
							{
								maxSize = 720;
								resultHandler.sendEmptyMessage(1);
							}
							else if (maxSize == 1080)
							{
								maxSize = 1024;
								resultHandler.sendEmptyMessage(1);
							}
							else if (maxSize == 1660)
							{
								maxSize = 1080;
								resultHandler.sendEmptyMessage(1);
							}							
							else if (maxSize == 1920)
							{
								maxSize = 1080;
								resultHandler.sendEmptyMessage(1);
							}							
							else if (maxSize == 2048)
							{
								maxSize = 1920;
								resultHandler.sendEmptyMessage(1);
							}
							else if (maxSize > 2048)
							{
								maxSize = 2048;
								resultHandler.sendEmptyMessage(1);
							}
							else
							{								
								handler.sendIndexMessage(146);
							}	
						}
						catch (Exception e2)
						{
							// Appending the empty string turns a null message into "null", so
							// contains never meets null; an out-of-space message maps to 1794.
							String str = e2.getMessage() + "";
							if (str.contains("No space"))
							{									
								resultHandler.sendEmptyMessage(1794);
							}
							else
								ErrorReporter.report(activity, resultHandler, e2, "CP/2");
						}			
						finally
						{
							// Runs after success, errors and exceptions alike, so the view is
							// never left marked busy once this thread ends.
							if (photoView != null)
								photoView.busy = false;
						}
					}
				}
		).start();		
	}	
	
}
