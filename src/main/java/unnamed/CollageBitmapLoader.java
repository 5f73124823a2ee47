/*
 * Builds the cells of collage layouts and writes them into the shared layer list. Cells come from
 * the bundled layouts XML, from a user's layout file, from the last kept layout, or from a
 * generated one. applyLayout then pads, spaces and sizes one HintView per cell and stores the
 * adjusted cell on each CollageItem. The class also decodes photos and masks with power-of-two
 * sampling that accounts for the rotation stored in the file, and it can decode into reusable
 * bitmaps. One lazily created instance is shared. A load method must fill layers before
 * applyLayout reads them.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.util.Xml;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.activities.ParentActivity;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Bitmap loading for the editor (on top of BitmapHelper's decode, scale and rotate helpers) and
 * the collage layouts: the cells of a layout and their views.
 *
 * The cells of the layout numbers in ResourceIds are in res/xml/collage_layouts.xml. A cell's
 * Stroke has drawPoints, its corners in percent of the collage; minX/minY, the corner of its box;
 * maxX/maxY, the box's size; points, the corners relative to minX/minY; closed when it is not a
 * plain rectangle.
 */
public class CollageBitmapLoader extends BitmapHelper {
    private static CollageBitmapLoader instance;

    public static CollageBitmapLoader getInstance() {
        if (instance == null) {
            instance = new CollageBitmapLoader();
        }
        return instance;
    }

    // ---- layouts ----

    /**
     * The cells of n photos in a 100 x 100 area: minX/minY the origin, maxX/maxY the size, the
     * corner points relative to the origin, lastPoint the centre.
     */
    private List<Stroke> gridStrokes(int n) {
        List<Stroke> strokes = new ArrayList<>();
        // The grid has ceil(sqrt n) columns and as many rows as needed for n cells. For n = 5 that
        // is 3 columns and 2 rows.
        int columns = (int) Math.ceil(Math.sqrt(n));
        int rows = (int) Math.ceil(n / (float) columns);
        for (int i = 0; i < n; i++) {
            int row = i / columns;
            // A short last row spreads its cells over the full width. For n = 5, the first row has
            // three cells 33.3 wide and the last row has two cells 50 wide, at minX 0 and 50.
            int inRow = row == rows - 1 ? n - row * columns : columns;
            Stroke stroke = new Stroke();
            stroke.maxX = 100f / inRow;
            stroke.maxY = 100f / rows;
            stroke.minX = (i % columns) * stroke.maxX;
            stroke.minY = row * stroke.maxY;
            setCorners(stroke);
            strokes.add(stroke);
        }
        return strokes;
    }

    private static void setCorners(Stroke stroke) {
        stroke.points = new ArrayList<>();
        stroke.points.add(new PointF(0, 0));
        stroke.points.add(new PointF(stroke.maxX, 0));
        stroke.points.add(new PointF(stroke.maxX, stroke.maxY));
        stroke.points.add(new PointF(0, stroke.maxY));
        // The centre lies in box-relative units, like the points.
        stroke.lastPoint = new PointF(stroke.maxX / 2, stroke.maxY / 2);
    }

    private void fill(ArrayList<DoodleItem> layers, List<Stroke> strokes) {
        // The list's monitor is held during the clear-and-refill, so code that also synchronizes
        // on layers never sees it half filled.
        synchronized (layers) {
            layers.clear();
            for (Stroke stroke : strokes) {
                DoodleItem item = new DoodleItem();
                item.stroke = stroke;
                layers.add(item);
            }
        }
    }

