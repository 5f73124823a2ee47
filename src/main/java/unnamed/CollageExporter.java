/*
 * Renders the current collage into an off-screen bitmap at a chosen output width and writes it as
 * a PNG or JPEG file on a background thread. execute() starts the thread, which calls
 * exportCollage and doExport to find a writable folder and a unique file name. drawItems then
 * paints the background, each sticker, bordered image and text layer rescaled from the on-screen
 * container to the output size, the doodles and possibly a logo. Shared fields carry the canvas
 * size, tile scale and current background bitmap from drawItems to the background helpers, so
 * drawItems must set them before drawBackground runs. An OutOfMemoryError makes execute step the
 * output width down a fixed ladder, and every other outcome becomes a handler message.
 */
package unnamed;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Message;
import android.view.ViewGroup;

import collage.maker.photoeditor.R;

import com.lanlavo.base.common.BackgroundTiles;
import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.view.PhotoView;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class CollageExporter extends AsyncJob {

    /**
     * Output canvas size in pixels, set by drawItems before the background is drawn; the tile
     * counts and the cover scaling in drawBackgroundBitmap are computed against these values.
     */
    private int canvasWidth;
    private int canvasHeight;
    /**
     * Host whose container layout params give the on-screen collage size that the export width is
     * scaled from.
     */
    private CollageController photoHost;
    /**
     * Background bitmap currently being drawn; each loader replaces it, and drawBackground
     * recycles it after use.
     */
    private Bitmap bitmap;
    /**
     * Tile columns and rows needed to cover the canvas, found by rounding canvas size divided by
     * tile size up.
     */
    private int tilesAcross;
    private int tilesDown;
    /**
     * Factor applied to background tiles, derived in drawItems from the screen width and the
     * export scale.
     */
    private float scale;
    /**
     * Holds -1 until drawItems copies getTilt() into it; drawBackground reloads the tiles with
     * index 1 when it is still -1.
     */
    private int backgroundIndex = -1;
    private int backgroundColor;
    private int tileStyle;
    private int tileVariant;

    /**
     * Only stores references; nothing is read or drawn until execute() runs.
     */
    public CollageExporter(Activity activity, CollageItem[] items, ActivityMessageHandler handler, PhotoView layoutView, CollageController collageActivity, DoodleView doodleView) {
        this.activity = activity;
        this.items = items;
        this.handler = handler;
        this.photoView = layoutView;
        this.photoHost = collageActivity;
        this.doodleView = doodleView;
    }

    /**
     * Decodes the image at uri, scales it by scale and computes how many copies tile the canvas. A
     * null decode is turned into an OutOfMemoryError so the width ladder in execute takes over.
     */
    private void loadTiledBitmap(String uri) {
        if (uri == null) {
            return;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        this.bitmap = CollageBitmapLoader.getInstance().decodeFile(this.activity, uri, options, this.bitmap);
        if (this.bitmap == null) {
            throw new OutOfMemoryError("oom");
        }
        this.bitmap = CollageBitmapLoader.getInstance().scaleBitmapUniform(this.bitmap, this.scale, false);
        // Ceiling division: a 1000 px canvas with 300 px tiles gives 1000 / 300 = 3 with remainder
        // 100, so 4 columns.
        this.tilesAcross = this.canvasWidth % this.bitmap.getWidth() != 0
                ? (this.canvasWidth / this.bitmap.getWidth()) + 1 : this.canvasWidth / this.bitmap.getWidth();
        this.tilesDown = this.canvasHeight % this.bitmap.getHeight() != 0
                ? (this.canvasHeight / this.bitmap.getHeight()) + 1 : this.canvasHeight / this.bitmap.getHeight();
    }

    /**
     * Decodes the image at uri bounded by the canvas size for the cover-scaled background; unlike
     * the tiled loader it sets no tile counts.
     */
    private void loadScaledBitmap(String uri) {
        if (uri == null) {
            return;
        }
        // A uri carrying the FileUtils prefix has it stripped and is decoded through FileUtils;
        // anything else goes to BitmapDecoder as ARGB_8888.
        if (FileUtils.hasPrefix(uri)) {
            this.bitmap = FileUtils.decodeScaled(this.activity, FileUtils.removePrefix(uri), this.canvasWidth, this.canvasHeight);
        } else {
            this.bitmap = BitmapDecoder.decodeBitmap(uri, this.canvasWidth, this.canvasHeight, Bitmap.Config.ARGB_8888);
        }
        if (this.bitmap == null) {
            throw new OutOfMemoryError("oom");
        }
    }

    /**
     * Always a first pass, so doExport starts from the saved directory.
     */
    private String[] exportCollage(int size, int format) {
        return doExport(size, format, false);
    }

    /**
     * Returns a status pair: {"0", path} on success, {"1", folder} when no file could be created
     * or opened, {"2", folder} when no writable folder was found, {"3", ""} when storage is full
     * and {"-1", ""} for other exceptions. An OutOfMemoryError is rethrown after the partial file
     * is deleted.
     */
    private String[] doExport(int size, int format, boolean isSecondPass) {
        String outputPath = null;
        Bitmap bmp = null;
        try {
            Calendar cal = Calendar.getInstance();
            String folderPath = BaseCollage.getSaveDirectory(this.activity);
            // A second pass starts from the fallback directory instead of the saved one.
            if (isSecondPass) {
                folderPath = BaseCollage.getFallbackDirectory(this.activity);
            }
            File folder1 = new File(folderPath);
            // If the chosen folder is neither writable nor creatable, the default storage
            // directory is tried and stored as the new save directory when it can be used.
            if (!FileUtil.isWritableDirectory(folderPath) && !FileUtil.canCreateDirectory(folderPath)) {
                folderPath = StorageDirs.getDefaultDirectory();
                if (FileUtil.isWritableDirectory(folderPath)) {
                    BaseCollage.setSaveDirectory(this.activity, folderPath);
                } else if (FileUtil.canCreateDirectory(folderPath)) {
                    BaseCollage.setSaveDirectory(this.activity, folderPath);
                } else {
                    recycleBitmap(null);
                    return new String[]{"2", folderPath};
                }
            }
            reportProgress(20);
            String extension;
            Bitmap.CompressFormat compressFormat;
            // Format 1 writes PNG; any other value writes JPEG.
            if (format == 1) {
                extension = ".png";
                compressFormat = Bitmap.CompressFormat.PNG;
            } else {
                extension = ".jpg";
                compressFormat = Bitmap.CompressFormat.JPEG;
            }
            reportProgress(25);
            // The millisecond timestamp keeps names apart between exports; createUniqueFile
            // returns null when it cannot create the file.
            String fileName = folderPath + File.separator + "PhotoCollage_" + cal.getTimeInMillis() + extension;
            String outputPath2 = FileUtil.createUniqueFile(fileName);
            // On failure the same name is tried in the default directory, which becomes the saved
            // directory if that works.
            if (outputPath2 == null) {
                String defaultDir = StorageDirs.getDefaultDirectory();
                String defaultFileName = defaultDir + File.separator + "PhotoCollage_" + cal.getTimeInMillis() + extension;
                outputPath2 = FileUtil.createUniqueFile(defaultFileName);
                if (outputPath2 == null) {
                    recycleBitmap(null);
                    return new String[]{"1", folder1.getAbsolutePath()};
                }
                BaseCollage.setSaveDirectory(this.activity, defaultDir);
            }
            outputPath = outputPath2;
            OutputStream outputStream = FileUtil.openOutputStream(outputPath);
            if (outputStream == null) {
                return new String[]{"1", folder1.getAbsolutePath()};
            }
            reportProgress(30);
            // The export keeps the on-screen aspect ratio: with size 1080 and a 720 x 960
            // container, density is 1.5 and the bitmap is 1080 x 1440.
            ViewGroup.LayoutParams framesHost = this.photoHost.container.getLayoutParams();
            float density = (float) size / framesHost.width;
            int height2 = (int) (framesHost.height * density);
            bmp = CollageBitmapLoader.getInstance().createBitmapSafely(size, height2, ResourceConfig.bitmapConfig);
            // A failed allocation removes the empty output file before raising OutOfMemoryError.
            if (bmp == null) {
                if (outputStream != null) {
                    outputStream.close();
                }
                deleteFile(outputPath);
                throw new OutOfMemoryError("OOM");
            }
            reportProgress(32);
            drawItems(density, size, height2, bmp);
            reportProgress(40);
            // Quality 100 gives the best JPEG; PNG is lossless and ignores the quality value.
            bmp.compress(compressFormat, 100, outputStream);
            reportProgress(80);
            outputStream.flush();
            outputStream.close();
            reportProgress(85);
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            reportProgress(90);
            // Format 2 is written as JPEG too, and its path is then handed to openFile.
            if (format == 2) {
                openFile(outputPath);
            }
            return new String[]{"0", outputPath};
        } catch (OutOfMemoryError oom) {
            deleteFile(outputPath);
            throw new OutOfMemoryError("oom");
        } catch (Exception e) {
            if (bmp != null && !bmp.isRecycled()) {
                bmp.recycle();
            }
            this.handler.sendEmptyMessage(44053);
            // The "" + prefix turns a null message into the text "null", so contains() cannot
            // throw.
            if (("" + e.getMessage()).contains("No space")) {
                return new String[]{"3", ""};
            }
            ErrorReporter.report(this.activity, this.resultHandler, e, "FreeP/4");
            return new String[]{"-1", ""};
        }
    }

    /**
     * Paints the whole collage into bitmap, where scale maps screen pixels to output pixels. It
     * first stores the canvas size, tile scale and background settings in fields, because
     * drawBackground and the tile loaders read them, then draws background, layers, doodles and
     * finally the optional logo on top.
     */
    private void drawItems(float scale, int width, int height, Bitmap bitmap) {
        Canvas canvas = new Canvas(bitmap);
        // Anti-aliasing, bitmap filtering and dithering are on for everything drawn on this canvas.
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
        EditState saveState = EditState.getInstance();
        this.canvasWidth = width;
        this.canvasHeight = height;
        // Only the numerator is truncated: widthPixels 1080, scale 2.0 and density 3.0 give 2160 /
        // 3840 = 0.5625.
        this.scale = (int) (this.activity.getResources().getDisplayMetrics().widthPixels * scale)
                / (this.activity.getResources().getDisplayMetrics().density * 1280.0F);
        this.backgroundIndex = saveState.getTilt();
        this.backgroundColor = saveState.getColorValue();
        this.tileStyle = saveState.getTextureRow();
        this.tileVariant = saveState.getTextureColumn();
        drawBackground(canvas);
        reportProgress(35);
        List<TransformableItem> items = this.photoView.getItems();
        NinePatchDrawable frame = (NinePatchDrawable) this.activity.getResources().getDrawable(R.drawable.q4);
        HashMap<String, Integer> map = new HashMap<>();
        boolean hasFrames = false;
        // Walks from the last item to the first, so the item at index 0 is painted last and ends
        // up on top; each layer's fields are rescaled on the object returned by copy().
        for (int i = items.size() - 1; i >= 0; i--) {
            TransformableItem item = items.get(i).copy(this.activity);
            if (item instanceof StickerLayer) {
                StickerLayer layer = (StickerLayer) item;
                if (map.containsKey(layer.note)) {
                    int count = map.get(layer.note);
                    map.put(layer.note, count + 1);
                } else {
                    map.put(layer.note, 1);
                }
                // Positions are in screen pixels, so they are multiplied by scale; the layer then
                // loads and draws its own bitmap against the output canvas size.
                layer.translateX *= scale;
                layer.translateY *= scale;
                layer.canvasWidth = width;
                layer.canvasHeight = height;
                layer.loadBitmap();
                layer.draw(canvas);
                hasFrames = true;
            } else if (item instanceof BorderedImageSticker) {
                // Requests the sticker bitmap at its size minus the stroke allowance, multiplied
                // by scale; a null result skips the item.
                Bitmap d = CollageBitmapLoader.getInstance().getStickerBitmap(item.photoPath,
                        (int) ((item.zOrder - item.scaleX * 4.0 * item.strokeScale) * scale),
                        (int) ((item.layerIndex - item.scaleX * 4.0 * item.strokeScale) * scale));
                if (d == null) {
                    continue;
                }
                if (MemoryProbe.getInstance().isEnabled()) {
                    // Probe allocation, released right away
                    Bitmap probe = Bitmap.createBitmap(d.getWidth() * 2, d.getHeight(), Bitmap.Config.ARGB_8888);
                    if (probe != null) {
                        probe.recycle();
                    }
                }
                int heightScaled = d.getWidth();
                Bitmap filtered;
                // ResourceConfig.tempIndex selects which filter is built; both paths apply it to d
                // with the item's owner value.
                if (ResourceConfig.tempIndex == 8) {
                    filtered = FilterFactory.applyFilter(FilterFactory.createFilterFromInfo(this.activity), d, ((BorderedImageSticker) item).owner);
                } else {
                    filtered = FilterFactory.applyFilter(FilterFactory.createFilterFromSet(this.activity), d, ((BorderedImageSticker) item).owner);
                }
                if (filtered == null || filtered.isRecycled()) {
                    continue;
                }
                int outputSize = filtered.getWidth();
                // If filtering returned a narrower bitmap, it is scaled back up to d's width: 400
                // px against 800 px gives factor 2.0.
                if (outputSize < heightScaled) {
                    filtered = CollageBitmapLoader.getInstance().scaleBitmapUniform(filtered, (float) heightScaled / outputSize, false);
                    if (filtered == null || filtered.isRecycled()) {
                        continue;
                    }
                }
                float strokeScale = item.strokeScale;
                BorderedImageSticker localBorderedImageSticker = (BorderedImageSticker) item;
                localBorderedImageSticker.useFrame = true;
                // The frame stroke is scaled to the output, and the item's stroke is that value
                // times its own scaleX before it reaches setStrokeWidth.
                float scaledStroke = strokeScale * scale;
                item.strokeScale = item.scaleX * scaledStroke;
                localBorderedImageSticker.frameStrokeScale = scaledStroke;
                localBorderedImageSticker.frameWidth *= scale;
                localBorderedImageSticker.frameHeight *= scale;
                // The nine-patch scale is the larger of the width and height ratios between image
                // and scaled frame: a 600 x 400 image in a 300 x 400 frame gives 2.0 and 1.0, so
                // 2.0.
                float w = filtered.getWidth() / localBorderedImageSticker.frameWidth;
                float h = filtered.getHeight() / localBorderedImageSticker.frameHeight;
                if (w > h) {
                    localBorderedImageSticker.ninePatchScale = w;
                } else {
                    localBorderedImageSticker.ninePatchScale = h;
                }
                item.canvasHeight = height;
                item.canvasWidth = width;
                item.translateX *= scale;
                item.translateY *= scale;
                // Frame, density, stroke and filtered bitmap are all set before draw() paints the
                // sticker.
                localBorderedImageSticker.setNinePatch(frame);
                localBorderedImageSticker.updateDensity(this.activity.getResources().getDisplayMetrics().densityDpi, true);
                localBorderedImageSticker.setStrokeWidth(item.strokeScale);
                localBorderedImageSticker.setBitmap(filtered, true);
                localBorderedImageSticker.draw(canvas);
            } else {
                // Any item that is neither kind of sticker is cast to TextSticker; its font,
                // padding, shadow offsets and canvas are scaled before relayout() rebuilds its
                // layout.
                TextSticker text = (TextSticker) item;
                text.fontSize *= scale;
                text.setStrokeWidthFor(text.outlineWidth, scale);
                text.verticalPadding *= scale;
                text.horizontalPadding *= scale;
                text.padding *= scale;
                text.shadowDx *= scale;
                text.shadowDy *= scale;
                text.textOffsetX *= scale;
                text.canvasHeight = (int) (text.canvasHeight * scale);
                text.canvasWidth = (int) (text.canvasWidth * scale);
                text.relayout();
                // The font scale uses the longer side against 1280 dp: a 1080 x 1440 export at
                // density 3.0 gives 1440 / 3840 = 0.375.
                if (width > height) {
                    text.setFontScale(width / (this.activity.getResources().getDisplayMetrics().density * 1280.0F));
                } else {
                    text.setFontScale(height / (this.activity.getResources().getDisplayMetrics().density * 1280.0F));
                }
                text.renderTilesNow();
                // All three matrices get the same scaleX zoom about one pivot so text, background
                // and base stay aligned, and only then is the rotation applied.
                text.baseMatrix.postScale(text.scaleX, text.scaleX, text.mappedPoints[16], text.mappedPoints[17]);
                text.textMatrix.postScale(text.scaleX, text.scaleX, text.mappedPoints[16], text.mappedPoints[17]);
                text.backgroundMatrix.postScale(text.scaleX, text.scaleX, text.mappedPoints[16], text.mappedPoints[17]);
                text.rotate(item.rotation);
                float[] fy = text.getMappedCenter();
                // Shifts text and background so the point from getMappedCenter() lands on
                // sourceCenter scaled to the output.
                text.backgroundMatrix.postTranslate(text.sourceCenter[0] * scale - fy[0], text.sourceCenter[1] * scale - fy[1]);
                text.textMatrix.postTranslate(text.sourceCenter[0] * scale - fy[0], text.sourceCenter[1] * scale - fy[1]);
                boolean shadow = text.shadowEnabled;
                int fg = text.fillColor;
                int bg = text.textColor;
                int stroke = text.renderMode;
                text.draw(canvas);
            }
            item.onTouchDown();
        }
        // Doodles are painted after all layers, so they sit above them.
        drawDoodles(canvas, scale);
        if (hasFrames) {
            String s = "";
            for (String key : map.keySet()) {
                s = s + "/" + key + ":" + map.get(key).intValue();
            }
        }
        // The logo is only added when the activity does not skip ads and shouldShowWatermark()
        // allows it.
        if (!((CollageActivity) this.activity).isSkipAds() && shouldShowWatermark()) {
            float canvasW = width;
            // The logo's longer side is 20% of the canvas's shorter side, placed bottom-right with
            // a margin of 2% of that side: on 1080 x 1440 that is 216 px with a 21.6 px margin.
            float baseScale = canvasW * 0.2F;
            if (width > height) {
                baseScale = height * 0.2F;
            }
            Bitmap logo = CollageBitmapLoader.getInstance().decodeScaledResource(this.activity, R.drawable.rj, baseScale);
            int maxSize = logo.getWidth() > logo.getHeight() ? logo.getWidth() : logo.getHeight();
            // The uniform scale fits the logo's longer side exactly to baseScale.
            Bitmap scaledLogo = CollageBitmapLoader.getInstance().scaleBitmapUniform(logo, baseScale / maxSize, false);
            float fm = width > height ? height : canvasW;
            float left = width - scaledLogo.getWidth();
            float margin = fm * 0.02F;
            canvas.drawBitmap(scaledLogo, left - margin, height - scaledLogo.getHeight() - margin, null);
            scaledLogo.recycle();
        }
    }

    /**
     * Background type 1 draws a solid color, or tiles when the color is -20. Type 4 tiles an image,
     * types 3 and 5 scale one to fill the canvas, and other types leave the background undrawn.
     * Each branch recycles the background bitmap after drawing it.
     */
    private void drawBackground(Canvas canvas) {
        int backgroundType = EditState.getInstance().getBackgroundType();
        if (backgroundType == 1) {
            int color = this.backgroundColor;
            if (color != -20) {
                canvas.drawColor(color);
            } else {
                // Tiles come from the style row and variant copied from EditState.
                loadBackgroundTiles(this.backgroundIndex, color, this.tileStyle, this.tileVariant);
                canvas.save();
                Paint paint = new Paint();
                paint.setColor(Color.TRANSPARENT);
                canvas.drawRect(0.0f, 0.0f, this.canvasWidth, this.canvasHeight, paint);
                // When no index was ever set, the loaded tiles are discarded and reloaded with
                // index 1 and color 0, and the field is updated.
                if (this.backgroundIndex == -1) {
                    recycleBitmap(this.bitmap);
                    loadBackgroundTiles(1, 0, this.tileStyle, this.tileVariant);
                    this.backgroundIndex = 1;
                }
                paint.setColor(Color.WHITE);
                // The tiles keep bitmap filtering and dithering but not anti-aliasing.
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.DITHER_FLAG));
                // Tiles start at the top-left corner; because the counts round up, the last row
                // and column may run past the canvas edge and are clipped.
                for (int y = 0; y < this.tilesDown; y++) {
                    for (int x = 0; x < this.tilesAcross; x++) {
                        canvas.drawBitmap(this.bitmap, this.bitmap.getWidth() * x, this.bitmap.getHeight() * y, null);
                    }
                }
                canvas.restore();
                recycleBitmap(this.bitmap);
            }
        } else if (backgroundType == 4) {
            String sourceName = EditState.getInstance().getSourceName();
            // Without a source name the built-in tiles are used; with one, the named image is
            // loaded tiled here and for cover scaling in the type 3 and 5 branch.
            if (sourceName == null) {
                loadBackgroundTiles(this.backgroundIndex, this.backgroundColor, this.tileStyle, this.tileVariant);
            } else {
                loadBackground(sourceName, true);
            }
            canvas.save();
            drawBackgroundBitmap(canvas, true);
            canvas.restore();
            recycleBitmap(this.bitmap);
        } else if (backgroundType == 3 || backgroundType == 5) {
            String sourceName = EditState.getInstance().getSourceName();
            if (sourceName == null) {
                loadBackgroundTiles(this.backgroundIndex, this.backgroundColor, this.tileStyle, this.tileVariant);
            } else {
                loadBackground(sourceName, false);
            }
            canvas.save();
            drawBackgroundBitmap(canvas, false);
            canvas.restore();
            recycleBitmap(this.bitmap);
        }
    }

    private void drawDoodles(Canvas canvas, float scale) {
        ArrayList<Doodle> doodles = this.doodleView.getDoodleList();
        if (doodles != null && doodles.size() > 0) {
            // Doodle coordinates are in the doodle view's pixels; a 720 px wide view on a 1080 px
            // canvas gives scaleW 1.5.
            float scaleW = ((float) this.canvasWidth) / this.doodleView.getViewWidth();
            float scaleH = ((float) this.canvasHeight) / this.doodleView.getViewHeight();
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);
            // The doodles are drawn into an off-screen layer that is merged on restore().
            canvas.saveLayer(null, paint, Canvas.ALL_SAVE_FLAG);
            for (Doodle path : doodles) {
                path.draw(canvas, scaleW, scaleH, paint);
            }
            canvas.restore();
        }
    }

    /**
     * Loads a built-in tile from the BackgroundTiles table, scales it by scale and sets the tile
     * counts. A row index outside 2 to length-1 resets to row 2, column 0; the varargs array is
     * new for each call, so the fields passed in stay unchanged.
     */
    private void loadBackgroundTiles(int marginIndex, int color, int... imageIndexes) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = false;
            if (imageIndexes[0] < 2 || imageIndexes[0] > BackgroundTiles.resourceIds.length - 1) {
                imageIndexes[0] = 2;
                imageIndexes[1] = 0;
            }
            CollageBitmapLoader loader = CollageBitmapLoader.getInstance();
            Resources resources = this.activity.getResources();
            int[][] resourceIds = BackgroundTiles.resourceIds;
            this.bitmap = loader.decodeResource(resources, resourceIds[imageIndexes[0]][imageIndexes[1]], options);
            // If the chosen tile cannot be decoded, row 1 column 0 is tried before giving up with
            // OutOfMemoryError.
            if (this.bitmap == null) {
                this.bitmap = CollageBitmapLoader.getInstance().decodeResource(this.activity.getResources(), resourceIds[1][0], options, this.bitmap);
            }
            if (this.bitmap == null) {
                throw new OutOfMemoryError("oom");
            }
            this.bitmap = CollageBitmapLoader.getInstance().scaleBitmapUniform(this.bitmap, this.scale, false);
            if (this.bitmap == null) {
                throw new OutOfMemoryError("oom");
            } else if (this.canvasWidth > this.canvasHeight) {
                this.tilesAcross = this.canvasWidth % this.bitmap.getWidth() != 0
                        ? (this.canvasWidth / this.bitmap.getWidth()) + 1 : this.canvasWidth / this.bitmap.getWidth();
                this.tilesDown = this.canvasHeight % this.bitmap.getHeight() != 0
                        ? (this.canvasHeight / this.bitmap.getHeight()) + 1 : this.canvasHeight / this.bitmap.getHeight();
            } else {
                this.tilesAcross = this.canvasWidth % this.bitmap.getWidth() != 0
                        ? (this.canvasWidth / this.bitmap.getWidth()) + 1 : this.canvasWidth / this.bitmap.getWidth();
                this.tilesDown = this.canvasHeight % this.bitmap.getHeight() != 0
                        ? (this.canvasHeight / this.bitmap.getHeight()) + 1 : this.canvasHeight / this.bitmap.getHeight();
            }
            reportProgress(20);
        } catch (OutOfMemoryError outOfMemoryError) {
            recycleBitmap(this.bitmap);
            throw new OutOfMemoryError("oom");
        }
    }

    /**
     * Accepts null and already recycled bitmaps.
     */
    private void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Progress values rise from 10 to 90 over one export.
     */
    private void reportProgress(int value) {
        this.handler.sendZoomMessage(value, 1);
    }

    @Override
    public void execute() {
        reportProgress(10);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                }
                try {
                    reportProgress(15);
                    // maxSize is the output width in pixels; only the OutOfMemoryError branch
                    // below lowers it.
                    String[] result = exportCollage(maxSize, getOutputMode());
                    if (result != null) {
                        if (result[0] != null && result[0].equals("0")) {
                            String path = result[1];
                            resultPath = path;
                            if (path != null && !path.equals("")) {
                                onExportComplete(activity, resultPath);
                            } else {
                                // A success status with an empty path ends with message 144, and a
                                // null result with 145.
                                handler.sendIndexMessage(144);
                            }
                        } else if (result[0] != null && result[0].equals("1")) {
                            Message msg = Message.obtain();
                            msg.what = 1792;
                            msg.obj = result[1];
                            resultHandler.sendMessage(msg);
                        } else if (result[0] != null && result[0].equals("2")) {
                            Message msg2 = Message.obtain();
                            msg2.what = 1793;
                            msg2.obj = result[1];
                            resultHandler.sendMessage(msg2);
                        } else if (result[0] != null && result[0].equals("3")) {
                            resultHandler.sendEmptyMessage(1794);
                        } else {
                            Message msg3 = Message.obtain();
                            msg3.what = 1792;
                            msg3.obj = result[1];
                            resultHandler.sendMessage(msg3);
                        }
                    } else {
                        handler.sendIndexMessage(145);
                    }
                } catch (OutOfMemoryError e) {
                    // After two GC requests the width drops one step, so 1920 becomes 1660, and
                    // resultHandler gets message 1; widths above 2048 drop to 2048, while 320 or
                    // any other width not on the ladder ends with message 146.
                    System.gc();
                    System.gc();
                    // Retry with the next smaller output width
                    int width = maxSize;
                    if (width == 480) {
                        maxSize = 320;
                        resultHandler.sendEmptyMessage(1);
                    } else if (width == 540) {
                        maxSize = 480;
                        resultHandler.sendEmptyMessage(1);
                    } else if (width == 720) {
                        maxSize = 540;
                        resultHandler.sendEmptyMessage(1);
                    } else if (width == 1024) {
                        maxSize = 720;
                        resultHandler.sendEmptyMessage(1);
                    } else if (width == 1080) {
                        maxSize = 1024;
                        resultHandler.sendEmptyMessage(1);
                    } else if (width == 1660) {
                        maxSize = 1080;
                        resultHandler.sendEmptyMessage(1);
                    } else if (width == 1920) {
                        maxSize = 1660;
                        resultHandler.sendEmptyMessage(1);
                    } else if (width == 2048) {
                        maxSize = 1920;
                        resultHandler.sendEmptyMessage(1);
                    } else if (width > 2048) {
                        maxSize = 2048;
                        resultHandler.sendEmptyMessage(1);
                    } else {
                        handler.sendIndexMessage(146);
                    }
                } catch (Exception localException) {
                    // Full storage maps to 1794 like status 3; other failures send 1792 and are
                    // reported.
                    if (("" + localException.getMessage()).contains("No space")) {
                        resultHandler.sendEmptyMessage(1794);
                    } else {
                        resultHandler.sendEmptyMessage(1792);
                        ErrorReporter.report(activity, resultHandler, localException, "FreeP/3");
                    }
                }
            }
        }).start();
    }

    /**
     * Tiled mode repeats the bitmap from the top-left; otherwise it is scaled to cover the canvas
     * and centred, cropping the overflow.
     */
    public void drawBackgroundBitmap(Canvas canvas, boolean isTiled) {
        if (isTiled) {
            // Matching densities stops drawBitmap from rescaling each tile by the density ratio.
            bitmap.setDensity(canvas.getDensity());
            for (int y = 0; y < tilesDown; y++) {
                for (int x = 0; x < tilesAcross; x++) {
                    canvas.drawBitmap(bitmap, bitmap.getWidth() * x, bitmap.getHeight() * y, null);
                }
            }
        } else {
            Matrix matrix = new Matrix();
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            int cw = canvasWidth;
            int ch = canvasHeight;
            float scaleRatio = (float) w / h;
            // Cover scale: a 1000 x 1000 image on a 1080 x 1440 canvas has ratio 1.0, above 0.75,
            // so scale is 1440 / 1000 = 1.44, and the 1440 px square is shifted by 540 - 720 =
            // -180 in x and 0 in y.
            float scale = (float) cw / ch > scaleRatio ? 1.0f * cw / w : 1.0f * ch / h;
            matrix.postScale(scale, scale);
            matrix.postTranslate(((((float) canvasWidth) * 1.0f) * 0.5f) + ((((float) (-w)) * 0.5f) * scale), ((((float) canvasHeight) * 1.0f) * 0.5f) + ((((float) (-h)) * 0.5f) * scale));
            canvas.drawBitmap(bitmap, matrix, new Paint());
        }
    }

    /**
     * Tiled backgrounds get their tile counts from loadTiledBitmap; others are decoded within the
     * canvas size by loadScaledBitmap.
     */
    public void loadBackground(String uri, boolean isTiled) {
        if (isTiled) {
            loadTiledBitmap(uri);
        } else {
            loadScaledBitmap(uri);
        }
    }
}
