/*
 * Exercises the strip shown for a selected cell by sending touch events to the editor's root
 * layout and clicking the strip's buttons. Each test then checks layer paths, shown colours, the
 * active index and the mode flags. openGrid installs four photos, picks the first three and keeps
 * all four paths, so paths.get(3) is a photo outside the collage, ready to be used by replace. The
 * touch helpers aim at the centre of a cell's region bounds and idle the main looper afterwards,
 * so posted work and fragment changes are finished before the assertions run.
 */
package com.lanlavo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.activities.GallerySelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import unnamed.EditorControlsFragment;
import unnamed.HintView;

/** The selected cell's strip: replace, swap (button and long press), delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoControlsTest {

    /**
     * Paths in install order. openGrid sets them, so each test calls it before reading this list.
     */
    private List<String> paths;

    /** Home's grid tile, three photos picked (a fourth waits in the folder), the editor loaded. */
    private CollageActivity openGrid() throws Exception {
        paths = PhotoStore.install("Trip", 4);
        GallerySelector picker = PickerTest.pick(R.id.gn, 0, 1, 2);
        picker.findViewById(R.id.gallery_done).performClick();
        CollageActivity editor = EditorTest.openEditor(picker, true);
        StartApp.draw(editor, "controls-grid");
        return editor;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Rect cellBox(CollageActivity editor, int index) {
        // The bounds are used directly as coordinates for the root layout's touch events.
        return editor.layers[index].stroke.region.getBounds();
    }

    private static void touch(CollageActivity editor, int action, float x, float y) {
        // Down time and event time are the same instant; only the action and the point vary
        // between calls.
        long now = SystemClock.uptimeMillis();
        editor.editor.rootLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A finger down and up on the middle of the cell. */
    private static void tap(CollageActivity editor, int index) {
        Rect box = cellBox(editor, index);
        touch(editor, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY());
        touch(editor, MotionEvent.ACTION_UP, box.centerX(), box.centerY());
        idle();
    }

    /** A finger held on cell from, then moved to and lifted on cell to. */
    private static void longPressDrag(CollageActivity editor, int from, int to) {
        Rect a = cellBox(editor, from), b = cellBox(editor, to);
        touch(editor, MotionEvent.ACTION_DOWN, a.centerX(), a.centerY());
        // Advances the looper's clock past the long-press timeout while the finger is still down,
        // so the pending long press fires before any movement. The moves then pass the midpoint
        // and end on the target cell's centre before lifting there.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(editor, MotionEvent.ACTION_MOVE, (a.centerX() + b.centerX()) / 2f, (a.centerY() + b.centerY()) / 2f);
        touch(editor, MotionEvent.ACTION_MOVE, b.centerX(), b.centerY());
        touch(editor, MotionEvent.ACTION_UP, b.centerX(), b.centerY());
        idle();
    }

    private static EditorControlsFragment strip(CollageActivity editor) {
        return (EditorControlsFragment) editor.findFragment("Doozyxh");
    }

    private static boolean toolsShown(CollageActivity editor) {
        View root = strip(editor).getView();
        // The tools count as shown only when gp is visible and ol is gone; both conditions are
        // needed.
        return root.findViewById(R.id.gp).getVisibility() == View.VISIBLE
                && root.findViewById(R.id.ol).getVisibility() == View.GONE;
    }

    private static int shownColour(CollageActivity editor, int index) {
        // The mask drops alpha and the low four bits of each channel, so colours compare on their
        // top bits. For example, 0xFFFE0102 becomes 0xF00000, the same as Color.RED masked.
        return EditorTest.middle(EditorTest.cells(editor).get(index).bitmap) & 0xF0F0F0;
    }

    @Test
    public void replacePutsThePickedPhotoIntoTheSelectedCellOnly() throws Exception {
        CollageActivity editor = openGrid();
        // Cell 1 gets the cs and dl clicks before cell 0 is selected for replace. The later checks
        // expect cell 1 to keep mirrorX -1 and rotation 90, so replace must leave the other cells'
        // edits alone.
        tap(editor, 1);
        editor.findViewById(R.id.cs).performClick();
        editor.findViewById(R.id.dl).performClick();
        tap(editor, 0);
        editor.findViewById(R.id.d7).performClick();

        // The editor starts the picker for a result and stays open rather than finishing.
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        assertEquals(GallerySelector.class.getName(), request.intent.getComponent().getClassName());
        assertFalse(editor.isFinishing());
        GallerySelector picker = Robolectric.buildActivity(GallerySelector.class, request.intent).setup().visible().get();
        // Waits up to 400 rounds of 50 ms sleeps and looper idles until the folder list has an
        // adapter.
        for (int i = 0; i < 400 && ((RecyclerView) picker.findViewById(R.id.gallery_folders)).getAdapter() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        PickerTest.layout(picker);
        // The third folder's fourth photo is picked. Its result is handed back through
        // receiveResult, because the picker was built apart from the editor.
        PickerTest.tapRow(picker, R.id.gallery_folders, 2);
        PickerTest.tapRow(picker, R.id.gallery_photos, 3);
        assertTrue(picker.isFinishing());
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();

        List<HintView> cells = EditorTest.cells(editor);
        assertEquals(paths.get(3), editor.layers[0].path);
        assertEquals(paths.get(3), cells.get(0).item.path);
        // The expected colours tie each installed photo to a colour: index 0 red, 2 green, 3
        // yellow.
        assertEquals(Color.YELLOW & 0xF0F0F0, shownColour(editor, 0));
        assertEquals(paths.get(1), cells.get(1).item.path);
        assertEquals(-1f, cells.get(1).item.mirrorX, 0f);
        assertEquals(90, cells.get(1).item.rotation);
        assertEquals(paths.get(2), cells.get(2).item.path);
        // The assertions pair activeIndex 1 with cell 0 active here, and 3 with cell 2 in the
        // long-press test, so activeIndex runs one above the cell's list index.
        assertEquals(1, editor.activeIndex);
        assertTrue(cells.get(0).active);
        StartApp.draw(editor, "controls-replaced");
    }

    @Test
    public void replaceLeftWithBackKeepsTheCell() throws Exception {
        CollageActivity editor = openGrid();
        tap(editor, 0);
        editor.findViewById(R.id.d7).performClick();
        ShadowActivity.IntentForResult request = shadowOf(editor).getNextStartedActivityForResult();
        shadowOf(editor).getNextStartedActivity();
        GallerySelector picker = Robolectric.buildActivity(GallerySelector.class, request.intent).setup().visible().get();
        // Backing out finishes the picker without starting anything else. Whatever result it
        // leaves is delivered, and the cell must keep its first photo and red colour.
        picker.onBackPressed();
        assertTrue(picker.isFinishing());
        assertNull(shadowOf(picker).getNextStartedActivity());
        shadowOf(editor).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        assertEquals(paths.get(0), EditorTest.cells(editor).get(0).item.path);
        assertEquals(Color.RED & 0xF0F0F0, shownColour(editor, 0));
    }

    @Test
    public void longPressDraggedOntoAnotherCellSwapsTheTwo() throws Exception {
        CollageActivity editor = openGrid();
        longPressDrag(editor, 0, 2);
        List<HintView> cells = EditorTest.cells(editor);
        // Only cells 0 and 2 trade photos; cell 1 keeps its own.
        assertEquals(paths.get(2), cells.get(0).item.path);
        assertEquals(paths.get(0), cells.get(2).item.path);
        assertEquals(Color.GREEN & 0xF0F0F0, shownColour(editor, 0));
        assertEquals(Color.RED & 0xF0F0F0, shownColour(editor, 2));
        assertEquals(paths.get(1), cells.get(1).item.path);
        // The picked-up photo stays selected in its new cell, with the strip's tools.
        assertEquals(3, editor.activeIndex);
        assertTrue(cells.get(2).active);
        assertFalse(cells.get(0).active);
        assertFalse(editor.selectMode || editor.inputLocked);
        assertTrue(toolsShown(editor));
        StartApp.draw(editor, "controls-long-press-swapped");
    }

    @Test
    public void longPressDroppedOnItsOwnCellSwapsNothing() throws Exception {
        CollageActivity editor = openGrid();
        // Dropping on the same cell swaps nothing, and both selectMode and inputLocked end false.
        longPressDrag(editor, 1, 1);
        assertEquals(paths.get(1), EditorTest.cells(editor).get(1).item.path);
        assertFalse(editor.selectMode || editor.inputLocked);
        // A held finger that moves first drags the photo in its cell instead.
        Rect box = cellBox(editor, 0);
        touch(editor, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY());
        // The finger moves 60 px before the long-press timeout elapses, so no long press starts.
        // The non-zero offsetX shows that the photo was panned within its cell instead.
        touch(editor, MotionEvent.ACTION_MOVE, box.centerX() + 60, box.centerY());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        touch(editor, MotionEvent.ACTION_UP, box.centerX() + 60, box.centerY());
        idle();
        assertFalse(editor.selectMode);
        assertTrue(EditorTest.cells(editor).get(0).item.offsetX != 0);
    }

    @Test
    public void swapButtonThenATapSwapsAndBringsTheToolsBack() throws Exception {
        CollageActivity editor = openGrid();
        tap(editor, 0);
        // While the swap prompt is up the strip's tools are hidden; the next cell tap completes
        // the swap with cell 1 and brings them back.
        editor.findViewById(R.id.dn).performClick();
        assertFalse(toolsShown(editor));
        StartApp.draw(editor, "controls-swap-prompt");
        tap(editor, 1);
        assertEquals(paths.get(1), EditorTest.cells(editor).get(0).item.path);
        assertEquals(paths.get(0), EditorTest.cells(editor).get(1).item.path);
        assertTrue(toolsShown(editor));
        assertEquals(2, editor.activeIndex);
        StartApp.draw(editor, "controls-swapped");

        // Back in swap mode leaves it, the strip and the selection staying.
        editor.findViewById(R.id.dn).performClick();
        // Back is sent to the editor itself while swap mode is on.
        editor.onBackPressed();
        idle();
        assertTrue(toolsShown(editor));
        assertFalse(editor.selectMode || editor.inputLocked);
        assertEquals(2, editor.activeIndex);
    }

    @Test
    public void deleteBringsTheToolbarBack() throws Exception {
        CollageActivity editor = openGrid();
        tap(editor, 1);
        editor.findViewById(R.id.d3).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Polls up to 300 times with 100 ms sleeps until two cells remain and both hold bitmaps,
        // since the collage reloads after the delete.
        for (int i = 0; i < 300 && !(EditorTest.cells(editor).size() == 2 && EditorTest.cells(editor).stream().allMatch(c -> c.bitmap != null)); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals(2, editor.layers.length);
        // After the delete, activeIndex 0 goes with the strip fragment gone and the "Doozyxd"
        // toolbar fragment present again.
        assertEquals(0, editor.activeIndex);
        assertNull(editor.findFragment("Doozyxh"));
        assertNotNull(editor.findFragment("Doozyxd"));
        StartApp.draw(editor, "controls-deleted");
    }
}
