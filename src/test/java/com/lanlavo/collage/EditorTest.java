/*
 * Robolectric tests drive the collage editor from the gallery picker onward: photos are installed,
 * picked for a mode, and the started CollageActivity is built from the launching activity's
 * intent. The tests then check grid cells, movable free-mode pictures, the back dialog, camera
 * intake and the saved output. openEditor, cells, middle and save are static helpers that
 * FilterTest and FreeSaveTest also call. Photos decode on worker threads and the main looper only
 * runs when idled by hand, so every helper polls, alternating looper idles with short sleeps,
 * until the state it needs appears.
 */
package com.lanlavo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;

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

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import unnamed.BorderedImageSticker;
import unnamed.HintView;
import unnamed.TransformableItem;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    /** The editor the picker starts, with its photos loaded (they load on worker threads) and its loading cover gone. */
    static CollageActivity openEditor(Activity from, boolean loaded) throws InterruptedException {
        // getNextStartedActivity pops the launcher's queue, so this consumes the editor's intent;
        // a second call for the same launch would find nothing.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), intent.getComponent().getClassName());
        // visible() attaches the window so the editor's views are laid out, which later touch,
        // drawing and location checks rely on.
        CollageActivity editor = Robolectric.buildActivity(CollageActivity.class, intent).setup().visible().get();
        View cover = editor.findViewById(R.id.editor_progress);
        // Polls up to 300 rounds of 100 ms; with loaded false the loop never runs and the editor
        // comes back as soon as it is built.
        for (int i = 0; i < 300 && loaded; i++) {
            // Idling delivers whatever the worker threads posted back to the main thread since the
            // last round.
            shadowOf(Looper.getMainLooper()).idle();
            // Nothing below can be ready while the loading cover shows, so the round just waits
            // and retries.
            if (cover.getVisibility() == View.VISIBLE) {
                Thread.sleep(100);
                continue;
            }
            // Grid modes are ready once every HintView cell has a bitmap; free mode has no such
            // cells, so the next check ends the wait instead once there are as many pic items as
            // editor.layers entries, e.g. 2 for two picked photos.
            if (!cells(editor).isEmpty() && cells(editor).stream().allMatch(cell -> cell.bitmap != null)) break;
            if (editor.getPhotoView().getPicItems().size() >= editor.layers.length) break;
            Thread.sleep(100);
        }
        // A last idle flushes work posted during the final round, and is the only idle when loaded
        // is false.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /**
     * Returns the HintView children of the editor's root layout in child order, which the tests
     * match to the order of the picked photos. Other child types are skipped, and the list is
     * empty while the editor or its layout is still null, so polling loops may call it early.
     */
    static List<HintView> cells(CollageActivity editor) {
        List<HintView> cells = new ArrayList<>();
        ViewGroup root = editor.editor == null ? null : editor.editor.rootLayout;
        for (int i = 0; root != null && i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof HintView) cells.add((HintView) root.getChildAt(i));
        }
        return cells;
    }

    /** The colour of the middle pixel of a cell's photo. */
    static int middle(Bitmap bitmap) {
        // Integer halving picks the sample point, e.g. (2,1) on a 5x3 bitmap; the result is the
        // packed ARGB int.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /** Saves through the toolbar's save button; the share screen's intent, which names the saved file. */
    static Intent save(CollageActivity editor) throws InterruptedException {
        editor.findViewById(R.id.dm).performClick();
        // The save finishes off the main thread, so this polls up to 300 times, sleeping 100 ms
        // and idling the looper so a posted start of the share screen gets delivered.
        for (int i = 0; i < 300; i++) {
            Intent share = shadowOf(editor).getNextStartedActivity();
            if (share != null) return share;
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Failing with an AssertionError stops the test here instead of handing null to the
        // caller.
        throw new AssertionError("not saved");
    }

    /**
     * Installs count photos, picks all of them in order in grid mode (R.id.gn), confirms, and
     * checks cell i against photo i.
     */
    private void gridShowsEachPhotoInItsCell(int count) throws Exception {
        List<String> paths = PhotoStore.install("Trip", count);
        int[] picks = new int[count];
        // Picks 0..count-1 in order, so cell i must hold paths.get(i).
        for (int i = 0; i < count; i++) picks[i] = i;
        GallerySelector picker = PickerTest.pick(R.id.gn, picks);
        picker.findViewById(R.id.gallery_done).performClick();
        CollageActivity editor = openEditor(picker, true);
        List<HintView> cells = cells(editor);
        assertEquals(count, cells.size());
        for (int i = 0; i < count; i++) {
            assertEquals(paths.get(i), cells.get(i).item.path);
            assertNotNull(cells.get(i).bitmap);
            // The 0xF0F0F0 mask drops alpha and the low four bits of each channel, so scaling and
            // compression noise inside one band passes: 0x7A3C12 and 0x7F3512 both mask to
            // 0x703010.
            assertEquals(middle(BitmapFactory.decodeFile(paths.get(i))) & 0xF0F0F0, middle(cells.get(i).bitmap) & 0xF0F0F0);
        }
        // Grid mode must also have attached the fragment under this tag.
        assertNotNull(editor.findFragment("Doozyxd"));
        StartApp.draw(editor, "grid" + count);
    }

    @Test
    public void gridWithTwoPhotos() throws Exception {
        gridShowsEachPhotoInItsCell(2);
    }

    @Test
    public void gridWithThreePhotos() throws Exception {
        gridShowsEachPhotoInItsCell(3);
    }

    @Test
    public void freeCollagePlacesMovablePhotos() throws Exception {
        // R.id.gh is the free mode, where photos become BorderedImageSticker pic items on the
        // photo view rather than HintView cells.
        PhotoStore.install("Trip", 2);
        GallerySelector picker = PickerTest.pick(R.id.gh, 0, 1);
        picker.findViewById(R.id.gallery_done).performClick();
        CollageActivity editor = openEditor(picker, true);
        List<TransformableItem> pictures = editor.getPhotoView().getPicItems();
        assertEquals(2, pictures.size());
        BorderedImageSticker first = (BorderedImageSticker) pictures.get(0);
        assertNotNull(first.bitmap);
        StartApp.draw(editor, "free");

        // A tap selects the first picture, then a finger on it drags it.
        android.graphics.Matrix before = new android.graphics.Matrix(first.baseMatrix);
        // The bitmap's own bounds mapped through baseMatrix give where the picture sits on the
        // canvas, so the touches land on its centre.
        android.graphics.RectF box = new android.graphics.RectF(0, 0, first.bitmap.getWidth(), first.bitmap.getHeight());
        first.baseMatrix.mapRect(box);
        View canvas = editor.getPhotoView();
        long now = android.os.SystemClock.uptimeMillis();
        // Actions 0, 1 and 2 are MotionEvent's ACTION_DOWN, ACTION_UP and ACTION_MOVE; this down
        // and up 20 ms apart form the selecting tap.
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, 0, box.centerX(), box.centerY(), 0));
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, 1, box.centerX(), box.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
        // The baseline is retaken after the tap, so a change caused by selection alone can't make
        // the final assertion pass.
        before.set(first.baseMatrix);
        // The drag gets its own down time, well apart from the tap.
        now += 1000;
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, 0, box.centerX(), box.centerY(), 0));
        // Two moves of (+20, +15) each end the finger 40 right and 30 below the centre before it
        // lifts.
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 30, 2, box.centerX() + 20, box.centerY() + 15, 0));
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, 2, box.centerX() + 40, box.centerY() + 30, 0));
        canvas.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 100, 1, box.centerX() + 40, box.centerY() + 30, 0));
        StartApp.draw(editor, "free-moved"); // the sticker rebuilds its baseMatrix when drawn
        // Only checks that the matrix changed, not by how much.
        assertTrue(!before.equals(first.baseMatrix));
    }

    @Test
    public void addFromTheEditorKeepsTheChosenPhotos() throws Exception {
        // Three photos are installed but only the first two are picked at first; R.id.c9 in the
        // editor then opens the picker again.
        List<String> paths = PhotoStore.install("Trip", 3);
        GallerySelector picker = PickerTest.pick(R.id.gn, 0, 1);
        picker.findViewById(R.id.gallery_done).performClick();
        CollageActivity editor = openEditor(picker, true);
        editor.findViewById(R.id.c9).performClick();
        // The second picker is built from the intent the editor started.
        GallerySelector more = Robolectric.buildActivity(GallerySelector.class, shadowOf(editor).getNextStartedActivity()).setup().visible().get();
        // Polls up to 400 rounds of 50 ms until the folder list has an adapter; until then there
        // are no rows to tap.
        for (int i = 0; i < 400 && ((androidx.recyclerview.widget.RecyclerView) more.findViewById(R.id.gallery_folders)).getAdapter() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        PickerTest.layout(more);
        PickerTest.tapRow(more, R.id.gallery_folders, 2);
        // Row index 2 of the photo list is expected to be the third installed photo, as the last
        // assertion checks its path in layer 2.
        PickerTest.tapRow(more, R.id.gallery_photos, 2);
        more.findViewById(R.id.gallery_done).performClick();
        // The reopened editor must keep the two earlier photos and add the new one, giving 3
        // cells.
        assertEquals(3, cells(openEditor(more, true)).size());
        assertEquals(paths.get(2), unnamed.EditState.getInstance().getLayers()[2].path);
    }

    @Test
    public void singlePhotoAndBackAsksBeforeGoingHome() throws Exception {
        List<String> paths = PhotoStore.install("Trip", 2);
        // There is no done click here: openEditor asserts that the picker has already started the
        // editor after picking in single-photo mode (R.id.n1).
        GallerySelector picker = PickerTest.pick(R.id.n1, 1);
        CollageActivity editor = openEditor(picker, true);
        assertEquals(1, cells(editor).size());
        // Picking index 1 must put the second installed photo in the only cell.
        assertEquals(paths.get(1), cells(editor).get(0).item.path);
        // The single photo's toolbar is the shape menu: crop (ca) and mosaic (dd), no layouts (db).
        assertNotNull(editor.findViewById(R.id.ca));
        assertNotNull(editor.findViewById(R.id.dd));
        assertEquals(null, editor.findViewById(R.id.db));
        StartApp.draw(editor, "single");

        // If the first press doesn't leave a showing AlertDialog, a second press is sent; either
        // way the latest dialog must be the discard prompt.
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        if (!(ShadowDialog.getLatestDialog() instanceof AlertDialog) || !ShadowDialog.getLatestDialog().isShowing()) {
            editor.onBackPressed();
        }
        AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming the prompt must start the home screen.
        discard.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainPage.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cameraPhotoOpensInTheEditorTurnedAsItsFileSays() throws Exception {
        // An empty album and a granted media permission let the home screen's camera button
        // (R.id.dt) ask for a capture.
        PhotoStore.install("Trip", 0);
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_IMAGES);
        MainPage home = Robolectric.buildActivity(MainPage.class).setup().get();
        home.findViewById(R.id.dt).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera app writes a landscape photo whose file says it is turned a quarter.
        Bitmap shot = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        shot.eraseColor(0xFF2196F3);
        // Writes through the content resolver to the provider URI the request carried, as the
        // camera app would.
        try (OutputStream out = home.getContentResolver().openOutputStream(output)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // ExifInterface needs a file path; here the URI's path after its leading slash is URL-safe
        // Base64 of that path, so decoding it gives the file to tag.
        String file = new String(Base64.decode(output.getPath().substring(1), Base64.NO_PADDING | Base64.NO_WRAP | Base64.URL_SAFE));
        ExifInterface exif = new ExifInterface(file);
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        // Delivers RESULT_OK for the capture request, after which the home screen must start the
        // editor with the photo.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, null);

        CollageActivity editor = openEditor(home, true);
        List<HintView> cells = cells(editor);
        assertEquals(1, cells.size());
        Bitmap shown = cells.get(0).bitmap;
        // The 400x200 shot turned a quarter is 200x400, so a taller-than-wide cell shows the
        // orientation tag was applied; the message prints the size on failure.
        assertTrue("portrait after turning: " + shown.getWidth() + "x" + shown.getHeight(), shown.getHeight() > shown.getWidth());
        StartApp.draw(editor, "camera");
    }

    @Test
    public void saveWritesTheChosenFormatAndSizeToTheChosenFolderAndOpensShare() throws Exception {
        android.content.Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // The save folder sits under the app's external files dir so the test can write it and
        // compare parent paths.
        java.io.File folder = new java.io.File(context.getExternalFilesDir(null), "Saved");
        folder.mkdirs();
        unnamed.BaseCollage.setSaveDirectory(context, folder.getAbsolutePath());
        unnamed.AppPreferences.setFlagTwo(context, true);
        // The test expects these settings to produce a PNG whose longer side is at most 640 px,
        // written to folder.
        unnamed.AppPreferences.setStoredInt(context, 640);
        PhotoStore.install("Trip", 2);
        GallerySelector picker = PickerTest.pick(R.id.gn, 0, 1);
        picker.findViewById(R.id.gallery_done).performClick();
        CollageActivity editor = openEditor(picker, true);
        Intent share = save(editor);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        // The share intent's image_path extra is the saved file's absolute path.
        String saved = share.getStringExtra("image_path");
        assertEquals(folder.getAbsolutePath(), new java.io.File(saved).getParent());
        assertTrue(saved.endsWith(".png"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds reads only the header, which gives the mime type and size without
        // decoding pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved, bounds);
        assertEquals("image/png", bounds.outMimeType);
        assertTrue(Math.max(bounds.outWidth, bounds.outHeight) <= 640);
        // The share screen is built from the same intent so it can be drawn with the saved
        // picture.
        ShareActivity shareScreen = Robolectric.buildActivity(ShareActivity.class, share).setup().get();
        StartApp.draw(shareScreen, "share");
    }
}
