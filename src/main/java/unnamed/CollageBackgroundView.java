/*
 * Paints a collage background onto a View from one or more integer types: a grid of repeated
 * copies of a bitmap, a center-cropped bitmap or blur image, or plain white when the needed bitmap
 * is absent. It can then stretch a strip built from a head bitmap, repeated middle tiles and a
 * tail over the whole view and blend it with multiply. Callers load content through loadBackground
 * or updateTiles and pick types with setBackgroundType or setBackgroudTypeList; onDraw then calls
 * drawContent, which may rebuild bitmaps on the fly. prepareTiles decodes the three strip bitmaps
 * and computes repeatCount, and when asked it has generateBackgroundBitmap rebuild
 * backgroundBitmap and its grid counts. All bitmaps are shared fields that are recycled and
 * replaced across these calls, and detaching from the window recycles every one of them.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;

import collage.maker.photoeditor.R;

import com.lanlavo.base.common.BackgroundTextures;

import java.util.ArrayList;
import java.util.List;

public class CollageBackgroundView extends View
{
    /**
     * Bitmap tiled by types 1 and 4 and center-cropped by types 3 and 5; tileColumns and tileRows
     * give its grid size.
     */
    private Bitmap backgroundBitmap;
    /**
     * Drawn center-cropped by type 2. The view owns it and recycles it when it is replaced or
     * released.
     */
    private Bitmap blurBitmap;
    private PorterDuffXfermode darkenXfermode;
    private Bitmap tailBitmap;
    private Bitmap tileBitmap;
    private Bitmap headBitmap;
    /**
     * Number of middle tiles placed between head and tail in the stretched strip. A computed count
     * of 0 is raised to 1.
     */
    private int repeatCount;
    public Context context;
    /**
     * Screen width in dp divided by 1280, used to scale decoded backgrounds uniformly; for example
     * 1080 px at density 3 gives 1080 / 3840 = 0.28125.
     */
    private float scale;
    private boolean noBackground;
    private Paint borderPaint;
    private int backgroundType;
    /**
     * Previous distinct backgroundType, restored by restoreLastBackgroundType.
     */
    private int lastBackgroundType;
    private PorterDuffXfermode multiplyXfermode;
    private PaintFlagsDrawFilter drawFilter;
    private int viewWidth;
    private int viewHeight;
    private boolean notShape;
    private Paint paint;
    /**
     * Remembered strip parameters, so drawing code can rebuild bitmaps with the values last passed
     * to updateTiles. A shapeIndex of -1 makes type 1 reset to defaults, and a value above 0 turns
     * on the strip overlay.
     */
    private int shapeIndex;
    private int shapeSubMode;
    private int shapeMode;
    private int shapeOffset;
    private int tileColumns;
    private int tileRows;
    /**
     * When non-empty, every type in this list is drawn in order instead of backgroundType alone.
     */
    private List<Integer> backgroundTypes;
    
    /**
     * The given width and height are the fixed drawing area for every later computation; they are
     * not taken from layout.
     */
    public CollageBackgroundView(final Context context, final int width, final int height) {
        super(context);
        this.shapeIndex = 0;
        this.noBackground = false;
        this.notShape = false;
        this.context = null;
        this.backgroundType = 1;
        this.lastBackgroundType = 1;
        this.darkenXfermode = new PorterDuffXfermode(PorterDuff.Mode.DARKEN);
        this.multiplyXfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
        this.drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        this.paint = new Paint();
        // The helper is called only when ResourceConfig.tempIndex is not 1 and the API level is
        // above GINGERBREAD_MR1.
        if (ResourceConfig.tempIndex != 1 && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            CanvasCapabilities.disableHardwareAcceleration(this);
        }
        this.scale = context.getResources().getDisplayMetrics().widthPixels / (context.getResources().getDisplayMetrics().density * 1280.0f);
        this.viewWidth = width;
        this.viewHeight = height;
        this.context = context;
    }
    
    /**
     * Decodes a file, scales it by scale and recomputes the tile grid. A null path leaves
     * everything unchanged.
     */
    private void loadBitmapFromPath(final String path) {
        if (path == null) {
            return;
        }
        if (this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()) {
            this.backgroundBitmap.recycle();
        }
        this.backgroundBitmap = CollageBitmapLoader.getInstance().decodeFile(this.context, path, new BitmapFactory.Options(), this.backgroundBitmap);
        if (this.backgroundBitmap != null) {
            try {
                // If scaling throws NullPointerException, the unscaled decoded bitmap is kept.
                this.backgroundBitmap = CollageBitmapLoader.getInstance().scaleBitmapUniform(this.backgroundBitmap, this.scale, true);
            }
            catch (NullPointerException ex) {}
        }
        if (this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()) {
            // Ceiling division, so the grid covers the view; a width of 1000 with 300 px tiles
            // gives 1000 / 300 = 3, plus 1 for the 100 px remainder, so 4 columns.
            this.tileColumns = ((this.viewWidth % this.backgroundBitmap.getWidth() != 0) ? (this.viewWidth / this.backgroundBitmap.getWidth() + 1) : (this.viewWidth / this.backgroundBitmap.getWidth()));
            this.tileRows = ((this.viewHeight % this.backgroundBitmap.getHeight() != 0) ? (this.viewHeight / this.backgroundBitmap.getHeight() + 1) : (this.viewHeight / this.backgroundBitmap.getHeight()));
        }
    }
    
    /**
     * Decodes to view size, through FileUtils when the source carries its prefix (removed first)
     * and otherwise as ARGB_8888. It does not touch tileColumns or tileRows, so tiled types keep
     * the counts from an earlier load.
     */
    private void loadBitmapFromSource(final String source) {
        if (source == null) {
            return;
        }
        if (this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()) {
            this.backgroundBitmap.recycle();
        }
        if (FileUtils.hasPrefix(source)) {
            this.backgroundBitmap = FileUtils.decodeScaled(this.context, FileUtils.removePrefix(source), this.viewWidth, this.viewHeight);
        }
        else {
            this.backgroundBitmap = BitmapDecoder.decodeBitmap(source, this.viewWidth, this.viewHeight, Bitmap.Config.ARGB_8888);
        }
    }
    
    /**
     * Types 1 and 4 tile backgroundBitmap, 3 and 5 center-crop it, and 2 center-crops blurBitmap.
     * A missing or recycled bitmap paints white, and any other type paints nothing.
     */
    private void drawBackgroundType(final int type, final Canvas canvas) {
        switch (type) {
            case 1: {
            	// A shapeIndex of -1 means "use defaults": texture mode with offset -20 and
            	// texture row 1, column 0, which generateBackgroundBitmap then moves to row 2.
            	if (this.shapeIndex == -1) {
                    this.shapeMode = 1;
                    this.shapeSubMode = 0;
                    this.shapeIndex = 0;
                    this.shapeOffset = -20;
                    this.prepareTiles(true, 0, -20, 1, 0);
            	}
            	// Only type 1 rebuilds a missing background on demand; type 4 falls back to white
            	// instead.
            	if (this.backgroundBitmap == null || this.backgroundBitmap.isRecycled()) {
                    this.prepareTiles(true, this.shapeIndex, this.shapeOffset, this.shapeMode, this.shapeSubMode);
            	}
                if (this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()) {
                    this.backgroundBitmap.setDensity(canvas.getDensity());
                    for (int j = 0; j < this.tileRows; ++j) {
                        for (int k = 0; k < this.tileColumns; ++k) {
                            canvas.drawBitmap(this.backgroundBitmap, (float)(k * this.backgroundBitmap.getWidth()), (float)(j * this.backgroundBitmap.getHeight()), this.paint);
                        }
                    }
                    break;
                }
                canvas.drawColor(Color.WHITE);
                break;
            }
            // Same grid as type 1 but without the on-demand rebuild.
            case 4: {
                if (this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()) {
                    this.backgroundBitmap.setDensity(canvas.getDensity());
                    for (int l = 0; l < this.tileRows; ++l) {
                        for (int m = 0; m < this.tileColumns; ++m) {
                            canvas.drawBitmap(this.backgroundBitmap, (float)(m * this.backgroundBitmap.getWidth()), (float)(l * this.backgroundBitmap.getHeight()), this.paint);
                        }
                    }
                    break;
                }
                canvas.drawColor(Color.WHITE);
                break;
            }
            case 5:
            case 3: {
                if (this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()) {
                    final Matrix matrix = new Matrix();
                    final int w = this.backgroundBitmap.getWidth();
                    final int h = this.backgroundBitmap.getHeight();
                    // Center-crop: the larger of the two ratios makes the bitmap cover the view.
                    // The bitmap is centered, then scaled about the view center. With a 1000x800
                    // view and a 500x500 bitmap, the scale is max(2, 1.6) = 2, and the bitmap
                    // placed at (250,150) ends up covering 0..1000 by -100..900.
                    float scale = this.viewWidth / (float)w;
                    final float tempScale = this.viewHeight / (float)h;
                    if (scale <= tempScale) {
                        scale = tempScale;
                    }
                    matrix.postTranslate((float)(this.viewWidth / 2 - w / 2), (float)(this.viewHeight / 2 - h / 2));
                    matrix.postScale(scale, scale, (float)(this.viewWidth / 2), (float)(this.viewHeight / 2));
                    final Paint tempPaint = new Paint();
                    canvas.drawBitmap(this.backgroundBitmap, matrix, tempPaint);
                    break;
                }
                canvas.drawColor(Color.WHITE);
                break;
            }
            case 2: {
                if (this.blurBitmap != null && !this.blurBitmap.isRecycled()) {
                    final Matrix matrix = new Matrix();
                    final int w = this.blurBitmap.getWidth();
                    final int h = this.blurBitmap.getHeight();
                    float scale = this.viewWidth / (float)w;
                    final float tempScale2 = this.viewHeight / (float)h;
                    if (scale <= tempScale2) {
                        scale = tempScale2;
                    }
                    matrix.postTranslate((float)(this.viewWidth / 2 - w / 2), (float)(this.viewHeight / 2 - h / 2));
                    matrix.postScale(scale, scale, (float)(this.viewWidth / 2), (float)(this.viewHeight / 2));
                    final Paint paint = new Paint();
                    canvas.drawBitmap(this.blurBitmap, matrix, paint);
                    break;
                }
                canvas.drawColor(Color.WHITE);
                break;
            }
        }
    }
    
    /**
     * Fills backgroundBitmap from a solid color (shapeOffset as an ARGB int, sized like
     * headBitmap) or from a texture chosen by array[0] and array[1], then scales it and sets the
     * grid counts. headBitmap must already be decoded for the color path.
     */
    private void generateBackgroundBitmap(final BitmapFactory.Options options, final int shapeIndex, final int shapeOffset, final int... array) {
        // An offset of -20 selects a texture resource; any other value is a solid color
        if (shapeOffset != -20) {
            this.backgroundBitmap = CollageBitmapLoader.getInstance().createBitmapSafely(this.headBitmap.getWidth(), this.headBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            final Canvas tempCanvas = new Canvas(this.backgroundBitmap);
            tempCanvas.drawColor(shapeOffset);
            tempCanvas.save();
        }
        else {
            // A texture row outside 2..length-1 is replaced by row 2, column 0.
            if (array[0] < 2 || array[0] > BackgroundTextures.resourceIds.length - 1) {
                array[0] = 2;
                array[1] = 0;
            }
            this.backgroundBitmap = CollageBitmapLoader.getInstance().decodeResource(this.context.getResources(), BackgroundTextures.resourceIds[array[0]][array[1]], options, this.backgroundBitmap);
        }
        // One retry after requesting garbage collection, taking the same branch as before.
        if (this.backgroundBitmap == null || this.backgroundBitmap.isRecycled()) {
            System.gc();
            System.gc();
            if (shapeOffset != -20) {
                this.backgroundBitmap = CollageBitmapLoader.getInstance().createBitmapSafely(this.headBitmap.getWidth(), this.headBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                final Canvas tempCanvas = new Canvas(this.backgroundBitmap);
                tempCanvas.drawColor(shapeOffset);
                tempCanvas.save();
            }
            else {
                this.backgroundBitmap = CollageBitmapLoader.getInstance().decodeResource(this.context.getResources(), BackgroundTextures.resourceIds[array[0]][array[1]], options, this.backgroundBitmap);
            }
        }
        // Last fallback is the texture at row 1, column 0, whatever the mode was.
        if (this.backgroundBitmap == null || this.backgroundBitmap.isRecycled()) {
            this.backgroundBitmap = CollageBitmapLoader.getInstance().decodeResource(this.context.getResources(), BackgroundTextures.resourceIds[1][0], options, this.backgroundBitmap);
        }
        try {
            this.backgroundBitmap = CollageBitmapLoader.getInstance().scaleBitmapUniform(this.backgroundBitmap, this.scale, true);
        }
        catch (NullPointerException ex) {
            // A NullPointerException from scaling is turned into OutOfMemoryError, which
            // drawContent catches.
            throw new OutOfMemoryError("oom");
        }
        // Both branches compute the same ceiling-division column and row counts as
        // loadBitmapFromPath.
        if (this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()) {
            if (this.viewWidth > this.viewHeight) {
                this.tileColumns = ((this.viewWidth % this.backgroundBitmap.getWidth() != 0) ? (this.viewWidth / this.backgroundBitmap.getWidth() + 1) : (this.viewWidth / this.backgroundBitmap.getWidth()));
                this.tileRows = ((this.viewHeight % this.backgroundBitmap.getHeight() != 0) ? (this.viewHeight / this.backgroundBitmap.getHeight() + 1) : (this.viewHeight / this.backgroundBitmap.getHeight()));
            }
            else {
                this.tileColumns = ((this.viewWidth % this.backgroundBitmap.getWidth() != 0) ? (this.viewWidth / this.backgroundBitmap.getWidth() + 1) : (this.viewWidth / this.backgroundBitmap.getWidth()));
                this.tileRows = ((this.viewHeight % this.backgroundBitmap.getHeight() != 0) ? (this.viewHeight / this.backgroundBitmap.getHeight() + 1) : (this.viewHeight / this.backgroundBitmap.getHeight()));
            }
        }
    }
    
    /**
     * Decodes head, tail and tile bitmaps, computes repeatCount, turns the strips sideways for
     * landscape views, and rebuilds backgroundBitmap only when shape is true. It throws
     * OutOfMemoryError if any strip fails to decode.
     */
    private synchronized void prepareTiles(final boolean shape, final int shapeIndex, final int shapeOffset, final int... array) {
        // Besides recycling, this clears and drops backgroundTypes, which is why drawContent sets
        // the list aside around its call. With shape false, backgroundBitmap survives.
        this.recycleBitmaps(shape);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        options.inJustDecodeBounds = false;
        // Screens with density below 1 decode at resource size; others decode to the view width.
        if (this.context.getResources().getDisplayMetrics().density < 1.0) {
            this.headBitmap = CollageBitmapLoader.getInstance().decodeResource(this.context.getResources(), R.drawable.f5, options);
            this.tailBitmap = CollageBitmapLoader.getInstance().decodeResource(this.context.getResources(), R.drawable.f3, options);
            this.tileBitmap = CollageBitmapLoader.getInstance().decodeResource(this.context.getResources(), R.drawable.f4, options);
        }
        else {
            this.headBitmap = CollageBitmapLoader.getInstance().decodeResourceToWidth(this.context, R.drawable.f5, this.viewWidth, this.headBitmap);
            this.tailBitmap = CollageBitmapLoader.getInstance().decodeResourceToWidth(this.context, R.drawable.f3, this.viewWidth, this.tailBitmap);
            this.tileBitmap = CollageBitmapLoader.getInstance().decodeResourceToWidth(this.context, R.drawable.f4, this.viewWidth, this.tileBitmap);
        }
        if (this.headBitmap != null && this.tailBitmap != null && this.tileBitmap != null) {
            // Number of middle tiles needed between head and tail to span the view's long side
            if (this.viewWidth > this.viewHeight) {
                // The head width is mapped to the view's short side, and finalHeight is the long
                // side in head-bitmap units. Portrait example: a 1080x1920 view with a head 540
                // wide gives a scale of 2 and finalHeight 960. With head and tail 200 high and
                // tiles 100 high, 560 / 100 rounds up to 6 tiles.
                final float originScale = this.viewHeight / (float)this.headBitmap.getWidth();
                final int finalHeight = Math.round(this.viewWidth / originScale);
                this.repeatCount = (((finalHeight - this.headBitmap.getHeight() - this.tailBitmap.getHeight()) % this.tileBitmap.getHeight() != 0) ? ((finalHeight - this.headBitmap.getHeight() - this.tailBitmap.getHeight()) / this.tileBitmap.getHeight() + 1) : ((finalHeight - this.headBitmap.getHeight() - this.tailBitmap.getHeight()) / this.tileBitmap.getHeight()));
                if (this.repeatCount == 0) {
                    this.repeatCount = 1;
                }
                // Landscape views use the strips turned sideways
                final Bitmap temp = this.headBitmap;
                final Bitmap temp2 = this.tileBitmap;
                final Bitmap temp3 = this.tailBitmap;
                // After the -90 degree turn the strip runs horizontally, so the drawing code uses
                // tile widths for landscape views. The unrotated originals are recycled.
                this.headBitmap = CollageBitmapLoader.getInstance().rotateBitmap(temp, -90);
                this.tileBitmap = CollageBitmapLoader.getInstance().rotateBitmap(temp2, -90);
                this.tailBitmap = CollageBitmapLoader.getInstance().rotateBitmap(temp3, -90);
                temp.recycle();
                temp2.recycle();
                temp3.recycle();
            }
            else {
                final float originScale = this.viewWidth / (float)this.headBitmap.getWidth();
                final int finalHeight = Math.round(this.viewHeight / originScale);
                this.repeatCount = (((finalHeight - this.headBitmap.getHeight() - this.tailBitmap.getHeight()) % this.tileBitmap.getHeight() != 0) ? ((finalHeight - this.headBitmap.getHeight() - this.tailBitmap.getHeight()) / this.tileBitmap.getHeight() + 1) : ((finalHeight - this.headBitmap.getHeight() - this.tailBitmap.getHeight()) / this.tileBitmap.getHeight()));
                if (this.repeatCount == 0) {
                    this.repeatCount = 1;
                }
            }
            if (shape) {
                this.generateBackgroundBitmap(options, shapeIndex, shapeOffset, array);
            }
            return;
        }
        throw new OutOfMemoryError("iwekdlapxpaka");
    }
    
    /**
     * Draws the background types and then, unless notShape is set or shapeIndex is 0 or less, the
     * multiplied strip. All of it goes into one offscreen layer that is composited on restore.
     * OutOfMemoryError is swallowed, leaving the frame as far as it got.
     */
    public synchronized void drawContent(final Canvas canvas) {
        try {
            this.paint.reset();
            this.paint.setColor(Color.TRANSPARENT);
            canvas.drawRect(0.0f, 0.0f, (float)this.viewWidth, (float)this.viewHeight, this.paint);
            // The layer keeps the multiply and darken modes blending only with what this method
            // drew, not with the window beneath.
            canvas.saveLayerAlpha(0.0f, 0.0f, (float)this.viewWidth, (float)this.viewHeight, 255, Canvas.ALL_SAVE_FLAG);
            this.paint.setColor(Color.WHITE);
            canvas.setDrawFilter(this.drawFilter);
            if (this.backgroundTypes != null && !this.backgroundTypes.isEmpty()) {
                // Iterates over a copy because a type 1 rebuild calls recycleBitmaps, which clears
                // the live list.
                for (final Integer type : new ArrayList<Integer>(this.backgroundTypes)) {
                    this.drawBackgroundType(type, canvas);
                }
            }
            else {
                this.drawBackgroundType(this.backgroundType, canvas);
            }
            if (!this.notShape) {
                if (this.shapeIndex > 0) {
                    // The list reference is taken off the field before prepareTiles, so its
                    // internal recycleBitmaps call does not clear the caller's types, then put
                    // back afterwards.
                    final List<Integer> keptTypes = this.backgroundTypes;
                    this.backgroundTypes = null;
                    // Strip bitmaps are decoded again on every draw; shape false keeps the
                    // backgroundBitmap just painted.
                    this.prepareTiles(false, this.shapeIndex, this.shapeOffset, this.shapeMode, this.shapeSubMode);
                    this.backgroundTypes = keptTypes;
                    this.headBitmap.setDensity(canvas.getDensity());
                    this.tileBitmap.setDensity(canvas.getDensity());
                    this.tailBitmap.setDensity(canvas.getDensity());
                    this.paint.setXfermode(this.multiplyXfermode);
                    canvas.save();
                    // Head, repeated tiles and tail are laid out in a strip stretched over the whole view
                    if (this.viewWidth > this.viewHeight) {
                        final Matrix matrix = new Matrix();
                        final RectF src = new RectF(0.0f, 0.0f, (float)(this.headBitmap.getWidth() + this.repeatCount * this.tileBitmap.getWidth() + this.tailBitmap.getWidth()), (float)this.headBitmap.getHeight());
                        final RectF dst = new RectF(0.0f, 0.0f, (float)this.viewWidth, (float)this.viewHeight);
                        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                        canvas.concat(matrix);
                        canvas.drawBitmap(this.headBitmap, 0.0f, 0.0f, this.paint);
                        for (int j = 0; j < this.repeatCount; ++j) {
                            canvas.drawBitmap(this.tileBitmap, (float)(this.headBitmap.getWidth() + this.tileBitmap.getWidth() * j), 0.0f, this.paint);
                        }
                        canvas.drawBitmap(this.tailBitmap, (float)(this.headBitmap.getWidth() + this.repeatCount * this.tileBitmap.getWidth()), 0.0f, this.paint);
                    }
                    else {
                        final RectF src = new RectF(0.0f, 0.0f, (float)this.headBitmap.getWidth(), (float)(this.headBitmap.getHeight() + this.repeatCount * this.tileBitmap.getHeight() + this.tailBitmap.getHeight()));
                        final RectF dst = new RectF(0.0f, 0.0f, (float)this.viewWidth, (float)this.viewHeight);
                        final Matrix matrix = new Matrix();
                        matrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
                        canvas.concat(matrix);
                        canvas.drawBitmap(this.headBitmap, 0.0f, 0.0f, this.paint);
                        for (int j = 0; j < this.repeatCount; ++j) {
                            canvas.drawBitmap(this.tileBitmap, 0.0f, (float)(this.headBitmap.getHeight() + this.tileBitmap.getHeight() * j), this.paint);
                        }
                        canvas.drawBitmap(this.tailBitmap, 0.0f, (float)(this.headBitmap.getHeight() + this.repeatCount * this.tileBitmap.getHeight()), this.paint);
                    }
                    canvas.restore();
                    // The paint is still white, and with darken a white rectangle leaves opaque
                    // pixels unchanged but fills fully transparent ones with white.
                    if (this.whiteBackground) {
                        this.paint.setXfermode(this.darkenXfermode);
                        canvas.drawRect(0.0f, 0.0f, (float)this.viewWidth, (float)this.viewHeight, this.paint);
                    }
                }
            }
            canvas.restore();
        }
        catch (OutOfMemoryError ex) {}
    }
    
    public synchronized void releaseBlurBitmap() {
        if (this.blurBitmap != null && !this.blurBitmap.isRecycled()) {
            this.blurBitmap.recycle();
            this.blurBitmap = null;
        }
    }
    
    public int getBackgroundType() {
        return this.backgroundType;
    }
    
    public int getLastBackgroundType() {
        return this.lastBackgroundType;
    }
    
    /**
     * Recycles and nulls the strip bitmaps, and backgroundBitmap only when background is true. It
     * also clears and drops backgroundTypes; blurBitmap is left to releaseBlurBitmap.
     */
    public synchronized void recycleBitmaps(final boolean background) {
        if (this.backgroundTypes != null) {
            this.backgroundTypes.clear();
            this.backgroundTypes = null;
        }
        if (this.tailBitmap != null && !this.tailBitmap.isRecycled()) {
            this.tailBitmap.recycle();
            this.tailBitmap = null;
        }
        if (this.tileBitmap != null && !this.tileBitmap.isRecycled()) {
            this.tileBitmap.recycle();
            this.tileBitmap = null;
        }
        if (this.headBitmap != null && !this.headBitmap.isRecycled()) {
            this.headBitmap.recycle();
            this.headBitmap = null;
        }
        if (background && this.backgroundBitmap != null && !this.backgroundBitmap.isRecycled()) {
            this.backgroundBitmap.recycle();
            this.backgroundBitmap = null;
        }
    }
    
    /**
     * lastBackgroundType is not updated here, so repeated calls give the same type. The value is
     * mirrored into EditState.
     */
    public void restoreLastBackgroundType() {
        this.backgroundType = this.lastBackgroundType;
        EditState.getInstance().setBackgroundType(this.backgroundType);
    }
    
    /**
     * Stores the parameters before rebuilding, so later on-demand rebuilds in drawContent and
     * drawBackgroundType use the same values.
     */
    public void updateTiles(final boolean shape, final int shapeIndex, final int shapeOffset, final int shapeMode, final int shapeSubMode) {
        this.shapeIndex = shapeIndex;
        this.shapeMode = shapeMode;
        this.shapeSubMode = shapeSubMode;
        this.shapeOffset = shapeOffset;
        this.prepareTiles(shape, shapeIndex, shapeOffset, shapeMode, shapeSubMode);
    }
    
    /**
     * True routes to the file path decoder, which also recomputes the tile grid; false routes to
     * the source decoder, which does not.
     */
    public synchronized void loadBackground(final String path, final boolean type) {
        if (type) {
            this.loadBitmapFromPath(path);
        }
        else {
            this.loadBitmapFromSource(path);
        }
    }
    
    /**
     * Frees every bitmap, including the background and blur images, once the view leaves the
     * window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        this.recycleBitmaps(true);
        this.releaseBlurBitmap();
    }
    
    @Override
    protected void onDraw(final Canvas canvas) {
        // With noBackground set, only a border is drawn along the four view edges. Its paint is
        // built once and reused.
        if (this.noBackground) {
            if (this.borderPaint == null) {
                this.borderPaint = new Paint();
                this.borderPaint.setColor(this.context.getResources().getColor(R.color.fk));
                this.borderPaint.setAlpha(229);
                // About 2 dp plus 0.5, for example 6.5 px at density 3.
                this.borderPaint.setStrokeWidth(this.context.getResources().getDisplayMetrics().density * 2.0f + 0.5f);
                this.borderPaint.setColor(this.context.getResources().getColor(R.color.ad));
            }
            canvas.drawLine(0.0f, 0.0f, (float)this.viewWidth, 0.0f, this.borderPaint);
            canvas.drawLine(0.0f, 0.0f, 0.0f, (float)this.viewHeight, this.borderPaint);
            canvas.drawLine(0.0f, (float)this.viewHeight, (float)this.viewWidth, (float)this.viewHeight, this.borderPaint);
            canvas.drawLine((float)this.viewWidth, 0.0f, (float)this.viewWidth, (float)this.viewHeight, this.borderPaint);
        }
        else {
            this.drawContent(canvas);
        }
    }
    
    /**
     * Keeps the caller's list object itself, so recycleBitmaps clearing it also empties the
     * caller's list. EditState receives a copy.
     */
    public void setBackgroudTypeList(final List<Integer> backgroundList) {
        this.backgroundTypes = backgroundList;
        EditState.getInstance().setKeyList(new ArrayList<Integer>(backgroundList));
    }
    
    /**
     * lastBackgroundType changes only on a real change, so setting the same type twice keeps the
     * previous distinct type.
     */
    public void setBackgroundType(final int backgroundType) {
        if (backgroundType != this.backgroundType) {
            this.lastBackgroundType = this.backgroundType;
        }
        this.backgroundType = backgroundType;
        EditState.getInstance().setBackgroundType(this.backgroundType);
    }
    
    /**
     * Takes ownership of the bitmap and recycles the one it replaces; passing the bitmap already
     * held recycles it.
     */
    public void setBlurBitmap(final Bitmap bitmap) {
        if (this.blurBitmap != null && !this.blurBitmap.isRecycled()) {
            this.blurBitmap.recycle();
        }
        this.blurBitmap = bitmap;
    }
    
    /**
     * When true, drawContent fills the transparent areas left after the strip with white.
     */
    private boolean whiteBackground = false;
    public void setIsNeedWhiteBg(final boolean whiteBackground) {
        this.whiteBackground = whiteBackground;
    }
    
    /**
     * True skips the strip overlay entirely.
     */
    public void setIsNotShape(final boolean notShape) {
        this.notShape = notShape;
    }
    
    public void setNoBg(final boolean noBackground) {
        this.noBackground = noBackground;
    }
    
    /**
     * -1 makes type 1 reset to defaults on its next draw, values above 0 turn on the strip
     * overlay, and 0 does neither.
     */
    public void setShapeIndex(final int shapeIndex) {
        this.shapeIndex = shapeIndex;
    }
    
}
