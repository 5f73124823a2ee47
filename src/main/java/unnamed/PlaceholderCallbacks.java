/*
 * Declares three void callbacks, two taking a context, a width, a height and a flag, and one
 * taking three integers.
 */
package unnamed;

import android.content.Context;

public class PlaceholderCallbacks 
{
	public void onPreviewLoaded(Context context,  int width, int height, boolean animated)
	{
		throw null;
	}
	
	public void onSaveRequested(Context context, int width, int height, boolean cropped)
	{
		throw null;
	}
	
	public void onFilterApplied(int progress, int stepIndex, int selectionIndex)
	{
		throw null;
	}
}
