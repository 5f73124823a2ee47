/*
 * Checks that saving a free collage reproduces what the editor shows. The canvas is drawn into a
 * bitmap and its visible part above the bottom panels is measured; saved pictures at widths 800
 * and 1600 must keep that area's proportions and place each photo's colour box at the scaled spot.
 * save sets the output size before each save, and extent finds the bounding box of pixels close to
 * a colour. The two installed photos are found by Color.RED and Color.BLUE.
 */
package com.lanlavo.collage;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.activities.GallerySelector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import unnamed.AppPreferences;
import unnamed.BaseCollage;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FreeSaveTest {

    /** The editor's save button at an output size; the saved picture the share screen gets. */
    private static Bitmap save(CollageActivity editor, int size) throws Exception {
        // The stored int is the output width here; the test asserts the saved width equals it.
        AppPreferences.setStoredInt(editor, size);
        return BitmapFactory.decodeFile(EditorTest.save(editor).getStringExtra("image_path"));
    }

    /** The box of the pixels of a photo's colour. */
    private static RectF extent(Bitmap bitmap, int colour) {
        RectF box = null;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                int p = bitmap.getPixel(x, y);
                // A summed per-channel difference under 90 counts as the colour: (240,10,20)
                // against red is 15+10+20 = 45 and matches. With no match the box stays null.
                if (Math.abs(Color.red(p) - Color.red(colour)) + Math.abs(Color.green(p) - Color.green(colour))
                        + Math.abs(Color.blue(p) - Color.blue(colour)) < 90) {
                    // Each pixel adds its 1x1 cell, so right and bottom are exclusive.
                    if (box == null) box = new RectF(x, y, x + 1, y + 1);
                    else box.union(x, y, x + 1, y + 1);
                }
            }
        }
        return box;
    }

    @Test
    public void freeCollageSavesAsTheEditorShowsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File folder = new File(context.getExternalFilesDir(null), "Saved");
        folder.mkdirs();
        BaseCollage.setSaveDirectory(context, folder.getAbsolutePath());
        AppPreferences.setFlagTwo(context, true);
        PhotoStore.install("Trip", 2);
        GallerySelector picker = PickerTest.pick(R.id.gh, 0, 1);
        picker.findViewById(R.id.gallery_done).performClick();
        CollageActivity editor = EditorTest.openEditor(picker, true);
        StartApp.draw(editor, "free-editor");
        View canvas = editor.getPhotoView();
        // The part of the canvas in sight, above the toolbar.
        Rect inSight = new Rect();
        canvas.getGlobalVisibleRect(inSight);
        int[] panels = new int[2];
        editor.findViewById(R.id.editor_bottom).getLocationInWindow(panels);
        // The canvas's bottom is cut at the top of editor_bottom, leaving out the strip hidden
        // behind the panels.
        inSight.bottom = Math.min(inSight.bottom, panels[1]);
        Bitmap shown = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(shown));

        for (int size : new int[]{800, 1600}) {
            Bitmap saved = save(editor, size);
            assertEquals(size, saved.getWidth());
            // Canvas pixels to saved pixels, e.g. a 400-px-wide canvas saved at 800 gives 2.
            float scale = size / (float) canvas.getWidth();
            // Height must be the visible height times scale within one scale unit: 300 visible at
            // scale 2 must give 600 ± 2.
            assertEquals(inSight.height() * scale, saved.getHeight(), scale);
            for (int colour : new int[]{Color.RED, Color.BLUE}) {
                RectF expected = extent(shown, colour);
                RectF actual = extent(saved, colour);
                String says = size + ": the photo the editor shows at " + expected + " is saved at " + actual;
                // Each edge may be off by 1% of the width: 8 px at 800, 16 at 1600.
                assertEquals(says, expected.left * scale, actual.left, size / 100f);
                assertEquals(says, expected.top * scale, actual.top, size / 100f);
                assertEquals(says, expected.right * scale, actual.right, size / 100f);
                assertEquals(says, expected.bottom * scale, actual.bottom, size / 100f);
            }
        }
    }
}
