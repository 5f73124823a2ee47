/*
 * Holds the settings for one filter application, turns them into a GPUImage filter chain and runs
 * that chain on a bitmap. For a preset type, createFilter adds a tinted monochrome stage, then one
 * stage for each tone value that differs from its neutral, and wraps the list in FilterGraph.
 * applyFilter chooses the cloud or local path by the class of filterInfo and uses GPUImage only
 * when a FilterGraph comes back, so pass-through and unbuildable filters cost no GPU work.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import com.lanlavo.image.data.CloudFilterInfo;
import com.lanlavo.image.data.IFilterInfo;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageLevelsFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Builds the GPU filter for a filter type and the tone values of the edit parameters (history) and
 * applies it to bitmaps off-screen. Type 7230 is "None"; the strength (0 to 100) is the intensity of
 * the preset's look. The looks of the local presets (FilterPresets) are not in this code base: each
 * preset is a placeholder, GPUImage's monochrome filter tinted with a hue of its own. The looks of
 * cloud filters are not either: createCloudFilter returns null, as callers expect when a filter
 * cannot be created.
 */
public class FilterProcessor {
    private final Context context;
    private IFilterInfo filterInfo;
    private CropParams history;
    /**
     * Starts at the None type, so an unconfigured processor adds no preset stage.
     */
    private int filterType = 7230;
    /**
     * Full strength by default, which maps to monochrome intensity 1.0.
     */
    private int strength = 100;
    private int quality = 100;
    private boolean active;
    private boolean filterEnabled;

    public FilterProcessor(Context context) {
        this.context = context;
    }

