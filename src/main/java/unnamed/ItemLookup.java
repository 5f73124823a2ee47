/*
 * Looks items up in lists: whether a collage item array holds a given path, and which item in a
 * list matches the background stored in the shared EditState. The matching method reads the
 * background type and picks a predicate for it, then findFirst returns the first item that passes,
 * or null.
 */
package unnamed;

import java.util.ArrayList;

public class ItemLookup {

    private interface ItemPredicate {
        boolean test(TypeTagBase item);
    }

    /**
     * Walks in list order, so with duplicates the earliest match wins; a null list throws.
     */
    private static TypeTagBase findFirst(ArrayList<TypeTagBase> items, ItemPredicate predicate) {
        for (TypeTagBase item : items) {
            if (predicate.test(item)) return item;
        }
        return null;
    }

    public static boolean hasItemWithKey(CollageItem[] items, String target) {
        if (items == null) return false;
        for (CollageItem item : items) {
            // Null entries are skipped; target must not be null, since equals is called on it.
            if (item != null && target.equals(item.path)) return true;
        }
        return false;
    }

    public static TypeTagBase findMatchingItem(ArrayList<TypeTagBase> items) {
        EditState state = EditState.getInstance();
        int backgroundType = state.getBackgroundType();

        if (backgroundType == 1) {
            int colorVal = state.getColorValue();
            // -20 means no color value is set, and matching then falls back to the slot index from
            // getTextureColumn.
            if (-20 != colorVal) {
                return findFirst(items, item -> item instanceof ColorItem && ((ColorItem) item).color == colorVal);
            }
            int slotIndex = state.getTextureColumn();
            return findFirst(items, item -> item instanceof ColorSlot && ((ColorSlot) item).findColorIndex() == slotIndex);
        }

        if (backgroundType == 2) {
            String textContent = state.getTextContent();
            // With no stored text, the default template item is returned without searching the
            // list.
            if (textContent == null) {
                return getDefaultItem();
            }
            return findFirst(items, item -> item instanceof TextData && textContent.equals(((TextData) item).text));
        }

        if (backgroundType == 3) {
            return findFirst(items, item -> item instanceof ImageItem);
        }

        if (backgroundType == 5) {
            // The source name is turned into a numeric code, which is compared with each
            // IndexedRequest's code.
            int lookup = FileUtils.toIndex(state.getSourceName());
            return findFirst(items, item -> item instanceof IndexedRequest && ((IndexedRequest) item).code == lookup);
        }

        // Any other background type, including 4, finds nothing.
        return null;
    }

    public static TextData getDefaultItem() {
        return ItemTemplates.defaultText;
    }
}
