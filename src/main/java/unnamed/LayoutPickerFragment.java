/*
 * Builds a horizontal strip of layout thumbnails for the host CollageActivity and keeps exactly
 * one entry checked in step with EditState's flag counter. The thumbnail set is chosen by the
 * number of entries in activity.layers. onAttach must run before onCreateView so the activity
 * reference exists, and clicks call back into the activity's editor and reload methods. Entries
 * are found again by their view tags: integer indices for layouts and "noMask" for the extra
 * single-image entry. updateRatioState recomputes ratioActive from ResourceConfig.tempIndex and
 * EditState, then recolors any view tagged "ratio" when the flag flips.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.widget.LayoutImageView;

public class LayoutPickerFragment extends Fragment {

	private CollageActivity activity;

	private ViewGroup container;
	private int categoryCount;
	private int itemCount;
	private int selectedIndex;
	private int itemSize;
	private int screenWidth;
	private boolean ratioActive = false;
	private HorizontalScrollView scrollView;


	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the fragment is attached to any other activity
		// type.
		this.activity = (CollageActivity) activity;
		super.onAttach(activity);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {

		View layout = inflater.inflate(R.layout.bf,
				viewGroup, false);
		// Returning here leaves container, scrollView and the sizes unset, so the inflated view is
		// shown with no entries.
		if (activity==null || activity.layers == null){
			return layout;
		}
		container = (ViewGroup) layout.findViewById(R.id.bu);
		scrollView = (HorizontalScrollView) layout.findViewById(R.id.dy);
		itemSize = (int) getResources().getDimension(R.dimen.dt);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		if (ResourceConfig.tempIndex == 5){
			EditState.getInstance().getMode();
		}
		ratioActive = false;
		switch (ResourceConfig.tempIndex) {
			case 0:
				if (EditState.getInstance().getMode() == 4) {
					ratioActive = false;
				}
				break;
			case 4:
				if (EditState.getInstance().isLocked() && EditState.getInstance().getMode() != 4 ) {
				} else {
					ratioActive = false;
				}
				break;
			case 5:
				if (EditState.getInstance().getMode() == 4) {
					ratioActive = false;
				}
				break;
			case 9:
				ratioActive = false;
				break;
			case 10:
				if (EditState.getInstance().getMode() == 4) {
					ratioActive = false;
				}
				break;
		}

		categoryCount = activity.layers.length;
		// With a single image, index 0 means the no-mask entry and the layouts take indices 1 to
		// n. Otherwise layouts start at 0.
		selectedIndex = EditState.getInstance().getFlagCounter();

		// extra option placed before the layouts when there is a single image
		if (categoryCount == 1) {
			View divider = inflater.inflate(R.layout.e6, viewGroup, false);
			TextView textView = divider.findViewById(R.id.bv);
			textView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.j_, 0, 0);
			textView.setText(activity.getResources().getString(R.string.eg));
			// The marker view gs shows the no-mask entry as current only when index 0 is selected
			// in mode 0 or 1.
			if (selectedIndex == 0 && (EditState.getInstance().getMode() == 1
					|| EditState.getInstance().getMode() == 0)) {

				divider.findViewById(R.id.gs)
						.setVisibility(View.VISIBLE);
			}
			divider.setTag("noMask");
			container.addView(divider);
			divider.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(final View view) {
						if (activity.inputLocked){
							return;
						}
						if (scrollView != null) {
							// viewLeft is the entry's x position inside the visible part of the
							// strip. If it is within one item width of the left edge, the strip
							// scrolls left by the shortfall: viewLeft 40 and itemSize 100 give
							// smoothScrollBy(-60, 0).
							int viewLeft = view.getLeft() - scrollView
									.getScrollX();
							if (viewLeft < itemSize) {
								scrollView.smoothScrollBy(
										viewLeft - itemSize, 0);
							}
						}
						// Scrolling still happens above, but a click on the already active no-mask
						// entry changes nothing else.
						if (selectedIndex == 0
								&& (EditState.getInstance().getMode() == 1
								|| EditState.getInstance().getMode() == 0)) {

							return;

						}
						View oldView = container
								.findViewWithTag(selectedIndex);
						if (oldView != null) {
							((LayoutImageView) oldView.findViewById(R.id.bt))
									.setChecked(false);
						}
						view.findViewById(R.id.gs)
								.setVisibility(View.VISIBLE);
						selectedIndex = 0;
						activity.editor.selectItem(0, false);
						activity.refreshLayout(false, false);
						return;
					}
                });

		}

		// drawableIdArrays is indexed by the image count, so counts above 20 get no layout
		// thumbnails and itemCount is 0.
		if (categoryCount > 20) {
			itemCount = 0;
			return layout;
		}
		itemCount = ResourceIds.drawableIdArrays[categoryCount].length;

		for (int i = 0; i < itemCount; i++) {

			View view = inflater.inflate(R.layout.e4,
					viewGroup, false);

			view.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
			
			LayoutImageView imageView = view
					.findViewById(R.id.bt);
			imageView
					.setImageResource(ResourceIds.drawableIdArrays[categoryCount][i]);
			
			// Tags are shifted by one when the no-mask entry holds index 0, so the tags match
			// selectedIndex.
			int tagIndex;
			if (categoryCount == 1){
				tagIndex = i + 1;
			}
			else {
				tagIndex = i;
			}
			view.setTag(tagIndex);
			imageView.setChecked(tagIndex == selectedIndex);
			
			view.setOnClickListener(new View.OnClickListener() {

				public void onClick(final View view) {
					if (activity.inputLocked) {
						return;
					}

					// keep the selected layout visible
					if (scrollView != null) {
						// viewRight is the gap between the entry's right edge and the screen's
						// right edge. With screenWidth 1080, scrollView left 0, view right 1050
						// and scrollX 0, viewRight is 30. An itemSize of 100 then scrolls right by
						// 70.
						int viewRight = screenWidth - scrollView.getLeft() -
								(view.getRight() - scrollView.getScrollX());
						if (viewRight < itemSize) {
							// the layout is too close to the right edge, scroll the list to bring it into view
							scrollView.smoothScrollBy(itemSize - viewRight, 0);
						} else {
							int viewLeft = view.getLeft() -
									scrollView.getScrollX();

							if (viewLeft < itemSize) {

								scrollView.smoothScrollBy(viewLeft - itemSize, 0);
							}
						}
					}

					// The tag was stored as an Integer by setTag(tagIndex) and is unboxed here.
					int newFlagCounter = (int) view.getTag();

					if (selectedIndex == newFlagCounter) {
						return;
					}
					// Order matters: the editor and pendingTransition are set before reloadEditor,
					// and the old entry is unchecked while selectedIndex still holds the previous
					// index.
					activity.editor.selectItem(newFlagCounter, false);

					activity.pendingTransition = true;
					activity.reloadEditor(false, false);

					View oldView = container.findViewWithTag(selectedIndex);
					if (oldView != null) {
						((LayoutImageView) oldView.findViewById(R.id.bt))
								.setChecked(false);
					}
					// Picking a layout clears the no-mask marker, because both share the single
					// selection.
					if (categoryCount == 1) {
						View noMaskView = container.findViewWithTag("noMask");
						if (noMaskView != null) {
							noMaskView.findViewById(R.id.gs).setVisibility(View.GONE);
						}
					}

					((LayoutImageView) view.findViewById(R.id.bt)).setChecked(true);

					// Updated last so the lookup of the previous entry above still finds it.
					selectedIndex = newFlagCounter;
				}
			});
			container.addView(view);
		}
		return layout;
	}

	public void setTitle(String title) {
	}

	public void setLocked(boolean locked){
	}
	public void updateRatioState(){
		// The old value is kept so the view is only restyled when the computed state really
		// changes.
		boolean ratioActiveBackup = ratioActive;
		// The flag starts true and the cases below can only clear it. For example, tempIndex 4
		// keeps it true only when EditState is locked and its mode is not 4, and tempIndex values
		// not listed leave it true.
		ratioActive = true;

		switch (ResourceConfig.tempIndex) {
			case 0:
				if (EditState.getInstance().getMode() == 4) {
					ratioActive = false;
				}
				break;
			case 4:
				if (EditState.getInstance().isLocked() && EditState.getInstance().getMode() != 4 ) {
				} else {
					ratioActive = false;
				}
				break;
			case 5:
				if (EditState.getInstance().getMode() == 4) {
					ratioActive = false;
				}
				break;
			case 9:
				ratioActive = false;
				break;
			case 10:
				if (EditState.getInstance().getMode() == 4) {
					ratioActive = false;
				}
				break;
		}

		if(ratioActiveBackup != ratioActive){
			// the ratio state changed
			View ratioView = container.findViewWithTag("ratio");

			if (ratioView!=null) {
				if (ratioActive) {
					((TextView) ratioView.findViewById(R.id.bv)).setTextColor(getResources().getColor(R.color.fy));
					// Alpha 0xFF draws the ratio icon fully opaque, and 50 dims it to match the
					// inactive text color.
					getResources().getDrawable(R.drawable.i9).setAlpha(0xFF);
				} else {
					((TextView) ratioView.findViewById(R.id.bv)).setTextColor(getResources().getColor(R.color.fz));
					getResources().getDrawable(R.drawable.i9).setAlpha(50);
				}
			}
		}
	}


}
