/*
 * Robolectric tests, drawn with native graphics, that drive the collage editor through its panels.
 * Each test installs fake photos with PhotoStore, picks them in the gallery picker and opens the
 * editor, then taps buttons and checks the results. The checks cover cell boxes, view margins,
 * pixels of the saved file, toolbar scroll, corner rounding, marked options, which fragments are
 * present, and how the layout tables cover the collage. gridOfThree builds the usual start. tap
 * clicks and then waits until every layer has a cell view with a bitmap. save decodes the file the
 * editor writes. The EditState singleton is shared across runs, so one test resets it first.
 */
package com.lanlavo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.activities.GallerySelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.CollageBitmapLoader;
import unnamed.ColorItem;
import unnamed.DoodleItem;
import unnamed.EditState;
import unnamed.HintView;
import unnamed.OptionAdapter;
import unnamed.ResourceIds;
import unnamed.Stroke;
import unnamed.ToolTabsFragment;

/** The editor's panels: layouts, corner radius, the chosen options, the shape tabs, saved colours. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PanelsTest {

    /**
     * An opaque colour that a chosen option row is expected to draw at its pixel (1, 1); rows left
     * unchosen must show something else there.
     */
    private static final int FRAME = 0xFFFFB84D;

    /** Home's grid tile, three photos picked, the editor with them loaded. */
    static CollageActivity gridOfThree() throws Exception {
        // Three photos are stored so that the picker can choose indexes 0, 1 and 2.
        PhotoStore.install("Trip", 3);
        GallerySelector picker = PickerTest.pick(R.id.gn, 0, 1, 2);
        // Done is clicked on the picker before the picker is handed to openEditor.
        picker.findViewById(R.id.gallery_done).performClick();
        return EditorTest.openEditor(picker, true);
    }

    /** Taps a view, lets the fragments and the reloaded collage settle. */
    static void tap(CollageActivity editor, View view) throws Exception {
        // A second of looper time runs posted work and animations before the click, so the click
        // lands on settled views.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        // Polls up to 300 times, 100 ms apart, until there is one cell view per layer and every
        // cell has a bitmap. A timeout ends the loop quietly and leaves the caller's asserts to
        // catch an unfinished load.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<HintView> cells = EditorTest.cells(editor);
            if (cells.size() == editor.layers.length && cells.stream().allMatch(cell -> cell.bitmap != null)) break;
            Thread.sleep(100);
        }
        StartApp.draw(editor, "panels");
    }

    /** The cells' boxes (percent) of the collage on screen. */
    private static Set<String> arrangement(CollageActivity editor) {
        // Each box is rounded to whole numbers, e.g. minX 33.4, minY 0, maxX 33.3, maxY 100 gives
        // "33,0 33x100". Being a set, the result ignores cell order, so two layouts count as
        // different only if some box differs.
        Set<String> boxes = new HashSet<>();
        for (HintView cell : EditorTest.cells(editor)) {
            Stroke s = cell.item.stroke;
            boxes.add(Math.round(s.minX) + "," + Math.round(s.minY) + " " + Math.round(s.maxX) + "x" + Math.round(s.maxY));
        }
        return boxes;
    }

    /** Saves through the toolbar's save button; the saved picture. */
    static Bitmap save(CollageActivity editor) throws Exception {
        // The intent from EditorTest.save carries the file path under image_path. decodeFile
        // returns null if that file cannot be decoded.
        return BitmapFactory.decodeFile(EditorTest.save(editor).getStringExtra("image_path"));
    }

    /**
     * Compares only the blue, green and red bytes (shifts 0, 8 and 16), each within 24, and
     * ignores alpha. E.g. 0xFF102030 against 0xFF283040 differs by 16, 16 and 24 and passes.
     */
    static boolean near(int colour, int expected) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs(((colour >> shift) & 0xFF) - ((expected >> shift) & 0xFF)) > 24) return false;
        }
        return true;
    }

    /**
     * Switches to the thumbnails tagged 1 and then 2, requires the three arrangements to differ
     * pairwise, then checks the last layout on screen and in the save.
     */
    @Test
    public void otherLayoutsShowOtherCellsOnScreenAndInTheSave() throws Exception {
        CollageActivity editor = gridOfThree();
        Set<String> first = arrangement(editor);
        // The layout strip is open when the editor starts.
        ViewGroup thumbnails = editor.findViewById(R.id.bu);
        // drawableIdArrays[3] sizes the strip for three photos; the layout-cover test uses the
        // same array for the layout count of each photo count.
        assertEquals(ResourceIds.drawableIdArrays[3].length, thumbnails.getChildCount());
        tap(editor, thumbnails.findViewWithTag(1));
        Set<String> second = arrangement(editor);
        StartApp.draw(editor, "layout1");
        tap(editor, editor.findViewById(R.id.bu).findViewWithTag(2));
        Set<String> third = arrangement(editor);
        StartApp.draw(editor, "layout2");
        assertNotEquals(first, second);
        assertNotEquals(first, third);
        assertNotEquals(second, third);
        // A thumbnail never chosen has the same unchecked tint as one chosen and left.
        ColorFilter left = ((ImageView) thumbnails.findViewWithTag(1).findViewById(R.id.bt)).getColorFilter();
        // The last thumbnail is never tapped here. Its filter must equal that of tag 1, which was
        // chosen and then left when tag 2 was tapped.
        View last = thumbnails.getChildAt(thumbnails.getChildCount() - 1);
        assertEquals(left, ((ImageView) last.findViewById(R.id.bt)).getColorFilter());

        // Each cell view sits where its cell is, and the saved file shows each photo in its cell.
        List<HintView> cells = EditorTest.cells(editor);
        // Cell boxes are in percent, so a cell's left margin should be minX × root width / 100.
        // E.g. minX 50 on a 720-px root gives 360, within 2 px.
        float width = editor.editor.rootLayout.getLayoutParams().width;
        for (HintView cell : cells) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) cell.getLayoutParams();
            assertEquals(cell.item.stroke.minX * width / 100, params.leftMargin, 2);
        }
        Bitmap saved = save(editor);
        for (HintView cell : cells) {
            Stroke s = cell.item.stroke;
            // The sample point is minX plus half of maxX, scaled from percent to the saved size.
            // E.g. minX 0 and maxX 50 on a 1000-px-wide save gives x 250.
            int x = Math.round((s.minX + s.maxX / 2) * saved.getWidth() / 100);
            int y = Math.round((s.minY + s.maxY / 2) * saved.getHeight() / 100);
            // The saved pixel must be near the middle colour of that cell's own bitmap; the
            // failure message shows the saved pixel in hex.
            int photo = EditorTest.middle(cell.bitmap);
            assertTrue(Integer.toHexString(saved.getPixel(x, y)), near(saved.getPixel(x, y), photo));
        }
    }

    /**
     * A fling of the toolbar, drawn a frame each 16 ms, ends where it stops, and a new toolbar
     * opens scrolled there.
     */
    @Test
    public void toolbarOpensAgainWhereAFlingStopped() throws Exception {
        CollageActivity editor = gridOfThree();
        HorizontalScrollView toolbar = editor.findViewById(R.id.c3);
        // One down time links all seven events into a single gesture: DOWN at x 300, five MOVEs 30
        // px apart, UP at 120, 10 ms apart. The finger moves left, which raises scrollX.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            toolbar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 300 - 30 * i, 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        // The scroll position at the lift is kept, so the fling's extra travel after it can be
        // checked.
        int lifted = toolbar.getScrollX();
        // 180 frames of 16 ms (about 2.9 s), each followed by a manual computeScroll, let the
        // fling's scroller run until it stops.
        for (int frame = 0; frame < 180; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            toolbar.computeScroll();
        }
        int stopped = toolbar.getScrollX();
        assertTrue(stopped > lifted);
        // A text left without words brings a new toolbar back.
        tap(editor, editor.findViewById(R.id.dp));
        tap(editor, editor.findViewById(R.id.text_done));
        HorizontalScrollView again = editor.findViewById(R.id.c3);
        // assertNotSame proves this is a new view, so an equal scroll can only come from the
        // stopped offset being carried over.
        assertNotSame(toolbar, again);
        assertEquals(stopped, again.getScrollX());
    }

    /** The collage lies whole in sight: not clipped, and above the panels and toolbar. */
    private static void wholeInSight(CollageActivity editor, String panel) throws Exception {
        StartApp.draw(editor, "whole-" + panel);
        // The collage container is taken as the parent of the editor's root layout.
        View collage = (View) editor.editor.rootLayout.getParent();
        int[] at = new int[2], panels = new int[2];
        collage.getLocationInWindow(at);
        editor.findViewById(R.id.editor_bottom).getLocationInWindow(panels);
        Rect shown = new Rect();
        collage.getGlobalVisibleRect(shown);
        // getGlobalVisibleRect clips the view to the part that shows. A visible height equal to
        // the layout height means nothing is cut off; the panel name labels the failure.
        assertEquals(panel, collage.getLayoutParams().height, shown.height());
        // The window y of editor_bottom is where the panels start. The visible collage must end at
        // or above it.
        assertTrue(panel + ": the collage ends at " + shown.bottom + ", the panels start at " + panels[1], shown.bottom <= panels[1]);
    }

    @Test
    public void eachPanelLeavesTheWholeCollageInSight() throws Exception {
        CollageActivity editor = gridOfThree();
        wholeInSight(editor, "layout");
        tap(editor, editor.findViewById(R.id.cc));
        wholeInSight(editor, "border");
        tap(editor, editor.findViewById(R.id.c_));
        wholeInSight(editor, "background");
        tap(editor, editor.findViewById(R.id.dh));
        wholeInSight(editor, "ratio");
        tap(editor, editor.findViewById(R.id.dh));
        tap(editor, editor.findViewById(R.id.co));
        wholeInSight(editor, "doodle");
    }

    /** On 360x640 dp a 3:4 collage takes all the height the editor gives it. */
    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aTallCollageStaysWholeUnderTheShapeTabsAndTheTextPanels() throws Exception {
        PhotoStore.install("Trip", 1);
        CollageActivity editor = EditorTest.openEditor(PickerTest.pick(R.id.n1, 0), true);
        // In the one-photo editor, R.id.da opens the shape tabs and R.id.kr shows their ratio
        // strip, R.id.kd, whose children are text labels.
        tap(editor, editor.findViewById(R.id.da));
        tap(editor, editor.findViewById(R.id.kr));
        ViewGroup ratios = editor.findViewById(R.id.kd);
        for (int i = 0; i < ratios.getChildCount(); i++) {
            // The label is matched by its text, so 3:4 is tapped wherever it sits. If no label
            // reads 3:4, the aspect assert below fails.
            if ("3:4".contentEquals(((TextView) ratios.getChildAt(i)).getText())) tap(editor, ratios.getChildAt(i));
        }
        View collage = (View) editor.editor.rootLayout.getParent();
        // Width over height must be 0.75 within 0.01, e.g. 480 by 640.
        assertEquals(3 / 4f, collage.getLayoutParams().width / (float) collage.getLayoutParams().height, 0.01);
        // Each of the three tabs is opened in turn, and its resource entry name labels the check.
        for (int tab : new int[]{R.id.bm, R.id.kr, R.id.c0}) {
            tap(editor, editor.findViewById(tab));
            wholeInSight(editor, editor.getResources().getResourceEntryName(tab));
        }
        // R.id.ee closes the tabs, then the Text button opens the text entry. Two lines of words
        // are set before the style panels open.
        tap(editor, editor.findViewById(R.id.ee));
        tap(editor, editor.findViewById(R.id.dp));
        ((TextView) editor.findViewById(R.id.text_words)).setText("Two\nlines");
        for (int style : new int[]{R.id.text_color, R.id.text_outline, R.id.text_shadow, R.id.text_align}) {
            tap(editor, editor.findViewById(style));
            wholeInSight(editor, editor.getResources().getResourceEntryName(style));
        }
    }

    @Test
    public void cornerSliderRoundsTheCellsOnScreen() throws Exception {
        CollageActivity editor = gridOfThree();
        HintView cell = EditorTest.cells(editor).get(0);
        // The top-left pixel's alpha (bits 24 to 31) is 0xFF before any rounding.
        assertEquals(0xFF, drawn(cell).getPixel(2, 2) >>> 24);
        tap(editor, editor.findViewById(R.id.cc));
        ((SeekBar) editor.findViewById(R.id.eq)).setProgress(40);
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.draw(editor, "corners");
        Bitmap rounded = drawn(cell);
        // A transparent top-left pixel shows the corner was cut. The middle colour must still
        // match the cell's bitmap, so only the edges change.
        assertEquals(0, rounded.getPixel(2, 2) >>> 24);
        assertEquals(EditorTest.middle(cell.bitmap), EditorTest.middle(rounded));
    }

    private static Bitmap drawn(View view) {
        // The view is rendered alone at its own size, so (0, 0) is the view's top-left corner. A
        // zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void reopenedBackgroundAndRatioPanelsMarkTheChoice() throws Exception {
        CollageActivity editor = gridOfThree();
        tap(editor, editor.findViewById(R.id.c_));
        // This colour's row is tapped to set the background.
        View red = colourRow(editor, 0xFFF44336);
        tap(editor, red);
        // Two taps on R.id.c_ close and reopen the background panel, so the rows shown afterwards
        // must carry the mark by themselves.
        tap(editor, editor.findViewById(R.id.c_));
        tap(editor, editor.findViewById(R.id.c_));
        // The rows are looked up again after the reopen instead of reusing the earlier views.
        red = colourRow(editor, 0xFFF44336);
        View black = colourRow(editor, 0xFF000000);
        assertEquals(FRAME, drawn(red).getPixel(1, 1));
        assertNotEquals(FRAME, drawn(black).getPixel(1, 1));

        tap(editor, editor.findViewById(R.id.dh));
        ViewGroup ratios = editor.findViewById(R.id.kd);
        // Child 2 of the ratio strip is chosen; child 1 serves as a row that was never chosen.
        tap(editor, ratios.getChildAt(2));
        tap(editor, editor.findViewById(R.id.dh));
        tap(editor, editor.findViewById(R.id.dh));
        StartApp.draw(editor, "ratio-marked");
        ratios = editor.findViewById(R.id.kd);
        assertEquals(FRAME, drawn(ratios.getChildAt(2)).getPixel(1, 1));
        assertNotEquals(FRAME, drawn(ratios.getChildAt(1)).getPixel(1, 1));
    }

    /** The background panel's row of a colour, scrolled into view. */
    private static View colourRow(CollageActivity editor, int colour) throws Exception {
        // Scans items from the start for the first ColorItem of that colour. If the colour is
        // absent, the scan runs past the end and get throws.
        RecyclerView options = editor.findViewById(R.id.br);
        List<?> items = ((OptionAdapter) options.getAdapter()).getItems();
        int position = 0;
        while (!(items.get(position) instanceof ColorItem) || ((ColorItem) items.get(position)).color != colour) {
            position++;
        }
        // Scrolling and then drawing lays the row out, so findViewHolderForAdapterPosition finds
        // its holder.
        options.scrollToPosition(position);
        StartApp.draw(editor, "background");
        return options.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void redBackgroundSavesAsRed() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This preference is set in the application context before the editor opens.
        unnamed.AppPreferences.setFlagTwo(context, true);
        CollageActivity editor = gridOfThree();
        tap(editor, editor.findViewById(R.id.c_));
        tap(editor, colourRow(editor, 0xFFF44336));
        Bitmap saved = save(editor);
        // Pixels 1 px and 2 px in from opposite corners must be exactly this red, not merely near
        // it.
        assertEquals(0xFFF44336, saved.getPixel(1, 1));
        assertEquals(0xFFF44336, saved.getPixel(saved.getWidth() - 2, saved.getHeight() - 2));
    }

    @Test
    public void shapeTabsKeepTheirPanelAndCloseWithIt() throws Exception {
        PhotoStore.install("Trip", 1);
        CollageActivity editor = EditorTest.openEditor(PickerTest.pick(R.id.n1, 0), true);
        TextView tabs = editor.findViewById(R.id.da);
        // The tabs button must not carry the same label as R.id.cm.
        assertNotEquals(((TextView) editor.findViewById(R.id.cm)).getText(), tabs.getText());
        tap(editor, tabs);
        assertNotNull(editor.findFragment(ToolTabsFragment.TAG));
        tap(editor, editor.findViewById(R.id.kr));
        ViewGroup ratios = editor.findViewById(R.id.kd);
        tap(editor, ratios.getChildAt(2));
        // The choice keeps the tabs and their ratio strip.
        assertNotNull(editor.findFragment(ToolTabsFragment.TAG));
        // Doozyxd is the tag of the fragment that comes back when a panel closes; it stays absent
        // while the tabs are open.
        assertNull(editor.findFragment("Doozyxd"));
        assertNotNull(editor.findViewById(R.id.kd));
        StartApp.draw(editor, "tabs");

        // R.id.ee closes the tabs. Both the tabs fragment and whatever sits in container R.id.hg
        // come off, and the Doozyxd fragment returns.
        tap(editor, editor.findViewById(R.id.ee));
        assertNull(editor.findFragment(ToolTabsFragment.TAG));
        assertNull(editor.getSupportFragmentManager().findFragmentById(R.id.hg));
        assertNotNull(editor.findFragment("Doozyxd"));
        StartApp.draw(editor, "tabs-closed");
    }

    /**
     * Every layout number of the tables has as many cells as its table's photo count, each a
     * four-corner shape, together covering the collage once; the layouts of a table differ. Cells
     * that CollageLayoutGenerator makes for counts with no table cover it the same way.
     */
    @Test
    public void layoutCellsCoverTheCollageOnce() throws Exception {
        // Resets the shared EditState singleton so that state left by earlier tests cannot reach
        // these layouts.
        EditState.getInstance().resetAll();
        MainPage home = Robolectric.buildActivity(MainPage.class).setup().get();
        // tables[n - 1] is the id table for n photos: fifteen idSet tables followed by five
        // blockIds tables, twenty in all.
        int[][] tables = {ResourceIds.idSet01, ResourceIds.idSet02, ResourceIds.idSet03, ResourceIds.idSet04,
                ResourceIds.idSet05, ResourceIds.idSet06, ResourceIds.idSet07, ResourceIds.idSet08,
                ResourceIds.idSet09, ResourceIds.idSet10, ResourceIds.idSet11, ResourceIds.idSet12,
                ResourceIds.idSet13, ResourceIds.idSet14, ResourceIds.idSet15, ResourceIds.blockIds1,
                ResourceIds.blockIds2, ResourceIds.blockIds3, ResourceIds.blockIds4, ResourceIds.blockIds5};
        ArrayList<DoodleItem> layers = new ArrayList<>();
        for (int n = 1; n <= 20; n++) {
            // One photo gets a single layout. For 2 or more photos, the count is the length of
            // drawableIdArrays[n].
            int count = n < 2 ? 1 : ResourceIds.drawableIdArrays[n].length;
            Set<String> seen = new HashSet<>();
            for (int i = 0; i < count; i++) {
                // Each call refills layers with layout i of a 100 by 100 collage, which must give
                // n cells. The corner text of each layout goes into seen, which must reach count
                // distinct entries, so no two layouts of a table are equal.
                CollageBitmapLoader.getInstance().loadFromLayout(home, layers, tables[n - 1], i, 100, 100, n);
                assertEquals(n, layers.size());
                seen.add(coverOnce(layers));
            }
            assertEquals(count, seen.size());
        }
        // Photo counts 2, 7 and 25 go through loadPlaceholders instead of a table; 25 lies beyond
        // the twenty tables.
        for (int n : new int[]{2, 7, 25}) {
            CollageBitmapLoader.getInstance().loadPlaceholders(home, layers, n);
            assertEquals(n, layers.size());
            coverOnce(layers);
        }
    }

    /**
     * Checks the cells cover each sample point of the collage once; the cells as text. The random
     * layouts cut at whole percents of a cell, so the points sit at four decimals, off the edges.
     */
    private static String coverOnce(List<DoodleItem> layers) {
        StringBuilder cells = new StringBuilder();
        for (DoodleItem layer : layers) {
            Stroke s = layer.stroke;
            // Each cell needs four corners in both lists. drawPoints must equal points shifted by
            // (minX, minY) within 0.01.
            assertEquals(4, s.drawPoints.size());
            assertEquals(4, s.points.size());
            for (int k = 0; k < 4; k++) {
                assertEquals(s.minX + s.points.get(k).x, s.drawPoints.get(k).x, 0.01);
                assertEquals(s.minY + s.points.get(k).y, s.drawPoints.get(k).y, 0.01);
            }
            // The list text of the drawPoints serves as the cell's signature, and the joined
            // signatures identify the layout.
            cells.append(s.drawPoints).append(';');
        }
        // Samples a 50 by 50 grid 2 percent apart, starting at (0.3719, 0.6137), so no sample sits
        // on a whole-percent cut. Each sample must lie in exactly one cell: no gaps and no
        // overlaps.
        for (float x = 0.3719f; x < 100; x += 2) {
            for (float y = 0.6137f; y < 100; y += 2) {
                int inside = 0;
                for (DoodleItem layer : layers) {
                    if (contains(layer.stroke.drawPoints, x, y)) inside++;
                }
                assertEquals(cells + " at " + x + "," + y, 1, inside);
            }
        }
        return cells.toString();
    }

    /** Whether a clockwise convex shape holds (x, y). */
    private static boolean contains(List<PointF> corners, float x, float y) {
        // For every edge a→b, the cross product of (b − a) and (p − a) must not be negative, and
        // zero counts as inside. E.g. square (0,0), (10,0), (10,10), (0,10) with p (5,5): the
        // first edge gives 10·5 − 0·5 = 50.
        for (int k = 0; k < corners.size(); k++) {
            PointF a = corners.get(k), b = corners.get((k + 1) % corners.size());
            if ((b.x - a.x) * (y - a.y) - (b.y - a.y) * (x - a.x) < 0) return false;
        }
        return true;
    }
}
