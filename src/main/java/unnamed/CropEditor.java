/*
 * Keeps the ratio and the source bitmap, and builds a new single CropOverlay whenever either one
 * changes, installing it as the view's only crop rectangle. cropBitmap then cuts out the part of
 * the image under that overlay. The constructor registers this object with the view. A ratio set
 * by initCropRatio is used once setSourceBitmap supplies the image, and no frame exists before
 * that.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lanlavo.image.view.PhotoCropView;

/**
 * State of the crop screen (ImageCropFragment): the crop frame over the image shown in a
 * PhotoCropView, its aspect ratio, and the crop itself. The view reads locked, busy, selectMode
 * and selectedRect while it handles touches.
 */
public class CropEditor {
    /**
     * Touches are ignored while locked or busy.
     */
    public boolean locked;
    public boolean busy;
    /**
     * While true, a touch picks one of several frames instead of moving one.
     */
    public boolean selectMode;
    public CropOverlay selectedRect;
    /**
     * The frame over the image; null until the first ratio is applied to a bitmap.
     */
    public CropOverlay cropFrame;

    private final PhotoCropView view;
    private Bitmap bitmap;
    /**
     * A value of 0 in either part means a free ratio.
     */
    private int ratioX, ratioY;
    /**
     * This is read only when a frame is built, so a change takes effect at the next
     * setSourceBitmap or setCropRatio.
     */
    private boolean ratioLocked;

    public CropEditor(Activity activity, PhotoCropView view) {
        this.view = view;
        view.setCropImage(this);
    }

    /**
     * Ratio of the first frame; 0:0 is free. The frame appears once setSourceBitmap gives the
     * image.
     */
    public void initCropRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
    }

    public void setSourceBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        makeFrame();
    }

    /**
     * Replaces the frame with one of the new ratio, centred on the image.
     */
    public void setCropRatio(int x, int y) {
        ratioX = x;
        ratioY = y;
        makeFrame();
    }

    /**
     * A locked ratio keeps the frame's shape while it is resized, even for a free ratio.
     */
    public void setRatioLocked(boolean locked) {
        ratioLocked = locked;
    }

    /**
     * The part of source under the frame, or source itself when there is no frame.
     */
    public Bitmap cropBitmap(Bitmap source) {
        if (cropFrame == null) {
            return source;
        }
        Rect r = cropFrame.getIntCropBounds();
        // The frame is clipped to the source bounds. Width and height are floored at 1, so a
        // degenerate frame still yields a one-pixel bitmap.
        r.intersect(0, 0, source.getWidth(), source.getHeight());
        return Bitmap.createBitmap(source, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
    }

    /**
     * The largest frame of the ratio that fits in 80% of the image (the whole 80% for a free
     * ratio), centred.
     */
    private void makeFrame() {
        if (bitmap == null) {
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float cropWidth = width * 0.8f;
        float cropHeight = height * 0.8f;
        boolean fixed = ratioX > 0 && ratioY > 0;
        if (fixed) {
            // The comparison of width:height against ratioX:ratioY uses cross-multiplication,
            // which avoids division. For a 1000 x 600 image the 80% area is 800 x 480, which is
            // wider than 1:1, so the width shrinks to 480 and the frame is 480 x 480.
            if (cropWidth * ratioY > cropHeight * ratioX) {
                cropWidth = cropHeight * ratioX / ratioY;
            } else {
                cropHeight = cropWidth * ratioY / ratioX;
            }
        }
        float left = (width - cropWidth) / 2;
        float top = (height - cropHeight) / 2;
        RectF bounds = new RectF(left, top, left + cropWidth, top + cropHeight);

        CropOverlay frame = new CropOverlay(view);
        // The last argument is true when the ratio is fixed or locked, so such a frame keeps its
        // shape.
        frame.init(view.getImageMatrix(), new Rect(0, 0, width, height), bounds, false, fixed || ratioLocked);
        frame.setEnabled(true);
        // Earlier frames are cleared, so the view holds exactly one.
        view.cropRects.clear();
        view.addCropRect(frame);
        cropFrame = frame;
        // The new frame also becomes the selected rectangle that the view reads during touches.
        selectedRect = frame;
    }
}
