/*
 * Tests dragging the border between grid cells in the collage editor. Touches are sent to the
 * photo view's parent in canvas coordinates, which is the root layout's margin plus a cell's
 * margin. tapCell selects a cell (activeIndex is one-based) and draws the screen, so the resize
 * handles exist. dragRightBorder then presses the middle of that cell's right edge and moves in
 * ten equal steps. The tests check the cells' layout params on screen, the saved bitmap, the
 * handles' limit after a layout change and that the swap still works.
 */
package com.lanlavo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.activities.CollageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import unnamed.HintView;

/** The border between two cells of a grid collage, dragged by its handle. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResizeTest {

    /** A tap on the middle of a cell, on the canvas; the screen is drawn (the handles with it). */
    private static void tapCell(CollageActivity editor, int index, String screen) throws Exception {
        RelativeLayout.LayoutParams cell = params(EditorTest.cells(editor).get(index));
        // The centre of the cell in the canvas: e.g. a root leftMargin of 0, a cell leftMargin of
        // 540 and a width of 540 give x = 810.
        float x = root(editor).leftMargin + cell.leftMargin + cell.width / 2f;
        float y = root(editor).topMargin + cell.topMargin + cell.height / 2f;
        touch(editor, MotionEvent.ACTION_DOWN, x, y);
        touch(editor, MotionEvent.ACTION_UP, x, y);
        // activeIndex counts from 1, so cell index 1 is active index 2.
        assertEquals(index + 1, editor.activeIndex);
        // Drawing the screen also lays the handles out; a drag before this would find no handle to
        // grab.
        StartApp.draw(editor, screen);
    }

    private static RelativeLayout.LayoutParams params(HintView cell) {
        return (RelativeLayout.LayoutParams) cell.getLayoutParams();
    }

    private static RelativeLayout.LayoutParams root(CollageActivity editor) {
        return (RelativeLayout.LayoutParams) editor.editor.rootLayout.getLayoutParams();
    }

    /** A finger on the canvas (the photo view over the cells), in its coordinates. */
    private static void touch(CollageActivity editor, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        ((ViewGroup) editor.getPhotoView().getParent()).dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Drags the handle in the middle of the right border of the selected cell by dx pixels. */
    private static void dragRightBorder(CollageActivity editor, float dx) {
        // activeIndex - 1 turns the one-based selection back into a list index.
        RelativeLayout.LayoutParams cell = params(EditorTest.cells(editor).get(editor.activeIndex - 1));
        // x is the cell's right edge, where the border handle sits.
        float x = root(editor).leftMargin + cell.leftMargin + cell.width;
        float y = root(editor).topMargin + cell.topMargin + cell.height / 2f;
        touch(editor, MotionEvent.ACTION_DOWN, x, y);
        // Ten moves of dx/10 each: at a width of 1080 and dx = 216 the finger goes 21.6, 43.2, ...
        // 216 pixels right.
        for (int i = 1; i <= 10; i++) {
            touch(editor, MotionEvent.ACTION_MOVE, x + dx * i / 10, y);
        }
        // The up event is at the full offset, so the drag ends exactly dx from the start.
        touch(editor, MotionEvent.ACTION_UP, x + dx, y);
    }

    @Test
    public void draggingTheBorderResizesBothCellsOnScreenAndInTheSave() throws Exception {
        // Home's grid tile, three photos (the first layout: one cell on top, two below).
        CollageActivity editor = PanelsTest.gridOfThree();
        tapCell(editor, 1, "resize-selected");
        List<HintView> cells = EditorTest.cells(editor);
        int width = root(editor).width;
        // Widths and the right cell's start are taken before the drag to compare against
        // afterwards.
        int left = params(cells.get(1)).width, right = params(cells.get(2)).width;
        int rightStart = params(cells.get(2)).leftMargin;

        dragRightBorder(editor, width * 0.2f);
        StartApp.draw(editor, "resize-dragged");
        // E.g. a width of 1080 gives moved = 216; the 3% tolerance below is about 32 pixels.
        int moved = Math.round(width * 0.2f);
        assertEquals(left + moved, params(cells.get(1)).width, width * 0.03f);
        assertEquals(right - moved, params(cells.get(2)).width, width * 0.03f);
        assertEquals(rightStart + moved, params(cells.get(2)).leftMargin, width * 0.03f);
        // The top cell is not touched by the border between the lower two and still spans the full
        // width.
        assertEquals(params(cells.get(0)).width, root(editor).width, width * 0.03f);

        // Back closes the cell's strip; the saved picture: the lower left photo now reaches past
        // the middle, the right one starts further right.
        editor.onBackPressed();
        // Idle lets closing the strip finish before saving.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap saved = PanelsTest.save(editor);
        // Three quarters down is inside the lower row of this layout.
        int y = saved.getHeight() * 3 / 4;
        int leftPhoto = EditorTest.middle(cells.get(1).bitmap), rightPhoto = EditorTest.middle(cells.get(2).bitmap);
        // 60% of the width is past the middle, which only the left photo covers after the border
        // moved right; 80% is still in the right photo.
        assertTrue(PanelsTest.near(saved.getPixel(saved.getWidth() * 60 / 100, y), leftPhoto));
        assertTrue(PanelsTest.near(saved.getPixel(saved.getWidth() * 80 / 100, y), rightPhoto));
    }

    /**
     * After another layout (new handles for its new controller) the border still drags, and it
     * stops short of the far side of the cells it shrinks; with the handles on the canvas, the swap
     * button's tap on another cell still swaps.
     */
    @Test
    public void handlesOfAnotherLayoutStopShortOfTheFarSideAndLetTheSwapThrough() throws Exception {
        // First layout first, so the handles tested below belong to the controller the second
        // layout makes.
        CollageActivity editor = PanelsTest.gridOfThree();
        tapCell(editor, 1, "resize-first");
        editor.onBackPressed();
        // The second layout: one cell on the left, two on the right.
        PanelsTest.tap(editor, editor.findViewById(R.id.bu).findViewWithTag(1));
        tapCell(editor, 0, "resize-layout");
        int width = root(editor).width;
        // 48% is more than the cells on the right can give, so the handle's stop is what limits
        // the drag.
        dragRightBorder(editor, width * 0.48f);
        StartApp.draw(editor, "resize-far");
        List<HintView> cells = EditorTest.cells(editor);
        // Cell 0 grows well past three quarters, so the drag did move the border.
        assertTrue(params(cells.get(0)).width > width * 0.75f);
        for (int i = 1; i < 3; i++) {
            // Neither right-hand cell shrinks below 12% of the width, and each one starts where
            // cell 0 ends.
            assertTrue(params(cells.get(i)).width >= width * 0.12f);
            assertEquals(params(cells.get(0)).width, params(cells.get(i)).leftMargin, width * 0.03f);
        }

        // The path of the first layer is saved, so the swap shows as that path moving to slot 1.
        String first = editor.layers[0].path;
        // The swap button is pressed with a cell active, then a tap on another cell picks the
        // target; the handles must not take that tap.
        editor.findViewById(R.id.dn).performClick();
        tapCell(editor, 1, "resize-swapped");
        assertEquals(first, editor.layers[1].path);
    }
}
