/*
 * The common contract for filter entries that can be parcelled and listed, exposing id, type,
 * title and a preview drawable.
 */
package com.lanlavo.image.data;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

public interface IFilterInfo extends Parcelable
{
	int getType();
	int getId();
	String getTitle();

	Drawable loadDrawable(Context context);
}
