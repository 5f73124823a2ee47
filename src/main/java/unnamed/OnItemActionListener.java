/*
 * Callback pair for requesting an action on an item and selecting one.
 */
package unnamed;

import android.content.Context;

public interface OnItemActionListener {
    void onActionRequested(Context context, int i);

    void onItemSelected(int i);
}
