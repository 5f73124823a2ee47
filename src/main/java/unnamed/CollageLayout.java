/*
 * Builds and lays out a photo collage screen from CollageItem slots and values in the shared
 * EditState singleton. onSaveStart runs the build in a fixed order: it frees old layer bitmaps,
 * inflates and sizes the container, loads layer data, places the photos, syncs overlay sizes,
 * restores stickers and doodles, computes each slot's clip region and outline, then renders layer
 * bitmaps on a background thread. Progress goes out as uiHandler zoom messages, and the outcome as
 * message codes. The layers list is shared by the UI and render threads and guarded by
 * synchronizing on it. Two specific out-of-memory failures lower scale from 1 to 0.75 to 0.5
 * before an error is reported.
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

public class CollageLayout extends CollageController {
    /**
     * The items array is kept by reference, so slot changes made here act on the caller's objects.
     * When fromCollage is set, EditState is reset for a fresh collage: not full screen, portrait,
     * contrast 0, scale 1.45 when a tilt is set and 0 otherwise, plus mode-dependent slot and
     * ratio choices.
     */
    public CollageLayout(boolean fromCollage, ParentActivity activity, CollageItem[] items, ActivityMessageHandler handler, PhotoView photoView,
                         DoodleView doodleView) {
        this.changed = fromCollage;
        this.activity = activity;
        this.items = items;
        this.uiHandler = handler;
        this.photoView = photoView;
        this.tool = doodleView;

        activity.getWindow().setFormat(PixelFormat.OPAQUE);

        EditState state = EditState.getInstance();

        if (changed) {
            state.setFullScreen(false);

            // Mode 1 disables the first slot when more photos are pending and enables it
            // otherwise, and forces ratio 1 at index 0.
            if (state.getMode() == 1) {
                if (state.isHasMore()) {
                    this.items[0].enabled = false;
                } else {
                    this.items[0].enabled = true;
                }

                state.setRatio(1f);
                state.setRatioIndex(0);
            } else if (state.getMode() == 2) {
                this.items[0].enabled = false;
                state.setRatioIndex(-2);
            }

            state.setLandscape(false);

            if (state.isPending()) {
                // A pending state switches to mode 1 and seeds both flag counters from zeroFlags
                // by photo count; three items read zeroFlags[2].
                int newFlag = ResourceIds.zeroFlags[this.items.length - 1];

                state.setMode(1);
                state.setFlagCounter(newFlag);
                state.setSavedFlagCounter(newFlag);
            } else {
                state.setFlagCounter(0);
                state.setSavedFlagCounter(0);
            }

            if (state.getTilt() != 0) {
                state.setScale(1.45f);
            } else {
                state.setScale(0f);
            }

            state.setContrast(0f);
        }

        // Mode 4 disables the first slot whether or not fromCollage is set.
        if (state.getMode() == 4) {
            this.items[0].enabled = false;
        }

        // stickers is replaced only when EditState holds a list.
        if (state.getTextLayers() != null) {
            stickers = state.getTextLayers();
        }

        // The remaining fields are working copies taken from EditState; onReset writes stickers
        // and doodles back.
        selectedIndex = state.getFlagCounter();
        borderWidth = state.getColorValue();
        shapeIndex = state.getTilt();
        offsetX = state.getTextureRow();
        offsetY = state.getTextureColumn();
        texts = state.getDoodles();
        int blurStep = state.getBlurAmount() / 5;
        colors = ResourceIds.idSet01;
    }

    private void layoutPhotos(RelativeLayout parent) {
        // The shared loader receives the container, the target parent, bottomBar, the items and
        // the layers list. XML parsing and I/O exceptions are caught and dropped, so callers go on
        // with their next step.
        try {
            CollageBitmapLoader.getInstance().loadInto(this.container, parent, this.bottomBar, this.activity, this.items, false, this.layers);
        } catch (XmlPullParserException exception) {
        } catch (IOException exception) {
        }
    }

    /**
     * Each layers.get(i) is rendered against items[i], so layers must not hold more entries than
     * items. The whole loop runs under the layers lock, so clearBitmaps on another thread waits
     * until the pass ends.
     */
    private void renderBitmapsAsync(final int widthMeasureSpec, final int heightMeasureSpec) {
        new Thread(new Runnable() {
            public void run() {
                DoodleItem item;

                try {
                    int index = 0;
                    boolean shouldClear = false;
                    synchronized (CollageLayout.this.layers) {
                        while (index < CollageLayout.this.layers.size()) {
                            item = CollageLayout.this.layers.get(index);
                            Bitmap bitmap = item.render(CollageLayout.this.activity, CollageLayout.this.items[index],
                                    widthMeasureSpec, heightMeasureSpec, CollageLayout.this.shapeIndex);
                            // A null or recycled result stops the loop with index still on the
                            // failing slot, so the failure message can carry that item's key.
                            if (bitmap == null || bitmap.isRecycled()) {
                                shouldClear = true;
                                break;
                            }
                            // Progress runs 25, 30, 35 and so on, 5 per rendered layer.
                            CollageLayout.this.uiHandler.sendZoomMessage(index * 5 + 25, 0);
                            index++;
                        }
                    }

                    // A failure frees all layers and sends code 1795 with the failing key to
                    // handler; a full pass instead posts 2755 on uiHandler.
                    if (shouldClear) {
                        CollageLayout.this.clearBitmaps();
                        Message msg = Message.obtain();
                        msg.what = 1795;
                        msg.obj = CollageLayout.this.items[index].key;
                        CollageLayout.this.handler.sendMessage(msg);
                    } else {
                        CollageLayout.this.uiHandler.obtainMessage(2755).sendToTarget();
                    }
                } catch (OutOfMemoryError e) {
                    CollageLayout.this.clearBitmaps();
                    CollageLayout.this.sendError(141);
                }
            }
        }).start();
    }

    private void applyPhotoState(int widthMeasureSpec, int heightMeasureSpec) {
        // When EditState holds a font name, layers load from that source once and the name is
        // cleared, so later builds load from resources using colors, selectedIndex, the given size
        // and the item count.
        if (EditState.getInstance().getFontName() != null) {
            CollageBitmapLoader.getInstance().loadFromSource(this.activity, this.layers, EditState.getInstance().getFontName());
            EditState.getInstance().setFontName(null);
        } else {
            CollageBitmapLoader.getInstance().loadFromRes(this.activity, this.layers, this.colors, this.selectedIndex, widthMeasureSpec, heightMeasureSpec,
                    this.items.length);
        }
    }

    private void clearBitmaps() {
        // Does nothing when layers is null. Because recycling and clearing run under the layers
        // lock, a running render pass finishes first.
        if (this.layers != null) {
            synchronized (this.layers) {
                for (DoodleItem item : this.layers) {
                    if (item != null) {
                        item.recycle();
                    }
                }
                this.layers.clear();
            }
        }
    }

    private void updateLayoutSize() {
        // bottomBar's layout size becomes viewWidth and viewHeight before applyBackground runs.
        this.viewWidth = this.bottomBar.getLayoutParams().width;
        this.viewHeight = this.bottomBar.getLayoutParams().height;
        this.applyBackground();
    }

    /**
     * For every slot, turns the stroke's percent geometry into pixels of the given size: a clip
     * region, polygon or rectangle, and an outline path. leftPercent 25 at width 800 gives l =
     * 200.
     */
    private void updatePaths(int widthMeasureSpec, int heightMeasureSpec) {
        CollageItem[] itemArray = this.items;
        for (CollageItem item : itemArray) {
            // A slot without stroke data raises OutOfMemoryError with message "oom", which
            // onSaveStart reports as error 143 without lowering the scale.
            if (item.stroke == null) {
                throw new OutOfMemoryError("oom");
            }

            // Bounds round to whole pixels; widthPercent 50 at width 800 with l 200 gives r = 600.
            int l = Math.round(widthMeasureSpec * item.stroke.leftPercent / 100f);
            int t = Math.round(heightMeasureSpec * item.stroke.topPercent / 100f);
            int r = Math.round(widthMeasureSpec * item.stroke.widthPercent / 100f) + l;
            int b = Math.round(heightMeasureSpec * item.stroke.heightPercent / 100f) + t;

            if (item.stroke.polygon) {
                Path p = new Path();
                PointF pt = item.stroke.points.get(0);
                // Polygon points are percentages of the whole size added to the slot's top-left; x
                // 10 at width 800 with l 200 lands at 280. The points list must not be empty,
                // since get(0) runs first.
                p.moveTo((pt.x * widthMeasureSpec) / 100f + l, (pt.y * heightMeasureSpec) / 100f + t);
                for (int i = 1; i < item.stroke.points.size(); i++) {
                    pt = item.stroke.points.get(i);
                    p.lineTo((pt.x * widthMeasureSpec) / 100f + l, (pt.y * heightMeasureSpec) / 100f + t);
                }
                p.close();

                RectF rectF = new RectF();
                p.computeBounds(rectF, true);
                // Region.setPath takes a clip region, here the path's bounding box cut down to
                // whole pixels.
                item.stroke.region.setPath(p, new Region((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
            } else {
                item.stroke.region.set(l, t, r, b);
            }

            // Outline path, pushed 1px outwards from the center and clamped at 0
            Path pp = new Path();
            List<PointF> points = item.stroke.points;
            int n = points.size();
            PointF center = item.stroke.center;
            float cx = center.x;
            float cy = center.y;

            PointF first = points.get(0);
            float fx = first.x;
            float fy = first.y;
            float dx, dy;

            // Each axis is compared to the center in percent units before scaling; x 20 with
            // center x 50 at width 800 gives 160 - 1 = 159. A point exactly on the center moves
            // +1.
            if (fx < cx) {
                dx = (fx * widthMeasureSpec) / 100f - 1f;
            } else {
                dx = (fx * widthMeasureSpec) / 100f + 1f;
            }

            if (fy < cy) {
                dy = (fy * heightMeasureSpec) / 100f - 1f;
            } else {
                dy = (fy * heightMeasureSpec) / 100f + 1f;
            }

            // A point at x 0 left of the center would reach -1 and is held at 0.
            if (dx < 0f) {
                dx = 0f;
            }
            if (dy < 0f) {
                dy = 0f;
            }

            pp.moveTo(dx, dy);

            for (int i = 1; i < n; i++) {
                PointF pt = points.get(i);
                float curX = pt.x;
                float curY = pt.y;
                float newX, newY;

                if (curX < cx) {
                    newX = (curX * widthMeasureSpec) / 100f - 1f;
                } else {
                    newX = (curX * widthMeasureSpec) / 100f + 1f;
                }

                if (curY < cy) {
                    newY = (curY * heightMeasureSpec) / 100f - 1f;
                } else {
                    newY = (curY * heightMeasureSpec) / 100f + 1f;
                }

                if (newX < 0f) {
                    newX = 0f;
                }
                if (newY < 0f) {
                    newY = 0f;
                }

                pp.lineTo(newX, newY);
            }

            pp.close();
            // The outline replaces stroke.path on every call.
            item.stroke.path = pp;
        }
    }

    private void syncLayoutParams() {
        // photoView and tool get the very LayoutParams object bottomBar uses, so they take its
        // size; tool is also given the width and height directly.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) this.bottomBar.getLayoutParams();
        if (this.photoView != null) {
            this.photoView.setLayoutParams(params);
        }
        if (this.tool != null) {
            this.tool.setLayoutParams(params);
            this.tool.setViewWidth(params.width);
            this.tool.setViewHeight(params.height);
        }
    }

	public void setupCollageView() {
        // Rebuilds the container for the current ratio: it recomputes the ratio in mode 2,
        // measures the screen, subtracts bars, list and margins from the long side, fits the ratio
        // into what is left, and inflates the container at that size times scale.
        if (this.container != null) {
            this.container.removeAllViews();
        }

        // In mode 2 the stored ratio becomes the first photo's width/height ratio, read from
        // bounds only without decoding pixels.
        if (EditState.getInstance().getMode() == 2) {
            CollageItem[] layers = EditState.getInstance().getLayers();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            String path;

            // The local copy is used when present, otherwise the source path.
            if (items[0].getLocalPath() != null) {
                path = items[0].getLocalPath();
            } else {
                path = items[0].getSourcePath();
            }

            BitmapFactory.decodeFile(path, options);
            float aspect = options.outWidth;
            float aspect1 = options.outHeight;
            float ratio = EditState.getInstance().getRatio();
            // Skipped when both bounds are 0, as after a failed bounds decode; the previous ratio
            // then stays.
            if (aspect != 0 || aspect1 != 0) {
                int rotation = ImageUtils.getExifRotation(path);
                // 90 or 270 degrees swaps the bounds, so a 4000x3000 file rotated 90 counts as
                // 3000x4000.
                if ((rotation / 90) % 2 == 1) {
                    aspect = options.outHeight;
                    aspect1 = options.outWidth;
                }

                // A first EditState layer whose sizeY is not a multiple of 180 inverts the ratio:
                // 3000x4000 gives 0.75 normally and about 1.33 here.
                if (layers[0].sizeY % 180 != 0) {
                    EditState.getInstance().setRatio(aspect1 / aspect);
                } else {
                    EditState.getInstance().setRatio(aspect / aspect1);
                }
            }
        }

        float ratio = EditState.getInstance().getRatio();
        // pageCount ends as the longer screen side and currentPage as the shorter in either
        // orientation; 1080x1920 gives 1920 and 1080.
        this.pageCount = this.activity.getResources().getDisplayMetrics().heightPixels;
        this.currentPage = this.activity.getResources().getDisplayMetrics().widthPixels;
        int height = this.pageCount;
        if (height < this.currentPage) {
            this.pageCount = this.currentPage;
            this.currentPage = height;
        }

        float titlebar_height = this.activity.getResources().getDimension(R.dimen.e4);
        float bottombar_height = this.activity.getResources().getDimension(R.dimen.bf);
        float default_list_height = this.activity.getBarHeight();
        float list_height = 0f;

        View listContainer = this.activity.findViewById(R.id.ig);
        if (listContainer != null) {
            // The list is hidden when FlagStore is enabled or flagP is set; showing it also
            // unlocks a locked CollageActivity through applyExitAction.
            if (FlagStore.isEnabled() || ResourceConfig.flagP) {
                listContainer.setVisibility(View.GONE);
            } else {
                listContainer.setVisibility(View.VISIBLE);
                if (this.activity instanceof CollageActivity) {
                    CollageActivity ca = (CollageActivity) this.activity;
                    if (ca.lockedMode) {
                        ca.lockedMode = false;
                        ca.applyExitAction();
                    }
                }
            }
        }

        // A visible list takes its child's layout height when positive, else the activity's bar
        // height; a hidden list takes none.
        if (listContainer != null && listContainer.getVisibility() == View.VISIBLE) {
            View listChild = listContainer.findViewById(R.id.ih);
            list_height = default_list_height;
            if (listChild != null) {
                int layoutHeight = listChild.getLayoutParams().height;
                if (layoutHeight > 0) {
                    list_height = layoutHeight;
                }
            }
        }

        float container_inpage_margin = this.activity.getResources().getDimension(R.dimen.dp);
        // Long side 1920 minus bars of 150 and 120, list 200, margin 20 and counter 0 leaves 1430.
        int availableHeight = (int) (this.pageCount - titlebar_height - bottombar_height - list_height - container_inpage_margin
                - ResourceConfig.counter);
        int availableWidth = this.currentPage;
        float sH;
        float sW;
        // ratio is width over height. Below the free area's ratio the fit is height-bound: in
        // 1080x1430 (about 0.755), ratio 0.5 gives 715x1430, while ratio 1 is width-bound and
        // gives 1080x1080.
        if (ratio < ((float) availableWidth / (float) availableHeight)) {
            sH = availableHeight;
            sW = (int) (sH * ratio);
        } else {
            sW = availableWidth;
            sH = (int) (sW / ratio);
        }

        this.container = (ViewGroup) LayoutInflater.from(this.activity).inflate(R.layout.af, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // scale is lowered by onSaveStart after certain out-of-memory failures; 0.75 of 1080 gives
        // 810.
        params.width = (int) (this.scale * sW);
        params.height = (int) (this.scale * sH);
        this.container.setLayoutParams(params);

        this.rootLayout = (RelativeLayout) this.container.findViewById(R.id.im);
        this.bottomBar = (LinearLayout) this.container.findViewById(R.id.bn);
        // attachListeners adds backgroundView back only when bottomBar has no children.
        this.bottomBar.removeAllViews();
        this.backgroundView = null;
    }

    @Override
	public void setupLayout() {
        // Setting locked makes attachListeners return at once; the container's children are then
        // removed and every layer is recycled.
        this.locked = true;
        if (this.container != null) {
            this.container.removeAllViews();
        }
        this.clearBitmaps();
    }

    @Override
	public void onSizeChanged(int indexA, int indexB) {
    }

    @Override
	public void onBlockChanged(int indexA, int indexB) {
    }

    @Override
	public void onModeChanged(int mode) {
        // Places the photos and recomputes slot paths, then, when every item has a layer, moves
        // each slot's HintView (view id i + 1) and highlights it only in mode 1. A missing
        // HintView starts a full rebuild through onSaveStart. percentX 50 of sizeX 400 places the
        // bitmap at 200.
        this.layoutPhotos(this.rootLayout);
        this.updatePaths(this.rootLayout.getLayoutParams().width, this.rootLayout.getLayoutParams().height);
        if (this.layers.size() == this.items.length) {
            for (int i = 0; i < this.items.length; i++) {
                HintView hintView = (HintView) this.rootLayout.findViewById(i + 1);
                if (hintView == null) {
                    this.onSaveStart();
                    break;
                }

                hintView.setPosition(this.layers.get(i).percentX * this.layers.get(i).item.sizeX / 100f,
                        this.layers.get(i).percentY * this.layers.get(i).item.sizeY / 100f, this.layers.get(i).bitmap);
                hintView.highlighted = mode == 1;
                hintView.invalidate();
            }
        }
    }

    @Override
	public void onReset() {
        // Appends photoView's current items and tool's doodles to the lists kept in EditState, so
        // a rebuilt layout can restore them in createLayout. tool's list is emptied because
        // createLayout refills it only when it is empty.
        if (this.texts == null) {
            this.texts = new ArrayList<>();
        }

        if (this.photoView != null) {
            if (this.stickers == null) {
                this.stickers = new ArrayList<>();
            }
            this.stickers.addAll(this.photoView.getItems());
            EditState.getInstance().setTextLayers(this.stickers);
        }

        if (this.tool != null) {
            this.texts.addAll(this.tool.getDoodleList());
            EditState.getInstance().setDoodles(this.texts);
            this.tool.getDoodleList().clear();
        }
    }

    @Override
	public void onSelectionChanged(int index, boolean enabled) {
        // Resets the slot at index to zoom 1, no offset, sizeX 0, no flip and unit scale, then
        // rebinds its HintView (id index + 1) to the item and the layer's bitmap. index must name
        // an existing layer and HintView.
        if (this.layers == null || this.layers.size() == 0) {
            return;
        }

        HintView hintView = (HintView) this.container.findViewById(index + 1);
        DoodleItem layer = this.layers.get(index);
        this.items[index].enabled = enabled;

        this.items[index].zoom = 1f;
        this.items[index].offsetX = 0f;
        this.items[index].offsetY = 0f;
        this.items[index].sizeX = 0;
        this.items[index].flipState = 0;
        this.items[index].scaleX = 1;
        this.items[index].scaleY = 1;

        hintView.item = this.items[index];
        hintView.setBitmap(layer.bitmap);
    }

    @Override
	public void onSaveStart() {
        // setupCollageView creates container, rootLayout and bottomBar, which every later step
        // reads. Messages 11 to 20 report progress between steps, and rendering then continues off
        // the UI thread.
        try {
            this.clearBitmaps();
            this.uiHandler.sendZoomMessage(11, 0);
            this.setupCollageView();
            this.uiHandler.sendZoomMessage(12, 0);
            this.applyPhotoState(this.rootLayout.getLayoutParams().width, this.rootLayout.getLayoutParams().height);
            this.uiHandler.sendZoomMessage(13, 0);
            this.layoutPhotos(this.rootLayout);
            this.uiHandler.sendZoomMessage(14, 0);
            this.updateLayoutSize();
            this.uiHandler.sendZoomMessage(15, 0);
            this.uiHandler.sendZoomMessage(16, 0);
            this.uiHandler.sendZoomMessage(17, 0);
            this.syncLayoutParams();
            this.uiHandler.sendZoomMessage(18, 0);
            this.createLayout();
            this.uiHandler.sendZoomMessage(19, 0);
            this.updatePaths(this.rootLayout.getLayoutParams().width, this.rootLayout.getLayoutParams().height);
            this.uiHandler.sendZoomMessage(20, 0);
            this.renderBitmapsAsync(this.container.getLayoutParams().width, this.container.getLayoutParams().height);
        } catch (OutOfMemoryError e) {
            this.clearBitmaps();
            // Two specific messages step scale from 1 to 0.75 to 0.5, posting message 1 on handler
            // after each step; any other scale resets to 1 and reports 142. Every other
            // out-of-memory, including "oom" from updatePaths, resets scale to 1 and reports 143.
            if (e.getMessage() == null || (!e.getMessage().equals("iwekdlapxpaka") && !e.getMessage().equals("podjfawof3cxc"))) {
                this.scale = 1f;
                this.sendError(143);
            } else if (this.scale == 1f) {
                this.scale = 0.75f;
                this.handler.sendEmptyMessage(1);
            } else if (this.scale == 0.75f) {
                this.scale = 0.5f;
                this.handler.sendEmptyMessage(1);
            } else {
                this.scale = 1f;
                this.sendError(142);
            }
        }
    }

    @Override
	public void attachListeners(RelativeLayout container, View.OnTouchListener touchListener, View.OnClickListener clickListener) {
        // Nothing happens while locked, and the slot work runs only when every item has a layer.
        // Then each HintView is positioned and filled, tool and photoView move into this
        // container, the given container's children are replaced by it, and rootLayout gets the
        // touch listener.
        if (this.locked) {
            return;
        }

        if (this.backgroundView != null && this.bottomBar.getChildCount() == 0) {
            this.bottomBar.addView(this.backgroundView);
        }

        this.uiHandler.sendZoomMessage(75, 0);

        if (this.layers.size() == this.items.length) {
            for (int i = 0; i < this.items.length; i++) {
                HintView hintView = (HintView) this.rootLayout.findViewById(i + 1);
                if (hintView == null) {
                    this.onSaveStart();
                    break;
                }

                hintView.setPosition(this.layers.get(i).percentX * this.layers.get(i).item.sizeX / 100f,
                        this.layers.get(i).percentY * this.layers.get(i).item.sizeY / 100f, this.layers.get(i).bitmap);
                hintView.setBitmap(this.layers.get(i).bitmap);
                // Progress runs 76, 78, 80 and so on, two per slot, after 75 at the start.
                this.uiHandler.sendZoomMessage(i * 2 + 76, 0);
            }

            if (this.tool != null) {
                // An Android view can have only one parent, so tool and photoView are detached
                // before being added here.
                ViewGroup group = (ViewGroup) this.tool.getParent();
                if (group != null) {
                    group.removeView(this.tool);
                }
                this.container.addView(this.tool);
            }

            if (this.photoView != null) {
                ViewGroup group = (ViewGroup) this.photoView.getParent();
                if (group != null) {
                    group.removeView(this.photoView);
                }
                this.container.addView(this.photoView);
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) container.getLayoutParams();
            int bottomDimension = (int) this.activity.getResources().getDimension(R.dimen.eo);
            params.setMargins(0, 0, 0, bottomDimension);
            container.setLayoutParams(params);
            container.removeAllViews();
            container.addView(this.container);
            this.rootLayout.setOnTouchListener(touchListener);
        }
    }

    @Override
	public void createLayout() {
        // Restores saved stickers and doodles into photoView and tool, then rescales text and
        // sticker items to photoView's current size. The activity must be a CollageActivity
        // whenever loadSelectedPhotos is reached.
        if (this.photoView == null) {
            return;
        }

        // Saved stickers go back deselected and only into an empty photoView, skipping
        // BorderedImageSticker; the saved list is cleared in both cases. loadSelectedPhotos runs
        // unless photoView already held items.
        if (this.stickers != null && this.stickers.size() > 0) {
            if (this.photoView.getItems().size() == 0) {
                for (TransformableItem item : this.stickers) {
                    if (!(item instanceof BorderedImageSticker)) {
                        item.selected = false;
                        this.photoView.addItem(item);
                    }
                }
                ((CollageActivity) this.activity).loadSelectedPhotos();
            }
            this.stickers.clear();
        } else {
            ((CollageActivity) this.activity).loadSelectedPhotos();
        }

        if (this.texts != null && this.texts.size() > 0) {
            // Doodles likewise go back only into an empty doodle list, and the saved list is
            // cleared.
            if (this.tool != null && this.tool.getDoodleList().size() == 0) {
                this.tool.getDoodleList().addAll(this.texts);
            }
            this.texts.clear();
        }

        int newWidth = this.photoView.getLayoutParams().width;
        int newHeight = this.photoView.getLayoutParams().height;

        List<TransformableItem> list = this.photoView.getItems();
        // Rescale the items to the new view size
        for (TransformableItem item : list) {
            // canvasWidth and canvasHeight hold the width and height the item was last laid out at. A width
            // going from 800 to 1000 gives scaleX 1.25, moving translateX from 100 to 125.
            if (item instanceof TextSticker) {
                TextSticker textItem = (TextSticker) item;
                float oldTx = textItem.translateX;
                float oldTy = textItem.translateY;
                float scaleX = (float) newWidth / textItem.canvasWidth;
                float scaleY = (float) newHeight / textItem.canvasHeight;
                textItem.canvasWidth = newWidth;
                textItem.canvasHeight = newHeight;

                textItem.relayout();
                // The item is moved back by its old offset, then applyScale gets the old offset
                // times the size change; only the horizontal change feeds the new scale.
                textItem.translate(-oldTx, -oldTy);
                textItem.applyScale(textItem.scaleX * scaleX, textItem.rotation, oldTx * scaleX, oldTy * scaleY);

                textItem.refreshBitmap();
                item.selected = false;
            } else if (item instanceof StickerLayer) {
                StickerLayer stickerLayer = (StickerLayer) item;
                // Offsets are rescaled only when the stored canvas size is positive; translateY
                // 300 with height 600 going to 900 becomes 450. The new size and a bitmap reload
                // apply either way.
                if (stickerLayer.canvasWidth > 0 && stickerLayer.canvasHeight > 0) {
                    stickerLayer.translateX *= (float) newWidth / stickerLayer.canvasWidth;
                    stickerLayer.translateY *= (float) newHeight / stickerLayer.canvasHeight;
                }

                stickerLayer.canvasWidth = newWidth;
                stickerLayer.canvasHeight = newHeight;
                stickerLayer.loadBitmap();
            }
        }
    }
}
