/*
 * An image view that can be checked, so a state-list drawable or tint can show a checked look.
 * setChecked stores the flag, redraws, and rebuilds drawable state, and onCreateDrawableState then
 * adds state_checked.
 */
package com.lanlavo.collage.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

public class CheckedImageView extends AppCompatImageView implements Checkable
{
	public CheckedImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CheckedImageView (Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	private boolean checked;

	public boolean isChecked()
	{
		return checked;
	}

	public void setChecked(boolean checked)
	{
		// The value is compared first so that setting the same value again does not cause a redraw
		// or a drawable-state rebuild.
		if (this.checked != checked) {
			this.checked = checked;
			invalidate();
			refreshDrawableState();
		}
	}

	private static final int[] CHECKED_STATE = {
		android.R.attr.state_checked,
	};

	@Override
	public void toggle()
	{
		setChecked(!isChecked());
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace)
	{
		// One slot more than the caller asked for is reserved, which gives mergeDrawableStates
		// room to append state_checked.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE);
		}
		return drawableState;
	}
}
