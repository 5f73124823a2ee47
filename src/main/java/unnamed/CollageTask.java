/*
 * Renders the collage at a chosen output resolution on a background thread and reports the outcome
 * through message handlers. execute derives the output size and scale from the container's layout
 * size, the EditState ratio and maxSize, then configures a PhotoCollageRenderer from the EditState
 * singleton. It then starts a thread that calls render and turns the result into messages. On
 * OutOfMemoryError it lowers maxSize one step and sends message 1 on resultHandler, so any retry
 * at the smaller size depends on whoever handles that message.
 */
package unnamed;

import android.os.Message;
import android.view.ViewGroup;

import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.view.PhotoView;

public class CollageTask extends AsyncJob {

    /**
     * Supplies the container whose layout params give the on-screen collage size in pixels.
     */
    private CollageController layoutHolder;

    public CollageTask(CollageActivity activity, CollageItem[] items, ActivityMessageHandler handler, PhotoView photoView, CollageController layoutHolder, DoodleView doodleView) {
        this.activity = activity;
        this.items = items;
        this.handler = handler;
        this.photoView = photoView;
        this.layoutHolder = layoutHolder;
        this.doodleView = doodleView;
    }

    @Override
    public void execute() {
        ViewGroup.LayoutParams layoutParams = this.layoutHolder.container.getLayoutParams();
        int width = layoutParams.width;
        int height = layoutParams.height;
        float ratio = EditState.getInstance().getRatio();
        int outWidth = 4096;
        float scale;
        int outHeight;
        // When ratio is above 1, size fixes the output height and the width follows the layout
        // proportions. Otherwise size fixes the width.
        if (ratio > 1.0F) {
            // Example: maxSize 1080 and a 600x800 layout give scale = 1080/800 = 1.35 and outWidth
            // = 810.
            outHeight = this.maxSize;
            float heightF = height;
            scale = outHeight / heightF;
            float widthF = width;
            int scaledWidth = (int) (widthF * scale);
            // Cap the longer side at 4096 for the largest output size
            if (outHeight == 2560 && scaledWidth > 4096) {
                // Example: maxSize 2560 and a 1000x500 layout give scaledWidth 5120. The scale
                // becomes 4.096, outHeight and maxSize become 2048, and outWidth keeps its initial
                // 4096. Because maxSize changed, a later out-of-memory step starts from 2048.
                scale = 4096 / widthF;
                outHeight = (int) (heightF * scale);
                this.maxSize = outHeight;
            } else {
                outWidth = scaledWidth;
            }
        } else {
            // Example: maxSize 1080 and an 800x600 layout give scale 1.35 and outHeight 810.
            outWidth = this.maxSize;
            float widthF = width;
            scale = outWidth / widthF;
            float heightF = height;
            outHeight = (int) (heightF * scale);
            // Same cap for the width-fixed case. maxSize 2560 and a 500x1000 layout give outHeight
            // 5120, so the scale becomes 4.096, outWidth and maxSize become 2048, and outHeight is
            // pinned at 4096.
            if (outWidth == 2560 && outHeight > 4096) {
                scale = 4096 / heightF;
                outWidth = this.maxSize = (int) (widthF * scale);
                outHeight = 4096;
            }
        }

        this.handler.sendZoomMessage(8, 1);
        final PhotoCollageRenderer renderer = new PhotoCollageRenderer(this.activity, outWidth, outHeight, this.items, this.getOutputMode(), this.handler, this.photoView, this.doodleView);
        renderer.setSelection(EditState.getInstance().isDirty(), EditState.getInstance().getBackgroundType(), EditState.getInstance().getSourceName(), null);
        renderer.setScale(scale);
        // The cast requires the activity to be a CollageActivity. The watermark is drawn only when
        // ads are not skipped and shouldShowWatermark also agrees.
        renderer.setShowWatermark(!((CollageActivity) this.activity).isSkipAds() && this.shouldShowWatermark());
        if (EditState.getInstance().getMode() == 4) {
            // Labels are passed as image paths only when the EditState mode equals 4.
            renderer.setImagePaths(EditState.getInstance().getLabels());
        }

        if (!EditState.getInstance().isDirty()) {
            // Frame tilt, colour and texture are applied only while the state is not dirty.
            renderer.setFrameStyle(EditState.getInstance().getTilt(), EditState.getInstance().getColorValue(), EditState.getInstance().getTextureRow(), EditState.getInstance().getTextureColumn());
        }

        // At a ratio of exactly 1.0 the size logic above fixes the width, but this base uses
        // outHeight.
        float baseSize = EditState.getInstance().getRatio() < 1.0F ? (float) outWidth : outHeight;
        float paddingPercent = EditState.getInstance().getScale();
        // Padding is a percentage of baseSize. For example, 2 percent of 1080 gives 21.6 px. When
        // the shape index is non-zero, the state is not dirty and the scale or spacing is
        // non-zero, the extra term makes it (0.02 + 0.0047916663) × 1080 ≈ 26.78 px.
        float padding = (this.layoutHolder.shapeIndex != 0 && !EditState.getInstance().isDirty()
                && (paddingPercent != 0.0F || EditState.getInstance().getSpacing() != 0.0F)
                ? paddingPercent / 100.0F + 0.0047916663F
                : paddingPercent / 100.0F) * baseSize;
        renderer.setPadding(padding, padding, scale);
        this.handler.sendZoomMessage(21, 1);
        (new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // result[0] is a status code and result[1] its payload. Status "0" means a
                    // path was produced, "1" and "2" forward result[1] to resultHandler as 1792
                    // and 1793, and any other code sends nothing.
                    String[] result = renderer.render();
                    if (result != null) {
                        if (result[0] != null && result[0].equals("0")) {
                            String path = result[1];
                            // resultPath is stored before onExportComplete so the completion step
                            // sees it.
                            CollageTask.this.resultPath = path;
                            if (path != null && !path.equals("")) {
                                CollageTask.this.handler.sendZoomMessage(95, 1);
                                CollageTask.this.onExportComplete(CollageTask.this.activity, CollageTask.this.resultPath);
                            } else {
                                // A "0" status with a null or empty path is reported as 2759/144,
                                // and a null result below as 2759/145.
                                Message message = Message.obtain();
                                message.what = 2759;
                                message.arg1 = 144;
                                CollageTask.this.handler.sendMessage(message);
                            }
                        } else if (result[0] != null && result[0].equals("1")) {
                            Message message = Message.obtain();
                            message.what = 1792;
                            message.obj = result[1];
                            CollageTask.this.resultHandler.sendMessage(message);
                        } else if (result[0] != null && result[0].equals("2")) {
                            Message message = Message.obtain();
                            message.what = 1793;
                            message.obj = result[1];
                            CollageTask.this.resultHandler.sendMessage(message);
                        }
                    } else {
                        Message message = Message.obtain();
                        message.what = 2759;
                        message.arg1 = 145;
                        CollageTask.this.handler.sendMessage(message);
                    }
                } catch (OutOfMemoryError e) {
                    System.gc();
                    System.gc();
                    // Retry with a smaller output size
                    int currentSize = CollageTask.this.maxSize;
                    if (currentSize == 480) {
                        CollageTask.this.maxSize = 320;
                        CollageTask.this.resultHandler.sendEmptyMessage(1);
                    } else if (currentSize == 540) {
                        CollageTask.this.maxSize = 480;
                        CollageTask.this.resultHandler.sendEmptyMessage(1);
                    } else if (currentSize == 720) {
                        CollageTask.this.maxSize = 540;
                        CollageTask.this.resultHandler.sendEmptyMessage(1);
                    } else if (currentSize == 1024) {
                        CollageTask.this.maxSize = 720;
                        CollageTask.this.resultHandler.sendEmptyMessage(1);
                    } else if (currentSize == 1080) {
                        CollageTask.this.maxSize = 1024;
                        CollageTask.this.resultHandler.sendEmptyMessage(1);
                    } else if (currentSize == 1660) {
                        CollageTask.this.maxSize = 1080;
                        CollageTask.this.resultHandler.sendEmptyMessage(1);
                    } else if (currentSize == 1920) {
                        CollageTask.this.maxSize = 1080;
                        CollageTask.this.resultHandler.sendEmptyMessage(1);
                    } else if (currentSize == 2048) {
                        CollageTask.this.maxSize = 1920;
                        CollageTask.this.resultHandler.sendEmptyMessage(1);
                    } else if (currentSize > 2048) {
                        CollageTask.this.maxSize = 2048;
                        CollageTask.this.resultHandler.sendEmptyMessage(1);
                    } else {
                        CollageTask.this.handler.sendIndexMessage(146);
                    }
                } catch (Exception e) {
                    // Concatenating with "" turns a null message into the text "null", so contains
                    // cannot throw. A message containing "No space" sends 1794 without reporting.
                    // Any other message sends 1792 and is reported with the tag "CP/2".
                    if (("" + e.getMessage()).contains("No space")) {
                        CollageTask.this.resultHandler.sendEmptyMessage(1794);
                    } else {
                        CollageTask.this.resultHandler.sendEmptyMessage(1792);
                        ErrorReporter.report(CollageTask.this.activity, CollageTask.this.resultHandler, e, "CP/2");
                    }
                } finally {
                    // Runs after success, out-of-memory and exceptions alike, so busy is cleared
                    // after every attempt.
                    if (CollageTask.this.photoView != null) {
                        CollageTask.this.photoView.busy = false;
                    }
                }
            }
        })).start();
    }
}
