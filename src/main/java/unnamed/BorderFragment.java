/*
 * Builds an adjust panel whose seekbars read and write the shared EditState singleton.
 * onCreateView derives the tool flags and maxValue from ResourceConfig.tempIndex and the EditState
 * mode, maps state to bar positions before any listener is attached, then wires listeners that map
 * positions back, send onModeChanged(1) to the host's editor while dragging and onModeChanged(2)
 * on release, and store values in the activity's preferences. The reset button runs applyDefaults,
 * which restores baselines and re-syncs the bars. onAttach must run before onCreateView, since
 * prefs, the editor and inputLocked all come from the stored activity.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.activities.CollageActivity;

/**
 * Adjust panel with up to three seekbars that edit the scale, spacing and contrast of EditState;
 * which bars show and their ranges depend on ResourceConfig.tempIndex.
 */
public class BorderFragment extends Fragment {

	/**
	 * Set in onAttach; the listeners and applyDefaults dereference it and its editor, most of them
	 * without a null check.
	 */
	private CollageActivity activity;

	/**
	 * Written by syncSeekBars and by each listener when input is not locked.
	 */
	private int bar0Progress;
	private int bar1Progress;
	private int bar2Progress;

	/* prefs for persisting adjust values */
	SharedPreferences prefs;
	/**
	 * Created in onCreateView, so saveFloat and applyDefaults need the view to have been built
	 * first.
	 */
	SharedPreferences.Editor prefsEditor;
	/**
	 * The scale and spacing bars top out at maxValue / 2 at progress 100.
	 */
	private float maxValue;
	/**
	 * Text, sticker and initial-state flags are set once in onCreateView from the tool; any of
	 * them stops the per-bar values from being recorded for saving.
	 */
	private boolean isTextMode;
	private boolean isStickerMode;
	/**
	 * changed drives the reset button's enabled state and alpha.
	 */
	private boolean changed;
	private boolean isInitialState;

	/**
	 * -22 means no value was recorded; saveFloat skips it, so releasing a bar that never recorded
	 * a value writes nothing.
	 */
	private float savedBar1Value = -22.0f;
	private float savedBar0Value = -22.0f;
	private float savedBar2Value = -22.0f;

	private View rootView;
	private View resetButton;

	/* true when the current values differ from the defaults of the tool */
	private boolean isAtDefault() {
		// Tool 0 is compared with 0.64/0.64/0 and tools 5, 6, 9 and 10 with zero, each within a
		// small tolerance; any other tool reports false, so reset starts disabled.
		switch (ResourceConfig.tempIndex) {
		case 0:
		{
			// Scale and spacing use a 0.01 tolerance and contrast 0.1; tools 5, 6, 9 and 10 use
			// 0.05 for both of their values.
			boolean spacingDrift = Math.abs(EditState.getInstance().getSpacing() - 0.64f) > 0.01;
			boolean scaleDrift = Math.abs(EditState.getInstance().getScale() - 0.64f) > 0.01;
			boolean offsetDrift = Math.abs(EditState.getInstance().getContrast() - 0.0f) > 0.1;
			return spacingDrift || scaleDrift || offsetDrift;
		}
		case 5:
		case 6:
		case 9:
		case 10:
		{
			boolean offsetDrift = Math.abs(EditState.getInstance().getContrast() - 0.0f) > 0.05;
			boolean scaleDrift = Math.abs(EditState.getInstance().getScale() - 0.0f) > 0.05;
			return offsetDrift || scaleDrift;
		}
		default:
			return false;
		}
	}

	/**
	 * True only for tool 5 while EditState is in mode 1.
	 */
	private boolean isSpecialMode() {
		if (ResourceConfig.tempIndex == 5) {
			int mode = EditState.getInstance().getMode();
			if (mode == 1) {
				return true;
			}
		}
		return false;
	}

