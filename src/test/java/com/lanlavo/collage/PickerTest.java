/*
 * Drives the photo picker end to end on top of PhotoStore. openPicker starts home, clicks a tile,
 * builds the activity that click started and waits until the folder list is filled or the empty
 * message shows. tapRow and pick then click rows by adapter position, re-laying out after each
 * click so the next row's view holder exists. The tests check the folder row's name and count, the
 * order of chosen photos handed to the editor, single mode with back to home, and the empty case.
 */
package com.lanlavo.collage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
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

import java.util.List;

import unnamed.CollageItem;
import unnamed.EditState;

@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /** Home's tile, then the picker it starts, laid out and with the folder scan done. */
    static GallerySelector openPicker(int tile) throws InterruptedException {
        // Granted before home starts, so the picker can read images without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainPage home = Robolectric.buildActivity(MainPage.class).setup().get();
        home.findViewById(tile).performClick();
        // The picker is built from the exact intent the tile click fired, so its extras (mode, for
        // example) reach it unchanged.
        Intent intent = shadowOf(home).getNextStartedActivity();
        GallerySelector picker = Robolectric.buildActivity(GallerySelector.class, intent).setup().visible().get();
        RecyclerView folders = picker.findViewById(R.id.gallery_folders);
        // Polls at most 400 times at 50 ms, about 20 seconds: the sleep leaves room for the folder
        // scan and idle then delivers what it posted to the main looper. The loop stops as soon as
        // either the adapter has rows or the empty view is visible.
        for (int i = 0; i < 400 && (folders.getAdapter() == null || folders.getAdapter().getItemCount() == 0)
                && picker.findViewById(R.id.gallery_empty).getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Without a layout pass the RecyclerViews have no child views, and
        // findViewHolderForAdapterPosition would return null.
        layout(picker);
        return picker;
    }

    static void layout(GallerySelector picker) {
        View root = picker.getWindow().getDecorView();
        // Fixed exact 1080 x 1920 pixels, so the same rows are on screen in every run.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    static void tapRow(GallerySelector picker, int listId, int position) {
        RecyclerView list = picker.findViewById(listId);
        // Fails with a NullPointerException if that position is not laid out, i.e. off screen at
        // 1080 x 1920.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A click can swap or refill the lists, so the layout is redone before the next lookup.
        layout(picker);
    }

    /** Opens the test folder (rows 0 and 1 are all photos and "more") and picks the given photos. */
    static GallerySelector pick(int tile, int... photos) throws Exception {
        GallerySelector picker = openPicker(tile);
        // Row 2 is the first real folder; PhotoStore.install puts every photo in one folder, so it
        // is always that one.
        tapRow(picker, R.id.gallery_folders, 2);
        for (int photo : photos) tapRow(picker, R.id.gallery_photos, photo);
        return picker;
    }

    @Test
    public void listsFoldersAndHandsTwoChosenPhotosToTheEditor() throws Exception {
        List<String> paths = PhotoStore.install("Trip", 3);
        GallerySelector picker = openPicker(R.id.gn);
        RecyclerView folders = picker.findViewById(R.id.gallery_folders);
        // Position 2: rows 0 and 1 are the fixed entries, so the folder named "Trip" follows them.
        View tripRow = folders.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("Trip", ((TextView) tripRow.findViewById(R.id.n9)).getText().toString().trim());
        // The count shown matches the 3 photos installed.
        assertEquals("3", ((TextView) tripRow.findViewById(R.id.na)).getText().toString().trim());

        tapRow(picker, R.id.gallery_folders, 2);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.gallery_photos).getVisibility());
        tapRow(picker, R.id.gallery_photos, 0);
        tapRow(picker, R.id.gallery_photos, 2);
        picker.findViewById(R.id.gallery_done).performClick();

        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), editor.getComponent().getClassName());
        CollageItem[] layers = EditState.getInstance().getLayers();
        assertEquals(2, layers.length);
        // Layers follow pick order (photo 0, then photo 2) and carry the exact paths install
        // returned.
        assertArrayEquals(new String[]{paths.get(0), paths.get(2)}, new String[]{layers[0].path, layers[1].path});
        assertTrue(picker.isFinishing());
    }

    @Test
    public void singleModePicksOnePhotoAndBackReturnsHome() throws Exception {
        List<String> paths = PhotoStore.install("Trip", 2);
        GallerySelector picker = pick(R.id.n1, 1);
        assertEquals(CollageActivity.class.getName(), shadowOf(picker).getNextStartedActivity().getComponent().getClassName());
        assertEquals(paths.get(1), EditState.getInstance().getLayers()[0].path);

        // A second picker in the same test; its back press starts home again rather than only
        // finishing.
        GallerySelector again = openPicker(R.id.n1);
        again.onBackPressed();
        assertEquals(MainPage.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withNoPhotosItSaysSoAndStartsNothing() throws Exception {
        // Zero photos: the folder is created but empty, and query returns no rows.
        PhotoStore.install("Empty", 0);
        GallerySelector picker = openPicker(R.id.gh);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.gallery_empty).getVisibility());
        picker.findViewById(R.id.gallery_done).performClick();
        // With nothing chosen, Done starts no activity.
        assertNull(shadowOf(picker).getNextStartedActivity());
    }
}
