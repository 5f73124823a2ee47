/*
 * Hosts the collage editor. onCreate takes the layers from EditState, and createEditor builds a
 * CollageController (PhotoFrameLayout in free mode, CollageRenderer otherwise) that loads the
 * photos and calls back through ActivityMessageHandler into the public methods here. Cells are
 * HintView children of editor.rootLayout whose view ids are the 1-based layer positions, which
 * activeIndex, cell() and getSelectedView rely on. Panels live in R.id.gc, in R.id.gf (the one
 * named by secondaryFragmentTag) and in R.id.crop_container. Saving runs an AsyncJob that reports
 * to exportHandler.
 */
package com.lanlavo.collage.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lanlavo.base.common.ToastUtil;
import com.lanlavo.collage.MainPage;
import com.lanlavo.collage.ShareActivity;
import com.lanlavo.collage.view.PhotoView;
import com.lanlavo.image.data.FilterSetData;

import java.io.File;
import java.lang.ref.WeakReference;

import collage.maker.photoeditor.R;
import unnamed.ActivityMessageHandler;
import unnamed.AdjustFragment;
import unnamed.AsyncJob;
import unnamed.BitmapCache;
import unnamed.BrushFragment;
import unnamed.CollageController;
import unnamed.CollageExporter;
import unnamed.CollageItem;
import unnamed.CollageRenderer;
import unnamed.CollageTask;
import unnamed.CropParams;
import unnamed.DoodleView;
import unnamed.EditState;
import unnamed.EditorControlsFragment;
import unnamed.FlagStore;
import unnamed.HintView;
import unnamed.ImageCropFragment;
import unnamed.ImageEditContracts;
import unnamed.PhotoFrameLayout;
import unnamed.ResourceConfig;
import unnamed.ResultDialogs;
import unnamed.TextAlignFragment;
import unnamed.TextEditFragment;
import unnamed.TextSticker;
import unnamed.ToolbarFragment;

/**
 * The collage editor. It shows EditState's layers as a grid collage (tempIndex 0), a free collage
 * (tempIndex 1) or a single photo (tempIndex 5, the grid with one cell), with the toolbar below.
 * Workers talk to it through ActivityMessageHandler.
 */
