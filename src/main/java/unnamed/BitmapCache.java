/*
 * Caches one bitmap per CollageItem in a singleton tied to a single Context. Filtered results go
 * into a weak map, and decoded bitmaps also go into a strong map when the device counts as
 * high-memory or ResourceConfig.tempIndex is 5. getInstance replaces the singleton when given a
 * different context, and it recycles the old strong bitmaps first. loadBitmap and fetchTaskBitmap
 * check the weak map first, then re-filter a strong-map hit, and otherwise decode, filter and
 * store. The static helpers act only when the given context is the one the instance holds.
 */
package unnamed;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.WeakHashMap;

public class BitmapCache {

    /**
     * Filtered bitmaps keyed weakly by item, so an entry drops out once its CollageItem is no
     * longer reachable elsewhere.
     */
    private WeakHashMap<CollageItem, Bitmap> weakBitmaps;
    /**
     * Decoded bitmaps held before filtering, so a weak-map miss can re-filter instead of decoding
     * again; entries are recycled when removed or cleared.
     */
    private HashMap<CollageItem, Bitmap> strongBitmaps;

    private static BitmapCache instance;
    /**
     * Held weakly so the cache does not keep the context alive; once it is collected, get()
     * returns null and no non-null context matches.
     */
    private WeakReference<Context> contextRef;

    /**
     * Shared by all instances and computed only by the first constructor call; while still null,
     * isHighMemoryDevice reports false.
     */
    private static Boolean highMemory;

    private BitmapCache(Context context) {
        contextRef = new WeakReference<>(context);
        weakBitmaps = new WeakHashMap<>();
        strongBitmaps = new HashMap<>();

        if (highMemory == null) {
            highMemory = false;
            // Below API level N the value stays false without querying memory.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (activityManager != null) {
                    ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                    activityManager.getMemoryInfo(memoryInfo);
                    // For example, a device reporting 3,000,000,000 bytes total becomes
                    // high-memory, and one with 1,500,000,000 does not.
                    highMemory = memoryInfo.totalMem >= 2_000_000_000L;
                }
            }
        }
    }

    private void clearAll() {
        recycleStrongBitmaps();
        clearWeakBitmaps();
    }

    /**
     * Only a matching context tears the instance down, so a stale caller cannot clear a newer
     * context's cache.
     */
    public static void destroy(Context context) {
        if (instance != null && instance.isSameContext(context)) {
            instance.clearAll();
            instance = null;
        }
    }
    private void recycleStrongBitmaps() {
        for (Bitmap bitmap : strongBitmaps.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        strongBitmaps.clear();
    }

    /**
     * Recycles only the strong-map copy; any weak-map entry for the item is left in place.
     */
    public static void removeBitmap(Context context, CollageItem collageItem) {
        if (instance != null && instance.isSameContext(context)) {
            Bitmap bitmap = instance.strongBitmaps.remove(collageItem);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
    }
    private void clearWeakBitmaps() {
        weakBitmaps.clear();
    }

    public static void trimWeakBitmaps(Context context) {
        if (instance != null && instance.isSameContext(context)) {
            instance.clearWeakBitmaps();
        }
    }

    /**
     * Comparison is by identity, so a new context object always yields a fresh cache and frees the
     * previous one.
     */
    public static BitmapCache getInstance(Context context) {
        if (instance != null) {
            if (instance.isSameContext(context)) {
                return instance;
            } else {
                // Clear unused bitmap resources
                instance.clearAll();
                // Clear unreachable bitmap cache object
                instance = null;
            }
        }
        // Initialize new instance
        instance = new BitmapCache(context);
        return instance;
    }

    private boolean isSameContext(Context context) {
        return contextRef.get() == context;
    }

    public static boolean isHighMemoryDevice() {
        return highMemory == null ? false : highMemory;
    }

    /**
     * Needs both the high-memory flag and API level P or later.
     */
    public static boolean isHardwareBitmapSupported() {
        return isHighMemoryDevice() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P;
    }

    /**
     * Order is weak hit, then strong hit re-filtered with recycle flag true, then a fresh load
     * through CollageBitmapLoader with width and height passed to it swapped, filtered with
     * useStrong as the flag.
     */
    public Bitmap loadBitmap(Context context, CollageItem collageItem, int width, int height, Boolean flip){
        Bitmap bitmap = weakBitmaps.get(collageItem);

        // When tempIndex is 5, the strong map is used even on devices that are not high-memory.
        boolean isSharedAlbum = ResourceConfig.tempIndex == 5;
        if (bitmap == null || bitmap.isRecycled()) {
            boolean useStrong = isSharedAlbum || isHighMemoryDevice();
            if (useStrong) {
                bitmap = strongBitmaps.get(collageItem);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap = FilterFactory.applyFilterWithRecycle(FilterFactory.createFilterFromSet(context), bitmap, collageItem, true);
                    weakBitmaps.put(collageItem, bitmap);
                    return bitmap;
                }
                if (isSharedAlbum) {
                    recycleStrongBitmaps();
                }
            }
            bitmap = CollageBitmapLoader.getInstance().loadSlotBitmap(collageItem, height, width, flip);
            // Clearing here again before the put means that, with tempIndex 5, the strong map
            // holds only the latest item's bitmap.
            if (isSharedAlbum) {
                recycleStrongBitmaps();
            }
            if (useStrong) {
                strongBitmaps.put(collageItem, bitmap);
            }
            bitmap = FilterFactory.applyFilterWithRecycle(FilterFactory.createFilterFromSet(context), bitmap, collageItem, useStrong);
            weakBitmaps.put(collageItem, bitmap);
        }
        return bitmap;
    }

    /**
     * Works like loadBitmap but decodes through the task and filters with task.key; a null or
     * recycled decode is returned as is and stored in neither map.
     */
    public Bitmap fetchTaskBitmap(Context context, CollageItem collageItem, BitmapTask task) {
        Bitmap bitmap = weakBitmaps.get(collageItem);
        if (bitmap == null || bitmap.isRecycled()) {
            boolean useStrong = isHighMemoryDevice();
            if (useStrong) {
                bitmap = strongBitmaps.get(collageItem);
                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap = FilterFactory.applyFilterWithRecycle(FilterFactory.createFilterFromSet(context), bitmap, task.key, true);
                    weakBitmaps.put(collageItem, bitmap);
                    return bitmap;
                }
            }
            bitmap = task.decodeBitmap();
            if (bitmap == null || bitmap.isRecycled()) {
                return bitmap;
            }
            if (useStrong) {
                strongBitmaps.put(collageItem, bitmap);
            }
            bitmap = FilterFactory.applyFilterWithRecycle(FilterFactory.createFilterFromSet(context), bitmap, task.key, useStrong);
            weakBitmaps.put(collageItem, bitmap);
        }
        return bitmap;
    }

}
