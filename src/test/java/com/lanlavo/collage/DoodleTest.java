/*
 * Robolectric tests with native graphics and ShadowSurface drive the doodle panel of a two-photo
 * grid editor by taps and synthetic finger strokes. Each test opens the panel through openDoodle,
 * draws with stroke at fractions of the DoodleView's size and checks the view's doodle list. They
 * also check whether undo (dq) and redo (di) are lit, which of the fragments tagged Doozyxd,
 * Doozyxe and Doozyxf are present, and pixels from screenshots or the saved file. A session ends
 * by ej, dw or back, and co opens a new one.
 */
package com.lanlavo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.activities.GallerySelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import unnamed.Doodle;
import unnamed.DoodleView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowSurface.class)
public class DoodleTest {
    /** The black swatch of the brush panel (swatch ids are 2096 + palette index). */
    private static final int BLACK = 2097;

    /** Grid of 2 photos (red and blue halves), then the toolbar's doodle button. */
    private static CollageActivity openDoodle() throws Exception {
        PhotoStore.install("Trip", 2);
        GallerySelector picker = PickerTest.pick(R.id.gn, 0, 1);
        picker.findViewById(R.id.gallery_done).performClick();
        CollageActivity editor = EditorTest.openEditor(picker, true);
        tap(editor, R.id.co);
        return editor;
    }

