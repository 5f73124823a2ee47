/*
 * Holds the current filter set, filter info, strength and crop history in one process-wide
 * instance. Every accessor synchronizes on that instance, so callers on different threads read
 * consistent values. reset clears the filter set and info and installs a fresh CropParams, but
 * leaves strength unchanged. hasActiveFilter combines the history and filter fields into one
 * yes-or-no answer.
 */
package unnamed;

import com.lanlavo.image.data.FilterSetData;
import com.lanlavo.image.data.IFilterInfo;

public class FilterState {

    /**
     * Created eagerly when the class loads, and the only instance, because the constructor is
     * private.
     */
    private static final FilterState instance = new FilterState();

    private FilterSetData filterSet;
    private IFilterInfo filterInfo;
    /**
     * Starts at 100, and reset does not restore it.
     */
    private int strength = 100;
    private CropParams history;

    public CropParams getHistory() {
        synchronized (this) {
            return history;
        }
    }

    public IFilterInfo getFilterInfo() {
        synchronized (this) {
            return filterInfo;
        }
    }

    public FilterSetData getFilterSet() {
        synchronized (this) {
            return filterSet;
        }
    }

    public int getStrength() {
        synchronized (this) {
            return strength;
        }
    }


    /**
     * An empty history gives true straight away. Otherwise the result is true when the filter set
     * has filters and its current info type is not 7230. Failing that, the result is false for a
     * null filterInfo, or true when its type is not 7230.
     */
    public boolean hasActiveFilter() {
        synchronized (this) {
            boolean result;
            if (history.isEmpty()) result = true;
            else {
                if (FilterSetChecker.hasFilters(filterSet)
                        && filterSet.getCurrentInfo().getType() != 7230) {
                    result = true;
                } else {
                    if (filterInfo == null) result = false;
                    else {
                        result = filterInfo.getType() != 7230;
                    }
                }
            }
            return result;
        }
    }

    public void reset() {
        synchronized (this) {
            filterSet = null;
            filterInfo = null;
            history = new CropParams();
        }
    }

    public void setHistory(final CropParams p) {
        synchronized (this) {
            history = p;
        }
    }

    public static FilterState getInstance() {
        return instance;
    }

    private FilterState() {
        // Gives history a fresh CropParams, so it is non-null until setHistory replaces it.
        this.history = new CropParams();
    }

    public void setFilterSet(FilterSetData filterSet) {
        synchronized (this) {
            this.filterSet = filterSet;
        }
    }

    public void setStrength(int strength) {
        synchronized (this) {
            this.strength = strength;
        }
    }


}
