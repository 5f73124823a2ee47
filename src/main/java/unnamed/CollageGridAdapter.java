/*
 * Feeds a RecyclerView grid of image entries built from parallel arrays of paths, sizes and names,
 * plus one fixed entry at position 1. The adapter reports one more row than the paths array has,
 * so position 0 maps to array index 0 and positions 2 onward map to position minus one. Each bound
 * row carries its adapter position as a tag and sends taps to onClick, which turns them back into
 * array indices or negative codes before calling the listener. selectedIndex is shared with the
 * holders and decides which row or button is highlighted.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.view.CollageGridElementView;

/* grid adapter with image loading */
public class CollageGridAdapter extends RecyclerView.Adapter<CollageViewHolder> implements View.OnClickListener {

	private String[] paths;
	private Integer[] sizes;
	private String[] names;
	private int itemCount;
	/**
	 * Holds either an array index, which highlights that item row, or -1 or -2, which highlight
	 * the left or right button; it starts at 1.
	 */
	private int selectedIndex = 1;
	private OnItemClickListener clickListener;
	private Context context;
	private ImageLoader imageLoader;

	/* constructor */
	public CollageGridAdapter(Context context, String[] paths, Integer[] sizes, String[] names,
	                           ImageLoader imageLoader, OnItemClickListener clickListener) {
		this.context = context;
		this.imageLoader = imageLoader;
		setData(paths, sizes, names);
		this.clickListener = clickListener;
	}

	/* pad the size value with spaces */
	private String formatSize(int index) {
		// Plain concatenation, so a size of 120 becomes " 120 ".
		return " " + sizes[index] + " ";
	}

	/* extract file name from path */
	private String getFileName(int index) {
		String path = paths[index];
		// With no slash, lastIndexOf gives -1 and substring(0) returns the whole path;
		// "dir/pic.jpg" yields "pic.jpg".
		int lastSlash = path.lastIndexOf("/");
		return path.substring(lastSlash + 1);
	}

	/* select item by index */
	public Object selectItem(int index) {
		// Only records the index and triggers no rebind, so the highlight stays unchanged until
		// rows are bound again.
		this.selectedIndex = index;
		return paths[index];
	}

	/* bind viewholder */
	@Override
	public void onBindViewHolder(CollageViewHolder holder, int position) {
		holder.bind(holder, this, position);
		// The stored tag is the adapter position that onClick reads back; without a clickListener
		// the row gets no click handler at all.
		if (clickListener != null && getItemViewType(position) == 2) {
			holder.itemView.setTag(Integer.valueOf(position));
			holder.itemView.setOnClickListener(this);
		}
	}

