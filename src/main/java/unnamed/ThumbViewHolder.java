package unnamed;

import android.view.View;
import android.widget.Checkable;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import collage.maker.photoeditor.R;

/**
 * RecyclerView holder that looks up the thumbnail (R.id.bq) and icon (R.id.icon) image views once,
 * when it is created, so binding code can reuse them.
 */
public class ThumbViewHolder extends RecyclerView.ViewHolder {
    public final ImageView thumbImage;
    public final ImageView iconImage;

    public ThumbViewHolder(View thumbView) {
        super(thumbView);
        // The item root must implement Checkable, or this cast throws ClassCastException when the
        // holder is created.
        Checkable checkableView = (Checkable) thumbView;
        ImageView thumbViewImage = thumbView.findViewById(R.id.bq);
        this.thumbImage = thumbViewImage;
        ImageView iconViewImage = thumbView.findViewById(R.id.icon);
        this.iconImage = iconViewImage;
    }
}
