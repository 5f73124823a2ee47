/*
 * Robolectric tests of the editor's filter strip and tone panel, run with ShadowGPUImage
 * registered for GPUImage. Each filter it renders is appended to the static list rendered, and a
 * rendered photo is expected to show its RGB inverted. openPanel builds a two-photo grid through
 * EditorTest's helpers and opens a panel; choose and awaitCells change the look and wait for the
 * cells to be rebuilt. graph and tint reach into the FilterProcessor.FilterGraph a rendering
 * received and read filter fields by reflection. rendered is static, so clearRenderings empties it
 * before each test, or counts would carry over.
 */
package com.lanlavo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.SeekBar;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.activities.GallerySelector;
import com.lanlavo.image.view.AdjustView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;
import unnamed.CropParams;
import unnamed.FilterPresets;
import unnamed.FilterProcessor;
import unnamed.HintView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowGPUImage.class)
public class FilterTest {
    /**
     * Set by openPanel and read by assertCellsShow, so openPanel must run first in a test.
     */
    private List<String> paths;

    @Before
    public void clearRenderings() {
        ShadowGPUImage.rendered.clear();
    }

    /** A grid of 2 photos with its filter strip (cp) or tone panel (cr) open. */
    private CollageActivity openPanel(int button) throws Exception {
        paths = PhotoStore.install("Trip", 2);
        GallerySelector picker = PickerTest.pick(R.id.gn, 0, 1);
        picker.findViewById(R.id.gallery_done).performClick();
        CollageActivity editor = EditorTest.openEditor(picker, true);
        editor.findViewById(button).performClick();
        // Idling runs the click's posted work so the panel is in place before the caller looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return editor;
    }

