/*
 * Renders a movable, rotatable text item on a canvas. It can add an outline layer, a drop shadow
 * and a background that is absent, a solid rectangle or a tiled image. The constructor reads style
 * settings from package-named SharedPreferences, and the setters write them back under the same
 * keys. buildTextLayouts builds the paints and layouts, then measureAndLayout sizes the box, its
 * nine outline points and the selection-frame bitmap, so it must run before draw or
 * drawWithEffects. translate, rotate and onScale move baseMatrix, textMatrix, backgroundMatrix and
 * tileMatrix together so the layers stay aligned.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Build;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.Layout;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;

import com.lanlavo.base.common.ContextUtils;

import java.util.Map;

public class TextSticker extends TransformableItem {

	/**
	 * sourceBitmap is the decoded pattern or image, cached between renders. tileBitmap is that
	 * image repeated to fill the box, and it is what gets painted when renderMode is 1.
	 */
	protected Bitmap sourceBitmap, tileBitmap;
	/**
	 * Mode 1 draws the tiled bitmap, mode 2 draws no background, and any other value draws a solid
	 * rectangle.
	 */
	protected int renderMode = 2;
	public String lastDrawnText;
	private boolean editing;
	public Bitmap previewBitmap;
	public Matrix textMatrix;
	public Matrix backgroundMatrix;  //text背景框的矩阵
	public Matrix tileMatrix;
	private boolean editable;
	private PaintFlagsDrawFilter drawFilter;
	protected float fontScale;
	private Paint paint;
	private int tileCols, tileRows;

	protected Layout.Alignment alignment;
	protected int textColor = 0xff000000;
	/**
	 * -21 is the value that turns the outline layer off. Any other value is the outline colour and
	 * causes shadowLayout to be built and drawn.
	 */
	protected int fillColor = -21;
	/**
	 * Horizontal shift chosen from the alignment: markWidth for normal, 0 for centre, minus
	 * markWidth for opposite. The draw methods add half of it to the text origin.
	 */
	public float textOffsetX = 16;
	public float fontSize = 30;
	protected Typeface typeface = Typeface.DEFAULT;
	protected int typefaceIndex;
	protected float outlineWidth = 1.0f; //外描边宽度
	public float fixedWidth;
	public float shadowDx,shadowDy;
	public int shadowColor;
	public float shadowRadius;
	private float layoutWidth;  //文字行宽度
	private float markWidth;
	private CharSequence text;
	public Layout textLayout;
	public Layout shadowLayout;  //text轮廓阴影
	private TextPaint textPaint, shadowPaint;
	/**
	 * Scratch buffers sized like bounds. The draw methods use them to realign tileMatrix with
	 * backgroundMatrix on every frame.
	 */
	float[] srcPoints;
	float[] dstPoints;

	private float density = 1.5f;
	/**
	 * Width of the selection-frame border, given in dp here and converted to pixels in the
	 * constructor.
	 */
	public float padding = 2.0f;
	public float verticalPadding, horizontalPadding;
	private float scaledDensity;
	public int imageSource;
	private SharedPreferences prefs;
	protected int patternRow;
	protected int patternCol;
	public int decodeMode;
	public String imagePath;
	public boolean frozen = false;
	public boolean highlighted = false;
	public int backgroundColor;
	public boolean drawFailed;
	public int fitMode;
	protected boolean shadowEnabled = false;
	/**
	 * When set, the shadow colour gets the item's alpha in its top byte before it is applied.
	 */
	private boolean needsAlphaShadow;
	/**
	 * Largest bitmap side the canvas accepts, read on the first drawWithEffects. While it is still
	 * -1, measureAndLayout applies no downscale.
	 */
	private int maxBitmapWidth;
	/**
	 * Factor below 1 used when the box would exceed maxBitmapWidth. drawWithEffects scales its
	 * offscreen canvas by it.
	 */
	private float scaleFactor;
	protected int alpha = 255;
	protected boolean flipX = false;

	public TextSticker(Context context) {
		this(context, "");
	}

	public TextSticker(Context context, String txt) {
		this(context, txt, false);
	}

	/**
	 * An editable item wraps its text in an Editable carrying a watcher span, so edits relayout
	 * the item automatically; other items keep the plain string. Values assigned before the
	 * preference reads, such as shadowRadius and shadowColor, are replaced by those reads.
	 */
	public TextSticker(Context context, String txt, boolean editable) {
		super(context);
		backgroundColor = 1;
		fixedWidth = 0;
		this.shadowRadius = 2.5f;
		shadowColor = 0xff000000;
		needsAlphaShadow = false;
		maxBitmapWidth = -1;
		scaleFactor = 1;
		this.editable = editable;
		prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		density = context.getResources().getDisplayMetrics().density;
		// Paddings are in pixels: 3 dp above and below the text and none at the sides.
		verticalPadding = 3f * density;
		horizontalPadding = 0f * density;
		scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		textColor = prefs.getInt("Mcygtx6k", 0xff000000);
		typeface = getTypeface(prefs.getInt("vO2tpzT0", 0));
		typefaceIndex = findTypefaceIndex(typeface);
		fillColor = prefs.getInt("Edl9yJlK", -1);
		imageSource = prefs.getInt("gwqfWzok", 1);
		decodeMode = prefs.getInt("NQ8iNXgE", 1);
		imagePath = prefs.getString("uepkKK4M", null);
		renderMode = prefs.getInt("08c4bqMo", 2);
		patternRow = prefs.getInt("DdOQFAAt", 2);
		patternCol = prefs.getInt("IfHXmWNg", 1);
		alpha = prefs.getInt("Q2SeIP6H", 255);
		shadowColor = prefs.getInt("TP9olqpA", 0xff000000);
		outlineWidth = prefs.getFloat("Z5sUYrJg", 1.0f);
		shadowRadius = prefs.getFloat("wrqYMurq", 1.0f);
		shadowDx = shadowDy = prefs.getFloat("4r1li0GU", 0);
		shadowEnabled = prefs.getBoolean("59z8OXrF", false);
		padding *= context.getResources().getDisplayMetrics().density;
		// Below API 11 the draw methods combine the shadow colour with the item alpha by hand.
		needsAlphaShadow = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB;
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG| Paint.FILTER_BITMAP_FLAG);
		paint = new Paint();
		alignment = Layout.Alignment.ALIGN_NORMAL;
		if (editable) {
			final Editable editableText = Editable.Factory.getInstance().newEditable(txt);
			text = editableText;
			// INCLUSIVE_INCLUSIVE keeps the watcher span covering text inserted at either end, so
			// every edit reaches EditTextWatcher.
			editableText.setSpan(new EditTextWatcher(), 0, editableText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		} else {
			text = txt;
		}
		// The three layer matrices start as copies of baseMatrix, so they share its placement
		// before any transform.
		tileMatrix = new Matrix(baseMatrix);
		textMatrix = new Matrix(baseMatrix);
		backgroundMatrix = new Matrix(baseMatrix);
	}

	/**measure the max text line width*/
	private float measureMaxLineWidth(TextPaint textPaint, String s) {
		// Splits on the platform line separator, falling back to "\n", and returns the widest line
		// in pixels. An empty string yields 0.
		final String[] split = s.split(System.getProperty("line.separator", "\n"));
		float max = 0;
		for (String line : split) {
			if(line == null) continue;
			float w = textPaint.measureText(line);
			if (w > max) {
				max = w;
			}
		}
		return max;
	}

	/**
	 * First tries, by reflection, a DynamicLayout constructor that takes one extra trailing
	 * boolean, passed as true. If that lookup or call throws, it uses the seven-argument
	 * constructor with the same values.
	 */
	private DynamicLayout createDynamicLayout(CharSequence text1, TextPaint textPaint, int width, Layout.Alignment alignment, float spacingMult, float spacingAdd, boolean includePad) {
		DynamicLayout layout;
		try {
			layout = DynamicLayout.class.getConstructor(
					new Class[]{
							CharSequence.class,
							TextPaint.class,
							Integer.TYPE,
							Layout.Alignment.class,
							Float.TYPE,
							Float.TYPE,
							Boolean.TYPE,
							Boolean.TYPE
					}).newInstance(text1, textPaint, width, alignment, spacingMult, spacingAdd, includePad,true);
		} catch (Exception e) {
			layout = new DynamicLayout(text1,textPaint,width, alignment,spacingMult,spacingAdd,includePad);
		}
		return layout;
	}

	/** build the outline layout drawn behind the text */
	private void buildShadowLayout() {
		// The outline layer uses the same text, typeface and size as textLayout, but paints with
		// fillColor in FILL_AND_STROKE. A stroke of 2 * outlineWidth * density extends
		// outlineWidth dp beyond each glyph edge. The layer reads layoutWidth, so that value must
		// be set first, as buildTextLayouts does.
		shadowPaint = new TextPaint();
		shadowPaint.setAntiAlias(true);
		shadowPaint.setColor(fillColor);
		shadowPaint.setTypeface(typeface);
		shadowPaint.setTextSize(multiply(fontSize, scaledDensity));
		shadowPaint.setStrokeWidth(2 * outlineWidth * density);
		shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		if (editable) {
			shadowLayout = createDynamicLayout(text, shadowPaint, Math.round(layoutWidth), alignment, 1.0f, 0.0f, true);
		} else {
				shadowLayout = new StaticLayout(text, shadowPaint, Math.round(layoutWidth), alignment, 1.0f, 0.0f, true);
		}
		DebugLog.log("84" + boxWidth + "/" + boxHeight + "Max:" + layoutWidth);
	}

	/**
	 * Lays out nine x,y pairs: the four corners and four edge midpoints clockwise from top-left,
	 * then the centre at indexes 16 and 17. Other methods read those two indexes as the item's
	 * centre. Halves use integer division, so a box 101 wide has its midpoints at 50.
	 */
	private void initBoundsPoints() {
		float[] resultPoints;
		float x = 0;
		float y = 0;
		int w = boxWidth;
		int h = boxHeight;
		resultPoints = new float[] {
				x, y,
				w / 2, y,
				w, y,
				w, h / 2,
				w, h,
				w / 2, h,
				x, h,
				x, h / 2,
				w / 2, h / 2 };
		// bounds keeps the unmapped points, and mappedPoints receives them after mapping through
		// baseMatrix.
		mappedPoints = (bounds = resultPoints).clone(); // 更新mappedPoints数组
		baseMatrix.mapPoints(mappedPoints, bounds); // 更新mappedPoints数组
		srcPoints = bounds.clone();
		dstPoints = bounds.clone();
		// With fitMode 1, the first computed box width is recorded once as fixedWidth.
		if (fitMode == 1 && fixedWidth == 0) {
			fixedWidth = boxWidth;
		}
	}

	/**
	 * An unforced refresh recycles the cached source image so renderTiles decodes it again. A
	 * forced refresh keeps the source and only rebuilds the tiles.
	 */
	private void refreshBitmapWith(boolean force) {
		if (!force) {
			recycleBitmap(sourceBitmap);
		}
		renderTiles(false);
	}

	private static boolean isTooLarge(Bitmap b) {
		// 100 MiB is 104,857,600 bytes. At four bytes per ARGB_8888 pixel, a 5120 by 5120 bitmap
		// is exactly that size and still passes.
		return b.getByteCount() > 100 * 1024 * 1024; // 100M
	}

	private void renderTiles(boolean force) {
		// Only mode 1 builds tiles, but every call ends in createPreviewBitmap.
		if (renderMode == 1) {
			// Forced builds use the box less the padding frame, scaled by scaleX. Unforced builds
			// take the size from the current scaled extents less the scaled frame.
			int intWidth = (int)((boxWidth - 2 * padding) * scaleX);
			int intHeight = (int) ((boxHeight - 2 * padding) * scaleX);
			if (!force) {
				intWidth = (int) (getScaledHeight() - 2 * padding * scaleX);
				intHeight = (int) (getScaledWidth() - 2 * padding * scaleX);
			}
			if (intWidth <= 0 || intHeight <= 0) {
				return;
			}
			// The source image is decoded only when none is cached. It comes from imagePath when
			// imageSource is 3, otherwise from the pattern texture table at patternRow,
			// patternCol.
			if (sourceBitmap == null || sourceBitmap.isRecycled()) {
				if (imageSource == 3 && imagePath != null) {
					if (imagePath.equals("")) {
						return;
					}
					if (decodeMode == 1) {
						sourceBitmap = BitmapFactory.decodeFile(imagePath);
						if (sourceBitmap == null) {
							return;
						}
					} else {
						final BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(imagePath, options);
						// The sample size is the smaller of the two whole-number ratios, and at
						// least 1. Example: a 4000 by 3000 file for a 500 by 600 target gives 8
						// and 5, so 5 is used and the file decodes at 800 by 600.
						int retVal = options.outWidth / intWidth;
						if (retVal > options.outHeight / intHeight) {
							retVal = options.outHeight / intHeight;
						}
						if (retVal < 1) {
							retVal = 1;
						}
						options.inSampleSize = retVal;
						options.inJustDecodeBounds = false;
						final Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);  // 解码源图像
						// After the real decode, outWidth and outHeight hold the sampled size, so
						// these factors stretch the result to exactly intWidth by intHeight.
						final float scaleX = (float) intWidth / options.outWidth;
						final float scaleY = (float) intHeight / options.outHeight;
						sourceBitmap = CollageBitmapLoader.getInstance().scaleBitmap(bitmap, scaleX, scaleY, false);
					}
				} else {
					final BitmapFactory.Options options2 = new BitmapFactory.Options();
					options2.inJustDecodeBounds = false;
					try {
						sourceBitmap = CollageBitmapLoader.getInstance().decodeResource(context.getResources(), com.lanlavo.base.common.PatternTextures.ids[patternRow][patternCol], options2, sourceBitmap);
					} catch (ArrayIndexOutOfBoundsException e) {
						patternRow = 2;
						patternCol = 0;
						sourceBitmap = CollageBitmapLoader.getInstance().decodeResource(context.getResources(), com.lanlavo.base.common.PatternTextures.ids[patternRow][patternCol], options2, sourceBitmap);
					}
				}
				// Each freshly decoded source is scaled uniformly by fontScale before tiling.
				sourceBitmap = CollageBitmapLoader.getInstance().scaleBitmapUniform(sourceBitmap, fontScale, false);
			}
			if (sourceBitmap == null) {
				return;
			}
			// Tile counts round up so the last partial tile covers the edge: 250 px with 100 px
			// tiles gives 3 columns.
			final int widthCount = intWidth % sourceBitmap.getWidth() != 0 ? intWidth / sourceBitmap.getWidth() + 1 : intWidth / sourceBitmap.getWidth();
			final int heightCount = intHeight % sourceBitmap.getHeight() != 0 ? intHeight / sourceBitmap.getHeight() + 1 : intHeight / sourceBitmap.getHeight();
			tileCols = widthCount;
			tileRows = heightCount;
			// The previous tile bitmap is kept until the new one is drawn, then recycled.
			final Bitmap oldTileBitmap = tileBitmap;
			try {
				tileBitmap = CollageBitmapLoader.getInstance().createBitmapSafely(intWidth, intHeight, ResourceConfig.bitmapConfig);
			} catch (OutOfMemoryError o) {
				tileBitmap = null;
			}
			// A forced build raises OutOfMemoryError when no tile bitmap can be made. An unforced
			// build leaves the tiles absent instead.
			if(tileBitmap==null){
				if(force)
					throw new OutOfMemoryError("oom");
				return; // don't draw
			}
			final Canvas canvas = new Canvas(tileBitmap);
			canvas.setDrawFilter(drawFilter);
			for (int yIndex = 0; yIndex < heightCount; ++yIndex) {
				for (int xIndex = 0; xIndex < widthCount; ++xIndex) {
					canvas.drawBitmap(sourceBitmap, sourceBitmap.getWidth() * xIndex, sourceBitmap.getHeight() * yIndex, null);
				}
			}
			if (oldTileBitmap != null && !oldTileBitmap.isRecycled()) {
				oldTileBitmap.recycle();
			}
			canvas.save();
		}
		createPreviewBitmap();
	}

	private void measureAndLayout() {
		// Width is the layout plus half a mark; both axes add the padding and the frame on each
		// side.
		final int w=textLayout.getWidth() + (int) markWidth / 2 + (int) (2 * (horizontalPadding + padding));
		final int h=textLayout.getHeight() + (int) (2 * (verticalPadding + padding));
		// scale down when the bitmap would exceed the canvas's maximum bitmap size
		if(maxBitmapWidth>0 && (w>maxBitmapWidth-10||h>maxBitmapWidth-10)){
			// Example: with maxBitmapWidth 4096 and a 5000 by 1000 box, scaleFactor is 4086 / 5000
			// = 0.8172, giving a 4086 by 817 box.
			scaleFactor=(maxBitmapWidth-10)/(float) Math.max(w,h);
			boxWidth=(int) (scaleFactor*w);
			boxHeight=(int) (scaleFactor*h);
		} else {
			scaleFactor=1;
			boxWidth=w;
			boxHeight=h;
		}
		// The preview is recycled first because createPreviewBitmap returns early while a live one
		// exists.
		recycleBitmap(previewBitmap);
		initBoundsPoints();
		createPreviewBitmap();
	}

	public int[] getPattern(){
		return new int[]{patternRow,patternCol};
	}


	public int getTypefaceIndex() {
		return typefaceIndex;
	}

	public Typeface getTypeface(int index){
		// Falls back to Typeface.DEFAULT when the store has no typeface for the index.
		if(TypefaceStore.getInstance(context).getTypefaces().get(index)==null)
			return Typeface.DEFAULT;
		return TypefaceStore.getInstance(context).getTypefaces().get(index);
	}

	public int findTypefaceIndex(Typeface typeface){
		// Compares typefaces by reference and returns -1 when the typeface is not in the store.
		for(Map.Entry m:TypefaceStore.getInstance(context).getTypefaces().entrySet()){
			if(m.getValue()==typeface)
				return (int) m.getKey();
		}
		return -1;
	}


	public float getFontScale(){
		return fontScale;
	}


	public float getOutlineWidth(){
		return outlineWidth;
	}

	public String getText() {
		return text.toString();
	}


	public int getTextColor() {
		return textColor;
	}

	public int getShadowColor() {
		return shadowColor;
	}


	public float getShadowRadius() {
		return shadowRadius;
	}

	public float getShadowDx() {
		return shadowDx;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void createPreviewBitmap() {
		// Builds the selection frame shown while the item is selected: a box-sized bitmap with a
		// border padding pixels wide. It does nothing while a live preview exists or while the box
		// is empty, so callers must recycle the old preview first.
		if(ResourceConfig.tempIndex==8) return;
		if(previewBitmap!=null&&!previewBitmap.isRecycled()) return;
		if (boxWidth <= 0 || boxHeight <=0)
			return;
		// backgroundMatrix is shifted by padding only when no preview exists yet and the item is
		// not frozen.
		if (!frozen && previewBitmap == null)
			backgroundMatrix.postTranslate(padding, padding);
		final Bitmap nativeBitmap = previewBitmap;
		// If the ARGB_8888 allocation fails, it is retried once at ARGB_4444 after requesting
		// garbage collection. If both fail, the item keeps no preview.
		try {
			previewBitmap = CollageBitmapLoader.getInstance().createBitmapSafely(boxWidth, boxHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError outOfMemoryError) {
			DebugLog.log("8b" + boxWidth + "/" + boxHeight);
			System.gc();
			System.gc();
			try {
				previewBitmap = CollageBitmapLoader.getInstance().createBitmapSafely(boxWidth, boxHeight, Bitmap.Config.ARGB_4444);
			} catch (OutOfMemoryError e) {
				previewBitmap = null;
			}
		}
		if(previewBitmap==null) return;  // don't draw
		final Paint ggggg = new Paint();
		ggggg.setAntiAlias(true);
		ggggg.setColor(0xff2196F3);
		final Canvas gggggg = new Canvas(previewBitmap);
		gggggg.drawRect(0.0f, 0.0f, boxWidth, boxHeight, ggggg);
		// SRC_OUT keeps the source only where the destination is empty. Painting the inner
		// rectangle over the filled box therefore clears it to transparent and leaves just the
		// border.
		final PorterDuffXfermode m = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
		ggggg.setColor(0xffffff);
		ggggg.setXfermode(m);
		gggggg.drawRect(padding, padding, boxWidth - padding, boxHeight - padding, ggggg);
		gggggg.save();
		if (nativeBitmap != null && !nativeBitmap.isRecycled()) {
			nativeBitmap.recycle();
		}
	}

	public void buildTextLayouts() {
		// Recreates textPaint, both layouts and the box from the current style. Any change to
		// font, size or colour needs this call before drawing.
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(textColor);
		textPaint.setTypeface(typeface);
		textPaint.setTextSize(multiply(fontSize, scaledDensity));
		textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// markWidth is the width of "。." in the current paint and serves as the side margin
		// throughout.
		markWidth = textPaint.measureText("。.");
		if (editable) {
			// An editable item wraps at canvasWidth less two marks. Otherwise the width is the widest
			// line plus one mark.
			layoutWidth = canvasWidth - 2 * markWidth;
		} else {
			// Example: a widest line of 200 px with markWidth 20 gives a 220 px layout. At density
			// 1.5 the padding is 3 px, so the box is 220 + 10 + 6 = 236 px wide.
			layoutWidth = measureMaxLineWidth(textPaint, text.toString()) + markWidth;
		}
		if (alignment.equals(Layout.Alignment.ALIGN_NORMAL)) {
			textOffsetX = markWidth;
		} else if (alignment.equals(Layout.Alignment.ALIGN_CENTER)) {
			textOffsetX = 0;
		} else if (alignment.equals(Layout.Alignment.ALIGN_OPPOSITE)) {
			textOffsetX = -markWidth;
		}
		// The outline layout is built before textLayout, and only when an outline colour is set.
		if(fillColor!=-21){
			buildShadowLayout();
		}
		if (editable) {
			textLayout = createDynamicLayout(text, textPaint, Math.round(layoutWidth), alignment, 1.0f, 0.0f, true);
		} else {
			textLayout = new StaticLayout(text, textPaint, Math.round(layoutWidth), alignment, 1.0f, 0.0f, true);
		}
		measureAndLayout();
		DebugLog.log("34" + boxWidth + "/" + boxHeight + "Max:" + layoutWidth);
	}


	/**
	 * The item counts as visible if its centre lies strictly inside 0..canvasWidth by 0..canvasHeight.
	 * Otherwise the eight outline points are shrunk towards the centre, and the item stays visible
	 * if any of them lands inside.
	 */
	public boolean isOutOfBounds(final float[] arr) {
		if ((arr[16] > 0) && (arr[16] < canvasWidth) && (arr[17] > 0) && (arr[17] < canvasHeight)) {
			return false;
		} else {
			final float h = getScaledHeight();
			final float w = getScaledWidth();
			// The shrink ratio starts at 0.7 and drops when the smaller of canvasWidth and canvasHeight
			// exceeds the item's scaled size, but never below 0.1. With m = 1000 and h = 200 it is
			// 0.7 / 5 = 0.14.
			final int m = (canvasWidth > canvasHeight) ? canvasHeight : canvasWidth;
			float ratioX = 0.7f;
			float ratioY = 0.7f;
			if (m > h) {
				ratioX = 0.7f / (m / h);
			}
			if (m > w) {
				ratioY = 0.7f / (m / w);
			}
			if (ratioX < 0.1f) {
				ratioX = 0.1f;
			}
			if (ratioY < 0.1f) {
				ratioY = 0.1f;
			}
			final float[] b = new float[18];
			matrix.reset();
			// Each outline point is pulled towards the centre by these ratios. The test then asks
			// whether a point that far inside the outline still lies on the canvas.
			matrix.postScale(ratioX, ratioY, arr[16], arr[17]);
			matrix.mapPoints(b, arr);
			if ((b[0] > 0) && (b[0] < canvasWidth) && (b[1] > 0) && (b[1] < canvasHeight)) {
				return false;
			} else if ((b[2] > 0) && (b[2] < canvasWidth) && (b[3] > 0) && (b[3] < canvasHeight)) {
				return false;
			} else if ((b[4] > 0) && (b[4] < canvasWidth) && (b[5] > 0) && (b[5] < canvasHeight)) {
				return false;
			} else if ((b[6] > 0) && (b[6] < canvasWidth) && (b[7] > 0) && (b[7] < canvasHeight)) {
				return false;
			} else if ((b[8] > 0) && (b[8] < canvasWidth) && (b[9] > 0) && (b[9] < canvasHeight)) {
				return false;
			} else if ((b[10] > 0) && (b[10] < canvasWidth) && (b[11] > 0) && (b[11] < canvasHeight)) {
				return false;
			} else if ((b[12] > 0) && (b[12] < canvasWidth) && (b[13] > 0) && (b[13] < canvasHeight)) {
				return false;
			} else if ((b[14] > 0) && (b[14] < canvasWidth) && (b[15] > 0) && (b[15] < canvasHeight)) {
				return false;
			} else {
				return true;
			}
		}
	}

	public boolean isShadowEnabled() {
		return shadowEnabled;
	}

	public boolean isFlipX() {
		return flipX;
	}

	public boolean isEditing() {
		return editing;
	}

	public void refreshBitmap() {
		refreshBitmapWith(false);
	}

	public void relayout() {
		buildTextLayouts();
	}

	public void recycleBitmap(final Bitmap nativeBitmap) {
		if (nativeBitmap != null && !nativeBitmap.isRecycled()) {
			nativeBitmap.recycle();
		}
	}

	public void renderTilesNow() {
		renderTiles(true);
	}

	public void updatePivot() {
		if (mappedPoints == null) {
			return;
		}
		// The centre is saved in savedX and savedY so onTouchUp can move it back there.
		savedX = (int) mappedPoints[16];
		savedY = (int) mappedPoints[17];
	}

	@Override
	public void draw(Canvas canvas) {
		// Draws three layers in order, each under its own save and restore so the matrices do not
		// stack: background, outline layer, then text. Null or empty text draws nothing.
		if (text == null || text.length() == 0) {
			return;
		}
		canvas.setDrawFilter(drawFilter);
		canvas.save();
		if (renderMode == 1) {
			// The tile matrix is shifted each frame so its mapped top-left corner lands on the
			// background's mapped top-left corner.
			backgroundMatrix.mapPoints(srcPoints, bounds);
			tileMatrix.mapPoints(dstPoints, bounds);
			tileMatrix.postTranslate(srcPoints[0] - dstPoints[0], srcPoints[1] - dstPoints[1]);
			if (tileBitmap == null || tileBitmap.isRecycled()) {
			} else {
				paint.setAlpha(getAlpha());
				canvas.drawBitmap(tileBitmap, tileMatrix, paint);
			}
		} else if (renderMode != 2) {
			canvas.concat(backgroundMatrix);
			// When backgroundColor is 1, the rectangle's colour comes from renderMode instead.
			if (backgroundColor != 1) {
				paint.setColor(backgroundColor);
			} else {
				paint.setColor(renderMode);
			}
			paint.setAlpha(getAlpha());
			// The rectangle is the box less the padding frame, since backgroundMatrix already
			// carries the padding offset.
			canvas.drawRect(0, 0, boxWidth - 2 * padding, boxHeight - 2 * padding, paint);
		}
		canvas.restore();
		canvas.save();
		canvas.concat(textMatrix);
		// The shadow goes on the outline layer when one exists, and on the text only when there is
		// none, so it is drawn once.
		if (fillColor != -21) {
			if (shadowEnabled) {
				if (needsAlphaShadow) {
					// Example: alpha 128 and shadow colour 0xff000000 give 0x80000000.
					shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy,(alpha<<24)|(0xffffff & shadowColor));
				} else {
					shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				}
			} else {
				shadowPaint.setShadowLayer(0 ,shadowDx, shadowDy, shadowColor);
			}
			// Places the origin inside the padding. With markWidth 20, the extra shift is 15 px
			// for normal, 5 for centre and -5 for opposite alignment.
			canvas.translate(horizontalPadding + padding + textOffsetX / 2+markWidth/4, verticalPadding + padding);
			shadowPaint.setAlpha(alpha);
			shadowLayout.draw(canvas);
		}
		canvas.restore();
		canvas.save();
		canvas.concat(textMatrix);
		if (shadowEnabled) {
			if (fillColor == -21) {
				if (needsAlphaShadow) {
					textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy,(alpha<<24)|(0xffffff & shadowColor));

				} else {
					textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				}
			} else {
				textPaint.setShadowLayer(0 ,shadowDx, shadowDy, shadowColor);
			}
		} else {
			textPaint.setShadowLayer(0 ,shadowDx, shadowDy, shadowColor);
		}
		canvas.translate(horizontalPadding + padding + textOffsetX / 2+markWidth/4, verticalPadding + padding);
		textPaint.setAlpha(alpha);
		textLayout.draw(canvas);
		canvas.restore();
	}


	public void applyScale(final float scale, final float rotation, final float left, final float top) {
		// Resets the placement to a plain scale, then reapplies rotation and offset. rotation is
		// zeroed before rotate so the full angle is applied once to every matrix. backgroundMatrix
		// also gets the padding offset scaled by the same factor.
		scaleX = scale;
		baseMatrix.setScale(scale, scale);
		baseMatrix.mapPoints(mappedPoints, bounds);
		// tileMatrix gets unit scale because tiles from a forced build are already sized with
		// scaleX.
		tileMatrix = new Matrix(baseMatrix);
		tileMatrix.setScale(1.0f, 1.0f);
		textMatrix.setScale(scaleX, scaleX);
		backgroundMatrix.setScale(scaleX, scaleX);
		backgroundMatrix.postTranslate(padding * scaleX, padding * scaleX);
		this.rotation = 0.0f;
		rotate(rotation);
		translate(left, top);
	}


	public void setAlignment(Layout.Alignment aAlign) {
		// Rebuilds the layouts at the stored width without re-measuring the box. Returns early
		// when no layout has been built yet.
		if (alignment == aAlign) {
			return;
		}
		alignment = aAlign;
		if (aAlign.equals(Layout.Alignment.ALIGN_NORMAL)) {
			textOffsetX = markWidth;
		} else if (aAlign.equals(Layout.Alignment.ALIGN_CENTER)) {
			textOffsetX = 0;
		} else if (aAlign.equals(Layout.Alignment.ALIGN_OPPOSITE)) {
			textOffsetX = -markWidth;
		}
		if (textLayout == null)
			return;
		if (editable) {
			textLayout = createDynamicLayout(text, textPaint, (int) layoutWidth, aAlign, 1.0f, 0.0f, true);
		} else {
			textLayout = new StaticLayout(text, textPaint, (int) layoutWidth, aAlign, 1.0f, 0.0f, true);
		}
		if (shadowLayout == null)
			return;
		if (editable) {
			shadowLayout = createDynamicLayout(text, shadowPaint, (int) layoutWidth, aAlign, 1.0f, 0.0f, true);
		} else {
			shadowLayout = new StaticLayout(text, shadowPaint, (int) layoutWidth, aAlign, 1.0f, 0.0f, true);
		}
	}

	public void setAlpha(int i) {
		// Values outside 0 to 255 are ignored.
		if (i >= 0 && i <= 255) {
			alpha = i;
		}
	}

	public void setRenderMode(int mode) {
		// Any mode other than 1 switches imageSource to 2, and both values are persisted.
		if (mode != 1) {
			imageSource = 2;
		}
		renderMode = mode;
		prefs.edit().putInt("gwqfWzok", imageSource).putInt("08c4bqMo", mode).apply();
	}

	public void setImagePattern(int row,int col){
		// Picks a texture from the pattern table, persists the choice and switches to tiled mode.
		imageSource= 1;
		patternRow=row;
		patternCol=col;
		prefs.edit().putInt("gwqfWzok", imageSource).putInt("DdOQFAAt", patternRow).putInt("IfHXmWNg", patternCol).apply();
		setRenderMode(1);
	}

	public void setTypefaceByIndex(int index) {
		final Typeface typeface = getTypeface(index);
		if (this.typeface == typeface) {
			return;
		}
		setTypeface(typeface);
	}

	public void setTypeface(Typeface aTypeface) {
		if (typeface == aTypeface) {
			return;
		}
		// Persists the new index, rebuilds the layouts, then rebuilds the tiles while keeping the
		// cached source.
		typeface = aTypeface;
		typefaceIndex = findTypefaceIndex(typeface);
		final SharedPreferences.Editor p = prefs.edit();
		p.putInt("vO2tpzT0", typefaceIndex);
		p.apply();
		buildTextLayouts();
		refreshBitmapWith(true);
	}

	public void setFontScale(float scale) {
		this.fontScale = scale;
	}

	@Override
	public void onTouchDown() {
		// Frees the cached bitmaps when a gesture starts. Source and tiles are set to null so the
		// next render rebuilds them.
		if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
			sourceBitmap.recycle();
			sourceBitmap = null;
		}
		if (tileBitmap != null && !tileBitmap.isRecycled()) {
			tileBitmap.recycle();
			tileBitmap = null;
		}
		if (previewBitmap != null) {
			previewBitmap.recycle();
		}
	}

	public void updateFontScale(final int x, final int y) {
		// Divides the larger dimension by the pixel size of 1280 dp: 2560 by 1440 at density 2
		// gives 2560 / 2560 = 1.0.
		if (x > y) {
			fontScale = (float)x / (1280 * context.getResources().getDisplayMetrics().density);
		} else {
			fontScale = (float)y / (1280 * context.getResources().getDisplayMetrics().density);
		}
	}

	@Override
	public void onTouchUp() {
		if (mappedPoints == null) {
			return;
		}
		// Moves the item so its centre returns to the point recorded by updatePivot.
		translate(savedX - mappedPoints[16], savedY - mappedPoints[17]);
	}

	public void setShadowEnabled(boolean enabled) {
		shadowEnabled = enabled;
	}

	@Override
	public void rotate(float change) {
		// The three layer matrices rotate about the same centre as baseMatrix, so the layers stay
		// aligned.
		super.rotate(change);
		backgroundMatrix.postRotate(change, mappedPoints[16], mappedPoints[17]);
		textMatrix.postRotate(change, mappedPoints[16], mappedPoints[17]);
		tileMatrix.postRotate(change, mappedPoints[16], mappedPoints[17]);
	}

	public void setOutlineWidth(float width) {
		// A width of zero switches the outline off once a layout exists. Any other width restores
		// the stored outline colour, with -21 replaced by -1. If no outline paint exists yet, it
		// builds the outline layer.
		outlineWidth=width;
		if(width==0){
			if(textLayout!=null)
				fillColor=-21;
		} else {
			if(shadowPaint!=null) {
				fillColor =  prefs.getInt("Edl9yJlK", -1);
				if(fillColor==-21) fillColor=-1;
				shadowPaint.setStrokeWidth(2 * outlineWidth * density);
				shadowPaint.setColor(fillColor);
			} else {
				buildShadowLayout();
			}
		}
	}

	@Override
	public boolean onScale(final float scale) {
		// w and h hold the extents before scaling; afterwards translateX and translateY shift by
		// half the change.
		final int w = (int)(getScaledHeight() + padding);
		final int h =(int) (getScaledWidth() + padding);
		final Matrix matrix = new Matrix(baseMatrix);
		matrix.postScale(scale, scale, mappedPoints[16], mappedPoints[17]);
		final float[] travel = bounds.clone();
		matrix.mapPoints(travel, bounds);

		// dV is the left edge length and dWidth the top edge length, and the larger of the two is
		// kept.
		float dV = distance(travel[0], travel[1], travel[12], travel[13]);
		float dWidth = distance(travel[0], travel[1], travel[4], travel[5]);
		if(!(dV>=dWidth)) dV=dWidth;
		final int value = (canvasHeight < canvasWidth) ? canvasWidth : canvasHeight;
		// Growth is accepted only while the longer side stays within 90% of the longer canvas
		// side; any scale below 1 is accepted. Example: on a 1080 by 1920 canvas the limit is 1728
		// px.
		if ((dV <= 0.9f * value && dV > 0.0f) || scale < 1.0f) {
			scaleX *= scale;
			baseMatrix.postScale(scale, scale, mappedPoints[16], mappedPoints[17]);
			textMatrix.postScale(scale, scale, mappedPoints[16], mappedPoints[17]);
			backgroundMatrix.postScale(scale, scale, mappedPoints[16], mappedPoints[17]);
			refreshBitmapWith(true);
			translateX += (w - (getScaledHeight() + padding)) / 2.0f;
			translateY += (h - (getScaledWidth() + padding)) / 2.0f;
			return true;
		} else {
			translateX += (w - (getScaledHeight() + padding)) / 2.0f;
			translateY += (h - (getScaledWidth() + padding)) / 2.0f;
			return false;
		}
	}

	/**
	 * After each edit, re-measures and redraws the box around the dynamic layout. It then shifts
	 * the item back by how far its centre x moved and, on the y axis, by how much its scaled width
	 * changed.
	 */
	private class EditTextWatcher implements TextWatcher {
		
		@Override
		public void afterTextChanged(final  Editable s) {
			final float[] mappedWidth= getMappedCenter();
			final float width = getScaledWidth();
			measureAndLayout();
			refreshBitmap();
			dragWithinBounds(new PointF(mappedWidth[0], width), new PointF(mappedPoints[16], getScaledWidth()));
		}
		
		@Override
		public void beforeTextChanged(final  CharSequence s, final  int start, final  int count, final  int after) {
		}
		
		@Override
		public void onTextChanged(final  CharSequence s, final  int start, final  int before, final  int count) {
		}
	}

	public void setFlipX(boolean flipX) {
		this.flipX = flipX;
	}

	public void setText(String txt) {
		// Editable text is changed in place, which triggers EditTextWatcher. Plain text is
		// replaced, and the bitmaps and layouts are rebuilt.
		if (editable) {
			((Editable) text).replace(0, text.length(), txt);
		} else {
			text = txt;
			onTouchDown();
			relayout();
			refreshBitmap();
		}
	}

	public void setTextColor(int color) {
		if (this.textColor == color) {
			return;
		}
		this.textColor = color;
		final SharedPreferences.Editor p = prefs.edit();
		p.putInt("Mcygtx6k", color);
		p.apply();
		// The colour is baked into a new textPaint, so the layouts must be rebuilt.
		buildTextLayouts();
	}

	public void disableShadow() {
		// Acts only once a layout has been built.
		if (textLayout != null) {
			shadowEnabled = false;
			final SharedPreferences.Editor p = prefs.edit();
			p.putBoolean("59z8OXrF", false);
			p.apply();
		}
	}

	public void setShadowColor(int shadowColor) {
		// Setting a colour turns the shadow on and persists that, even when the colour is
		// unchanged.
		if(!shadowEnabled){
			shadowEnabled=true;
			final SharedPreferences.Editor p = prefs.edit();
			p.putBoolean("59z8OXrF", shadowEnabled);
			p.apply();
		}
		if (this.shadowColor == shadowColor) {
			return;
		}
		this.shadowColor = shadowColor;
		final SharedPreferences.Editor p = prefs.edit();
		p.putInt("TP9olqpA", shadowColor);
		p.apply();
	}

	public void clearFillColor() {
		if (textLayout != null) {
			fillColor = -21;
			final SharedPreferences.Editor p = prefs.edit();
			p.putInt("Edl9yJlK", -21);
			p.apply();
		}
	}

	public void setShadowOffset(float shadowDx, float shadowDy) {
		// Turns the shadow on and persists that flag; the offsets are not written to preferences
		// here.
		if(!shadowEnabled){
			shadowEnabled=true;
			final SharedPreferences.Editor p = prefs.edit();
			p.putBoolean("59z8OXrF", shadowEnabled);
			p.apply();
		}
		this.shadowDx = shadowDx;
		this.shadowDy = shadowDy;
	}

	public void setShadowRadius(float shadowRadius) {
		if(!shadowEnabled){
			shadowEnabled=true;
			final SharedPreferences.Editor p = prefs.edit();
			p.putBoolean("59z8OXrF", shadowEnabled);
			p.apply();
		}
		this.shadowRadius = shadowRadius;
	}

	public void setStrokeWidthFor(final float inputStrokeWidth, final float guessScaleX) {
		// On API 19, when the scaled stroke would reach 15 px, the width becomes floor(input /
		// guessScaleX); otherwise it is input times guessScaleX. Example: input 3, guessScaleX 2
		// and scaleX 3 give 18, which is at least 15, so the width is 1 on API 19 and 6 elsewhere.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT && Math.ceil(inputStrokeWidth*guessScaleX*scaleX) >= 15.0){
			outlineWidth=(float) Math.floor(inputStrokeWidth/guessScaleX);
		} else {
			outlineWidth=(inputStrokeWidth*guessScaleX);
		}
	}

	@Override
	public void translate(final float x, final float y) {
		// Each layer matrix moves by the same offset as baseMatrix.
		super.translate(x, y);
		textMatrix.postTranslate(x, y);
		backgroundMatrix.postTranslate(x, y);
		tileMatrix.postTranslate(x, y);
	}

	public void rebuildTiles() {
		renderTiles(true);
	}

	@Override
	public TextSticker copy(final Context context) {
		// Builds a new item from the text, then copies placement and style fields. The copy's
		// baseMatrix and layer matrices start as identity. It reuses this item's paints, layouts
		// and Paint object rather than building new ones.
		final TextSticker sticker = new TextSticker(context, text.toString(), editable);
		sticker.baseMatrix = new Matrix();
		sticker.backgroundMatrix = new Matrix(sticker.baseMatrix);
		sticker.textMatrix = new Matrix(sticker.baseMatrix);
		sticker.tileMatrix = new Matrix(sticker.baseMatrix);
		sticker.editable = editable;
		sticker.photoPath = photoPath;
		sticker.translateX = translateX;
		sticker.translateY = translateY;
		sticker.rotation = rotation;
		// The scaled width and height go into layerIndex and zOrder, and the mapped centre into
		// sourceCenter.
		sticker.layerIndex = getScaledWidth();
		sticker.zOrder = getScaledHeight();
		sticker.scaleX = scaleX;
		sticker.sourceCenter = getMappedCenter();
		sticker.boxWidth = boxWidth;
		sticker.boxHeight = boxHeight;
		sticker.canvasWidth = canvasWidth;
		sticker.canvasHeight = canvasHeight;
		sticker.textPaint = textPaint;
		sticker.shadowPaint = shadowPaint;
		sticker.shadowLayout = shadowLayout;
		sticker.paint = paint;
		sticker.renderMode = renderMode;
		sticker.patternRow = patternRow;
		sticker.patternCol = patternCol;
		sticker.textLayout = textLayout;
		sticker.context = this.context;
		sticker.fontScale = fontScale;
		sticker.horizontalPadding = horizontalPadding;
		sticker.verticalPadding = verticalPadding;
		sticker.fontSize = fontSize;
		sticker.scaledDensity = scaledDensity;
		sticker.alignment = alignment;
		sticker.textColor = textColor;
		sticker.fillColor = fillColor;
		sticker.typeface = typeface;
		sticker.outlineWidth = outlineWidth;
		sticker.textOffsetX = textOffsetX;
		sticker.imagePath = imagePath;
		sticker.decodeMode = decodeMode;
		sticker.imageSource = imageSource;
		sticker.backgroundColor = backgroundColor;
		sticker.fitMode = fitMode;
		sticker.fixedWidth = fixedWidth;
		sticker.shadowColor = shadowColor;
		sticker.shadowDx = shadowDx;
		sticker.shadowDy = shadowDy;
		sticker.alpha = alpha;
		sticker.shadowRadius = shadowRadius;
		sticker.shadowEnabled = shadowEnabled;
		return sticker;
	}

	public void setFillColor(final int color) {
		if (this.fillColor == color) {
			return;
		}
		// Persists the colour before assigning it, then rebuilds the outline layer at the current
		// layoutWidth.
		final SharedPreferences.Editor p = prefs.edit();
		p.putInt("Edl9yJlK", color);
		p.apply();
		this.fillColor = color;
		buildShadowLayout();
	}

	@TargetApi(14)
	public void drawWithEffects(final Canvas canvas) {
		// Draws like draw, but renders the outline and text into an offscreen bitmap scaled by
		// scaleFactor. It then draws the selection frame and updates the out-of-bounds flags.
		if (text == null || text.length() == 0) {
			return;
		}
		// Captured once; the next measureAndLayout uses it to cap the box size.
		if (maxBitmapWidth < 0&&ContextUtils.isIcsOrLater()) {
			maxBitmapWidth = canvas.getMaximumBitmapWidth();
		}
		canvas.setDrawFilter(drawFilter);
		canvas.save();

		if (renderMode == 1) {
			backgroundMatrix.mapPoints(srcPoints, bounds);
			tileMatrix.mapPoints(dstPoints, bounds);
			tileMatrix.postTranslate(srcPoints[0] - dstPoints[0], srcPoints[1] - dstPoints[1]);
			if (tileBitmap == null || tileBitmap.isRecycled()) {
			} else {
				paint.setAlpha(getAlpha());
				canvas.drawBitmap(tileBitmap, tileMatrix, paint);
			}
		} else if (renderMode != 2) {
			canvas.concat(backgroundMatrix);
			if (backgroundColor != 1) {
				paint.setColor(backgroundColor);
			} else {
				paint.setColor(renderMode);
			}
			paint.setAlpha(getAlpha());
			canvas.drawRect(0, 0, boxWidth - 2 * padding, boxHeight - 2 * padding, paint);
		}
		canvas.restore();
		canvas.save();
		canvas.concat(textMatrix);
		// draw the text into an offscreen bitmap first
		Bitmap offScreenBitmap=null;
		// The allocation is retried once after garbage collection. If it still returns null,
		// OutOfMemoryError is thrown.
		try {
			offScreenBitmap = CollageBitmapLoader.getInstance().createBitmapSafely(boxWidth, boxHeight, Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError o){
			System.gc();
			System.gc();
			offScreenBitmap = CollageBitmapLoader.getInstance().createBitmapSafely(boxWidth, boxHeight, Bitmap.Config.ARGB_8888);
		}
		if(offScreenBitmap==null) // bitmap make failed
			throw new OutOfMemoryError("oom");
		Canvas offScreenCanvas =new Canvas(offScreenBitmap);
		Matrix offGC=new Matrix();
		offGC.postScale(scaleFactor,scaleFactor);
		offScreenCanvas.concat(offGC);
		offScreenCanvas.setDrawFilter(drawFilter);
		if(fillColor!=-21) {
			// The outline layer is rebuilt here when it is missing.
			if(shadowLayout==null){  //failure recover
				buildShadowLayout();
			}
			shadowPaint.setAlpha(alpha);
			offScreenCanvas.save();
			if (shadowEnabled) {
				if (needsAlphaShadow) {
					shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy,(alpha<<24)|(0xffffff & shadowColor));
				} else {
					shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				}
			} else {
				shadowPaint.setShadowLayer(0, shadowDx, shadowDy, shadowColor);
			}
			offScreenCanvas.translate(horizontalPadding + padding + textOffsetX / 2 + markWidth / 4, verticalPadding + padding);
			shadowLayout.draw(offScreenCanvas);
			offScreenCanvas.restore();
		}
		textPaint.setAlpha(alpha);
		offScreenCanvas.save();
		if (shadowEnabled) {
			if (fillColor == -21) {
				if (needsAlphaShadow) {
					textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, (alpha << 24) | (0xffffff & shadowColor));
				} else {
					textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
				}
			} else {
				textPaint.setShadowLayer(0, shadowDx, shadowDy, shadowColor);
			}
		} else {
			textPaint.setShadowLayer(0, shadowDx, shadowDy, shadowColor);
		}
		offScreenCanvas.translate(horizontalPadding + padding + textOffsetX / 2 + markWidth / 4, verticalPadding + padding);
		textLayout.draw(offScreenCanvas);
		offScreenCanvas.restore();
		// Bitmaps over 100 MiB are not drawn. Drawing errors are printed and skipped so the rest
		// of the frame still runs.
		if (!offScreenBitmap.isRecycled()  && !isTooLarge(offScreenBitmap)) {
			try {
				canvas.drawBitmap(offScreenBitmap, 0, 0, null);
			} catch (OutOfMemoryError | RuntimeException o) {
				o.printStackTrace();
			}
		}
		canvas.translate(-10,0);
		canvas.restore();
		// The selection frame is drawn with baseMatrix, outside the textMatrix save.
		if (this.selected&&ResourceConfig.tempIndex!=8) {
			if (previewBitmap == null || previewBitmap.isRecycled()) {
			} else {
				canvas.drawBitmap(previewBitmap, baseMatrix, null);
			}
		}
		// The offscreen bitmap is freed each frame, and mappedPoints is refreshed before the
		// bounds test.
		offScreenBitmap.recycle();
		baseMatrix.mapPoints(mappedPoints, bounds);
		// Going off screen marks the item outOfBounds and positionSaved and records its centre, unless it
		// is already positionSaved or has no anchor. Coming back clears both flags.
		if (isOutOfBounds(mappedPoints)) {
			if (positionSaved == true || anchor == null) {
			} else {
				this.outOfBounds = true;
				updatePivot();
				this.positionSaved = true;
			}
		} else {
			this.positionSaved = false;
			this.outOfBounds = false;
		}
	}

	public float multiply(float a, float b){
		return a*b;
	}


	public void freeze(){
		editing=true;
	}
	public Layout.Alignment getAlignment(){
		return alignment;
	}

	public void unfreeze(){
		editing=false;
	}

	public int getAlpha() {
		return alpha;
	}

	public void dragWithinBounds(PointF sp, PointF p) {
		// Moves the item opposite to the vector from sp to p. If the item then leaves the canvas,
		// it is recentred on each axis where its centre lies outside.
		translate(-(p.x - sp.x), -(p.y - sp.y));
		baseMatrix.mapPoints(mappedPoints, bounds);
		// Example: canvasWidth 1080, scaled height 400 and centre x -50 give a shift of 340 + 50 =
		// 390, which puts the centre at x 340. On y the target is a quarter of the spare height,
		// not a half.
		if (isOutOfBounds(mappedPoints)) {
			// 偏移至适合位置
			final float xShift = (mappedPoints[16] < 0 || mappedPoints[16] > canvasWidth)
					? (canvasWidth - getScaledHeight()) / 2 - mappedPoints[16] : 0;
			final float yShift = (mappedPoints[17] < 0 || mappedPoints[17] > canvasHeight)
					? (canvasHeight - getScaledWidth()) / 4 - mappedPoints[17] : 0;
			translate(xShift, yShift);
		}
	}

	public int getRenderMode() {
		return renderMode;
	}
}
