/*
 * RecyclerView holder that finds the row's check-mark child once, at construction, and keeps it in
 * a final field for later binding.
 */
package unnamed;

import android.view.View;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

import collage.maker.photoeditor.R;

public class SelectableViewHolder extends RecyclerView.ViewHolder {

	public final View checkMark;

    public SelectableViewHolder(View itemView) {
        super(itemView);
        Checkable checkableView = (Checkable) itemView;
        checkMark = itemView.findViewById(R.id.bq);
    }
}
