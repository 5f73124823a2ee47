/*
 * Callback through which a filter panel reports the picked filter set.
 */
package unnamed;

import com.lanlavo.image.data.FilterSetData;

/**
 * Told by FilterPanel which filter was picked: filterSet's current info is the picked filter.
 */
public interface FilterSetCallback {
    void onLoaded(FilterSetData filterSet);
}
