/*
 * Runs the blur on a new thread per load and posts the result to the main looper, using a
 * generation counter to discard stale results.
 */
package unnamed;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

/**
 * Makes the blurred background of a collage off the UI thread and hands it back on the UI
 * thread. A newer load or cancel() drops the result of the one before.
 */
public class BlurLoader {

    public interface Callback {
        void onBlurred(Bitmap blurred);
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Bumped by every load and cancel; a posted result is delivered only if the counter still
     * equals the value its load captured, so the latest call wins.
     */
    private int generation;

    /**
     * Blurs source (or, when it is null, the photo at path) at level and passes the result to
     * callback.
     */
    public void load(final String path, final Bitmap source, final int level, final Callback callback) {
        final int current = ++generation;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap blurred = source != null
                        ? BitmapUtils.createFilteredThumbnail(source, level)
                        : BitmapUtils.loadFilteredBitmap(path, level);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A null blur result is dropped without calling back.
                        if (current == generation && blurred != null) {
                            callback.onBlurred(blurred);
                        }
                    }
                });
            }
        }).start();
    }

    public void cancel() {
        generation++;
    }
}
