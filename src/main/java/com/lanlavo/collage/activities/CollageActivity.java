package com.lanlavo.collage.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lanlavo.collage.MainPage;
import com.lanlavo.collage.ShareActivity;
import com.lanlavo.collage.view.PhotoView;

import java.lang.ref.WeakReference;

import collage.maker.photoeditor.R;
import unnamed.ActivityMessageHandler;
import unnamed.AsyncJob;
import unnamed.BitmapCache;
import unnamed.BrushFragment;
import unnamed.CollageController;
import unnamed.CollageExporter;
import unnamed.CollageItem;
import unnamed.CollageRenderer;
import unnamed.CollageTask;
import unnamed.DoodleView;
import unnamed.EditState;
import unnamed.EditorControlsFragment;
import unnamed.FlagStore;
import unnamed.HintView;
import unnamed.PhotoFrameLayout;
import unnamed.ResourceConfig;
import unnamed.ResultDialogs;
import unnamed.TextSticker;
import unnamed.ToolbarFragment;

/**
 * The collage editor. It shows EditState's layers as a grid collage (tempIndex 0), a free collage
 * (tempIndex 1) or a single photo (tempIndex 5, the grid with one cell), with the toolbar below.
 * Workers talk to it through ActivityMessageHandler.
 */
public class CollageActivity extends ParentActivity implements DoodleView.DoodleListener {

    public interface ReadyListener {
        void onReady();
    }

    /** Result codes of ShareActivity. */
    private static final int REQUEST_SHARE = 34817;
    private static final int RESULT_SHARE_HOME = 34819;

    public CollageController editor;
    public CollageItem[] layers;
    /** The selected cell, 1-based; 0 when none is selected. */
    public int activeIndex;
    /** Snap distance of a dragged sticker to the canvas centre lines, in pixels. */
    public float dragThreshold;
    public boolean inputLocked;
    /** Waiting for the second cell of a swap. */
    public boolean selectMode;
    public boolean lockedMode;
    public boolean pendingReload;
    public boolean pendingTransition;
    public AsyncJob exporter;
    public ReadyListener readyListener;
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
        dragThreshold = 8 * getResources().getDisplayMetrics().density;
        handler = new ActivityMessageHandler(new WeakReference<>(this));
        photoView = new PhotoView(this);
        doodleView = new DoodleView(this, this);
        // False when the blur screen brings the collage back: the layout and its settings stay.
        createEditor(getIntent().getBooleanExtra("uXiUdxPT", true));
        if (savedInstanceState == null) {
            replaceFragment(R.id.gc, new ToolbarFragment(), "Doozyxd");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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
        if (editor != null) {
            editor.cancelBlur();
            editor.setupLayout();
        }
        activeIndex = 0;
        if (ResourceConfig.tempIndex == 1) {
            editor = new PhotoFrameLayout(firstLayout, this, layers, handler, photoView, doodleView);
        } else {
            editor = new CollageRenderer(firstLayout, this, layers, handler, photoView, doodleView);
        }
        progressView.setVisibility(View.VISIBLE);
        editor.onSaveStart();
    }

    // ---- messages of ActivityMessageHandler ----

    /**
     * Progress of the loading or saving under way, in percent; shown as text when showText is
     * true (saving).
     */
    public void setStatusText(boolean showText, int progress) {
        progressText.setText(showText ? progress + "%" : "");
    }