public class CollageActivity extends ParentActivity implements DoodleView.DoodleListener,
        ImageEditContracts.OnImageEditCropListener {

    /**
     * Notified when the canvas is ready (onEditorResume) and when loadSelectedPhotos runs; nothing
     * happens while it is null.
     */
    public interface ReadyListener {
        void onReady();
    }

    /** Result codes of ShareActivity. */
    private static final int REQUEST_SHARE = 34817;
    /**
     * Returned from the share screen under REQUEST_SHARE, it makes onActivityResult drop the
     * collage and go to MainPage.
     */
    public static final int RESULT_SHARE_HOME = 34819;
    /** The picker's answer to pickFreeImage. */
    private static final int REQUEST_REPLACE = 34820;

    /**
     * Replaced on every createEditor and null until the first one, which onDestroy allows for.
     */
    public CollageController editor;
    /**
     * Position i is shown by the cell view with id i + 1; setItems keeps EditState pointing at
     * this same array.
     */
    public CollageItem[] layers;
    /** The selected cell, 1-based; 0 when none is selected. */
    public int activeIndex;
    /** Snap distance of a dragged sticker to the canvas centre lines, in pixels. */
    public float dragThreshold;
    /**
     * While true, the cell touch listener neither schedules a long press nor moves or scales a
     * photo; dismissOverlay(true) clears it.
     */
    public boolean inputLocked;
    /** Waiting for the second cell of a swap. */
    public boolean selectMode;
    public boolean lockedMode;
    public boolean pendingReload;
    /**
     * Cleared by every reloadEditor.
     */
    public boolean pendingTransition;
    /**
     * The last save job started; exportHandler executes it again on message 1.
     */
    public AsyncJob exporter;
    public ReadyListener readyListener;
    /**
     * Tag of the panel in R.id.gf; removeSecondaryFragment sets it back to null.
     */
    public String secondaryFragmentTag;

    private ActivityMessageHandler handler;
    private PhotoView photoView;
    private DoodleView doodleView;
    /** Holds the canvas the controller builds (R.id.dx). */
    private RelativeLayout canvasHolder;
    private View progressView;
    private TextView progressText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        layers = EditState.getInstance().getLayers();
        // With no layers there is nothing to edit: the activity finishes before any view or editor
        // exists, so onDestroy sees editor as null.
        if (layers == null || layers.length == 0) {
            finish();
            return;
        }
        setContentView(R.layout.collage_activity);
        canvasHolder = (RelativeLayout) findViewById(R.id.dx);
        progressView = findViewById(R.id.editor_progress);
        progressText = (TextView) findViewById(R.id.editor_progress_text);
        findViewById(R.id.editor_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // 8 dp in pixels: at density 2.75 that is 22 px, the movement a finger must pass before a
        // cell's photo follows it.
        dragThreshold = 8 * getResources().getDisplayMetrics().density;
        // Created before createEditor, since the controller and the save jobs post to it.
        handler = new ActivityMessageHandler(new WeakReference<>(this));
        // Both views are handed to the controller, so they must exist before createEditor.
        photoView = new PhotoView(this);
        doodleView = new DoodleView(this, this);
        // False when the blur screen brings the collage back: the layout and its settings stay.
        createEditor(getIntent().getBooleanExtra("uXiUdxPT", true));
        // On recreation the FragmentManager restores the toolbar itself, and adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            replaceFragment(R.id.gc, new ToolbarFragment(), "Doozyxd");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // editor is null when onCreate finished early for lack of layers.
        if (editor != null) {
            editor.cancelBlur();
        }
        BitmapCache.destroy(this);
    }

    /**
     * Builds the controller for the mode and starts it: it loads the photos on a thread and sends
     * 2755 (onEditorResume) when they are ready.
     */
    private void createEditor(boolean firstLayout) {
        // The old controller stops its blur work and runs setupLayout before being dropped.
        if (editor != null) {
            editor.cancelBlur();
            editor.setupLayout();
        }
        // The old cell views are gone, so no cell may stay selected.
        activeIndex = 0;
        // Each handle keeps the controller it was made with.
        photoView.clearHandles();
        if (ResourceConfig.tempIndex == 1) {
            editor = new PhotoFrameLayout(firstLayout, this, layers, handler, photoView, doodleView);
        } else {
            editor = new CollageRenderer(firstLayout, this, layers, handler, photoView, doodleView);
        }
        // Stays visible until one of the callbacks below (onEditorResume, showLoading,
        // finishLoading, onSetupDone, an error) hides it.
        progressView.setVisibility(View.VISIBLE);
        editor.onSaveStart();
    }

    // ---- messages of ActivityMessageHandler ----

    /**
     * Progress of the loading or saving under way, in percent; shown as text when showText is
     * true (saving).
     */
    public void setStatusText(boolean showText, int progress) {
        // Example: showText true with progress 40 shows 40%; showText false clears the text.
        progressText.setText(showText ? progress + "%" : "");
    }

    /** The photos are loaded: the canvas is attached and the touch handling set. */
    public void onEditorResume() {
        // cellTouchListener is handed to the controller only now, once the photos are loaded.
        editor.attachListeners(canvasHolder, cellTouchListener, null);
        progressView.setVisibility(View.GONE);
        if (readyListener != null) {
            readyListener.onReady();
        }
    }

    /** Sent by the workers to close the loading indicator. */
    public void showLoading() {
        progressView.setVisibility(View.GONE);
    }

    public void finishLoading() {
        progressView.setVisibility(View.GONE);
    }

    /** Shows an error: code is the failing step (the controllers' and jobs' error numbers). */
    public void openShare(int code) {
        progressView.setVisibility(View.GONE);
        // After the progress is hidden, no dialog is built for an activity that is already
        // finishing; code fills the format argument of editor_error.
        if (isFinishing()) return;
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.editor_error, code))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * A long press picks cell index's photo up: the cell is selected, and the cell it is dropped
     * on trades photos with it (44057).
     */
    public void beginLongPressDrag(int index, int unused) {
        // index arrives 0-based from the touch listener while activeIndex is 1-based; the cell
        // controls open just as they do for a tap.
        selectItem(index + 1, true);
        // selectMode makes the next cell tap a swap target. inputLocked stops photos moving until
        // dismissOverlay(true), which a swap also calls, clears both.
        selectMode = true;
        inputLocked = true;
    }

    /**
     * Two cells trade photos; the selection goes with the selected photo (the controller shows
     * each cell's item.active).
     */
    public void onPhotoSizeChanged(int indexA, int indexB) {
        // Clears selectMode and inputLocked first, since the swap ends the swap selection.
        dismissOverlay(true);
        editor.onSizeChanged(indexA, indexB);
        // Example: cell 0 selected (activeIndex 1) trading with cell 2 leaves activeIndex at 3,
        // the cell that now holds that photo.
        activeIndex = indexB + 1;
        photoView.layoutHandles(cell(indexB), editor.rootLayout, true);
    }

    public void onSetupDone() {
        progressView.setVisibility(View.GONE);
    }

    public void hideOverlays() {
        removeSecondaryFragment();
    }

    /** The photo picked for pickFreeImage replaces the selected cell's photo. */
    public void onResultPick(int requestCode, int resultCode, String path) {
        // activeIndex 0 gives index -1, so a result with no selected cell, or one that is not
        // RESULT_OK, is ignored.
        int index = activeIndex - 1;
        if (resultCode != RESULT_OK || index < 0) return;
        CollageItem item = new CollageItem(path);
        // The stroke carries the cell's region (see cellAt), so the new photo keeps the old one's
        // place in the layout.
        item.stroke = layers[index].stroke;
        // It is still the selected cell, so it stays marked active.
        item.active = true;
        layers[index] = item;
        // Writes the changed array back to EditState before the controller reloads the cell.
        setItems(layers);
        // The cell's block changed: it loads the new photo and shows it.
        editor.onBlockChanged(index, index);
    }

    /** The saved file goes to the share screen. */
    public void launchEditorWithPath(String path, int outputMode) {
        progressView.setVisibility(View.GONE);
        // outputMode 1 is sent as image/png and every other value as image/jpeg.
        ShareActivity.launch(this, REQUEST_SHARE, path, outputMode == 1 ? "image/png" : "image/jpeg");
    }

    /** Saves the collage: the free collage through CollageExporter, the grid through CollageTask. */
    public void startExport() {
        // Uses the same mode test as createEditor, so the job matches the controller that was
        // built.
        if (ResourceConfig.tempIndex == 1) {
            exporter = new CollageExporter(this, layers, handler, photoView, editor, doodleView);
        } else {
            exporter = new CollageTask(this, layers, handler, photoView, editor, doodleView);
        }
        // Set before execute, so no result can arrive before the handler is in place.
        exporter.resultHandler = exportHandler;
        progressView.setVisibility(View.VISIBLE);
        exporter.execute();
    }

    /**
     * Results of the save job: 1 runs it again (it has stepped its size down), 1792 to 1795 are
     * failures.
     */
    private final Handler exportHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            // Results that arrive after the activity began finishing are dropped.
            if (isFinishing()) return;
            switch (message.what) {
                case 1:
                    // The progress indicator stays visible while the job runs again.
                    if (exporter != null) exporter.execute();
                    return;
                case 1792:
                    progressView.setVisibility(View.GONE);
                    ResultDialogs.showShared(CollageActivity.this, (String) message.obj);
                    return;
                case 1793:
                    progressView.setVisibility(View.GONE);
                    ResultDialogs.showSaved(CollageActivity.this, (String) message.obj);
                    return;
                case 1794:
                    progressView.setVisibility(View.GONE);
                    ResultDialogs.showSaveFailed(CollageActivity.this);
                    return;
                case 1795:
                    progressView.setVisibility(View.GONE);
                    ResultDialogs.showExported(CollageActivity.this, (String) message.obj);
                    return;
                // Any other code is ignored.
                default:
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_SHARE_HOME from the share screen leaves the editor; any other share result
        // keeps it open.
        if (requestCode == REQUEST_SHARE && resultCode == RESULT_SHARE_HOME) {
            goHome();
        } else if (requestCode == REQUEST_REPLACE) {
            // The picker's answer goes through the handler as message 44065, carrying requestCode,
            // resultCode and the picked path, which is null when no Intent came back.
            handler.obtainMessage(44065, requestCode, resultCode,
                    data == null ? null : data.getStringExtra(GallerySelector.EXTRA_REPLACE)).sendToTarget();
        }
    }

    // ---- editor state ----

    /** Rebuilds the collage from EditState (after a layout, ratio or photo change). */
    public void reloadEditor(boolean firstLayout, boolean unused) {
        // Re-reads the layers, so the rebuild uses whatever array EditState now holds.
        layers = EditState.getInstance().getLayers();
        pendingTransition = false;
        createEditor(firstLayout);
    }

    public void refreshLayout(boolean firstLayout, boolean unused) {
        reloadEditor(firstLayout, unused);
    }

    /** Re-applies the blurred background made from the photo (level = EditState blur amount). */
    public void applyFilterOption(int level, boolean blur) {
        editor.refreshBackground(blur);
    }

    /** The photo panel follows the photos and stickers placed by the controller. */
    public void loadSelectedPhotos() {
        if (readyListener != null) {
            readyListener.onReady();
        }
    }

    /** Leaves the locked (ad-free full canvas) mode once the bar shows again. */
    public void exitEditor() {
        lockedMode = false;
    }

    public boolean isSkipAds() {
        return FlagStore.isEnabled();
    }

    public boolean canShowPromo() {
        return false;
    }

    public PhotoView getPhotoView() {
        return photoView;
    }

    public DoodleView getDoodleView() {
        return doodleView;
    }

    public HintView getSelectedView() {
        // Cell views are found by id, which is the 1-based activeIndex; the result is null with no
        // selection or before the canvas exists.
        if (activeIndex <= 0 || editor.rootLayout == null) return null;
        return (HintView) editor.rootLayout.findViewById(activeIndex);
    }

    public void setItems(CollageItem[] items) {
        // The field and EditState end up holding the same array, which reloadEditor reads back.
        layers = items;
        EditState.getInstance().setLayers(items);
    }

    public void removeItem(int index) {
        // Example: layers A, B, C with index 1 give A, C, because j advances only on kept entries.
        CollageItem[] items = new CollageItem[layers.length - 1];
        for (int i = 0, j = 0; i < layers.length; i++) {
            if (i != index) items[j++] = layers[i];
        }
        setItems(items);
        // Deselects while the old cell views still exist, so the old cell's active flags are
        // cleared before the rebuild.
        selectItem(0, false);
        resetSecondaryFragments();
        reloadEditor(false, false);
    }

    /**
     * Selects cell index (1-based) and shows its controls; 0 deselects.
     */
    public void selectItem(int index, boolean showControls) {
        // The old cell is looked up before activeIndex changes; otherwise its flags could not be
        // cleared.
        HintView old = getSelectedView();
        if (old != null) {
            old.active = old.item.active = false;
            old.invalidate();
        }
        activeIndex = index;
        HintView view = getSelectedView();
        if (view != null) {
            // The flag is set on both the view and the item: the item keeps it across rebuilds,
            // and the redrawn view shows it.
            view.active = view.item.active = true;
            view.invalidate();
            // Handles on the cell's inner borders: dragging one moves the border (ImageCell).
            photoView.layoutHandles(view, editor.rootLayout, true);
        } else {
            photoView.hideHandles(true);
        }
        // Index 0, or showControls false, changes only the selection and leaves the panels as they
        // are.
        if (index > 0 && showControls) {
            replaceFragment(R.id.gc, new EditorControlsFragment(), "Doozyxh");
        }
    }

    /** The selected photo is shown whole inside its cell (true) or fills it. */
    public void setItemVisible(boolean visible) {
        HintView view = getSelectedView();
        // Nothing happens when no cell is selected.
        if (view != null) {
            view.item.fitInside = visible;
            view.invalidate();
        }
    }

    /**
     * The free collage's border button (R.id.cd): the white borders of the photos go off or on.
     * EditState's enabled flag tells the toolbar which label to show.
     */
    public void toggleFreeMode() {
        EditState state = EditState.getInstance();
        // The enabled flag flips in every mode, but the done flag and the borders change only
        // while the free collage is showing. Example: done false becomes true, and the borders are
        // shown.
        state.setEnabled(!state.isEnabled());
        if (editor instanceof PhotoFrameLayout) {
            state.setDone(!state.isDone());
            ((PhotoFrameLayout) editor).setBorderVisible(state.isDone());
        }
    }

    public void onDragStep(int step, int value) {
    }

    public void prepareNewEditor(boolean firstLayout, int index, boolean reload, Object unused) {
        // Without reload nothing happens; with it, the editor is rebuilt from EditState.
        if (reload) reloadEditor(firstLayout, false);
    }

    public void handleDialogAction(int action) {
        // Only action 18 starts a save; other values are ignored.
        if (action == 18) {
            startExport();
        }
    }

    // ---- other screens ----

    /** Adds photos: the gallery opens to pick the collage's photos again. */
    public void openGallery() {
        // onReset parks the stickers and doodles in EditState before this activity finishes.
        editor.onReset();
        Intent intent = new Intent(this, GallerySelector.class);
        // finish keeps this editor off the back stack.
        startActivity(intent);
        finish();
    }

    /** Replace: the picker hands back one photo for the selected cell (onResultPick). */
    public void pickFreeImage() {
        Intent intent = new Intent(this, GallerySelector.class);
        intent.putExtra(GallerySelector.EXTRA_REPLACE, true);
        // The result comes back under REQUEST_REPLACE in onActivityResult.
        startActivityForResult(intent, REQUEST_REPLACE);
    }

    /** The photo on the crop screen, or -1 while it is closed. */
    private int cropIndex = -1;

    /**
     * The photo editor: the crop screen (ImageCropFragment, with its ratio chips and the photo's
     * filter) on photo index over the collage. OK saves the crop, which replaces the photo.
     */
    public void openFilterEditor(int index, int kind, int x, boolean flag) {
        // cropIndex is set first, because back handling, replaceCropped and onCropError all read
        // it.
        cropIndex = index;
        Bundle args = new Bundle();
        // The fragment takes the photo's path and filter set from these arguments.
        args.putString("4FIe6HwlIg", layers[index].getPath());
        args.putParcelable("CSwN6KEIBI", layers[index].filterSetData);
        ImageCropFragment fragment = new ImageCropFragment();
        fragment.setArguments(args);
        findViewById(R.id.crop_panel).setVisibility(View.VISIBLE);
        // The listeners are set on every open, replacing those of an earlier crop.
        findViewById(R.id.crop_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCrop();
            }
        });
        // The fragment is looked up at click time, after its asynchronous add has been committed.
        findViewById(R.id.crop_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ImageCropFragment) findFragment("crop")).startSave(0);
            }
        });
        replaceFragment(R.id.crop_container, fragment, "crop");
    }

    private void closeCrop() {
        removeFragment("crop");
        findViewById(R.id.crop_panel).setVisibility(View.GONE);
        // -1 hands the back key back to dismissOverlay.
        cropIndex = -1;
    }

    /** The crop screen's file replaces the photo (not its cached bitmaps), and the collage is built again. */
    private void replaceCropped(String path) {
        // Only the file path of the same CollageItem changes, so its cell and other fields stay as
        // they were.
        layers[cropIndex].imagePath = path;
        // The old bitmap is removed from the cache, so the rebuild decodes the new file instead of
        // reusing the old image.
        BitmapCache.removeBitmap(this, layers[cropIndex]);
        BitmapCache.trimWeakBitmaps(this);
        // closeCrop resets cropIndex, so it must come after every use of cropIndex above.
        closeCrop();
        selectItem(0, false);
        resetSecondaryFragments();
        reloadEditor(false, false);
    }

    @Override
    public void onCropFinished(int code, String path, CropParams cropParams, FilterSetData filterSetData, int quality) {
        replaceCropped(path);
    }

    @Override
    public void onFilterCropFinished(Uri croppedUri, String originalPath, CropParams cropParams,
                                     FilterSetData filterSetData, int quality, Bitmap.CompressFormat format) {
        // Only the path part of the URI is used as the new file.
        replaceCropped(croppedUri.getPath());
    }

    @Override
    public void onCropError(Throwable error, String detail) {
        // The name is read before closeCrop sets cropIndex to -1.
        String name = new File(layers[cropIndex].getPath()).getName();
        closeCrop();
        ToastUtil.showMessage(new WeakReference<>(this), getString(R.string.gh, name));
    }

    @Override
    public void onImageLoaded() {
    }

    /** The mosaic screen works on photo index and, like the blur screen, comes back with a new editor. */
    public void openMosaicEditor(int index) {
        // Follows the same pattern as openBlurEditor: state is parked by onReset, the photo index
        // travels as an extra, and this activity finishes.
        editor.onReset();
        Intent intent = new Intent(this, MosaicActivity.class);
        intent.putExtra("2dRQmtIk", index);
        startActivity(intent);
        finish();
    }

    /**
     * The blur screen works on photo index and comes back with a new editor; the stickers and
     * doodles wait in EditState (onReset) for it.
     */
    public void openBlurEditor(int index) {
        editor.onReset();
        Intent intent = new Intent(this, BlurActivity.class);
        intent.putExtra("2dRQmtIk", index);
        startActivity(intent);
        finish();
    }

    public void showTextEditor() {
        // Only a selected TextSticker opens the entry; any other selection, or none, does nothing.
        TextSticker sticker = photoView.getSelectedItem() instanceof TextSticker
                ? (TextSticker) photoView.getSelectedItem() : null;
        if (sticker != null) {
            showStickerEdit(sticker);
        }
    }

    /**
     * Selects sticker and opens its words entry in place of the toolbar; its style panels open
     * above it (showTextStyle).
     */
    public void showStickerEdit(TextSticker sticker) {
        // The sticker is selected on the photo layer and redrawn before the panel opens.
        photoView.selectItem(sticker);
        photoView.invalidate();
        // An open style panel is closed before the words entry takes R.id.gc.
        removeSecondaryFragment();
        TextEditFragment fragment = new TextEditFragment();
        fragment.setSticker(sticker);
        replaceFragment(R.id.gc, fragment, TextEditFragment.TAG);
    }

    /**
     * Opens style panel 0 to 2 (colour, outline, shadow: AdjustFragment's modes) or 3 (alignment)
     * of the selected text as the secondary panel, or closes it if it is open.
     */
    public void showTextStyle(int panel) {
        // Each panel has its own tag, such as TextStyle1 for the outline panel. Pressing the same
        // panel twice closes it, while pressing another replaces it in R.id.gf.
        String tag = "TextStyle" + panel;
        if (hasFragment(tag)) {
            removeSecondaryFragment();
            return;
        }
        replaceFragment(R.id.gf, panel < 3 ? AdjustFragment.newInstance(panel) : new TextAlignFragment(), tag);
        // Recorded so that removeSecondaryFragment and dismissOverlay know what to close.
        secondaryFragmentTag = tag;
    }

    // ---- fragments ----

    public boolean hasFragment(String tag) {
        return findFragment(tag) != null;
    }

    public Fragment findFragment(String tag) {
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Puts fragment into container, committed asynchronously (a fragment added in this pass is
     * not found by hasFragment/removeFragment until the commit runs).
     */
    public void replaceFragment(int containerId, Fragment fragment, String tag) {
        addFragment(containerId, fragment, tag);
    }

    public void removeFragment(String tag) {
        // No transaction is started once the activity is finishing.
        if (isFinishing()) return;
        Fragment fragment = findFragment(tag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    public void removeSecondaryFragment() {
        removeFragment(secondaryFragmentTag);
        // Cleared after the removal, so the next panel starts from no tag.
        secondaryFragmentTag = null;
    }

    /** Closes the side panels and brings back the main toolbar. */
    public void resetSecondaryFragments() {
        removeSecondaryFragment();
        // The toolbar is added only when absent, so repeated calls do not stack copies.
        if (!hasFragment("Doozyxd")) {
            replaceFragment(R.id.gc, new ToolbarFragment(), "Doozyxd");
        }
    }

    /** The toolbar again, for the new mode; the shape tabs stay while they are open. */
    public void refreshMainFragment() {
        // Otherwise the toolbar replaces whatever is in R.id.gc.
        if (hasFragment(unnamed.ToolTabsFragment.TAG)) return;
        replaceFragment(R.id.gc, new ToolbarFragment(), "Doozyxd");
    }

    // ---- back ----

    /**
     * Closes an open panel, the swap selection or the doodle editing; returns true if it did.
     * With closeAll false (a touch on the canvas) only a secondary panel is closed: the swap
     * selection waits for the cell that is tapped.
     */
    public boolean dismissOverlay(boolean closeAll) {
        // Things are closed in this order: the swap selection, then a side panel, then (closeAll
        // only) doodle editing, then a selected cell or a panel standing in for the toolbar. Each
        // call closes only the first that applies.
        if (selectMode && closeAll) {
            Fragment controls = findFragment("Doozyxh");
            if (controls instanceof EditorControlsFragment) {
                ((EditorControlsFragment) controls).dismissConfirmPanel();
            }
            selectMode = false;
            inputLocked = false;
            return true;
        }
        // The tag is checked against the fragment manager, since the panel may already be gone.
        if (secondaryFragmentTag != null && hasFragment(secondaryFragmentTag)) {
            removeSecondaryFragment();
            return true;
        }
        // A canvas touch stops here and leaves doodles and the selection alone.
        if (!closeAll) return false;
        if (doodleView.isCanEdit()) {
            // Ends the session as done does, which keeps the strokes and brings the toolbar back.
            doodleView.setCanEdit(false);
            doodleView.clearAll();
            return true;
        }
        // Either a selected cell or another panel in place of the toolbar counts as something to
        // close.
        if (activeIndex > 0 || !hasFragment("Doozyxd")) {
            selectItem(0, false);
            resetSecondaryFragments();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // The crop screen is closed first, whatever else is open under it.
        if (cropIndex >= 0) {
            closeCrop();
        } else if (!dismissOverlay(true)) {
            // The discard question comes only once nothing else is left to close.
            showDiscardDialog("Back");
        }
    }

    /** Asks before leaving the editor; leaving drops the collage and returns to home. */
    public void showDiscardDialog(String source) {
        new AlertDialog.Builder(this)
                .setMessage(R.string.ch)
                .setPositiveButton(R.string.h5, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goHome();
                    }
                })
                .setNegativeButton(R.string.ea, null)
                .show();
    }

    private void goHome() {
        // Blur work stops before EditState is cleared; then the home screen starts and this editor
        // finishes.
        editor.cancelBlur();
        EditState.getInstance().resetAll();
        startActivity(new Intent(this, MainPage.class));
        finish();
    }

    // ---- DoodleListener: the brush panel's buttons ----

    private BrushFragment brushFragment() {
        // Null when the brush panel is absent or the tag holds another type of fragment.
        Fragment fragment = findFragment("Doozyxe");
        return fragment instanceof BrushFragment ? (BrushFragment) fragment : null;
    }

    /** The buttons follow what undo and redo can do now, whatever flag the doodle view sends. */
    @Override
    public void setUndoEnabled(boolean enabled) {
        BrushFragment brush = brushFragment();
        if (brush != null) brush.refreshUndoRedo();
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        // Delegates to the same refresh as undo.
        setUndoEnabled(enabled);
    }

    /** Sent when cancel or done ends the doodle editing: the doodle panels close, the toolbar is back. */
    @Override
    public void setClearEnabled(boolean enabled) {
        // Closes the panel under Doozyxf and puts a new toolbar into R.id.gc, whichever flag
        // arrives.
        removeFragment("Doozyxf");
        replaceFragment(R.id.gc, new ToolbarFragment(), "Doozyxd");
    }

    @Override
    public void setEditEnabled(boolean enabled) {
        // INVISIBLE keeps the sticker layer's place in the layout while it is hidden.
        photoView.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
    }

    /** Drawing hides the brush panel's colour strip. */
    @Override
    public void setToolsEnabled(boolean enabled) {
        BrushFragment brush = brushFragment();
        // Only a false flag acts; true leaves the colour strip as it is.
        if (brush != null && !enabled) brush.hideOptionScroll();
    }

    // ---- touches on the cells (grid and single photo) ----

    private final View.OnTouchListener cellTouchListener = new View.OnTouchListener() {
        // The 0-based cell under the gesture's first finger, or -1 when the gesture began outside
        // every cell.
        private int touched = -1;
        private final PointF last = new PointF();
        // Distance between the first two fingers at the last step, used for the pinch ratio.
        private float lastSpan;
        // Set once the photo has been moved or scaled, which stops the gesture from counting as a
        // tap.
        private boolean moved;
        /** The long press fired: the photo is dragged to the cell that gets it. */
        private boolean dragging;
        // Posted on the handler at ACTION_DOWN. If it runs, the gesture becomes a drag to another
        // cell, and message 44054 carries the touched cell.
        private final Runnable longPress = new Runnable() {
            @Override
            public void run() {
                // dragging lets ACTION_UP treat the lift as a drop.
                dragging = true;
                handler.obtainMessage(44054, touched, 0).sendToTarget();
            }
        };

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // The first finger's cell decides the whole gesture.
                    touched = cellAt(event.getX(), event.getY());
                    last.set(event.getX(), event.getY());
                    moved = false;
                    dragging = false;
                    // No long press with a single photo, since there is no other cell to drop it
                    // on.
                    if (touched >= 0 && !inputLocked && layers.length > 1) {
                        handler.postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
                    }
                    // Returns false outside the cells, leaving the event to the view's own
                    // handling.
                    return touched >= 0;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // A second finger cancels the pending long press and starts the pinch from the
                    // current span.
                    handler.removeCallbacks(longPress);
                    lastSpan = span(event);
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    HintView cell = cell(touched);
                    // Moves outside a cell, or while input is locked, are consumed without effect.
                    if (cell == null || inputLocked) return true;
                    // Example: fingers 200 px apart and then 220 px apart scale the photo by 1.1.
                    if (event.getPointerCount() > 1) {
                        float s = span(event);
                        // A zero span (fewer than two pointers) is never used as a divisor.
                        if (lastSpan > 0 && s > 0) cell.scaleBy(s / lastSpan);
                        lastSpan = s;
                        moved = true;
                    } else {
                        float dx = event.getX() - last.x, dy = event.getY() - last.y;
                        // last is not updated until the threshold is crossed, so small steps add
                        // up. With a 22 px threshold, three moves of 10 px start the drag on the
                        // third, and every later step moves the photo.
                        if (moved || Math.abs(dx) > dragThreshold || Math.abs(dy) > dragThreshold) {
                            handler.removeCallbacks(longPress);
                            // The whole distance since last is applied, so the photo catches up
                            // with the finger at once.
                            cell.translateBy(dx, dy);
                            moved = true;
                            last.set(event.getX(), event.getY());
                        }
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    // A lift before the timeout cancels the long press.
                    handler.removeCallbacks(longPress);
                    // A long press fired: dropping on another cell sends swap message 44057 with
                    // both cells. Dropping on the same cell, or outside every cell, cancels
                    // through dismissOverlay(true).
                    if (dragging) {
                        int target = cellAt(event.getX(), event.getY());
                        if (target >= 0 && target != touched) {
                            handler.obtainMessage(44057, touched, target).sendToTarget();
                        } else {
                            dismissOverlay(true);
                        }
                    } else if (!moved && touched >= 0) {
                        // In swap mode, a tap on a different cell trades photos with the selected
                        // one directly.
                        if (selectMode) {
                            if (activeIndex > 0 && activeIndex - 1 != touched) {
                                onPhotoSizeChanged(activeIndex - 1, touched);
                            }
                        } else if (activeIndex == touched + 1) {
                            // Tapping the already selected cell deselects it and brings the
                            // toolbar back.
                            selectItem(0, false);
                            resetSecondaryFragments();
                        } else {
                            // Any other tap selects the tapped cell and opens its controls.
                            selectItem(touched + 1, true);
                        }
                    }
                    // Reset so that a stray move after the gesture finds no cell.
                    touched = -1;
                    return true;
                default:
                    return true;
            }
        }

        private float span(MotionEvent event) {
            // Returns 0 for a single pointer, which the MOVE step then skips.
            if (event.getPointerCount() < 2) return 0;
            return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        }
    };

    private HintView cell(int index) {
        // Layer index i maps to view id i + 1 in the controller's root layout; -1, or no canvas
        // yet, gives null.
        if (index < 0 || editor.rootLayout == null) return null;
        return (HintView) editor.rootLayout.findViewById(index + 1);
    }

    /** The cell whose region holds (x, y), or -1. */
    private int cellAt(float x, float y) {
        // Coordinates are truncated to ints for the region test. Items without a stroke are
        // skipped, and where regions overlap the lowest index wins.
        for (int i = 0; i < layers.length; i++) {
            if (layers[i].stroke != null && layers[i].stroke.region.contains((int) x, (int) y)) {
                return i;
            }
        }
        return -1;
    }
}
