package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.activities.ParentActivity;
import com.lanlavo.collage.view.PhotoView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

/**
 * Subclass of CollageController for rendering
 */
public class CollageRenderer extends CollageController {

	/** Set by the first recycleBitmaps; later ones keep the cell strokes in EditState. */
	private boolean recycledBefore;


	public CollageRenderer(boolean changed, ParentActivity activity, CollageItem[] items, ActivityMessageHandler handler, PhotoView textView, DoodleView tool) {

		this.changed = changed;
		this.activity = activity;
		this.items = items;
		this.uiHandler = handler;
		this.photoView = textView;
		this.tool = tool;

		// use an opaque window format
		this.activity.getWindow().setFormat(PixelFormat.OPAQUE);

		EditState state = EditState.getInstance();

		if (changed){
			state.setFullScreen(false);
			state.setRatioIndex(0);
			state.setRatio(1f);
			state.setLandscape(false);
			if (state.isPending()){
				// Indexed by tile count minus one, so items must hold at least one entry.
				int checkOne = ResourceIds.zeroFlags[this.items.length - 1];
				state.setMode(0);
				state.setFlagCounter(checkOne);
				state.setSavedFlagCounter(checkOne);
			} else {
				state.setFlagCounter(0);
				state.setSavedFlagCounter(0);
			}
		}

		if (state.getTextLayers() != null) {
			this.stickers = state.getTextLayers();
		}

		this.shapeIndex = state.getTilt();

		// outside mode 4, the spacing, scale and contrast are restored from the preferences
		if (state.getMode() != 4) {
			SharedPreferences sharedPreferences = this.activity.getPreferences(Context.MODE_PRIVATE);
			state.setSpacing(sharedPreferences.getFloat("00xNH0oR", 0.64f));
			if (this.shapeIndex == 0) {
				state.setScale(sharedPreferences.getFloat("KGny5FJI", 0.64f));
			} else {
				// The default scale depends on the mode read just above: 0.64 in mode 0, 1.45
				// otherwise.
				state.setScale(sharedPreferences.getFloat("KGny5FJI", 1.45f));
			}
			state.setContrast(sharedPreferences.getFloat("ZYTE4Nms", 0f));
		}

		this.selectedIndex = state.getFlagCounter();

		this.borderWidth = state.getColorValue();

		this.shapeIndex = state.getTilt();
		this.offsetX = state.getTextureRow();
		this.offsetY = state.getTextureColumn();
		this.texts = state.getDoodles();
		// pick the layout table for the tile count
		this.chooseLayoutTable();
	}

	private void renderCollage(final RelativeLayout layout) {
		try {
			CollageBitmapLoader.getInstance().applyLayout(this.container, layout, this.bottomBar, this.activity, this.items, false, this.layers);
		} catch (XmlPullParserException e) {
		} catch (IOException e) {
		}
	}

	private void restoreStickers() {
		List<String> storedPaths = EditState.getInstance().getTags();
		List<Map<String, Float>> storedTransforms = EditState.getInstance().getStyleMaps();

		// make sure we have the info to restore
		// and abort if it's incorrect
		if (storedPaths == null || storedTransforms == null || storedPaths.size() != storedTransforms.size()) { return; }

		for (int i = 0; i < storedPaths.size(); i++) {
			StickerLayer layer = new StickerLayer(this.activity);
			layer.sourceKind = 2;
			// Entries with a null path are skipped, but the index still advances, so the two lists
			// stay paired.
			if ((layer.filePath = storedPaths.get(i)) != null) {
				Map<String, Float> t = storedTransforms.get(i);
				// Position and size are stored as percentages (x = 50 gives pivot 0.5), and the
				// angle is stored as is. Each map must hold x, y, angle and scale.
				layer.pivotX = t.get("x").floatValue() / 100;
				layer.pivotY = t.get("y").floatValue() / 100;
				layer.rotation = t.get("angle").floatValue();
				layer.sizeRatio = t.get("scale").floatValue() / 100;
				this.photoView.addItem(layer);
			}
		}
	}
	
	private void restoreDoodles(){
	}

