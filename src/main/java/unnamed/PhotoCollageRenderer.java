/*
 * Builds a finished collage bitmap at the configured width and height and writes it to storage,
 * returning a two-element array of a status code ("0" saved, "1" file could not be created or
 * opened, "2" no usable directory or write error) and a path. Callers construct the renderer,
 * apply the setters (padding or scale, frame style, selection, mask paths, aspect and watermark
 * flags), then call render or renderCollage. When ResourceConfig.tempIndex is 5, renderSingleSlot
 * composes slot 0 through renderSlotFile; otherwise renderCollage fills the canvas, then draws the
 * frame and background, every slot, stickers and watermark, and doodles, in that order. The strip
 * bitmaps, background, tile counts and strip count are fields that loadFrameBitmaps fills and
 * drawFrameStrips and drawStyle read and recycle. Every stage that runs out of memory recycles
 * what it allocated and throws a fresh OutOfMemoryError, so callers see a single failure type.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.os.Build;
import android.util.DisplayMetrics;

import collage.maker.photoeditor.R;

import com.lanlavo.base.common.Textures;
import com.lanlavo.collage.view.PhotoView;
import com.lanlavo.image.FilterConfig;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Extends BaseCollage, whose static helpers give the save and preview directories used by
 * saveBitmap.
 */
public class PhotoCollageRenderer extends BaseCollage {

    /**
     * -1 means no layout has been set; drawFrameStrips then loads defaults and switches it to 1. A
     * value of 0 enables the spacing shift in renderSlotFile and changes the watermark margin.
     */
    private int layoutMode = -1;
    /**
     * 1 selects PNG output, white unless the transparent preference is set; every other value
     * gives JPEG on white. A value of 2 also triggers the post-save call on the written file.
     */
    private int outputMode;
    /**
     * Any value other than -20 is used as an ARGB colour to fill the background tile; -20 selects
     * a texture from Textures.ids through frameType and frameIndex.
     */
    private int frameStyle;
    /**
     * Passed with frameIndex as the two extra arguments of loadFrameBitmaps, where they index
     * Textures.ids.
     */
    private int frameType;
    private int frameIndex;
    private Context context;
    private int width;
    private int height;
    /**
     * Each slot's stroke holds its bounds as percentages of the drawing area; minX and minY give
     * the corner, maxX and maxY the size.
     */
    private CollageItem[] photoSlots;
    /**
     * Margin on each side; the drawing code doubles it to get the total horizontal or vertical
     * padding.
     */
    private float paddingH;
    private float paddingV;
    /**
     * Scale applied to background tiles, computed in setPadding or setScale; both must run before
     * any background is loaded, or tiles are scaled by 0.
     */
    private float pixelScale;
    /**
     * When true the drawing area is reduced to a square on its shorter side and the spare length
     * is added to the padding.
     */
    private boolean keepAspect = false;
    /**
     * Set by each render path before the frame is drawn; when true drawFrameStrips draws a
     * full-canvas rectangle in DARKEN mode after the strips.
     */
    private boolean applyOverlay = false;
    private boolean showWatermark;
    /**
     * When true the frame strips and every background style are skipped; renderSingleSlot may set
     * it, and setSelection overwrites it.
     */
    private boolean skipStripDraw = false;
    private Bitmap startStrip;
    private Bitmap endStrip;
    private Bitmap middleStrip;
    private Bitmap background;
    /**
     * Number of middle-strip copies drawn between the start and end strips, at least 1 after
     * loadFrameBitmaps.
     */
    private int stripCount;
    /**
     * Rows and columns of background tiles needed to cover the canvas, each a ceiling division of
     * the canvas side by the tile side.
     */
    private int tileRows;
    private int tileCols;
    private ActivityMessageHandler progressTracker;
    private PhotoView photoView;
    private DoodleView doodleProvider;
    /**
     * Multiplies the slot corner radius and the direction-free sticker sizes such as font size and
     * padding.
     */
    private float scaleFactor;
    /**
     * Style id passed to drawStyle when selectedIds is null or empty.
     */
    private int templateId;
    private List<Integer> selectedIds;
    private String backgroundPath;
    /**
     * Mask paths aligned by index with photoSlots; when non-empty it needs an entry for every
     * slot.
     */
    private List<String> imagePaths;

    /**
     * Only stores references; nothing is loaded or drawn until a render method runs.
     */
    public PhotoCollageRenderer(Context context, int width, int height, CollageItem[] photoSlots, int outputMode, ActivityMessageHandler progressTracker,
                                PhotoView photoView, DoodleView doodleProvider) {
        this.context = context;
        this.width = width;
        this.height = height;
        this.photoSlots = photoSlots;
        this.outputMode = outputMode;
        this.progressTracker = progressTracker;
        this.photoView = photoView;
        this.doodleProvider = doodleProvider;
        initTemplate();
    }

    /**
     * Mode 5 is the single-slot path, so the edit state is prepared here, before any getter of
     * EditState is read during rendering.
     */
    private void initTemplate() {
        if (ResourceConfig.tempIndex == 5) {
            EditState.getInstance().prepare();
        }
    }

