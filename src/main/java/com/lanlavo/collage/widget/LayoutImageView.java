/*
 * An image view that shows its checked state through a tint instead of drawable states. Both
 * constructors load the two colours and apply the unchecked one, and setChecked swaps the colour
 * filter only when the flag changes.
 */
package com.lanlavo.collage.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import collage.maker.photoeditor.R;

public class LayoutImageView extends AppCompatImageView
{
	public LayoutImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		initColors();
	}

	public LayoutImageView (Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		initColors();
	}

	private boolean checked;

	private int checkedColor;
	private int uncheckedColor;

	/**
	 * Both colours are read once from app resources here, so later toggles just reuse the stored
	 * ints.
	 */
	private void initColors()
	{
		checkedColor = ContextCompat.getColor(getContext(), R.color.b3);
		uncheckedColor = ContextCompat.getColor(getContext(), R.color.g2);
		setColorFilter(uncheckedColor);
	}

	public void setChecked(boolean checked)
	{
		// checked starts false, and the view starts with the unchecked tint.
		if (this.checked == checked) {
			return;
		}
		this.checked = checked;
		// The filter is replaced outright, so any colour filter set elsewhere is lost on each
		// change.
		setColorFilter(checked ? checkedColor : uncheckedColor);
	}
}
