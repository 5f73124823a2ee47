/*
 * Draws a stack of transformable collage items and turns touches into selecting, dragging,
 * rotating, scaling, reordering and deleting them, plus dragging four edge handles of a frame
 * cell. The items list is both draw order and hit-test order: onDraw paints from the end back to
 * index 0, so index 0 is on top, and ACTION_DOWN tests from index 0, so the topmost hit wins.
 * picItems, wItems and decoItems split the same items by type and are the lists handed to
 * LayerRegistry. onDraw stores the icon rectangles that the next ACTION_DOWN tests, and
 * layoutHandles records the layout size that bounds handle drags.
 */
package com.lanlavo.collage.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DrawFilter;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;

import com.lanlavo.collage.activities.CollageActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import collage.maker.photoeditor.R;
import unnamed.BackgroundFragment;
import unnamed.BitmapCache;
import unnamed.BorderedImageSticker;
import unnamed.CollageItem;
import unnamed.EditState;
import unnamed.ImageCell;
import unnamed.LayerRegistry;
import unnamed.ResourceConfig;
import unnamed.HintView;
import unnamed.Stroke;
import unnamed.StickerLayer;
import unnamed.TextSticker;
import unnamed.TouchHelper;
import unnamed.TransformableItem;
import unnamed.PicEditFragment;
import unnamed.StickerStore;

public class PhotoView extends View {
    /**
     * Index into items of the selected item, or -1 for none. The item's selected flag is what marks
     * it as selected.
     */
    public int selectedIndex;
    /**
     * When true, onTouchEvent hands every event to super and changes nothing; the delete dialog
     * sets it, and its positive button, negative button and cancel listener each clear it.
     */
    public boolean busy;
    /**
     * Layout stored by layoutHandles when update is true, so that a handle drag with no change can
     * lay the handles out again.
     */
    private RelativeLayout anchorLayout;
    /**
     * Margins of the frame view, read by layoutHandles and added by positionHandle to every handle
     * position.
     */
    private int frameLeft;
    private int frameTop;
    /**
     * Margins and size of the layout from its LayoutParams; ACTION_MOVE drops handle drags outside
     * 0..layoutWidth and 0..layoutHeight.
     */
    private int layoutLeft;
    private int layoutTop;
    private int layoutWidth;
    private int layoutHeight;
    /**
     * Frame stored with anchorLayout under the same condition; its stroke supplies the handle
     * endpoints.
     */
    private HintView anchorFrame;
    /**
     * Read once at construction from ResourceConfig.tempIndex == 8; when set, only index 0 is
     * hit-tested, the corner icons are not drawn and moves do not transform the item.
     */
    private boolean compactMode;
    /**
     * Drives PulseTask on its own thread; every path that grabs, hides or clears handles cancels
     * it and sets it to null.
     */
    private Timer pulseTimer;
    /**
     * Width of the selection stroke, and also the dash length used by drawGrid.
     */
    private float strokeWidth;

    /**
     * All items, index 0 on top; selectedIndex indexes this list.
     */
    private List<TransformableItem> items = new ArrayList<>();
    /**
     * Image stickers; delete and removePicItems remove from both this list and items.
     */
    private List<TransformableItem> picItems = new ArrayList<>();
    /**
     * Text stickers, kept in step with items by addItem, removeTextItem and the delete dialog.
     */
    private List<TransformableItem> wItems = new ArrayList<>();
    /**
     * Sticker layers, filled by addDecoItem or addItem.
     */
    private List<TransformableItem> decoItems = new ArrayList<>();
    /**
     * Last finger-to-center or pinch distance; the ratio of the new distance to this one is the
     * scale factor, and 0 means the next move only records a distance.
     */
    private float lastDistance = 1.0f;
    /**
     * Angles in degrees from angleBetween or TouchHelper; their difference, last minus current, is
     * the rotation applied per move.
     */
    private float currentAngle = 0.0f;
    private float lastAngle = 0.f;
    /**
     * True while a move acts on the selected item; onDraw then shows the snap grid and hides the
     * corner icons, and ACTION_UP clears it.
     */
    private boolean moving = false;
    /**
     * Set when ACTION_DOWN lands on the rotate icon; while non-null and single-finger, handleDrag
     * rotates and scales instead of translating.
     */
    private Point downPoint = null;
    /**
     * Screen rectangles of the two corner icons, updated each time onDraw draws them and
     * hit-tested on ACTION_DOWN.
     */
    private RectF deleteRect = new RectF();
    private RectF rotateRect = new RectF();
    /**
     * Time of an ACTION_DOWN that hit an item that was already selected (or the item in compact
     * mode), otherwise 0; ACTION_UP treats an up within 300 ms of it as a tap on a selected item.
     */
    private long lastDownTime;
    /**
     * Set to 2 when ACTION_DOWN hits an item; handleDrag translates only in that state.
     */
    private int touchState;
    /**
     * Index in activity.layers of the owner of the image sticker last selected by a fresh tap, or
     * -1.
     */
    private int freePicSelectId = -1;
    /**
     * Icon bitmaps decoded on first need in onDraw and recycled and nulled on detach, so a later
     * draw decodes them again.
     */
    private Bitmap cornerBitmap;
    private Bitmap scaleBitmap;
    private CollageActivity activity;
    private Paint debugPaint;
    /**
     * Time of the last ACTION_DOWN that reached hit-testing and of every ACTION_UP; an up within
     * 300 ms of it counts as a quick tap.
     */
    private long lastClickTime = 0L;
    private Paint strokePaint;
    private Paint fillPaint;
    /**
     * Adds bitmap filtering, anti-aliasing and dithering to every paint used on the canvas in
     * onDraw.
     */
    private DrawFilter drawFilter;

    /**
     * Recycled by releaseResources.
     */
    private Bitmap cacheBitmap;
    private Bitmap extraBitmap;

    /**
     * True until the first two-finger move records the pinch baseline; reset on pointer up and on
     * ACTION_UP.
     */
    private boolean pinchFirst;
    /**
     * Set once a pinch starts; it blocks single-finger rotation in handleDrag and returns early
     * from translation until ACTION_UP.
     */
    private boolean multiTouch;
    /**
     * While true, the next two-finger move first sends a synthetic ACTION_DOWN at the first
     * pointer so hit-testing can pick an item; a hit on ACTION_DOWN clears it.
     */
    private boolean pendingDown;

    /**
     * Four edge handles created by layoutHandles in modes 0 to 3; a handle's selected flag means
     * it is visible.
     */
    private List<ImageCell> handles;
    /**
     * Handle grabbed on ACTION_DOWN; while set, ACTION_MOVE drags it instead of an item.
     */
    private ImageCell activeHandle;

    /**
     * Set by hideHandles(true) so handle moves are ignored until layoutHandles runs with update
     * true.
     */
    private boolean hidden;

