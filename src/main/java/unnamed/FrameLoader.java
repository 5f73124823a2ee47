/*
 * Plays an animated frame sequence by decoding one frame at a time through a Glide-style request
 * and handing each finished bitmap to a listener at its scheduled time. loadNextFrame advances the
 * FrameSource and requests the frame into a FrameTarget. The target posts MSG_FRAME_READY to the
 * handler at the frame's due time, and onFrameReady swaps in the new frame, notifies the listener,
 * clears the old target and requests the next one. loadPending keeps at most one frame load in
 * flight, running decides whether the chain continues, and released makes late frames be
 * discarded.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

import java.security.MessageDigest;
import java.util.Objects;
import java.util.UUID;

class FrameLoader {

    public interface FrameListener {
        /**
         * Callback when a new frame has been loaded and is ready to be displayed.
         */
        void onFrameChanged(int i);
    }

    private final FrameListener listener;
    private final FrameSource frameSource;
    private final Handler handler;
    private RequestBuilder<FrameSource, FrameSource, Bitmap, Bitmap> requestBuilder;

    private FrameTarget currentTarget;
    private boolean running = false;
    private boolean released;
    private boolean loadPending = false;

    public FrameLoader(Context context, FrameListener listener, FrameSource frameSource,
                       int targetWidth, int targetHeight) {
        // The request is built once here; each later frame reuses it with a fresh signature.
        this(listener, frameSource, null /*handler*/, buildRequest(context, frameSource, targetWidth, targetHeight, GlideUtils.get(context).getBitmapPool()));
    }

    FrameLoader(FrameListener listener, FrameSource frameSource, Handler handler,
                RequestBuilder<FrameSource, FrameSource, Bitmap, Bitmap> requestBuilder) {
        // A supplied handler is used as given, without FrameHandlerCallback attached.
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), new FrameHandlerCallback());
        }
        this.listener = listener;
        this.frameSource = frameSource;
        this.handler = handler;
        this.requestBuilder = requestBuilder;
    }

    /**
     * Each frame is decoded fresh at width by height from the pool, with memory caching skipped,
     * disk caching off and a NullEncoder as source encoder.
     */
    private static RequestBuilder<FrameSource, FrameSource, Bitmap, Bitmap> buildRequest(Context context, FrameSource frameSource, int width, int height, BitmapPool pool) {
        FrameBitmapDecoder decoder = new FrameBitmapDecoder(pool);
        FrameModelLoader loader = new FrameModelLoader();
        Encoder key = NullEncoder.get();

        RequestBuilder requestBuilder = GlideUtils.with(context)
                .using(loader, FrameSource.class)
                .load(frameSource)
                .as(Bitmap.class);
        requestBuilder.sourceEncoder(key);
        requestBuilder.decoder(decoder);
        requestBuilder.skipMemoryCache(true);
        requestBuilder.cacheStrategy(CacheStrategy.NONE);
        requestBuilder.override(width, height);

        return requestBuilder;
    }

    /**
     * Kick off any necessary loading.
     */
    private void loadNextFrame() {
        // Returns while stopped or while a frame is still loading; onFrameReady clears loadPending
        // and calls back in, which continues the chain.
        if (!running || loadPending) {
            return;
        }
        loadPending = true;

        frameSource.advance();
        long delay = frameSource.getNextDelay();

        // Get the time at which the next frame should be displayed.
        long targetTime = SystemClock.uptimeMillis() + delay;

        FrameTarget target = new FrameTarget(handler, frameSource.getCurrentFrameIndex(), targetTime);
        requestBuilder
                .signature(new UniqueKey())
                .into(target);
    }

    public void clear() {
        stop();
        if (currentTarget != null) {
            GlideUtils.clear(currentTarget);
            currentTarget = null;
        }
        // Frames still in flight arrive after this and are cleared in onFrameReady instead of
        // shown; start resets the flag.
        released = true;
    }

    public Bitmap getCurrentFrame() {
        // Null until the first frame has arrived.
        return currentTarget != null ? currentTarget.getBitmap() : null;
    }

    void onFrameReady(FrameTarget target) {
        if (released) {
            handler.obtainMessage(FrameHandlerCallback.MSG_CLEAR, target).sendToTarget();
            return;
        }
        FrameTarget previous = currentTarget;
        currentTarget = target;
        listener.onFrameChanged(target.frameIndex);
        if (previous != null) {
            // The previous frame is cleared through a queued message, after the listener has been
            // told to switch to the new one.
            handler.obtainMessage(FrameHandlerCallback.MSG_CLEAR, previous).sendToTarget();
        }
        loadPending = false;
        // Continues only while running; after stop the chain ends here.
        loadNextFrame();
    }

    public void setTransformation(Transformation<Bitmap> transformation) {
        Objects.requireNonNull(transformation, "Transformation must not be null");
        // Applies only to frames requested after this call.
        requestBuilder = requestBuilder.transform(transformation);
    }

    public void start() {
        if (running) {
            return;
        }
        running = true;
        released = false;
        loadNextFrame();
    }

    public void stop() {
        // A frame already in flight still arrives and is shown, but no further frame is requested.
        running = false;
    }

    private class FrameHandlerCallback implements Handler.Callback {

        static final int MSG_FRAME_READY = 1;
        static final int MSG_CLEAR = 2;

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_FRAME_READY) {
                FrameTarget target = (FrameTarget) msg.obj;
                onFrameReady(target);
                return true;
            }
            if (msg.what == MSG_CLEAR) {
                FrameTarget target = (FrameTarget) msg.obj;
                GlideUtils.clear(target);
            }
            return false;
        }

    }

    static class FrameTarget extends CustomTarget<Bitmap> {

        private final Handler handler;
        private final long targetTime;
        private Bitmap bitmap;
        private final int frameIndex;

        public FrameTarget(Handler handler, int frameIndex, long targetTime) {
            this.handler = handler;
            this.frameIndex = frameIndex;
            this.targetTime = targetTime;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
            bitmap = resource;
            Message msg = handler.obtainMessage(FrameHandlerCallback.MSG_FRAME_READY, this);

            // Holds delivery until the frame's due uptime instead of showing it as soon as
            // decoding finishes.
            handler.sendMessageAtTime(msg, targetTime);
        }

    }

    static class UniqueKey implements CacheKey {

        private final UUID uuid;

        public UniqueKey() {
            this(UUID.randomUUID());
        }

        UniqueKey(UUID uuid) {
            this.uuid = uuid;
        }

        @Override
        public void updateDigest(MessageDigest digest) {
            throw new UnsupportedOperationException("Not implemented");
        }

        @Override
        public boolean equals(Object o) {
            // Keys are equal only when they carry the same UUID, so a default-constructed key
            // matches only itself and keys built from the same UUID.
            if (o instanceof UniqueKey) {
                UniqueKey other = (UniqueKey) o;
                return other.uuid.equals(uuid);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return uuid.hashCode();
        }
    }
}
