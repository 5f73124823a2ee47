/*
 * Draws freehand strokes on a transparent SurfaceView placed above the window, with undo, redo and
 * a snapshot for rolling back an editing session. Touch events build a Doodle point by point. On
 * release the stroke joins doodleList, which redraw paints in order, and currentDoodleList, from
 * whose end undo moves strokes into redoDoodleList. moveAllToUndo parks every visible stroke in
 * undoDoodleList so one undo brings them all back, while the next touch-down discards them.
 * setCanEdit(true) copies doodleList into savedDoodleList, which restoreDoodles puts back, and
 * every button state change goes through the DoodleListener given to the constructor.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import collage.maker.photoeditor.R;

import java.util.ArrayList;

public class DoodleView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Only strokes in this list are painted. It also holds strokes put back from savedDoodleList,
     * which are not in currentDoodleList.
     */
    public ArrayList<Doodle> doodleList = new ArrayList<>();//涂鸦列表
    /**
     * Index 0 is the stroke undone most recently: undo inserts there and redo takes from there, so
     * strokes are redone in reverse undo order.
     */
    protected ArrayList<Doodle> redoDoodleList = new ArrayList<>();  // 反 命令集合
    /**
     * Filled only by moveAllToUndo. It holds strokes taken off screen as a group until undo
     * restores them or a touch-down drops them.
     */
    protected ArrayList<Doodle> undoDoodleList = new ArrayList<>(); // 正 命令集合
    protected ArrayList<Doodle> savedDoodleList = new ArrayList<>(); // 历史保存的涂鸦列表
    /**
     * Strokes drawn or redone since the last restore, oldest first. Undo removes only from the end
     * of this list, so a stroke that is in doodleList but not here is never removed by a single
     * undo.
     */
    protected ArrayList<Doodle> currentDoodleList = new ArrayList<>(); // 当前涂鸦列表
    /**
     * Set on ACTION_DOWN and cleared once the finished stroke is moved into the lists; drawDoodles
     * paints it on top so the stroke shows while the finger moves.
     */
    protected Doodle currentDoodle; // 当前正在画的涂鸦
    /**
     * Holds pixels already multiplied by density; the constructor's setLineWeight(6.0F) replaces
     * this starting 12.
     */
    private float lineWeight = 12.0F; // 临时变量 画笔粗细
    private int lineColor = Color.RED; // 临时变量 画笔颜色
    private Paint paint = new Paint(); // 画笔
    /**
     * Off until setCanEdit(true); while it is off, onTouchEvent returns false and no stroke can
     * start.
     */
    private boolean canEdit = false; // 是否处于编辑状态
    public boolean drawing = true; // 手指未按下时为 true
    private Activity activity; // 外部传入的activity
    private DoodleListener listener; // 外部传入的回调
    private int density; // 单位线宽对应的像素
    private int viewWidth; // 视图宽度
    private int viewHeight; // 视图高度
    private SurfaceHolder surfaceHolder;

    @TargetApi(5)
    public DoodleView(Activity doodleActivity, DoodleListener listenerTocopy) {
        super(doodleActivity);
        activity = doodleActivity;
        listener = listenerTocopy;
        // The capability setup is applied only above API level 10.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
            CanvasCapabilities.getInstance().applyTo(this);
        }
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        // Placing the surface above the window and giving it a transparent pixel format lets the
        // strokes show over the content behind the view.
        setZOrderOnTop(true);
        surfaceHolder = getHolder();
        surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
        // Registers this view for surface callbacks, so surfaceCreated repaints the strokes once
        // the surface exists.
        surfaceHolder.addCallback(this);
        density = doodleActivity.getResources().getDimensionPixelSize(R.dimen.de);
        setLineWeight(6.0F);
    }

    /**
     * Throws away undo, redo and session history and puts back the strokes copied by
     * setCanEdit(true), then resets the pen to red with weight 6, repaints and disables the clear
     * button. Clearing savedDoodleList afterwards stops the next setCanEdit(true) from appending
     * to an old snapshot.
     */
    public void restoreDoodles() {
        undoDoodleList.clear();
        doodleList.clear();
        redoDoodleList.clear();
        currentDoodleList.clear();
        doodleList.addAll(savedDoodleList);
        savedDoodleList.clear();
        setLineColor(Color.RED);
        setLineWeight(6.0F);
        redraw();
        listener.setClearEnabled(false);
    }

    /**
     * Empties the screen without losing the strokes: they move to undoDoodleList, which undo puts
     * back as a whole while doodleList stays empty. Redo history is dropped; the undo button is
     * enabled only if at least one stroke was moved, so with three strokes on screen it is on and
     * with none it is off.
     */
    public void moveAllToUndo() {
        undoDoodleList.addAll(doodleList);
        doodleList.clear();
        redoDoodleList.clear();
        listener.setRedoEnabled(false);
        listener.setUndoEnabled(undoDoodleList.size() > 0);
        redraw();
    }

    /**
     * Resets the history lists, the saved snapshot and the pen, and enables the clear button;
     * doodleList and the screen are left as they are.
     */
    public void clearAll() {
        undoDoodleList.clear();
        savedDoodleList.clear();
        currentDoodleList.clear();
        redoDoodleList.clear();
        setLineColor(Color.RED);
        setLineWeight(6.0F);
        listener.setClearEnabled(true);
    }

    /**
     * lockCanvas returns null while no surface exists, for example before surfaceCreated, and then
     * nothing is drawn; surfaceCreated repaints later.
     */
    public void redraw() {
        Canvas canvas = surfaceHolder.lockCanvas();
        if (canvas != null) {
            // The surface keeps the previous frame, so it is wiped to full transparency first;
            // without this, undone strokes would stay visible.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            drawDoodles(canvas);
            surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Locks on this view, the same monitor that undo and redo hold, so those methods can't change
     * the lists mid-draw. Strokes paint in list order, each over the earlier ones, and the stroke
     * in progress last.
     */
    public void drawDoodles(Canvas canvas) {
        synchronized (this) {
            for (int i = 0; i < doodleList.size(); i++)
                doodleList.get(i).draw(canvas, paint); // 绘制涂鸦
            if (currentDoodle != null)
                currentDoodle.draw(canvas, paint);
        }
    }

    public boolean isCanEdit() {
        return canEdit;
    }

    /**
     * Moves the head of redoDoodleList back to the end of both the session list and the screen
     * list. Example: after drawing A, B, C and undoing twice the redo list is [B, C], so redo
     * restores B first. Returns false, changing nothing, when the redo list is empty.
     */
    public synchronized boolean redo() {
        if (redoDoodleList.size() > 0) {
            currentDoodleList.add(redoDoodleList.get(0)); // 更新当前涂鸦列表
            doodleList.add(redoDoodleList.get(0)); // 核心列表追加涂鸦
            listener.setUndoEnabled(true); // 激活 撤销 按钮
            redoDoodleList.remove(0);
            redraw();
            return true;
        }
        return false;
    }

    public ArrayList<Doodle> getCurrentDoodleList() {
        return currentDoodleList;
    }

    public ArrayList<Doodle> getDoodleList() {
        return doodleList;
    }

    /**
     * Returns a string resource id, not the text itself.
     */
    public int getNameId() {
        return R.string.bu;
    }

    public ArrayList<Doodle> getRedoDoodleList() {
        return redoDoodleList;
    }

    public int getViewHeight() {
        return viewHeight;
    }

    public int getViewWidth() {
        return viewWidth;
    }

    // 撤销,先查undo,然后current
    public synchronized void undo() {
        // A group parked by moveAllToUndo comes back whole, but only while doodleList is empty; if
        // doodleList holds strokes, the call changes nothing.
        if (undoDoodleList.size() > 0) {
            if (doodleList.size() == 0) {
                doodleList.addAll(undoDoodleList); // 若正命令列表正常，则依靠正命令列表重绘
                undoDoodleList.clear(); // 置空撤销动作
                listener.setUndoEnabled(true);
                redraw();
            }
        } else if (currentDoodleList.size() > 0) {
            // Takes the newest stroke of the session, pushes it to the front of the redo list and
            // removes it from the screen. Example: session [A, B] becomes [A] and the redo list
            // becomes [B].
            Doodle doodle = currentDoodleList.get(-1 + currentDoodleList.size());
            redoDoodleList.add(0, doodle);// 反命令列表增加命令
            currentDoodleList.remove(doodle);
            doodleList.remove(doodle);
            if (doodleList.size() == 0) // 若无可撤销动作,使界面上的撤销按钮不可用
                listener.setUndoEnabled(false);
            redraw();
        }
    }

    /**
     * Returns false when the activity is gone or editing is off, so the touch reaches views below.
     * Each handled event disables the tool buttons through the listener. Actions other than down,
     * move, up and cancel go to the default branch, including the pointer actions of a second
     * finger.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (activity == null || activity.isFinishing())
            return false;
        if (!canEdit)
            return false;
        listener.setToolsEnabled(false);
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            default:
                return super.onTouchEvent(event);

            case MotionEvent.ACTION_DOWN:
                drawing = false;
                currentDoodle = new Doodle();
                currentDoodle.strokeWidth = lineWeight;
                currentDoodle.color = lineColor;
                // A new stroke ends the redo history. If moveAllToUndo had emptied the screen, the
                // parked strokes and the session list are dropped as well, so undo can't bring
                // them back.
                if (redoDoodleList.size() > 0)
                    redoDoodleList.clear(); // 清空反命令列表
                if (undoDoodleList.size() > 0) {
                    currentDoodleList.clear();
                    undoDoodleList.clear(); // 清空正命令列表
                }
                currentDoodle.addPoint(new PointF(x, y)); // 在新的命令中放入手指按住的位置
                break;

            case MotionEvent.ACTION_MOVE:
                if (canEdit) {
                    // Each move adds one point, the event's current position, and repaints the
                    // whole surface.
                    currentDoodle.addPoint(new PointF(x, y));
                    redraw();
                }
                break;

            case MotionEvent.ACTION_UP:
            // A cancelled gesture keeps its stroke, just like a lifted finger.
            case MotionEvent.ACTION_CANCEL:
                drawing = true;
                if (currentDoodle != null && canEdit && currentDoodle.getPointCount() > 0) {
                    currentDoodle.addPoint(new PointF(x, y)); // 将最后结束时在屏幕上的点放入新动作中
                    currentDoodleList.add(currentDoodle); // 当前涂鸦列表中增加该涂鸦
                    doodleList.add(currentDoodle);
                    // The listener is told once the stroke is in the lists, so it sees it.
                    if (redoDoodleList.size() == 0) 
                        listener.setRedoEnabled(true); // 反命令列表为空时，激活 恢复 按钮
                    if (undoDoodleList.size() == 0)
                        listener.setUndoEnabled(true); // 有新涂鸦了，可以撤销了
                    // Clearing it before redraw keeps the stroke from being painted twice: once
                    // from doodleList and once as the stroke in progress.
                    currentDoodle = null;
                    redraw();
                } else 
                	return super.onTouchEvent(event);
                break;
        }
        return true;
    }


    public void setCanEdit(boolean editable) { // 根据editable true进入编辑模式false否则
        // The layout changes run only when the mode actually changes: the view with id ig is
        // hidden while editing, and the view with id dx gets a bottom margin of dimension eo plus
        // dd while editing, or eo alone otherwise.
        if (canEdit != editable && activity != null) {
            final View bottomTitle = activity.findViewById(R.id.ig);
            if (bottomTitle != null)
                bottomTitle.setVisibility((editable) ? View.GONE : View.VISIBLE);
            View bottomView = activity.findViewById(R.id.dx);
            if (bottomView != null) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) bottomView.getLayoutParams();
                if (layoutParams != null) {
                    int margin = getResources().getDimensionPixelSize(R.dimen.eo);
                    layoutParams.bottomMargin = (editable) ? margin + getResources().getDimensionPixelSize(R.dimen.dd) : margin;
                }
            }
        }
        // The flag, the listener call and the snapshot run on every call, even when the mode is
        // unchanged.
        canEdit = editable;
        listener.setEditEnabled(editable);
        if (editable) {
            // Appends the visible strokes to the snapshot that restoreDoodles later puts back;
            // restoreDoodles and clearAll empty it.
            savedDoodleList.addAll(doodleList);
        }
    }

    public void setLineColor(int lineColortocopy) {
        lineColor = lineColortocopy;
    }

    /**
     * Takes a width in units and stores it in pixels. Example: 6.0 with density 2 gives 12.0.
     */
    public void setLineWeight(float lineWeightToCopy) {
        lineWeight = lineWeightToCopy * density;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {}

    /**
     * A new surface starts without the strokes, so they are painted again as soon as the surface
     * exists.
     */
    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        redraw();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {}


    /**
     * Callbacks the view uses to switch the editor's buttons on or off; the view only calls these
     * and never reads button state back.
     */
    public interface DoodleListener{
    	void setUndoEnabled(boolean bln);
    	void setRedoEnabled(boolean bln);
    	void setClearEnabled(boolean bln);
    	void setEditEnabled(boolean bln);
    	void setToolsEnabled(boolean bln);
    }
}
