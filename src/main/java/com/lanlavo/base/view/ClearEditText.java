/*
 * EditText that shows its right compound drawable as a clear button only while focused and holding
 * text, and empties the text when a tap starts and ends on it. The drawable is read once at
 * construction. Focus and text callbacks toggle whether it is shown, and touch handling switches
 * its level between 0 and 1 for a pressed look.
 */
package com.lanlavo.base.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class ClearEditText extends EditText {

    private LevelListDrawable clearDrawable;
    private float downX;
    private float downY;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The right compound drawable serves as the clear icon
        clearDrawable = (LevelListDrawable) getCompoundDrawables()[2];
        updateClearIcon(getText());
    }

    private void updateClearIcon(CharSequence text) {
        if (clearDrawable == null) return;
        // Show the icon only while focused and not empty
        boolean showDraw = isFocused()
                && text != null && text.length() > 0;
        Drawable right = showDraw ? clearDrawable : null;
        // Left, top and bottom drawables are passed back unchanged, so only the right slot
        // toggles.
        setCompoundDrawables(
                getCompoundDrawables()[0]
                , getCompoundDrawables()[1]
                , right
                , getCompoundDrawables()[3]
        );
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction
            , Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon(getText());
    }

    @Override
    protected void onTextChanged(CharSequence text, int start
            , int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (clearDrawable == null || !isFocused())
            return super.onTouchEvent(event);
        int width = getWidth();
        int height = getHeight();
        // Bounds of the clear icon, vertically centered at the right edge
        int icoWidth = clearDrawable.getIntrinsicWidth();
        int icoHeight = clearDrawable.getIntrinsicHeight();
        // Example: height 100 and icon height 40 give a hit band of y 30 to 70; width 600 and icon
        // width 40 give x 560 to 600, both ends exclusive.
        int icoTop = height / 2 - icoHeight / 2;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            if (downX > width - icoWidth && downX < width
                    && downY > icoTop && downY < icoTop + icoHeight
                    && clearDrawable.getLevel() != 1) {
                // Level 1 shows the pressed state; every up resets it to 0, wherever the finger
                // ends.
                clearDrawable.setLevel(1);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            float currentX = event.getX();
            float currentY = event.getY();
            if (clearDrawable.getLevel() != 0) {
                clearDrawable.setLevel(0);
            }
            // Clear only if the touch did not move too far and ends on the icon
            if (!(currentX - downX > icoWidth)
                    && !(currentY - downY > icoHeight)
                    && currentX > width - icoWidth && currentX < width
                    && currentY > icoTop && currentY < icoTop + icoHeight) {
                getText().clear();
            }
        }
        // Events are always passed on, so cursor placement and focus keep working alongside the
        // clear action.
        return super.onTouchEvent(event);
    }
}