	/* reset button click handler: reset to defaults */
	private void onResetClick(View view) {
		// applyDefaults dereferences activity.editor, so nothing runs while detached or finishing.
		if (activity == null) {
			return;
		}
		if (!activity.isFinishing()) {
			applyDefaults();
		}
	}

	/* enable/disable reset button based on whether values changed */
	private void updateResetButton() {
		if (resetButton != null) {
			resetButton.setEnabled(changed);
			// Half alpha marks the disabled state.
			resetButton.setAlpha(changed ? 1.0f : 0.5f);
		}
	}

	/* sync seekbar progress to match edit state values */
	private void syncSeekBars(SeekBar bar0, SeekBar bar1, SeekBar bar2) {
		// Progress 0..50 maps linearly to values 0..1.5, and 50..100 to 1.5..maxValue/2; e.g.
		// maxValue 80 and scale 20.75 give 50 + 50 * 19.25 / 38.5 = 75.
		if (bar0 != null && bar1 != null) {
			// Clamp before mapping so the progress never goes past 100.
			if (EditState.getInstance().getScale() > maxValue / 2.0f) {
				// Clamping writes back to EditState, so opening the panel can change scale or
				// spacing.
				EditState.getInstance().setScale(maxValue / 2.0f);
			}
			if (EditState.getInstance().getSpacing() > maxValue / 2.0f) {
				EditState.getInstance().setSpacing(maxValue / 2.0f);
			}
			// Example below the knee: scale 0.75 gives 50 * 0.5 = 25.
			if (EditState.getInstance().getScale() <= 1.5f) {
				float scaleRatio = EditState.getInstance().getScale() / 1.5f;
				bar0.setProgress((int) (50.0f * scaleRatio));
			} else {
				float scaleOverhead = maxValue / 2.0f - 1.5f;
				float scaleRatio = (EditState.getInstance().getScale() - 1.5f) / scaleOverhead;
				bar0.setProgress((int) (50.0f + 50.0f * scaleRatio));
			}
			if (EditState.getInstance().getSpacing() <= 1.5f) {
				float spacingRatio = EditState.getInstance().getSpacing() / 1.5f;
				bar1.setProgress((int) (50.0f * spacingRatio));
			} else {
				float spacingOverhead = maxValue / 2.0f - 1.5f;
				float spacingRatio = (EditState.getInstance().getSpacing() - 1.5f) / spacingOverhead;
				bar1.setProgress((int) (50.0f + 50.0f * spacingRatio));
			}
			// Only the plain tool persists values; text, sticker and initial-state panels leave
			// the stored prefs alone.
			if (!isTextMode && !isStickerMode && !isInitialState) {
				// Stores the clamped values, so a scale above maxValue / 2 is saved as maxValue /
				// 2.
				saveFloat("KGny5FJI", EditState.getInstance().getScale());
				saveFloat("00xNH0oR", EditState.getInstance().getSpacing());
			}
			// The last accepted progress lets the listeners snap back while input is locked.
			bar0Progress = bar0.getProgress();
			bar1Progress = bar1.getProgress();
		}
		if (bar2 != null && activity != null && activity.editor != null
				&& activity.editor.container != null) {
			int containerWidth = activity.editor.container.getLayoutParams().width;
			int containerHeight = activity.editor.container.getLayoutParams().height;
			float minDimension = containerWidth;
			// minDimension is the shorter of the container's layout width and height.
			if (containerWidth > containerHeight) {
				minDimension = containerHeight;
			}
			// A full bar (100) is half of zoom * shorter container side / 100; e.g. zoom 1 and
			// side 800 give offsetMax 8, so contrast 2 shows as 50.
			float offsetMax = (EditState.getInstance().getZoom() * minDimension) / 100.0f;
			int offsetProgress;
			// Tool 6 shows the raw contrast as progress.
			if (ResourceConfig.tempIndex == 6) {
				// The cast truncates, so contrast 12.7 shows as 12.
				offsetProgress = (int) EditState.getInstance().getContrast();
			} else {
				offsetProgress = (int) ((EditState.getInstance().getContrast() / offsetMax) * 200.0f);
				// Out-of-range contrast is pulled back to the bar's maximum.
				if (offsetProgress > 100.0f) {
					// The contrast written back is offsetMax / 2, the value that progress 100
					// stands for.
					EditState.getInstance().setContrast(offsetMax / 2.0f);
					offsetProgress = 100;
				}
			}
			bar2.setProgress(offsetProgress);
			// Contrast is saved under a different rule than scale and spacing: only in mode 0 and
			// outside sticker mode, even for text or initial-state panels.
			if (EditState.getInstance().getMode() == 0 && !isStickerMode) {
				saveFloat("ZYTE4Nms", EditState.getInstance().getContrast());
			}
			// Reads back the progress actually set, so a value outside the bar's range is stored
			// as the bar clamped it.
			bar2Progress = bar2.getProgress();
		}
	}