    /** The photos are loaded: the canvas is attached and the touch handling set. */
    public void onEditorResume() {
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
        if (isFinishing()) return;
        new AlertDialog.Builder(this)
                .setMessage(getString(R.string.editor_error, code))
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    public void beginLongPressDrag(int index, int unused) {
        activeIndex = index + 1;
        selectMode = true;
        inputLocked = true;
    }

    /** Two cells trade photos. */
    public void onPhotoSizeChanged(int indexA, int indexB) {
        selectMode = false;
        inputLocked = false;
        editor.onSizeChanged(indexA, indexB);
    }

    public void onSetupDone() {
        progressView.setVisibility(View.GONE);
    }

    public void hideOverlays() {
        removeSecondaryFragment();
    }

    public void onResultPick(int requestCode, int resultCode, String path) {
    }

    /** The saved file goes to the share screen. */
    public void launchEditorWithPath(String path, int outputMode) {
        progressView.setVisibility(View.GONE);
        ShareActivity.launch(this, REQUEST_SHARE, path, outputMode == 1 ? "image/png" : "image/jpeg");
    }

    /** Saves the collage: the free collage through CollageExporter, the grid through CollageTask. */
    public void startExport() {
        if (ResourceConfig.tempIndex == 1) {
            exporter = new CollageExporter(this, layers, handler, photoView, editor, doodleView);
        } else {
            exporter = new CollageTask(this, layers, handler, photoView, editor, doodleView);
        }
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
            if (isFinishing()) return;
            switch (message.what) {
                case 1:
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
                default:
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SHARE && resultCode == RESULT_SHARE_HOME) {
            goHome();
        }
    }

    // ---- editor state ----

    /** Rebuilds the collage from EditState (after a layout, ratio or photo change). */
    public void reloadEditor(boolean firstLayout, boolean unused) {
        layers = EditState.getInstance().getLayers();
        pendingTransition = false;
        createEditor(firstLayout);
    }

    public void refreshLayout(boolean firstLayout, boolean unused) {
        reloadEditor(firstLayout, unused);
    }

    /** Re-applies the blurred background made from the photo (level = EditState text alpha). */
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
        if (activeIndex <= 0 || editor.rootLayout == null) return null;
        return (HintView) editor.rootLayout.findViewById(activeIndex);
    }

    public void setItems(CollageItem[] items) {
        layers = items;
        EditState.getInstance().setLayers(items);
    }

    public void removeItem(int index) {
        CollageItem[] items = new CollageItem[layers.length - 1];
        for (int i = 0, j = 0; i < layers.length; i++) {
            if (i != index) items[j++] = layers[i];
        }
        setItems(items);
        selectItem(0, false);
        reloadEditor(false, false);
    }

    /**
     * Selects cell index (1-based) and shows its controls; 0 deselects.
     */
    public void selectItem(int index, boolean showControls) {
        HintView old = getSelectedView();
        if (old != null) {
            old.active = false;
            old.invalidate();
        }
        activeIndex = index;
        HintView view = getSelectedView();
        if (view != null) {
            view.active = true;
            view.invalidate();
        }
        if (index > 0 && showControls) {
            replaceFragment(R.id.gc, new EditorControlsFragment(), "Doozyxh");
        }
    }

    /** The selected photo is shown whole inside its cell (true) or fills it. */
    public void setItemVisible(boolean visible) {
        HintView view = getSelectedView();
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
        state.setEnabled(!state.isEnabled());
        if (editor instanceof PhotoFrameLayout) {
            state.setDone(!state.isDone());
            ((PhotoFrameLayout) editor).setBorderVisible(state.isDone());
        }
    }

    public void onDragStep(int step, int value) {
    }

    public void prepareNewEditor(boolean firstLayout, int index, boolean reload, Object unused) {
        if (reload) reloadEditor(firstLayout, false);
    }

    public void handleDialogAction(int action) {
        if (action == 18) {
            startExport();
        }
    }

    // ---- other screens ----

    /** Adds photos: the gallery opens to pick the collage's photos again. */
    public void openGallery() {
        editor.onReset();
        Intent intent = new Intent(this, GallerySelector.class);
        startActivity(intent);
        finish();
    }

    public void pickFreeImage() {
        openGallery();
    }

    public void openFilterEditor(int index, int kind, int x, boolean flag) {
    }

    public void openMosaicEditor(int index) {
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
        TextSticker sticker = photoView.getSelectedItem() instanceof TextSticker
                ? (TextSticker) photoView.getSelectedItem() : null;
        if (sticker != null) {
            showStickerEdit(sticker);
        }
    }

