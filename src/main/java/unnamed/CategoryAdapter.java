/*
 * Shows one CheckedTextView per IntPair and keeps at most one of them checked. The fragment given
 * to the constructor is the click listener for every row and gets the row view, whose tag holds
 * the pair. Only setSelectedPosition moves the highlight, and it rebinds all rows only when the
 * chosen index actually changes.
 */
package unnamed;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Category bar of the background panel. One row per IntPair: x is the label, y the position of the
 * section in the option list. A click goes to CollageFragment, which scrolls the options to y.
 */
public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final CollageFragment clickListener;
    private final ArrayList<IntPair> items;
    /**
     * -1 means no row is checked. It is also the result of setSelectedPosition when no labelled
     * section starts at or before the position.
     */
    private int selectedIndex = -1;

    public CategoryAdapter(CollageFragment fragment, ArrayList<IntPair> items) {
        this.clickListener = fragment;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckedTextView row = new CheckedTextView(parent.getContext());
        row.setGravity(Gravity.CENTER);
        int pad = DensityUtils.dpToPx(parent.getContext(), 12);
        row.setPadding(pad, 0, pad, 0);
        // The holder is an anonymous subclass because RecyclerView.ViewHolder is abstract.
        return new RecyclerView.ViewHolder(row) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IntPair pair = items.get(position);
        CheckedTextView row = (CheckedTextView) holder.itemView;
        // The pair is stored as the view's tag because the shared listener is handed only the
        // view.
        row.setTag(pair);
        row.setOnClickListener(clickListener);
        row.setChecked(position == selectedIndex);
        // Checked rows are white and the others grey. Every bind sets both the check and the
        // colour, so recycled rows never keep a stale highlight.
        row.setTextColor(position == selectedIndex ? 0xFFFFFFFF : 0xFF888888);
        // A section without a label takes no room in the bar.
        if (pair.x == 0) {
            row.setText(null);
            // Zero width hides the row while keeping it in the adapter, so adapter positions still
            // match indexes into items.
            row.setLayoutParams(new RecyclerView.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            // x is passed to setText(int), so it is read as a string resource id.
            row.setText(pair.x);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Marks the category whose section holds the given option position: the last one starting at
     * or before it.
     */
    public void setSelectedPosition(int optionPosition) {
        int index = -1;
        for (int i = 0; i < items.size(); i++) {
            // Unlabelled sections are never chosen, and the loop keeps the last match, so items
            // must be in ascending y. For sections starting at y = 0, 5 and 12, position 7 gives
            // index 1 and position 12 gives index 2.
            if (items.get(i).y <= optionPosition && items.get(i).x != 0) {
                index = i;
            }
        }
        if (index != selectedIndex) {
            selectedIndex = index;
            // A full refresh rebinds both the row losing the check and the row gaining it.
            notifyDataSetChanged();
        }
    }
}
