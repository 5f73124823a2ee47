/*
 * Holds, in one shared instance, the state of the image being edited: collage layers, text layers,
 * strokes, doodles, adjustment values such as tilt, texture cell, colour, scale and contrast, and
 * settings chosen before the gallery opens. Adjustment values exist in three copies: the live
 * fields, a snapshot that saveState writes and restoreState reads back, and a second snapshot that
 * cacheValues and restoreCached keep with a slightly different set of fields. resetAll returns
 * most fields to defaults, recycles the layers and resets FilterState, while the constructor sets
 * a partly different set of defaults. Most members are getters and setters that store the given
 * references as they are.
 */
package unnamed;

import com.lanlavo.base.common.ColorPalette;
import com.lanlavo.image.data.FilterSetData;

import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * 编辑状态管理单例。
 * 集中管理当前处于编辑状态的图片的各种数据。
 */
public class EditState {

    /**
     * Created when the class loads; nothing in this class sets it back to null, so getInstance
     * hands out this one object.
     */
    private static EditState instance = new EditState();

    private CollageItem activeLayer;
    private String overlayPath;

    private CollageItem[] previewLayers;

    /**
     * The collage layers. Their count changes other results: more than 20 makes isUnlimited true,
     * exactly one makes getSpacing return 0, and getLayerCount reports 0 when the array is null.
     * resetAll recycles every layer before dropping the array.
     */
    private CollageItem[] layers;

    private List<TransformableItem> textLayers;

    private List<Stroke> drawLayers;

    private boolean isDone;

    private List<Doodle> doodles;

    private String subtitle;

    private int mode;
    private boolean isLandscape;
    private boolean isFullScreen;
    private int blurRadius;
    private String title;
    private int hueIndex;
    private boolean isEraseMode;
    private boolean isShadow;
    private String description;

    /**
     * The saved fields other than savedSpacing are written together by saveState and read back by
     * restoreState. savedSpacing changes only through setSavedSpacing and resetAll.
     */
    private int savedBackgroundType;
    private int savedStepCount;
    private int savedTilt;
    private int savedTextureRow;
    private int savedTextureColumn;
    private boolean savedDirty;
    private int savedColorValue;
    private float savedScale;
    private float savedSpacing;
    private float savedContrast;
    /**
     * isUnlimited can return true even while unlimited is false.
     */
    private boolean hasMore;
    private int savedFlagCounter;
    private boolean unlimited;

    /**
     * Live adjustment values. The constructor and resetAll set zoom to 100 and spacing and scale
     * to 0.64, while resetAdjustments sets scale to 0 and leaves zoom and spacing alone.
     */
    private float zoom;
    private float spacing;
    private int colorValue;
    private String sourceName;
    /**
     * Texture row and background type start at 1, not 0. resetAll restores both to 1, and
     * resetAdjustments restores only textureRow.
     */
    private int textureRow = 1;
    private int textureColumn = 0;
    private boolean isDirty;
    private float scale;
    private int stepCount;
    private int tilt;
    private float contrast;
    private int flagCounter;
    private int backgroundType = 1;
    private List<Integer> keyList;
    private float offsetX;
    private float offsetY;
    private boolean mirrored;
    private List<String> names;
    /**
     * resetAll sets isReleased to true; only setReleased sets it back.
     */
    private boolean isReleased;
    private boolean isBusy;
    private boolean isEnabled;
    private boolean isPending;

    /**
     * Second snapshot, filled by cacheValues and applied by restoreCached. It covers background
     * type, source name, text, the filter flag, colour, tilt, texture cell, scale and contrast,
     * but not step count, the dirty flag or the flag counter, which only saveState keeps.
     */
    private int cachedBackgroundType;
    private int cachedColorValue;
    private float cachedScale;
    private String cachedSource;
    private String cachedText;
    private int selectedIndex;

    private boolean isLocked;
    private boolean isFlipped;
    private boolean isHidden;
    private List<List<String>> wordLists;
    private List<String> labels;
    private List<String> tags;
    private List<Map<String, Float>> styleMaps;

    /**
     * setMatrixValues and getMatrixValues pass the same array reference, so changes a caller makes
     * to that array show up here.
     */
    private float[] matrixValues;

    private Stack<Integer> historyStack;

    private int effectIndex;
    private boolean cachedHasFilter;
    private int cachedTilt;
    private int cachedTextureRow;
    private int cachedTextureColumn;
    private float cachedContrast;

    private boolean hasFilter;

    private boolean isVisible;

    /**
     * Returned by updateEffectIndex when ResourceConfig.tempIndex is 4.
     */
    private int defaultEffectCount;

