/*
 * Builds filter wrappers from the global FilterState and runs them over bitmaps. Both create
 * methods return null when no filter is active; otherwise they configure a new FilterProcessor
 * with the state's filter info, history and strength, mark it active and wrap it. The set-based
 * one first resets the state and returns null when a multi filter set is not ready. The apply
 * methods pass a bitmap through such a wrapper and decide which bitmap stays alive.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.lanlavo.image.data.FilterSetData;
import com.lanlavo.image.data.IFilterInfo;

public class FilterFactory {
    public static FilterWrapper createFilterFromSet(Context context) {
        if(!FilterState.getInstance().hasActiveFilter())
            return null;
        FilterWrapper filterWrapper = null;
        FilterSetData filterSet = FilterState.getInstance().getFilterSet();
        // A multi set that FilterSetLoader has not readied is dropped by clearing the state; a set
        // that is not multi goes ahead even when not ready.
        if (filterSet != null && !FilterSetLoader.isFilterSetReady(filterSet) && filterSet.isMulti()) {
            FilterState.getInstance().reset();
            return null;
        }
        FilterProcessor filterProcessor = new FilterProcessor(context);
        if (filterSet != null) {
            filterProcessor.setFilterInfo(filterSet.getCurrentInfo());
        } else {
            filterProcessor.setFilterInfo(null);
        }
        filterProcessor.setHistory(FilterState.getInstance().getHistory());
        filterProcessor.setStrength(FilterState.getInstance().getStrength());
        filterProcessor.setActive(true);
        filterWrapper = new FilterWrapper(context, filterProcessor);
        return filterWrapper;
    }

    public static FilterWrapper createFilterFromInfo(Context context) {
        if(!FilterState.getInstance().hasActiveFilter())
            return null;
        FilterWrapper filterWrapper = null;
        IFilterInfo filterInfo = FilterState.getInstance().getFilterInfo();
        FilterProcessor filterProcessor = new FilterProcessor(context);
        if (filterInfo != null)
            filterProcessor.setFilterInfo(filterInfo);
        else {
            filterProcessor.setFilterInfo(null);
        }
        filterProcessor.setHistory(FilterState.getInstance().getHistory());
        filterProcessor.setStrength(FilterState.getInstance().getStrength());
        filterProcessor.setActive(true);
        filterWrapper = new FilterWrapper(context, filterProcessor);
        return filterWrapper;
    }

    /**
     * Non-display path: a replaced source bitmap is recycled, so callers must use only the
     * returned bitmap afterwards.
     */
    public static Bitmap applyFilter(FilterWrapper filter, Bitmap sourceBmp,  CollageItem focusedItem) {
        return applyFilterWithRecycle(filter, sourceBmp, focusedItem, false);
    }

    public static Bitmap applyFilterWithRecycle(FilterWrapper filter, Bitmap sourceBmp, CollageItem focusedItem, boolean forDisplay) {
        Bitmap pBmp;
        // A null filter returns the source without reading focusedItem; with a filter, focusedItem
        // must be non-null, and a skipped item keeps its source.
        if(filter!=null && !focusedItem.isSkipped()) {
            pBmp = filter.process(sourceBmp, forDisplay);

            // Only a new, distinct bitmap replaces the source; a null result or the same object
            // returns the original.
            if (pBmp != null && pBmp != sourceBmp) {
                // For display the source is not recycled, so the caller then holds both the source
                // and the processed bitmap.
                if(!forDisplay && sourceBmp != null && !sourceBmp.isRecycled())
                    sourceBmp.recycle();
                sourceBmp = pBmp;
            }
        }
        return sourceBmp;

    }
}
