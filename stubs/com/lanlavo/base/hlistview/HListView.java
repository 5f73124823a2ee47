// Stand-in for the HListView library's horizontal list (not served by any registry here): it lays out
// one view per adapter item in a row that scrolls sideways. Only what FilterPanel uses.
package com.lanlavo.base.hlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

public class HListView extends AdapterView<ListAdapter> {
    private final LinearLayout row;
    private int selectorId;

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        row = new LinearLayout(context);
        addView(row);
    }

    /** The drawable drawn behind each item as it is pressed. */
    public void setSelector(int resourceId) {
        selectorId = resourceId;
    }

    public void setAdapter(ListAdapter newAdapter) {
        adapter = newAdapter;
        row.removeAllViews();
        // Every item view is built here once, with no recycling, and no data-set observer is
        // registered as the library's HListView does, so notifyDataSetChanged changes nothing
        // shown.
        for (int i = 0; i < newAdapter.getCount(); i++) {
            final int position = i;
            final View item = newAdapter.getView(i, null, row);
            if (selectorId != 0) item.setBackgroundResource(selectorId);
            item.setOnClickListener(v -> {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(this, item, position, adapter.getItemId(position));
                }
            });
            row.addView(item);
        }
    }

    public int getFirstVisiblePosition() {
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i).getRight() > getScrollX()) return i;
        }
        return 0;
    }

    public void setSelection(int position) {
        if (position >= 0 && position < row.getChildCount()) {
            post(() -> scrollTo(row.getChildAt(position).getLeft(), 0));
        }
    }

    public void smoothScrollToPosition(int position) {
        if (position >= 0 && position < row.getChildCount()) {
            View child = row.getChildAt(position);
            if (child.getLeft() < getScrollX()) smoothScrollTo(child.getLeft(), 0);
            else if (child.getRight() > getScrollX() + getWidth()) smoothScrollTo(child.getRight() - getWidth(), 0);
        }
    }
}
