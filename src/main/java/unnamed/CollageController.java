/*
 * Abstract base for a collage editing screen. Subclasses build the layout and react to size,
 * block, mode, selection and reset changes, while this class keeps the background view in step
 * with the shared EditState singleton. The apply methods write the chosen border, margins or image
 * into EditState, update backgroundView, then call applyDefaultScale, which may persist scale and
 * spacing and ends most of its paths in onModeChanged(2). ResourceConfig.tempIndex selects
 * per-mode behaviour throughout, and mode 6 redraws through onModeChanged(2) instead of a plain
 * invalidate. The handler forwards messages to the subclass hooks and to the result dialogs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.activities.ParentActivity;
import com.lanlavo.collage.view.PhotoView;

import java.util.ArrayList;
import java.util.List;

public abstract class CollageController {

    /**
     * Notified from handler after a saved, shared or exported result, just before the matching
     * dialog is shown; the save-failure message does not notify it.
     */
    public interface StateListener {
        void onStateChanged();
    }

    protected ParentActivity activity;
    protected ViewGroup container;
    public RelativeLayout rootLayout;
    protected int[] colors;
    protected CollageBackgroundView backgroundView;
    /**
     * Passed to every tile rebuild and to the background view; a value of zero selects the smaller
     * default scale in applyDefaultScale.
     */
    protected int shapeIndex;
    /**
     * Last border size sent to the tiles. applyMargins overwrites it with -20, and applyBackground
     * and refreshBackground reuse it when they rebuild tiles.
     */
    protected int borderWidth;
    /**
     * Tile offsets set only by applyMargins and passed with every tile rebuild.
     */
    protected int offsetX;
    protected int offsetY;
    protected int viewWidth;
    protected int viewHeight;
    protected boolean locked;
    public int currentPage;
    public int pageCount;
    protected DoodleView tool;
    protected LinearLayout bottomBar;
    /**
     * refreshBackground looks an entry up by the index of the matching element in items, so its
     * order is expected to follow items.
     */
    protected ArrayList<DoodleItem> layers = new ArrayList<>();
    protected List<TransformableItem> stickers = new ArrayList<>();
    protected List<Doodle> texts = new ArrayList<>();
    /**
     * applyBackground and refreshBackground read items.length and items[0], so the array must be
     * set and non-empty before they run.
     */
    public CollageItem[] items;
    protected PhotoView photoView;
    protected float scale = 1.0f;
    /**
     * Cleared by selectItem as soon as any item is selected.
     */
    protected boolean firstRun = true;
    private BlurLoader blurLoader = new BlurLoader();
    protected boolean changed;
    /**
     * Receives the messages from sendError and the 44053 message from the result cases in handler,
     * so it must be set before either runs.
     */
    protected ActivityMessageHandler uiHandler;
    protected StateListener listener;
    /**
     * Written last in selectItem and read by savePreference.
     */
    public int selectedIndex;

    public abstract void createLayout();

    public abstract void setupLayout();

    /**
     * The default refresh only repeats setupLayout.
     */
    public void refresh() {
        setupLayout();
    }

    public abstract void onSizeChanged(int indexA, int indexB);

    /**
     * Rebuilds the background view from EditState. Background type 1 always uses tiles. Otherwise
     * the stored source picks the type, and type 2 may then override it.
     */
    protected void applyBackground() {

        // Read once, before anything is rebuilt, so later writes to EditState in this method do
        // not change which branch runs.
        int backgroundType = EditState.getInstance().getBackgroundType();

        // Each call replaces the field with a new view sized to the current viewWidth and
        // viewHeight, so those values must be set first.
        backgroundView = new CollageBackgroundView(activity, viewWidth,
                viewHeight);
        // The dirty flag in EditState doubles as the no-background flag, the same flag that
        // setNoBackground writes.
        backgroundView.setNoBg(EditState.getInstance().isDirty());
        backgroundView.setShapeIndex(shapeIndex);

        if (backgroundType == 1) {

            backgroundView.setBackgroundType(1);
            backgroundView.updateTiles(true, shapeIndex, borderWidth, offsetX,
                    offsetY);

        } else {
            boolean loaded = false;
            String bgName = EditState.getInstance().getSourceName();
            // The stored name counts only if it is an existing file or a background the bitmap
            // loader holds; otherwise it is cleared so later calls skip this check.
            if (bgName != null) {
                if (FileUtils.exists(bgName) || CollageBitmapLoader.getInstance().containsBackground(bgName)) {
                    loaded = true;
                } else {
                    // the stored background is no longer available
                    EditState.getInstance().setSourceName(null);
                }
            }

            if (loaded) {
                // Worked choice: a filtered source gives type 4, an existing file gives 5, and a
                // name known only to the loader gives 3.
                if (EditState.getInstance().hasFilter()) {
                    backgroundView.loadBackground(bgName, true);
                    backgroundView
                            .setBackgroundType(4);
                } else {
                    backgroundView.loadBackground(bgName, false);
                    if (FileUtils.exists(bgName)) {
                        backgroundView
                                .setBackgroundType(5);

                    } else {
                        backgroundView
                                .setBackgroundType(3);
                    }
                }

            } else {
                backgroundView.setBackgroundType(1);
                backgroundView.updateTiles(true, shapeIndex, borderWidth,
                        offsetX, offsetY);
            }

            // Type 2 is laid over the choice made above. With a single item the view switches to
            // the blurred type, and the filter option is applied unless a filter is already
            // active.
            if (backgroundType == 2) {

                if (items.length == 1) {
                    backgroundView
                            .setBackgroundType(2);
                    if (activity != null && !FilterState.getInstance().hasActiveFilter()) {
                        ((CollageActivity) activity).applyFilterOption(
                                EditState.getInstance().getBlurAmount(), true);
                    }
                } else {
                    // With several items, the blur source is the text content, accepted only when
                    // it equals the default template text or is the key of some item.
                    String itemName = EditState.getInstance().getTextContent();
                    if (itemName != null) {
                        boolean isSet = itemName
                                .equals(ItemTemplates.defaultText.text);

                        if (isSet
                                || ItemLookup.hasItemWithKey(items, itemName)) {

                            if (!StorageDirs.exists(itemName,
                                    false)) {

                                // When StorageDirs reports the name missing, the first item's path
                                // is used and stored in its place.
                                itemName = items[0].path;
                                EditState.getInstance().setTextContent(itemName);
                            }

                            // Restores the type chosen earlier and returns early, skipping the
                            // white fallback below.
                            backgroundView
                                    .setBackgroundType(backgroundView
                                            .getLastBackgroundType());
                            ((CollageActivity) activity).applyFilterOption(
                                    EditState.getInstance().getBlurAmount(), true);

                            return;
                        }
                    }

                    // Without a usable name, the view falls back to type 1 over a white view
                    // color.
                    backgroundView
                            .setBackgroundType(1);
                    backgroundView.setBackgroundColor(Color.WHITE);
                }
            }
        }
    }

    public abstract void onBlockChanged(int indexA, int indexB);

    public void onPause() {

    }

    public void onResume() {

    }

    public abstract void onModeChanged(int value);

    public abstract void onReset();

    public void applyBorder(int borderSize) {
        // Only OutOfMemoryError is caught. It is reported as code 181 through sendError, and any
        // state written before the failure stays in place.
        try {
            setNoBackground(false);
            borderWidth = borderSize;
            EditState.getInstance().setColorValue(borderSize);
            // Clearing the source, the text and the filter makes a later applyBackground take the
            // tile branch.
            EditState.getInstance().setSourceName(null);
            EditState.getInstance().setTextContent(null);
            EditState.getInstance().setHasFilter(false);
            if (backgroundView != null) {
                // ResourceConfig.changed is reset before each background rebuild, as in
                // applyMargins and applyImage.
                ResourceConfig.changed = false;
                backgroundView.updateTiles(true, shapeIndex, borderSize,
                        offsetX, offsetY);
                // In mode 6 the redraw goes through onModeChanged(2) and the background type is
                // left unchanged; every other mode forces tiles and invalidates.
                if (ResourceConfig.tempIndex == 6) {
                    onModeChanged(2);
                } else {
                    backgroundView
                            .setBackgroundType(1);
                    backgroundView.invalidate();
                }
            }
            // Runs even when no view exists yet, so the EditState scale and spacing can still be
            // filled in.
            applyDefaultScale();
        } catch (OutOfMemoryError oom) {
            sendError(181);
        }
    }

    /**
     * Works like applyBorder but also stores the offsets, which go into EditState through
     * setTextureRow and setTextureColumn.
     */
    public void applyMargins(int offsetX_, int offsetY_) {
        try {
            setNoBackground(false);
            EditState.getInstance().setSourceName(null);
            EditState.getInstance().setTextContent(null);
            EditState.getInstance().setHasFilter(false);
            offsetX = offsetX_;
            offsetY = offsetY_;
            // The border width is fixed at -20 here and stored as the color value, as applyBorder
            // stores its size; the offsets also go to the tile rebuild.
            borderWidth = -20;
            EditState.getInstance().setColorValue(borderWidth);
            EditState.getInstance().setTextureRow(offsetX_);
            EditState.getInstance().setTextureColumn(offsetY_);
            if (backgroundView != null) {
                ResourceConfig.changed = false;
                backgroundView
                        .updateTiles(true, shapeIndex, borderWidth, offsetX_,
                                offsetY_);
                // Unlike applyBorder, type 1 is set before the mode check, so it holds in mode 6
                // as well.
                backgroundView.setBackgroundType(1);
                if (ResourceConfig.tempIndex == 6) {
                    onModeChanged(2);
                } else {
                    backgroundView.invalidate();
                }
            }
            applyDefaultScale();
        } catch (OutOfMemoryError oom) {
            // An out-of-memory error here is reported as code 182.
            sendError(182);
        }
    }

    /**
     * position serves as the background type of both EditState and the view, and 4 marks a
     * filtered load. Nothing is stored while backgroundView is null.
     */
    public void applyImage(String path, int position) {
        setNoBackground(false);
        if (backgroundView != null) {
            ResourceConfig.changed = false;
            EditState.getInstance().setSourceName(path);
            EditState.getInstance().setBackgroundType(position);
            EditState.getInstance().setHasFilter(position == 4);
            // Loads with the filtered flag only for position 4, matching the hasFilter flag stored
            // just above.
            backgroundView.loadBackground(path, position == 4);
            backgroundView.setBackgroundType(position);
            if (ResourceConfig.tempIndex == 6) {
                onModeChanged(2);
            } else {
                backgroundView.invalidate();
            }
            // applyDefaultScale runs only inside this branch, unlike in applyBorder and
            // applyMargins.
            applyDefaultScale();
        }
    }

    public void refreshBackground(boolean blur) {
        if (blur) {
            // Blur level rises by one for every 5 units of blur amount: 0 gives 1, 12
            // gives 3.
            int level = (EditState.getInstance().getBlurAmount() / 5) + 1;
            // The text content names the blur source; without it, the first item's edited path is
            // used, then its original path.
            String sourceName = EditState.getInstance().getTextContent();

            if (sourceName == null) {
                if (items[0].getEditedPath() != null) {
                    sourceName = items[0].getEditedPath();
                } else {
                    sourceName = items[0].path;
                }
            }

            Bitmap source = null;

            // In modes 5, 9 and 10 with an active filter, the filtered bitmap of the first item
            // whose path matches is passed on. With no match, or too few layers, source stays
            // null.
            if (FilterState.getInstance().hasActiveFilter()
                    && (ResourceConfig.tempIndex == 5
                    || ResourceConfig.tempIndex == 10 || ResourceConfig.tempIndex == 9)) {
                int index = -1;
                int numItems = items.length;
                for (int i = 0; i < numItems; i++) {
                    if (items[i].path
                            .equals(sourceName)) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0 && index < layers.size()) {
                    source = layers.get(index).bitmap;
                }
            }

            // The callback stores the blurred bitmap, switches to type 2 and redraws, using
            // whatever view the field holds at the moment it fires.
            blurLoader.load(sourceName, source, level, new BlurLoader.Callback() {

                @Override
                public void onBlurred(final Bitmap blurred) {
                    backgroundView.setBlurBitmap(blurred);
                    backgroundView.setBackgroundType(2);
                    backgroundView.invalidate();
                }

            });
        } else {

            // Without blur, the content for the last remembered type is reloaded: tiles for 1, a
            // plain load for 3 and 5, and a filtered load for 4; other types reload nothing.
            int backgroundType = backgroundView.getLastBackgroundType();
            switch (backgroundType) {
                case 1:

                    backgroundView.updateTiles(true, shapeIndex, borderWidth,
                            offsetX, offsetY);
                    break;

                case 3:
                case 5:

                    backgroundView.loadBackground(
                            EditState.getInstance().getSourceName(), false);
                    break;

                case 4:

                    backgroundView.loadBackground(
                            EditState.getInstance().getSourceName(), true);
                    break;

                default:
                    break;

            }

            // Moves the view from the blurred type back to the remembered one, for example from 2
            // back to 5 after a file image.
            backgroundView.restoreLastBackgroundType();

            backgroundView.invalidate();
        }
    }

    /**
     * Returns at once when a spacing or scale is already set. Mode 4 also returns, without calling
     * onModeChanged. Every other path ends with onModeChanged(2).
     */
    protected void applyDefaultScale() {

        // If spacing or scale has been set, exit the method
        if (EditState.getInstance().getSpacing() > 0 || EditState.getInstance().getScale() > 0) {
            return;
        }

        // Once any branch stores a positive scale, later calls stop at the first check until scale
        // and spacing return to zero, as selectItem sets them in mode 4.
        switch (ResourceConfig.tempIndex) {
            case 4:
                return;

            case 5:
                // Example: mode 2 with shapeIndex 0 gives 1.45, while any other mode with
                // shapeIndex 0 gives 0.0.
                if (EditState.getInstance().getMode() != 2
                        && shapeIndex == 0) {
                    EditState.getInstance().setScale(0.0f);
                } else {
                    EditState.getInstance().setScale(1.45f);
                }
                break;

            case 6:
                // Without more items, mode 6 leaves the scale unchanged.
                if (EditState.getInstance().isHasMore()) {
                    EditState.getInstance().setScale(1.45f);
                }
                break;

            case 9:
                if (EditState.getInstance().isHasMore()) {
                    EditState.getInstance().setScale(1.45f);
                } else {
                    EditState.getInstance().setScale(0.0f);
                }
                break;

            default:

                // In the default modes the chosen scale and the spacing are also persisted, subject
                // to savePreference's rules.
                if (EditState.getInstance().getMode() != 4) {
                    // A non-zero shape gives 1.45 and shape 0 gives 0.64; spacing is 0.64 in both
                    // cases.
                    if (shapeIndex != 0) {
                        EditState.getInstance().setScale(1.45f);
                        savePreference("KGny5FJI", 1.45f);
                    } else {
                        EditState.getInstance().setScale(0.64f);
                        savePreference("KGny5FJI", 0.64f);
                    }

                    EditState.getInstance().setSpacing(0.64f);
                    savePreference("00xNH0oR", 0.64f);
                }
                break;
        }

        onModeChanged(2);
    }

    public abstract void onSelectionChanged(int index,
                                            boolean active);

    /**
     * Resets per-selection editing state before recording the new index. In mode 4 it also zeroes
     * scale, spacing and contrast.
     */
    public void selectItem(int selectedIndex, boolean scrollView) {

        firstRun = false;

        EditState state = EditState.getInstance();
        // Checked before setMode(0) below, because that call erases the mode this test reads.
        if (ResourceConfig.tempIndex == 5
                && state.getMode() == 2) {
            state.setRatio(1.0f);
            state.setRatioIndex(0);
        }

        state.setNames(null);
        state.setDrawLayers(null);
        state.setEnabled(false);
        state.finalizeLayers();
        state.setMode(0);

        // Saved scale, spacing and contrast are cleared on every selection, but the live values
        // only in mode 4.
        state.setSavedScale(0.0f);
        state.setSavedSpacing(0.0f);
        state.setSavedContrast(0.0f);

        if (ResourceConfig.tempIndex == 4) {
            state.setScale(0.0f);
            state.setSpacing(0.0f);
            state.setContrast(0.0f);
        }

        state.setFlagCounter(selectedIndex);
        state.setUnlimited(scrollView);
        // A scrolling selection updates the flag counter but keeps the saved one, so the last
        // index chosen without scrolling is kept.
        if (!scrollView) {
            state.setSavedFlagCounter(selectedIndex);
        }
        this.selectedIndex = selectedIndex;

    }

    public void setNoBackground(boolean flag) {

        EditState.getInstance().setDirty(flag);

        // Mode 6 never touches the view here. false only stores the flag, while true rebuilds the
        // border at -1 and then redraws through onModeChanged(2).
        if (ResourceConfig.tempIndex == 6) {

            if (flag) {
                applyBorder(-1);
                onModeChanged(2);
            }

        } else if (backgroundView != null) {

            backgroundView.setNoBg(flag);
            backgroundView.invalidate();
        }

    }

    public void setListener(StateListener listener) {
        this.listener = listener;
    }

    public void sendError(int errorMsg) {
        // Two messages go to uiHandler in this order: 44053 with no data, then 2759 carrying the
        // error code in arg1.
        uiHandler.sendEmptyMessage(44053);
        Message msg = Message.obtain();
        msg.what = 2759;
        msg.arg1 = errorMsg;
        uiHandler.sendMessage(msg);
    }

    public abstract void attachListeners(RelativeLayout rootLayout,
                                         View.OnTouchListener touchListener,
                                         View.OnClickListener clickListener);

    public abstract void onSaveStart();

    /**
     * Nothing is written for a single item at index 0 with ratio 1.0, or in modes 9 and 10. Values
     * go to the activity's private preferences.
     */
    private void savePreference(String key, float value) {

        if (EditState.getInstance().getRatio() == 1.0f
                && items != null
                && items.length == 1
                && selectedIndex == 0) {
            return;
        }
        if (ResourceConfig.tempIndex != 9 && ResourceConfig.tempIndex != 10) {
            // apply writes asynchronously, so no result or failure of the write reaches this
            // method.
            activity.getPreferences(Context.MODE_PRIVATE).edit()
                    .putFloat(key, value).apply();
        }

    }

    public void onIndexChanged(int index) {
    }

    public void cancelBlur() {
        if (blurLoader != null) {
            blurLoader.cancel();
        }
    }

    /**
     * A Handler built with no Looper argument binds to the looper of the constructing thread, so
     * the controller must be created on a thread that has one.
     */
    protected Handler handler = new Handler() {

        @Override
        public void handleMessage(Message message) {

            switch (message.what) {

                // Codes 1 to 7 go to the subclass hooks; block changes carry their two indices in
                // arg1 and arg2.
                case 1:
                    onSaveStart();
                    break;

                case 2:
                    onBlockChanged(message.arg1, message.arg2);
                    break;

                case 4:
                    onLayoutChanged(false, false);
                    break;

                case 6:
                    onReady();
                    break;

                case 7:
                    onIndexChanged(message.arg1);
                    break;

                // Result codes 1792, 1793 and 1795 expect a String in obj, which is passed to the
                // dialog; each first sends 44053 to uiHandler and notifies the listener.
                case 1793:
                    uiHandler.sendEmptyMessage(44053);

                    if (listener != null) {
                        listener.onStateChanged();
                    }

                    ResultDialogs.showSaved(activity, (String) message.obj);
                    break;

                case 1792:
                    uiHandler.sendEmptyMessage(44053);
                    if (listener != null) {
                        listener.onStateChanged();
                    }
                    ResultDialogs.showShared(activity, (String) message.obj);
                    break;

                case 1795:
                    uiHandler.sendEmptyMessage(44053);
                    if (listener != null) {
                        listener.onStateChanged();
                    }
                    ResultDialogs.showExported(activity, (String) message.obj);
                    break;

                // A save failure sends 44053 and shows its dialog without notifying the listener.
                case 1794:
                    uiHandler.sendEmptyMessage(44053);
                    ResultDialogs.showSaveFailed(activity);
                    break;

                default:
                    break;

            }

        }
    };

    /**
     * Empty hooks reached from handler codes 6 and 4, left for subclasses to override.
     */
    public void onReady() {
    }

    public void onLayoutChanged(boolean selected, boolean first) {
    }
}
