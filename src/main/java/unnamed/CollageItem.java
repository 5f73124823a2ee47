/*
 * Holds one collage photo's files, its cell and its transform inside the cell as public mutable
 * fields that the editors read and write directly. getPath prefers the edited copy over the
 * original file. prepare resets the placement before two photos trade cells. invalidate sets the
 * changed flag and finish clears it. clone gives a shallow copy.
 */
package unnamed;

import com.lanlavo.image.data.FilterSetData;
import com.lanlavo.image.data.IFilterInfo;

/**
 * One photo of the collage: its file, the edited copy made from it (blur, filter), its cell and
 * the photo's transform inside that cell.
 */
public class CollageItem implements Cloneable {

    /** The chosen photo file. */
    public String path;
    /** The edited copy of the photo (written by the blur/filter editors); null until edited. */
    public String imagePath;

    /** The cell: percentages of the collage (minX/minY origin, maxX/maxY size) and corner points. */
    public Stroke stroke;
    /** Selected in the editor. */
    public boolean active;
    /** Set when the layout around the photo changed (ratio switch in single mode). */
    public boolean changed;
    /** Free mode: the photo's sticker must be rescaled to the new canvas. */
    public boolean needsRescale;

    /** Transform of the photo in its cell; offsets are pixels of a refWidth x refHeight cell. */
    public float scale = 1f;
    public float offsetX;
    public float offsetY;
    public int rotation;
    public int layer;
    /** 1 or -1: horizontal and vertical flip. */
    public float mirrorX = 1;
    public float mirrorY = 1;
    public float refWidth = 1;
    public float refHeight = 1;
    /** The photo edge snapped to the cell edge, if any. */
    public boolean alignLeft, alignRight, alignTop, alignBottom;
    /** The whole photo is shown inside the cell instead of filling it. */
    public boolean fitInside;
    /** Single-photo mode: extra turn of the layout, in degrees. */
    public int layoutRotation;

    public FilterSetData filterSetData;
    public CropParams params;
    /** The filter is not applied to this photo. */
    public boolean skipped;

    public CollageItem(String path) {
        this.path = path;
    }

    public String getOriginalPath() {
        return path;
    }

    public String getEditedPath() {
        return imagePath;
    }

    /** The file to show: the edited copy when there is one. */
    public String getPath() {
        return imagePath != null ? imagePath : path;
    }

    public IFilterInfo getFilter() {
        // The result is null when no filter set is attached.
        return filterSetData != null ? filterSetData.getCurrentInfo() : null;
    }

    public boolean isSkipped() {
        return skipped;
    }

    /** Resets the photo's transform, so it fits a new cell (before two photos trade cells). */
    public void prepare() {
        // Only the placement is reset. fitInside, layoutRotation, both paths, the filter set,
        // params and skipped all keep their values.
        scale = 1f;
        offsetX = 0f;
        offsetY = 0f;
        rotation = 0;
        layer = 0;
        mirrorX = 1;
        mirrorY = 1;
        alignLeft = alignRight = alignTop = alignBottom = false;
    }

    /** The bitmaps of an item are held by its cell and BitmapCache: the item itself holds none. */
    public void recycle() {
    }

    public void invalidate() {
        // changed stays set until finish clears it.
        changed = true;
    }

    public void finish() {
        changed = false;
    }

    @Override
    public CollageItem clone() {
        try {
            // super.clone copies the fields one by one, so the copy shares the stroke,
            // filterSetData and params objects with this item, and a change to one of them shows
            // in both.
            return (CollageItem) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot be reached because the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
