/*
 * Builds the collage editing screen and keeps its saved state in the EditState singleton. The
 * constructor seeds that state. onSaveStart runs the full build: it sizes the container, loads the
 * layers, renders pages, syncs the overlays, restores stickers and computes each cell's clip
 * region, then decodes the bitmaps on a worker thread. It posts progress codes through uiHandler
 * at each step. attachListeners later places the decoded bitmaps into slot views, whose view IDs
 * are their item index plus one, and mounts the container. The layers list is shared with the
 * worker thread and guarded by synchronizing on it.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

import org.xmlpull.v1.XmlPullParserException;

public class CollageLayoutPresenter extends CollageController {

    public CollageLayoutPresenter(boolean changed, ParentActivity activity, CollageItem[] items, ActivityMessageHandler handler, PhotoView photoView, DoodleView tool) {
        this.changed = changed;
        this.activity = activity;
        this.items = items;
        this.uiHandler = handler;
        this.photoView = photoView;
        this.tool = tool;

        this.activity.getWindow().setFormat(PixelFormat.OPAQUE);
        EditState settings = EditState.getInstance();
        // Only a new collage (changed) resets the saved settings; otherwise the values below are
        // read back as they were left.
        if (changed) {
            settings.setFullScreen(false);

            if (settings.getMode() == 1) {
                this.items[0].active = true;
                settings.setRatio(1.0f);
                settings.setRatioIndex(0);
            } else if (settings.getMode() == 2) {
                this.items[0].active = false;
                settings.setRatioIndex(-2);
            }

            settings.setLandscape(false);

            settings.setHasMore(false);
            if (settings.isPending()) {
                // The flag counter is picked by item count, so a three-item collage reads
                // zeroFlags[2].
                int index = ResourceIds.zeroFlags[this.items.length - 1];
                settings.setMode(1);
                settings.setFlagCounter(index);
                settings.setSavedFlagCounter(index);
            } else {
                settings.setFlagCounter(0);
                settings.setSavedFlagCounter(0);
            }

            // A nonzero tilt gets a scale of 1.45; zero tilt gets 0.
            if (settings.getTilt() != 0) {
                settings.setScale(1.45f);
            } else {
                settings.setScale(0.0f);
            }

            settings.setContrast(0.0f);
        }

        if (settings.getMode() == 4) {
            this.items[0].active = false;
        }

        if (settings.getTextLayers() != null) {
            stickers = settings.getTextLayers();
        }

        // These copies are read later by the build steps, for example selectedIndex and colors in
        // applyLayoutToPages and shapeIndex in the render thread.
        selectedIndex = settings.getFlagCounter();
        borderWidth = settings.getColorValue();
        shapeIndex = settings.getTilt();
        offsetX = settings.getTextureRow();
        offsetY = settings.getTextureColumn();
        texts = settings.getDoodles();
        int blurStep = settings.getBlurAmount() / 5;

        colors = ResourceIds.colorSet;
    }


    @Override
    public void setupLayout() {
        // Setting locked makes attachListeners return without mounting anything.
        locked = true;
        if (container != null) {
            container.removeAllViews();
        }
        recycleBitmaps();
    }

    @Override
    public void refresh() {
        locked = true;
        if (layers != null) {
            layers.clear();
        }
    }

    @Override
    public void onSizeChanged(int indexA, int indexB) {

    }

    @Override
    public void onBlockChanged(int indexA, int indexB) {

    }

    @Override
    public void onModeChanged(int mode) {
        // Re-renders and recomputes the cell regions before repositioning. If any slot view is
        // missing, the loop falls back to a full rebuild through onSaveStart and stops.
        renderPages(rootLayout);
        computePagePaths(rootLayout.getLayoutParams().width, rootLayout.getLayoutParams().height);

        if (layers.size() == items.length) {
            for (int k = 0; k < items.length; k++) {
                HintView hintView = (HintView) rootLayout.findViewById(k + 1);
                if (hintView == null) {
                    onSaveStart();
                    return;
                }
                // posX and posY are percentages of the item size: posX 50 with sizeX 200 places
                // the view at x 100.
                hintView.placeAt(layers.get(k).posX * layers.get(k).item.sizeX / 100.0f, layers.get(k).posY * layers.get(k).item.sizeY / 100.0f, layers.get(k).bitmap);
                hintView.highlighted = mode == 1;
                hintView.invalidate();
            }
        }
    }

    @Override
    public void onReset() {
        // Copies the live stickers and doodles into EditState so they survive a rebuild. The
        // tool's list is cleared after copying, so createLayout's empty check lets the saved
        // doodles be re-added.
        if (texts == null) {
            texts = new ArrayList<Doodle>();
        }

        if (photoView != null) {
            if (stickers == null) {
                stickers = new ArrayList<TransformableItem>();
            }

            stickers.addAll(photoView.getItems());
            EditState.getInstance().setTextLayers(stickers);
        }

        if (tool != null) {
            texts.addAll(tool.getDoodleList());
            EditState.getInstance().setDoodles(texts);
            tool.getDoodleList().clear();
        }
    }

    @Override
    public void onSelectionChanged(int index, boolean active) {
        // Needs the layers to be loaded. Slot views are found by index plus one, matching the IDs
        // used elsewhere.
        if (layers == null || layers.size() == 0) {
            return;
        }

        PhotoSlot slot = (HintView) container.findViewById(index + 1);
        DoodleItem layer = layers.get(index);
        // Resets the item's transform to its defaults and rebinds the slot to the same layer
        // bitmap.
        items[index].active = active;
        items[index].scale = 1.0f;
        items[index].offsetX = 0.0f;
        items[index].offsetY = 0.0f;
        items[index].sizeX = 0;
        items[index].stickerIndex = 0;
        items[index].spanX = 1;
        items[index].spanY = 1;
        slot.item = items[index];
        slot.setBitmap(layer.bitmap);
    }


    @Override
    public void onSaveStart() {
        // Each step depends on the previous one: prepareLayout creates container, rootLayout and
        // bottomBar, and later steps read their layout sizes. The numbered zoom messages report
        // progress to uiHandler in order.
        try {
            recycleBitmaps();
            uiHandler.sendZoomMessage(11, 0);
            prepareLayout();
            uiHandler.sendZoomMessage(12, 0);
            applyLayoutToPages(rootLayout.getLayoutParams().width, rootLayout.getLayoutParams().height);
            uiHandler.sendZoomMessage(13, 0);
            renderPages(rootLayout);
            uiHandler.sendZoomMessage(14, 0);
            storeViewSize();
            uiHandler.sendZoomMessage(15, 0);
            uiHandler.sendZoomMessage(16, 0);
            uiHandler.sendZoomMessage(17, 0);
            syncOverlayLayout();
            uiHandler.sendZoomMessage(18, 0);
            createLayout();
            uiHandler.sendZoomMessage(19, 0);
            computePagePaths(rootLayout.getLayoutParams().width, rootLayout.getLayoutParams().height);
            uiHandler.sendZoomMessage(20, 0);
            renderBitmapsAsync(container.getLayoutParams().width, container.getLayoutParams().height);
        } catch (OutOfMemoryError oom) {
            recycleBitmaps();
            String message = oom.getMessage();
            if (message != null
                    && (message.equals("iwekdlapxpaka") || message.equals("podjfawof3cxc"))) {
                // Retry with a smaller canvas scale before giving up
                if (scale == 1.0f) {
                    // Scale steps down from 1 to 0.75 to 0.5 across successive failures. Past 0.5
                    // it returns to 1 and error 142 is sent.
                    scale = 0.75f;
                    handler.sendEmptyMessage(1);
                } else if (scale == 0.75f) {
                    scale = 0.5f;
                    handler.sendEmptyMessage(1);
                } else {
                    scale = 1;
                    sendError(142);
                }
            } else {
                scale = 1;
                sendError(143);
            }
        }
    }

    @Override
    public void attachListeners(RelativeLayout layout, View.OnTouchListener listener, View.OnClickListener clickListener) {
        if (locked) {
            return;
        }

        // The background view is added back only when the bar is empty, so repeated calls don't
        // add it twice.
        if (backgroundView != null && bottomBar.getChildCount() == 0) {
            bottomBar.addView(backgroundView);
        }

        uiHandler.sendZoomMessage(75, 0);
        // Slots are filled only when every item has a layer. Progress codes go up by two per slot:
        // 76, 78, 80 and so on.
        if (layers.size() == items.length) {
            for (int k = 0; k < items.length; k++) {
                HintView hintView = (HintView) rootLayout.findViewById(k + 1);
                if (hintView == null) {
                    onSaveStart();
                    break;
                }
                hintView.placeAt(layers.get(k).posX * layers.get(k).item.sizeX / 100.0f, layers.get(k).posY * layers.get(k).item.sizeY / 100.0f, layers.get(k).bitmap);
                hintView.setBitmap(layers.get(k).bitmap);

                uiHandler.sendZoomMessage(k * 2 + 76, 0);
            }

            if (tool != null) {
                // A View can have only one parent; addView throws if it still has one, so each
                // overlay is detached first. photoView is added after tool, so it draws above the
                // doodles.
                ViewGroup parent = (ViewGroup) tool.getParent();
                if (parent != null) {
                    parent.removeView(tool);
                }

                container.addView(tool);
            }

            if (photoView != null) {
                ViewGroup parent = (ViewGroup) photoView.getParent();
                if (parent != null) {
                    parent.removeView(photoView);
                }

                container.addView(photoView);
            }

            // Reserves a bottom margin from a dimension resource, then swaps the container in as
            // the layout's only child.
            RelativeLayout.LayoutParams layerSize = (RelativeLayout.LayoutParams) layout.getLayoutParams();
            layerSize.setMargins(0, 0, 0, (int) activity.getResources().getDimension(R.dimen.eo));
            layout.setLayoutParams(layerSize);
            layout.removeAllViews();
            layout.addView(container);
            rootLayout.setOnTouchListener(listener);
        }
    }

    public void prepareLayout() {
        if (container != null) {
            container.removeAllViews();
        }

        // In mode 2 the ratio comes from the first photo. inJustDecodeBounds reads only its
        // dimensions, without allocating a bitmap.
        if (EditState.getInstance().getMode() == 2) {
            CollageItem[] layers = EditState.getInstance().getLayers();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            String path = null;
            if (items[0].getPath() != null) {
                path = items[0].getPath();
            } else {
                path = items[0].getFallbackPath();
            }

            BitmapFactory.decodeFile(path, options);
            float width = options.outWidth;
            float height = options.outHeight;
            EditState.getInstance().getRatio();
            if (width != 0 || height != 0) {
                // An odd quarter-turn of EXIF rotation swaps the sides. A 4000x3000 photo rotated
                // 90 degrees is treated as 3000x4000.
                int rotation = ImageUtils.getExifRotation(path) / 90;
                if ((rotation % 2) == 1) {
                    width = options.outHeight;
                    height = options.outWidth;
                }

                if (layers[0].sizeY % 180 != 0) {
                    EditState.getInstance().setRatio(height / width);
                }else {
                    EditState.getInstance().setRatio(width / height);
                }
            }
        }

        float ratio = EditState.getInstance().getRatio();
        // After the swap, pageCount holds the longer screen side and currentPage the shorter,
        // whatever the current orientation.
        pageCount = activity.getResources().getDisplayMetrics().heightPixels;
        currentPage = activity.getResources().getDisplayMetrics().widthPixels;
        if (pageCount < currentPage) {
            int temp = currentPage;
            currentPage = pageCount;
            pageCount = temp;
        }

        float toolbarHeight = activity.getResources().getDimension(R.dimen.e4);
        float titleBarHeight = activity.getResources().getDimension(R.dimen.bf);
        float bannerHeight = 0;
        float barHeight = activity.getBarHeight();
        View banner = activity.findViewById(R.id.ig);
        // The banner is hidden when either flag is set. When it shows, its height is taken from
        // its content view, or from the activity's bar height if that is not a positive fixed
        // value.
        if (banner != null) {
            if (FlagStore.isEnabled()) {
                banner.setVisibility(View.GONE);
            } else if (ResourceConfig.flagP) {
                banner.setVisibility(View.GONE);
            } else {
                banner.setVisibility(View.VISIBLE);
                if (activity instanceof CollageActivity && ((CollageActivity) activity).lockedMode) {
                    ((CollageActivity) activity).lockedMode = false;
                    ((CollageActivity) activity).onLockReleased();
                }
            }
        }
        if (banner != null && banner.getVisibility() == View.VISIBLE) {
            View bannerContent = banner.findViewById(R.id.ih);
            if (bannerContent != null) {
                int bannerContentHeight = bannerContent.getLayoutParams().height;
                if (bannerContentHeight > 0) {
                    bannerHeight = bannerContentHeight;
                } else {
                    bannerHeight = barHeight;
                }
            } else {
                bannerHeight = barHeight;
            }
        }

        float dropTotalHeight = activity.getResources().getDimension(R.dimen.dp);
        // The available height is the long side minus the toolbar, title bar, banner, drop area
        // and ResourceConfig.counter.
        int fitHeight = (int) (pageCount - toolbarHeight - titleBarHeight - bannerHeight - dropTotalHeight - ResourceConfig.counter);
        int fitWidth = (int) currentPage;

        // Fit the collage into the available area keeping its aspect ratio
        if (ratio < currentPage / (float) fitHeight) {
            // Example: with a 1080 width and a 1500 fit height, the threshold is 0.72. A ratio of
            // 0.5 is below it and gives a 750x1500 area. A ratio of 1.0 is above it and gives
            // 1080x1080.
            fitWidth = (int) (ratio * fitHeight);
        } else {
            fitHeight = (int) (currentPage / ratio);
        }

        float w = fitWidth;
        float h = fitHeight;
        float scaleValue = scale;
        container = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.af, null);
        RelativeLayout.LayoutParams containerSize = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The canvas scale shrinks the container after an out-of-memory retry, for example 0.75
        // turns 1080 into 810.
        containerSize.width = (int) (w * scaleValue);
        containerSize.height = (int) (h * scaleValue);
        container.setLayoutParams(containerSize);
        rootLayout = (RelativeLayout) container.findViewById(R.id.im);
        bottomBar = (LinearLayout) container.findViewById(R.id.bn);
        bottomBar.removeAllViews();
        // The container is freshly inflated, so the old background view is dropped and
        // storeViewSize sets up a new one.
        backgroundView = null;
    }

    @Override
    public void createLayout() {
        if (photoView == null) {
            return;
        }

        // Saved stickers are restored only into an empty photoView, leaving out
        // BorderedImageSticker. The saved list is then cleared so a later rebuild does not add
        // them again.
        if (stickers != null && stickers.size() > 0) {
            if (photoView.getItems().size() == 0) {
                for (TransformableItem sticker : stickers) {
                    if (sticker instanceof BorderedImageSticker) {
                        continue;
                    }
                    sticker.selected = false;
                    photoView.addItem(sticker);
                }

                ((CollageActivity) activity).loadSelectedPhotos();
            }
            stickers.clear();
        } else {
            ((CollageActivity) activity).loadSelectedPhotos();
        }

        // Saved doodles go back into the tool only if its list is empty, then the saved copy is
        // cleared.
        if (texts != null && texts.size() > 0) {
            if (tool != null && tool.getDoodleList().size() == 0) {
                tool.getDoodleList().addAll(texts);
            }

            texts.clear();
        }

        int w = photoView.getLayoutParams().width;
        int h = photoView.getLayoutParams().height;
        // Stickers keep the canvas size they were laid out for. Each is rescaled from that size to
        // the current photoView size.
        for (TransformableItem sticker : photoView.getItems()) {
            if (sticker instanceof TextSticker) {
                TextSticker textSticker = (TextSticker) sticker;
                float translateX = textSticker.translateX;
                float translateY = textSticker.translateY;
                // canvasWidth and canvasHeight hold the view size the sticker was last laid out for. For
                // example, an old width of 500 and a new one of 1000 give a factor of 2, so
                // translateX 40 becomes 80.
                float scaleXF = w / (float) textSticker.canvasWidth;
                float scaleYF = h / (float) textSticker.canvasHeight;
                textSticker.canvasWidth = w;
                textSticker.canvasHeight = h;
                textSticker.relayout();
                // The old offset is undone first, then reapplied scaled: a translateX of 40 at
                // factor 2 is re-applied as 80.
                textSticker.translate(-translateX, -translateY);
                textSticker.applyScale(textSticker.scaleX * scaleXF, textSticker.rotation, scaleXF * translateX, scaleYF * translateY);
                textSticker.refreshBitmap();
                sticker.selected = false;
            } else if (sticker instanceof StickerLayer) {
                StickerLayer stickerLayer = (StickerLayer) sticker;
                // The positive-size check skips rescaling for a layer that has no recorded canvas
                // yet; its new size is still stored.
                if (stickerLayer.canvasWidth > 0 && stickerLayer.canvasHeight > 0) {
                    stickerLayer.translateX *= (w / (float) stickerLayer.canvasWidth);
                    stickerLayer.translateY *= (h / (float) stickerLayer.canvasHeight);
                }
                stickerLayer.canvasWidth = w;
                stickerLayer.canvasHeight = h;
                stickerLayer.loadBitmap();
            }
        }
    }

    /**
     * Parse and IO errors are swallowed, so callers go on with whatever layers holds.
     */
    private void renderPages(RelativeLayout parent) {
        try {
            CollageBitmapLoader.getInstance().render(container, parent, bottomBar, activity, items, false, layers);
        } catch (XmlPullParserException xmlPullParserException) {

        } catch (IOException ioException) {

        }
    }

    private void renderBitmapsAsync(int width, int height) {

        // Bitmaps are decoded off the UI thread. Synchronizing on layers keeps recycleBitmaps from
        // recycling or clearing the list mid-render.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int index = 0;
                    boolean error = false;
                    synchronized (layers) {
                        while (index < layers.size()) {
                            DoodleItem tb = layers.get(index);
                            // Layer i is rendered for items[i], so layers must match items by
                            // index. Progress codes step by five: 25, 30, 35.
                            Bitmap pages = tb.render(activity, items[index], width, height, shapeIndex);
                            if (pages == null || pages.isRecycled()) {
                                error = true;
                                break;
                            }
                            uiHandler.sendZoomMessage(index * 5 + 25, 0);
                            index++;
                        }
                    }

                    // index still points at the layer that failed, so message 1795 carries that
                    // item's key. Success posts 2755 instead.
                    if (error) {
                        recycleBitmaps();
                        Message message = Message.obtain();
                        message.what = 1795;
                        message.obj = items[index].key;
                        handler.sendMessage(message);
                    } else {
                        uiHandler.obtainMessage(2755).sendToTarget();
                    }
                } catch (OutOfMemoryError oom) {
                    recycleBitmaps();
                    sendError(141);
                }
            }
        }).start();
    }

    private void applyLayoutToPages(int width, int height) {
        // A saved font name restores the layers from it once, then it is cleared so the next build
        // loads fresh layers from colors, selectedIndex, size and item count.
        if (EditState.getInstance().getFontName() != null) {
            CollageBitmapLoader.getInstance().restore(activity, layers, EditState.getInstance().getFontName());
            EditState.getInstance().setFontName(null);
        } else {
            CollageBitmapLoader.getInstance().load(activity, layers, colors, selectedIndex, width, height, items.length);
        }
    }

    private void recycleBitmaps() {
        if (layers != null) {
            // The lock matches the render thread's, so bitmaps are not recycled while being drawn.
            synchronized (layers) {
                for (DoodleItem layer : layers) {
                    if (layer != null) {
                        layer.recycle();
                    }
                }
                layers.clear();
            }
        }
    }

    private void storeViewSize() {
        // Records bottomBar's layout size in viewWidth and viewHeight, then calls applyBackground.
        viewWidth = (int) bottomBar.getLayoutParams().width;
        viewHeight = (int) bottomBar.getLayoutParams().height;
        applyBackground();
    }

    private void computePagePaths(int width, int height) {
        // Stroke coordinates are percentages of the given size: with width 1000, minX 25 gives l =
        // 250.
        for (CollageItem item1 : items) {
            if (item1.stroke == null) {
                throw new OutOfMemoryError("oom");
            }
            int l = Math.round((float) width * item1.stroke.minX / 100);
            int t = Math.round((float) height * item1.stroke.minY / 100);
            int r = l + Math.round((float) width * item1.stroke.maxX / 100);
            int b = t + Math.round((float) height * item1.stroke.maxY / 100);
            // A closed stroke becomes a polygon region clipped to its own bounds; any other stroke
            // becomes the rectangle from l, t, r, b.
            if (item1.stroke.closed) {
                Path fillPath = new Path();
                PointF point = item1.stroke.points.get(0);
                float x = (point.x) * width / 100 + l;
                float y = (point.y) * height / 100 + t;
                fillPath.moveTo(x, y);
                for (int k = 1; k < item1.stroke.points.size(); k++) {
                    point = item1.stroke.points.get(k);
                    fillPath.lineTo((point.x) * width / 100 + l, (point.y) * height / 100 + t);
                }

                fillPath.close();
                RectF bounds = new RectF();
                fillPath.computeBounds(bounds, true);
                item1.stroke.region.setPath(fillPath, new Region((int) bounds.left, (int) bounds.top, (int) bounds.right, (int) bounds.bottom));
            } else {
                item1.stroke.region.set(l, t, r, b);
            }

            // Outline path, pushed one pixel away from the reference point and clamped at zero
            Path p = new Path();
            List<PointF> points = item1.stroke.points;
            int pointsSize = points.size();
            PointF previousPoint = item1.stroke.lastPoint;
            float xP = previousPoint.x;
            float yP = previousPoint.y;

            float x = points.get(0).x;
            float y = points.get(0).y;
            // Each point moves one pixel away from lastPoint on each axis. With width 1000, x 50
            // and xP 40 give 501. x 0 and xP 10 give -1, which is clamped to 0.
            float newX = x < xP ? ((x) * width / 100 - 1) : ((x) * width / 100 + 1);
            float newY = y < yP ? ((y) * height / 100 - 1) : ((y) * height / 100 + 1);
            if (newX < 0) newX = 0;
            if (newY < 0) newY = 0;
            p.moveTo(newX, newY);
            for (int i = 1; i < pointsSize; i++) {
                PointF point = points.get(i);
                x = point.x;
                y = point.y;
                newX = x < xP ? ((x) * width / 100 - 1) : ((x) * width / 100 + 1);
                newY = y < yP ? ((y) * height / 100 - 1) : ((y) * height / 100 + 1);
                if (newX < 0) newX = 0;
                if (newY < 0) newY = 0;
                p.lineTo(newX, newY);
            }
            p.close();
            item1.stroke.path = p;
        }
    }

    private void syncOverlayLayout() {
        // Both overlays receive the same LayoutParams instance as rootLayout, so they share its
        // size, and the tool is also given that width and height.
        RelativeLayout.LayoutParams layerl = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();

        if (photoView != null) {
            photoView.setLayoutParams(layerl);
        }

        if (tool != null) {
            tool.setLayoutParams(layerl);
            tool.setViewWidth(layerl.width);
            tool.setViewHeight(layerl.height);
        }
    }
}
