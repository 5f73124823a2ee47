package unnamed;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Adds no state of its own; it only wraps the given item view for RecyclerView.
 */
public class CollageViewHolder extends RecyclerView.ViewHolder {
    public CollageViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * CollageGridAdapter's holders fill their row here; a plain holder has nothing to bind.
     */
    public void bind(CollageViewHolder holder, CollageGridAdapter adapter, int position) {
    }
}