    private static void tap(CollageActivity editor, int id) {
        editor.findViewById(id).performClick();
        // Idles the main looper so the work posted by the click finishes before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger drawn across the doodle surface, at fractions of its size. */
    private static void stroke(DoodleView view, float x1, float y1, float x2, float y2) {
        // A DOWN, then ten MOVEs 10 ms apart with the last one on the end point, then an UP at 120
        // ms; from 0.1 to 0.9 across, the points step by 0.08 of the width.
        int w = view.getViewWidth(), h = view.getViewHeight();
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1 * w, y1 * h, 0));
        for (int i = 1; i <= 10; i++) {
            float f = i / 10f;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
                    (x1 + (x2 - x1) * f) * w, (y1 + (y2 - y1) * f) * h, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x2 * w, y2 * h, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether undo and redo are shown lit (255) rather than dimmed. */
    private static String buttons(CollageActivity editor) {
        // Returns a string so that a failed assert shows both states at once; an image alpha of
        // 255 counts as lit.
        return "undo " + (((ImageView) editor.findViewById(R.id.dq)).getImageAlpha() == 255)
                + ", redo " + (((ImageView) editor.findViewById(R.id.di)).getImageAlpha() == 255);
    }

    private static boolean toolbarBack(CollageActivity editor) {
        // Doozyxd present with Doozyxe and Doozyxf both absent is what these tests take as the
        // toolbar being back.
        return editor.findFragment("Doozyxd") != null && editor.findFragment("Doozyxe") == null
                && editor.findFragment("Doozyxf") == null;
    }

    private static boolean near(int colour, int expected) {
        // Each RGB channel may differ by up to 39.
        return Math.abs(Color.red(colour) - Color.red(expected)) < 40 && Math.abs(Color.green(colour) - Color.green(expected)) < 40
                && Math.abs(Color.blue(colour) - Color.blue(expected)) < 40;
    }

    /** Pixel (fx, fy) of the doodle surface, as the screenshot shows it. */
    private static int onScreen(CollageActivity editor, String name, float fx, float fy) throws Exception {
        StartApp.draw(editor, name);
        Bitmap screen = BitmapFactory.decodeFile("target/screens/" + name + ".png");
        DoodleView view = editor.getDoodleView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Adds the surface's window location to the fraction of its size, reading the decoded PNG
        // in window coordinates.
        return screen.getPixel(at[0] + (int) (fx * view.getViewWidth()), at[1] + (int) (fy * view.getViewHeight()));
    }

    @Test
    public void eraserLeavesAGapOnScreenAndInTheSavedFile() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        unnamed.AppPreferences.setFlagTwo(context, true);
        CollageActivity editor = openDoodle();
        View swatch = editor.findViewById(BLACK);
        float dp = context.getResources().getDisplayMetrics().density;
        // A swatch narrower than 20 dp or shorter than 40 dp fails, with its size in the message.
        assertTrue("swatch " + swatch.getWidth() + "x" + swatch.getHeight(), swatch.getWidth() >= 20 * dp && swatch.getHeight() >= 40 * dp);
        StartApp.draw(editor, "doodle-open");
        tap(editor, BLACK);
        DoodleView doodle = editor.getDoodleView();
        // A black line across at 0.3 of the height; after cq, a vertical stroke at 0.25 of the
        // width crosses it.
        stroke(doodle, 0.1f, 0.3f, 0.9f, 0.3f);
        tap(editor, R.id.cq);
        stroke(doodle, 0.25f, 0.2f, 0.25f, 0.4f);
        // At 0.75 across the black line is whole; at 0.25 the gap shows the red photo beneath.
        assertTrue(near(onScreen(editor, "doodle-erased", 0.75f, 0.3f), Color.BLACK));
        assertTrue(near(onScreen(editor, "doodle-erased", 0.25f, 0.3f), Color.RED));

        tap(editor, R.id.ej);
        // The saved file is checked at the same fractions, w*3/4 and h*3/10, so the gap must
        // survive saving.
        Intent share = EditorTest.save(editor);
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("image_path"));
        int w = saved.getWidth(), h = saved.getHeight();
        assertTrue(near(saved.getPixel(w * 3 / 4, h * 3 / 10), Color.BLACK));
        assertTrue(near(saved.getPixel(w / 4, h * 3 / 10), Color.RED));
    }

    /** A finger on the screen, at the window's coordinates, with the doodle panel and swatch row open. */
    @Test
    public void aStrokeAtTheCollagesLowerEdgeLandsUnderTheFinger() throws Exception {
        CollageActivity editor = openDoodle();
        tap(editor, BLACK);
        DoodleView doodle = editor.getDoodleView();
        int[] before = new int[2], after = new int[2];
        doodle.getLocationInWindow(before);
        // Three pixels above the surface's bottom edge, in window coordinates.
        float y = before[1] + doodle.getViewHeight() - 3;
        View window = editor.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The events go to the decor view, so they pass through the whole view tree; x runs
            // from 0.1 to 0.9 of the width.
            window.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, before[0] + doodle.getViewWidth() * (0.1f + i * 0.08f), y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, doodle.getDoodleList().size());
        doodle.getLocationInWindow(after);
        // The surface must not have moved, so the fraction worked out from after[1] still points
        // at the drawn line.
        assertEquals(before[1], after[1]);
        assertTrue(near(onScreen(editor, "doodle-lower-edge", 0.5f, (y - after[1]) / doodle.getViewHeight()), Color.BLACK));
    }

    @Test
    public void undoAndRedoLightExactlyWhenTheyCanAct() throws Exception {
        CollageActivity editor = openDoodle();
        DoodleView doodle = editor.getDoodleView();
        assertEquals("undo false, redo false", buttons(editor));
        stroke(doodle, 0.1f, 0.3f, 0.9f, 0.3f);
        assertEquals("undo true, redo false", buttons(editor));
        tap(editor, R.id.dq);
        assertEquals("undo false, redo true", buttons(editor));
        tap(editor, R.id.di);
        assertEquals("undo true, redo false", buttons(editor));
        // cq then ch empties the list; the clearing can itself be undone, so undo stays lit, and
        // undoing it brings the stroke back.
        tap(editor, R.id.cq);
        tap(editor, R.id.ch);
        assertEquals(0, doodle.getDoodleList().size());
        assertEquals("undo true, redo false", buttons(editor));
        tap(editor, R.id.dq);
        assertEquals(1, doodle.getDoodleList().size());
        assertEquals("undo true, redo false", buttons(editor));

        // In the next session the kept stroke is not this session's: only clearing it gives undo work.
        tap(editor, R.id.ej);
        tap(editor, R.id.co);
        assertEquals("undo false, redo false", buttons(editor));
        tap(editor, R.id.cq);
        tap(editor, R.id.ch);
        assertEquals("undo true, redo false", buttons(editor));
        tap(editor, R.id.dq);
        assertEquals(1, doodle.getDoodleList().size());
        // Undoing the clear restores the kept stroke, and with nothing of this session left, both
        // buttons go dark.
        assertEquals("undo false, redo false", buttons(editor));
    }

    @Test
    public void doneAndCancelBringTheToolbarBackAndCancelRestoresItsSessionStart() throws Exception {
        CollageActivity editor = openDoodle();
        DoodleView doodle = editor.getDoodleView();
        stroke(doodle, 0.1f, 0.3f, 0.9f, 0.3f);
        tap(editor, R.id.ej);
        assertTrue(toolbarBack(editor));
        StartApp.draw(editor, "doodle-done");
        // Copied so that later strokes in the view cannot change the snapshot the later asserts
        // compare against.
        List<Doodle> kept = new ArrayList<>(doodle.getDoodleList());
        assertEquals(1, kept.size());

        tap(editor, R.id.co);
        assertNotNull(editor.findFragment("Doozyxf"));
        stroke(doodle, 0.1f, 0.6f, 0.9f, 0.6f);
        // dw drops the second stroke, and the list must equal the snapshot taken at the end of the
        // first session.
        tap(editor, R.id.dw);
        assertTrue(toolbarBack(editor));
        assertEquals(kept, doodle.getDoodleList());
        // At 0.6 of the height, where the dropped stroke ran, the photo's blue shows again.
        assertTrue(near(onScreen(editor, "doodle-cancelled", 0.75f, 0.6f), Color.BLUE));
        assertTrue(near(onScreen(editor, "doodle-cancelled", 0.75f, 0.3f), Color.RED));

        // A session cancelled at once leaves the kept strokes as they are.
        tap(editor, R.id.co);
        tap(editor, R.id.dw);
        assertEquals(kept, doodle.getDoodleList());
        assertTrue(toolbarBack(editor));
    }

    @Test
    public void backWhileDrawingKeepsTheStrokesAndEndsTheSession() throws Exception {
        CollageActivity editor = openDoodle();
        DoodleView doodle = editor.getDoodleView();
        stroke(doodle, 0.1f, 0.3f, 0.9f, 0.3f);
        // Back during a session keeps its stroke, as done does, rather than dropping it as dw
        // does.
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(toolbarBack(editor));
        List<Doodle> kept = new ArrayList<>(doodle.getDoodleList());
        assertEquals(1, kept.size());

        tap(editor, R.id.co);
        stroke(doodle, 0.1f, 0.6f, 0.9f, 0.6f);
        tap(editor, R.id.dw);
        assertEquals(kept, doodle.getDoodleList());
        // After this cancel, the Doozyxe fragment must also be gone.
        assertNull(editor.findFragment("Doozyxe"));
    }
}