	/* create viewholder by type */
	@Override
	public CollageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType comes from getItemViewType, which returns 2 for every position, so each row
		// gets an ItemHolder; unknown types return null.
		switch (viewType) {
		/* item holder with image, name and size */
		case 2:
			View itemView = LayoutInflater.from(context).inflate(R.layout.bt, parent, false);
			return new ItemHolder(itemView);
		/* button row holder */
		case 1:
			View buttonView = LayoutInflater.from(context).inflate(R.layout.bu, parent, false);
			return new ButtonHolder(buttonView);
		/* plain text holder */
		case 3:
			TextView textView = new TextView(context);
			textView.setTextAppearance(context, R.style.sl);
			textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				context.getResources().getDimensionPixelSize(R.dimen.eb)));
			textView.setGravity(Gravity.CENTER);
			textView.setText(R.string.gn);
			return new TextHolder(textView);
		default:
			return null;
		}
	}

	/* set selected index and optionally refresh */
	public void setSelectedIndex(int index, boolean refresh) {
		this.selectedIndex = index;
		if (refresh) {
			notifyDataSetChanged();
		}
	}

	/* set data arrays */
	public void setData(String[] paths, Integer[] sizes, String[] names) {
		this.paths = paths;
		this.sizes = sizes;
		this.names = names;
		// The extra row is the fixed entry at position 1. paths must be non-null, and sizes and
		// names at least as long as paths. No change notification is sent here.
		this.itemCount = paths.length + 1;
	}

	/* item count */
	@Override
	public int getItemCount() {
		return itemCount;
	}

	/* item view type */
	@Override
	public int getItemViewType(int position) {
		return 2;
	}

	/* click handler for items and buttons */
	@Override
	public void onClick(View v) {
		// Button ids map to fixed codes that ButtonHolder checks: h8 reports -1 and h9 reports -2.
		switch (v.getId()) {
		case R.id.h9:
			if (clickListener != null) {
				clickListener.onItemClick(v, -2);
			}
			break;
		case R.id.h8:
			if (clickListener != null) {
				clickListener.onItemClick(v, -1);
			}
			break;
		default:
			if (clickListener != null) {
				int position = ((Integer) v.getTag()).intValue();
				// Position 1 is the fixed entry, reported as -100; later positions shift down by
				// one to the array index (tag 3 gives 2), and position 0 passes through as 0.
				if (position == 1) {
					clickListener.onItemClick(v, -100);
					return;
				}
				if (position >= 1) {
					position--;
				}
				clickListener.onItemClick(v, position);
				return;
			}
			break;
		}
	}

	/* click listener interface */
	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}

	/* plain text holder */
	class TextHolder extends CollageViewHolder {
		public TextHolder(View row) {
			super(row);
		}

		@Override
		public void bind(CollageViewHolder holder, CollageGridAdapter adapter, int position) {
		}
	}

	/* button row with two toggle buttons */
	class ButtonHolder extends CollageViewHolder {
		public TextView leftButton;
		public TextView rightButton;

		public ButtonHolder(View row) {
			super(row);
			leftButton = (TextView) row.findViewById(R.id.h8);
			rightButton = (TextView) row.findViewById(R.id.h9);
		}

		/* bind button states and click listeners */
		@Override
		public void bind(CollageViewHolder holder, CollageGridAdapter adapter, int position) {
			leftButton.setText("");
			rightButton.setText("");
			leftButton.setOnClickListener(CollageGridAdapter.this);
			rightButton.setOnClickListener(CollageGridAdapter.this);
			// -1 and -2 match the codes onClick reports, so the tapped button gets the cs colour
			// and the other the fc drawable; any other value leaves both on fc.
			int adapterIndex = CollageGridAdapter.this.selectedIndex;
			switch (adapterIndex) {
			case -1:
				leftButton.setBackgroundResource(R.color.cs);
				rightButton.setBackgroundResource(R.drawable.fc);
				return;
			case -2:
				leftButton.setBackgroundResource(R.drawable.fc);
				rightButton.setBackgroundResource(R.color.cs);
				return;
			default:
				leftButton.setBackgroundResource(R.drawable.fc);
				rightButton.setBackgroundResource(R.drawable.fc);
				return;
			}
		}
	}

	/* item holder with image thumbnail, name and size */
	class ItemHolder extends CollageViewHolder {
		public TextView nameText;
		public TextView sizeText;
		public CollageGridElementView imageView;

		public ItemHolder(View row) {
			super(row);
			nameText = (TextView) row.findViewById(R.id.n9);
			sizeText = (TextView) row.findViewById(R.id.na);
			imageView = (CollageGridElementView) row.findViewById(R.id.n_);
			// The element view is made square, using the same dimension that sets the text row's
			// height.
			int gridSize = CollageGridAdapter.this.context.getResources().getDimensionPixelSize(R.dimen.eb);
			imageView.setViewSize(gridSize, gridSize);
			imageView.setScaleType(0);
		}

		/* bind item data - position 1 is a fixed entry, the others map to images */
		@Override
		public void bind(CollageViewHolder holder, CollageGridAdapter adapter, int position) {
			// The fixed entry shows the add icon and a fixed label, clears the size and loads no
			// image.
			if (position == 1) {
				Drawable addIcon = CollageGridAdapter.this.context.getResources().getDrawable(R.drawable.in);
				imageView.setImageDrawable(addIcon);
				sizeText.setText(null);
				nameText.setText(R.string.gi);
				return;
			}
			int adjustedPos = position;
			// Same mapping as onClick: with three paths, positions 0, 2 and 3 become indices 0, 1
			// and 2.
			if (position > 1) {
				adjustedPos = position - 1;
			}
			nameText.setText(CollageGridAdapter.this.getFileName(adjustedPos));
			// The image source is read from names while the label comes from paths, so both arrays
			// must be aligned index by index.
			String path = CollageGridAdapter.this.names[adjustedPos];
			imageView.setTag(path);
			boolean isSelected = FileUtils.hasPrefix(path);
			if (path != null) {
				CollageGridAdapter.this.imageLoader.loadImage(path, imageView, false, false, isSelected);
			}
			sizeText.setText(CollageGridAdapter.this.formatSize(adjustedPos));
			// The comparison uses the adjusted index, so the initial selectedIndex of 1 highlights
			// the row at position 2.
			if (adjustedPos == CollageGridAdapter.this.selectedIndex) {
				itemView.setBackgroundResource(R.color.cs);
			} else {
				itemView.setBackgroundResource(R.drawable.fc);
			}
		}
	}
}
