/*
 * Robolectric tests with native graphics drive the collage editor through real taps and check the
 * pixels and paths that result. Each test installs photos with PhotoStore, opens a grid or free
 * editor through PickerTest and EditorTest, then enters the crop panel or MosaicActivity, polling
 * with waitFor until the background loading ends. Results are read back from EditState layers, the
 * editor's HintView cells and decoded bitmaps, with near allowing for JPEG colour error;
 * StartApp.draw captures screens along the way.
 */
package com.lanlavo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.activities.GallerySelector;
import com.lanlavo.collage.activities.MosaicActivity;
import com.lanlavo.image.view.PhotoCropView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntBinaryOperator;

import unnamed.BorderedImageSticker;
import unnamed.CollageItem;
import unnamed.EditState;
import unnamed.HintView;

/** The photo editor (crop screen) and the mosaic screen, reached from the collage editor. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropMosaicTest {

    /**
     * Polls up to 300 times with 50 ms sleeps, about 15 s in all, idling the main looper each time
     * so that posted callbacks run; a final idle and assert fail the test if the condition never
     * held.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** Rewrites a 400x300 photo: painter(x, y) gives each pixel's colour. */
    private static void repaint(String path, IntBinaryOperator painter) throws Exception {
        // JPEG at quality 95 shifts colours slightly, which is why the checks go through near
        // rather than exact equality.
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 400; x++) bitmap.setPixel(x, y, painter.applyAsInt(x, y));
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** Black and white stripes 6 px wide: a photo whose pixelation shows. */
    private static int stripes(int x, int y) {
        // Pixels 0..5 across are black, 6..11 white and so on, so any 24 px block over the raw
        // stripes holds both colours.
        return (x / 6) % 2 == 0 ? Color.BLACK : Color.WHITE;
    }

    /**
     * Picks the given gallery indices under R.id.gn, confirms with gallery_done and opens the
     * editor from the picker.
     */
    private static CollageActivity gridEditor(int... picks) throws Exception {
        GallerySelector picker = PickerTest.pick(R.id.gn, picks);
        picker.findViewById(R.id.gallery_done).performClick();
        return EditorTest.openEditor(picker, true);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, so a DOWN followed straight away by an UP is a
        // tap rather than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /** A finger's tap on cell index (0-based); a first tap selects it and shows the photo strip. */
    private static void tapCell(CollageActivity editor, int index) {
        // Touches the centre of the cell's region bounds; the idle lets the handlers posted by the
        // tap run before the caller goes on.
        Rect cell = editor.layers[index].stroke.region.getBounds();
        touch(editor.editor.rootLayout, MotionEvent.ACTION_DOWN, cell.centerX(), cell.centerY());
        touch(editor.editor.rootLayout, MotionEvent.ACTION_UP, cell.centerX(), cell.centerY());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The crop screen has its photo. */
    private static void waitForCropScreen(CollageActivity editor) throws Exception {
        assertEquals(View.VISIBLE, editor.findViewById(R.id.crop_panel).getVisibility());
        // ms may not exist yet when the panel turns visible, so the wait covers both its presence
        // and its drawable.
        waitFor(() -> editor.findViewById(R.id.ms) != null
                && ((PhotoCropView) editor.findViewById(R.id.ms)).getDrawable() != null);
    }

    private static boolean loaded(CollageActivity editor) {
        List<HintView> cells = EditorTest.cells(editor);
        // An empty cell list does not count as loaded, so a check made before any cells exist
        // cannot pass.
        return !cells.isEmpty() && cells.stream().allMatch(cell -> cell.bitmap != null);
    }

    @Test
    public void oneToOneCropFromThePhotoStripShowsSquareInItsCell() throws Exception {
        List<String> paths = PhotoStore.install("Trip", 2);
        // Green in the middle 240x240 (what a centred 1:1 frame holds), red around it.
        repaint(paths.get(0), (x, y) -> x >= 80 && x < 320 && y >= 30 && y < 270 ? Color.GREEN : Color.RED);
        CollageActivity editor = gridEditor(0, 1);
        tapCell(editor, 0);
        editor.findViewById(R.id.d2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForCropScreen(editor);
        editor.findViewById(R.id.me).performClick();
        StartApp.draw(editor, "crop");

        editor.findViewById(R.id.crop_ok).performClick();
        // Both the new imagePath in EditState and reloaded cell bitmaps are awaited, because
        // cropping writes a file and the cell then loads from it.
        waitFor(() -> EditState.getInstance().getLayers()[0].imagePath != null && loaded(editor));
        assertEquals(View.GONE, editor.findViewById(R.id.crop_panel).getVisibility());
        HintView cell = EditorTest.cells(editor).get(0);
        assertEquals(EditState.getInstance().getLayers()[0].imagePath, cell.item.getPath());
        Bitmap shown = cell.bitmap;
        assertEquals(shown.getWidth(), shown.getHeight());
        int w = shown.getWidth() - 1;
        // Corners 2 px inside the square: a centred 240x240 crop holds only green, so red at any
        // corner fails the check.
        for (int[] p : new int[][]{{2, 2}, {w - 2, 2}, {2, w - 2}, {w - 2, w - 2}}) {
            assertTrue(Integer.toHexString(shown.getPixel(p[0], p[1])), near(shown.getPixel(p[0], p[1]), Color.GREEN));
        }
        assertEquals(paths.get(1), EditorTest.cells(editor).get(1).item.getPath());
        StartApp.draw(editor, "cropped");
    }

    /** True when each whole block (of block px, from x0 to x1) of row y of bitmap holds one colour. */
    private static boolean pixelated(Bitmap bitmap, int y, int block, int x0, int x1) {
        // Starts at the first block boundary after x0, e.g. x0 0 and block 24 give 24, so a
        // partial first block is skipped; a partial last block is skipped too, because start +
        // block must fit within x1.
        for (int start = (x0 / block + 1) * block; start + block <= x1; start += block) {
            for (int x = start; x < start + block; x++) {
                if (!near(bitmap.getPixel(x, y), bitmap.getPixel(start, y))) return false;
            }
        }
        return true;
    }

    private static boolean near(int a, int b) {
        // Each RGB channel may differ by up to 47; alpha is ignored.
        return Math.abs(Color.red(a) - Color.red(b)) < 48 && Math.abs(Color.green(a) - Color.green(b)) < 48
                && Math.abs(Color.blue(a) - Color.blue(b)) < 48;
    }

    private static Bitmap picture(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // view.draw renders the view's own content into a bitmap of its size, wherever the view
        // sits on screen.
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static MosaicActivity openMosaic(Activity editor) throws Exception {
        // The editor started MosaicActivity itself; the recorded Intent is turned into a real
        // activity so that its extras carry over.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(MosaicActivity.class.getName(), intent.getComponent().getClassName());
        MosaicActivity mosaic = Robolectric.buildActivity(MosaicActivity.class, intent).setup().visible().get();
        ViewGroup content = mosaic.findViewById(R.id.by);
        // The photo view is added to by after loading, so the wait is for at least one child.
        waitFor(() -> content.getChildCount() > 0);
        StartApp.draw(mosaic, "mosaic-open");
        return mosaic;
    }

    @Test
    public void mosaicFromThePhotoStripPixelatesUnderTheStrokeAndOkBringsItBack() throws Exception {
        List<String> paths = PhotoStore.install("Trip", 2);
        repaint(paths.get(0), CropMosaicTest::stripes);
        CollageActivity editor = gridEditor(0, 1);
        tapCell(editor, 0);
        editor.findViewById(R.id.d6).performClick();
        MosaicActivity mosaic = openMosaic(editor);
        View photo = ((ViewGroup) mosaic.findViewById(R.id.by)).getChildAt(0);
        int w = photo.getWidth();
        int h = photo.getHeight();
        // The photo view keeps the 400x300 shape; cross-multiplying compares the two ratios
        // without division.
        assertEquals(400 * h, 300 * w);
        // Before any stroke, 24 px blocks across the middle row still mix black and white stripes.
        assertTrue(!pixelated(picture(photo), h / 2, 24, 0, w));

        // A stroke across the middle of the photo.
        touch(photo, MotionEvent.ACTION_DOWN, 10, h / 2f);
        for (int x = 40; x < w - 10; x += 30) touch(photo, MotionEvent.ACTION_MOVE, x, h / 2f);
        touch(photo, MotionEvent.ACTION_UP, w - 10, h / 2f);
        StartApp.draw(mosaic, "mosaic-stroke");
        Bitmap after = picture(photo);
        // Under the stroke the middle row is made of uniform 24 px blocks, while row 8, near the
        // top edge, keeps its stripes.
        assertTrue(pixelated(after, h / 2, 24, 0, w));
        assertTrue(!pixelated(after, 8, 24, 0, w));

        // After ju the test waits for the next started activity, which the mosaic screen starts
        // once its result is saved.
        mosaic.findViewById(R.id.ju).performClick();
        waitFor(() -> shadowOf(mosaic).peekNextStartedActivity() != null);
        String saved = EditState.getInstance().getLayers()[0].imagePath;
        assertNotNull(saved);
        // Saved at the photo's own 400 px width: the stroke and the mosaic cells scale by 400 / w.
        Bitmap file = BitmapFactory.decodeFile(saved);
        assertEquals(400, file.getWidth());
        // Example: a view 1080 px wide gives 24 * 400 / 1080 = 8.88, truncated to blocks of 8 px
        // in the file.
        int block = (int) (24 * (400f / w));
        // Row 150 is the file's middle row, matching h / 2 on screen.
        assertTrue(pixelated(file, 150, block, 0, 400));
        assertTrue(!pixelated(file, 8, block, 0, 400));

        // The editor reopened from the mosaic screen must show the saved file in its first cell.
        CollageActivity back = EditorTest.openEditor(mosaic, true);
        assertEquals(saved, EditorTest.cells(back).get(0).item.getPath());
        assertNotNull(EditorTest.cells(back).get(0).bitmap);
        StartApp.draw(back, "mosaic-back");
    }

    @Test
    public void singlePhotoShapeMenuOpensCropAndMosaicAndCancelKeepsThePhoto() throws Exception {
        List<String> paths = PhotoStore.install("Trip", 2);
        // A single pick, index 1, so the final path check compares against paths.get(1).
        CollageActivity editor = EditorTest.openEditor(PickerTest.pick(R.id.n1, 1), true);
        // cm leads to the crop screen for the only photo; crop_cancel then closes it, and the crop
        // fragment must be gone.
        editor.findViewById(R.id.cm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        waitForCropScreen(editor);
        editor.findViewById(R.id.crop_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, editor.findViewById(R.id.crop_panel).getVisibility());
        assertNull(editor.findFragment("crop"));

        editor.findViewById(R.id.dd).performClick();
        MosaicActivity mosaic = openMosaic(editor);
        View photo = ((ViewGroup) mosaic.findViewById(R.id.by)).getChildAt(0);
        // The middle of the mosaic's photo is near blue, so the picked photo reached the screen.
        assertTrue(near(EditorTest.middle(picture(photo)), Color.BLUE));
        mosaic.findViewById(R.id.ee).performClick();
        CollageActivity back = EditorTest.openEditor(mosaic, true);
        CollageItem item = EditState.getInstance().getLayers()[0];
        // After ee no file was saved: imagePath stays null, and cell 0 still shows the original
        // path.
        assertNull(item.imagePath);
        assertEquals(paths.get(1), EditorTest.cells(back).get(0).item.getPath());
    }

    @Test
    public void secondTapOnAFreeCollagePhotoOpensTheCropScreen() throws Exception {
        PhotoStore.install("Trip", 2);
        GallerySelector picker = PickerTest.pick(R.id.gh, 0, 1);
        picker.findViewById(R.id.gallery_done).performClick();
        CollageActivity editor = EditorTest.openEditor(picker, true);
        BorderedImageSticker first = (BorderedImageSticker) editor.getPhotoView().getPicItems().get(0);
        // The sticker's bitmap bounds mapped through baseMatrix give its box on screen, whose
        // centre is tapped.
        RectF box = new RectF(0, 0, first.bitmap.getWidth(), first.bitmap.getHeight());
        first.baseMatrix.mapRect(box);
        for (int tap = 0; tap < 2; tap++) {
            touch(editor.getPhotoView(), MotionEvent.ACTION_DOWN, box.centerX(), box.centerY());
            touch(editor.getPhotoView(), MotionEvent.ACTION_UP, box.centerX(), box.centerY());
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitForCropScreen(editor);
        // The crop screen holds the tapped (red) photo.
        PhotoCropView cropView = editor.findViewById(R.id.ms);
        assertTrue(near(EditorTest.middle(((BitmapDrawable) cropView.getDrawable()).getBitmap()), Color.RED));
        // Back closes the crop screen and stays in the editor.
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, editor.findViewById(R.id.crop_panel).getVisibility());
        assertTrue(!editor.isFinishing());
    }

    @Test
    public void aPhotoThatCannotBeReadClosesTheCropScreenWithAMessage() throws Exception {
        List<String> paths = PhotoStore.install("Trip", 2);
        CollageActivity editor = gridEditor(0, 1);
        // Deleting photo 1 after the editor has loaded it makes the crop screen's read of that
        // file fail.
        assertTrue(new File(paths.get(1)).delete());
        tapCell(editor, 1);
        editor.findViewById(R.id.d2).performClick();
        waitFor(() -> editor.findViewById(R.id.crop_panel).getVisibility() == View.GONE);
        // The toast names the file, and imagePath stays null because nothing was saved.
        assertEquals("photo1.jpg could not be opened", ShadowToast.getTextOfLatestToast());
        assertNull(EditState.getInstance().getLayers()[1].imagePath);
    }
}
