/*
 * Makes small filtered preview bitmaps and stamps a logo into a copy of an image. The two preview
 * paths produce a 200-pixel-wide or size-limited bitmap, run it through a FilterEntry set to the
 * given filter id, and recycle the intermediate bitmap so only the filtered result remains.
 * addWatermark sizes the logo from the image's shorter side and draws it into the bottom-right
 * corner of a new bitmap.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import collage.maker.photoeditor.R;

import com.lanlavo.base.common.ContextProvider;

public class BitmapUtils {
    /**
     * Returns null when the source is null or recycled, or when scaling fails with
     * OutOfMemoryError or NullPointerException; the caller keeps ownership of the source.
     */
    public static Bitmap createFilteredThumbnail(Bitmap source, int filterId) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int thumbWidth = 200;
        // Height keeps the aspect ratio at a fixed width of 200, e.g. an 800×600 source gives 600
        // / 800 × 200 = 150.
        int thumbHeight = (int) ((float) source.getHeight() / (float) source.getWidth() * 200.0F);
        Bitmap scaled = null;
        try {
            scaled = Bitmap.createScaledBitmap(source, thumbWidth, thumbHeight, true);
        } catch (OutOfMemoryError e) {
        } catch (NullPointerException e) {
        }
        if (scaled == null) {
            return null;
        }
        FilterEntry filterEntry = new FilterEntry();
        filterEntry.setImagePath(null);
        filterEntry.setFilterId(filterId);
        Bitmap filtered = filterEntry.apply(scaled);
        // createScaledBitmap can hand back the source itself when the size already matches, so the
        // identity check keeps the caller's bitmap from being recycled.
        if (scaled != null && scaled != source && !scaled.isRecycled()) {
            scaled.recycle();
        }
        return filtered;
    }

    public static Bitmap loadFilteredBitmap(String filePath, int filterId) {
        int maxSize = 200;
        int maxPixels = 40000;
        // Decodes straight from the file with limits 200 and 40000; a failed decode yields null
        // before any filter runs.
        Bitmap loaded = ImageFileUtil.decodeBitmap(ContextProvider.getContext(), filePath, maxSize, maxPixels);
        if (loaded == null) {
            return null;
        }
        FilterEntry filterEntry = new FilterEntry();
        filterEntry.setImagePath(filePath);
        filterEntry.setFilterId(filterId);
        Bitmap filtered = filterEntry.apply(loaded);
        // The decoded bitmap is recycled once FilterEntry.apply has run, so the caller gets only
        // apply's result.
        if(loaded != null && !loaded.isRecycled()){
            loaded.recycle();
        }
        return filtered;
    }

    public static Bitmap addWatermark(Context context, Bitmap source) {
        if (source == null || source.isRecycled()) {
            return null;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        float baseSize = width > height ? (float) height : (float) width;
        // The logo's target size is 20% of the shorter side and the padding 2%, e.g. a 1000×800
        // image gives a 160-pixel logo inset 16 pixels from the right and bottom edges.
        float logoSize = baseSize * 0.2F;
        Bitmap logo = BitmapHelper.getInstance().decodeScaledResource(context, R.drawable.rj, logoSize);
        if (logo == null || logo.isRecycled()) {
            return null;
        }
        // Scales the decoded logo so its longer side equals logoSize; a 320×160 logo with logoSize
        // 160 gets factor 0.5.
        float scaleFactor = logoSize / (float) (logo.getWidth() > logo.getHeight() ? logo.getWidth() : logo.getHeight());
        Bitmap scaledLogo = BitmapHelper.getInstance().scaleBitmapUniform(logo, scaleFactor, true);
        if (scaledLogo == null || scaledLogo.isRecycled()) {
            return null;
        }
        float padding = baseSize * 0.02F;
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, 0.0F, 0.0F, null);
        canvas.drawBitmap(scaledLogo, (float) width - (float) scaledLogo.getWidth() - padding, (float) height - (float) scaledLogo.getHeight() - padding, null);
        canvas.save();
        canvas.restore();
        // Only the scaled logo is recycled; the source stays with the caller and the result is a
        // new ARGB_8888 bitmap of the source's size.
        scaledLogo.recycle();
        return result;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
