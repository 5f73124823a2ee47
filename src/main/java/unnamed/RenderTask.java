/*
 * Exports the collage by turning the container's laid-out size into an output size bounded by
 * maxSize, configuring a PhotoCollageRenderer from the shared EditState and rendering on a new
 * thread. Outcomes are reported only by messages: progress and errors through handler, results and
 * size retries through resultHandler. On OutOfMemoryError maxSize is stepped down before message 1
 * is sent, so a later execute() call starts from the smaller size.
 */
package unnamed;

import android.app.Activity;
import android.os.Message;
import android.view.ViewGroup;

import com.lanlavo.collage.view.PhotoView;

public class RenderTask extends AsyncJob {
  /**
   * Supplies the view whose layout width and height set the output proportions.
   */
  private CollageController container;

  /**
   * activity, items, handler, photoView and doodleView are fields inherited from AsyncJob.
   */
  public RenderTask(Activity act, CollageItem[] items, ActivityMessageHandler handler, PhotoView photoView, CollageController container, DoodleView doodleView) {
    this.activity = act;
    this.items = items;
    this.handler = handler;
    this.photoView = photoView;
    this.container = container;
    this.doodleView = doodleView;
  }

  /**
   * Sizes the output so one side equals maxSize, then renders on a new thread and reports every
   * outcome by message through handler or resultHandler.
   */
  @Override
  public void execute() {
    ViewGroup.LayoutParams lp = container.container.getLayoutParams();

    int width = lp.width;
    int height = lp.height;
    float scale = 0f;
    float ratio = EditState.getInstance().getRatio();

    int adjustedW = 0;
    int adjustedH = 0;

    // Upper bound for either output side when the 2560 size would go past it
    int maxAllowed = 4096;

    // With ratio above 1 the height is fixed to maxSize, otherwise the width is. For example,
    // 1000x2000 with maxSize 2560 gives scale 1.28 and output 1280x2560.
    if (ratio > 1.0f) {
      scale = maxSize / (float) height;

      // Keeps the width from going past 4096 when the height drives the scale
      if (maxSize == 2560 && (int)(width * scale) > maxAllowed) {
        // Example: 4000x2000 at ratio above 1 gives scale 1.28 and width 5120, so scale becomes
        // 1.024 and output 4096x2048; maxSize also drops to 2048, where any later step-down
        // begins.
        scale = maxAllowed / (float) width;
        maxSize = adjustedH = (int)(height * scale);
        adjustedW = maxAllowed;
      }
      else {
        adjustedW = (int)(width * scale);
        adjustedH = maxSize;
      }
    }
    else {
      scale = maxSize / (float) width;
      adjustedH = (int)(height * scale);
      adjustedW = maxSize;

      // Keeps the height from going past 4096 when the width drives the scale
      if (maxSize == 2560 && adjustedH > maxAllowed) {
        // Example: 1000x4000 gives scale 2.56 and height 10240, so scale becomes 1.024, output
        // 1024x4096 and maxSize 1024.
        scale = maxAllowed / (float) height;
        maxSize = adjustedW = (int)(width * scale);
        adjustedH = maxAllowed;
      }
    }

    // Sent before the renderer is built; 21 follows once it is configured and 95 only after a
    // render that returns a path.
    handler.sendZoomMessage(8, 1);
    final PhotoCollageRenderer renderer = new PhotoCollageRenderer(activity, adjustedW, adjustedH, items, getOutputMode(), handler, photoView, doodleView);

    renderer.setSelection(EditState.getInstance().isDirty()
        , EditState.getInstance().getBackgroundType(), EditState.getInstance().getSourceName()
        , EditState.getInstance().getKeyList());
    renderer.setScale(scale);
    renderer.setShowWatermark(false);

    // Image paths are passed unless the state is flipped, in which case only mode 4 still passes
    // them.
    if (!EditState.getInstance().isFlipped()) {
      renderer.setImagePaths(EditState.getInstance().getLabels());
    }
    else if (EditState.getInstance().getMode() == 4) {
      renderer.setImagePaths(EditState.getInstance().getLabels());
    }

    if (!EditState.getInstance().isDirty()) {
      renderer.setFrameStyle(EditState.getInstance().getTilt(), EditState.getInstance().getColorValue(), EditState.getInstance().getTextureRow(), EditState.getInstance().getTextureColumn());
    }

    float padding;

    // getScale() is a percentage of one output side: 5 with a side of 2560 gives 128. At ratio
    // exactly 1 this uses the height, although the width was the side fixed above.
    if (EditState.getInstance().getRatio() < 1) {
        padding = EditState.getInstance().getScale() / 100.0f * adjustedW;
    }
    else {
        padding = EditState.getInstance().getScale() / 100.0f * adjustedH;
    }

    renderer.setPadding(padding, padding, scale);

    handler.sendZoomMessage(21, 1);

    // Only rendering and its reporting run on this thread; sizing and renderer setup above run on
    // the caller's thread.
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          String[] result = renderer.render();

          if (result != null) {
            // result[0] is a status string: 0 means saved at result[1], while 1 and 2 pass
            // result[1] to resultHandler as 1792 or 1793; any other status sends nothing. A null
            // or empty path sends 2759 with 144, a null result 2759 with 145.
            if (result[0] != null && result[0].equals("0")) {
              resultPath = result[1];

              if (resultPath != null && !resultPath.equals("")) {
                handler.sendZoomMessage(95, 1);
                onExportComplete(activity, resultPath);
              }
              else {
                Message alert = Message.obtain();
                alert.what = 2759;
                alert.arg1 = 144;
                handler.sendMessage(alert);
              }
            }
            else if (result[0] != null && result[0].equals("1")) {
              Message save = Message.obtain();
              save.what = 1792;
              save.obj = result[1];
              resultHandler.sendMessage(save);
            }
            else if (result[0] != null && result[0].equals("2")) {
              Message save = Message.obtain();
              save.what = 1793;
              save.obj = result[1];
              resultHandler.sendMessage(save);
            }
          }
          else {
            Message alert = Message.obtain();
            alert.what = 2759;
            alert.arg1 = 145;
            handler.sendMessage(alert);
          }
        }
        catch (OutOfMemoryError x) {
          System.gc();
          System.gc();

          // Retry at the next lower output size
          if (maxSize == 480) {
            maxSize = 320;
            resultHandler.sendEmptyMessage(1);
          }
          else if (maxSize == 540) {
            maxSize = 480;
            resultHandler.sendEmptyMessage(1);
          }
          else if (maxSize == 720) {
            maxSize = 540;
            resultHandler.sendEmptyMessage(1);

          }
          else if (maxSize == 1024) {
            maxSize = 720;
            resultHandler.sendEmptyMessage(1);
          }
          else if (maxSize == 1080) {
            maxSize = 1024;
            resultHandler.sendEmptyMessage(1);
          }
          else if (maxSize == 1660) {
            maxSize = 1080;
            resultHandler.sendEmptyMessage(1);
          }
          else if (maxSize == 1920) {
            maxSize = 1080;
            resultHandler.sendEmptyMessage(1);
          }
          else if (maxSize == 2048) {
            maxSize = 1920;
            resultHandler.sendEmptyMessage(1);
          }
          else if (maxSize > 2048) {
            maxSize = 2048;
            resultHandler.sendEmptyMessage(1);

          }
          else {
            handler.sendIndexMessage(146);
          }

        }
        catch (Exception x) {
          // Concatenating with an empty string turns a null message into the text null, so
          // contains cannot throw.
          if (("" + x.getMessage()).contains("No space")) {
            resultHandler.sendEmptyMessage(1794);
          }
          else {
            ErrorReporter.report(activity, resultHandler, x, "CP/2");
          }
        }
        finally {
          // Runs after every outcome, errors included, so the busy flag is cleared whenever
          // photoView is set.
          if (photoView != null) {
            photoView.busy = false;
          }
        }
      }
    }).start();
  }
}
