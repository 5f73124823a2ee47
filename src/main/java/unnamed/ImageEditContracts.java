/*
 * Declares the callbacks that a crop screen uses to report back to its host activity: a finished
 * plain crop, a finished crop with a filtered copy, a failure, and the moment the image is ready.
 * The crop parameters, filter set and quality travel with each result, so the host can reuse them.
 */
package unnamed;

import android.graphics.Bitmap;
import android.net.Uri;

import com.lanlavo.image.data.FilterSetData;

/**
 * What the activity hosting the crop screen (ImageCropFragment) must implement.
 */
public class ImageEditContracts {

    public interface OnImageEditCropListener {
        /**
         * The crop was saved to path (or nothing needed saving and path is the input).
         */
        void onCropFinished(int code, String path, CropParams cropParams, FilterSetData filterSetData, int quality);

        /**
         * The crop and its filtered copy were saved: croppedUri is the filtered file, originalPath
         * the plain crop.
         */
        void onFilterCropFinished(Uri croppedUri, String originalPath, CropParams cropParams, FilterSetData filterSetData, int quality, Bitmap.CompressFormat format);

        /**
         * The crop failed: error is the thrown cause, and detail is extra text describing it.
         */
        void onCropError(Throwable error, String detail);

        /**
         * The image is shown and can be cropped.
         */
        void onImageLoaded();
    }
}