    /**
     * The cells of the layout id (all layouts when id is null) that parser reads: each
     * &lt;cell points="x,y x,y ..."&gt; of a &lt;layout id="..."&gt;.
     */
    private List<Stroke> readCells(XmlPullParser parser, String id) throws XmlPullParserException, IOException {
        List<Stroke> strokes = new ArrayList<>();
        boolean inLayout = false;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "layout".equals(parser.getName())) {
                // Every layout start tag resets the flag, so the cells of layouts that do not
                // match are skipped. When id is null, the cells of all layouts are collected into
                // one list.
                inLayout = id == null || id.equals(parser.getAttributeValue(null, "id"));
            } else if (event == XmlPullParser.START_TAG && inLayout && "cell".equals(parser.getName())) {
                strokes.add(cell(parser.getAttributeValue(null, "points")));
            }
        }
        return strokes;
    }

    /** A cell from its corners "x,y x,y ..." in percent of the collage. */
    private static Stroke cell(String corners) {
        Stroke stroke = new Stroke();
        // Corners are x,y pairs separated by whitespace. For example, "0,0 50,0 50,100 0,100"
        // gives four points.
        for (String corner : corners.trim().split("\\s+")) {
            String[] xy = corner.split(",");
            stroke.drawPoints.add(new PointF(Float.parseFloat(xy[0]), Float.parseFloat(xy[1])));
        }
        setBox(stroke);
        return stroke;
    }

    /** Box, relative points and centre of a cell from its drawPoints. */
    private static void setBox(Stroke stroke) {
        // The starting bounds assume corners within 0..100. A corner above 100 still widens the
        // box through the max side.
        float minX = 100, minY = 100, maxX = 0, maxY = 0;
        for (PointF point : stroke.drawPoints) {
            minX = Math.min(minX, point.x);
            minY = Math.min(minY, point.y);
            maxX = Math.max(maxX, point.x);
            maxY = Math.max(maxY, point.y);
        }
        stroke.minX = minX;
        stroke.minY = minY;
        stroke.maxX = maxX - minX;
        stroke.maxY = maxY - minY;
        stroke.points = new ArrayList<>();
        stroke.closed = false;
        for (PointF point : stroke.drawPoints) {
            stroke.points.add(new PointF(point.x - minX, point.y - minY));
            // A corner lying strictly between the box edges on either axis makes the cell
            // something other than an axis-aligned rectangle. For corners 0,0 50,0 30,100 0,100
            // the box spans 0..50, and x = 30 touches neither edge, so closed becomes true. A
            // rectangle's corners all sit on box edges, which leaves closed false.
            stroke.closed |= (point.x != minX && point.x != maxX) || (point.y != minY && point.y != maxY);
        }
        stroke.lastPoint = new PointF(stroke.maxX / 2, stroke.maxY / 2);
    }

    /** The cells of layout spec[selected] for n photos (res/xml/collage_layouts.xml). */
    public void loadFromLayout(ParentActivity activity, ArrayList<DoodleItem> layers, int[] spec, int selected,
                               int width, int height, int n) {
        // The parser reads the layouts compiled into the app and must be closed, which the finally
        // block does on every path.
        XmlResourceParser parser = activity.getResources().getXml(R.xml.collage_layouts);
        try {
            // The layout looked up is spec[selected] as text. For example, spec {11, 12} with
            // selected 1 reads the layout whose id is "12".
            fill(layers, readCells(parser, String.valueOf(spec[selected])));
        } catch (XmlPullParserException | IOException e) {
            // the layers stay empty: the controller reports the failed layout
            fill(layers, new ArrayList<Stroke>());
        } finally {
            parser.close();
        }
    }

    /**
     * The cells kept from the last layout (EditState draw layers), else a layout of n cells made
     * by CollageLayoutGenerator.
     */
    public void loadPlaceholders(ParentActivity activity, ArrayList<DoodleItem> layers, int n) {
        List<Stroke> kept = EditState.getInstance().getDrawLayers();
        // Kept cells are reused only when there are exactly n of them. Any other count falls
        // through to a generated layout.
        if (kept != null && kept.size() == n) {
            fill(layers, kept);
            return;
        }
        List<Stroke> pieces = new CollageLayoutGenerator(n).buildPieces(0);
        for (Stroke piece : pieces) {
            for (PointF point : piece.points) {
                // Generated pieces arrive with a box and relative points. Absolute corners are
                // rebuilt as origin plus point, so minX 50, minY 0 and point (25, 40) give (75,
                // 40).
                piece.drawPoints.add(new PointF(piece.minX + point.x, piece.minY + point.y));
            }
        }
        fill(layers, pieces);
    }

    /** The cells of the layout file source (a layouts file of one layout). */
    public void loadCustom(ParentActivity activity, ArrayList<DoodleItem> layers, String source) {
        // The reader is closed by try-with-resources on every path. A parse or read failure leaves
        // layers empty.
        try (FileReader reader = new FileReader(source)) {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);
            // A null id makes every layout in the file contribute its cells.
            fill(layers, readCells(parser, null));
        } catch (XmlPullParserException | IOException e) {
            fill(layers, new ArrayList<Stroke>());
        }
    }

    /**
     * Free collage: where each of n photos sits on the canvas, one grid cell each.
     */
    public StickerPosition[] loadStrokes(ParentActivity activity, int layoutId, int n) {
        List<Stroke> strokes = gridStrokes(n);
        // The grid size is recomputed with the same formulas as gridStrokes, so sizeFactor matches
        // the cells that were built.
        int columns = (int) Math.ceil(Math.sqrt(n));
        int rows = (int) Math.ceil(n / (float) columns);
        StickerPosition[] positions = new StickerPosition[n];
        for (int i = 0; i < n; i++) {
            Stroke stroke = strokes.get(i);
            StickerPosition position = new StickerPosition();
            // The cell centre becomes a 0..1 fraction of the canvas. With n = 4 (2 x 2), cell 3
            // has minX 50 and maxX 50, so centerXRatio is 0.75.
            position.centerXRatio = (stroke.minX + stroke.maxX / 2) / 100f;
            position.centerYRatio = (stroke.minY + stroke.maxY / 2) / 100f;
            // Each photo gets 90% of one step of the larger grid dimension. A 2 x 2 grid gives
            // 0.45 and a 3 x 2 grid gives 0.3.
            position.sizeFactor = 0.9f / Math.max(columns, rows);
            positions[i] = position;
        }
        return positions;
    }

    /**
     * Lays the cell views out in root: the outer padding (EditState scale, percent of a side) and
     * the spacing between cells (EditState spacing, percent of the short side) are applied to the
     * layout's cells (layers) and the result is stored as each item's stroke (its drawPoints stay
     * the layout's corners). Cell i is the HintView with id i + 1. bar (the background) takes the
     * whole container.
     */
    public void applyLayout(ViewGroup container, RelativeLayout root, LinearLayout bar, ParentActivity activity,
                            CollageItem[] items, boolean preview, ArrayList<DoodleItem> layers)
            throws XmlPullParserException, IOException {
        int containerWidth = container.getLayoutParams().width;
        int containerHeight = container.getLayoutParams().height;
        EditState state = EditState.getInstance();
        // The outer padding is scale percent of the container width when ratio is below 1, and of
        // its height otherwise. Scale 5 with ratio 1 on a container 1000 high gives 50 px. The
        // inner area loses twice the padding and is floored at 1 px, which keeps the later
        // divisions by width and height defined.
        int padding = Math.round(state.getScale() / 100f
                * (state.getRatio() < 1 ? containerWidth : containerHeight));
        int width = Math.max(1, containerWidth - 2 * padding);
        int height = Math.max(1, containerHeight - 2 * padding);

        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(containerWidth, containerHeight);
        bar.setLayoutParams(barParams);
        RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(width, height);
        rootParams.leftMargin = padding;
        rootParams.topMargin = padding;
        root.setLayoutParams(rootParams);

        // The gap is a pixel length taken from the short side, then converted into percent of each
        // axis because cells are stored in percent. Spacing 2 on a 1000 x 500 area is 10 px, which
        // is 1% of x and 2% of y.
        float spacing = state.getSpacing() / 100f * Math.min(width, height);
        float spacingX = spacing * 100f / width;
        float spacingY = spacing * 100f / height;
        // Only cells that have both a photo and a layout cell are laid out.
        int n = Math.min(items.length, layers.size());
        for (int i = 0; i < n; i++) {
            Stroke base = layers.get(i).stroke;
            Stroke stroke = new Stroke();
            // Each cell moves in by half the gap and shrinks by the whole gap, so neighbouring
            // cells end up one gap apart. Sizes are floored at 1% of the area.
            stroke.minX = base.minX + spacingX / 2;
            stroke.minY = base.minY + spacingY / 2;
            stroke.maxX = Math.max(1f, base.maxX - spacingX);
            stroke.maxY = Math.max(1f, base.maxY - spacingY);
            stroke.closed = base.closed;
            stroke.points = new ArrayList<>();
            for (PointF point : base.points) {
                // The relative corners are rescaled to the shrunken box, so the cell keeps its
                // shape.
                stroke.points.add(new PointF(point.x * stroke.maxX / base.maxX, point.y * stroke.maxY / base.maxY));
            }
            for (PointF point : base.drawPoints) {
                // The absolute corners are copied, so the layout's own cells in layers are never
                // changed by this pass.
                stroke.drawPoints.add(new PointF(point.x, point.y));
            }
            stroke.lastPoint = new PointF(stroke.maxX / 2, stroke.maxY / 2);
            items[i].stroke = stroke;

            // An existing cell view is found by its id and reused, so a relayout keeps its views.
            // A view is created only when it is missing.
            HintView view = (HintView) root.findViewById(i + 1);
            if (view == null) {
                view = new HintView(activity);
                view.setId(i + 1);
                root.addView(view);
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    Math.round(stroke.maxX * width / 100), Math.round(stroke.maxY * height / 100));
            params.leftMargin = Math.round(stroke.minX * width / 100);
            params.topMargin = Math.round(stroke.minY * height / 100);
            view.setLayoutParams(params);
            view.item = items[i];
            view.stroke = stroke;
            // The view receives the inner area's pixel size alongside the stroke, which is stored
            // in percent.
            view.scaleX = width;
            view.scaleY = height;
        }
        // Views with an id above n are removed after the loop. Walking backwards keeps the indexes
        // that are still to be visited valid.
        for (int i = root.getChildCount() - 1; i >= 0; i--) {
            if (root.getChildAt(i).getId() > n) {
                root.removeViewAt(i);
            }
        }
    }

    /** A background name that is not a file: one of the app's asset backgrounds. */
    public boolean containsBackground(String name) {
        return FileUtils.hasPrefix(name);
    }

    // ---- bitmaps ----

    /**
     * Decodes path sampled to cover width x height once turned by the rotation the file carries
     * (the bitmap itself is not turned).
     */
    public Bitmap loadFromPath(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int outWidth = options.outWidth, outHeight = options.outHeight;
        // A rotation of 90 or 270 degrees swaps the sides, so sampling is judged on the
        // orientation as shown.
        if (readExifRotation(path) % 180 != 0) {
            outWidth = options.outHeight;
            outHeight = options.outWidth;
        }
        int sample = 1;
        // The sample doubles while the halved image would still cover both targets. A 4000 x 3000
        // photo for 1000 x 700 stops at sample 4 (1000 x 750), because 8 would give 500 x 375. A
        // target side of zero or less keeps full size.
        while (width > 0 && height > 0 && outWidth / (sample * 2) >= width && outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // The pixel format comes from the shared ResourceConfig setting.
        options.inPreferredConfig = ResourceConfig.bitmapConfig;
        return BitmapFactory.decodeFile(path, options);
    }

    /** Decodes path sampled to cover width x height, turned by the rotation the file carries. */
    public Bitmap loadBitmap(String path, int width, int height) {
        return correctBitmapOrientation(loadFromPath(path, width, height), path);
    }

    /** The photo of a cell of width x height pixels (the edited copy when there is one). */
    public Bitmap loadSlotBitmap(CollageItem item, int height, int width, boolean preview) {
        // This method takes height before width and passes them on in loadBitmap's width, height
        // order.
        return loadBitmap(item.getPath(), width, height);
    }

    /**
     * A free collage's photo at its size in the output: turned as its file says and scaled to
     * cover width x height.
     */
    public Bitmap getStickerBitmap(String path, int width, int height) {
        Bitmap bitmap = loadBitmap(path, width, height);
        if (bitmap == null) return bitmap;
        // The larger of the two ratios makes the bitmap cover both sides. A 1000 x 750 bitmap for
        // 500 x 500 scales by 0.667 and ends up 667 x 500.
        float scale = Math.max(width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight());
        return scaleBitmapUniform(bitmap, scale, true);
    }

    /** A mask image scaled to width x height. */
    public Bitmap loadMask(String path, int width, int height) {
        Bitmap bitmap = loadBitmap(path, width, height);
        if (bitmap == null) return bitmap;
        // The two axes are scaled separately, so the mask is stretched to exactly width x height.
        return scaleBitmap(bitmap, width / (float) bitmap.getWidth(), height / (float) bitmap.getHeight(), true);
    }

    /** Decodes a file into reuse when it fits (options.inBitmap). */
    public Bitmap decodeFile(Context context, String path, BitmapFactory.Options options, Bitmap reuse) {
        // Only a bitmap that is not recycled and is mutable is offered for reuse, and decoding
        // into it also needs inMutable.
        if (reuse != null && !reuse.isRecycled() && reuse.isMutable()) {
            options.inMutable = true;
            options.inBitmap = reuse;
        }
        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (IllegalArgumentException e) {
            options.inBitmap = null;
            return BitmapFactory.decodeFile(path, options);
        }
    }

    public Bitmap decodeResource(Resources resources, int id, BitmapFactory.Options options) {
        return BitmapFactory.decodeResource(resources, id, options);
    }

    /** Decodes a resource into reuse when it fits (options.inBitmap). */
    public Bitmap decodeResource(Resources resources, int id, BitmapFactory.Options options, Bitmap reuse) {
        if (reuse != null && !reuse.isRecycled() && reuse.isMutable()) {
            options.inMutable = true;
            options.inBitmap = reuse;
        }
        try {
            return BitmapFactory.decodeResource(resources, id, options);
        } catch (IllegalArgumentException e) {
            options.inBitmap = null;
            return BitmapFactory.decodeResource(resources, id, options);
        }
    }

    /** A resource scaled to width pixels wide; reuse is recycled. */
    public Bitmap decodeResourceToWidth(Context context, int id, int width, Bitmap reuse) {
        if (reuse != null && !reuse.isRecycled()) {
            // reuse is recycled rather than decoded into, so the caller must not draw it
            // afterwards.
            reuse.recycle();
        }
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        if (bitmap == null) return bitmap;
        // The scale is taken from the width alone, so the height follows the resource's aspect
        // ratio.
        float scale = width / (float) bitmap.getWidth();
        return scaleBitmapUniform(bitmap, scale, true);
    }
}
