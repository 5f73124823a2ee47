package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.lanlavo.image.data.CloudFilterInfo;
import com.lanlavo.image.data.IFilterInfo;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

/**
 * Builds the GPU filter for a filter type or cloud filter and applies it to bitmaps off-screen,
 * mixed with the source by strength (0 to 100). Type 7230 is "None".
 * The looks of the local preset types (FilterPresets) and of the cloud plugins are not in this
 * code base: createFilter builds only "None", and returns null for other types, as callers expect
 * when a filter cannot be created.
 */
public class FilterProcessor {
    private final Context context;
    private IFilterInfo filterInfo;
    private CropParams history;
    private int filterType = 7230;
    private int strength = 100;
    private int quality = 100;
    private boolean active;
    private boolean filterEnabled;

    public FilterProcessor(Context context) {
        this.context = context;
    }

    public void setFilterInfo(IFilterInfo filterInfo) {
        this.filterInfo = filterInfo;
        if (filterInfo != null) {
            filterType = filterInfo.getType();
        }
    }

    public void setHistory(CropParams history) {
        this.history = history;
    }

    public void setStrength(int strength) {
        this.strength = strength;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setupWithFilter(CropParams params, int type) {
        history = params;
        filterType = type;
    }

    public void setup(CropParams params) {
        history = params;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    public CropParams getFilterOptions() {
        return history;
    }

    public GPUImageFilter createFilter(int type, int width, int height, CropParams options, boolean preview) {
        if (type == 7230) {
            return new GPUImageFilter();
        }
        return null;
    }

    public GPUImageFilter createCloudFilter(CloudFilterInfo info, int width, int height, CropParams options) {
        return null;
    }

    /**
     * Returns the source itself for "None" or when no filter can be built; otherwise a new bitmap.
     */
    public Bitmap applyFilter(Bitmap bitmap) {
        if (bitmap == null || filterType == 7230) {
            return bitmap;
        }
        GPUImageFilter filter = filterInfo instanceof CloudFilterInfo
                ? createCloudFilter((CloudFilterInfo) filterInfo, bitmap.getWidth(), bitmap.getHeight(), getFilterOptions())
                : createFilter(filterType, bitmap.getWidth(), bitmap.getHeight(), getFilterOptions(), false);
        if (filter == null) {
            return bitmap;
        }

        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setFilter(filter);
        Bitmap result = gpuImage.getBitmapWithFilterApplied(bitmap);

        // Below full strength the filtered image is laid over the source at that opacity.
        if (result != null && strength < 100) {
            Bitmap mixed = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setAlpha(strength * 255 / 100);
            new Canvas(mixed).drawBitmap(result, 0, 0, paint);
            result.recycle();
            result = mixed;
        }
        return result;
    }
}
