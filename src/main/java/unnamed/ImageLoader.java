/*
 * Decodes thumbnails off the main thread and hands them back to it for display. Each loadImage
 * call queues one decode on a single worker, so decodes run one at a time in call order. The
 * result is posted through a main-looper handler because views may only be touched on that thread.
 * Callers must set the cell's tag to the path when binding, since the loader only reads the tag
 * and never sets it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.lanlavo.collage.view.CollageGridElementView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads picker thumbnails on one worker thread. The cell's tag holds the path it was last bound
 * to, so a result is set only while the tag still names the loaded path.
 */
public class ImageLoader {
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final int size;

    /**
     * size is the thumbnail's longer side in pixels.
     */
    public ImageLoader(Context context, int size) {
        this.context = context;
        this.size = size;
    }

    /**
     * A transient view frees the bitmap when it is detached. fit is unused: the cell's scale type,
     * set by its holder, decides the fit. An asset path (FileUtils.hasPrefix) is read from the
     * app's assets.
     */
    public void loadImage(final String path, final CollageGridElementView view, boolean transientView, boolean fit, final boolean asset) {
        view.setTransient(transientView);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = asset ? FileUtils.decodeScaled(context, FileUtils.removePrefix(path), size, size)
                        : BitmapHelper.getInstance().decodeSampledBitmap(path, size);
                // A failed decode leaves the cell showing whatever it already had.
                if (bitmap == null) return;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A recycled cell that was rebound to another path in the meantime carries
                        // a different tag, so the stale bitmap is dropped.
                        if (path.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        });
    }

    public void cancel() {
        // shutdownNow interrupts the running decode and discards the queued ones. loadImage must
        // not be called afterwards, because the executor then rejects new tasks. Results that were
        // already posted still run.
        executor.shutdownNow();
    }
}
