package unnamed;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.model.ImageVideoWrapper;
import com.bumptech.glide.load.resource.bitmap.Downsampler;

import java.lang.ref.WeakReference;

/**
 * Ignores the source and requested size and loads from imagePath at level blurAmount/5 + 1, so
 * blurAmount 10 gives 3. The context is held weakly; once it is gone, decode returns null.
 */
public class BlurBitmapDecoder implements ResourceDecoder<ImageVideoWrapper, Bitmap> {

    private final String imagePath;

    private Downsampler fitStrategy;
    private WeakReference<Context> contextRef;

    public BlurBitmapDecoder(String imagePath, Context context) {
        this.imagePath = imagePath;
        contextRef = new WeakReference<>(context);
        fitStrategy = Downsampler.AT_LEAST;
    }

    @Override
    public Resource<Bitmap> decode(ImageVideoWrapper source, int width, int height) {
        Context context = contextRef.get();
        if (context == null || fitStrategy == null) return null;

        Bitmap bitmap = BitmapUtils.loadFilteredBitmap(imagePath, EditState.getInstance().getBlurAmount() / 5 + 1);
        return bitmap != null ? new com.bumptech.glide.load.resource.bitmap.BitmapResource(bitmap, Glide.get(context).getBitmapPool()) : null;
    }

    @Override
    public String getId() {
        // The id is the same for every imagePath.
        return "BlurBitmapDecoder";
    }
}
