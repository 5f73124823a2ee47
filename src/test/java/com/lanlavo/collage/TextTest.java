/*
 * Robolectric tests, drawn with native graphics, of text stickers on a two-photo grid collage.
 * Each test starts with editor() and adds text with type(), then drives buttons, panels and raw
 * touch events on the PhotoView. They check the sticker's fields, which fragments are present, and
 * pixel colours. picture() renders the window and crops it to the photo view. box() spans the
 * sticker's mapped points, and ink() counts pixels near a colour inside a box. Tests draw the
 * picture before reading handle points, because drawing places them.
 */
package com.lanlavo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.activities.GallerySelector;
import com.lanlavo.collage.view.PhotoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

import unnamed.TextSticker;

/**
 * Text on the collage: the Text button, the words entry, the style panels, and moving, turning
 * and deleting a text on the picture, from the app's start with 2 photos (red and blue).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextTest {

    /**
     * The colours ink() looks for: black for text with no colour chosen, and the green and yellow
     * picked in the style panels.
     */
    private static final int BLACK = 0xFF000000, GREEN = 0xFF4CAF50, YELLOW = 0xFFFFEB3B;

    private static void idle() {
        // Runs the main-looper work that is due, such as fragment transactions, without moving the
        // clock on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The grid editor with 2 photos, from home's tile through the picker. */
    private static CollageActivity editor() throws Exception {
        // Two photos, indexes 0 and 1, chosen through the grid tile R.id.gn.
        PhotoStore.install("Trip", 2);
        GallerySelector picker = PickerTest.pick(R.id.gn, 0, 1);
        picker.findViewById(R.id.gallery_done).performClick();
        return EditorTest.openEditor(picker, true);
    }

    /** The Text button, then words typed into the entry it opens. */
    private static TextSticker type(CollageActivity editor, String words) {
        // The new sticker is read as the photo view's selected item right after the Text click.
        // Words set in the entry afterwards are expected to show up in that sticker.
        editor.findViewById(R.id.dp).performClick();
        idle();
        TextSticker sticker = (TextSticker) editor.getPhotoView().getSelectedItem();
        ((EditText) editor.findViewById(R.id.text_words)).setText(words);
        return sticker;
    }

    private static void tap(CollageActivity editor, int id) {
        // Unlike PanelsTest.tap, this idles once and does not wait for cell bitmaps; it also takes
        // plain numeric ids.
        editor.findViewById(id).performClick();
        idle();
    }

    /**
     * What the picture shows: the editor's screen drawn, cut to the photo view (which places the
     * corner handles when drawn).
     */
    private static Bitmap picture(CollageActivity editor) {
        // Draws the whole decor view and crops it at the photo view's window position. The result
        // therefore holds everything drawn over the photo view, in that view's coordinates.
        View root = editor.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(screen));
        PhotoView view = editor.getPhotoView();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return Bitmap.createBitmap(screen, at[0], at[1], view.getWidth(), view.getHeight());
    }

    private static RectF box(TextSticker sticker) {
        // getMappedCenter is called first and its result is dropped; mappedPoints is then read as
        // eight x, y pairs. Starting from the first pair keeps the origin out of the union.
        sticker.getMappedCenter();
        float[] p = sticker.mappedPoints;
        RectF box = new RectF(p[0], p[1], p[0], p[1]);
        for (int i = 0; i < 16; i += 2) box.union(p[i], p[i + 1]);
        return box;
    }

    /** Pixels of about colour in area, and the leftmost column that has one (or -1). */
    private static int[] ink(Bitmap bitmap, RectF area, int colour) {
        // The area is clipped to the bitmap, so parts outside it count nothing. A pixel matches
        // when its blue, green and red differences sum to under 90, with alpha ignored; e.g.
        // 0xFF202020 against black sums to 96 and misses. Columns form the outer loop, so left is
        // the first column with a match.
        Rect r = new Rect((int) Math.max(0, area.left), (int) Math.max(0, area.top),
                (int) Math.min(bitmap.getWidth(), area.right), (int) Math.min(bitmap.getHeight(), area.bottom));
        int n = 0, left = -1;
        for (int x = r.left; x < r.right; x++) {
            for (int y = r.top; y < r.bottom; y++) {
                int c = bitmap.getPixel(x, y), d = 0;
                for (int shift = 0; shift < 24; shift += 8) d += Math.abs(((c >> shift) & 255) - ((colour >> shift) & 255));
                if (d < 90) {
                    n++;
                    if (left < 0) left = x;
                }
            }
        }
        return new int[]{n, left};
    }

    private static void touch(PhotoView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and the event is single-pointer with no meta
        // state.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void typedTextsShowOnThePictureAndInTheSavedFile() throws Exception {
        CollageActivity editor = editor();
        TextSticker hello = type(editor, "Hello");
        assertNotNull(editor.findFragment("TextEditFragment"));
        assertNull(editor.findFragment("Doozyxd"));
        // While the entry is still open, the sticker's box already shows over 50 black pixels.
        assertTrue(ink(picture(editor), box(hello), BLACK)[0] > 50);
        StartApp.draw(editor, "text-typing");
        tap(editor, R.id.text_done);
        assertNotNull(editor.findFragment("Doozyxd"));
        RectF all = new RectF(0, 0, editor.getPhotoView().getWidth(), editor.getPhotoView().getHeight());
        // The black count with one text is the baseline; the second text must add over 200 pixels.
        int oneText = ink(picture(editor), all, BLACK)[0];
        type(editor, "World, two lines\nof text");
        tap(editor, R.id.text_done);
        // The first sticker keeps its words after the second is typed.
        assertEquals("Hello", hello.getText());
        assertEquals(2, editor.getPhotoView().getItems().size());
        assertTrue(ink(picture(editor), all, BLACK)[0] > oneText + 200);
        StartApp.draw(editor, "text-typed");

        // The photos have no black; the saved file has the texts' black.
        Intent share = EditorTest.save(editor);
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("image_path"));
        assertTrue(ink(saved, new RectF(0, 0, saved.getWidth(), saved.getHeight()), BLACK)[0] > 200);
        // FileOutputStream throws if target/screens does not exist.
        try (FileOutputStream out = new FileOutputStream("target/screens/text-saved.png")) {
            saved.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void stylePanelsRecolourOutlineShadowAndAlignTheText() throws Exception {
        CollageActivity editor = editor();
        TextSticker text = type(editor, "Hi\nthere you");
        RectF box = box(text);
        // The two halves of the box, split at its centre line, stand for the two lines of the
        // words.
        RectF firstLine = new RectF(box.left, box.top, box.right, box.centerY());
        RectF secondLine = new RectF(box.left, box.centerY(), box.right, box.bottom);
        Bitmap before = picture(editor);
        // Before any alignment is chosen, both lines start within 3 columns of each other.
        assertTrue(Math.abs(ink(before, firstLine, BLACK)[1] - ink(before, secondLine, BLACK)[1]) < 3);

        // Each style button opens its panel, then a numeric id taps an option in it. The asserts
        // below expect green text, yellow fill, a shadow and opposite alignment.
        tap(editor, R.id.text_color);
        tap(editor, 10010);
        tap(editor, R.id.text_outline);
        tap(editor, 10012);
        ((SeekBar) editor.findViewById(R.id.og)).setProgress(30);
        tap(editor, R.id.text_shadow);
        tap(editor, 10001);
        ((SeekBar) editor.findViewById(R.id.m2)).setProgress(140);
        tap(editor, R.id.text_align);
        tap(editor, R.id.dk);
        assertEquals(GREEN, text.getTextColor());
        assertEquals(YELLOW, text.getFillColor());
        assertTrue(text.isShadowEnabled());
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, text.getAlignment());
        assertTrue(editor.findViewById(R.id.dk).isSelected());
        StartApp.draw(editor, "text-styled");

        Bitmap after = picture(editor);
        assertTrue(ink(after, box, GREEN)[0] > 50);
        assertTrue(ink(after, box, YELLOW)[0] > 50);
        assertTrue(ink(after, box, BLACK)[0] > 20);
        // Right-aligned, the short first line starts further right than the long second one.
        assertTrue(ink(after, firstLine, GREEN)[1] > ink(after, secondLine, GREEN)[1] + 10);
        // Opened again, the shadow panel shows the offset set.
        tap(editor, R.id.text_shadow);
        assertEquals(140, ((SeekBar) editor.findViewById(R.id.m2)).getProgress());
    }

    /** A colour tapped after the reset turns the shadow and outline on again for the next text too. */
    @Test
    public void aColourChosenAfterAResetCarriesToTheNextText() throws Exception {
        CollageActivity editor = editor();
        type(editor, "First");
        // For the shadow and then the outline panel, the panel is opened, R.id.de is tapped, then
        // a colour. The next sticker must start with shadow radius 1 and outline width 1.
        for (int[] panel : new int[][]{{R.id.text_shadow, 10001}, {R.id.text_outline, 10012}}) {
            tap(editor, panel[0]);
            tap(editor, R.id.de);
            tap(editor, panel[1]);
        }
        tap(editor, R.id.text_done);
        TextSticker next = type(editor, "Next");
        assertEquals(1f, next.getShadowRadius(), 0);
        assertEquals(1f, next.getOutlineWidth(), 0);
    }

    @Test
    public void textIsTurnedByItsHandleAndDragged() throws Exception {
        CollageActivity editor = editor();
        TextSticker text = type(editor, "Turn me");
        tap(editor, R.id.text_done);
        // Drawing places the handles; mappedPoints[8] and [9], the fifth point, serve as the turn
        // handle.
        picture(editor);
        PhotoView view = editor.getPhotoView();
        float[] c = text.getMappedCenter();
        float hx = text.mappedPoints[8], hy = text.mappedPoints[9];
        touch(view, MotionEvent.ACTION_DOWN, hx, hy);
        // A quarter turn around the centre, the handle kept at its distance.
        double r = Math.hypot(hx - c[0], hy - c[1]), a0 = Math.atan2(hy - c[1], hx - c[0]);
        for (int step = 1; step <= 6; step++) {
            double a = a0 + step * Math.PI / 12;
            touch(view, MotionEvent.ACTION_MOVE, (float) (c[0] + r * Math.cos(a)), (float) (c[1] + r * Math.sin(a)));
        }
        touch(view, MotionEvent.ACTION_UP, (float) (c[0] + r * Math.cos(a0 + Math.PI / 2)), (float) (c[1] + r * Math.sin(a0 + Math.PI / 2)));
        // The angle is folded into 0 to 360, so −270 counts as 90; 3° of slack.
        assertEquals(90, ((text.rotation % 360) + 360) % 360, 3);
        StartApp.draw(editor, "text-turned");

        // c is a copy, so later calls to getMappedCenter cannot change the start point.
        c = text.getMappedCenter().clone();
        touch(view, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(view, MotionEvent.ACTION_MOVE, c[0] - 30, c[1] + 40);
        touch(view, MotionEvent.ACTION_MOVE, c[0] - 60, c[1] + 90);
        Thread.sleep(350); // not a quick tap, which would deselect it
        touch(view, MotionEvent.ACTION_UP, c[0] - 60, c[1] + 90);
        float[] moved = text.getMappedCenter();
        // The centre must follow the finger's total offset, 60 px left and 90 px down, within 1
        // px.
        assertEquals(c[0] - 60, moved[0], 1);
        assertEquals(c[1] + 90, moved[1], 1);
        assertTrue(ink(picture(editor), box(text), BLACK)[0] > 50);
        StartApp.draw(editor, "text-moved");
    }

    @Test
    public void textIsDeletedThroughItsDialog() throws Exception {
        CollageActivity editor = editor();
        TextSticker text = type(editor, "Delete me");
        tap(editor, R.id.text_done);
        RectF box = box(text);
        picture(editor);
        // A DOWN on the first mapped point opens a dialog; its positive button is expected to
        // remove the sticker.
        touch(editor.getPhotoView(), MotionEvent.ACTION_DOWN, text.mappedPoints[0], text.mappedPoints[1]);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(editor.getPhotoView().getItems().isEmpty());
        // The sticker's old box must then hold no black at all.
        assertEquals(0, ink(picture(editor), box, BLACK)[0]);
    }

    @Test
    public void aTextLeftWithoutWordsIsTakenOff() throws Exception {
        CollageActivity editor = editor();
        // Empty words followed by Done must leave no item and bring back the Doozyxd fragment.
        type(editor, "");
        tap(editor, R.id.text_done);
        assertTrue(editor.getPhotoView().getItems().isEmpty());
        assertNotNull(editor.findFragment("Doozyxd"));
    }

    @Test
    public void aTextBeingTypedStaysPutAndTapsOutsideCloseItsPanelThenItsEntry() throws Exception {
        CollageActivity editor = editor();
        TextSticker text = type(editor, "Hello");
        tap(editor, R.id.text_color);
        assertNotNull(editor.findFragment("TextStyle0"));
        // A second tap on the same style button closes its panel, whose tag is TextStyle0. The
        // shadow panel, tag TextStyle2, is then opened for the outside taps.
        tap(editor, R.id.text_color);
        assertNull(editor.findFragment("TextStyle0"));
        tap(editor, R.id.text_shadow);
        PhotoView view = editor.getPhotoView();
        picture(editor);

        // The first tap outside only closes the panel; the text stays selected and being typed.
        touch(view, MotionEvent.ACTION_DOWN, 5, view.getHeight() - 5);
        touch(view, MotionEvent.ACTION_UP, 5, view.getHeight() - 5);
        idle();
        assertNull(editor.findFragment("TextStyle2"));
        assertEquals(text, view.getSelectedItem());
        assertNotNull(editor.findFragment("TextEditFragment"));

        // A finger on it does not move it while it is being typed.
        float[] c = text.getMappedCenter().clone();
        touch(view, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(view, MotionEvent.ACTION_MOVE, c[0] + 40, c[1] + 40);
        touch(view, MotionEvent.ACTION_UP, c[0] + 40, c[1] + 40);
        // Only x is compared, within 0.5 px; the 40 px drag would show well beyond that.
        assertEquals(c[0], text.getMappedCenter()[0], 0.5);

        // The next tap outside ends the typing and brings the toolbar back.
        touch(view, MotionEvent.ACTION_DOWN, 5, view.getHeight() - 5);
        idle();
        assertFalse(text.isEditing());
        assertNull(view.getSelectedItem());
        assertNull(editor.findFragment("TextEditFragment"));
        assertNotNull(editor.findFragment("Doozyxd"));
        assertEquals(1, view.getItems().size());
    }

    @Test
    public void tappingATextOpensItsWordsAgain() throws Exception {
        CollageActivity editor = editor();
        TextSticker text = type(editor, "Hello");
        tap(editor, R.id.text_done);
        PhotoView view = editor.getPhotoView();
        // A tap outside first ends the typing, so the tap on the centre then reopens the entry for
        // the existing sticker.
        touch(view, MotionEvent.ACTION_DOWN, 5, view.getHeight() - 5);
        idle();
        float[] c = text.getMappedCenter();
        touch(view, MotionEvent.ACTION_DOWN, c[0], c[1]);
        touch(view, MotionEvent.ACTION_UP, c[0], c[1]);
        idle();
        EditText words = (EditText) editor.findViewById(R.id.text_words);
        assertEquals("Hello", words.getText().toString());
        // Words set now go straight into that same sticker.
        words.setText("Hello again");
        assertEquals("Hello again", text.getText());
    }
}