    /**
     * Used when built from code: besides the shared field setup it keeps the activity, styles both
     * paints and registers the type lists with LayerRegistry.
     */
    public PhotoView(CollageActivity collageActivity) {
        super(collageActivity);
        this.strokeWidth = 3.0f;
        this.strokePaint = new Paint();
        this.fillPaint = new Paint();
        this.deleteRect = new RectF();
        this.rotateRect = new RectF();
        this.selectedIndex = -1;
        this.freePicSelectId = -1;
        this.lastClickTime = 0L;
        this.compactMode = ResourceConfig.tempIndex == 8;
        this.drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        this.pinchFirst = true;
        this.touchState = 0;
        this.multiTouch = false;
        this.pendingDown = true;
        this.handles = new ArrayList<>();
        this.hidden = false;
        this.activity = collageActivity;
        this.initPaints();
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(-1059596329);
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL);
        // Stroke is 2 dp with a 2 px floor: density 1.5 gives 3.0 px, density 0.75 gives 1.5 px,
        // raised to 2.0.
        this.strokeWidth = collageActivity.getResources().getDisplayMetrics().density * 2.0f;
        if (this.strokeWidth < 2.0f) {
            this.strokeWidth = 2.0f;
        }
        this.strokePaint.setStrokeWidth(this.strokeWidth);
        // LayerRegistry receives these same list objects, so later adds and removes here are seen
        // through it.
        LayerRegistry.getInstance().bindItemLists(this.picItems, this.wItems, this.decoItems);
    }

    /**
     * Used when inflated from XML; it runs the shared field setup and initPaints only, so activity
     * stays null and the type lists are not registered with LayerRegistry.
     */
    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.strokeWidth = 3.0f;
        this.strokePaint = new Paint();
        this.fillPaint = new Paint();
        this.deleteRect = new RectF();
        this.rotateRect = new RectF();
        this.selectedIndex = -1;
        this.freePicSelectId = -1;
        this.lastClickTime = 0L;
        this.compactMode = ResourceConfig.tempIndex == 8;
        this.drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        this.pinchFirst = true;
        this.touchState = 0;
        this.multiTouch = false;
        this.pendingDown = true;
        this.handles = new ArrayList<>();
        this.hidden = false;
        this.initPaints();
    }

    /**
     * Leaves only the item at selectedIndex selected; with no selection (-1) it changes nothing.
     * Called after addItem, moveToFront and selectItem so one item at most keeps its flag.
     */
    private synchronized void clearSelectionFlags() {
        if (this.selectedIndex != -1) {
            for (int i = 0; i < this.items.size(); i++) {
                if (i != this.selectedIndex) {
                    items.get(i).selected = false;
                }
            }
        }
    }

    /**
     * Releases items and the cache, then recycles the icons, the extra bitmap and the handle
     * bitmaps and stops the pulse timer through clearHandles.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        releaseResources();
        if (cornerBitmap != null && !cornerBitmap.isRecycled()) {
            cornerBitmap.recycle();
            cornerBitmap = null;
        }
        if (scaleBitmap != null && !scaleBitmap.isRecycled()) {
            scaleBitmap.recycle();
            scaleBitmap = null;
        }
        if (this.extraBitmap != null && !this.extraBitmap.isRecycled()) {
            this.extraBitmap.recycle();
            this.extraBitmap = null;
        }
        this.clearHandles();
    }

    /**
     * Pulls rotation to the nearest multiple of 90° when it is within 3° of it. Example: 92 gives
     * offset 2, so 90; 178 gives 88, so +2 to 180; -88 gives -88, so rotation -= 2, reaching -90.
     * Other items get only their rotation field changed; text stickers get the same delta through
     * rotate().
     */
    private void snapRotation(TransformableItem item) {
        if (item != null) {
            if (!(item instanceof TextSticker)) {
                float rotationOffset = item.rotation % 90.0f;
                if (Math.abs(rotationOffset) < 3.0f) {
                    item.rotation -= rotationOffset;
                } else if (Math.abs(rotationOffset) > 87.0f) {
                    if (rotationOffset > 0.0f) {
                        item.rotation += 90.0f - rotationOffset;
                    } else {
                        item.rotation -= 90.0f + rotationOffset;
                    }
                }
            } else {
                float rotationOffset = item.rotation % 90.0f;
                if (Math.abs(rotationOffset) < 3.0f) {
                    item.rotate(-rotationOffset);
                } else if (Math.abs(rotationOffset) > 87.0f) {
                    if (rotationOffset > 0.0f) {
                        item.rotate(90.0f - rotationOffset);
                    } else {
                        item.rotate(-rotationOffset - 90.0f);
                    }
                }
            }
        }
    }

    /**
     * Returns the direction of p1 seen from p2 in degrees 0..360, built from asin of the
     * normalised x difference and the quadrant. Example: x=10,y=-10 gives asin 45, so 315;
     * x=-10,y=-10 gives 45; x=-10,y=10 gives 135; x=10,y=10 gives 225. Equal points make d NaN,
     * which the clamps pass through.
     */
    private float angleBetween(PointF p1, PointF p2) {
        float ang = 0.0f;
        float x = p1.x - p2.x;
        float y = p1.y - p2.y;
        double d = x / Math.sqrt(x * x + y * y);
        // The clamps keep rounding just above 1 or below -1 from sending asin out of its domain.
        d = d > 1.0D ? 1.0D : d;
        d = d < -1.0D ? -1.0D : d;
        float sinAngle = (float) (Math.asin(d) * 180.0D / Math.PI);
        if (x >= 0.0f && y <= 0.0f) {
            ang = 360.0f - sinAngle;
        } else if (x <= 0.0f && y <= 0.0f) {
            ang = -sinAngle;
        } else if (x <= 0.0f && y >= 0.0f) {
            ang = 180.0f + sinAngle;
        } else if (x >= 0.0f && y >= 0.0f) {
            ang = 180.0f + sinAngle;
        }
        return ang;
    }

    /**
     * Draws a dashed cross through pivot, size pixels long each way, from dashes and gaps of
     * strokeWidth. Example: size 120 and strokeWidth 3 give 40 segments, of which the 20 even ones
     * are drawn per line.
     */
    private void drawGrid(Canvas canvas, PointF pivot, int size, Paint paint) {
        int elementCount = (int) ((size / this.strokeWidth));
        float startX = pivot.x - size / 2;
        float startY = pivot.y - size / 2;
        for (int i = 0; i < elementCount; i++) {
            if (i % 2 == 0) {
                canvas.drawLine(startX + i * this.strokeWidth, pivot.y,
                        startX + this.strokeWidth * (i + 1), pivot.y,
                        paint);
            }
        }
        for (int i = 0; i < elementCount; i++) {
            if (i % 2 == 0) {
                canvas.drawLine(pivot.x, startY + i * this.strokeWidth,
                        pivot.x, startY + this.strokeWidth * (i + 1),
                        paint);
            }
        }
    }

    /**
     * Top-left corner that centres an icon on (x, y); both icons are placed with the delete icon's
     * size. Integer halving means a 45 px wide icon is shifted by 22.
     */
    private float[] iconOffset(TransformableItem item, float x, float y) {
        float halfW = cornerBitmap.getWidth() / 2;
        float halfH = cornerBitmap.getHeight() / 2;
        return new float[]{x - halfW, y - halfH};
    }

    private float distance(float x1, float y1, float x2, float y2) {
        float dx = x1 - x2;
        float dy = y1 - y2;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private void initPaints() {
        this.debugPaint = new Paint();
        this.debugPaint.setColor(Color.BLUE);
        this.debugPaint.setAntiAlias(true);
    }

    /**
     * Single-finger move of the selected item. After a grab on the rotate icon it rotates and
     * scales around the item's centre from the finger's angle and distance; otherwise, once
     * ACTION_DOWN hit the item, it translates by the finger's movement since the item's anchor.
     */
    private void handleDrag(MotionEvent event, TransformableItem item) {
        if (downPoint != null && !multiTouch) {
            PointF point1 = new PointF((int) event.getX(), (int) event.getY());
            PointF point2 = new PointF(item.getCenter()[0], item.getCenter()[1]);
            this.currentAngle = angleBetween(point1, point2);
            // lastAngle comes from the grab on the icon or the previous move. Example: last 315,
            // current 300 gives +15 added to rawRotation.
            float angle = lastAngle - currentAngle;
            item.rawRotation += angle;
            float pivotRotation = item.rawRotation;
            // Java's % keeps the sign of the dividend, so taking abs covers both directions: an
            // offset under 3 or over 87 means within 3° of a multiple of 90. rawRotation keeps the
            // unsnapped angle, so the item can leave the snap once the finger moves far enough.
            float offset = Math.abs(pivotRotation % 90);
            // Snap to multiples of 90°
            boolean withinRange = ((offset < 3) || Math.abs(offset - 90) < 3);
            // Inside the snap range the item turns by the raw delta and is then pulled onto the
            // 90° multiple, and onDraw shows the grid while inSnapRange is set.
            if (withinRange) {
                item.inSnapRange = true;
                item.rotate(angle);
                snapRotation(item);
            } else {
                item.inSnapRange = false;
                // After a snap, rotation and rawRotation differ. Rotating by their difference
                // brings the item back to the raw angle in one step.
                item.rotate(item.rawRotation - item.rotation);
            }
            lastAngle = this.currentAngle;
            float currentDistance = distance(event.getX(), event.getY(), item.getCenter()[0], item.getCenter()[1]);
            // lastDistance is 0 right after the grab, so the first move only records a distance.
            // Example: 100 to 110 scales by 1.1; shrinking is applied only while both scaled sides
            // are still at least 10 px.
            if (lastDistance != 0) {
                if (currentDistance / lastDistance > 1) {
                    item.onScale(currentDistance / lastDistance);
                } else {
                    if (item.getScaledHeight() >= 10 && item.getScaledWidth() >= 10) {
                        item.onScale(currentDistance / lastDistance);
                    }
                }
            }
            lastDistance = currentDistance;
        } else if (touchState == 2) {
            if (this.multiTouch) {
                return;
            }
            // Re-arms the synthetic ACTION_DOWN, so a second finger moving during a drag first
            // re-runs hit-testing before a pinch.
            this.pendingDown = true;
            // anchor holds the last pointer position, so each move translates by the step since
            // the previous one; a text sticker being edited is not moved.
            if (item.anchor != null && (!(item instanceof TextSticker) || !((TextSticker) item).isEditing())) {
                int pointerX = (int) event.getX();
                int pointerY = (int) event.getY();
                int dx = pointerX - item.anchor.x;
                int dy = pointerY - item.anchor.y;
                // Snap the item back to the origin when it comes within the drag threshold
                if (!(ResourceConfig.tempIndex == 1 && item instanceof BorderedImageSticker)) {
                    // baseX/baseY is the item's current offset; for text stickers it is the mapped
                    // centre minus half the canvas size.
                    float baseX = item.translateX;
                    float baseY = item.translateY;
                    if (!(item instanceof BorderedImageSticker) && item instanceof TextSticker) {
                        float[] mappedCenter = item.getMappedCenter();
                        baseX = mappedCenter[0] - item.canvasWidth / 2.0f;
                        baseY = mappedCenter[1] - item.canvasHeight / 2.0f;
                    }
                    // If this step would bring the offset within dragThreshold of 0, dx is set to
                    // land exactly on 0 and the anchor keeps its x, so the finger's travel builds
                    // up and the item leaves the snap once the total passes the threshold.
                    // Example: translateX -50, dx 45, threshold 10: |-5| < 10, so dx becomes 50.
                    if (Math.abs(dx + baseX) < this.activity.dragThreshold) {
                        dx = (int) (-baseX);
                        pointerX = item.anchor.x;
                    }
                    if (Math.abs(dy + baseY) < this.activity.dragThreshold) {
                        dy = (int) (-baseY);
                        pointerY = item.anchor.y;
                    }
                }
                item.translate(dx, dy);
                item.anchor.set(pointerX, pointerY);
            }
        }
        this.invalidate();
    }

    /**
     * Calls onTouchDown on every item and recycles the cache bitmap; clearAll and detach both call
     * it before dropping items.
     */
    private synchronized void releaseResources() {
        for (TransformableItem tmp : this.items) {
            tmp.onTouchDown();
        }
        if (this.cacheBitmap != null && !this.cacheBitmap.isRecycled()) {
            this.cacheBitmap.recycle();
        }
    }

    /**
     * Draws items from the end to index 0 so index 0 ends on top, then the snap grid or the corner
     * icons for the selected item, then the visible handles above everything.
     */
    @Override
    protected synchronized void onDraw(Canvas canvas) {
        canvas.setDrawFilter(this.drawFilter);
        for (int i = this.items.size() - 1; i >= 0; --i) {
            TransformableItem tmp = this.items.get(i);
            if (tmp instanceof TextSticker) {
                TextSticker textItem = (TextSticker) tmp;
                // Text stickers draw inside a try so an OutOfMemoryError marks that sticker
                // instead of ending the draw; a later successful draw clears the marks.
                try {
                    textItem.drawWithEffects(canvas);
                    textItem.frozen = false;
                    textItem.drawFailed = false;
                    textItem.highlighted = false;
                } catch (OutOfMemoryError e) {
                    // If a text sticker runs out of memory while drawing, it is frozen and
                    // selected. The discard prompt appears unless the sticker is being edited, and
                    // lastDrawnText is left unchanged until a draw succeeds.
                    textItem.frozen = true;
                    textItem.drawFailed = true;
                    this.selectedIndex = i;
                    this.items.get(this.selectedIndex).selected = true;
                    if (!textItem.isEditing()) {
                        this.activity.showDiscardDialog("PhotoView");
                    }
                }
                if (!textItem.drawFailed) {
                    textItem.lastDrawnText = textItem.getText();
                }
            } else {
                tmp.draw(canvas);
            }
            // Grid only while the selected item is being moved and its raw angle is near a 90°
            // multiple.
            if (tmp.selected &&
                    this.moving && !tmp.enabled &&
                    tmp.inSnapRange) {
                // The grid's length is the longer of the two distances between the mapped point
                // pairs read here, plus 20%: 100 and 80 give 100, then 120, centred on the pair at
                // 16 and 17.
                float xLen = distance(tmp.mappedPoints[14], tmp.mappedPoints[15], tmp.mappedPoints[6], tmp.mappedPoints[7]);
                float yLen = distance(tmp.mappedPoints[2], tmp.mappedPoints[3], tmp.mappedPoints[10], tmp.mappedPoints[11]);
                int sideLen = xLen <= yLen ? (int) yLen : (int) xLen;
                sideLen = (int) (sideLen * 1.2f);
                PointF pivot = new PointF(tmp.mappedPoints[16], tmp.mappedPoints[17]);
                drawGrid(canvas, pivot, sideLen, this.strokePaint);
            }
            // Icons only when not compact, the item is selected, not being moved, not enabled and
            // not a text sticker being edited.
            if (!this.compactMode &&
                    tmp.selected &&
                    !this.moving && !tmp.enabled &&
                    (!(tmp instanceof TextSticker) || !((TextSticker) tmp).isEditing())) {
                if (this.cornerBitmap == null || this.cornerBitmap.isRecycled()) {
                    this.cornerBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.j2);
                }
                if (this.scaleBitmap == null || this.scaleBitmap.isRecycled()) {
                    this.scaleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.qd);
                }
                int btnWidth = this.cornerBitmap.getWidth();
                int btnHeight = this.cornerBitmap.getHeight();
                // By default the delete icon sits on the point at 0,1 and the scale icon on the
                // opposite point at 8,9; a flipped layer or image sticker uses the pair at 4,5 and
                // 12,13 instead.
                float[] deleteBtnOffset = this.iconOffset(tmp, tmp.mappedPoints[0], tmp.mappedPoints[1]);
                float[] scaleBtnOffset = this.iconOffset(tmp, tmp.mappedPoints[8], tmp.mappedPoints[9]);
                //根据翻转状态的判断图标的位置
                if ((tmp instanceof StickerLayer && ((StickerLayer) tmp).flipScale == -1) ||
                        (tmp instanceof BorderedImageSticker && ((BorderedImageSticker) tmp).flipX == -1)) {
                    deleteBtnOffset = this.iconOffset(tmp, tmp.mappedPoints[4], tmp.mappedPoints[5]);
                    scaleBtnOffset = this.iconOffset(tmp, tmp.mappedPoints[12], tmp.mappedPoints[13]);
                }
                // Checked after the horizontal flip, so a vertical flip of an image sticker
                // decides the final icon places.
                if (tmp instanceof BorderedImageSticker && ((BorderedImageSticker) tmp).flipY == -1) {
                    deleteBtnOffset = this.iconOffset(tmp, tmp.mappedPoints[12], tmp.mappedPoints[13]);
                    scaleBtnOffset = this.iconOffset(tmp, tmp.mappedPoints[4], tmp.mappedPoints[5]);
                }
                // A text sticker that is not frozen also gets its preview bitmap drawn through
                // baseMatrix, created first if missing or recycled.
                if (tmp instanceof TextSticker && !((TextSticker) tmp).frozen) {
                    Bitmap selectionFrame = ((TextSticker) tmp).previewBitmap;
                    if (selectionFrame == null || selectionFrame.isRecycled()) {
                        ((TextSticker) tmp).createPreviewBitmap();
                        if (((TextSticker) tmp).previewBitmap != null && !((TextSticker) tmp).previewBitmap.isRecycled()) {
                            canvas.drawBitmap(((TextSticker) tmp).previewBitmap, tmp.baseMatrix, null);
                        }
                    } else {
                        canvas.drawBitmap(selectionFrame, tmp.baseMatrix, null);
                    }
                }
                canvas.drawBitmap(this.cornerBitmap, deleteBtnOffset[0], deleteBtnOffset[1], null);
                canvas.drawBitmap(this.scaleBitmap, scaleBtnOffset[0], scaleBtnOffset[1], null);
                // Rectangles are stored in screen pixels for the next ACTION_DOWN; each drawn
                // selected item overwrites them.
                this.deleteRect.set(deleteBtnOffset[0], deleteBtnOffset[1], deleteBtnOffset[0] + btnWidth, deleteBtnOffset[1] + btnHeight);
                this.rotateRect.set(scaleBtnOffset[0], scaleBtnOffset[1], scaleBtnOffset[0] + btnWidth, scaleBtnOffset[1] + btnHeight);
            }
        }

        // Handle cells use selected to mean visible.
        for (ImageCell handle : this.handles) {
            if (handle.selected) {
                handle.draw(canvas);
            }
        }
    }

    /**
     * Dispatches by masked action: MOVE drags a handle or transforms the selected item, UP and
     * CANCEL resolve taps and end the gesture, pointer up resets the pinch, and DOWN picks a
     * handle, an icon or an item. Returning false from DOWN lets the gesture go elsewhere.
     */
    @Override
    public synchronized boolean onTouchEvent(MotionEvent event) {
        // With nothing to act on, or while the delete dialog is open, the event goes only to the
        // default View handling.
        if ((this.items.size() == 0 && this.handles.size() == 0) || this.busy) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            // 拖动事件处理
            case MotionEvent.ACTION_MOVE:
                // A grabbed handle follows the finger on one axis only, and drags outside the
                // layout return false without moving it.
                if (this.activeHandle != null) {
                    if (this.hidden) {
                        return false;
                    }
                    boolean changed = false;
                    float touchX = event.getX();
                    float touchY = event.getY();
                    if (touchX <= 0.0F || touchX >= layoutWidth) {
                        return false;
                    }
                    if (touchY <= 0.0F || touchY >= layoutHeight) {
                        return false;
                    }
                    // Modes 0 and 2 keep x at the handle's offsetX and follow y; modes 1 and 3
                    // keep y at offsetY and follow x, matching the top, right, bottom and left
                    // handles that layoutHandles creates.
                    switch (this.activeHandle.mode) {
                        case 0:
                            changed = this.activeHandle.touchAt(this.activeHandle.offsetX, touchY, false);
                            break;
                        case 2:
                            changed = this.activeHandle.touchAt(this.activeHandle.offsetX, touchY, false);
                            break;
                        case 1:
                            changed = this.activeHandle.touchAt(touchX, this.activeHandle.offsetY, false);
                            break;
                        case 3:
                            changed = this.activeHandle.touchAt(touchX, this.activeHandle.offsetY, false);
                            break;
                    }
                    // When touchAt reports no change, the handles are laid out again from the
                    // stored frame without changing the stored references.
                    if (!changed) {
                        this.layoutHandles(this.anchorFrame, this.anchorLayout, false);
                    }
                    return true;
                }
                if (this.selectedIndex != -1) {
                    TransformableItem item = this.items.get(this.selectedIndex);
                    // The transform runs only outside compact mode, when not busy and when the
                    // item is selected and not enabled.
                    if (!compactMode &&
                            item != null && !busy && item.selected && !item.enabled) {
                        this.moving = true;
                        int pointerCount = event.getPointerCount();
                        switch (pointerCount) {
                            case 1:
                                this.handleDrag(event, item);
                                break;
                            case 2:
                                // The synthetic DOWN at the first pointer runs the full
                                // ACTION_DOWN path; that move is used for nothing else, and the
                                // pinch starts on the next one.
                                if (this.pendingDown) {
                                    MotionEvent motionEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0);
                                    onTouchEvent(motionEvent);
                                    motionEvent.recycle();
                                    this.pendingDown = false;
                                    break;
                                }
                                this.multiTouch = true;
                                // The first pinch move only records distance and angle so later
                                // moves have a baseline.
                                if (this.pinchFirst) {
                                    this.pinchFirst = false;
                                    this.lastDistance = TouchHelper.getInstance().getDistance(event);
                                    this.lastAngle = TouchHelper.getInstance().getAngle(event);
                                    break;
                                } else {
                                    // Same snap test and scale rule as handleDrag, but driven by
                                    // the angle and spacing of two fingers from TouchHelper.
                                    this.currentAngle = TouchHelper.getInstance().getAngle(event);
                                    float angle = lastAngle - currentAngle;
                                    item.rawRotation = item.rawRotation + angle;
                                    float pivotRotation = item.rawRotation;
                                    float offset = Math.abs(pivotRotation % 90);
                                    // Snap to multiples of 90°
                                    boolean withinRange = ((offset < 3) || Math.abs(offset - 90) < 3);
                                    if (withinRange) {
                                        item.inSnapRange = true;
                                        item.rotate(angle);
                                        snapRotation(item);
                                    } else {
                                        item.inSnapRange = false;
                                        item.rotate(item.rawRotation - item.rotation);
                                    }
                                    this.lastAngle = this.currentAngle;

                                    float currentDistance = TouchHelper.getInstance().getDistance(event);
                                    if (this.lastDistance != 0) {
                                        if (currentDistance / this.lastDistance > 1) {
                                            item.onScale(currentDistance / this.lastDistance);
                                        } else {
                                            if (item.getScaledHeight() >= 10 && item.getScaledWidth() >= 10) {
                                                item.onScale(currentDistance / this.lastDistance);
                                            }
                                        }
                                    }
                                    this.lastDistance = currentDistance;
                                    this.invalidate();
                                    break;
                                }
                        }
                    }
                    // The move is consumed whenever an item is selected, even when no transform
                    // was applied.
                    super.onTouchEvent(event);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                long nowTime = System.currentTimeMillis();
                TransformableItem alignItem = null;
                if (this.selectedIndex != -1) {
                    alignItem = this.items.get(this.selectedIndex);
                }
                // A fast up after a DOWN that hit an already-selected item (lastDownTime non-zero)
                // acts on that item: in compact mode a text sticker opens for editing, otherwise
                // the selection is toggled off, and an item that is not selected is brought to the
                // front.
                if (nowTime - this.lastDownTime <= 300L) {
                    if (alignItem != null) {
                        if (alignItem.contains(event.getX(), event.getY())) {
                            if (this.compactMode && alignItem.selected && alignItem instanceof TextSticker) {
                                this.activity.showStickerEdit((TextSticker) alignItem);
                                ((TextSticker) alignItem).freeze();
                            } else if (alignItem.selected && (!(alignItem instanceof TextSticker) || !((TextSticker) alignItem).isEditing())) {
                                alignItem.selected = false;
                                this.selectedIndex = -1;
                                this.activity.resetSecondaryFragments();
                            } else if (!alignItem.enabled) {
                                this.moveToFront(alignItem);
                                if (alignItem instanceof StickerLayer) {
                                    this.activity.removeSecondaryFragment();
                                } else if (alignItem instanceof BorderedImageSticker &&
                                        this.activity.findFragment("Doozyxg") != null) {
                                    PicEditFragment editFragment = (PicEditFragment) this.activity.findFragment("Doozyxg");
                                    if (editFragment != null) {
                                        editFragment.refreshItems();
                                        editFragment.refreshSelection();
                                    }
                                }
                            }
                        }
                        if (alignItem.outOfBounds) {
                            alignItem.onTouchUp();
                        }
                    }
                } else if (System.currentTimeMillis() - this.lastClickTime <= 300L) {
                    if (alignItem != null) {
                        if (alignItem.contains(event.getX(), event.getY())) {
                            if (!alignItem.enabled) {
                                this.moveToFront(alignItem);
                                if (alignItem instanceof StickerLayer) {
                                    this.activity.removeSecondaryFragment();
                                } else if (alignItem instanceof BorderedImageSticker &&
                                        this.activity.findFragment("Doozyxg") != null) {
                                    PicEditFragment editFragment2 = (PicEditFragment) this.activity.findFragment("Doozyxg");
                                    if (editFragment2 != null) {
                                        editFragment2.refreshItems();
                                        editFragment2.refreshSelection();
                                    }
                                }
                            }
                        }
                        if (alignItem.outOfBounds) {
                            alignItem.onTouchUp();
                        }
                    }
                }
                // Updated after both tests so two taps in quick succession are also judged against
                // it.
                this.lastClickTime = System.currentTimeMillis();
                if (alignItem != null) {
                    // Release snaps the rotation onto the 90° multiple if the raw angle ended in
                    // range.
                    if (alignItem.inSnapRange) {
                        this.snapRotation(alignItem);
                        alignItem.inSnapRange = false;
                    }
                    if (alignItem.outOfBounds) {
                        alignItem.onTouchUp();
                    }
                }
                // Ends the gesture so the next one starts without a rotate grab, pinch baseline or
                // multi-touch block.
                this.moving = false;
                this.lastAngle = 0.0F;
                this.downPoint = null;
                this.pinchFirst = true;
                this.pendingDown = true;
                if (this.multiTouch) {
                    this.multiTouch = false;
                }
                this.invalidate();
                // activeHandle stays set after the finger lifts; the editor is told about it with
                // mode 2.
                if (this.activeHandle != null) {
                    this.activity.editor.onModeChanged(2);
                }
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
            // A finger lifting resets the pinch baseline and re-arms the synthetic DOWN, so the
            // remaining fingers start a fresh gesture.
            case MotionEvent.ACTION_POINTER_UP:
                this.pinchFirst = true;
                this.pendingDown = true;
                break;
            case MotionEvent.ACTION_DOWN:
                // If the activity closes an overlay, the touch is used up and the current
                // selection is dropped unless it is a text sticker being edited.
                if (this.activity.dismissOverlay(false)) {
                    TransformableItem alignItem2 = this.getSelectedItem();
                    if (alignItem2 != null &&
                            (!(alignItem2 instanceof TextSticker) || !((TextSticker) alignItem2).isEditing())) {
                        alignItem2.selected = false;
                        this.deselect();
                    }
                    return true;
                }
                float touchX = event.getX();
                float touchY = event.getY();
                // A new touch always releases the previous handle first; touching a visible handle
                // grabs it and stops its pulse.
                if (this.activeHandle != null) {
                    this.activeHandle.reset();
                    this.activeHandle = null;
                }
                for (ImageCell handle : this.handles) {
                    if (handle.selected && handle.bounds.contains(touchX, touchY)) {
                        if (this.pulseTimer != null) {
                            this.pulseTimer.cancel();
                            this.pulseTimer = null;
                        }
                        this.activeHandle = handle;
                        return true;
                    }
                }

                this.lastClickTime = System.currentTimeMillis();
                // The icons are tested only for a selected, non-editing item; a disabled item
                // ignores them.
                if (this.selectedIndex != -1 && !this.compactMode) {
                    final TransformableItem target = items.get(this.selectedIndex);
                    if (target != null && (!(target instanceof TextSticker) || !((TextSticker) target).isEditing()) && target.selected) {
                        // A grab on the scale/rotate icon sets the reference angle, and
                        // lastDistance 0 makes the first move only record a distance.
                        if (this.rotateRect.contains(touchX, touchY) && !target.enabled) {
                            this.downPoint = new Point((int) touchX, (int) touchY);
                            this.lastDistance = 0.0F;
                            PointF firstTouch = new PointF((int) event.getX(), (int) event.getY());
                            PointF center = new PointF(target.getCenter()[0], target.getCenter()[1]);
                            this.lastAngle = this.angleBetween(firstTouch, center);
                            return true;
                        }
                        // A tap on the delete icon opens a confirm dialog; busy stops other
                        // touches until it is answered or cancelled.
                        if (this.deleteRect.contains(touchX, touchY) && !target.enabled) {
                            this.busy = true;
                            final Activity host = this.activity;
                            if (host == null || host.isFinishing()) {
                                return false;
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                            if (target instanceof StickerLayer) {
                                builder.setMessage(this.getContext().getResources().getString(R.string.ch));
                            } else {
                                builder.setMessage(this.getContext().getResources().getString(R.string.ch));
                            }
                            builder.setPositiveButton(R.string.h5, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PhotoView.this.busy = false;
                                    TransformableItem ti = target;
                                    // Each type is removed from its own list; the type-specific
                                    // work happens before the item leaves items.
                                    if (ti instanceof TextSticker) {
                                        PhotoView.this.activity.resetSecondaryFragments();
                                        PhotoView.this.wItems.remove(target);
                                    } else if (ti instanceof StickerLayer) {
                                        PhotoView.this.activity.resetSecondaryFragments();
                                        PhotoView.this.decoItems.remove(target);
                                        StickerStore.getInstance().remove((StickerLayer) target);
                                    } else if (ti instanceof BorderedImageSticker) {
                                        // For an image sticker its owner's bitmap is dropped from
                                        // BitmapCache and the activity's layer array is rebuilt
                                        // without the owner.
                                        CollageItem layer = ((BorderedImageSticker) ti).owner;
                                        PhotoView.this.picItems.remove(target);
                                        BitmapCache.removeBitmap(PhotoView.this.activity, layer);
                                        CollageItem[] layers = PhotoView.this.activity.layers;
                                        int layerCount = layers != null ? layers.length : 0;
                                        int found = -1;
                                        if (layerCount > 0) {
                                            // Copy all layers except the removed one
                                            CollageItem[] newLayers = new CollageItem[layerCount - 1];
                                            // Copies up to the owner, then shifts the rest down by
                                            // one. Example: [A,B,C] removing B: i=0 copies A; i=1
                                            // finds B and then takes C, giving [A,C].
                                            for (int i = 0; i < layerCount - 1; i++) {
                                                if (found < 0) {
                                                    newLayers[i] = layers[i];
                                                    if (layer.equals(layers[i])) {
                                                        found = i;
                                                    }
                                                }
                                                if (found >= 0) {
                                                    newLayers[i] = layers[i + 1];
                                                }
                                            }
                                            PhotoView.this.activity.setItems(newLayers);
                                            EditState.getInstance().setLayers(newLayers);
                                            PhotoView.this.activity.resetSecondaryFragments();
                                        }
                                    }
                                    PhotoView.this.items.remove(target);
                                    PhotoView.this.selectedIndex = -1;
                                    PhotoView.this.invalidate();
                                }
                            });
                            builder.setNegativeButton(R.string.ea, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    PhotoView.this.busy = false;
                                }
                            });
                            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    PhotoView.this.busy = false;
                                }
                            });
                            builder.create().show();
                            // busy stays set while the dialog is showing.
                            this.busy = true;
                            return true;
                        }
                    }
                }
                // prev remembers whether something was selected, so a miss only redraws and resets
                // panels when a selection was dropped.
                int prev = this.selectedIndex;
                this.selectedIndex = -1;
                boolean hadSelectedItem = false;
                // In compact mode only index 0 is tested; a hit arms lastDownTime so a fast up
                // opens a text sticker for editing, and a miss declines the gesture.
                if (this.compactMode) {
                    TransformableItem item2 = this.items.isEmpty() ? null : this.items.get(0);
                    if (item2 != null && item2.contains(event.getX(), event.getY())) {
                        item2.selected = true;
                        this.selectedIndex = 0;
                        this.lastDownTime = System.currentTimeMillis();
                        return true;
                    } else {
                        this.selectedIndex = -1;
                        this.lastDownTime = 0L;
                        return false;
                    }
                } else {
                    // Tests from the top; items above the hit are deselected and the first hit
                    // wins. hadSelectedItem ends up as the hit item's flag before this tap.
                    for (TransformableItem item3 : this.items) {
                        hadSelectedItem = item3.selected;
                        if (!item3.contains(event.getX(), event.getY())) {
                            item3.selected = false;
                            continue;
                        }
                        // Sets the anchor for translation deltas, selects in place and arms
                        // translation; pendingDown false lets a two-finger move pinch at once.
                        item3.anchor.set((int) event.getX(), (int) event.getY());
                        this.selectItem(item3);
                        this.touchState = 2;
                        this.lastAngle = 0.0F;
                        this.pendingDown = false;
                        // The activity panels change only when the item was not already selected.
                        if (item3 instanceof TextSticker) {
                            if (!hadSelectedItem) {
                                this.activity.selectItem(0, false);
                                this.activity.showTextEditor();
                            }
                        } else if (item3 instanceof StickerLayer) {
                            if (!hadSelectedItem) {
                                this.activity.selectItem(0, false);
                                this.activity.removeSecondaryFragment();
                            }
                        } else if (item3 instanceof BorderedImageSticker) {
                            // Finds the position of this sticker's owner in activity.layers, or -1
                            // if absent or the array is null or empty.
                            int batchSize = 0;
                            int selectedBatchIndex = -1;
                            CollageItem[] batches = this.activity.layers;
                            if (batches != null) {
                                batchSize = batches.length;
                            }
                            if (batchSize > 0) {
                                for (int i = 0; i < batchSize; ++i) {
                                    CollageItem batch = batches[i];
                                    if (batch.equals(((BorderedImageSticker) item3).owner)) {
                                        selectedBatchIndex = i;
                                        break;
                                    }
                                }
                            }
                            this.activity.removeFragment(this.activity.secondaryFragmentTag);
                            // Tapping an already-selected image sticker while its edit panel is
                            // shown opens the filter editor, with 0 or 1 as the second argument
                            // depending on canShowPromo.
                            if (hadSelectedItem) {
                                PicEditFragment editFragment3 = (PicEditFragment) this.activity.findFragment("Doozyxg");
                                if (editFragment3 != null && editFragment3.isPanelShown()) {
                                    if (this.activity.canShowPromo()) {
                                        this.activity.openFilterEditor(selectedBatchIndex, 0, 0, false);
                                    } else {
                                        this.activity.openFilterEditor(selectedBatchIndex, 1, 0, false);
                                    }
                                }
                            } else {
                                boolean shouldAutoOpenFilter = false;
                                BackgroundFragment bgFragment = (BackgroundFragment) this.activity.findFragment("Doozyxi");
                                // A new selection shows or refreshes the picture edit fragment
                                // unless the background fragment reports a selected background, in
                                // which case the filter editor opens directly.
                                if (bgFragment == null || !bgFragment.getBgSelected()) {
                                    if (!this.activity.hasFragment("Doozyxg")) {
                                        PicEditFragment editFragment3 = new PicEditFragment();
                                        this.activity.replaceFragment(R.id.gc, editFragment3, "Doozyxg");
                                    } else {
                                        PicEditFragment editFragment3 = (PicEditFragment) this.activity.findFragment("Doozyxg");
                                        editFragment3.refreshItems();
                                        editFragment3.refreshSelection();
                                    }
                                    shouldAutoOpenFilter = false;
                                } else {
                                    shouldAutoOpenFilter = true;
                                }
                                if (shouldAutoOpenFilter) {
                                    if (!this.activity.canShowPromo()) {
                                        this.activity.openFilterEditor(selectedBatchIndex, 1, 0, false);
                                    } else {
                                        this.activity.openFilterEditor(selectedBatchIndex, 0, 0, false);
                                    }
                                }
                                this.freePicSelectId = selectedBatchIndex;
                            }
                        }
                        break;
                    }
                }
                // A miss clears the picture selection id and returns false so the rest of the
                // gesture is not delivered here.
                if (this.selectedIndex == -1) {
                    this.freePicSelectId = -1;
                    if (prev != -1) {
                        this.invalidate();
                        // Panels are reset only when the activity's activeIndex is 0 and neither
                        // tagged fragment is present.
                        if (this.activity.activeIndex == 0 && !this.activity.hasFragment("Doozyxi") &&
                                !this.activity.hasFragment("Doozyxe")) {
                            this.activity.resetSecondaryFragments();
                        }
                    }
                    return false;
                }

                // A new selection leaves lastDownTime at 0 so a fast up brings the item to the
                // front; a re-tap arms it so a fast up deselects.
                if (!hadSelectedItem) {
                    this.lastDownTime = 0L;
                } else {
                    this.lastDownTime = System.currentTimeMillis();
                }
                break;
        }
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Pulses the first visible handle: after 600 ms PulseTask runs every 300 ms on API 14 and
     * every 200 ms otherwise, and any earlier pulse is cancelled first.
     */
    public void startPulse() {
        // Pulse the first visible handle by cycling its scale
        for (ImageCell cell : this.handles) {
            if (cell.selected) {
                if (this.pulseTimer != null) {
                    this.pulseTimer.cancel();
                    this.pulseTimer = null;
                }
                this.pulseTimer = new Timer();
                int delay = Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH ? 300 : 200;
                PulseTask task = new PulseTask();
                task.handle = cell;
                this.pulseTimer.schedule(task, 600L, delay);
                break;
            }
        }
    }

    /**
     * The sticker is appended, moved to index 0 (drawn on top) and then deselected, so it ends on
     * top with no selection.
     */
    public void addDecoItem(StickerLayer item) {
        this.decoItems.add(item);
        this.items.add(item);
        this.moveToFront(item);
        this.deselect();
    }

    /**
     * Appends to the end of items, which draws at the bottom, and to the matching type list; other
     * item types go into items only.
     */
    public synchronized void addItem(TransformableItem item) {
        if (item instanceof StickerLayer) {
            this.decoItems.add((StickerLayer) item);
        } else if (item instanceof BorderedImageSticker) {
            this.picItems.add((BorderedImageSticker) item);
        } else if (item instanceof TextSticker) {
            this.wItems.add((TextSticker) item);
        }
        this.items.add(item);
        this.clearSelectionFlags();
    }

    public int getDecoItemsCount() {
        return this.decoItems.size();
    }

    public int getDecoItemsSize() {
        return this.decoItems.size();
    }

    /**
     * Returns the live list, so callers' changes affect this view.
     */
    public List<TransformableItem> getDeconItems() {
        return this.decoItems;
    }

    public int getFreePicSelectId() {
        return this.freePicSelectId;
    }

    /**
     * Live list in top-first order; changes by callers bypass the type lists and selectedIndex.
     */
    public List<TransformableItem> getItems() {
        return this.items;
    }

    public List<TransformableItem> getPicItems() {
        return this.picItems;
    }

    public int getSelectId() {
        return this.selectedIndex;
    }

    /**
     * Returns null when nothing is selected or when the item at selectedIndex no longer has its
     * selected flag.
     */
    public TransformableItem getSelectedItem() {
        TransformableItem selectedItem = null;
        if (this.selectedIndex != -1 && this.items.size() > 0) {
            selectedItem = this.items.get(this.selectedIndex);
            if (!selectedItem.selected) {
                selectedItem = null;
            }
        }
        return selectedItem;
    }

    /**
     * Moves item to index 0 and selects it; items above it shift down one and items below keep
     * their places. Example: [A,B,C,D] with C gives [C,A,B,D] and selectedIndex 0.
     */
    public synchronized void moveToFront(TransformableItem item) {
        ArrayList tmpItems = new ArrayList();
        int n = this.items.size();
        TransformableItem[] resultItems = new TransformableItem[n];
        int clickIndex = this.items.indexOf(item);
        tmpItems.addAll(this.items);
        this.selectedIndex = 0;
        for (int i = 0; i < tmpItems.size(); i++) {
            if (i < clickIndex) {
                resultItems[i + 1] = (TransformableItem) tmpItems.get(i);
                ((TransformableItem) tmpItems.get(i)).selected = false;
            } else if (i > clickIndex) {
                resultItems[i] = (TransformableItem) tmpItems.get(i);
                ((TransformableItem) tmpItems.get(i)).selected = false;
            } else {
                resultItems[0] = (TransformableItem) tmpItems.get(i);
                ((TransformableItem) tmpItems.get(i)).selected = true;
                ((TransformableItem) tmpItems.get(i)).isFirst = true;
                ((TransformableItem) tmpItems.get(i)).isLast = false;
            }
        }

        // A lone item gets both isLast and isFirst set.
        if (n == 1) {
            resultItems[0].isLast = true;
            resultItems[0].isFirst = true;
        }

        this.items.clear();
        this.items.addAll(Arrays.asList(resultItems));

        this.clearSelectionFlags();

        this.invalidate();
    }

    /**
     * Selects item without reordering. The isLast and isFirst flags record whether it is first,
     * last, middle or the only item.
     */
    public synchronized void selectItem(TransformableItem item) {
        ArrayList tmpItems = new ArrayList();
        int length = this.items.size();
        TransformableItem[] resultItems = new TransformableItem[length];
        int clickIndex = this.items.indexOf(item);
        tmpItems.addAll(this.items);

        // Order is unchanged; an item not in the list gives -1 here and the loop leaves every item
        // deselected.
        this.selectedIndex = clickIndex;
        for (int i = 0; i < tmpItems.size(); i++) {
            if (i == clickIndex) {
                if (i == 0) {
                    ((TransformableItem) tmpItems.get(i)).isLast = false;
                    ((TransformableItem) tmpItems.get(i)).isFirst = true;
                } else if (i == tmpItems.size() - 1) {
                    ((TransformableItem) tmpItems.get(i)).isLast = true;
                    ((TransformableItem) tmpItems.get(i)).isFirst = false;
                } else {
                    ((TransformableItem) tmpItems.get(i)).isLast = false;
                    ((TransformableItem) tmpItems.get(i)).isFirst = false;
                }
                ((TransformableItem) tmpItems.get(i)).selected = true;
            } else {
                ((TransformableItem) tmpItems.get(i)).selected = false;
            }
            resultItems[i] = (TransformableItem) tmpItems.get(i);
        }

        // A lone item is both first and last, overriding the i == 0 branch.
        if (length == 1) {
            resultItems[0].isLast = true;
            resultItems[0].isFirst = true;
        }

        this.items.clear();
        this.items.addAll(Arrays.asList(resultItems));

        this.clearSelectionFlags();

        this.invalidate();
    }

    /**
     * Recycles each handle's bitmap, stops the pulse and empties the list, so the next
     * layoutHandles creates four new handles.
     */
    public void clearHandles() {
        for (ImageCell handle : this.handles) {
            handle.recycleBitmap();
        }
        if (this.pulseTimer != null) {
            this.pulseTimer.cancel();
            this.pulseTimer = null;
        }
        this.handles.clear();
    }

    /**
     * Does nothing when items is empty or nothing is selected.
     */
    public void deselect() {
        if (this.items.size() > 0) {
            if (this.selectedIndex != -1) {
                TransformableItem tmp = this.items.get(this.selectedIndex);
                tmp.selected = false;
                this.selectedIndex = -1;
                this.invalidate();
            }
        }
    }

    /**
     * releaseResources runs first so each item gets onTouchDown before the lists are emptied.
     */
    public synchronized void clearAll() {
        this.releaseResources();
        this.selectedIndex = -1;
        this.items.clear();
        this.picItems.clear();
        this.wItems.clear();
        this.decoItems.clear();
    }

    /**
     * Selection is dropped because removing image stickers can shift every index.
     */
    public synchronized void removePicItems() {
        this.selectedIndex = -1;
        this.items.removeAll(this.picItems);
        this.picItems.clear();
    }

    /**
     * Removing the selected text sticker drops the selection; removing one above it shifts the
     * index. Example: selectedIndex 3 and the sticker at 1 give 2, still pointing at the same
     * item.
     */
    public synchronized void removeTextItem(TextSticker textItem) {
        if (textItem.selected) {
            textItem.selected = false;
            this.selectedIndex = -1;
            this.activity.resetSecondaryFragments();
        } else if (this.selectedIndex != -1) {
            int index = this.items.indexOf(textItem);
            if (index >= 0 && index < this.selectedIndex) {
                --this.selectedIndex;
            }
        }

        this.wItems.remove(textItem);
        this.items.remove(textItem);

        this.invalidate();
    }

    /**
     * Cycles a handle's scale back and forth through scales from 1.1 without repeating the ends:
     * 1.1, 1.2, 1.3, 1.2 … 0.7, 0.8 … and so on.
     */
    class PulseTask extends TimerTask {
        ImageCell handle;
        int scaleIndex = 4;
        boolean growing = true;
        float[] scales = {0.7F, 0.8F, 0.9F, 1.0F, 1.1F, 1.2F, 1.3F};

        PulseTask() {
        }

        @Override
        public void run() {
            // A null handle cancels the task; this run still advances the index and posts a
            // redraw.
            if (this.handle != null) {
                this.handle.setScale(this.scales[this.scaleIndex]);
            } else {
                this.cancel();
            }

            if (this.growing) {
                ++this.scaleIndex;
            } else {
                --this.scaleIndex;
            }

            // Reaching 7 (past the end) steps back to 5 and starts shrinking; reaching -1 steps to
            // 1 and starts growing.
            if (this.scaleIndex == this.scales.length) {
                this.scaleIndex = this.scaleIndex - 2;
                this.growing = false;
            } else if (this.scaleIndex < 0) {
                this.scaleIndex = 1;
                this.growing = true;
            }
            // Runs on the Timer thread, so the redraw is posted to the UI thread instead of
            // calling invalidate.
            PhotoView.this.postInvalidate();
        }
    }

    /**
     * Reads the layout's margins and size, then places the four edge handles of frame's stroke.
     * Each handle gets its edge in 0..100 percent coordinates and is shown only when neither
     * endpoint lies on the layout border.
     */
    public void layoutHandles(HintView frame, RelativeLayout layout, boolean update) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        this.layoutLeft = layoutParams.leftMargin;
        this.layoutTop = layoutParams.topMargin;
        this.layoutWidth = layoutParams.width;
        this.layoutHeight = layoutParams.height;
        // update true stores the frame and layout for later relayout and makes the handles movable
        // again.
        if (update) {
            this.hidden = false;
            this.anchorFrame = frame;
            this.anchorLayout = layout;
        }
        RelativeLayout.LayoutParams frameParams = (RelativeLayout.LayoutParams) frame.getLayoutParams();
        this.frameLeft = frameParams.leftMargin;
        this.frameTop = frameParams.topMargin;
        boolean showHint = true;
        // EditState offsets are percentages of the layout: offsetX 10 with width 800 gives 80 px.
        float displacementX = EditState.getInstance().getOffsetX() / 100.0F * (float) this.layoutWidth;
        float displacementY = EditState.getInstance().getOffsetY() / 100.0F * (float) this.layoutHeight;
        // Handles are made once, in modes 0 to 3; clearHandles empties the list so they are made
        // again.
        if (this.handles.size() == 0) {
            this.handles.add(new ImageCell(this.activity, 0));
            this.handles.add(new ImageCell(this.activity, 1));
            this.handles.add(new ImageCell(this.activity, 2));
            this.handles.add(new ImageCell(this.activity, 3));
        }
        Stroke strokeLine = frame.stroke;

        PointF ptLeftTop = strokeLine.points.get(0); //普通坐标
        PointF ptRightTop = strokeLine.points.get(1);
        PointF ptRightBottom = strokeLine.points.get(2);
        PointF ptLeftBottom = strokeLine.points.get(3);
        PointF srcLeftTop = strokeLine.drawPoints.get(0);    //图片坐标 0-100%
        PointF srcRightTop = strokeLine.drawPoints.get(1);
        PointF srcRightBottom = strokeLine.drawPoints.get(2);
        PointF srcLeftBottom = strokeLine.drawPoints.get(3);
        // Top edge handle
        ImageCell horizontalHandle1 = handles.get(0);
        horizontalHandle1.setEndpoints(srcLeftTop, srcRightTop);
        horizontalHandle1.setLayout(layoutWidth, layoutHeight, layoutLeft, layoutTop);
        horizontalHandle1.setTouchOffset(displacementX, displacementY);
        showHint = true;
        // The top handle is hidden when either top corner is at 0 % or above, on the layout's top
        // border.
        if ((srcLeftTop.y <= 0 || srcRightTop.y <= 0)) {
            showHint = false;
        }
        if (showHint) {
            horizontalHandle1.selected = true;
            positionHandle(ptLeftTop, ptRightTop, horizontalHandle1, update);
        } else {
            horizontalHandle1.selected = false;
        }
        // Right edge handle
        ImageCell verticalHandle2 = handles.get(1);
        verticalHandle2.setEndpoints(srcRightTop, srcRightBottom);
        verticalHandle2.setLayout(layoutWidth, layoutHeight, layoutLeft, layoutTop);
        verticalHandle2.setTouchOffset(displacementX, displacementY);

        showHint = true;
        // The right handle is hidden when either right corner reaches 100 %.
        if ((srcRightTop.x >= 100 || srcRightBottom.x >= 100)) {
            showHint = false;
        }
        if (showHint) {
            verticalHandle2.selected = true;
            positionHandle(ptRightTop, ptRightBottom, verticalHandle2, update);
        } else {
            verticalHandle2.selected = false;
        }
        // Bottom edge handle
        ImageCell horizontalHandle3 = handles.get(2);
        horizontalHandle3.setEndpoints(srcLeftBottom, srcRightBottom);
        horizontalHandle3.setLayout(layoutWidth, layoutHeight, layoutLeft, layoutTop);
        horizontalHandle3.setTouchOffset(displacementX, displacementY);

        showHint = true;
        // The bottom handle is hidden when either bottom corner reaches 100 %.
        if ((srcLeftBottom.y >= 100 || srcRightBottom.y >= 100)) {
            showHint = false;
        }
        if (showHint) {
            horizontalHandle3.selected = true;
            positionHandle(ptLeftBottom, ptRightBottom, horizontalHandle3, update);
        } else {
            horizontalHandle3.selected = false;
        }
        // Left edge handle
        ImageCell verticalHandle4 = handles.get(3);
        verticalHandle4.setEndpoints(srcLeftTop, srcLeftBottom);
        verticalHandle4.setLayout(layoutWidth, layoutHeight, layoutLeft, layoutTop);
        verticalHandle4.setTouchOffset(displacementX, displacementY);

        showHint = true;
        // The left handle is hidden when either left corner is at 0 % or less.
        if ((srcLeftTop.x <= 0 || srcLeftBottom.x <= 0)) {
            showHint = false;
        }
        if (showHint) {
            verticalHandle4.selected = true;
            positionHandle(ptLeftTop, ptLeftBottom, verticalHandle4, update);
        } else {
            verticalHandle4.selected = false;
        }

        invalidate();
    }

    /**
     * Places a handle at its edge's midpoint, in percent less 1 (or less 0 when
     * ResourceConfig.tempIndex is 4), turned into pixels and offset by the layout and frame
     * margins. Example: start (20,30), end (60,30), width 800, layoutLeft 10, frameLeft 5: midX
     * 39, x = 10 + 5 + 312 = 327.
     */
    private void positionHandle(PointF start, PointF end, ImageCell handle, boolean update) {
        float adjust = 1.0f;
        if (ResourceConfig.tempIndex == 4) {
            adjust = 0.0f;
        }
        float midX = (start.x + end.x) / 2 - adjust;
        float midY = (start.y + end.y) / 2 - adjust;
        handle.setPosition(layoutLeft + frameLeft + (midX / 100 * this.layoutWidth),
                layoutTop + frameTop + ((midY / 100) * this.layoutHeight),
                update);
    }

    /**
     * Sets only the index; no item's selected flag changes and nothing is redrawn.
     */
    public void setSelectId(int selectId) {
        this.selectedIndex = selectId;
    }

    /**
     * Hides every handle and stops the pulse; with freeze it also blocks handle moves until
     * layoutHandles(update true) and redraws, otherwise no redraw is requested.
     */
    public void hideHandles(boolean freeze) {
        for (ImageCell handle : handles) {
            handle.selected = false;
        }
        if (this.pulseTimer != null) {
            this.pulseTimer.cancel();
            this.pulseTimer = null;
        }
        if (freeze) {
            this.hidden = true;
            invalidate();
        }
    }
}