    /**
     * Reads a boolean stored under a fixed key in the preferences file named after the package;
     * true keeps PNG output transparent. A missing key counts as false.
     */
    private boolean hasTransparentPref() {
        SharedPreferences prefs = context.getSharedPreferences(this.context.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getBoolean("fRZLkPvS", false);
    }

    /**
     * Forwards a percentage to the handler with a constant second argument of 1; the render paths
     * report rising values from 20 to 92.
     */
    private void reportProgress(int progress) {
        this.progressTracker.sendZoomMessage(progress, 1);
    }

    /**
     * Null-safe and a no-op on already recycled bitmaps, so the same field can be passed again
     * after an earlier recycle.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Lays out slot 0 across the padded drawing area and returns the save result from
     * renderSlotFile.
     */
    private String[] renderSingleSlot(boolean preview) {
        // Frame drawing is turned off only when every condition holds; nothing here sets the flag
        // back to false, so a true value from setSelection stays.
        if (ResourceConfig.tempIndex != 4 && this.layoutMode == 0 && this.frameStyle == -20 &&
                this.frameType == 1 && this.frameIndex == 0 &&
                EditState.getInstance().getRatio() == 1.0f &&
                EditState.getInstance().getFlagCounter() == 0 && this.templateId != 2) {
            this.skipStripDraw = true;
        }

        // Example: a 1000x800 canvas with paddingH 10 and paddingV 20 gives padH 20, padV 40, and
        // a 980x760 drawing area.
        float padH = this.paddingH * 2.0f;
        float padV = this.paddingV * 2.0f;
        float canvasW = (float) this.width - padH;
        float canvasH = (float) this.height - padV;

        // Continuing the example with keepAspect set: 980 > 760, so padH grows by 220 to 240 and
        // both sides become 760.
        if (this.keepAspect) {
            if (canvasW > canvasH) {
                padH += canvasW - canvasH;
                canvasW = canvasH;
                canvasH = canvasW;
            } else {
                padV += canvasH - canvasW;
                canvasH = canvasW;
            }
        }

        CollageItem slot = this.photoSlots[0];
        Stroke stroke = slot.stroke;
        // maxX and maxY are taken as the slot's width and height in percent; with a 760-wide area
        // and maxX 50, areaW is 380.
        float areaW = stroke.maxX * canvasW / 100.0f;
        float areaH = stroke.maxY * canvasH / 100.0f;
        // Only the first mask path is used, since this path draws a single slot.
        String imagePath = (this.imagePaths == null || this.imagePaths.isEmpty()) ? null : this.imagePaths.get(0);
        return this.renderSlotFile(slot, imagePath, stroke, canvasW, canvasH, areaW, areaH, padH, padV, preview);
    }

    // Builds the slot outline from percentage points, pushing each vertex one pixel away from the slot's center
    private Path buildSlotPath(Stroke stroke, float canvasW, float canvasH) {
        Path path = new Path();
        List<PointF> points = stroke.points;
        int size = points.size();
        // The stroke's last point is the reference each vertex is compared with to choose whether
        // it moves by -1 or +1 pixel on each axis.
        PointF center = stroke.lastPoint;
        float centerX = center.x;
        float centerY = center.y;
        float firstX = points.get(0).x;
        float firstY = points.get(0).y;
        float startX;
        // Example with canvasW 500 and centre x 50: a vertex at x 20 maps to 100 - 1 = 99, and one
        // at x 80 maps to 400 + 1 = 401.
        if (firstX < centerX) {
            startX = firstX * canvasW / 100.0f - 1.0f;
        } else {
            startX = firstX * canvasW / 100.0f + 1.0f;
        }
        float startY;
        if (firstY < centerY) {
            startY = firstY * canvasH / 100.0f - 1.0f;
        } else {
            startY = firstY * canvasH / 100.0f + 1.0f;
        }
        // Coordinates pushed below zero are clamped to 0; there is no clamp at the far edges, so
        // the outline may reach one pixel past canvasW or canvasH.
        path.moveTo(startX < 0.0f ? 0.0f : startX, startY < 0.0f ? 0.0f : startY);
        for (int i = 1; i < size; i++) {
            PointF point = points.get(i);
            float pointX = point.x;
            float pointY = point.y;
            float x;
            if (pointX < centerX) {
                x = pointX * canvasW / 100.0f - 1.0f;
            } else {
                x = pointX * canvasW / 100.0f + 1.0f;
            }
            float y;
            if (pointY < centerY) {
                y = pointY * canvasH / 100.0f - 1.0f;
            } else {
                y = pointY * canvasH / 100.0f + 1.0f;
            }
            if (x < 0.0f) {
                x = 0.0f;
            }
            if (y < 0.0f) {
                y = 0.0f;
            }
            path.lineTo(x, y);
        }
        path.close();
        return path;
    }

    /**
     * Maps the source into a slotW x slotH area: mirror and rotate about the source centre, scale
     * by the slot's zoom times the base scale, then move the centre to the slot centre plus the
     * saved offset. The offset is rescaled from refWidth and refHeight to the current slot size,
     * so a shift saved at one preview size lands proportionally at another.
     */
    private void drawSlotBitmap(Canvas canvas, float slotW, float slotH, float canvasW, float canvasH, CollageItem slot,
                                Stroke stroke, Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        Matrix matrix = new Matrix();
        // mirrorX and mirrorY act as scale factors, so -1 flips that axis and 1 leaves it
        // unchanged.
        matrix.postScale(slot.mirrorX, slot.mirrorY, source.getWidth() / 2.0f, source.getHeight() / 2.0f);
        matrix.postRotate(slot.rotation, source.getWidth() / 2.0f, source.getHeight() / 2.0f);
        float baseScale = this.computeBaseScale(slot, slotW, slotH, source);
        float scale = slot.scale;
        matrix.postScale(scale * baseScale, scale * baseScale);
        // Example: a 1000x500 source in a 400x400 fill slot has base scale 0.8 and zoom 1; with
        // zero offsets the translation is (-500*0.8 + 200, -250*0.8 + 200) = (-200, 0), so the
        // 800x400 image is centred with 200 pixels cropped on each side.
        matrix.postTranslate(slot.offsetX * slotW / slot.refWidth - source.getWidth() / 2.0f * slot.scale * baseScale + slotW / 2.0f,
                slot.offsetY * slotH / slot.refHeight - source.getHeight() / 2.0f * slot.scale * baseScale + slotH / 2.0f);
        // The bounds come from the mapped top-left and bottom-right corners only, which after a
        // flip may swap, hence the min and max.
        float[] corners = {0.0f, 0.0f, source.getWidth(), source.getHeight()};
        float[] mapped = new float[4];
        matrix.mapPoints(mapped, corners);
        float minX = Math.min(mapped[0], mapped[2]);
        float minY = Math.min(mapped[1], mapped[3]);
        float maxX = Math.max(mapped[0], mapped[2]);
        // Left alignment wins over right and top over bottom; with neither flag on an axis the
        // image is left where the offset put it.
        float maxY = Math.max(mapped[1], mapped[3]);
        // snap the image to the slot edges it is aligned to
        matrix.postTranslate(slot.alignLeft ? -minX : slot.alignRight ? slotW - maxX : 0.0f,
                slot.alignTop ? -minY : slot.alignBottom ? slotH - maxY : 0.0f);
        // This filter applies to the canvas passed in, which is the slot canvas when called from
        // drawSlot or renderSlotFile.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        Bitmap slotBitmap = null;
        try {
            // For fit-inside slots with an open stroke the source is copied through a full-size
            // rounded rectangle, with radius from contrast only, and that copy is drawn with the
            // matrix straight onto the canvas, with no slot outline.
            if (slot.fitInside && !stroke.closed) {
                slotBitmap = CollageBitmapLoader.getInstance().createBitmapSafely(source.getWidth(), source.getHeight(), ResourceConfig.bitmapConfig);
                if (slotBitmap == null) {
                    // A null result from the loader is turned into an OutOfMemoryError so the
                    // catch below handles it the same way as a real allocation failure.
                    throw new OutOfMemoryError("OOM");
                }
                Canvas slotCanvas = new Canvas(slotBitmap);
                slotCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                BitmapShader shader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Path path = new Path();
                path.moveTo(0.0f, 0.0f);
                path.lineTo(source.getWidth(), 0.0f);
                path.lineTo(source.getWidth(), source.getHeight());
                path.lineTo(0.0f, source.getHeight());
                path.close();
                ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, source.getWidth(), source.getHeight()));
                drawable.getPaint().setPathEffect(new CornerPathEffect(EditState.getInstance().getContrast()));
                drawable.getPaint().setShader(shader);
                drawable.setBounds(0, 0, source.getWidth(), source.getHeight());
                drawable.draw(slotCanvas);
                slotCanvas.save();
                canvas.drawBitmap(slotBitmap, matrix, paint);
                // some modes reuse the source bitmap afterwards
                if (SourceBitmapPolicy.getInstance().shouldKeep()) {
                    // When the keep policy is on, modes 5, 9 and 10 leave the source alive for
                    // later use; every other case recycles it now.
                    int mode = ResourceConfig.tempIndex;
                    if (mode != 5 && mode != 9 && mode != 10) {
                        this.recycleBitmap(source);
                    }
                } else {
                    this.recycleBitmap(source);
                }
            } else {
                // Other slots render the transformed image into a slot-size bitmap, then use it as
                // a clamped shader to fill the slot outline, with corners rounded by contrast
                // times scaleFactor.
                slotBitmap = CollageBitmapLoader.getInstance().createBitmapSafely(Math.round(slotW), Math.round(slotH), ResourceConfig.bitmapConfig);
                if (slotBitmap == null) {
                    throw new OutOfMemoryError("OOM");
                }
                Canvas slotCanvas = new Canvas(slotBitmap);
                slotCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                slotCanvas.drawBitmap(source, matrix, paint);
                slotCanvas.save();
                if (SourceBitmapPolicy.getInstance().shouldKeep()) {
                    int mode = ResourceConfig.tempIndex;
                    if (mode != 5 && mode != 9 && mode != 10) {
                        this.recycleBitmap(source);
                    }
                } else {
                    this.recycleBitmap(source);
                }
                BitmapShader shader = new BitmapShader(slotBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                float radius = EditState.getInstance().getContrast() * this.scaleFactor;
                Path path = this.buildSlotPath(stroke, canvasW, canvasH);
                // The path shape's standard size equals the bounds, so the outline's coordinates
                // are drawn unscaled at the canvas origin; the caller positions the slot.
                ShapeDrawable drawable = new ShapeDrawable(new PathShape(path, slotW, slotH));
                drawable.getPaint().setPathEffect(new CornerPathEffect(radius));
                drawable.getPaint().setShader(shader);
                drawable.setBounds(0, 0, Math.round(slotW), Math.round(slotH));
                drawable.draw(canvas);
            }
            // The outline has already been drawn from the shader by this point, so the slot bitmap
            // is released.
            this.recycleBitmap(slotBitmap);
        } catch (OutOfMemoryError oom) {
            this.recycleBitmap(slotBitmap);
            throw new OutOfMemoryError("oom");
        }
    }

