/*
 * Holds the views of one grid cell in a RecyclerView list: the grid element and its text label,
 * looked up by id when the holder is created, plus a public position field.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.view.CollageGridElementView;

public class GridViewHolder extends RecyclerView.ViewHolder {

    public CollageGridElementView gridElement;
    public TextView label;
    public int position;

    public GridViewHolder(View view) {
        super(view);
        gridElement = (CollageGridElementView) view.findViewById(R.id.gq);
        label = (TextView) view.findViewById(R.id.lp);
        gridElement.setScaleType(0);
    }

    /**
     * Makes the element a square of sz pixels, both in its layout params, which must be
     * MarginLayoutParams or the cast throws, and in its own view size.
     */
    public void setCellSize(int sz) {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) gridElement.getLayoutParams();
        lp.width = sz;
        lp.height = sz;
        gridElement.setLayoutParams(lp);
        gridElement.setViewSize(sz, sz);
    }
}