    public void showStickerEdit(TextSticker sticker) {
        photoView.selectItem(sticker);
        photoView.invalidate();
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
        if (isFinishing()) return;
        Fragment fragment = findFragment(tag);
        if (fragment != null) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commit();
        }
    }

    public void removeSecondaryFragment() {
        removeFragment(secondaryFragmentTag);
        secondaryFragmentTag = null;
    }

    /** Closes the side panels and brings back the main toolbar. */
    public void resetSecondaryFragments() {
        removeSecondaryFragment();
        if (!hasFragment("Doozyxd")) {
            replaceFragment(R.id.gc, new ToolbarFragment(), "Doozyxd");
        }
    }

    /** The toolbar again, for the new mode; the shape tabs stay while they are open. */
    public void refreshMainFragment() {
        if (hasFragment(unnamed.ToolTabsFragment.TAG)) return;
        replaceFragment(R.id.gc, new ToolbarFragment(), "Doozyxd");
    }

    // ---- back ----

    /**
     * Closes an open panel, the swap selection or the doodle editing; returns true if it did.
     * With closeAll false only the swap selection and a secondary panel are closed.
     */
    public boolean dismissOverlay(boolean closeAll) {
        if (selectMode) {
            selectMode = false;
            inputLocked = false;
            return true;
        }
        if (secondaryFragmentTag != null && hasFragment(secondaryFragmentTag)) {
            removeSecondaryFragment();
            return true;
        }
        if (!closeAll) return false;
        if (doodleView.isCanEdit()) {
            doodleView.setCanEdit(false);
            resetSecondaryFragments();
            return true;
        }
        if (activeIndex > 0 || !hasFragment("Doozyxd")) {
            selectItem(0, false);
            resetSecondaryFragments();
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if (!dismissOverlay(true)) {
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
        editor.cancelBlur();
        EditState.getInstance().resetAll();
        startActivity(new Intent(this, MainPage.class));
        finish();
    }

    // ---- DoodleListener: the brush panel's buttons ----

    private BrushFragment brushFragment() {
        Fragment fragment = findFragment("Doozyxe");
        return fragment instanceof BrushFragment ? (BrushFragment) fragment : null;
    }

    private boolean canUndo, canRedo;

    @Override
    public void setUndoEnabled(boolean enabled) {
        canUndo = enabled;
        BrushFragment brush = brushFragment();
        if (brush != null) brush.updateUndoRedo(canRedo, canUndo);
    }

    @Override
    public void setRedoEnabled(boolean enabled) {
        canRedo = enabled;
        BrushFragment brush = brushFragment();
        if (brush != null) brush.updateUndoRedo(canRedo, canUndo);
    }

    @Override
    public void setClearEnabled(boolean enabled) {
    }

    @Override
    public void setEditEnabled(boolean enabled) {
        photoView.setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public void setToolsEnabled(boolean enabled) {
    }

    // ---- touches on the cells (grid and single photo) ----

    private final View.OnTouchListener cellTouchListener = new View.OnTouchListener() {
        private int touched = -1;
        private final PointF last = new PointF();
        private float lastSpan;
        private boolean moved;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    touched = cellAt(event.getX(), event.getY());
                    last.set(event.getX(), event.getY());
                    moved = false;
                    return touched >= 0;
                case MotionEvent.ACTION_POINTER_DOWN:
                    lastSpan = span(event);
                    return true;
                case MotionEvent.ACTION_MOVE: {
                    HintView cell = cell(touched);
                    if (cell == null || inputLocked) return true;
                    if (event.getPointerCount() > 1) {
                        float s = span(event);
                        if (lastSpan > 0 && s > 0) cell.scaleBy(s / lastSpan);
                        lastSpan = s;
                        moved = true;
                    } else {
                        float dx = event.getX() - last.x, dy = event.getY() - last.y;
                        if (moved || Math.abs(dx) > dragThreshold || Math.abs(dy) > dragThreshold) {
                            cell.translateBy(dx, dy);
                            moved = true;
                            last.set(event.getX(), event.getY());
                        }
                    }
                    return true;
                }
                case MotionEvent.ACTION_UP:
                    if (!moved && touched >= 0) {
                        if (selectMode) {
                            if (activeIndex > 0 && activeIndex - 1 != touched) {
                                onPhotoSizeChanged(activeIndex - 1, touched);
                            }
                        } else if (activeIndex == touched + 1) {
                            selectItem(0, false);
                            resetSecondaryFragments();
                        } else {
                            selectItem(touched + 1, true);
                        }
                    }
                    touched = -1;
                    return true;
                default:
                    return true;
            }
        }

        private float span(MotionEvent event) {
            if (event.getPointerCount() < 2) return 0;
            return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
        }
    };

    private HintView cell(int index) {
        if (index < 0 || editor.rootLayout == null) return null;
        return (HintView) editor.rootLayout.findViewById(index + 1);
    }

    /** The cell whose region holds (x, y), or -1. */
    private int cellAt(float x, float y) {
        for (int i = 0; i < layers.length; i++) {
            if (layers[i].stroke != null && layers[i].stroke.region.contains((int) x, (int) y)) {
                return i;
            }
        }
        return -1;
    }
}
