/*
 * Collage filter panel that turns filter picks, strength changes and tone-slider moves into
 * FilterState updates, then asks the activity to rebuild the editor. onCreateView chooses between
 * the tone view and the filter list. panel exists only in filter-list mode, so reset and onLoaded
 * depend on that mode. Each tone change copies the current eight values, swaps one of them,
 * carries over the old crop bounds, stores the result and reloads.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.image.data.FilterSetData;
import com.lanlavo.image.view.AdjustView;

/**
 * The collage's filter panel, opened by the toolbar's filter buttons (ToolbarFragment
 * openEditorFragment) in place of the toolbar. It hosts a FilterPanel as its FilterSession: a
 * picked filter and its strength go into FilterState, which every photo of the collage is drawn
 * with, and the collage is rebuilt. In its tone mode (argument "MgziF1FTNy") it shows an AdjustView
 * instead, whose values go into FilterState's history the same way.
 */
public class EditorFragment extends Fragment implements FilterSession, FilterSetCallback, AdjustView.ColorFilterListener {
    public static final String TAG = EditorFragment.class.getSimpleName();

    private CollageActivity activity;
    private FilterPanel panel;

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be a CollageActivity; any other host fails with a
        // ClassCastException at attach.
        this.activity = (CollageActivity) activity;
        super.onAttach(activity);
    }

    /**
     * The arguments carry the current filter set ("4axrWBI6cp"); without one the preset filters
     * are shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FilterSetData filterSet = null;
        Bundle args = getArguments();
        // Tone mode returns early, so panel stays null in this mode.
        if (args != null && args.getBoolean("MgziF1FTNy")) {
            AdjustView adjustView = new AdjustView(getActivity());
            adjustView.setOnFilterColorListener(this);
            // The view starts from the stored tone values, so the sliders reflect earlier edits.
            adjustView.applyValues(FilterState.getInstance().getHistory(), 0);
            return adjustView;
        }
        if (args != null) {
            filterSet = args.getParcelable("4axrWBI6cp");
        }
        // A missing argument bundle and a missing parcel both fall back to the presets.
        if (filterSet == null) {
            filterSet = FilterPresets.createFilterSet();
        }
        panel = new FilterPanel(getActivity(), this);
        panel.setFilterSelectListener(this);
        // The strength bar starts at the stored strength, so it carries over when the panel is
        // opened again.
        panel.showFilters(filterSet, FilterState.getInstance().getStrength());
        return panel;
    }

    @Override
    public FilterAdapter createFilterProcessor(FilterSetData filterSet, Context context) {
        return new FilterAdapter(context, filterSet);
    }

    /**
     * The strength bar moved.
     */
    @Override
    public void reset() {
        // The strength is always saved, but reloading is skipped when no filter is active.
        FilterState.getInstance().setStrength(panel.getAlphaProgress());
        if (FilterState.getInstance().hasActiveFilter()) {
            reload();
        }
    }

    /**
     * A filter was picked; onLoaded has stored it.
     */
    @Override
    public void release() {
        reload();
    }

    /** The photos are filtered again: the cache's filtered copies go first. */
    private void reload() {
        BitmapCache.trimWeakBitmaps(activity);
        activity.reloadEditor(false, false);
    }

    @Override
    public void onLoaded(FilterSetData filterSet) {
        // The strength is stored together with the set, so a picked filter applies at the bar's
        // current value.
        FilterState.getInstance().setFilterSet(filterSet);
        FilterState.getInstance().setStrength(panel.getAlphaProgress());
    }

    @Override
    public void setLightness(int brightness) {
        setTone(0, brightness);
    }

    @Override
    public void setContrast(int contrast) {
        setTone(1, contrast);
    }

    @Override
    public void setSaturation(int saturation) {
        setTone(2, saturation);
    }

    @Override
    public void setHue(int hue) {
        setTone(3, hue);
    }

    @Override
    public void setWarmth(int value) {
        setTone(4, value);
    }

    @Override
    public void setFade(int value) {
        setTone(5, value);
    }

    @Override
    public void setGrain(int value) {
        setTone(6, value);
    }

    @Override
    public void setVignette(int value) {
        setTone(7, value);
    }

    @Override
    public void onFilterSelected(AdjustView.FilterType currentFilter) {
    }

    @Override
    public void resetFilters() {
        // All eight tone values are replaced with those of a default CropParams; setHistory still
        // keeps the old crop bounds.
        setHistory(new CropParams());
    }

    @Override
    public boolean isBusy() {
        return false;
    }

    /**
     * index in CropParams' constructor order: lightness, contrast, saturation, hue, warmth, fade,
     * grain, vignette.
     */
    private void setTone(int index, int value) {
        CropParams p = FilterState.getInstance().getHistory();
        // Reads all eight values in constructor order so one can be replaced by index:
        // setContrast(120) puts 120 at index 1 and keeps the other seven.
        int[] v = {p.getLightness(), p.getContrast(), p.getSaturation(), p.getHue(), p.warmth, p.fade, p.grain, p.vignette};
        v[index] = value;
        // A new object is built instead of changing the stored one; setHistory fills in its crop
        // bounds next.
        setHistory(new CropParams(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7]));
    }

    /** New tone values; the crop bounds stay. */
    private void setHistory(CropParams next) {
        CropParams p = FilterState.getInstance().getHistory();
        // The tone constructor takes no bounds, so they are copied from the stored params before
        // those params are replaced.
        next.left = p.left;
        next.top = p.top;
        next.right = p.right;
        next.bottom = p.bottom;
        FilterState.getInstance().setHistory(next);
        // Every single slider change triggers a full reload of the editor.
        reload();
    }
}
