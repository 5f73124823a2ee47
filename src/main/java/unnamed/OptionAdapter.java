/*
 * Feeds a list of tagged option items into a RecyclerView, choosing one of four row layouts from
 * each item's byte tag. Each row is then bound by the item's concrete class to a color, a drawable
 * resource, a blurred file thumbnail or a fixed icon. The owning CollageFragment is the click
 * listener for every row except collage rows, and it supplies the context for inflation and the
 * scope for Glide requests. One selected item, compared by identity, drives the checked state of
 * checkable rows, and changing it rebinds the whole list.
 */
package unnamed;

import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.GenericRequestBuilder;

import collage.maker.photoeditor.R;

import java.util.ArrayList;

public class OptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final CollageFragment clickListener;
    private final ArrayList<TypeTagBase> items;
    private final LayoutInflater inflater;
    private TypeTagBase selectedItem;

    /**
     * The fragment must already be attached, because its context is used to build the inflater.
     */
    public OptionAdapter(CollageFragment onItemActionListener, ArrayList<TypeTagBase> arrayList) {
        this.clickListener = onItemActionListener;
        this.items = arrayList;
        this.inflater = LayoutInflater.from(onItemActionListener.getContext());
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Ids equal positions, so they stay stable only while items keep their places in the list.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Tags -1 and 0 give type 3 (thumbnail row), and tags 1 to 3 give type 2 (selectable swatch).
     * Tag 4 gives type 1 (icon), and any other tag gives type 0 (collage row); for example, tag 7
     * maps to 0.
     */
    @Override
    public int getItemViewType(int i) {
        byte b = this.items.get(i).tag;
        if (b != -1 && b != 0) {
            if (b != 1 && b != 2 && b != 3) {
                if (b != 4) {
                    return 0;
                }
                return 1;
            }
            return 2;
        }
        return 3;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        TypeTagBase typeTagBase = this.items.get(i);
        // The row view carries its item as its tag, and that same view is what the fragment's
        // click listener receives.
        holder.itemView.setTag(typeTagBase);
        View view = holder.itemView;
        // The checked state uses identity, so an equal but distinct instance of the selected item
        // shows as unchecked.
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(typeTagBase == this.selectedItem);
        }
        // Collage rows get no listener here; every other row reports its taps to the fragment.
        if (!(holder instanceof CollageViewHolder)) {
            holder.itemView.setOnClickListener(this.clickListener);
        }
        if (holder instanceof SelectableViewHolder) {
            SelectableViewHolder selectableViewHolder = (SelectableViewHolder) holder;
            if (typeTagBase instanceof ColorItem) {
                selectableViewHolder.checkMark.setBackground(new ColorDrawable(((ColorItem) typeTagBase).color));
            } else if (typeTagBase instanceof IndexedRequest) {
                selectableViewHolder.checkMark.setBackgroundResource(((IndexedRequest) typeTagBase).code);
            } else if (typeTagBase instanceof ColorSlot) {
                selectableViewHolder.checkMark.setBackgroundResource(((ColorSlot) typeTagBase).colorIndex);
            }
        } else if (holder instanceof ThumbViewHolder) {
            ThumbViewHolder thumbViewHolder = (ThumbViewHolder) holder;
            if (typeTagBase instanceof TextData) {
                TextData textData = (TextData) typeTagBase;
                // Empty items show the iy placeholder icon, and the thumbnail is still loaded
                // whenever a path is present.
                if (textData.empty) {
                    thumbViewHolder.iconImage.setImageResource(R.drawable.iy);
                } else {
                    thumbViewHolder.iconImage.setImageDrawable(null);
                }
                String str = textData.text;
                if (str == null) {
                    thumbViewHolder.thumbImage.setImageDrawable(null);
                } else {
                    // The query makes each blur level a separate cache entry
                    GenericRequestBuilder request = FragmentScopes.forFragment(this.clickListener).load(new Uri.Builder().scheme("file").path(str).query("blur" + EditState.getInstance().getBlurAmount()).build()).asBitmap();
                    // For blur amount 3 the URI query is blur3. The decoder receives the plain
                    // path and the fragment's context.
                    request.decoder(new BlurBitmapDecoder(str, this.clickListener.getContext()));
                    request.into(thumbViewHolder.thumbImage);
                }
            } else if (typeTagBase instanceof FallbackCodec) {
                thumbViewHolder.thumbImage.setImageDrawable(null);
                thumbViewHolder.iconImage.setImageResource(R.drawable.pa);
            }
        } else if (holder instanceof IconViewHolder) {
            IconViewHolder iconViewHolder = (IconViewHolder) holder;
            if (typeTagBase instanceof ImageItem) {
                iconViewHolder.image.setImageResource(R.drawable.ih);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Type 2, and any type not named here, falls through to the selectable layout.
        if (i == 0) {
            return new CollageViewHolder(this.inflater.inflate(R.layout.bz, viewGroup, false));
        } else if (i == 1) {
            return new IconViewHolder(this.inflater.inflate(R.layout.bx, viewGroup, false));
        } else if (i != 3) {
            return new SelectableViewHolder(this.inflater.inflate(R.layout.bw, viewGroup, false));
        } else {
            return new ThumbViewHolder(this.inflater.inflate(R.layout.by, viewGroup, false));
        }
    }

    /**
     * Returns the adapter's own list, so edits made through it need a notify call before they
     * show.
     */
    public ArrayList<TypeTagBase> getItems() {
        return this.items;
    }

    public void setSelectedItem(TypeTagBase collageBackgroundData) {
        // The identity check skips a full rebind when the same item is selected again. Passing
        // null clears the selection and unchecks every row.
        if (this.selectedItem != collageBackgroundData) {
            this.selectedItem = collageBackgroundData;
            notifyDataSetChanged();
        }
    }
}
