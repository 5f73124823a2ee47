/*
 * Keeps one fixed table of 33 filter entries and wraps it in a FilterSetData on request. Each
 * entry pairs a number, a drawable resource and a display name with a final integer that counts up
 * from 1 to 33 in table order.
 */
package unnamed;

import collage.maker.photoeditor.R;

import com.lanlavo.image.data.FilterSetData;
import com.lanlavo.image.data.LocalFilterInfo;

public class FilterPresets {
    /**
     * The first entry is named None and the rest A1 to A32; the array is public and shared, so
     * each createFilterSet call passes this same array object to FilterSetData.
     */
    public static final LocalFilterInfo[] filters = {new LocalFilterInfo(7230, R.drawable.g, "None", 1), new LocalFilterInfo(11371, R.drawable.h, "A1", 2), new LocalFilterInfo(16553, R.drawable.s, "A2", 3), new LocalFilterInfo(34240, R.drawable.a3, "A3", 4), new LocalFilterInfo(29007, R.drawable.a7, "A4", 5), new LocalFilterInfo(42094, R.drawable.a8, "A5", 6), new LocalFilterInfo(44693, R.drawable.a9, "A6", 7), new LocalFilterInfo(5797, R.drawable.a_, "A7", 8), new LocalFilterInfo(44983, R.drawable.aa, "A8", 9), new LocalFilterInfo(6915, R.drawable.ab, "A9", 10), new LocalFilterInfo(29837, R.drawable.i, "A10", 11), new LocalFilterInfo(50532, R.drawable.j, "A11", 12), new LocalFilterInfo(38774, R.drawable.k, "A12", 13), new LocalFilterInfo(43073, R.drawable.l, "A13", 14), new LocalFilterInfo(12221, R.drawable.m, "A14", 15), new LocalFilterInfo(31987, R.drawable.n, "A15", 16), new LocalFilterInfo(38838, R.drawable.o, "A16", 17), new LocalFilterInfo(43824, R.drawable.p, "A17", 18), new LocalFilterInfo(25541, R.drawable.q, "A18", 19), new LocalFilterInfo(22988, R.drawable.r, "A19", 20), new LocalFilterInfo(18516, R.drawable.t, "A20", 21), new LocalFilterInfo(10164, R.drawable.u, "A21", 22), new LocalFilterInfo(28270, R.drawable.v, "A22", 23), new LocalFilterInfo(30289, R.drawable.w, "A23", 24), new LocalFilterInfo(58095, R.drawable.x, "A24", 25), new LocalFilterInfo(22691, R.drawable.y, "A25", 26), new LocalFilterInfo(51574, R.drawable.z, "A26", 27), new LocalFilterInfo(62508, R.drawable.a0, "A27", 28), new LocalFilterInfo(10514, R.drawable.a1, "A28", 29), new LocalFilterInfo(39204, R.drawable.a2, "A29", 30), new LocalFilterInfo(28328, R.drawable.a4, "A30", 31), new LocalFilterInfo(5532, R.drawable.a5, "A31", 32), new LocalFilterInfo(37991, R.drawable.a6, "A32", 33)};

    /**
     * Builds a new FilterSetData on every call from the whole table, the None entry included.
     */
    public static final FilterSetData createFilterSet() {
        return new FilterSetData(filters);
    }
}
