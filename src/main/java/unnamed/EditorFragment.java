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

/**
 * The collage's filter panel, opened by the toolbar's filter buttons (ToolbarFragment
 * openEditorFragment) in place of the toolbar. It hosts a FilterPanel as its FilterSession: a
 * picked filter and its strength go into FilterState, which every photo of the collage is drawn
 * with, and the collage is rebuilt.
 */
public class EditorFragment extends Fragment implements FilterSession, FilterSetCallback {
    public static final String TAG = EditorFragment.class.getSimpleName();

    private CollageActivity activity;
    private FilterPanel panel;

    @Override
    public void onAttach(Activity activity) {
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
        if (args != null) {
            filterSet = args.getParcelable("4axrWBI6cp");
        }
        if (filterSet == null) {
            filterSet = FilterPresets.createFilterSet();
        }
        panel = new FilterPanel(getActivity(), this);
        panel.setFilterSelectListener(this);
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
        FilterState.getInstance().setStrength(panel.getAlphaProgress());
        if (FilterState.getInstance().hasActiveFilter()) {
            activity.reloadEditor(false, false);
        }
    }

    /**
     * A filter was picked; onLoaded has stored it.
     */
    @Override
    public void release() {
        activity.reloadEditor(false, false);
    }

    @Override
    public void onLoaded(FilterSetData filterSet) {
        FilterState.getInstance().setFilterSet(filterSet);
        FilterState.getInstance().setStrength(panel.getAlphaProgress());
    }
}