    private String textContent;

    private String fontName;

    private int blurAmount;

    private float ratio;
    private int ratioIndex;

    private List<Float> xCoords;
    private List<Float> yCoords;

    /** Set by home before the gallery opens: the mode's name, several photos or one, the folder. */
    private String modeTag;
    private boolean multiPick;
    private String loadDirectory;

    /**
     * Needs at least one entry in ColorPalette.colors. These defaults differ from what resetAll
     * leaves. Here hasMore and unlimited are true, isDone is false and blurAmount is 0. After
     * resetAll they are false, false, true and 50.
     */
    private EditState() {
        int[] colors = ColorPalette.colors;
        colorValue = colors[0];
        zoom = 100.0f;
        // Spacing and scale both start at 0.64; the other live adjustments keep Java defaults,
        // apart from textureRow and backgroundType, which their initializers set to 1.
        spacing = 0.64f;
        scale = 0.64f;
        contrast = 0.0f;
        mode = 0;
        isLandscape = false;
        isFullScreen = false;
        blurRadius = 0;
        hueIndex = 0;
        isEraseMode = false;
        isShadow = false;
        savedTilt = 0;
        savedTextureRow = 1;
        savedTextureColumn = 0;
        savedDirty = false;
        // savedColorValue matches colorValue here, so restoreState before any saveState keeps the
        // colour, but savedScale is still 0 and would change scale from 0.64 to 0.
        savedColorValue = colors[0];
        hasMore = true;
        unlimited = true;
        isEnabled = false;
        isPending = false;
        selectedIndex = 0;
        effectIndex = 0;
        flagCounter = 0;
        stepCount = 0;
        isVisible = true;
        ratio = 1.0f;
        ratioIndex = 0;
        isLandscape = false;
    }

    /**
     * Creates the instance ahead of first use (at app start).
     */
    public static void initialize() {
        getInstance();
    }

    /**
     * 获取单例实例
     */
    public static EditState getInstance() {
        // Fallback for a null field; otherwise returns the object built at class load.
        if (instance == null) {
            instance = new EditState();
        }
        return instance;
    }

    public float getSavedSpacing() {
        return savedSpacing;
    }

    public void setSourceName(String name) {
        sourceName = name;
    }

    public void setEraseMode(boolean isEraseMode) {
        this.isEraseMode = isEraseMode;
    }

