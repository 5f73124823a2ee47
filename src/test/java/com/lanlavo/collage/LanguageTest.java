package com.lanlavo.collage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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

/** With Deutsch picked, the editor's toolbar and the selected photo's strip show German words. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LanguageTest {

    private static List<String> labels(View view, List<String> into) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            String text = ((TextView) view).getText().toString();
            if (!text.isEmpty()) into.add(text);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            labels(((ViewGroup) view).getChildAt(i), into);
        }
        return into;
    }

    @Test
    public void editorToolbarAndPhotoStripAreInGerman() throws Exception {
        // The stored choice, as the settings' language dialog stores and applies it (index into Languages).
        LanguagePrefs.setIndex(RuntimeEnvironment.getApplication(), 3);
        AppHelper.getInstance().updateLocale(RuntimeEnvironment.getApplication());
        PhotoStore.install("Trip", 2);
        GallerySelector picker = PickerTest.pick(R.id.gn, 0, 1);
        picker.findViewById(R.id.gallery_done).performClick();
        CollageActivity editor = EditorTest.openEditor(picker, true);
        StartApp.draw(editor, "german-toolbar");
        assertEquals(List.of("Layout", "Rahmen", "Format", "Hintergrund", "Filter", "Anpassen", "Speichern", "Text",
                "Zeichnen", "Hinzufügen"), labels(editor.findFragment("Doozyxd").getView(), new ArrayList<>()));

        Rect box = editor.layers[0].stroke.region.getBounds();
        long now = SystemClock.uptimeMillis();
        editor.editor.rootLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, box.centerX(), box.centerY(), 0));
        editor.editor.rootLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, box.centerX(), box.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        StartApp.draw(editor, "german-strip");
        assertEquals(List.of("Tauschen", "Bearbeiten", "Drehen", "Spiegeln H", "Spiegeln V", "Ersetzen",
                "Füllen", "Mosaik", "Löschen"), labels(editor.findFragment("Doozyxh").getView(), new ArrayList<>()));
    }
}
