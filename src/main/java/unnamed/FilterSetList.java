/*
 * ArrayList of FilterSetData with no added behaviour, giving that list a type name.
 */
package unnamed;

import com.lanlavo.image.data.FilterSetData;

import java.util.ArrayList;

public class FilterSetList extends ArrayList<FilterSetData> {
}