    public void setTextureRow(int textureRow) {
        this.textureRow = textureRow;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<TransformableItem> getTextLayers() {
        return textLayers;
    }

    public void setTextureColumn(int textureColumn) {
        this.textureColumn = textureColumn;
    }

    public void setHueIndex(int hueIndex) {
        this.hueIndex = hueIndex;
    }

    public int getFlagCounter() {
        return flagCounter;
    }

    public void setHasFilter(boolean hasFilter) {
        this.hasFilter = hasFilter;
    }

    public void setShadow(boolean isShadow) {
        this.isShadow = isShadow;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setTilt(int tilt) {
        this.tilt = tilt;
    }

    public void setBlurRadius(int blurRadius) {
        this.blurRadius = blurRadius;
    }

    public float getZoom() {
        return zoom;
    }

    public void setBackgroundType(int type) {
        backgroundType = type;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public Stack<Integer> getHistoryStack() {
        return historyStack;
    }

    public void setKeyList(List<Integer> keyList) {
        this.keyList = keyList;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getScale() {
        return scale;
    }

    public void reserveIndex(int index) {
    }

    public void clearFilterFields() {
        // Also called by resetAll. isShadow is not part of this group; resetAll clears it right
        // after this call.
        blurRadius = 0;
        title = null;
        hueIndex = 0;
        isEraseMode = false;
        subtitle = null;
    }

    public float getSavedScale() {
        return savedScale;
    }

    public void setTextContent(String text) {
        textContent = text;
    }

    // 将调整参数恢复为默认值
    public void resetAdjustments() {
        // Resets only the live adjustments and leaves both snapshots alone. Its scale of 0 differs
        // from the 0.64 used by the constructor and resetAll, and backgroundType, zoom and spacing
        // are not touched.
        stepCount = 0;
        tilt = 0;
        textureRow = 1;
        textureColumn = 0;
        isDirty = false;
        colorValue = ColorPalette.colors[0];
        scale = 0.0f;
        contrast = 0.0f;
        flagCounter = 0;
    }

    public String getFontName() {
        return fontName;
    }

    public void setBlurAmount(int blurAmount) {
        this.blurAmount = blurAmount;
    }

    /**
     * 保存当前状态快照
     */
    public void saveState() {
        // Overwrites the previous snapshot. There is one level only, so two saves followed by a
        // restore bring back the second. Spacing is not included.
        savedBackgroundType = backgroundType;
        savedStepCount = stepCount;
        savedTilt = tilt;
        savedTextureRow = textureRow;
        savedTextureColumn = textureColumn;
        savedDirty = isDirty;
        savedColorValue = colorValue;
        savedScale = scale;
        savedContrast = contrast;
        savedFlagCounter = flagCounter;
    }

    public int getRatioIndex() {
        return ratioIndex;
    }

    public void setBusy(boolean busy) {
        this.isBusy = busy;
    }

    /**
     * 恢复之前保存的状态快照
     */
    public void restoreState() {
        // Before any saveState, savedBackgroundType is 0 while backgroundType starts at 1. A
        // restore at that point sets backgroundType to 0.
        backgroundType = savedBackgroundType;
        // The saved fields are only read here, so calling restoreState twice in a row gives the
        // same result as calling it once.
        stepCount = savedStepCount;
        tilt = savedTilt;
        textureRow = savedTextureRow;
        textureColumn = savedTextureColumn;
        scale = savedScale;
        isDirty = savedDirty;
        colorValue = savedColorValue;
        contrast = savedContrast;
        flagCounter = savedFlagCounter;
    }

    public boolean isLandscape() {
        return isLandscape;
    }

    public void setContrast(float contrast) {
        this.contrast = contrast;
    }

    public boolean isUnlimited() {
        // Example: 21 layers give true whatever the flag holds; 20 layers or a null array return
        // the flag.
        if ((layers != null) && (layers.length > 20)) return true;
        return unlimited;
    }

    public void setSavedContrast(float value) {
        savedContrast = value;
    }

    public List<Stroke> getDrawLayers() {
        return drawLayers;
    }

    public void setMatrixValues(float[] values) {
        this.matrixValues = values;
    }

    public float getRatio() {
        return ratio;
    }

    public void setDoodles(List<Doodle> list) {
        doodles = list;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setOverlayPath(String value) {
        overlayPath = value;
    }

    public CollageItem getActiveLayer() {
        return activeLayer;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public List<Map<String, Float>> getStyleMaps() {
        return styleMaps;
    }

    public void setFullScreen(boolean isFullScreen) {
        this.isFullScreen = isFullScreen;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public boolean isEraseMode() {
        return isEraseMode;
    }

    public void setWordLists(List<List<String>> lists) {
        this.wordLists = lists;
    }

    public String getTitle() {
        return title;
    }

    public void setYCoords(List<Float> yList) {
        this.yCoords = yList;
    }

    public int getHueIndex() {
        return hueIndex;
    }

    public void setXCoords(List<Float> xList) {
        this.xCoords = xList;
    }

    public boolean isShadow() {
        return isShadow;
    }

    public void setEffectIndex(int idx) {
        this.effectIndex = idx;
    }

    public int getBlurRadius() {
        return blurRadius;
    }

    public void setLayers(CollageItem[] layers) {
        this.layers = layers;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setSpacing(float spacing) {
        this.spacing = spacing;
    }

    /**
     * 缓存当前参数，供 restoreCached 恢复
     */
    public void cacheValues() {
        // Reads through the getters and overwrites the previous cache, so only the latest call can
        // be restored. Spacing is not cached.
        cachedBackgroundType = getBackgroundType();
        cachedSource = getSourceName();
        cachedText = getTextContent();
        cachedHasFilter = hasFilter();
        cachedColorValue = getColorValue();
        cachedTilt = getTilt();
        cachedTextureRow = getTextureRow();
        cachedTextureColumn = getTextureColumn();
        cachedScale = getScale();
        cachedContrast = getContrast();
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setSavedSpacing(float spacing) {
        savedSpacing = spacing;
    }

    public void prepare() {
    }

    public boolean hasFilter() {
        return hasFilter;
    }

    public void setDirty(boolean dirty) {
        this.isDirty = dirty;
    }

    public CollageItem[] getPreviewLayers() {
        return previewLayers;
    }

    public boolean isBusy() {
        return isBusy;
    }

    public void setTextLayers(List<TransformableItem> list) {
        textLayers = list;
    }

    public int getColorValue() {
        return colorValue;
    }

    public boolean supportsIndex(int index) {
        return false;
    }

    public void setFlagCounter(int count) {
        flagCounter = count;
    }

    public String getSourceName() {
        return sourceName;
    }

    public boolean isHasMore() {
        return hasMore;
    }

    public void setSavedFlagCounter(int count) {
        savedFlagCounter = count;
    }

    public int getTextureRow() {
        return textureRow;
    }

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setEnabled(boolean enabled) {
        this.isEnabled = enabled;
    }

    public int getTextureColumn() {
        return textureColumn;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public int getTilt() {
        return tilt;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public int getBackgroundType() {
        return backgroundType;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setHistoryStack(Stack<Integer> stack) {
        this.historyStack = stack;
    }

    public List<Integer> getKeyList() {
        return keyList;
    }

    public boolean isPending() {
        return isPending;
    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    public String getTextContent() {
        return textContent;
    }

    public boolean isDirty() {
        return isDirty;
    }

    public void setVisible(boolean visible) {
        this.isVisible = visible;
    }

    public int getBlurAmount() {
        return blurAmount;
    }

    public boolean isDone() {
        return isDone;
    }

    public void setPending(boolean pending) {
        this.isPending = pending;
    }

    public float getContrast() {
        return contrast;
    }

    public boolean isReleased() {
        return isReleased;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getSavedContrast() {
        return savedContrast;
    }

    public boolean isHidden() {
        return isHidden;
    }

    public void setSavedScale(float scale) {
        savedScale = scale;
    }

    public float[] getMatrixValues() {
        return matrixValues;
    }

    public boolean isFlipped() {
        return isFlipped;
    }

    public void setDone(boolean done) {
        this.isDone = done;
    }

    public List<Doodle> getDoodles() {
        return doodles;
    }

    public boolean isLocked() {
        return isLocked;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getOverlayPath() {
        return overlayPath;
    }

    /**
     * 释放文字图层
     */
    public void releaseTextLayers() {
        // Calls onTouchDown on each non-null item, then empties and drops the list. setTextLayers
        // keeps the caller's list object, so clear() also empties that list for anyone else
        // holding it. A later call finds null and does nothing.
        if (textLayers != null) {
            for (TransformableItem item : textLayers) {
                if (item != null) {
                    item.onTouchDown();
                }
            }
            textLayers.clear();
            textLayers = null;
        }
    }

    public void setRatioIndex(int index) {
        this.ratioIndex = index;
    }

    public String getDescription() {
        return description;
    }

    /**
     * 退出编辑时重置状态
     */
    public void resetAll() {
        // Order matters in places: recycleLayers has to run while layers still points at the
        // array, and updateEffectIndex reads ResourceConfig.tempIndex at the moment of the call.
        // Fields not set here keep their values, among them activeLayer, previewLayers,
        // overlayPath, the offsets, mirrored, isFullScreen, isHidden, names, fontName, the
        // coordinate lists, modeTag and loadDirectory.
        isReleased = true;

        recycleLayers();
        layers = null;
        description = null;

        // The return value is ignored here; only the stored effectIndex matters.
        updateEffectIndex();

        selectedIndex = 0;

        flagCounter = 0;
        sourceName = null;
        textContent = null;
        hasFilter = false;
        isLocked = false;
        isFlipped = false;
        wordLists = null;
        labels = null;
        tags = null;
        styleMaps = null;
        matrixValues = null;
        isVisible = true;
        backgroundType = 1;
        keyList = null;
        stepCount = 0;
        tilt = 0;
        textureRow = 1;
        textureColumn = 0;
        isDirty = false;
        int[] colors = ColorPalette.colors;
        colorValue = colors[0];
        zoom = 100.0f;
        spacing = 0.64f;
        scale = 0.64f;
        contrast = 0.0f;
        ratio = 1.0f;
        ratioIndex = 0;
        isLandscape = false;
        mode = 0;
        multiPick = false;

        // Runs after the layers are recycled; each text layer gets onTouchDown before the list is
        // dropped.
        releaseTextLayers();
        clearFilterFields();
        isShadow = false;

        // Must follow the backgroundType assignment above, so the saved value is 1.
        savedBackgroundType = backgroundType;
        savedStepCount = 0;
        savedTilt = 0;
        savedTextureRow = 1;
        savedTextureColumn = 0;
        savedDirty = false;
        savedColorValue = colors[0];
        // savedScale becomes 0 although scale becomes 0.64, so a restoreState right after resetAll
        // sets scale to 0.
        savedScale = 0.0f;
        savedSpacing = 0.0f;
        savedContrast = 0.0f;
        hasMore = false;
        savedFlagCounter = 0;
        unlimited = false;
        drawLayers = null;
        isDone = true;
        isEnabled = false;
        historyStack = null;
        doodles = null;
        isPending = false;
        isBusy = false;

        // Also resets the shared FilterState.
        FilterState.getInstance().reset();
        blurAmount = 50;
    }

    public void setLandscape(boolean landscape) {
        this.isLandscape = landscape;
    }

    public int getMode() {
        return mode;
    }

    /**
     * Maps ResourceConfig.tempIndex to an effect index, stores it and returns it. Unlisted values
     * keep the preset 9, so 7, 9, 10, 12 and any other unlisted value give 9. Example: tempIndex 6
     * gives 50, and tempIndex 4 gives defaultEffectCount.
     */
    public int updateEffectIndex() {
        effectIndex = 9;
        switch (ResourceConfig.tempIndex) {
            case 0:
                effectIndex = 20;
                break;
            case 1:
                effectIndex = 20;
                break;
            case 2:
                effectIndex = 9;
                break;
            case 3:
                effectIndex = 9;
                break;
            case 4:
                effectIndex = defaultEffectCount;
                break;
            case 5:
                effectIndex = 1;
                break;
            case 6:
                effectIndex = 50;
                break;
            case 8:
                effectIndex = 1;
                break;
            case 11:
                effectIndex = 1;
                break;
        }
        return effectIndex;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public List<List<String>> getWordLists() {
        return wordLists;
    }

    /**
     * Detaches the given filter set from each layer that holds this exact object, compared by
     * reference, and whose getFilter is null; such layers also get fresh CropParams. Layers with a
     * non-null getFilter keep their set. Passing null matches layers whose filterSetData is
     * already null and resets their params. A null array returns at once.
     */
    public void clearLayerFilter(FilterSetData filterData) {
        if (layers == null) {
            return;
        }
        for (CollageItem item : layers) {
            if (item.filterSetData == filterData && item.getFilter() == null) {
                item.filterSetData = null;
                item.params = new CropParams();
            }
        }
    }

    public void setUnlimited(boolean unlimited) {
        this.unlimited = unlimited;
    }

    public List<Float> getYCoords() {
        return yCoords;
    }

    /**
     * Calls recycle on each non-null layer but keeps the array; resetAll drops it afterwards.
     */
    public void recycleLayers() {
        if (layers != null) {
            for (CollageItem item : layers) {
                if (item != null) {
                    item.recycle();
                }
            }
        }
    }

    public void setReleased(boolean released) {
        this.isReleased = released;
    }

    public List<Float> getXCoords() {
        return xCoords;
    }

    /**
     * Calls invalidate on each non-null layer; null entries are skipped and the array is left
     * unchanged.
     */
    public void invalidateLayers() {
        if (layers != null) {
            for (CollageItem item : layers) {
                if (item != null) {
                    item.invalidate();
                }
            }
        }
    }

    public void setDrawLayers(List<Stroke> layers) {
        this.drawLayers = layers;
    }

    public int getEffectIndex() {
        return effectIndex;
    }

    /**
     * Calls finish on each non-null layer in array order, skipping nulls.
     */
    public void finalizeLayers() {
        if (layers != null) {
            for (CollageItem item : layers) {
                if (item != null) {
                    item.finish();
                }
            }
        }
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
    }

    public CollageItem[] getLayers() {
        return layers;
    }

    // 恢复 cacheValues 缓存的参数
    public void restoreCached() {
        // Writes back through the setters. Before any cacheValues call the cache holds Java
        // defaults, so backgroundType becomes 0, scale 0 and the source and text null.
        setBackgroundType(cachedBackgroundType);
        setSourceName(cachedSource);
        setTextContent(cachedText);
        setHasFilter(cachedHasFilter);
        setColorValue(cachedColorValue);
        setTilt(cachedTilt);
        setTextureRow(cachedTextureRow);
        setTextureColumn(cachedTextureColumn);
        setScale(cachedScale);
        setContrast(cachedContrast);
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    // 获取图层数
    public int getLayerCount() {
        return layers != null ? layers.length : 0;
    }

    public void setPreviewLayers(CollageItem[] layers) {
        this.previewLayers = layers;
    }

    public void setActiveLayer(CollageItem item) {
        this.activeLayer = item;
    }

    /**
     * A single-layer collage reports 0 instead of the stored spacing. A null array or any other
     * count returns the field.
     */
    public float getSpacing() {
        if (layers != null && layers.length == 1) return 0f;
        return spacing;
    }

    public void setColorValue(int colorValue) {
        this.colorValue = colorValue;
    }

    public void setSubtitle(String asubtitle) {
        subtitle = asubtitle;
    }

    public void setModeTag(String modeTag) {
        this.modeTag = modeTag;
    }

    public void setMultiPick(boolean multiPick) {
        this.multiPick = multiPick;
    }

    public boolean isMultiPick() {
        return multiPick;
    }

    public void setLoadDirectory(String loadDirectory) {
        this.loadDirectory = loadDirectory;
    }
}