    /** Taps the strip's filter named title and waits for the rebuilt collage. */
    private void choose(CollageActivity editor, String title) throws Exception {
        // Child i of the strip's row is matched against FilterPresets.filters[i], so the row's
        // order must follow the presets; with no matching title nothing is tapped and awaitCells
        // returns on the current cells.
        ViewGroup row = (ViewGroup) ((ViewGroup) editor.findViewById(R.id.gx)).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (FilterPresets.filters[i].getTitle().equals(title)) row.getChildAt(i).performClick();
        }
        awaitCells(editor);
    }

    private static void awaitCells(CollageActivity editor) throws InterruptedException {
        // Up to 300 rounds of 100 ms; on timeout it returns quietly and leaves the failure to the
        // caller's assertions.
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<HintView> cells = EditorTest.cells(editor);
            if (!cells.isEmpty() && cells.stream().allMatch(cell -> cell.bitmap != null)) return;
            Thread.sleep(100);
        }
    }

    /** The middle colour of each photo file, inverted (as the stand-in renders) or not. */
    private void assertCellsShow(CollageActivity editor, boolean rendered) {
        List<HintView> cells = EditorTest.cells(editor);
        assertEquals(2, cells.size());
        for (int i = 0; i < 2; i++) {
            int photo = EditorTest.middle(BitmapFactory.decodeFile(paths.get(i)));
            // XOR with 0xFFFFFF flips the three colour bytes and keeps alpha: 0xFF336699 becomes
            // 0xFFCC9966; the 0xF0F0F0 mask then ignores alpha and low bits.
            int expected = rendered ? photo ^ 0xFFFFFF : photo;
            assertEquals(expected & 0xF0F0F0, EditorTest.middle(cells.get(i).bitmap) & 0xF0F0F0);
        }
    }

    /** The filters of a graph that FilterProcessor built. */
    private static List<jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter> graph(Object filter) {
        // The unchecked cast throws ClassCastException on a filter that isn't a
        // FilterProcessor.FilterGraph.
        return ((FilterProcessor.FilterGraph) filter).group.getFilters();
    }

    private static float[] tint(Object filter) {
        // The private color field of the graph's first filter is used as a fingerprint of a
        // preset's look.
        return ReflectionHelpers.getField(graph(filter).get(0), "color");
    }

    @Test
    public void presetsFilterThePhotosAndNoneRestoresThem() throws Exception {
        CollageActivity editor = openPanel(R.id.cp);
        choose(editor, "A1");
        // One rendering per photo: 2 after A1, then 4 after A7, so index 3 is A7's rendering of
        // the second photo.
        assertEquals(2, ShadowGPUImage.rendered.size());
        float[] a1 = tint(ShadowGPUImage.rendered.get(0));
        assertCellsShow(editor, true);
        StartApp.draw(editor, "filter-a1");

        choose(editor, "A7");
        assertEquals(4, ShadowGPUImage.rendered.size());
        assertTrue(!Arrays.equals(a1, tint(ShadowGPUImage.rendered.get(3))));
        assertCellsShow(editor, true);

        // The strength bar sets the intensity of the look.
        ((SeekBar) editor.findViewById(R.id.g2)).setProgress(40);
        awaitCells(editor);
        Object last = ShadowGPUImage.rendered.get(ShadowGPUImage.rendered.size() - 1);
        // Progress 40 must arrive as intensity 0.4 on the first filter of the newest graph.
        assertEquals(0.4f, (float) ReflectionHelpers.getField(graph(last).get(0), "intensity"), 0.001f);

        int renderings = ShadowGPUImage.rendered.size();
        choose(editor, "None");
        // None renders nothing new and the cells go back to the files' own colours.
        assertEquals(renderings, ShadowGPUImage.rendered.size());
        assertCellsShow(editor, false);
    }

    @Test
    public void aFilteredCollageIsSavedAsShown() throws Exception {
        CollageActivity editor = openPanel(R.id.cp);
        choose(editor, "A1");
        // Back is pressed before saving with A1 applied; the saved file must still carry the look.
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        android.content.Intent share = EditorTest.save(editor);
        Bitmap saved = BitmapFactory.decodeFile(share.getStringExtra("image_path"));
        int photo = EditorTest.middle(BitmapFactory.decodeFile(paths.get(0)));
        // The first photo fills the left half of the collage.
        int shown = saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2);
        // The 0xE0E0E0 mask keeps only the top three bits of each channel, a looser match than on
        // the cells: differences inside a 32-wide band pass.
        assertEquals((photo ^ 0xFFFFFF) & 0xE0E0E0, shown & 0xE0E0E0);
    }

    @Test
    public void aToneValueReachesTheRendererAndResetRestoresThePhoto() throws Exception {
        CollageActivity editor = openPanel(R.id.cr);
        // The tone panel is the view of the fragment tagged EditorFragment.TAG; m3 selects the
        // tool, and its bar is the first child of the first child of lo.
        AdjustView panel = (AdjustView) editor.findFragment(unnamed.EditorFragment.TAG).getView();
        panel.findViewById(R.id.m3).performClick();
        SeekBar bar = (SeekBar) ((ViewGroup) ((ViewGroup) panel.findViewById(R.id.lo)).getChildAt(0)).getChildAt(0);
        bar.setProgress(150); // contrast +50 on its -100..100 bar
        awaitCells(editor);
        StartApp.draw(editor, "tone-contrast");
        // The graph holds a single filter, so tones left at their neutral values add none.
        assertEquals(1, graph(ShadowGPUImage.rendered.get(0)).size());
        GPUImageContrastFilter contrast = (GPUImageContrastFilter) graph(ShadowGPUImage.rendered.get(0)).get(0);
        // Progress 150 is +50 on the bar, which must arrive as contrast 1.5.
        assertEquals(1.5f, (float) ReflectionHelpers.getField(contrast, "contrast"), 0.001f);
        assertCellsShow(editor, true);

        int renderings = ShadowGPUImage.rendered.size();
        panel.findViewById(R.id.m8).performClick();
        awaitCells(editor);
        // m8 resets the tones; the count stays unchanged, so the reset renders nothing.
        assertEquals(renderings, ShadowGPUImage.rendered.size());
        assertCellsShow(editor, false);
    }

    @Test
    public void eachPresetHasItsOwnLook() {
        FilterProcessor processor = new FilterProcessor(RuntimeEnvironment.getApplication());
        Set<String> looks = new HashSet<>();
        // Index 0 is None and is skipped; the 32 presets after it must give 32 distinct tints, so
        // two presets sharing one colour would fail.
        for (int i = 1; i < FilterPresets.filters.length; i++) {
            looks.add(Arrays.toString(tint(processor.createFilter(FilterPresets.filters[i].getType(), 100, 100, new CropParams(), false))));
        }
        assertEquals(32, looks.size());
        // A type that is no preset builds nothing; "None" alone leaves the photo as it is.
        assertNull(processor.createFilter(1234, 100, 100, new CropParams(), false));
        Bitmap photo = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // With no filter chosen, applyFilter returns the very bitmap it was given and the renderer
        // is never called.
        assertSame(photo, processor.applyFilter(photo));
        assertTrue(ShadowGPUImage.rendered.isEmpty());
    }

    @Test
    public void toneValuesBuildTheirFiltersInEitherDirection() {
        FilterProcessor processor = new FilterProcessor(RuntimeEnvironment.getApplication());
        // Hue +90 and warmth +50; fade and vignette below their neutral.
        GPUImageFilter filter = processor.createFilter(7230, 100, 100, new CropParams(150, 100, 100, 270, 50, -100, 0, -100), false);
        List<jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter> tone = graph(filter);
        assertEquals(4, tone.size());
        // The fourth argument, 270, against the 180 that the second call leaves without a hue
        // filter, gives the +90.
        assertEquals(90f, (float) ReflectionHelpers.getField((GPUImageHueFilter) tone.get(0), "hue"), 0.001f);
        assertEquals(6000f, (float) ReflectionHelpers.getField((GPUImageWhiteBalanceFilter) tone.get(1), "temperature"), 0.001f);
        GPUImageLevelsFilter fade = (GPUImageLevelsFilter) tone.get(2);
        // Fade below neutral raises the input black point to 0.3 with output black at 0, crushing
        // the shadows; the second call's fade of +100 instead moves output black to 0.3.
        assertEquals(0.3f, ((float[]) ReflectionHelpers.getField(fade, "min"))[0], 0.001f);
        assertEquals(0f, ((float[]) ReflectionHelpers.getField(fade, "minOutput"))[0], 0.001f);
        GPUImageVignetteFilter vignette = (GPUImageVignetteFilter) tone.get(3);
        // Vignette below neutral uses a white colour (red component 1) starting at 0.3.
        assertEquals(1f, ((float[]) ReflectionHelpers.getField(vignette, "vignetteColor"))[0], 0.001f);
        assertEquals(0.3f, (float) ReflectionHelpers.getField(vignette, "vignetteStart"), 0.001f);
        // Fade above neutral lifts the blacks instead.
        GPUImageLevelsFilter lifted = (GPUImageLevelsFilter) graph(processor.createFilter(7230, 100, 100,
                new CropParams(150, 100, 100, 180, 0, 100, 0, 0), false)).get(0);
        assertEquals(0.3f, ((float[]) ReflectionHelpers.getField(lifted, "minOutput"))[0], 0.001f);
    }
}
