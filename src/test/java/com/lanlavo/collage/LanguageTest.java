/*
 * Stores a language choice, applies it to the app's locale, then opens the editor with two picked
 * photos and checks the words on its toolbar, on the selected photo's strip and on the panel
 * opened by two further clicks. The labels walk gathers visible, non-empty TextView strings
 * depth-first, so each assertion compares an ordered list and a reordered toolbar fails even with
 * the same words. The assertWhole walk uses the same tree order and checks each label's text
 * layout against its box. The preference and locale are set before any activity is built, so the
 * activities created afterwards inflate their text under the new locale.
 */
package com.lanlavo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import collage.maker.photoeditor.R;

import com.lanlavo.base.AppHelper;
import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.activities.GallerySelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import unnamed.LanguagePrefs;

/**
 * With Deutsch picked, the editor's toolbar and the selected photo's strip show German words, and
 * the toolbar and doodle panel show them whole.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanguageTest {

    /**
     * Depth-first: a view's own text comes before its children's, and children come in index
     * order. The visibility test applies only to the TextView itself, so VISIBLE children under a
     * hidden ViewGroup are still collected. Returns the list it was given, which lets callers pass
     * a fresh ArrayList inline.
     */
    private static List<String> labels(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) into.add(text);
        }
        // The instanceof check sits in the loop condition, so a view that is not a ViewGroup runs
        // the loop zero times.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            labels(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    /** Each visible text under view shows whole: inside its box, no word broken across lines. */
    private static void assertWhole(View view) {
        // Unlike labels, this stops the whole walk, so nothing under a GONE or INVISIBLE parent is
        // checked.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty labels are skipped because getLineEnd(0) - 1 would be -1 and charAt would throw.
        if (view instanceof TextView && !(view instanceof EditText) && ((TextView) view).length() > 0) {
            TextView label = (TextView) view;
            Layout lines = label.getLayout();
            CharSequence text = label.getText();
            String says = "'" + text + "' in " + label.getWidth() + "x" + label.getHeight();
            // The compound paddings include any drawables as well as the padding. One pixel of
            // slack absorbs rounding. For example, a 48 px tall label with 12 px top and bottom
            // paddings allows text up to 25 px high.
            assertTrue(says, lines.getHeight() <= label.getHeight() - label.getCompoundPaddingTop() - label.getCompoundPaddingBottom() + 1);
            for (int i = 0; i < lines.getLineCount(); i++) {
                // Each line must fit the inner width, again with one pixel of slack.
                assertTrue(says, lines.getLineWidth(i) <= label.getWidth() - label.getCompoundPaddingLeft() - label.getCompoundPaddingRight() + 1);
                // getLineEnd is exclusive, so this is the last character of line i. Every line but
                // the last must end in whitespace or a hyphen, meaning the break fell between
                // words. A word wrapped as "Hinter" then "grund" would fail here.
                char end = text.charAt(lines.getLineEnd(i) - 1);
                assertTrue(says, i == lines.getLineCount() - 1 || Character.isWhitespace(end) || end == '-');
            }
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            assertWhole(((ViewGroup) view).getChildAt(i));
        }
    }

    @Test
    public void editorToolbarAndPhotoStripAreInGerman() throws Exception {
        // The stored choice, as the settings' language dialog stores and applies it (index into Languages).
        LanguagePrefs.setIndex(RuntimeEnvironment.getApplication(), 3);
        // Applies the stored index to the app's locale before the picker and editor are created.
        AppHelper.getInstance().updateLocale(RuntimeEnvironment.getApplication());
        PhotoStore.install("Trip", 2);
        GallerySelector picker = PickerTest.pick(R.id.gn, 0, 1);
        picker.findViewById(R.id.gallery_done).performClick();
        CollageActivity editor = EditorTest.openEditor(picker, true);
        StartApp.draw(editor, "german-toolbar");
        // The expected order is the toolbar's view-tree order, as produced by labels.
        assertEquals(List.of("Layout", "Rahmen", "Format", "Hintergrund", "Filter", "Anpassen", "Speichern", "Text",
                "Zeichnen", "Hinzufügen"), labels(editor.findFragment("Doozyxd").getView(), new ArrayList<>()));
        assertWhole(editor.findViewById(R.id.editor_bottom));

        // Taps the middle of the first layer's region bounds, using them directly as root-layout
        // coordinates. DOWN and UP share a time and a point, and the strip checked next is
        // expected to be shown after this tap.
        Rect box = editor.layers[0].stroke.region.getBounds();
        long now = SystemClock.uptimeMillis();
        editor.editor.rootLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY(), 0));
        editor.editor.rootLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, box.centerX(), box.centerY(), 0));
        // Runs the work the touch posted to the main looper before drawing and reading the strip.
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.draw(editor, "german-strip");
        assertEquals(List.of("Tauschen", "Bearbeiten", "Drehen", "Spiegeln H", "Spiegeln V", "Ersetzen",
                "Füllen", "Mosaik", "Löschen"), labels(editor.findFragment("Doozyxh").getView(), new ArrayList<>()));

        // The doodle panel: its cancel/done bar and each brush weight.
        editor.findViewById(R.id.d9).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(R.id.co).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.draw(editor, "german-doodle");
        assertWhole(editor.findViewById(R.id.editor_bottom));
        // Density converts dp to pixels. At density 2, the R.id.dw view must be at least 80 px
        // tall and each of the five weight views 72 px wide, within 1 px.
        float dp = editor.getResources().getDisplayMetrics().density;
        assertTrue(editor.findViewById(R.id.dw).getHeight() >= 40 * dp);
        for (int weight : new int[]{R.id.i1, R.id.i2, R.id.i3, R.id.i4, R.id.i5}) {
            assertEquals(36 * dp, editor.findViewById(weight).getWidth(), 1);
        }
    }
}