	/* reset to defaults for each tool type */
	private void applyDefaults() {
		// In initial state the values saved in EditState come back; otherwise fixed baselines
		// apply, with scale 1.45 when a shape is selected.
		switch (ResourceConfig.tempIndex) {
		case 0:
			// isInitialState is set only in onCreateView when EditState is in mode 4.
			if (isInitialState) {
				EditState.getInstance().setScale(EditState.getInstance().getSavedScale());
				EditState.getInstance().setSpacing(EditState.getInstance().getSavedSpacing());
				EditState.getInstance().setContrast(EditState.getInstance().getSavedContrast());
			} else {
				// Reads activity.editor without a null check, so reset needs the editor to exist.
				boolean isDefaultShape = activity.editor.shapeIndex == 0;
				if (!isDefaultShape) {
					EditState.getInstance().setScale(1.45f);
				} else {
					EditState.getInstance().setScale(0.64f);
				}
				EditState.getInstance().setSpacing(0.64f);
				EditState.getInstance().setContrast(0.0f);
			}
			if (!isSpecialMode()) {
				// The prefs get the plain baselines, even when initial state restored the saved
				// values into EditState.
				prefsEditor.putFloat("KGny5FJI", 0.64f);
				prefsEditor.putFloat("00xNH0oR", 0.64f);
				prefsEditor.putFloat("ZYTE4Nms", 0.0f);
				prefsEditor.apply();
			}
			break;
		// Tool 4 restores or zeroes the values but writes nothing to the prefs.
		case 4:
			if (isInitialState) {
				EditState.getInstance().setScale(EditState.getInstance().getSavedScale());
				EditState.getInstance().setSpacing(EditState.getInstance().getSavedSpacing());
				EditState.getInstance().setContrast(EditState.getInstance().getSavedContrast());
			} else {
				EditState.getInstance().setScale(0.0f);
				EditState.getInstance().setSpacing(0.0f);
				EditState.getInstance().setContrast(0.0f);
			}
			break;
		case 5:
		case 6:
		case 9:
		case 10:
			// With no shape selected only scale and contrast are zeroed; spacing keeps its current
			// value.
			boolean noShape = activity.editor.shapeIndex == 0;
			if (!noShape) {
				EditState.getInstance().setScale(1.45f);
				EditState.getInstance().setSpacing(0.64f);
			} else {
				EditState.getInstance().setScale(0.0f);
			}
			EditState.getInstance().setContrast(0.0f);
			break;
		}
		// Re-syncing the bars may persist the new values again, and mode 2 tells the editor to
		// commit them.
		refreshSeekBars();
		activity.editor.onModeChanged(2);
		// setProgress in refreshSeekBars can fire the attached listeners, which set changed to
		// true and write the progress back to EditState; clearing it afterwards leaves the reset
		// button disabled.
		changed = false;
		updateResetButton();
	}

