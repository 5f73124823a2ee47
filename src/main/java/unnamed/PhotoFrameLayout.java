/*
 * Lays out a collage page of photo stickers over a background, sized to the screen and to an
 * aspect ratio, and loads each photo's bitmap off the UI thread. The constructor resets or
 * restores the EditState singleton and picks an id array by item count. onSaveStart runs
 * layoutPhotoArea, setupBackground, createLayout, fillPicItems and startLoadingBitmaps in that
 * order, each step using views or fields set by the one before, and reports progress through
 * uiHandler. attachListeners then applies the loaded bitmaps and places the views unless
 * setupLayout or refresh has set locked. onReset saves the current stickers and doodles back into
 * EditState.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.NinePatchDrawable;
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

import java.util.ArrayList;
import java.util.List;

public class PhotoFrameLayout extends CollageController {

    /**
     * Holds one BitmapTask per photo sticker, appended by fillPicItems. The loader thread works on
     * a copy of this list, and applyBitmapsToItems reads it by position, so task i must belong to
     * the i-th pic item. releaseTasks recycles the bitmaps and clears the list while holding the
     * list's lock.
     */
    private ArrayList<BitmapTask> pendingTasks = new ArrayList<BitmapTask>();

    /**
     * When firstLayout is true the shared edit state is reset and a ratio is picked. Otherwise
     * the saved state is reused as it stands.
     */
    public PhotoFrameLayout(boolean firstLayout, ParentActivity parentActivity,
                            CollageItem[] items, ActivityMessageHandler activityMessageHandler,
                            PhotoView photoView, DoodleView doodleView) {

        changed = firstLayout;
        activity = parentActivity;
        this.items = items;
        uiHandler = activityMessageHandler;
        this.photoView = photoView;
        tool = doodleView;
        parentActivity.getWindow().setFormat(PixelFormat.OPAQUE);

        EditState editState = EditState.getInstance();
        if (firstLayout) {
            editState.setDirty(false);
            editState.setFullScreen(true);
            editState.setRatioIndex(0);
            editState.setRatio(1.0f);
            editState.setReleased(false);
            editState.setLandscape(false);
            editState.setFlagCounter(0);
            // Must follow the reset above, because computeRatio overwrites the value that
            // setRatio(1.0f) just stored.
            computeRatio();
        }

        // Saved layers replace stickers only when present; otherwise the field keeps the value it
        // already had.
        if (editState.getTextLayers() != null) {
            stickers = editState.getTextLayers();
        }
        // Background colour and texture row and column are cached here because setupBackground
        // uses them for the tiled background when there is no usable source image.
        borderWidth = editState.getColorValue();
        offsetX = editState.getTextureRow();
        offsetY = editState.getTextureColumn();
        texts = editState.getDoodles();
        // chooseFrameStyle reads items, so it has to run after items is set above.
        chooseFrameStyle();
    }

    /**
     * Builds the background view once; any later call returns at the first check. It reads the
     * container's size, so layoutPhotoArea must have run first. A source name is usable when the
     * file exists or the loader already holds that background. A name that fails both tests is
     * cleared in EditState so it is not tried again, and the view then falls back to tiles with
     * type 1.
     */
    private void setupBackground() {
        int bgMode = 0;

        if (backgroundView != null) return;

        viewWidth = container.getLayoutParams().width;
        viewHeight = container.getLayoutParams().height;
        String bgImage = EditState.getInstance().getSourceName();

        if (bgImage != null) {
            if (FileUtils.exists(bgImage) || CollageBitmapLoader.getInstance().containsBackground(bgImage)) {
                bgMode = 1;
            } else {
                EditState.getInstance().setSourceName(null);
            }
        }

        backgroundView = new CollageBackgroundView(activity, viewWidth, viewHeight);
        CollageBackgroundView bgView = backgroundView;

        // Background type 4 is the only type loaded with the flag set to true, and the type is
        // then stored on the view as read.
        if (bgMode != 0) {
            int type = EditState.getInstance().getBackgroundType();
            if (type == 4) {
                bgView.loadBackground(bgImage, true);
            } else {
                bgView.loadBackground(bgImage, false);
            }
            bgView.setIsNotShape(true);
            bgView.setBackgroundType(type);
        } else {
            bgView.setIsNotShape(true);
            bgView.updateTiles(true, 0, borderWidth, offsetX, offsetY);
            bgView.setBackgroundType(1);
        }
    }

    /**
     * Sizes the container, photoView, doodle view and root layout, and inflates a new container
     * each call. In full-screen mode the height is the long screen side minus the top margin,
     * ResourceConfig.counter and the eo dimension. The width is then the whole short side, and the
     * ratio is not applied. Otherwise the footer and toolbar heights are also subtracted and the
     * box is fitted to the ratio.
     */
    private void layoutPhotoArea() {
        float targetRatio = EditState.getInstance().getRatio();
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;

        int w, h;
        if (screenHeight < screenWidth) {
            w = screenWidth;
            h = screenHeight;
        } else {
            w = screenHeight;
            h = screenWidth;
        }
        // The longer side is kept as height, the shorter one as width
        pageCount = w;
        currentPage = h;

        int idText = R.id.ig;
        int idToolbar = R.id.ih;
        float marginTop = activity.getResources().getDimension(R.dimen.e4);
        float footerHeight = activity.getResources().getDimension(R.dimen.bf);
        float toolbarH = activity.getBarHeight();
        float eo = activity.getResources().getDimension(R.dimen.dp);
        int finalW, finalH;

        if (EditState.getInstance().isFullScreen()) {
            finalH = (int) (w - marginTop - ResourceConfig.counter - eo);
            View footerTools = activity.findViewById(idText);
            if (footerTools != null) {
                footerTools.setVisibility(View.GONE);
            }
            finalW = h;
        } else {
            View tools = activity.findViewById(idText);
            if (tools != null) {
                // The tool bar is hidden when FlagStore is enabled or ResourceConfig.flagP is set.
                // When it is shown on a CollageActivity in lockedMode, the flag is cleared before
                // exitEditor is called.
                boolean isLocked = FlagStore.isEnabled() || ResourceConfig.flagP;
                if (isLocked) {
                    tools.setVisibility(View.GONE);
                } else {
                    tools.setVisibility(View.VISIBLE);
                    ParentActivity pa = activity;
                    if (pa instanceof CollageActivity) {
                        CollageActivity ca = (CollageActivity) pa;
                        if (ca.lockedMode) {
                            ca.lockedMode = false;
                            ca.exitEditor();
                        }
                    }
                }
            }

            // The toolbar height counts only while the tool bar is visible. A positive layout
            // height on the inner bar overrides the activity's bar height; otherwise getBarHeight
            // stays in use.
            if (tools == null || tools.getVisibility() != View.VISIBLE) {
                toolbarH = 0;
            } else {
                View barView = tools.findViewById(idToolbar);
                if (barView != null && barView.getLayoutParams().height > 0) {
                    toolbarH = barView.getLayoutParams().height;
                }
            }

            finalH = (int) (w - marginTop - footerHeight - toolbarH - eo - ResourceConfig.counter);
            // h / finalH is the widest ratio that fits. Example: h 1080 and finalH 1600 give
            // 0.675. Ratio 0.5625 is below that, so the size becomes 900 wide and 1600 high. Ratio
            // 1.0 is not, so the size becomes 1080 by 1080.
            if (targetRatio < (float) h / (float) finalH) {
                finalW = (int) (((float) finalH) * targetRatio);
            } else {
                finalW = h;
                finalH = (int) (((float) h) / targetRatio);
            }
        }

        container = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.ae, null);

        RelativeLayout.LayoutParams containerLP =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        containerLP.width = finalW;
        containerLP.height = finalH;
        container.setLayoutParams(containerLP);

        // photoView and the doodle view share this one LayoutParams object of the final size.
        RelativeLayout.LayoutParams overlayLP =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        overlayLP.width = finalW;
        overlayLP.height = finalH;

        if (photoView != null) {
            photoView.setLayoutParams(overlayLP);
        }
        if (tool != null) {
            tool.setLayoutParams(overlayLP);
            tool.setViewWidth(overlayLP.width);
            tool.setViewHeight(overlayLP.height);
        }

        rootLayout = (RelativeLayout) container.findViewById(R.id.im);
        RelativeLayout rl = rootLayout;
        ViewGroup.LayoutParams rlLP = rl.getLayoutParams();
        rlLP.width = finalW;
        rlLP.height = finalH;
        ResourceConfig.frameHeight = finalH;
        ResourceConfig.frameWidth = finalW;
        rl.setLayoutParams(rlLP);
        // The root layout and bottom bar are emptied so attachListeners can add photoView, the
        // doodle view and the background afresh.
        rl.removeAllViews();

        bottomBar = (LinearLayout) container.findViewById(R.id.bn);
        bottomBar.removeAllViews();
    }

    /**
     * colors is taken from ResourceIds.idArrays at index item count minus one, so 3 items pick
     * idArrays[2]; with no items colors keeps its previous value.
     */
    private void chooseFrameStyle() {
        int itemLen = items.length;
        if (itemLen > 0) {
            colors = ResourceIds.idArrays[itemLen - 1];
        }
    }

    /**
     * Recycles every task bitmap and empties the list under its lock; a null list and null entries
     * are skipped.
     */
    private void releaseTasks() {
        if (pendingTasks == null) return;
        synchronized (pendingTasks) {
            for (BitmapTask t : pendingTasks) {
                if (t != null) t.recycleBitmap();
            }
            pendingTasks.clear();
        }
    }

    // Picks the supported aspect ratio that matches the available screen area
    private void computeRatio() {
        int screenH = activity.getResources().getDisplayMetrics().heightPixels;
        int screenW = activity.getResources().getDisplayMetrics().widthPixels;
        if (screenH < screenW) {
            int tmp = screenH;
            screenH = screenW;
            screenW = tmp;
        }
        // Like layoutPhotoArea, it stores the long side in pageCount and the short side in
        // currentPage.
        pageCount = screenH;
        currentPage = screenW;
        float sockHeight = activity.getResources().getDimension(R.dimen.e4);
        float availableH = (screenH - sockHeight - ResourceConfig.counter);
        float targetRatio = screenW / availableH;
        float result;

        // Each band is open below and closed above, so the target is rounded up to the next listed
        // ratio, and anything above 1.0 becomes 1.0. Example: 1080x1920 with a 150 px margin and
        // counter 0 gives 1080 / 1770 ≈ 0.610. That lies in (0.6, 0.6667], so 0.6666667 is stored.
        if (0.75f < targetRatio && targetRatio <= 1.0f) {
            result = 1.0f;
        } else if (0.71428573f < targetRatio && targetRatio <= 0.75f) {
            result = 0.75f;
        } else if (0.6666667f < targetRatio && targetRatio <= 0.71428573f) {
            result = 0.71428573f;
        } else if (0.6f < targetRatio && targetRatio <= 0.6666667f) {
            result = 0.6666667f;
        } else if (0.5625f < targetRatio && targetRatio <= 0.6f) {
            result = 0.6f;
        } else if (targetRatio <= 0.5625f) {
            result = 0.5625f;
        } else {
            result = 1.0f;
        }

        EditState.getInstance().setRatio(result);
    }

    /**
     * Creates one BorderedImageSticker per collage item, but only when photoView's pic item count
     * differs from items.length, so existing stickers keep their transforms. It needs colors and
     * container set: stroke positions come from colors[selectedIndex], and each sticker records
     * the container size. It then queues a BitmapTask for every pic item, new or kept.
     */
    public void fillPicItems() {
        StickerPosition[] metas;
        PhotoView photoViewRef = photoView;

        int expectedCount = items.length;
        int actualCount = photoViewRef.getPicItems().size();

        if (actualCount != expectedCount) {
            photoViewRef.removePicItems();
            StickerPosition[] metas2 = CollageBitmapLoader.getInstance().loadStrokes(
                    activity, colors[selectedIndex], items.length);
            metas = metas2;
            boolean done = EditState.getInstance().isDone();

            for (int i = 0; i < items.length; i++) {
                BorderedImageSticker stick = new BorderedImageSticker(activity);
                stick.setShowBorder(done);
                // canvasWidth and canvasHeight record the container size the sticker was placed in.
                // applyBitmapsToItems rescales against them.
                stick.canvasWidth = container.getLayoutParams().width;
                stick.canvasHeight = container.getLayoutParams().height;
                StickerPosition m = metas[i];
                stick.placement = m;
                stick.owner = items[i];
                // The position's color value becomes the starting rotation, through addRotation
                // and added to rawRotation. baseScale -1 leaves the fitting to
                // applyBitmapsToItems.
                stick.addRotation(m.color);
                stick.rawRotation += (float) m.color;
                stick.baseScale = -1.0f;

                photoViewRef.addItem(stick);
            }
        }

        for (TransformableItem sticker : photoViewRef.getPicItems()) {
            BorderedImageSticker stick = (BorderedImageSticker) sticker;
            // Each task asks for a bitmap sized by currentPage, the short screen side, in both
            // dimensions, for that sticker's owner item.
            BitmapTask task = new BitmapTask(currentPage, currentPage, stick.owner);
            pendingTasks.add(task);
        }
    }

    /**
     * Loads the queued bitmaps in order on a new thread and reports back through messages. It
     * works on a snapshot copy of pendingTasks, so tasks added later are not loaded by this run.
     */
    public void startLoadingBitmaps() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ArrayList<BitmapTask> remaining = new ArrayList<BitmapTask>(pendingTasks);
                // With nothing to load it sends 2755 at once, the same message sent after a full
                // success.
                if (remaining.isEmpty()) {
                    uiHandler.sendEmptyMessage(2755);
                    return;
                }

                boolean failure = false;
                int failIdx = 0;

                for (int i = 0; i < remaining.size(); i++) {
                    BitmapTask task = remaining.get(i);
                    Bitmap bmp = BitmapCache.getInstance(activity).fetchTaskBitmap(activity, task.key, task);

                    if (bmp != null && !bmp.isRecycled()) {
                        task.bitmap = bmp;
                        // Progress starts at 36 and grows by 4 per loaded bitmap, so the third one
                        // (i = 2) reports 44.
                        uiHandler.sendZoomMessage(i * 4 + 36, 0);
                    } else {
                        // The first null or recycled bitmap stops the loop, and the tasks after it
                        // stay without a bitmap.
                        failure = true;
                        failIdx = i;
                        break;
                    }
                }

                // A failure sends 1795 with the path of items[failIdx] through handler rather than
                // uiHandler, and 2755 is then not sent.
                if (failure) {
                    Message msg = Message.obtain();
                    msg.what = 1795;
                    msg.obj = items[failIdx].path;
                    handler.sendMessage(msg);
                } else {
                    uiHandler.sendEmptyMessage(2755);
                }
            }
        }).start();
    }

    /**
     * Does nothing when photoView is null; otherwise it updates every pic item and redraws once at
     * the end.
     */
    public void setBorderVisible(boolean show) {
        PhotoView pv = photoView;
        if (pv != null) {
            for (TransformableItem ti : pv.getPicItems()) {
                BorderedImageSticker stick = (BorderedImageSticker) ti;
                stick.setShowBorderAndUpdate(show);
            }
            photoView.invalidate();
        }
    }

    /**
     * Fits each loaded bitmap to its sticker and rescales the sticker's position to the current
     * container size. Stickers are paired with tasks by position. A task without a bitmap leaves
     * its sticker untouched, but idx still advances so later pairs stay aligned.
     */
    public void applyBitmapsToItems() {
        int idx = 0;
        for (TransformableItem ti : photoView.getPicItems()) {
            BitmapTask task = pendingTasks.get(idx);
            Bitmap bmp = task.bitmap;

            if (bmp != null) {
                BorderedImageSticker sticker = (BorderedImageSticker) ti;
                CollageItem item = sticker.owner;
                sticker.photoPath = pendingTasks.get(idx).cacheKey;

                // The nine-patch frame is set only once; a missing drawable is ignored and the
                // sticker stays without one.
                if (sticker.getNinePatch() == null) {
                    try {
                        sticker.setNinePatch((NinePatchDrawable) activity.getResources().getDrawable(R.drawable.q4));
                    } catch (Resources.NotFoundException e) {
                    }
                }

                // needsRescale on the item forces one fresh fit and is cleared so that fit happens
                // only once.
                if (item.needsRescale) {
                    item.needsRescale = false;
                    sticker.baseScale = -1;
                }

                int width = container.getLayoutParams().width;
                int height = container.getLayoutParams().height;

                // A base scale of -1 means the bitmap has not been fitted to its cell yet
                if (sticker.baseScale == -1) {
                    int ratioVal;
                    float result;

                    // The scale is sizeFactor × cell side / (long bitmap side + strokeScale×16). It is
                    // then multiplied by long/short/10 + 1 in integer division. For 0.5×1000/1000
                    // = 0.5: a 3000x1000 bitmap keeps 0.5, and a 12000x1000 one gets 1.0.
                    if (bmp.getHeight() > bmp.getWidth()) {
                        result = (sticker.placement.sizeFactor * sticker.canvasHeight)
                                / (bmp.getHeight() + sticker.strokeScale * 16.0F);
                        ratioVal = bmp.getHeight() / bmp.getWidth() / 10;
                    } else {
                        result = (sticker.placement.sizeFactor * sticker.canvasWidth)
                                / (bmp.getWidth() + sticker.strokeScale * 16.0F);
                        ratioVal = bmp.getWidth() / bmp.getHeight() / 10;
                    }

                    ratioVal++;
                    sticker.baseScale = result * ratioVal;
                    sticker.scaleX = sticker.baseScale;
                } else {
                    // An already fitted sticker is rescaled only if the container changed since it
                    // was placed. scaleX then becomes baseScale × width / currentPage; for
                    // example, width 900 with currentPage 1080 gives 0.833 × baseScale.
                    if (sticker.canvasWidth != width || sticker.canvasHeight != height) {
                        sticker.scaleX = sticker.baseScale * ((float) width / (float) currentPage);
                    }
                }

                // The position is scaled by the new container size over the old one. Example:
                // canvasWidth 1080, width 900 and translateX 540 give 450. Translation is zeroed
                // first so translate applies the full scaled offset.
                float ratioX = (float) width / sticker.canvasWidth;
                float ratioY = (float) height / sticker.canvasHeight;

                float oldTx = sticker.translateX * ratioX;
                float oldTy = sticker.translateY * ratioY;

                sticker.translateX = 0.0F;
                sticker.translateY = 0.0F;
                sticker.translate(oldTx, oldTy);

                // Storing the new size makes both ratios 1 on the next call, so an unchanged
                // container does not move the sticker again.
                sticker.canvasWidth = width;
                sticker.canvasHeight = height;
                sticker.setBitmap(bmp, false);
                sticker.selected = false;
            }
            idx++;
        }
    }

    /**
     * Sets locked so attachListeners does nothing, then empties the container and recycles the
     * queued bitmaps.
     */
    @Override
    public void setupLayout() {
        locked = true;
        ViewGroup cont = container;
        if (cont != null) {
            cont.removeAllViews();
        }
        releaseTasks();
    }

    /**
     * Also sets locked, and clears the inherited layers list when it exists.
     */
    @Override
    public void refresh() {
        locked = true;
        ArrayList<DoodleItem> ls = layers;
        if (ls != null) {
            ls.clear();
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
    }

    /**
     * Saves the current stickers and doodles into EditState, where the constructor and
     * createLayout of a later PhotoFrameLayout read them back. Items from photoView are appended
     * to any stickers already held. Doodles are moved rather than copied: after they are added to
     * texts, the doodle view's list is cleared.
     */
    @Override
    public void onReset() {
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

        DoodleView dv = tool;
        if (dv != null && dv.getDoodleList().size() > 0) {
            texts.addAll(tool.getDoodleList());
            EditState.getInstance().setDoodles(texts);
            tool.getDoodleList().clear();
        }
    }

    @Override
    public void onSelectionChanged(int index, boolean active) {
    }

    /**
     * The order matters: setupBackground, createLayout and fillPicItems all read the container
     * that layoutPhotoArea inflates. Progress goes 10, 12, 20, 30 and 35 between steps.
     * Out-of-memory and any exception both send error 142, but only exceptions are reported.
     * Errors inside the loader thread, which starts last, are not caught here.
     */
    @Override
    public void onSaveStart() {
        try {
            uiHandler.sendZoomMessage(10, 0);
            layoutPhotoArea();
            uiHandler.sendZoomMessage(12, 0);
            setupBackground();
            uiHandler.sendZoomMessage(20, 0);
            createLayout();
            uiHandler.sendZoomMessage(30, 0);
            fillPicItems();
            uiHandler.sendZoomMessage(35, 0);
            startLoadingBitmaps();
        } catch (OutOfMemoryError oom) {
            sendError(142);
        } catch (Exception e) {
            sendError(142);
            ErrorReporter.report(activity, handler, e, "FreeP/2");
        }
    }

    /**
     * Does nothing while locked. Otherwise it puts the background into the empty bottom bar and
     * applies the loaded bitmaps. It then stacks photoView and the doodle view in rootLayout and
     * makes the container the only child of the given layout.
     */
    @Override
    public void attachListeners(RelativeLayout relativeLayout,
                                View.OnTouchListener onTel, View.OnClickListener onCel) {
        if (locked) return;

        LinearLayout bottomEl = bottomBar;
        if (backgroundView != null && bottomEl != null) {
            // The background is moved only when the bar is empty. Emptying its old parent detaches
            // it, because Android's addView rejects a view that already has a parent.
            if (bottomEl.getChildCount() == 0) {
                bottomEl.removeAllViews();
                ViewGroup pv = (ViewGroup) backgroundView.getParent();
                if (pv != null) pv.removeAllViews();
                bottomEl.addView(backgroundView);
            }
        }

        uiHandler.sendZoomMessage(80, 0);
        applyBitmapsToItems();

        // photoView's old parent is emptied for the same reason before photoView is added to
        // rootLayout.
        ViewGroup pv2 = (ViewGroup) photoView.getParent();
        if (pv2 != null) pv2.removeAllViews();

        if (rootLayout != null) {
            rootLayout.addView(photoView);
        } else {
            // Without rootLayout a crash report is made, and neither the doodle view nor the
            // container is attached.
            ErrorReporter.onCrash("h", activity, true);
            return;
        }

        // The doodle view is added after photoView, so it is drawn above it in the RelativeLayout.
        ViewGroup tv = (ViewGroup) tool.getParent();
        if (tv != null) tv.removeView(tool);
        rootLayout.addView(tool);

        // The target layout's bottom margin is set to the eo dimension before the container
        // becomes its only child.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) relativeLayout.getLayoutParams();
        rlp.setMargins(0, 0, 0, (int) activity.getResources().getDimension(R.dimen.eo));
        relativeLayout.setLayoutParams(rlp);
        relativeLayout.removeAllViews();
        relativeLayout.addView(container);
    }

    /**
     * Restores saved stickers and doodles into the views, then rescales text stickers and sticker
     * layers to the container size.
     */
    @Override
    public void createLayout() {
        List<TransformableItem> st = stickers;
        // Saved stickers are added only if photoView has no items yet, so they are not added
        // twice, and the saved list is cleared either way. loadSelectedPhotos runs unless saved
        // stickers exist while photoView already has items. The casts require the activity to be a
        // CollageActivity.
        if (st != null && st.size() > 0) {
            if (photoView.getItems().size() == 0) {
                for (TransformableItem ti : stickers) {
                    ti.selected = false;
                    photoView.addItem(ti);
                }
                CollageActivity ca = (CollageActivity) activity;
                ca.loadSelectedPhotos();
            }
            stickers.clear();
        } else {
            CollageActivity ca = (CollageActivity) activity;
            ca.loadSelectedPhotos();
        }

        // Saved doodles likewise go into the doodle view only when its list is empty, and the
        // saved list is cleared either way.
        List<Doodle> txts = texts;
        if (txts != null && txts.size() > 0) {
            DoodleView dv = tool;
            if (dv != null && dv.getDoodleList().size() == 0) {
                tool.getDoodleList().addAll(texts);
            }
            texts.clear();
        }

        // Progress starts at 21 and rises by one per item of any kind.
        int progress = 21;
        for (TransformableItem ti : photoView.getItems()) {
            if (ti instanceof TextSticker) {
                TextSticker txt = (TextSticker) ti;

                float prevTx = txt.translateX;
                float prevTy = txt.translateY;
                // A text sticker is moved back to the origin and relaid out for the new size. It
                // is then placed again with its scale and x offset multiplied by the width ratio
                // and its y offset by the height ratio. Example: a canvas going from 1080 to 900
                // wide gives 0.833, so x 540 becomes 450.
                float scaleW = (float) container.getLayoutParams().width / (float) txt.canvasWidth;
                float scaleH = (float) container.getLayoutParams().height / (float) txt.canvasHeight;

                txt.canvasWidth = container.getLayoutParams().width;
                txt.canvasHeight = container.getLayoutParams().height;
                txt.relayout();
                txt.translate(-prevTx, -prevTy);
                txt.applyScale(txt.scaleX * scaleW, txt.rotation,
                        prevTx * scaleW, prevTy * scaleH);
                txt.refreshBitmap();
                ti.selected = false;

            } else if (ti instanceof StickerLayer) {
                StickerLayer stk = (StickerLayer) ti;

                // A sticker layer scales only its offset, and only when an old size is recorded,
                // so a layer never placed is not divided by zero; loadBitmap is then called.
                if (stk.canvasWidth > 0 && stk.canvasHeight > 0) {
                    stk.translateX *= (float) container.getLayoutParams().width / (float) stk.canvasWidth;
                    stk.translateY *= (float) container.getLayoutParams().height / stk.canvasHeight;
                }

                stk.canvasWidth = container.getLayoutParams().width;
                stk.canvasHeight = container.getLayoutParams().height;
                stk.loadBitmap();
            }

            uiHandler.sendZoomMessage(progress++, 0);
        }
    }
}
