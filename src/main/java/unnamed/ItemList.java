/*
 * Immutable list of Item values whose implementation AutoValue generates, plus a factory for an
 * Options object built from ItemListConfig.DEFAULT with its flag set to true; each defaultOptions
 * call builds a new Options.
 */
package unnamed;

import com.google.auto.value.AutoValue;

import java.util.List;

@AutoValue
public abstract class ItemList {

    public static ItemList of(List<Item> items) {
        return new AutoValue_ItemList(items);
    }

    public static Options defaultOptions() {
        OptionsBuilder bitmapOptions = new OptionsBuilder();
        bitmapOptions.configure(ItemListConfig.DEFAULT);
        bitmapOptions.setFlag(true);
        return bitmapOptions.build();
    }

    public abstract List<Item> getItems();
}