	/* save float to shared preferences, -22 = skip */
	private void saveFloat(String key, float value) {
		// An exact compare is fine, since the sentinel is only ever assigned, never computed.
		if (value == -22.0f) {
			return; /* skip saving */
		}
		// apply() queues the write and returns at once, and it also commits any other pending
		// edits on the shared editor.
		prefsEditor.putFloat(key, value).apply();
	}

	/* lay the children out horizontally with equal weights */
	private static void distributeWeights(LinearLayout layout) {
		// Zero width with weight 1 makes the children share the row equally.
		layout.setOrientation(LinearLayout.HORIZONTAL);
		int childCount = layout.getChildCount();
		for (int i = 0; i < childCount; i++) {
			LinearLayout.LayoutParams params =
				(LinearLayout.LayoutParams) layout.getChildAt(i).getLayoutParams();
			params.weight = 1.0f;
			params.width = 0;
			// Vertical margins are cleared so the children line up in the row.
			params.bottomMargin = 0;
			params.topMargin = 0;
		}
		layout.invalidate();
	}

	/* re-sync seekbars with the current edit state */
	public void refreshSeekBars() {
		// No-op until onCreateView has built the view.
		if (rootView == null) {
			return;
		}
		// Bars are looked up again from rootView on each call rather than cached.
		SeekBar bar0 = (SeekBar) rootView.findViewById(R.id.jy);
		SeekBar bar1 = (SeekBar) rootView.findViewById(R.id.hf);
		SeekBar bar2 = (SeekBar) rootView.findViewById(R.id.eq);
		syncSeekBars(bar0, bar1, bar2);
	}

