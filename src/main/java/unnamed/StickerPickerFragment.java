/*
 * Shows sticker packs as tabs above a grid of thumbnails. Each tab carries its pack index, a
 * four-column flag and a lock flag as view tags. onClick reads these tags and selectPack shows the
 * pack's view and hands its resource ids to PackAdapter. A locked pack reveals an unlock button
 * whose purchase runs through PurchaseHelper and is recorded in the unlock preferences. Sticker
 * taps reach the host through StickerListener with the pack and a running click count.
 * onCreateView restores the pack saved by onDestroyView, and onViewCreated clicks its tab.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import collage.maker.photoeditor.R;

import com.bumptech.glide.GenericRequestBuilder;

import com.lanlavo.base.AppHelper;

import java.util.Date;

public class StickerPickerFragment extends Fragment implements View.OnClickListener {
	private View[] packViews;
	/**
	 * Tab clicked by onViewCreated for the first selection; onCreateView never leaves it null.
	 */
	private View selectedView;
	
	/**
	 * Resource ids of the selected pack's stickers; null until a pack is chosen, which makes the
	 * grid empty.
	 */
	private int[] packIndexes;
	private PackAdapter adapter;
	/**
	 * Counts sticker taps for the life of this fragment instance; onDestroyView does not reset it.
	 */
	private int clickCount;
	private PurchaseHelper purchaseHelper;

	/**
	 * Created once per view and swapped by setGridMode: six columns for packs 0 and 1, four for
	 * packs 2 to 10.
	 */
	private StaggeredGridLayoutManager sixColumnLayout;
	private StaggeredGridLayoutManager fourColumnLayout;

	private View unlockButton;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View vw = inflater.inflate(R.layout.bj, container, false);
		// Defaults to pack 1; a saved index outside packNames falls back to pack 3 or pack 1
		// depending on the current year.
		int selectedIndex = PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext()).getInt("stickerLastIndex", 1);
		if(selectedIndex < 0 || selectedIndex >= ResourceConfig.packNames.length) {
			int currentYear = new Date().getYear() + 1900;
			if(currentYear < 2019) {
				selectedIndex = 3;
			} else {
				selectedIndex = 1;
			}
		}
		View v1 = vw.findViewById(R.id.nr);
		View v2 = vw.findViewById(R.id.nz);
		packViews = new View[ResourceConfig.packNames.length];
		packViews[0] = vw.findViewById(R.id.ny);
		
		boolean unlocked;
		// R.id.ox holds the pack index that onClick passes to selectPack; tabs 0 and 1 get no grid
		// or lock tag, so they use six columns and never show the unlock button.
		v1.setTag(R.id.ox, 0);
		packViews[1] = vw.findViewById(R.id.o0);
		v2.setTag(R.id.ox, 1);
		v1.setOnClickListener(this);
		v2.setOnClickListener(this);
		
		if (selectedIndex == 0) {
			selectedView = v1;
		} else if (selectedIndex == 1) {
			selectedView = v2;
		}
		
		// The lock tag is fixed when the view is built; onClick checks isUnlocked again, so a pack
		// bought since then shows no unlock button.
		unlocked = isUnlocked(2);		
		v1 = vw.findViewById(R.id.o1);
		packViews[2] = vw.findViewById(R.id.o2);
		v1.setTag(R.id.ox, 2);
		v1.setTag(R.id.oy, true);
		v1.setTag(R.id.os, !unlocked);
		v1.setOnClickListener(this);
		if (selectedIndex == 2) {
			selectedView = v1;			
		}
		
		unlocked = isUnlocked(3);
		v1 = vw.findViewById(R.id.o3);
		packViews[3] = vw.findViewById(R.id.o4);
		v1.setTag(R.id.ox, 3);
		v1.setTag(R.id.oy, true);
		v1.setTag(R.id.os, !unlocked);
		v1.setOnClickListener(this);
		if (selectedIndex == 3) {
			selectedView = v1;			
		}
		
		unlocked = isUnlocked(4);
		v1 = vw.findViewById(R.id.o5);
		packViews[4] = vw.findViewById(R.id.o6);
		v1.setTag(R.id.ox, 4);
		v1.setTag(R.id.oy, true);
		v1.setTag(R.id.os, !unlocked);
		v1.setOnClickListener(this);
		if (selectedIndex == 4) {
			selectedView = v1;			
		}
		
		unlocked = isUnlocked(5);
		v1 = vw.findViewById(R.id.o9);
		packViews[5] = vw.findViewById(R.id.o_);
		v1.setTag(R.id.ox, 5);
		v1.setTag(R.id.oy, true);
		v1.setTag(R.id.os, !unlocked);
		v1.setOnClickListener(this);
		if (selectedIndex == 5) {
			selectedView = v1;			
		}
		
		unlocked = isUnlocked(6);
		v1 = vw.findViewById(R.id.o7);
		packViews[6] = vw.findViewById(R.id.o8);
		v1.setTag(R.id.ox, 6);
		v1.setTag(R.id.oy, true);
		v1.setTag(R.id.os, !unlocked);
		v1.setOnClickListener(this);
		if (selectedIndex == 6) {
			selectedView = v1;			
		}
		
		unlocked = isUnlocked(7);
		v1 = vw.findViewById(R.id.oa);
		packViews[7] = vw.findViewById(R.id.ob);
		v1.setTag(R.id.ox, 7);
		v1.setTag(R.id.oy, true);
		v1.setTag(R.id.os, !unlocked);
		v1.setOnClickListener(this);
		if (selectedIndex == 7) {
			selectedView = v1;			
		}

		unlocked = isUnlocked(8);
		v1 = vw.findViewById(R.id.ns);
		packViews[8] = vw.findViewById(R.id.nt);
		v1.setTag(R.id.ox, 8);
		v1.setTag(R.id.oy, true);
		v1.setTag(R.id.os, !unlocked);
		v1.setOnClickListener(this);
		if (selectedIndex == 8) {
			selectedView = v1;			
		}

		unlocked = isUnlocked(9);
		v1 = vw.findViewById(R.id.nu);
		packViews[9] = vw.findViewById(R.id.nv);
		v1.setTag(R.id.ox, 9);
		v1.setTag(R.id.oy, true);
		v1.setTag(R.id.os, !unlocked);
		v1.setOnClickListener(this);
		if (selectedIndex == 9) {
			selectedView = v1;			
		}

		unlocked = isUnlocked(10);
		v1 = vw.findViewById(R.id.nw);
		packViews[10] = vw.findViewById(R.id.nx);
		v1.setTag(R.id.ox, 10);
		v1.setTag(R.id.oy, true);
		v1.setTag(R.id.os, !unlocked);
		// Show the marker on this pack until it has been clicked once.
		if (!PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext()).getBoolean("packBirthdayClicked", false)) {
			View vt = v1.findViewById(R.id.jk);
			if (vt != null) {
				vt.setVisibility(View.VISIBLE);
				// Trigger setting clicked flag when this pack is selected.
				v1.setTag(R.id.or, true);
				vt.setTag(R.id.oz, "packBirthdayClicked");
			}
		}
		v1.setOnClickListener(this);
		if (selectedIndex == 10) {
			selectedView = v1;			
		}

		// The unlock button gets a listener and a pack index only while a locked pack is selected.
		unlockButton = vw.findViewById(R.id.qq);
		vw.findViewById(R.id.ee).setOnClickListener(this);
		vw.findViewById(R.id.b7).setOnClickListener(this);

		// Its cell sizes read the fragment's resources when it is built, so it is created here
		// while the fragment is attached.
		adapter = new PackAdapter();
		recycler = (RecyclerView) vw.findViewById(R.id.od);
		sixColumnLayout = new StaggeredGridLayoutManager(6, RecyclerView.VERTICAL);
		fourColumnLayout = new StaggeredGridLayoutManager(4, RecyclerView.VERTICAL);
		
		// An in-range saved index above 10 matches no tab, so pack 1 is used; v2 still holds that
		// tab because only v1 was reused.
		if (selectedView == null) {
			selectedView = v2;
		}
		
		purchaseHelper = new PurchaseHelper(getActivity(), null, "Sticker");
		
		return vw;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Clicking the remembered tab applies the first selection through the same path as a user
		// tap.
		onClick(selectedView);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		packViews = null;
		selectedView = null;
		recycler = null;
		// Saves the pack last passed to selectPack, which the next onCreateView reads back.
		PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext()).edit()
				.putInt("stickerLastIndex", adapter.selectedIndex)
				.apply();
		if (purchaseHelper != null) {
			purchaseHelper.release();
			purchaseHelper = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (purchaseHelper != null) {
			purchaseHelper.pause();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (purchaseHelper != null) {
			purchaseHelper.resume();
		}
	}

	private boolean isUnlocked(final int index) {
		// FlagStore.isEnabled() unlocks every pack; otherwise each pack's flag in the unlock
		// preferences, keyed by its name, defaults to locked.
		return FlagStore.isEnabled() || AppHelper.getContext().getSharedPreferences("unlock", Context.MODE_PRIVATE).getBoolean(ResourceConfig.packNames[index], false);
	}
	@Override
	public void onClick(final View view) {
		// The unlock button also carries a pack index under R.id.ox, so its id is checked first or
		// it would be handled as a tab.
		if (view.getId() == R.id.qq) {
			final Integer packIndex = (Integer) view.getTag(R.id.ox);
			if(packIndex != null) {
				PageLogger.logError("Sticker", "Unlock/" + ResourceConfig.packNames[packIndex]);
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setMessage(R.string.h3);
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						PageLogger.logError("Sticker", "Unlock/" + ResourceConfig.packNames[packIndex] + "/OK");
						dialogInterface.dismiss();
						if (purchaseHelper != null) {
							purchaseHelper.setSuccessCallback(new PurchaseHelper.Callback() {
								// Stores the pack's unlock flag and hides view, which here is the
								// unlock button.
								@Override
								public void onSuccess() {
									AppHelper.getContext().getSharedPreferences("unlock", Context.MODE_PRIVATE)
											.edit()
											.putBoolean(ResourceConfig.packNames[packIndex], true)
											.apply();
									view.setVisibility(View.GONE);
								}
							});
							// The purchase starts only after the dialog closes, and not at all
							// once onDestroyView has released the helper.
							purchaseHelper.launchPurchase();
						}
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						PageLogger.logError("Sticker", "Unlock/" + ResourceConfig.packNames[packIndex] + "/Cancel");
						dialogInterface.dismiss();
					}
				});
				builder.show();
			}
		} else {
			final Integer packIndex = (Integer) view.getTag(R.id.ox);
			if(packIndex != null) {
				PageLogger.logError("Sticker", ResourceConfig.packNames[packIndex]);
				// Only tab 10 gets this tag, and only while its marker shows. The click hides the
				// marker and saves the preference key stored on it, so the marker stays hidden
				// afterwards.
				if (Boolean.TRUE.equals(view.getTag(R.id.or))) {
					View tagView = view.findViewById(R.id.jk);
					if (tagView != null) {
						tagView.setVisibility(View.GONE);
					}
					String pref = (String)tagView.getTag(R.id.oz);
					if(pref != null) {
						PreferenceManager.getDefaultSharedPreferences(AppHelper.getContext())
								.edit()
								.putBoolean(pref, true)
								.apply();

					}
				}
				boolean gridMode =  Boolean.TRUE.equals(view.getTag(R.id.oy));
				selectPack(packIndex, gridMode);
				if (Boolean.TRUE.equals(view.getTag(R.id.os)) && !isUnlocked(packIndex) && unlockButton != null) {
					unlockButton.setOnClickListener(this);
					unlockButton.setTag(R.id.ox, packIndex);
					unlockButton.setVisibility(View.VISIBLE);
				} else if (unlockButton != null) {
					unlockButton.setOnClickListener(null);
					unlockButton.setTag(R.id.ox, null);
					unlockButton.setVisibility(View.GONE);
				}
			} else if (view.getId() == R.id.ee) {
				PageLogger.logError("Sticker", "Ok");
				StickerListener listener = this.listener;
				if (listener != null) {
					listener.onOkClicked();
				}
			} else if (view.getId() == R.id.b7) {
				PageLogger.logError("Sticker", "AddImg");
				StickerListener listener = this.listener;
				if (listener != null) {
					listener.onAddImage();
				}
			}
		}
	}

	private RecyclerView recycler;
	
	public interface StickerListener {
		void onStickerSelected(int resId, int kind, int index, int clickCount);
		void onOkClicked();
		void onAddImage();
	}
	private class PackAdapter extends RecyclerView.Adapter<StickerViewHolder> implements View.OnClickListener {
		private int selectedIndex;
		private boolean fourColumn;
		/**
		 * Square cell side: screen width minus R.dimen.k0 twice per column, divided by the
		 * columns. At 1080 pixels with k0 of 4, six columns give 172 and four give 262.
		 */
		private int sixColumnSize = (int)((AppHelper.getContext().getResources().getDisplayMetrics().widthPixels - 
				StickerPickerFragment.this.getResources().getDimension(R.dimen.k0) * 2 * 6) / 6);
		private int fourColumnSize = (int)((AppHelper.getContext().getResources().getDisplayMetrics().widthPixels - 
				StickerPickerFragment.this.getResources().getDimension(R.dimen.k0) * 2 * 4) / 4);

		/**
		 * The layout manager, and with it the adapter, is set again only when the column count
		 * changes.
		 */
		private void setGridMode(boolean fourColumn) {
			this.fourColumn = fourColumn;
			if (recycler != null) {
				StaggeredGridLayoutManager newLayout = fourColumn ? fourColumnLayout : sixColumnLayout;
				if (recycler.getLayoutManager() != newLayout) {
					recycler.setLayoutManager(newLayout);
					recycler.setAdapter(this);
				}
			}
		}

		@Override
		public StickerViewHolder onCreateViewHolder(ViewGroup vp, int position) {
			View vw = LayoutInflater.from(vp.getContext()).inflate(R.layout.bi, vp, false);
			StickerViewHolder result = new StickerViewHolder(vw);
			ViewGroup.LayoutParams params = result.thumbnail.getLayoutParams();
			int dim = fourColumn ? fourColumnSize : sixColumnSize;
			params.height = dim;
			params.width = dim;
			return result;
		}

		@Override
		public int getItemCount() {
			return packIndexes == null ? 0 : packIndexes.length;
		}

		@Override
		public void onBindViewHolder(StickerViewHolder holder, int position) {
			GenericRequestBuilder request = FragmentScopes.forFragment(StickerPickerFragment.this)
					.load(packIndexes[position]);
			request.dontAnimate();
			request.into(holder.thumbnail);
			// Position and pack index ride on the item view so the one shared listener can build
			// the callback.
			holder.itemRoot.setTag(R.id.ox, position);
			holder.itemRoot.setTag(R.id.ow, selectedIndex);
			holder.itemRoot.setOnClickListener(this);
		}

		@Override
		public void onClick(View view) {
			if (listener != null) {
				Integer index = (Integer) view.getTag(R.id.ox);
				if (index != null) {
					// clickCount is incremented before the call, so the first tap reports 1.
					listener.onStickerSelected(
						packIndexes[index]
						, (Integer) view.getTag(R.id.ow)
						, index
						, ++clickCount);
				}
			}
		}
	}
	
	private class StickerViewHolder extends RecyclerView.ViewHolder {
		private final View itemRoot;
		private final ImageView thumbnail;
		
		public StickerViewHolder(View itemView) {
			super(itemView);
			itemRoot = itemView;
			thumbnail = (ImageView) itemView.findViewById(R.id.q6);
		}		
	}
	
	private StickerListener listener;
	
	private void selectPack(int index, boolean gridMode) {
		if (packViews == null) {
			return;
		}
		for (int i = 0; i < packViews.length; i++) {
			packViews[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
		}
		// selectedIndex is set here so onDestroyView can save it and items bound from now on
		// report this pack.
		packIndexes = ResourceConfig.resourceIds[index];
		adapter.selectedIndex = index;
		// Grid mode is applied before the change notice so the refresh happens under the new
		// column count.
		adapter.setGridMode(gridMode);
		adapter.notifyDataSetChanged();
		
	}
	
	@Override
	public void onAttach(Context context) {		
		super.onAttach(context);
		// The host gets sticker, ok and add-image events only if it implements StickerListener.
		if (context instanceof StickerListener) {
			listener = (StickerListener) context;
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		this.listener = null;		
	}
}