    // Fit-inside slots use the smaller scale, the others fill the slot
    private float computeBaseScale(CollageItem slot, float slotW, float slotH, Bitmap source) {
        // Compares aspect ratios to pick the axis. Example: a 400x300 slot (1.33) and a 1000x1000
        // source (1.0) is wider, so fill returns 0.4 and covers the slot with a 400x400 image,
        // while fit returns 0.3 and shows all of a 300x300 image.
        boolean wider = slotW / slotH > (float) source.getWidth() / source.getHeight();
        if (slot.fitInside) {
            if (!wider) {
                return slotW / source.getWidth();
            }
            return slotH / source.getHeight();
        }
        if (wider) {
            return slotW / source.getWidth();
        }
        return slotH / source.getHeight();
    }

    /**
     * Removes the file named by the second element of a two-element result; any exception is
     * swallowed because this runs only during failure cleanup.
     */
    private void deleteResultFile(String[] result) {
        try {
            if (result != null && result.length == 2) {
                File file = new File(result[1]);
                if (file.exists()) {
                    file.delete();
                }
            }
        } catch (Exception ignored) {
        }
    }

    //drawing frame
    private void drawFrameStrips(Canvas canvas, Bitmap filterPreview) {
        // Fills the strip fields, background, tile counts and strip count that every step below
        // reads.
        this.loadFrameBitmaps(this.layoutMode, this.frameStyle, this.frameType, this.frameIndex);
        canvas.save();
        Paint paint = new Paint();
        paint.setColor(Color.TRANSPARENT);
        canvas.drawRect(0.0f, 0.0f, (float) this.width, (float) this.height, paint);

        // With no layout set, defaults are loaded with style 0, which takes the colour branch and
        // fills the background tile with colour value 0, and the mode becomes 1 for later checks.
        if (this.layoutMode == -1) {
            this.loadFrameBitmaps(1, 0);
            this.layoutMode = 1;
        }

        paint.setColor(Color.WHITE);
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
                Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG));

        //background
        if (this.selectedIds != null && !this.selectedIds.isEmpty()) {
            // Styles are drawn in list order, so later ids paint over earlier ones.
            for (Integer id : this.selectedIds) {
                this.drawStyle(id, canvas, filterPreview);
            }
        } else {
            this.drawStyle(this.templateId, canvas, filterPreview);
        }

        this.reportProgress(30);
        // The background is released once the styles are drawn; drawStyle case 1 reloads it if it
        // finds it recycled.
        this.recycleBitmap(this.background);
        // Strips are blended with MULTIPLY, so white strip pixels leave the background unchanged
        // and darker ones darken it.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));

        //frame strips
        if (this.width > this.height) {
            // Landscape strips run left to right, since loadFrameBitmaps rotated them. Example:
            // start and end 100x300, middle 50x300, 10 middles give a 700x300 chain that FILL
            // stretches onto a 1400x600 canvas at scale 2 on both axes.
            float totalWidth = (float) (this.startStrip.getWidth() + this.stripCount * this.middleStrip.getWidth() + this.endStrip.getWidth());
            float totalHeight = (float) this.startStrip.getHeight();
            RectF src = new RectF(0.0f, 0.0f, totalWidth, totalHeight);
            RectF dst = new RectF(0.0f, 0.0f, (float) this.width, (float) this.height);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
            canvas.concat(matrix);
            canvas.drawBitmap(this.startStrip, 0.0f, 0.0f, paint);
            this.recycleBitmap(this.startStrip);

            for (int i = 0; i < this.stripCount; ++i) {
                canvas.drawBitmap(this.middleStrip, (float) this.startStrip.getWidth() + i * this.middleStrip.getWidth(), 0.0f, paint);
            }

            this.recycleBitmap(this.middleStrip);
            canvas.drawBitmap(this.endStrip, (float) this.startStrip.getWidth() + (float) this.stripCount * this.middleStrip.getWidth(), 0.0f, paint);
            this.recycleBitmap(this.endStrip);
        } else {
            // Portrait strips stack top to bottom, and the chain height start + n*middle + end is
            // stretched onto the canvas, possibly with a different scale per axis.
            RectF src = new RectF(0.0f, 0.0f, (float) this.startStrip.getWidth(), (float) this.startStrip.getHeight() + this.stripCount * this.middleStrip.getHeight() + this.endStrip.getHeight());
            RectF dst = new RectF(0.0f, 0.0f, (float) this.width, (float) this.height);
            Matrix matrix = new Matrix();
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
            canvas.concat(matrix);
            canvas.drawBitmap(this.startStrip, 0.0f, 0.0f, paint);
            this.recycleBitmap(this.startStrip);

            for (int i = 0; i < this.stripCount; ++i) {
                canvas.drawBitmap(this.middleStrip, 0.0f, (float) this.startStrip.getHeight() + i * this.middleStrip.getHeight(), paint);
            }

            this.recycleBitmap(this.middleStrip);
            canvas.drawBitmap(this.endStrip, 0.0f, (float) this.startStrip.getHeight() + (float) this.stripCount * this.middleStrip.getHeight(), paint);
            this.recycleBitmap(this.endStrip);
        }

        this.reportProgress(32);
        // Drops the strip scaling, so the overlay rectangle below is drawn in canvas pixels.
        canvas.setMatrix(new Matrix());

        // Uses the white paint with DARKEN over the whole canvas.
        if (this.applyOverlay) {
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
            canvas.drawRect(0.0f, 0.0f, (float) this.width, (float) this.height, paint);
        }

        paint.setXfermode(null);
        // Matches the save made before the strips, and the extra recycle calls after it are no-ops
        // on bitmaps already released above.
        canvas.restore();
        this.recycleBitmap(this.startStrip);
        this.recycleBitmap(this.middleStrip);
        this.recycleBitmap(this.endStrip);
    }

    /**
     * 1 tiles the frame background, 2 draws a blurred photo, 3 and 5 draw one background image at
     * the origin, 4 tiles a background file; any other id draws nothing.
     */
    private void drawStyle(int id, Canvas canvas, Bitmap filterPreview) {
        String bg;
        switch (id) {
            case 1 -> {
                // The loop reads tileRows and tileCols as set by the last load of the background.
                if (this.background == null || this.background.isRecycled()) {
                    this.loadFrameBitmaps(this.layoutMode, this.frameStyle, this.frameType, this.frameIndex);
                }
                int x;
                for (int y = 0; y < this.tileRows; ++y) {
                    for (x = 0; x < this.tileCols; ++x) {
                        canvas.drawBitmap(this.background, (float) (x * this.background.getWidth()), (float) (y * this.background.getHeight()), null);
                    }
                }
            }
            case 2 -> {
                // Example: a blur amount of 23 gives 23 / 5 + 1 = 5, so the level is always at
                // least 1.
                int blurLevel = EditState.getInstance().getBlurAmount() / 5 + 1;
                String textBg = EditState.getInstance().getTextContent();
                // Without text content, slot 0's edited image path is used, falling back to its
                // original path.
                if (textBg == null) textBg = this.photoSlots[0].getEditedPath() != null
                        ? this.photoSlots[0].getEditedPath() : this.photoSlots[0].path;
                Bitmap blurredText;
                // A live preview bitmap is blurred directly to avoid decoding; it is recycled
                // afterwards in both branches.
                if (filterPreview != null && !filterPreview.isRecycled()) {
                    blurredText = BitmapUtils.createFilteredThumbnail(filterPreview, blurLevel);
                } else {
                    blurredText = BitmapUtils.loadFilteredBitmap(textBg, blurLevel);
                }
                this.recycleBitmap(filterPreview);
                Matrix textMatrix = new Matrix();
                float textScaleX = (float) this.width / blurredText.getWidth();
                float textScaleY = (float) this.height / blurredText.getHeight();
                // The larger ratio makes the blurred image cover the canvas. Example: 1000x800
                // canvas, 200x100 image: ratios 5 and 8, so scale 8 gives 1600x800 with 300 pixels
                // cropped at each side.
                float textScale = textScaleX > textScaleY ? textScaleX : textScaleY;
                float textOffsetX = (float) this.width / 2.0f - (float) blurredText.getWidth() / 2.0f;
                float textOffsetY = (float) this.height / 2.0f - (float) blurredText.getHeight() / 2.0f;
                Paint textPaint = new Paint();
                textPaint.setAntiAlias(true);
                textPaint.setFilterBitmap(true);
                // The image is first centred on the canvas, then scaled about the canvas centre,
                // which keeps it centred while it grows.
                textMatrix.postTranslate(textOffsetX, textOffsetY);
                textMatrix.postScale(textScale, textScale, (float) this.width / 2.0f, (float) this.height / 2.0f);
                canvas.drawBitmap(blurredText, textMatrix, textPaint);
                this.recycleBitmap(blurredText);
            }
            case 3, 5 -> {
                // Without a background path the frame bitmaps are reloaded, which also reloads the
                // strips; with one, the image is decoded once at canvas size and not tiled.
                bg = this.backgroundPath;
                if (bg == null) {
                    this.loadFrameBitmaps(this.layoutMode, this.frameStyle, this.frameType, this.frameIndex);
                } else {
                    this.loadBackground(bg, false);
                }
                canvas.save();
                this.drawBackgroundTiles(canvas, false);
                canvas.restore();
                this.recycleBitmap(this.background);
            }
            case 4 -> {
                // Same as case 3, but the file path is decoded, scaled by pixelScale and tiled
                // across the canvas.
                bg = this.backgroundPath;
                if (bg == null) {
                    this.loadFrameBitmaps(this.layoutMode, this.frameStyle, this.frameType, this.frameIndex);
                } else {
                    this.loadBackground(bg, true);
                }
                canvas.save();
                this.drawBackgroundTiles(canvas, true);
                canvas.restore();
                this.recycleBitmap(this.background);
            }
        }
    }

    /**
     * Does nothing when the provider returns null or an empty list.
     */
    private void drawDoodles(Canvas canvas) {
        ArrayList<Doodle> doodleList = this.doodleProvider.getDoodleList();
        if (doodleList != null && doodleList.size() > 0) {
            // Scales doodles from view coordinates to output pixels; a 500-wide view rendered at
            // 2000 wide gives scaleX 4.
            float scaleX = (float) this.width / this.doodleProvider.getViewWidth();
            float scaleY = (float) this.height / this.doodleProvider.getViewHeight();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            // The doodles composite in their own layer, so blend modes among them affect only that
            // layer before it is merged on restore.
            canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
            for (Doodle doodle : doodleList) {
                doodle.draw(canvas, scaleX, scaleY, paint);
            }
            canvas.restore();
        }
    }

    /**
     * Loads the mask and source at the slot size, applies the filter chosen by mode, draws through
     * drawSlotBitmap into a slot bitmap, cuts it with the mask, then blits it at the rounded left
     * and top.
     */
    private void drawSlot(Canvas canvas, String maskPath, CollageItem slot, Stroke stroke, float slotW, float slotH,
                          float canvasW, float canvasH, float left, float top, boolean preview, boolean fitInside) {
        Bitmap source = null;
        Bitmap mask;
        if (maskPath != null) {
            mask = CollageBitmapLoader.getInstance().loadMask(maskPath, (int) slotW, (int) slotH);
        } else {
            mask = null;
        }
        Bitmap slotBitmap = null;
        try {
            // Height is passed before width, the same order renderSlotFile uses.
            source = CollageBitmapLoader.getInstance().loadSlotBitmap(slot, Math.round(slotH), Math.round(slotW), preview);
            if (source == null) {
                throw new OutOfMemoryError("oom");
            }
            int sourceWidth = source.getWidth();
            // Mode 8 builds its filter from info, every other mode from the filter set.
            if (ResourceConfig.tempIndex == 8) {
                source = FilterFactory.applyFilter(FilterFactory.createFilterFromInfo(this.context), source, slot);
            } else {
                source = FilterFactory.applyFilter(FilterFactory.createFilterFromSet(this.context), source, slot);
            }
            if (source == null || source.isRecycled()) {
                throw new OutOfMemoryError("oom");
            }
            // If the filter returned a narrower bitmap it is scaled back by the width ratio; for
            // example 1200 down to 600 gives a factor of 2.0.
            int filteredWidth = source.getWidth();
            // scale back up if the filter shrank the image
            source = filteredWidth < sourceWidth
                    ? CollageBitmapLoader.getInstance().scaleBitmapUniform(source, (float) sourceWidth / filteredWidth, false) : source;

            slotBitmap = CollageBitmapLoader.getInstance().createBitmapSafely((int) Math.ceil(slotW), (int) Math.ceil(slotH), ResourceConfig.bitmapConfig);
            if (slotBitmap == null) {
                throw new OutOfMemoryError("oom");
            }
            Canvas slotCanvas = new Canvas(slotBitmap);
            this.drawSlotBitmap(slotCanvas, slotW, slotH, canvasW, canvasH, slot, stroke, source);
            this.recycleBitmap(source);
            if (mask != null) {
                Paint paint = new Paint();
                // DST_IN keeps slot pixels only where the mask has alpha, scaled by that alpha;
                // the mask is drawn with the identity matrix, so it must already be at slot size.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                slotCanvas.drawBitmap(mask, new Matrix(), paint);
                this.recycleBitmap(mask);
            }
            // The slot bitmap is released as soon as its pixels are on the collage canvas.
            canvas.drawBitmap(slotBitmap, Math.round(left), Math.round(top), null);
            this.recycleBitmap(slotBitmap);
        } catch (OutOfMemoryError oom) {
            this.recycleBitmap(source);
            this.recycleBitmap(slotBitmap);
            throw new OutOfMemoryError("oom");
        }
    }

    private void drawAllSlots(Canvas canvas, boolean preview) {
        // Example with keepAspect: a 1000x800 canvas without padding gives canvasW 1000 > 800, so
        // padH becomes 200 and both sides 800, and slots are shifted right by 100 to centre the
        // square.
        float padH = this.paddingH * 2.0f;
        float padV = this.paddingV * 2.0f;
        float canvasW = (float) this.width - padH;
        float canvasH = (float) this.height - padV;
        if (this.keepAspect) {
            if (canvasW > canvasH) {
                padH += canvasW - canvasH;
                canvasW = canvasH;
            } else {
                padV += canvasH - canvasW;
            }
            canvasH = canvasW;
        }
        // set once two slots share the same image
        boolean hasDuplicate = false;
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        HashSet<String> usedPaths = new HashSet<>();
        for (int index = 0; index < this.photoSlots.length; index++) {
            CollageItem slot = this.photoSlots[index];
            Stroke stroke = slot.stroke;
            if (!hasDuplicate && !usedPaths.add(slot.getEditedPath() == null ? slot.path : slot.getEditedPath())) {
                hasDuplicate = true;
            }
            // Corners are floored and sizes ceiled, so each slot covers its whole fractional
            // extent. Example: minX 25 and maxX 50 on an 801-wide area give left 200 and width
            // ceil(400.5) = 401.
            int slotLeft = (int) Math.floor(stroke.minX * canvasW / 100.0f);
            int slotTop = (int) Math.floor(stroke.minY * canvasH / 100.0f);
            float slotW = (float) Math.ceil(stroke.maxX / 100.0f * canvasW);
            float slotH = (float) Math.ceil(stroke.maxY / 100.0f * canvasH);
            // Half the total padding is the left and top margin, including any square-centring
            // space added above.
            int drawX = (int) (slotLeft + padH / 2.0f);
            int drawY = (int) (slotTop + padV / 2.0f);
            String maskPath = null;
            // When mask paths are given they are read by slot index, so a shorter list throws for
            // the later slots.
            if (this.imagePaths != null && !this.imagePaths.isEmpty()) {
                maskPath = this.imagePaths.get(index);
            }
            this.drawSlot(canvas, maskPath, slot, stroke, slotW, slotH, canvasW, canvasH, drawX, drawY, preview, slot.fitInside);
            // Progress rises by 4 per slot from 42; slot 3 reports 54.
            this.reportProgress(index * 4 + 42);
        }
        usedPaths.clear();
    }

    private void drawStickers(Canvas canvas) {
        // Items are visited from the end of the list to the start, and each is drawn from the
        // object that copy returns, after it is rescaled to output size.
        List<TransformableItem> items = this.photoView.getItems();
        canvas.save();
        float scale = this.scaleFactor;
        HashMap<String, Integer> styleCounts = new HashMap<>();
        boolean hasText = false;
        for (int i = items.size() - 1; i >= 0; i--) {
            TransformableItem item = items.get(i).copy(this.context);
            // Example: an item laid out on a 720-wide canvas rendered at 2160 wide gets scaleX 3.
            float scaleX = (float) this.width / item.canvasWidth;
            float scaleY = (float) this.height / item.canvasHeight;
            if (item instanceof StickerLayer) {
                StickerLayer text = (StickerLayer) item;
                // Counts StickerLayer items per note value.
                if (styleCounts.containsKey(text.note)) {
                    int count = styleCounts.get(text.note);
                    styleCounts.put(text.note, count + 1);
                } else {
                    styleCounts.put(text.note, 1);
                }
                text.translateX *= scaleX;
                text.translateY *= scaleY;
                text.canvasWidth = this.width;
                text.canvasHeight = this.height;
                text.loadBitmap();
                text.draw(canvas);
                hasText = true;
            } else if (item instanceof TextSticker) {
                TextSticker sticker = (TextSticker) item;
                // A text sticker with a zero-size box is skipped before any rescaling, so
                // onTouchDown is not called for it.
                if (sticker.boxWidth == 0 || sticker.boxHeight == 0) {
                    continue;
                }
                // Direction-free sizes use the uniform scaleFactor, while positions, paddings and
                // shadow offsets use the per-axis factors.
                sticker.fontSize *= scale;
                sticker.setStrokeWidthFor(sticker.outlineWidth, scale);
                sticker.horizontalPadding *= scaleX;
                sticker.verticalPadding *= scaleY;
                sticker.padding *= scale;
                sticker.shadowDx *= scaleX;
                sticker.shadowDy *= scaleY;
                sticker.textOffsetX *= scale;
                sticker.translateX *= scaleX;
                sticker.translateY *= scaleY;
                sticker.canvasWidth = this.width;
                sticker.canvasHeight = this.height;
                // Layout and font scale must be recomputed from the rescaled fields before tiles
                // are rendered and the matrices are built from them.
                sticker.relayout();
                sticker.updateFontScale(this.width, this.height);
                sticker.renderTilesNow();
                // The three matrices are scaled by scaleX about the point held in mappedPoints[16]
                // and [17], then rotated.
                sticker.baseMatrix.postScale(sticker.scaleX, sticker.scaleX, sticker.mappedPoints[16], sticker.mappedPoints[17]);
                sticker.textMatrix.postScale(sticker.scaleX, sticker.scaleX, sticker.mappedPoints[16], sticker.mappedPoints[17]);
                sticker.backgroundMatrix.postScale(sticker.scaleX, sticker.scaleX, sticker.mappedPoints[16], sticker.mappedPoints[17]);
                sticker.rotate(sticker.rotation);
                float[] center = sticker.getMappedCenter();
                // Moves the drawn centre onto the saved source centre in output pixels. Example:
                // sourceCenter (100, 50), scales 3 and 2, mapped centre (290, 110) give a shift of
                // (10, -10).
                sticker.backgroundMatrix.postTranslate(sticker.sourceCenter[0] * scaleX - center[0], sticker.sourceCenter[1] * scaleY - center[1]);
                sticker.textMatrix.postTranslate(sticker.sourceCenter[0] * scaleX - center[0], sticker.sourceCenter[1] * scaleY - center[1]);
                sticker.draw(canvas);
            }
            item.onTouchDown();
        }
        // The mark's size is 20% of the shorter side, for example 216 for a 1080x1920 output.
        if (this.showWatermark) {
            float markSize = this.width * 0.2f;
            if (this.width > this.height) {
                markSize = this.height * 0.2f;
            }
            Bitmap mark = CollageBitmapLoader.getInstance().decodeScaledResource(this.context, R.drawable.rj, markSize);
            // Rescales so the longer side of the decoded mark equals markSize.
            float ratio = markSize / (mark.getWidth() > mark.getHeight() ? mark.getWidth() : mark.getHeight());
            Bitmap scaledMark = CollageBitmapLoader.getInstance().scaleBitmapUniform(mark, ratio, false);
            float shortSide = this.width > this.height ? (float) this.height : this.width;
            int mode = ResourceConfig.tempIndex;
            // The margin is 2% of the short side in mode 4 or in mode 5 with layout 0, otherwise
            // 4% with layout 0 and 5.5% in every other case; a 1080 short side in layout 1 gives
            // 59.4.
            float margin = shortSide * (mode != 4 && (mode != 5 || this.layoutMode != 0)
                    ? this.layoutMode == 0 ? 0.04f : 0.055f : 0.02f);
            // Anchored to the bottom-right corner, inset by the margin on both axes.
            canvas.drawBitmap(scaledMark, this.width - scaledMark.getWidth() - margin,
                    this.height - scaledMark.getHeight() - margin, null);
            scaledMark.recycle();
        }
        if (hasText) {
            String summary = "";
            for (String style : styleCounts.keySet()) {
                summary = summary + "/" + style + ":" + styleCounts.get(style).intValue();
            }
        }
        canvas.restore();
    }

    /**
     * Single-slot version of the pipeline: builds the masked slot bitmap first, then the full
     * output with frame, slot, stickers and doodles, and saves it.
     */
    private String[] renderSlotFile(CollageItem slot, String imagePath, Stroke stroke, float canvasW, float canvasH,
                                    float areaW, float areaH, float padH, float padV, boolean preview) {
        Bitmap mask;
        if (imagePath != null) {
            // The mask is loaded at the rounded area size, matching the slot bitmap created below.
            mask = CollageBitmapLoader.getInstance().loadMask(imagePath, Math.round(areaW), Math.round(areaH));
        } else {
            mask = null;
        }
        Bitmap slotBitmap = null;
        Bitmap source = null;
        try {
            source = CollageBitmapLoader.getInstance().loadSlotBitmap(slot, Math.round(areaH), Math.round(areaW), preview);
            if (source == null) {
                throw new OutOfMemoryError("oom");
            }
            // Mode 9 uses the loaded bitmap without a filter; mode 8 builds the filter from info
            // and every other mode from the filter set.
            int mode = ResourceConfig.tempIndex;
            if (mode != 9) {
                if (mode == 8) {
                    source = FilterFactory.applyFilter(FilterFactory.createFilterFromInfo(this.context), source, slot);
                } else {
                    source = FilterFactory.applyFilter(FilterFactory.createFilterFromSet(this.context), source, slot);
                }
                if (source == null || source.isRecycled()) {
                    throw new OutOfMemoryError("oom");
                }
            }
            slotBitmap = CollageBitmapLoader.getInstance().createBitmapSafely(Math.round(areaW), Math.round(areaH), ResourceConfig.bitmapConfig);
            if (slotBitmap == null) {
                throw new OutOfMemoryError("oom");
            }
            Canvas slotCanvas = new Canvas(slotBitmap);
            this.drawSlotBitmap(slotCanvas, areaW, areaH, canvasW, canvasH, slot, stroke, source);
            // Same rule as in drawSlotBitmap: the source survives only when the keep policy is on
            // and the mode is 5, 9 or 10.
            boolean keepSource = SourceBitmapPolicy.getInstance().shouldKeep();
            if (!keepSource || (ResourceConfig.tempIndex != 5 && ResourceConfig.tempIndex != 9 && ResourceConfig.tempIndex != 10)) {
                this.recycleBitmap(source);
            }
            if (mask != null) {
                Paint paint = new Paint();
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                slotCanvas.drawBitmap(mask, new Matrix(), paint);
                this.recycleBitmap(mask);
            }
        } catch (OutOfMemoryError oom) {
            this.recycleBitmap(source);
            this.recycleBitmap(slotBitmap);
            throw new OutOfMemoryError("oom");
        }

        // In the square layout-0 case the slot is pulled left and up by the spacing percentage.
        // Example: minX 10, spacing 2, canvasW 1000, padH 40 give 8*10 + 20 = 100, against 120
        // without the shift.
        float spacing = EditState.getInstance().getSpacing();
        float drawX;
        float drawYRaw;
        if (this.layoutMode == 0 && EditState.getInstance().getRatio() == 1.0f
                && EditState.getInstance().getFlagCounter() == 0) {
            drawX = (stroke.minX - spacing) * canvasW / 100.0f + padH / 2.0f;
            drawYRaw = canvasH * (stroke.minY - spacing);
        } else {
            drawX = padH / 2.0f + stroke.minX * canvasW / 100.0f;
            drawYRaw = stroke.minY * canvasH;
        }
        // The y value is held as percent times pixels until here; for example (10 - 2) * 800 / 100
        // = 64 before the top margin is added.
        float drawY = drawYRaw / 100.0f + padV / 2.0f;

        Bitmap output = null;
        String[] result = null;
        try {
            // Progress 25 is reported before the null check, so it is sent even when allocation
            // fails.
            output = CollageBitmapLoader.getInstance().createBitmapSafely(this.width, this.height, ResourceConfig.bitmapConfig);
            this.reportProgress(25);
            if (output == null) {
                throw new OutOfMemoryError("oom");
            }
            Canvas canvas = new Canvas(output);
            canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
            String ext = ".jpg";
            String chosenExt;
            Bitmap.CompressFormat format;
            // Non-PNG modes always get a white base; PNG keeps a transparent base only when the
            // preference is set.
            if (this.outputMode != 1) {
                this.applyOverlay = true;
                format = Bitmap.CompressFormat.JPEG;
                canvas.drawColor(Color.WHITE);
                chosenExt = ".jpg";
            } else {
                if (!this.hasTransparentPref()) {
                    this.applyOverlay = true;
                    canvas.drawColor(Color.WHITE);
                } else {
                    this.applyOverlay = false;
                }
                chosenExt = ".png";
                format = Bitmap.CompressFormat.PNG;
            }
            // Previews are always JPEG with a .jpg name; the chosen extension is used only for
            // final output.
            if (preview) {
                format = Bitmap.CompressFormat.JPEG;
            } else {
                ext = chosenExt;
            }
            this.reportProgress(26);
            // With the keep policy on, the still-live source becomes the blur preview for style 2;
            // otherwise null makes that style decode from a path.
            if (!this.skipStripDraw) {
                this.drawFrameStrips(canvas, !SourceBitmapPolicy.getInstance().shouldKeep() ? null : source);
            }
            // Drawn after the frame so the photo sits above the background, and before stickers
            // and doodles so they sit above it.
            canvas.drawBitmap(slotBitmap, drawX, drawY, null);
            this.recycleBitmap(slotBitmap);
            this.drawStickers(canvas);
            this.drawDoodles(canvas);
            result = this.saveBitmap(output, format, ext, preview);
            // Only a successful save in mode 2 calls logSaveEvent with the slot's original path.
            if (result[0].equals("0") && this.outputMode == 2) {
                this.logSaveEvent(slot.path, result[1]);
            }
            this.reportProgress(90);
            return result;
        } catch (OutOfMemoryError | Exception e) {
            this.deleteResultFile(result);
            this.recycleBitmap(output);
            throw new OutOfMemoryError("oom");
        }
    }

    /**
     * Chooses the directory, falls back to the default one when the first is neither writable nor
     * creatable, and writes PhotoCollage_<millis><ext>. The bitmap is recycled on every return
     * except a null stream, so callers must not use it afterwards.
     */
    private String[] saveBitmap(Bitmap bitmap, Bitmap.CompressFormat format, String ext, boolean preview) {
        Calendar now = Calendar.getInstance();
        String dir;
        // Final output in mode 9 or 10 goes under the cloud directory plus that mode's path;
        // previews always go to the preview directory.
        if (!preview) {
            int mode = ResourceConfig.tempIndex;
            if (mode == 9) {
                dir = FilterConfig.getInstance().getCloudDir(this.context) + FilterConfig.getInstance().getSecondaryPath();
            } else if (mode == 10) {
                dir = FilterConfig.getInstance().getCloudDir(this.context) + FilterConfig.getInstance().getThirdPath();
            } else {
                dir = BaseCollage.getSaveDirectory(this.context);
            }
        } else {
            dir = BaseCollage.getPreviewDir(this.context);
        }
        File file = new File(dir);
        // The fallback is stored as the new save directory, so later saves start there.
        if (!FileUtil.isWritableDirectory(dir) && !FileUtil.canCreateDirectory(dir)) {
            dir = StorageDirs.getDefaultDirectory();
            if (!FileUtil.isWritableDirectory(dir) && !FileUtil.canCreateDirectory(dir)) {
                this.recycleBitmap(bitmap);
                return new String[]{"2", dir};
            }
            BaseCollage.setSaveDirectory(this.context, dir);
        }
        this.reportProgress(81);
        try {
            String separator = File.separator;
            // createUniqueFile returns null on failure, which triggers one retry in the default
            // directory before giving up with status "1".
            String outPath = FileUtil.createUniqueFile(dir + separator + "PhotoCollage_" + now.getTimeInMillis() + ext);
            if (outPath == null) {
                String fallbackDir = StorageDirs.getDefaultDirectory();
                outPath = FileUtil.createUniqueFile(fallbackDir + separator + "PhotoCollage_" + now.getTimeInMillis() + ext);
                if (outPath == null) {
                    this.recycleBitmap(bitmap);
                    return new String[]{"1", file.getAbsolutePath()};
                }
                BaseCollage.setSaveDirectory(this.context, fallbackDir);
            }
            // A "1" result carries the path of the first chosen directory, even if a fallback was
            // tried.
            OutputStream stream = FileUtil.openOutputStream(outPath);
            if (stream == null) {
                return new String[]{"1", file.getAbsolutePath()};
            }
            this.reportProgress(85);
            // Quality 100; PNG output is lossless and ignores the value.
            bitmap.compress(format, 100, stream);
            this.reportProgress(90);
            if (stream != null) {
                stream.flush();
                stream.close();
            }
            this.reportProgress(92);
            // Success returns "0" with the full file path, which deleteResultFile and the
            // post-save calls use.
            this.recycleBitmap(bitmap);
            return new String[]{"0", outPath};
        } catch (IOException e) {
            this.recycleBitmap(bitmap);
            return new String[]{"2", ""};
        }
    }

    /**
     * A null path leaves the current background untouched; prefixed paths are decoded through
     * FileUtils after the prefix is removed, others by BitmapDecoder at ARGB_8888, both given the
     * canvas width and height.
     */
    private void loadBackgroundImage(String backgroundPath) {
        if (backgroundPath == null) return;
        if (FileUtils.hasPrefix(backgroundPath)) {
            this.background = FileUtils.decodeScaled(this.context,
                    FileUtils.removePrefix(backgroundPath), this.width, this.height);
        } else {
            this.background = BitmapDecoder.decodeBitmap(backgroundPath,
                    this.width, this.height, Bitmap.Config.ARGB_8888);
        }
        if (this.background == null) {
            throw new OutOfMemoryError("oom");
        }
    }

    /**
     * The decoded file is scaled by pixelScale before the tile counts are set, so the counts match
     * the drawn tile size.
     */
    private void loadBackgroundFile(String backgroundPath) {
        if (backgroundPath == null) return;
        this.background = CollageBitmapLoader.getInstance().decodeFile(this.context, backgroundPath,
                new BitmapFactory.Options(), this.background);
        if (this.background == null) {
            throw new OutOfMemoryError("oom");
        }
        this.background = CollageBitmapLoader.getInstance().scaleBitmapUniform(this.background, this.pixelScale, false);
        // Ceiling division: a 1000-wide canvas with 300-wide tiles gives 1000 % 300 = 100, so 3 +
        // 1 = 4 columns.
        this.tileCols = this.width % this.background.getWidth() != 0
                ? this.width / this.background.getWidth() + 1
                : this.width / this.background.getWidth();
        this.tileRows = this.height % this.background.getHeight() != 0
                ? this.height / this.background.getHeight() + 1
                : this.height / this.background.getHeight();
    }

    /**
     * Tiled mode covers the canvas from the top-left using the stored counts; otherwise the
     * background is drawn once at the origin.
     */
    public void drawBackgroundTiles(Canvas canvas, boolean tiled) {
        if (tiled) {
            // Matching the canvas density stops drawBitmap from rescaling tiles by a density
            // ratio, so tiles sit exactly one tile width apart.
            this.background.setDensity(canvas.getDensity());
            for (int row = 0; row < this.tileRows; ++row) {
                for (int col = 0; col < this.tileCols; ++col) {
                    canvas.drawBitmap(this.background, (float) (col * this.background.getWidth()), (float) (row * this.background.getHeight()), null);
                }
            }
        } else {
            canvas.drawBitmap(this.background, 0.0f, 0.0f, null);
        }
    }

    //setter
    public void setSelection(boolean skipStripDraw, int templateId, String backgroundPath, List<Integer> selectedIds) {
        // Overwrites the strip-skip flag, which renderSingleSlot may still set to true at render
        // time.
        this.skipStripDraw = skipStripDraw;
        this.templateId = templateId;
        this.backgroundPath = backgroundPath;
        this.selectedIds = selectedIds;
    }

    //setter
    public void setPadding(float paddingV, float paddingH, float scale) {
        // Vertical padding comes first in the argument list.
        this.paddingV = paddingV;
        this.paddingH = paddingH;
        this.scaleFactor = scale;
        Resources res = this.context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        // Only the numerator is truncated to an int. Example: widthPixels 1080, scale 2, density 3
        // give 2160 / 3840 = 0.5625.
        this.pixelScale = (int) ((float) metrics.widthPixels * scale) / (res.getDisplayMetrics().density * 1280.0f);
    }

    public void setKeepAspect(boolean keepAspect) {
        this.keepAspect = keepAspect;
    }

    public void setFrameStyle(int layoutMode, int frameStyle, int frameType, int frameIndex) {
        this.layoutMode = layoutMode;
        this.frameStyle = frameStyle;
        this.frameType = frameType;
        this.frameIndex = frameIndex;
    }

    public void setImagePaths(List<String> imagePaths) {
        this.imagePaths = imagePaths;
    }

    public void setShowWatermark(boolean showWatermark) {
        this.showWatermark = showWatermark;
    }

    /**
     * Same pixelScale formula as setPadding, without changing the padding.
     */
    public void setScale(float scale) {
        this.scaleFactor = scale;
        Resources res = this.context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        this.pixelScale = (int) ((float) metrics.widthPixels * scale) / (res.getDisplayMetrics().density * 1280.0f);
    }

    /**
     * true takes the file path, scaled and counted for tiling; false decodes one canvas-size image
     * and leaves the tile counts unchanged.
     */
    public void loadBackground(String backgroundPath, boolean isFile) {
        if (isFile) {
            this.loadBackgroundFile(backgroundPath);
        } else {
            this.loadBackgroundImage(backgroundPath);
        }
    }

    /**
     * Final output, not a preview.
     */
    public String[] render() {
        return this.renderCollage(false);
    }

    // renders the whole collage and saves it
    public String[] renderCollage(boolean isPreview) {
        String[] result = null;
        Bitmap canvasBitmap = null;

        // The single-slot path has its own cleanup and is not wrapped by the catch below.
        if (ResourceConfig.tempIndex == 5) {
            result = this.renderSingleSlot(isPreview);
        } else {
            try {
                // Progress 25 is reported before the null check, as in renderSlotFile.
                canvasBitmap = CollageBitmapLoader.getInstance().createBitmapSafely(this.width, this.height, ResourceConfig.bitmapConfig);
                this.reportProgress(25);
                if (canvasBitmap == null) throw new OutOfMemoryError("oom");

                Canvas canvas = new Canvas(canvasBitmap);
                String ext = ".jpg";
                Bitmap.CompressFormat format;

                //white background unless transparent output is allowed
                if (this.outputMode == 1) {
                    if (!this.hasTransparentPref()) {
                        this.applyOverlay = true;
                        canvas.drawColor(Color.WHITE);
                    } else {
                        this.applyOverlay = false;
                    }
                    ext = ".png";
                    format = Bitmap.CompressFormat.PNG;
                } else {
                    this.applyOverlay = true;
                    format = Bitmap.CompressFormat.JPEG;
                    canvas.drawColor(Color.WHITE);
                }

                // Previews are always saved as .jpg JPEG, whatever the output mode.
                if (isPreview) {
                    ext = ".jpg";
                    format = Bitmap.CompressFormat.JPEG;
                }

                this.reportProgress(26);

                //frame
                if (!this.skipStripDraw) {
                    this.drawFrameStrips(canvas, null);
                }

                // photo slots
                this.drawAllSlots(canvas, isPreview);

                // Stickers and the watermark go above the slots, and doodles above them.
                this.drawStickers(canvas);

                this.drawDoodles(canvas);

                //save image
                result = this.saveBitmap(canvasBitmap, format, ext, isPreview);
                // Only a successful save in mode 2 calls reportOutputPath with the written file.
                if (result[0].equals("0") && this.outputMode == 2) {
                    this.reportOutputPath(result[1]);
                }

                this.reportProgress(90);
            } catch (OutOfMemoryError oom) {
                //remove the partial output
                this.deleteResultFile(result);
                // result is still null unless saveBitmap returned, so earlier failures delete
                // nothing; only OutOfMemoryError is caught here.
                if (canvasBitmap != null && !canvasBitmap.isRecycled()) {
                    canvasBitmap.recycle();
                }
                throw new OutOfMemoryError("oom");
            }
        }
        return result;
    }

    /**
     * extraArgs is read only when templateStyle is -20 and then needs two values; the call with
     * (1, 0) passes none and takes the colour branch.
     */
    private void loadFrameBitmaps(int layoutMode, int templateStyle, int... extraArgs) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;

            Resources res = this.context.getResources();
            float density = res.getDisplayMetrics().density;

            // Below density 1 the resources are decoded at their own size; otherwise they are
            // decoded to the canvas width.
            if (density < 1.0f) {
                this.startStrip = CollageBitmapLoader.getInstance().decodeResource(this.context.getResources(), R.drawable.f5, options);
                this.endStrip = CollageBitmapLoader.getInstance().decodeResource(this.context.getResources(), R.drawable.f3, options);
                this.middleStrip = CollageBitmapLoader.getInstance().decodeResource(this.context.getResources(), R.drawable.f4, options);
            } else {
                this.startStrip = CollageBitmapLoader.getInstance().decodeResourceToWidth(this.context, R.drawable.f5, this.width, this.startStrip);
                this.endStrip = CollageBitmapLoader.getInstance().decodeResourceToWidth(this.context, R.drawable.f3, this.width, this.endStrip);
                this.middleStrip = CollageBitmapLoader.getInstance().decodeResourceToWidth(this.context, R.drawable.f4, this.width, this.middleStrip);
            }

            if (this.startStrip == null || this.endStrip == null || this.middleStrip == null) {
                throw new OutOfMemoryError("oom");
            }

            // The colour branch makes a tile the size of the start strip and fills it with
            // templateStyle as an ARGB colour.
            if (templateStyle != -20) {
                this.background = CollageBitmapLoader.getInstance().createBitmapSafely(this.startStrip.getWidth(), this.startStrip.getHeight(), Bitmap.Config.ARGB_8888);
                if (this.background == null) {
                    throw new OutOfMemoryError("oom");
                }
                Canvas bgCanvas = new Canvas(this.background);
                bgCanvas.drawColor(templateStyle);
                bgCanvas.save();
            } else {
                // A first index outside 2 to the table's last row is replaced by row 2, column 0.
                if (extraArgs[0] < 2 || extraArgs[0] > Textures.ids.length - 1) {
                    extraArgs[0] = 2;
                    extraArgs[1] = 0;
                }
                int frameBg = Textures.ids[extraArgs[0]][extraArgs[1]];
                this.background = CollageBitmapLoader.getInstance().decodeResource(this.context.getResources(), frameBg, options);
            }

            // A failed texture decode falls back to Textures.ids[1][0] before giving up.
            if (this.background == null) {
                int fallbackBg = Textures.ids[1][0];
                this.background = CollageBitmapLoader.getInstance().decodeResource(this.context.getResources(), fallbackBg, options, this.background);
            }
            if (this.background == null) {
                throw new OutOfMemoryError("oom");
            }

            // The tile is scaled by pixelScale, so the tile counts below depend on setPadding or
            // setScale having run.
            this.background = CollageBitmapLoader.getInstance().scaleBitmapUniform(this.background, this.pixelScale, false);
            if (this.background == null) {
                throw new OutOfMemoryError("oom");
            }

            // Landscape measures the strips against the canvas width, because they are rotated to
            // run horizontally afterwards.
            if (this.width > this.height) {
                this.tileCols = this.width % this.background.getWidth() != 0
                        ? this.width / this.background.getWidth() + 1
                        : this.width / this.background.getWidth();
                this.tileRows = this.height % this.background.getHeight() != 0
                        ? this.height / this.background.getHeight() + 1
                        : this.height / this.background.getHeight();

                // Example: 1600x800 canvas, 200-wide strips with 100-high start and end and
                // 50-high middle: ratio 4, scaled length 400, 200 left, so 4 middles.
                float scaleRatio = (float) this.height / this.startStrip.getWidth();
                float scaledHeight = (float) this.width / scaleRatio;
                int scaledHeightInt = Math.round(scaledHeight);
                int availableHeight = scaledHeightInt - this.startStrip.getHeight() - this.endStrip.getHeight();

                if (availableHeight % this.middleStrip.getHeight() != 0) {
                    this.stripCount = availableHeight / this.middleStrip.getHeight() + 1;
                } else {
                    this.stripCount = availableHeight / this.middleStrip.getHeight();
                }

                // A negative remainder also ends here: -80 gives -80 / 50 + 1 = 0, which becomes
                // 1.
                if (this.stripCount == 0) this.stripCount = 1;

                // Rotating by -90 turns the vertical strips horizontal, matching the left-to-right
                // chain in drawFrameStrips.
                this.startStrip = CollageBitmapLoader.getInstance().rotateBitmap(this.startStrip, -90);
                this.middleStrip = CollageBitmapLoader.getInstance().rotateBitmap(this.middleStrip, -90);
                this.endStrip = CollageBitmapLoader.getInstance().rotateBitmap(this.endStrip, -90);
            } else {
                this.tileCols = this.width % this.background.getWidth() != 0
                        ? this.width / this.background.getWidth() + 1
                        : this.width / this.background.getWidth();
                this.tileRows = this.height % this.background.getHeight() != 0
                        ? this.height / this.background.getHeight() + 1
                        : this.height / this.background.getHeight();

                // Portrait example: 800x1600 canvas with the same strips gives ratio 4, scaled
                // height 400, 200 available, so 4 middles.
                float scaleRatio = (float) this.width / this.startStrip.getWidth();
                float scaledHeight = (float) this.height / scaleRatio;
                int scaledHeightInt = Math.round(scaledHeight);
                int availableHeight = scaledHeightInt - this.startStrip.getHeight() - this.endStrip.getHeight();

                if (availableHeight % this.middleStrip.getHeight() != 0) {
                    this.stripCount = availableHeight / this.middleStrip.getHeight() + 1;
                } else {
                    this.stripCount = availableHeight / this.middleStrip.getHeight();
                }

                if (this.stripCount == 0) this.stripCount = 1;
            }

            this.reportProgress(20);
        } catch (OutOfMemoryError oom) {
            this.recycleBitmap(this.startStrip);
            this.recycleBitmap(this.middleStrip);
            this.recycleBitmap(this.endStrip);
            this.recycleBitmap(this.background);
            throw new OutOfMemoryError("oom");
        }
    }

    /**
     * Does nothing on API level ECLAIR or lower; otherwise passes the source and output paths to
     * copyExifTags.
     */
    public void logSaveEvent(String sourcePath, String outputPath) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR) return;
        TouchHelper helper = TouchHelper.getInstance();
        helper.copyExifTags(sourcePath, outputPath);
    }

    /**
     * Does nothing on API level ECLAIR or lower; otherwise passes the written file to
     * stampDateTime.
     */
    public void reportOutputPath(String path) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ECLAIR) return;
        TouchHelper helper = TouchHelper.getInstance();
        helper.stampDateTime(path);
    }
}