	@Override
	public void onAttach(Activity activity) {
		// The host must be a CollageActivity; any other activity throws ClassCastException here.
		this.activity = (CollageActivity) activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching; the fragment manager adds the returned view to container.
		rootView = inflater.inflate(R.layout.a_, container, false);
		View panel = rootView.findViewById(R.id.c1);

		// getPreferences gives a private file tied to the activity class, so these values are
		// shared with any other code using that activity's preferences.
		prefs = activity.getPreferences(Activity.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		// Zoom is the default range; text tools below override it with 80 or 60.
		maxValue = EditState.getInstance().getZoom();
		isTextMode = false;
		isStickerMode = false;

		// Mode 4 puts tools 0, 4, 5, 9 and 10 into initial state, which hides bars and restores
		// saved values on reset.
		switch (ResourceConfig.tempIndex) {
		case 0:
			if (EditState.getInstance().getMode() == 4) {
				isInitialState = true;
			}
			break;
		case 4:
			// Tool 4 is always a sticker panel; it also becomes a text panel with range 80 when
			// EditState is flipped and has exactly one layer.
			isStickerMode = true;
			if (EditState.getInstance().getMode() == 4) {
				isInitialState = true;
			}
			if (EditState.getInstance().isFlipped()) {
				int layoutCount = EditState.getInstance().getLayers().length;
				if (layoutCount == 1) {
					isTextMode = true;
					maxValue = 80.0f;
				}
			}
			break;
		// Tools 5, 9 and 10 use the text range of 80; tool 6 uses 60 and never enters initial
		// state here.
		case 5:
		case 9:
		case 10:
			isTextMode = true;
			if (EditState.getInstance().getMode() == 4) {
				isInitialState = true;
			}
			maxValue = 80.0f;
			break;
		case 6:
			Drawable cancelIcon = getResources().getDrawable(R.drawable.jb);
			cancelIcon.setAlpha(255);
			isTextMode = true;
			maxValue = 60.0f;
			break;
		}

		resetButton = rootView.findViewById(R.id.ku);
		resetButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onResetClick(view);
			}
		});
		// Reset is enabled only if the values are already off their baseline when the panel opens.
		changed = isAtDefault();
		updateResetButton();

		/* consume clicks on panel background */
		if (panel != null) {
			// An empty listener makes the panel clickable, so taps on its background stop there.
			panel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
		}

		final TextView valueLabel = (TextView) rootView.findViewById(R.id.ll);
		final SeekBar bar0 = (SeekBar) rootView.findViewById(R.id.jy);
		final SeekBar bar1 = (SeekBar) rootView.findViewById(R.id.hf);
		final SeekBar bar2 = (SeekBar) rootView.findViewById(R.id.eq);
		// Runs before any listener is set, so these setProgress calls do not write back to
		// EditState.
		syncSeekBars(bar0, bar1, bar2);

		// The view ep is shown here and hidden again below when the panel is both initial-state
		// and text.
		rootView.findViewById(R.id.ep).setVisibility(View.VISIBLE);

		/* scale seekbar */
		bar0.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// changed is set further down even when input is locked and the bar snaps back.
				valueLabel.setText("" + progress);
				// While input is locked, any progress other than the stored one is undone, and
				// that setProgress calls this listener again with the stored value.
				if (activity.inputLocked) {
					if (progress != bar0Progress) {
						seekBar.setProgress(bar0Progress);
					}
				} else {
					float scaleValue;
					// Inverse of the mapping in syncSeekBars; e.g. progress 75 with maxValue 80
					// gives 1.5 + 38.5 * 0.5 = 20.75.
					if (progress > 50) {
						float overhead = maxValue / 2.0f - 1.5f;
						float ratio = (progress - 50) / 50.0f;
						scaleValue = 1.5f + overhead * ratio;
					} else {
						float ratio = progress / 50.0f;
						scaleValue = 1.5f * ratio;
					}
					EditState.getInstance().setScale(scaleValue);
					// Only the scale bar calls prepare after writing its value.
					EditState.getInstance().prepare();
					// Recording the accepted progress keeps the snap-back target current.
					bar0Progress = progress;
					// Outside the plain tool the value stays at -22, so the save on release is
					// skipped.
					if (!isTextMode && !isStickerMode && !isInitialState) {
						savedBar0Value = scaleValue;
					}
					if (activity.editor != null) {
						// Mode 1 is sent on every accepted change, and only if the editor exists.
						activity.editor.onModeChanged(1);
					}
				}
				changed = true;
				updateResetButton();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				valueLabel.setText("" + seekBar.getProgress());
				valueLabel.setVisibility(View.VISIBLE);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				valueLabel.setVisibility(View.INVISIBLE);
				// Releasing the bar marks the state busy, stores the value and asks the editor for
				// mode 2, while dragging only sends mode 1.
				EditState.getInstance().setBusy(true);
				// Saves nothing when no value was recorded since the panel opened, because
				// savedBar0Value is then still -22.
				saveFloat("KGny5FJI", savedBar0Value);
				activity.editor.onModeChanged(2);
			}
		});

		/* spacing seekbar */
		if (isTextMode || isInitialState) {
			// In text or initial state the view hd is hidden and bar1 gets no listener, so its
			// progress never reaches EditState.
			rootView.findViewById(R.id.hd).setVisibility(View.GONE);
			float screenWidth = DisplayUtils.getScreenWidthDp(getContext());
			// Screens at least 380 dp wide spread the remaining panel children across one row.
			if (screenWidth >= 380.0f) {
				distributeWeights((LinearLayout) panel);
			}
		} else {
			bar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					valueLabel.setText("" + progress);
					// Same lock handling and mapping as the scale bar, without the prepare call.
					if (activity.inputLocked) {
						if (progress != bar1Progress) {
							seekBar.setProgress(bar1Progress);
						}
					} else {
						float spacingValue;
						if (progress > 50) {
							float overhead = maxValue / 2.0f - 1.5f;
							float ratio = (progress - 50) / 50.0f;
							spacingValue = 1.5f + overhead * ratio;
						} else {
							float ratio = progress / 50.0f;
							spacingValue = 1.5f * ratio;
						}
						// Keeps the spacing value from going negative.
						if (spacingValue <= 0.0f) {
							spacingValue = 0.0f;
						}
						EditState.getInstance().setSpacing(spacingValue);
						bar1Progress = progress;
						if (!isTextMode && !isStickerMode && !isInitialState) {
							savedBar1Value = spacingValue;
						}
						if (activity.editor != null) {
							activity.editor.onModeChanged(1);
						}
					}
					changed = true;
					updateResetButton();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					valueLabel.setText("" + seekBar.getProgress());
					valueLabel.setVisibility(View.VISIBLE);
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					valueLabel.setVisibility(View.INVISIBLE);
					EditState.getInstance().setBusy(true);
					// Skipped when nothing was recorded, as for the scale bar.
					saveFloat("00xNH0oR", savedBar1Value);
					activity.editor.onModeChanged(2);
				}
			});
		}

		/* contrast/offset seekbar */
		if (isInitialState && isTextMode) {
			// Initial state together with text mode hides ep, and bar2 then has no listener.
			rootView.findViewById(R.id.ep).setVisibility(View.GONE);
		} else {
			bar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					valueLabel.setText("" + progress);
					if (activity.inputLocked) {
						if (progress != bar2Progress) {
							seekBar.setProgress(bar2Progress);
						}
					} else {
						// Unlike syncSeekBars, this reads the editor and container without null
						// checks, so they must exist while the bar is dragged.
						int containerWidth = activity.editor.container.getLayoutParams().width;
						int containerHeight = activity.editor.container.getLayoutParams().height;
						float minDimension = containerWidth;
						if (containerWidth > containerHeight) {
							minDimension = containerHeight;
						}
						float offsetValue = 0.0f;
						if (ResourceConfig.tempIndex == 6) {
							// Tool 6 stores the raw progress as contrast, matching the raw display
							// in syncSeekBars.
							EditState.getInstance().setContrast(progress);
						} else {
							// Progress 100 gives half of zoom * shorter side / 100, matching the
							// scale used in syncSeekBars.
							float range = (EditState.getInstance().getZoom() * minDimension) / 200.0f;
							offsetValue = (progress / 100.0f) * range;
							EditState.getInstance().setContrast(offsetValue);
						}
						bar2Progress = progress;
						if (!isTextMode && !isStickerMode && !isInitialState) {
							savedBar2Value = offsetValue;
						}
						if (activity.editor != null) {
							activity.editor.onModeChanged(1);
						}
					}
					changed = true;
					updateResetButton();
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					valueLabel.setText("" + seekBar.getProgress());
					valueLabel.setVisibility(View.VISIBLE);
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					valueLabel.setVisibility(View.INVISIBLE);
					// Busy is set on every release, even when nothing is saved.
					EditState.getInstance().setBusy(true);
					saveFloat("ZYTE4Nms", savedBar2Value);
					activity.editor.onModeChanged(2);
				}
			});
		}

		/* layout adjustments for initial text mode */
		float density = activity.getResources().getDisplayMetrics().density;
		// Margins are in dp; density 2 gives 20, 30, 10 and 30 pixels.
		switch (ResourceConfig.tempIndex) {
		case 5:
		case 9:
		case 10:
			if (isInitialState) {
				// Only tools 5, 9 and 10 in initial state get these margins; jw must have
				// LinearLayout params or the cast throws.
				ViewGroup contentPanel = (ViewGroup) rootView.findViewById(R.id.jw);
				LinearLayout.LayoutParams params =
					(LinearLayout.LayoutParams) contentPanel.getLayoutParams();
				int sideMargin = (int) (10.0f * density);
				int topMargin = (int) (15.0f * density);
				int rightMargin = (int) (density * 5.0f);
				int bottomMargin = (int) (15.0f * density);
				params.setMargins(sideMargin, topMargin, rightMargin, bottomMargin);
				contentPanel.setLayoutParams(params);
			}
			break;
		}

		// Once rootView is set, refreshSeekBars stops being a no-op.
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
}
