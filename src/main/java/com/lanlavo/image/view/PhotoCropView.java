/*
 * Lays interactive crop overlays over a zoomable image and drives them from touch events.
 * ACTION_DOWN hit-tests the overlays in list order and picks one to drag. ACTION_MOVE feeds it
 * incremental deltas and pulls it back inside the view. ACTION_UP zooms so the frame fills the
 * view and clears the drag. In select mode, touches only enable the overlay under the finger;
 * release makes it the editor's selectedRect, hides the rest and leaves select mode. The pan and
 * zoom overrides keep every overlay's matrix in step with the image matrix. setCropImage must be
 * called before any touch reaches onTouchEvent.
 */
package com.lanlavo.image.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;

import unnamed.CropEditor;
import unnamed.CropOverlay;

/**
 * Interactive image cropping widget.
 * Handles drawing crop controls, and scrolling.
 */
public class PhotoCropView extends BaseCropView {
  /**
   * Hit tests walk this list from the start and stop at the first hit, so earlier overlays win
   * where they overlap; drawing also follows list order.
   */
  public ArrayList<CropOverlay> cropRects = new ArrayList<CropOverlay>();
  /**
   * The overlay being dragged, from a hitting ACTION_DOWN until ACTION_UP; null means a move does
   * nothing.
   */
  CropOverlay activeRect = null;
  int dragMode;
  /**
   * The previous pointer position, so each ACTION_MOVE applies only the change since the last
   * event.
   */
  float lastTouchX;
  float lastTouchY;
  /**
   * Supplies the locked, busy and selectMode flags and receives the chosen overlay; null until
   * setCropImage runs.
   */
  private CropEditor cropState;

  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public PhotoCropView(Context context, AttributeSet attrs) {
    super(context, attrs);

    // Switch to a software layer through reflection
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      // Any failure to find or call the method is swallowed, and the view keeps its existing layer
      // type.
      try {
        Method method =
            getClass().getMethod("setLayerType", int.class, Paint.class);
        method.invoke(this, View.LAYER_TYPE_SOFTWARE, null);
      } catch (NoSuchMethodException | IllegalArgumentException | IllegalAccessException | InvocationTargetException
          | UnsupportedOperationException e) {
      }
    }
  }

  /**
   * Zooms the image so that the crop frame fills about 60% of the view, if the current
   * scale differs by more than 10%, then moves the crop frame back into the view.
   */
  private void zoomToFit(CropOverlay activeRect) {
    float padding = 0.6f;

    Rect r = activeRect.cropRect;

    float cropWidth = r.width();
    float cropHeight = r.height();

    // cropRect is in view pixels, so this ratio is relative to the current scale; e.g. view
    // 1000x800 and crop 250x400 give min(2.4, 1.2) = 1.2.
    float desiredScale =
        Math.min(getWidth() / cropWidth * padding, getHeight() / cropHeight * padding);
    // Makes the ratio absolute and never below 1.0; at current scale 2.0, a ratio of 1.2 gives
    // 2.4.
    desiredScale = Math.max(1.0f, desiredScale * getScale());

    // Zooms only when the scales differ by more than 10% of the target: 2.4 against 2.0 gives
    // about 0.17 and zooms, while 2.1 against 2.0 gives about 0.05 and does not.
    if (Math.abs(desiredScale - getScale()) / desiredScale > .1) {
      Point cropOffset = computeZoomOffset(activeRect, desiredScale);

      // The crop bounds' center, mapped into view coordinates, is the zoom pivot.
      float[] points =
          new float[] { activeRect.cropBounds.centerX(), activeRect.cropBounds.centerY() };
      getImageMatrix().mapPoints(points);
      zoomTo(desiredScale, points[0], points[1], 300.0f, cropOffset);
    }

    // Runs whether or not a zoom started.
    clampToEdges(activeRect);
  }

  private void clampToEdges(CropOverlay activeRect) {
    Rect r = activeRect.cropRect;

    // left is positive when the rect starts left of the view; right is negative when it ends past
    // the view's width, e.g. r.right 1020 in a 1000-wide view gives -20.
    int left = Math.max(0, 0 - r.left);
    int right = Math.min(0, getRight() - getLeft() - r.right);
    int top = Math.max(0, 0 - r.top);
    int bottom = Math.min(0, getBottom() - getTop() - r.bottom);

    // If the rect overflows both sides, the left correction wins and the right one is dropped.
    if (left == 0) {
      left = right;
    }
    if (top == 0) {
      top = bottom;
    }
    if (left != 0 || top != 0) {
      panBy(left, top);
    }
  }

  /**
   * Compute the amount of cropping offset needed after zooming
   */
  private Point computeZoomOffset(CropOverlay activeRect, float desiredScale) {

    if (desiredScale > maxZoom) {
      desiredScale = maxZoom;
    }

    float[] points =
        new float[] { activeRect.cropBounds.centerX(), activeRect.cropBounds.centerY() };
    getImageMatrix().mapPoints(points);
    // Builds the matrix the zoom would produce, base then scaled supplementary matrix, on copies,
    // so the view's own matrices stay unchanged.
    Matrix zoomMatrix = new Matrix(suppMatrix);

    zoomMatrix.postScale(
        desiredScale / getScale(), desiredScale / getScale(), points[0], points[1]);

    Matrix matrix = new Matrix(baseMatrix);

    Matrix currentMatrix = new Matrix();
    currentMatrix.set(matrix);
    currentMatrix.postConcat(zoomMatrix);

    Rect r = new Rect();
    RectF rectF = new RectF(
        activeRect.cropBounds.left, activeRect.cropBounds.top,
        activeRect.cropBounds.right, activeRect.cropBounds.bottom);
    // Projects the crop bounds through that predicted matrix and rounds to whole pixels.
    currentMatrix.mapRect(rectF);
    r.set(Math.round(rectF.left), Math.round(rectF.top), Math.round(rectF.right),
        Math.round(rectF.bottom));

    // Same edge rules as clampToEdges, applied to the predicted rect instead of the current one.
    int left = Math.max(0, 0 - r.left);
    int right = Math.min(0, getRight() - getLeft() - r.right);
    int top = Math.max(0, 0 - r.top);
    int bottom = Math.min(0, getBottom() - getTop() - r.bottom);

    if (left == 0) {
      left = right;
    }
    if (top == 0) {
      top = bottom;
    }
    return new Point(left, top);
  }

  /**
   * @return true if the crop windows touches the edge of the image view
   */
  private boolean touchesEdge(CropOverlay activeRect) {
    Rect r = activeRect.cropRect;

    int left = r.left;
    int right = r.right;
    int top = r.top;
    int bottom = r.bottom;

    // True when the rect spans the full width or the full height; e.g. left 0 and right 1000 in a
    // 1000-wide view. ACTION_MOVE skips clamping while this holds.
    return (left < 1 && right > getRight() - getLeft() - 1)
        || (top < 1 && bottom > getBottom() - getTop() - 1);
  }

  /**
   * Disables every overlay, then re-enables only the first one the touch hits in list order; if
   * the touch hits none, all stay disabled.
   */
  private void moveActiveRects(MotionEvent event) {
    int i;

    // Disable all crop frames, then enable the first one under the touch point
    for (i = 0; i < this.cropRects.size(); i++) {
      CropOverlay cropOverlay = this.cropRects.get(i);
      cropOverlay.setEnabled(false);
      cropOverlay.updateRect();
    }
    for (i = 0; i < this.cropRects.size(); i++) {
      CropOverlay cropOverlay = this.cropRects.get(i);
      // 1 means that no handle was hit
      if (cropOverlay.getHitHandle(event.getX(), event.getY()) == 1) {
        continue;
      }

      if (!cropOverlay.isEnabled()) {
        cropOverlay.setEnabled(true);
        cropOverlay.updateRect();
      }
      break;
    }
    invalidate();
  }

  /**
   * Pan the image and all crop-rectangles using absolute pixel-values - regardless of the current
   * transition-regime
   */
  @Override
  protected void postTranslate(float dx, float dy) {
    super.postTranslate(dx, dy);

    // Pan all crop rects
    for (int i = 0; i < this.cropRects.size(); i++) {
      CropOverlay cropOverlay = this.cropRects.get(i);
      // The overlays move by the same delta the image just moved, so they stay aligned with it.
      cropOverlay.matrix.postTranslate(dx, dy);
      cropOverlay.updateRect();
    }
  }

  @Override
  protected void applyZoom(float scaleDiff, float centerX, float centerY,
      float scale, float affectOffset) {
    super.applyZoom(scaleDiff, centerX, centerY, scale, affectOffset);

    for (CropOverlay cropRect : this.cropRects) {
      // After a zoom, each overlay takes the image matrix outright instead of applying the scale
      // itself.
      cropRect.matrix.set(getImageMatrix());
      cropRect.updateRect();
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Assumes the drawable is a BitmapDrawable; with no bitmap or a recycled one, nothing is
    // drawn, not even the image.
    BitmapDrawable drawable = (BitmapDrawable) getDrawable();
    if (drawable == null || drawable.getBitmap() == null
        || drawable.getBitmap().isRecycled()) {
      return;
    }
    super.onDraw(canvas);

    // Overlays paint after the image in list order, so later entries sit on top.
    for (int i = 0; i < this.cropRects.size(); i++) {
      CropOverlay activeRect = this.cropRects.get(i);
      activeRect.draw(canvas);
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    if (displayedImage.getBitmap() == null) {
      return;
    }

    for (CropOverlay cropRect : this.cropRects) {
      // Layout may change the image matrix, so each overlay resyncs to it.
      cropRect.matrix.set(getImageMatrix());
      cropRect.updateRect();
      boolean enabled = cropRect.enabled;
    }
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Returning false leaves the event unconsumed, so Android sends no later events of a gesture
    // whose ACTION_DOWN was refused.
    if (this.cropState.locked || this.cropState.busy) {
      return false;
    }

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN: {
        if (this.cropState.selectMode) {
          moveActiveRects(event);
          break;
        }

        for (int i = 0; i < this.cropRects.size(); i++) {
          CropOverlay cropOverlay = this.cropRects.get(i);
          int hitResult = cropOverlay.getHitHandle(event.getX(), event.getY());
          // 1 means that no handle was hit, 32 that the frame itself was hit
          if (hitResult != 1) {
            // Kept so each ACTION_MOVE passes the same handle code to dragHandle.
            this.dragMode = hitResult;

            this.activeRect = cropOverlay;
            this.lastTouchX = event.getX();
            this.lastTouchY = event.getY();

            this.activeRect.setMode(
                hitResult == 32 ? CropOverlay.DragMode.Move : CropOverlay.DragMode.Grow);
            break;
          }
        }
        break; // ACTION_DOWN
      }

      case MotionEvent.ACTION_MOVE: {
        if (this.cropState.selectMode) {
          moveActiveRects(event);

        } else if (this.activeRect != null) {
          // Delta since the last event: last (100,200) and now (110,195) give (10,-5).
          float mx = event.getX() - this.lastTouchX;
          float my = event.getY() - this.lastTouchY;
          this.activeRect.dragHandle(this.dragMode, mx, my);

          if (!touchesEdge(this.activeRect)) {
            clampToEdges(this.activeRect);
          }

          this.lastTouchX = event.getX();
          this.lastTouchY = event.getY();
        }
        break; // ACTION_MOVE
      }

      case MotionEvent.ACTION_UP: {
        // The first enabled overlay becomes the selection. The early return skips the centering
        // below. If none is enabled, control falls through to clear activeRect and center.
        if (this.cropState.selectMode) {
          for (int i = 0; i < this.cropRects.size(); i++) {
            CropOverlay cropOverlay = this.cropRects.get(i);
            if (cropOverlay.isEnabled()) {
              this.cropState.selectedRect = cropOverlay;
              for (int j = 0; j < this.cropRects.size(); j++) {
                if (j != i) {
                  this.cropRects.get(j).setHidden(true);
                }
              }
              zoomToFit(cropOverlay);
              this.cropState.selectMode = false;
              return true;
            }
          }
        } else if (this.activeRect != null) {
          zoomToFit(this.activeRect);
          this.activeRect.setMode(CropOverlay.DragMode.None);
        }

        // Cleared so moves after this release do nothing until a new ACTION_DOWN hits an overlay.
        this.activeRect = null;
        break; // ACTION_UP
      }
    }

    // Runs after ACTION_MOVE and ACTION_UP, except the select-mode release that returned early.
    switch (event.getAction()) {
      case MotionEvent.ACTION_MOVE: {
        center(true, true);
        break;
      }

      case MotionEvent.ACTION_UP:
        center(true, true);
        break;
    }
    // Events are consumed even when ACTION_DOWN hits nothing, so the rest of the gesture still
    // arrives.
    return true;
  }

  public void addCropRect(CropOverlay rect) {
    // Appended last, so it loses hit-test ties to existing overlays and draws above them.
    this.cropRects.add(rect);
    invalidate();
  }

  public void setCropImage(CropEditor cropImage) {
    this.cropState = cropImage;
  }
}