	/**
	 * Creates the tile bitmaps on a background thread
	 */
	private void generateBitmaps(final int outWidth, final int outHeight) {
		Thread prepareThread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean failed = false;
				int i = 0;
				try {
					synchronized (layers) {
						// Synchronized on the list so recycleBitmaps cannot clear it while tiles
						// are being created. After a break, i still indexes the failing tile, and
						// items[i] below reports its source, so bitmaps must not hold more entries
						// than items.
						for (i = 0; i < layers.size(); i++) {
							DoodleItem nowBitmap = layers.get(i);
							Bitmap createdBitmap = nowBitmap.createBitmap(activity, items[i], outWidth, outHeight,
									shapeIndex);
							if (createdBitmap == null || createdBitmap.isRecycled()) {
								failed = true;
								break;
							}
							// update the progress bar
							uiHandler.sendZoomMessage((25 + (5 * i)), 0);
						}
					}
					if (failed) {
						recycleBitmaps();
						// send a handler message to display error and exit
						Message filterMsg = Message.obtain();
						filterMsg.what = 1795;
						filterMsg.obj = items[i].path;
						handler.sendMessage(filterMsg);
						return;
					}
					uiHandler.sendEmptyMessage(2755);
				} catch (OutOfMemoryError e) {
					recycleBitmaps();
					sendError(141);
					return;
				}
			}
		});
		prepareThread.start();
	}

	/**
	 * Loads the tile bitmaps for the given content size
	 */
	private void applyCollageLayout(int contentWidth, int contentHeight) {
		if (EditState.getInstance().isUnlimited()) {
			CollageBitmapLoader.getInstance().loadPlaceholders(this.activity, this.layers, this.items.length);
		} else if (EditState.getInstance().getFontName() != null) {
			CollageBitmapLoader.getInstance().loadCustom(this.activity, this.layers, EditState.getInstance().getFontName());
			// The custom source is used once, then cleared so later rebuilds fall back to the
			// layout table.
			EditState.getInstance().setFontName(null);
		} else {
			CollageBitmapLoader.getInstance().loadFromLayout(this.activity, this.layers, this.colors, this.selectedIndex, contentWidth,
					contentHeight, this.items.length);
		}
	}

	/**
	 * Releases the tile bitmaps; after the first call their strokes are kept in the edit state
	 */
	private void recycleBitmaps() {
		if (this.layers != null) {
			// The first release keeps no strokes; from the second on, the strokes are saved as
			// draw layers, and only when at least one tile existed.
			if (this.recycledBefore) {
				List<Stroke> drawLayers = new ArrayList<Stroke>();
				synchronized (this.layers) {
					for (DoodleItem bitmap : this.layers) {
						if (bitmap != null) {
							drawLayers.add(bitmap.stroke);
							bitmap.release();
						}
					}
					if (drawLayers.size() > 0) EditState.getInstance().setDrawLayers(drawLayers);
					// detach them from the list
					this.layers.clear();
				}
			} else {
				// first release: the strokes are not kept
				this.recycledBefore = true;
				synchronized (this.layers) {
					for (DoodleItem bitmap : this.layers) {
						if (bitmap != null) {
							bitmap.release();
						}
					}
					this.layers.clear();
				}
			}
		}
	}

	/**
	 * Stores the bar size and applies the background
	 */
	private void updateSizes() {
		this.viewWidth = this.bottomBar.getLayoutParams().width;
		this.viewHeight = this.bottomBar.getLayoutParams().height;
		applyBackground();
	}

	/**
	 * Computes the regions and clipping paths of every tile (with rounded corners)
	 */
	private void buildClipPaths(int contentWidth, int contentHeight) {
		// the corners are rounded by the corner radius, as PhotoCollageRenderer saves them
		Paint corners = new Paint();
		corners.setPathEffect(new CornerPathEffect(EditState.getInstance().getContrast()));
		for (CollageItem item : this.items) {
			if (item.stroke == null) {
				// throw an error instead of a NullPointer
				throw new OutOfMemoryError("oom");
			}

			// Stroke values are percentages of the content size, and maxX/maxY are extents added
			// to the origin: minX 25, maxX 50 on an 800 px width gives i = 200 and k = 200 + 400 =
			// 600.
			int i = Math.round((item.stroke.minX * contentWidth) / 100);
			int j = Math.round((item.stroke.minY * contentHeight) / 100);
			int k = i + Math.round((item.stroke.maxX * contentWidth) / 100);
			int m = j + Math.round((item.stroke.maxY * contentHeight) / 100);

			// build the touch region
			if (item.stroke.closed) {
				Path regionPath = new Path();

				PointF point = item.stroke.points.get(0);
				// Closed-stroke points are relative to the tile origin (i, j); the region is then
				// limited to the path's own bounds.
				regionPath.moveTo(((point.x * contentWidth) / 100) + i, ((point.y * contentHeight) / 100) + j);
				for (int n = 1; n < item.stroke.points.size(); n++) {
					point = item.stroke.points.get(n);
					regionPath.lineTo(((point.x * contentWidth) / 100) + i, ((point.y * contentHeight) / 100) + j);
				}
				regionPath.close();

				RectF temporaryRect = new RectF();
				regionPath.computeBounds(temporaryRect, true);
				item.stroke.region.setPath(regionPath, new Region(
						(int)temporaryRect.left,
						(int)temporaryRect.top,
						(int)temporaryRect.right,
						(int)temporaryRect.bottom));
			} else {
				item.stroke.region.set(i, j, k, m);
			}
			Path origin = new Path();

			// push each point one pixel away from the reference point, clamped at zero
			final List<PointF> p = item.stroke.points;
			final int l = p.size();
			final PointF lastPoint = item.stroke.lastPoint;
			final float xL = lastPoint.x;
			final float yL = lastPoint.y;

			// Requires at least one point, since get(0) is read without a size check.
			PointF x = item.stroke.points.get(0);
			float xS = x.x;
			float yS = x.y;

			// The comparison uses the raw percentage values, so lastPoint must be in the same
			// percent units. With width 800, x = 10 and lastPoint.x = 50, xS = 80 - 1 = 79; x = 0
			// becomes -1 and is clamped to 0; a point equal to the reference moves +1.
			if (xS < xL) {
				xS = (xS * contentWidth) / 100 - 1;
			} else {
				xS = (xS * contentWidth) / 100 + 1;
			}
			if (yS < yL) {
				yS = (yS * contentHeight) / 100 - 1;
			} else {
				yS = (yS * contentHeight) / 100 + 1;
			}
			if (xS < 0) xS = 0;
			if (yS < 0) yS = 0;
			origin.moveTo(xS, yS);

			for (int n = 1; n < l; n++) {
				x = item.stroke.points.get(n);
				float xN = x.x, yN = x.y;
				if (xN < xL) {
					xN = (xN * contentWidth) / 100 - 1;
				} else {
					xN = (xN * contentWidth) / 100 + 1;
				}
				if (yN < yL) {
					yN = (yN * contentHeight) / 100 - 1;
				} else {
					yN = (yN * contentHeight) / 100 + 1;
				}
				if (xN < 0) xN = 0;
				if (yN < 0) yN = 0;
				origin.lineTo(xN, yN);
			}
			origin.close();
			item.stroke.path = new Path();
			corners.getFillPath(origin, item.stroke.path);

		}
	}

	/**
	 * Applies the bar's layout params to the sticker and doodle views
	 */
	private void updateLayoutParams() {
		// The same params object is handed to both overlay views, so they match the bar's size.
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams)this.bottomBar.getLayoutParams();
		if (this.photoView != null) this.photoView.setLayoutParams(p);
		if (this.tool != null) {
			this.tool.setLayoutParams(p);
			this.tool.setViewWidth(p.width);
			this.tool.setViewHeight(p.height);
		}
	}

	// implemented methods

	public void createContainer() {
		/* creates the root view structure */

		if (this.container != null) this.container.removeAllViews();

		float aspect = EditState.getInstance().getRatio();

		// define the minimum and maximum free canvas size
		pageCount = activity.getResources().getDisplayMetrics().heightPixels;
		currentPage = activity.getResources().getDisplayMetrics().widthPixels;
		if (pageCount < currentPage) {
			pageCount = activity.getResources().getDisplayMetrics().widthPixels;
			currentPage = activity.getResources().getDisplayMetrics().heightPixels;
		}

		float t = activity.getResources().getDimension(R.dimen.e4);
		float b = activity.getResources().getDimension(R.dimen.bf);
		float r = activity.getBarHeight();

		View ad = this.activity.findViewById(R.id.ig);
		if (ad != null) {
			if (FlagStore.isEnabled() || ResourceConfig.flagP) {
				ad.setVisibility(View.GONE);
			} else {
				ad.setVisibility(View.VISIBLE);
				if (this.activity instanceof CollageActivity) {
					if (((CollageActivity) this.activity).lockedMode) {
						((CollageActivity) this.activity).lockedMode = false;
						((CollageActivity) this.activity).exitEditor();
					}
				}
			}
		}
		if (ad != null && ad.getVisibility() == View.VISIBLE) {
			View inner = ad.findViewById(R.id.ih);
			if (inner != null) {
				int l = inner.getLayoutParams().height;
				if (l > 0) {
					r = l;
				}
			}
		} else {
			// The bar height is only reserved while the view is shown; a positive inner height
			// replaces the activity's bar height.
			r = 0;
		}

		float outside = activity.getResources().getDimension(R.dimen.dp);
		int betterHeight = (int) (pageCount - t - b - r - outside - ResourceConfig.counter);

		// get the screen real estate
		int parentHeight, parentWidth;
		// minSize and maxSize are the smaller and larger screen sides, whatever the orientation.
		// With maxSize 1920 and 540 px of bars, betterHeight is 1380; a ratio of 0.64 is below
		// 1080 / 1380, so the layout is 883 x 1380, while a wider ratio fills the 1080 px width
		// instead.
		if (aspect < (((float) currentPage) / ((float) betterHeight))) {
			// the layout will have max height
			parentWidth = (int) (((float) betterHeight) * aspect);
			parentHeight = betterHeight;
		} else {
			// the layout will have max width
			parentWidth = currentPage;
			parentHeight = (int) (((float) parentWidth) / aspect);
		}

		// scale is lowered by onSaveStart after an out-of-memory retry, shrinking the whole
		// collage.
		parentWidth *= this.scale;
		parentHeight *= this.scale;

		this.container = (ViewGroup)LayoutInflater.from(this.activity).inflate(R.layout.af, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.width = parentWidth;
		layoutParams.height = parentHeight;
		this.container.setLayoutParams(layoutParams);

		// get the collage root
		this.rootLayout = (RelativeLayout)this.container.findViewById(R.id.im);

		this.bottomBar = (LinearLayout)this.container.findViewById(R.id.bn);
		this.bottomBar.removeAllViews();
		// Cleared together with the bar so attachListeners does not re-add a view from the
		// previous root.
		this.backgroundView = null;
	}

	public void chooseLayoutTable() {
		/* this method selects a template table based on the amount of the tiles shown in the collage */

		if (this.items == null) {
			// A null items array is reported, and layoutSpec keeps its previous value.
			ErrorReporter.onCrash("i", activity, true);
			return;
		}
		switch (this.items.length) {
		case 1:
			colors = ResourceIds.idSet01;
			break;
		case 2:
			colors = ResourceIds.idSet02;
			break;
		case 3:
			colors = ResourceIds.idSet03;
			break;
		case 4:
			colors = ResourceIds.idSet04;
			break;
		case 5:
			colors = ResourceIds.idSet05;
			break;
		case 6:
			colors = ResourceIds.idSet06;
			break;
		case 7:
			colors = ResourceIds.idSet07;
			break;
		case 8:
			colors = ResourceIds.idSet08;
			break;
		case 9:
			colors = ResourceIds.idSet09;
			break;
		case 10:
			colors = ResourceIds.idSet10;
			break;
		case 11:
			colors = ResourceIds.idSet11;
			break;
		case 12:
			colors = ResourceIds.idSet12;
			break;
		case 13:
			colors = ResourceIds.idSet13;
			break;
		case 14:
			colors = ResourceIds.idSet14;
			break;
		case 15:
			colors = ResourceIds.idSet15;
			break;
		case 16:
			colors = ResourceIds.blockIds1;
			break;
		case 17:
			colors = ResourceIds.blockIds2;
			break;
		case 18:
			colors = ResourceIds.blockIds3;
			break;
		case 19:
			colors = ResourceIds.blockIds4;
			break;
		case 20:
			colors = ResourceIds.blockIds5;
			break;
		default:
			// Counts outside 1 to 20 get an empty table, which forces selected back to 0 below.
			colors = new int[0];
			break;
		}

		// make sure the configuration index isn't broken
		if (this.colors != null && this.selectedIndex >= this.colors.length) {
			this.selectedIndex = 0;
		}
	}

	// overridden methods

	@Override
	public void setupLayout() {
		// pause the views to prevent problems
		this.locked = true;

		// detach the views of the old root
		if (this.container != null) this.container.removeAllViews();

		// attempt recycling the old stuff
		recycleBitmaps();
	}


	@Override
	public void refresh() {
		// pause the views to prevent problems
		this.locked = true;

		// drop the old tiles
		if (this.layers != null) {
			this.layers.clear();
		}
	}


	@Override
	public void onSizeChanged(final int indexA, final int indexB) {
		this.items[indexA].prepare();
		this.items[indexB].prepare();

		// swap the items but keep each position's stroke
		CollageItem m = this.items[indexA].clone();
		// The stroke is cloned before items[indexA] is overwritten, so each position keeps its own
		// shape while the contents trade places.
		Stroke bounds = this.items[indexA].stroke.clone();
		this.items[indexA] = this.items[indexB];
		this.items[indexB] = m;

		this.items[indexB].stroke = this.items[indexA].stroke;
		this.items[indexA].stroke = bounds;

		Message toastMsg = Message.obtain();
		toastMsg.what = 2;
		toastMsg.arg1 = indexA;
		toastMsg.arg2 = indexB;
		this.handler.sendMessage(toastMsg);
	}

	@Override
	public void onBlockChanged(final int indexA, final int indexB) {

		if (this.layers == null || this.layers.size() == 0)
			return;
		DebugLog.log("59");
		DoodleItem layerA = this.layers.get(indexA);
		DoodleItem layerB = this.layers.get(indexB);

		// Tile views use id index + 1, which keeps them clear of id 0.
		HintView viewA = (HintView) this.container.findViewById(indexA + 1);
		HintView viewB = (HintView) this.container.findViewById(indexB + 1);
		Bitmap bitmapA = viewA.bitmap;
		layerA.bitmap = viewB.bitmap;
		layerB.bitmap = bitmapA;

		viewA.item = this.items[indexA];
		viewB.item = this.items[indexB];
		viewA.active = viewA.item.active;
		viewB.active = viewB.item.active;

		try {
			layerA.createBitmap(this.activity, this.items[indexA], layerA.width, layerA.height, shapeIndex);
			layerB.createBitmap(this.activity, this.items[indexB], layerB.width, layerB.height, shapeIndex);
		} catch (OutOfMemoryError e) {
			// 44053 is sent on both the failure and the success path, so the progress indicator is
			// always closed.
			this.uiHandler.sendEmptyMessage(44053);
			sendError(161);
			return;
		}

		viewA.place(viewA.baseX, viewA.baseY, layerA.bitmap);
		viewA.setBitmap(layerA.bitmap);
		viewB.place(viewB.baseX, viewB.baseY, layerB.bitmap);
		viewB.setBitmap(layerB.bitmap);

		this.uiHandler.sendEmptyMessage(44053);
	}

	@Override
	public void onModeChanged(int arg) {

		// lay out the tiles and recompute the clipping paths

		renderCollage(this.rootLayout);
		buildClipPaths(this.rootLayout.getLayoutParams().width, this.rootLayout.getLayoutParams().height);

		if (layers.size() != items.length)
			return;

		for (int i = 0; i < this.items.length; i++) {
			HintView hintView = (HintView) this.rootLayout.findViewById(i + 1);
			if (hintView == null) {
				// the items invalidated
				onSaveStart();
				return;
			}
			// Returns early unless there is one bitmap per item; a missing tile view triggers a
			// full rebuild instead.
			hintView.place(hintView.scaleX * hintView.stroke.maxX / 100, hintView.scaleY
					* hintView.stroke.maxY / 100, hintView.bitmap);
			// Tiles are highlighted only when arg is 1.
			hintView.highlighted = arg == 1;
			hintView.invalidate();
		}
	}

	@Override
	public void onReset() {

		if (this.texts == null) this.texts = new ArrayList<Doodle>();

		if (this.photoView != null) {
			if (this.stickers == null) this.stickers = new ArrayList<TransformableItem>();
			this.stickers.addAll(this.photoView.getItems());
			EditState.getInstance().setTextLayers(this.stickers);
		}
		if (this.tool != null && this.tool.getDoodleList().size() > 0) {
			this.texts.addAll(this.tool.getDoodleList());
			EditState.getInstance().setDoodles(this.texts);
			// The view's list is emptied after copying, since createLayout only refills it when it
			// is empty, which avoids adding the doodles twice.
			this.tool.getDoodleList().clear();
		}
	}

	@Override
	public void onSelectionChanged(final int index, final boolean nSelected) {
		if (this.layers == null || this.layers.size() == 0)
			return;
		HintView hintView = (HintView) this.container.findViewById(index + 1);
		DoodleItem layer = this.layers.get(index);

		this.items[index].active = nSelected;
		this.items[index].scale = 1f;
		this.items[index].offsetX = 0f;
		this.items[index].offsetY = 0f;
		this.items[index].rotation = 0;
		this.items[index].layer = 0;
		this.items[index].mirrorX = 1;
		this.items[index].mirrorY = 1;

		hintView.item = this.items[index];
		hintView.setBitmap(layer.bitmap);
	}

	@Override
	public void onSaveStart() {
		try {
			// recycle the bitmaps to prevent memory leaks
			recycleBitmaps();

			// update the progress bar
			this.uiHandler.sendZoomMessage(11, 0);

			// generate the root structure
			createContainer();

			// update the progress bar
			this.uiHandler.sendZoomMessage(12, 0);
			if (this.rootLayout == null) {
				ErrorReporter.onCrash("j", activity, true);
				return;
			}

			// load the tile bitmaps
			applyCollageLayout(this.rootLayout.getLayoutParams().width, this.rootLayout.getLayoutParams().height);


			// update the progress bar
			this.uiHandler.sendZoomMessage(13, 0);

			// display the layout
			renderCollage(this.rootLayout);

			// update the progress bar
			this.uiHandler.sendZoomMessage(14, 0);

			// update the sizes and background
			updateSizes();

			// update the progress bar
			this.uiHandler.sendZoomMessage(15, 0);
			this.uiHandler.sendZoomMessage(16, 0);
			this.uiHandler.sendZoomMessage(17, 0);

			// update the layout parameters
			updateLayoutParams();

			// update the progress bar
			this.uiHandler.sendZoomMessage(18, 0);

			// create the layout
			createLayout();

			// update the progress bar
			this.uiHandler.sendZoomMessage(19, 0);

			// compute the clip bounds
			buildClipPaths(this.rootLayout.getLayoutParams().width, this.rootLayout.getLayoutParams().height);

			// update the progress bar
			this.uiHandler.sendZoomMessage(20, 0);

			// create the tile bitmaps
			generateBitmaps(this.container.getLayoutParams().width, this.container.getLayoutParams().height);

			// update the progress bar
			this.uiHandler.sendZoomMessage(21, 0);

		} catch (OutOfMemoryError e) {
			// free the memory and retry at a smaller scale
			recycleBitmaps();
			// Only these two messages step the scale down, 1 to 0.75 to 0.5; message 1 asks the
			// handler to rebuild at the new scale. A failure at 0.5, or any other message, resets
			// the scale to 1 and reports an error. The float equality checks hold because only
			// these exact constants are ever assigned.
			if (e.getMessage() != null && (e.getMessage().equals("iwekdlapxpaka") || e.getMessage().equals("podjfawof3cxc"))) {
				if (this.scale == 1f) {
					this.scale = 0.75f;
					this.handler.sendEmptyMessage(1);
				} else if (this.scale == 0.75f) {
					this.scale = 0.5f;
					this.handler.sendEmptyMessage(1);
				} else {
					this.scale = 1f;
					sendError(142);
				}
			} else {
				this.scale = 1f;
				sendError(143);
			}
		}
	}

	@Override
	public void attachListeners(final RelativeLayout view, final View.OnTouchListener touches, final View.OnClickListener click) {
		if (this.locked)
			return;

		this.uiHandler.sendZoomMessage(74, 0);
		// The pending view is re-added only when the bar is empty, so it cannot be added twice.
		if (this.backgroundView != null && this.bottomBar.getChildCount() == 0) {
			this.bottomBar.addView(this.backgroundView);
		}

		this.uiHandler.sendZoomMessage(75, 0);
		if (layers.size() != items.length) {
			this.uiHandler.sendEmptyMessage(2759);
			return;
		}

		for (int i = 0; i < this.items.length; i++) {
			HintView fv = (HintView) this.rootLayout.findViewById(i + 1);
			if (fv == null) {
				// this looks like a problem. we should restore the collage
				onSaveStart();
				// The loop stops after a rebuild, but the rest of the method still runs.
				break;
			}
			fv.place(layers.get(i).width * layers.get(i).stroke.maxX / 100, layers.get(i).height
					* layers.get(i).stroke.maxY / 100, layers.get(i).bitmap);
			fv.setBitmap(layers.get(i).bitmap);
			// Progress grows by 2 per tile: i = 3 reports 82.
			this.uiHandler.sendZoomMessage(76 + (2 * i), 0);
		}
		if (this.tool != null) {

			// A view can have only one parent, so each overlay is detached before it is added;
			// photoView is added last and is drawn above the doodles.
			ViewGroup parent = (ViewGroup) tool.getParent();
			if (parent != null) {
				parent.removeView(tool);
			}
			container.addView(tool);
		}

		if (this.photoView != null) {
			ViewGroup parent = (ViewGroup) photoView.getParent();
			if (parent != null) {
				parent.removeView(photoView);
			}
			container.addView(photoView);
		}

		/* loads the layout parameters from the view */
		RelativeLayout.LayoutParams l = (RelativeLayout.LayoutParams) view.getLayoutParams();
		l.setMargins(0, 0, 0, (int) activity.getResources().getDimension(R.dimen.eo));
		view.setLayoutParams(l);
		view.removeAllViews();
		view.addView(container);
		this.rootLayout.setOnTouchListener(touches);
	}

	@Override
	public void createLayout() {
		// Without photoView nothing here runs, including loadSelectedPhotos.
		if (this.photoView == null)
			return;

		// text layer object should be transported with collage
		if (this.changed){
			// check if there are any stickers in the collage
			if (this.stickers == null || this.stickers.size() == 0){
				// no, do we have any to load?
				if (EditState.getInstance().getMode() == 4){
					this.restoreStickers();
					this.restoreDoodles();
				}
			}
		}
		if (this.stickers != null && this.stickers.size() > 0) {
			if (this.photoView.getItems().size() == 0) {
				for (TransformableItem sticker : this.stickers) {
					// Bordered image stickers are not moved to the new view.
					if (!(sticker instanceof BorderedImageSticker)) {
						sticker.selected = false;
						this.photoView.addItem(sticker);
					}
				}
				((CollageActivity)this.activity).loadSelectedPhotos();
			}
			this.stickers.clear();
		}else{
			((CollageActivity) this.activity).loadSelectedPhotos();
		}

		if (this.texts != null && this.texts.size() > 0) {
			if (this.tool != null && this.tool.getDoodleList().size() == 0) {
				this.tool.getDoodleList().addAll(this.texts);
			}
			this.texts.clear();
		}

		// update the size of the text canvas
		int w = this.photoView.getLayoutParams().width, h = this.photoView.getLayoutParams().height;
		for (TransformableItem item : this.photoView.getItems()) {
			if (!(item instanceof TextSticker)) {
				if (item instanceof StickerLayer) {
                    StickerLayer is = (StickerLayer) item;
					// canvasWidth and canvasHeight hold the canvas width and height the layer was last laid
					// out for. Offsets scale by new over old size, so going from 400 to 800 px
					// doubles translateX; a zero size skips the scaling.
					if (is.canvasWidth > 0 && is.canvasHeight > 0) {
						is.translateX *= (float) w / is.canvasWidth;
						is.translateY *= (float) h / is.canvasHeight;
					}
					is.canvasWidth = w;
					is.canvasHeight = h;
					is.loadBitmap();
				}
				continue;
			}
            TextSticker ts = (TextSticker) item;
			float dx = ts.translateX, dy = ts.translateY, sx = (float) w / ts.canvasWidth, sy = (float) h / ts.canvasHeight;
			ts.canvasWidth = w;
			ts.canvasHeight = h;
			ts.relayout();

			// The old offset is removed and then reapplied scaled: going from 400 to 800 px gives
			// sx = 2, so dx = 30 becomes 60.
			ts.translate(-dx, -dy);
			
			ts.applyScale(ts.scaleX * sx, ts.rotation, (dx * sx), (dy * sy));
			ts.refreshBitmap();
			item.selected = false;
		}
	}

}
