/*
 * Holds the image cell of one list row, so that binding code can reach it without calling
 * findViewById.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row of OptionAdapter view type 1 (R.layout.bx, whose root is the ImageView).
 */
public class IconViewHolder extends RecyclerView.ViewHolder {
    public final ImageView image;

    public IconViewHolder(View itemView) {
        super(itemView);
        // The row's root must itself be an ImageView; any other root fails this cast when the
        // holder is made.
        this.image = (ImageView) itemView;
    }
}