    public void setFilterInfo(IFilterInfo filterInfo) {
        this.filterInfo = filterInfo;
        // A null info leaves the previous filterType in place instead of resetting it.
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

    /**
     * Sets the params and the type directly without touching filterInfo, so applyFilter still
     * takes the cloud path if filterInfo is a cloud filter.
     */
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

    /**
     * Returns null for a type that is neither "None" nor a preset. Without a look or tone values
     * the filter passes the photo through.
     */
    public GPUImageFilter createFilter(int type, int width, int height, CropParams options, boolean preview) {
        List<jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter> graph = new ArrayList<>();
        if (type != 7230) {
            int preset = presetIndex(type);
            if (preset < 0) {
                return null;
            }
            // Preset hues are spread evenly around the colour wheel, with index 1 at 0 degrees: if
            // filters held nine entries, index 3 would get (3 - 1) * 360 / 8 = 90 degrees.
            int tint = Color.HSVToColor(new float[]{(preset - 1) * 360f / (FilterPresets.filters.length - 1), 0.8f, 0.9f});
            // A strength of 0 to 100 becomes an intensity of 0 to 1, and the tint is passed as RGB
            // fractions.
            graph.add(new GPUImageMonochromeFilter(strength / 100f,
                    new float[]{Color.red(tint) / 255f, Color.green(tint) / 255f, Color.blue(tint) / 255f}));
        }
        if (options != null) {
            addTone(graph, options);
        }
        // With no stages, a plain GPUImageFilter is returned, which applyFilter treats as
        // pass-through.
        return graph.isEmpty() ? new GPUImageFilter() : new FilterGraph(graph);
    }

    /** The position of type among FilterPresets.filters ("None" is 0), or -1. */
    private static int presetIndex(int type) {
        // A linear search that returns the first matching entry.
        for (int i = 0; i < FilterPresets.filters.length; i++) {
            if (FilterPresets.filters[i].getType() == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One filter for each tone value off its neutral: lightness, contrast, saturation and hue as
     * GPUImage's own; warmth as white balance; fade lifts (or, below 0, deepens) the blacks; grain,
     * which GPUImage lacks, sharpens (or softens); vignette darkens (or, below 0, lightens) the
     * corners.
     */
    private static void addTone(List<jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter> graph, CropParams p) {
        // Neutral lightness is 150: 300 gives brightness +0.5 and 0 gives -0.5.
        if (p.getLightness() != 150) {
            graph.add(new GPUImageBrightnessFilter((p.getLightness() - 150) / 300f));
        }
        if (p.getContrast() != 100) {
            // Contrast and saturation have a neutral of 100 and map to factors, so 200 gives a
            // factor of 2.0.
            graph.add(new GPUImageContrastFilter(p.getContrast() / 100f));
        }
        if (p.getSaturation() != 100) {
            graph.add(new GPUImageSaturationFilter(p.getSaturation() / 100f));
        }
        if (p.getHue() != 180) {
            // Neutral hue is 180 and the difference is passed in degrees, so 210 gives 30.
            graph.add(new GPUImageHueFilter(p.getHue() - 180));
        }
        if (p.warmth != 0) {
            // Warmth shifts the white-balance temperature from 5000 by 20 per unit, so 50 gives
            // 6000, with tint 0.
            graph.add(new GPUImageWhiteBalanceFilter(5000 + p.warmth * 20, 0));
        }
        if (p.fade != 0) {
            GPUImageLevelsFilter levels = new GPUImageLevelsFilter();
            // Fade 100 gives a depth of 0.3. A positive fade sets the output minimum, lifting the
            // blacks; a negative fade sets the input minimum, deepening them.
            float depth = Math.abs(p.fade) * 0.3f / 100;
            levels.setMin(p.fade < 0 ? depth : 0, 1, 1, p.fade > 0 ? depth : 0, 1);
            graph.add(levels);
        }
        if (p.grain != 0) {
            // Grain 25 gives sharpness 1.0; negative values give negative sharpness, which
            // softens.
            graph.add(new GPUImageSharpenFilter(p.grain / 25f));
        }
        if (p.vignette != 0) {
            // Stronger vignettes start closer to the centre while the fade width stays 0.45: 100
            // runs from 0.3 to 0.75, and 50 runs from 0.525 to 0.975.
            float start = 0.75f - 0.45f * Math.abs(p.vignette) / 100;
            // Positive values darken toward black; negative values lighten toward white.
            float[] colour = p.vignette > 0 ? new float[]{0, 0, 0} : new float[]{1, 1, 1};
            graph.add(new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), colour, start, start + 0.45f));
        }
    }

    public GPUImageFilter createCloudFilter(CloudFilterInfo info, int width, int height, CropParams options) {
        return null;
    }

    /**
     * Returns the source itself when the filter passes the photo through or cannot be built;
     * otherwise a new bitmap.
     */
    public Bitmap applyFilter(Bitmap bitmap) {
        if (bitmap == null) {
            return bitmap;
        }
        // Cloud infos go through createCloudFilter, which returns null, so they fall into the
        // pass-through branch below.
        GPUImageFilter filter = filterInfo instanceof CloudFilterInfo
                ? createCloudFilter((CloudFilterInfo) filterInfo, bitmap.getWidth(), bitmap.getHeight(), getFilterOptions())
                : createFilter(filterType, bitmap.getWidth(), bitmap.getHeight(), getFilterOptions(), false);
        // Only a FilterGraph reaches GPUImage. For null or the plain filter the input bitmap
        // itself comes back, so a caller cannot assume it received a copy.
        if (!(filter instanceof FilterGraph)) {
            return bitmap;
        }
        // A new GPUImage is created on every call, so no GPUImage instance is shared between
        // calls.
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setFilter(filter);
        return gpuImage.getBitmapWithFilterApplied(bitmap);
    }

    /**
     * GPUImage's filter group in the filter type this package's GPU code takes: it runs the filters
     * in order.
     */
    public static class FilterGraph extends GPUImageFilter {
        /**
         * The group is created eagerly; its GL setup waits until onInit.
         */
        public final GPUImageFilterGroup group;

        FilterGraph(List<jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter> filters) {
            group = new GPUImageFilterGroup(filters);
        }

        @Override
        public void onInit() {
            super.onInit();
            // ifNeedInit sets up the group only once, even if onInit runs again.
            group.ifNeedInit();
        }

        @Override
        public void onDestroy() {
            // The group is destroyed before the wrapper, the reverse of the init order.
            group.destroy();
            super.onDestroy();
        }

        @Override
        public void onOutputSizeChanged(int width, int height) {
            super.onOutputSizeChanged(width, height);
            // The size is passed on so the group can lay out its stages for the new output size.
            group.onOutputSizeChanged(width, height);
        }

        @Override
        public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
            // Drawing is delegated entirely to the group, so the wrapper's own shader never draws.
            group.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }
}
