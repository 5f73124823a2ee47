/*
 * Tracks a two-finger twist and reports its angle. onTouchEvent records the first pointer id on
 * down and the second on pointer-down, with both positions at that moment. Each later move with
 * both pointers present sets rotation to the signed angle, in degrees, between the line through
 * the starting positions and the line through the current ones, then calls the listener. Lifting
 * or cancelling clears the ids, which stops updates.
 */
package unnamed;

import android.view.MotionEvent;

public class RotateGestureDetector {

    public interface OnRotateListener {
        void onRotate(RotateGestureDetector detector);
    }

    private OnRotateListener listener;
    private float rotation;
    private float pointer1X, pointer1Y;
    private float pointer2X, pointer2Y;
    private int primaryPointerId;
    private int secondaryPointerId;

    public RotateGestureDetector(OnRotateListener l) {
        listener = l;
        primaryPointerId = -1;
        secondaryPointerId = -1;
    }

    /**
     * Takes atan2 of each line's direction, subtracts new from old, converts to degrees and wraps
     * into -180..180: an old angle of 170 and a new one of -170 give 340, which becomes -20.
     */
    private float computeAngle(float px1, float py1, float px2, float py2,
                               float nx1, float ny1, float nx2, float ny2) {
        float angleOld = (float) Math.atan2(py1 - py2, px1 - px2);
        float angleNew = (float) Math.atan2(ny1 - ny2, nx1 - nx2);
        float degrees = (float) Math.toDegrees(angleOld - angleNew) % 360.0f;
        if (degrees < -180.0f) degrees += 360.0f;
        if (degrees > 180.0f) degrees -= 360.0f;
        return degrees;
    }

    public float getRotation() {
        return rotation;
    }

    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                primaryPointerId = ev.getPointerId(ev.getActionIndex());
                break;

            case MotionEvent.ACTION_POINTER_DOWN:
                secondaryPointerId = ev.getPointerId(ev.getActionIndex());
                int idx1 = ev.findPointerIndex(primaryPointerId);
                int idx2 = ev.findPointerIndex(secondaryPointerId);
                if (idx1 != -1 && idx2 != -1) {
                    pointer1X = ev.getX(idx1);
                    pointer1Y = ev.getY(idx1);
                    pointer2X = ev.getX(idx2);
                    pointer2Y = ev.getY(idx2);
                }
                break;

            case MotionEvent.ACTION_MOVE:
                if (primaryPointerId != -1 && secondaryPointerId != -1) {
                    idx1 = ev.findPointerIndex(primaryPointerId);
                    idx2 = ev.findPointerIndex(secondaryPointerId);
                    if (idx1 != -1 && idx2 != -1) {
                        float curX1 = ev.getX(idx1);
                        float curY1 = ev.getY(idx1);
                        float curX2 = ev.getX(idx2);
                        float curY2 = ev.getY(idx2);

                        // The start positions are set only on pointer-down, so rotation is the
                        // total turn since the second finger came down, not the change since the
                        // last event.
                        rotation = computeAngle(pointer2X, pointer2Y, pointer1X, pointer1Y,
                                curX2, curY2, curX1, curY1);

                        if (listener != null) {
                            listener.onRotate(this);
                        }
                    }
                }
                break;

            case MotionEvent.ACTION_POINTER_UP:
                secondaryPointerId = -1;
                break;

            case MotionEvent.ACTION_UP:
                primaryPointerId = -1;
                break;

            case MotionEvent.ACTION_CANCEL:
                primaryPointerId = -1;
                secondaryPointerId = -1;
                break;
        }
        // Returns true for every event, including those the switch ignores.
        return true;
    }
}
