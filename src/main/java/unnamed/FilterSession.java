package unnamed;

import android.content.Context;

import com.lanlavo.image.data.FilterSetData;

/**
 * Creates filter processors for filter sets and exposes reset and release for the session.
 */
public interface FilterSession {
    FilterAdapter createFilterProcessor(FilterSetData filterSet, Context context);

    void reset();

    void release();
}
