/*
 * Reports whether a filter set exists and has a current info; null gives false.
 */
package unnamed;

import com.lanlavo.image.data.FilterSetData;

public class FilterSetChecker {
    public static boolean hasFilters(FilterSetData s) {
        if (s == null) return false;
        return s.getCurrentInfo() != null;
    }
}
