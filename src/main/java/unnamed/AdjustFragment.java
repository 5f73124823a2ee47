/*
 * Hosts a panel of sliders and a horizontal row of color swatches that edit the selected
 * TextSticker on the CollageActivity photo view. The int mode from the arguments picks the layer:
 * 0 is text color, 1 is fill with outline width, and 2 is shadow with radius and offset. Each
 * slider change is converted to a float, pushed straight to the sticker and followed by an
 * invalidate of the photo view. The converted value is written to the package-named
 * SharedPreferences only when a drag ends, or directly by the reset and swatch click handlers.
 * onAttach must run before the view is built, since every getter and setter goes through the
 * activity reference and the preferences.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;

import collage.maker.photoeditor.R;

import com.lanlavo.base.common.ColorPalette;
import com.lanlavo.collage.activities.CollageActivity;

public class AdjustFragment extends Fragment {

    /**
     * Argument and preference keys; the three float keys hold the last converted slider values,
     * not raw progress.
     */
    private final static String MODE_KEY = "h8z0v2";
    private static final String ALPHA_KEY = "Z5sUYrJg";
    private static final String SCALE_KEY = "wrqYMurq";
    private static final String OFFSET_KEY = "4r1li0GU";

    private CollageActivity activity;

    private SeekBar strengthSeekBar;
    private SeekBar offsetSeekBar;
    private SeekBar scaleSeekBar;

    private HorizontalScrollView swatchScroller;

    /**
     * Swatch edge length in pixels from a dimension resource, also used as the margin when
     * scrolling a clicked swatch into view.
     */
    private int thumbSize;
    //screen width in pixels
    private int screenWidth;
    //view id of the selected swatch, null when none is selected
    private Integer selectedIndex;
    private SharedPreferences prefs;
    /**
     * Layer chosen by newInstance: 0, 1 or 2; stays 0 when no arguments are set.
     */
    private int mode;

    /**
     * Shared by all three seek bars and dispatched by view id; every change is applied to the
     * sticker at once but not saved here.
     */
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.og:
                    //strength
                    int alpha = progress;
                    // Progress 0..50 maps to outline width 0.0..5.0, e.g. 25 gives 2.5;
                    // setItemAlpha drops values above 5.
                    setItemAlpha(alpha / 10f);
                    break;
                case R.id.m2:
                    // Progress 0..200 is centred on 100: 130 gives 3.0 and 70 gives -3.0; the same
                    // value is used for both axes.
                    float offset = (progress - 100f) / 10f;
                    setItemOffset(offset, offset);
                    break;
                case R.id.m0: {
                    //size
                    float scale = progress / 20f;
                    // Progress 0 would give a radius of exactly zero, so it is replaced by a tiny
                    // positive radius; progress 40 gives 2.0.
                    if (scale == 0f) {
                        scale = 0.0001f;
                    }
                    setItemScale(scale);
                }
            }
        }

        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        // Persists only when the user releases the bar, using the same conversions as
        // onProgressChanged, so programmatic setProgress calls are never saved here and their
        // callers write the preferences themselves.
        public void onStopTrackingTouch(SeekBar seekBar) {
            SharedPreferences.Editor editor = prefs.edit();
            String key;
            float value;
            switch (seekBar.getId()) {
                case R.id.m0: {
                    key = SCALE_KEY;
                    value = seekBar.getProgress() / 20f;
                    if (value == 0) {
                        value = 0.0001f;
                    }
                    break;
                }
                case R.id.m2: {
                    key = OFFSET_KEY;
                    value = (seekBar.getProgress() - 100f) / 10f;
                    break;
                }
                case R.id.og: {
                    key = ALPHA_KEY;
                    value = seekBar.getProgress() / 10f;
                    break;
                }
                default: {
                    key = null;
                    value = 0;
                }
            }
            if (key != null) {
                editor.putFloat(key, value);
            }
            // apply() writes asynchronously; for an unknown bar the editor is applied with no
            // changes.
            editor.apply();
        }
    };

    /**
     * Turns off the shadow of a selected TextSticker and redraws; with no text selected it does
     * nothing. Called by the mode 2 reset.
     */
    public void resetPrimary() {
        TransformableItem selectedItem = activity.getPhotoView().getSelectedItem();
        //only useable when the selected transformable is text
        if (selectedItem != null && selectedItem instanceof TextSticker) {
            ((TextSticker) selectedItem).disableShadow();
            activity.getPhotoView().invalidate();
        }
    }

    /**
     * Clears the fill color of a selected TextSticker; called by the mode 1 reset.
     */
    public void resetSecondary() {
        TransformableItem selectedItem = activity.getPhotoView().getSelectedItem();
        //only useable when the selected transformable is text
        if (selectedItem != null && selectedItem instanceof TextSticker) {
            ((TextSticker) selectedItem).clearFillColor();
            activity.getPhotoView().invalidate();
        }
    }

    /**
     * These getters read one property of the selected TextSticker, or return a fixed default when
     * none is selected; -1 for colors is also the packed int of opaque white, so in
     * populateSwatches it can match a palette entry with that value.
     */
    public int getSelectedFirstValue() {
        TransformableItem selectedItem = activity.getPhotoView().getSelectedItem();
        //only useable when the selected transformable is text
        if (selectedItem != null && selectedItem instanceof TextSticker) {
            return ((TextSticker) selectedItem).getTextColor();
        }
        return -1;
    }

    public int getSelectedSecondValue() {
        TransformableItem selectedItem = activity.getPhotoView().getSelectedItem();
        //only useable when the selected transformable is text
        if (selectedItem != null && selectedItem instanceof TextSticker) {
            return ((TextSticker) selectedItem).getShadowColor();
        }
        return -1;
    }

    /**
     * The default of 1 maps to progress 20 on the scale bar in onCreateView.
     */
    public float getSelectedScale() {
        TransformableItem selectedItem = activity.getPhotoView().getSelectedItem();
        //only useable when the selected transformable is text
        if (selectedItem != null && selectedItem instanceof TextSticker) {
            return ((TextSticker) selectedItem).getShadowRadius();
        }
        return 1f;
    }

    /**
     * Only the horizontal shadow offset is read, since the offset bar drives both axes with one
     * value.
     */
    public float getSelectedOffset() {
        TransformableItem selectedItem = activity.getPhotoView().getSelectedItem();
        //only useable when the selected transformable is text
        if (selectedItem != null && selectedItem instanceof TextSticker) {
            return ((TextSticker) selectedItem).getShadowDx();
        }
        return 0f;
    }

    public boolean isSelectedFlagged() {
        TransformableItem selectedItem = activity.getPhotoView().getSelectedItem();
        //only useable when the selected transformable is text
        if (selectedItem != null && selectedItem instanceof TextSticker) {
            return ((TextSticker) selectedItem).isShadowEnabled();
        }
        return false;
    }

    public int getSelectedThirdValue() {
        TransformableItem selectedItem = activity.getPhotoView().getSelectedItem();
        //only useable when the selected transformable is text
        if (selectedItem != null && selectedItem instanceof TextSticker) {
            return ((TextSticker) selectedItem).getFillColor();
        }
        return -1;
    }

    /**
     * The default of 1 maps to progress 10 on the strength bar.
     */
    public float getSelectedStrength() {
        TransformableItem selectedItem = activity.getPhotoView().getSelectedItem();
        //only useable when the selected transformable is text
        if (selectedItem != null && selectedItem instanceof TextSticker) {
            return ((TextSticker) selectedItem).getOutlineWidth();
        }
        return 1f;
    }

    /**
     * Rejects values outside 0..5, the range the scale bar can produce (progress 100 / 20).
     */
    public void setItemScale(float scale) {
        if (scale < 0f || scale > 5f) {
            return;
        }

        TransformableItem selectedItem = activity.getPhotoView().getSelectedItem();
        //only useable when the selected transformable is text
        if (selectedItem != null && selectedItem instanceof TextSticker) {
            ((TextSticker) selectedItem).setShadowRadius(scale);
            activity.getPhotoView().invalidate();
        }
    }

    /**
     * Only hOffset is range-checked, against -10..10, the span of offset progress 0..200.
     */
    public void setItemOffset(float hOffset, float vOffset) {
        if (hOffset < -10f || hOffset > 10f) {
            return;
        }

        TransformableItem selectedItem = activity.getPhotoView().getSelectedItem();
        //only useable when the selected transformable is text
        if (selectedItem != null && selectedItem instanceof TextSticker) {
            ((TextSticker) selectedItem).setShadowOffset(hOffset, vOffset);
            activity.getPhotoView().invalidate();
        }
    }

    /**
     * Sets the outline width of the selected text; values outside 0..5 are ignored.
     */
    public void setItemAlpha(float alpha) {
        if (alpha < 0f || alpha > 5f) {
            return;
        }

        TransformableItem selectedItem = activity.getPhotoView().getSelectedItem();
        //only useable when the selected transformable is text
        if (selectedItem != null && selectedItem instanceof TextSticker) {
            ((TextSticker) selectedItem).setOutlineWidth(alpha);
            activity.getPhotoView().invalidate();
        }
    }

    /**
     * Applies click swatch to specified layer on selected item if there is one
     * @param color the clicked swatch color that'll be applied to selected item
     * @param selectedMode reference to this.mode, used to distinguish from different layers
     */
    public void applySwatch(int color, int selectedMode) {
        TransformableItem selectedItem = activity.getPhotoView().getSelectedItem();
        //only useable when the selected transformable is text
        if (selectedItem != null && selectedItem instanceof TextSticker) {
            TextSticker selectedTextSticker = ((TextSticker) selectedItem);

            //choose which layer will the swatch be applied to
            switch (selectedMode) {
                case 0:
                    selectedTextSticker.setTextColor(color);
                    break;
                case 1:
                    selectedTextSticker.setFillColor(color);
                    break;
                case 2:
                    selectedTextSticker.setShadowColor(color);
                    break;
            }

            activity.getPhotoView().invalidate();
        }
    }

    /**
     * Stores mode in the arguments Bundle so it is read back in onCreate, including after the
     * fragment is recreated.
     */
    public static AdjustFragment newInstance(int mode) {
        AdjustFragment fragment = new AdjustFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(MODE_KEY, mode);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The host must be a CollageActivity or the cast throws ClassCastException; preferences use a
     * private file named after the package, shared with any code opening that name.
     */
    public void onAttach(Activity activity) {
        this.activity = (CollageActivity) activity;
        prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        super.onAttach(activity);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mode = getArguments().getInt(MODE_KEY, 0);
        }
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so the XML root's layout params are not resolved against a
        // container.
        View view = inflater.inflate(R.layout.bk, null);

        // Makes the root clickable so taps on empty areas of the panel are consumed instead of
        // reaching views beneath it.
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });

        final ImageView reset = (ImageView) view.findViewById(R.id.de);
        RelativeLayout firstLayout = (RelativeLayout) view.findViewById(R.id.ln);
        RelativeLayout secondLayout = (RelativeLayout) view.findViewById(R.id.lm);

        strengthSeekBar = (SeekBar) view.findViewById(R.id.og);
        // Progress is set before setMax(50) and before the listener, so the initial value is
        // clamped to 0..50 and is not pushed back to the sticker; width 2.5 gives 25.
        strengthSeekBar.setProgress((int) (getSelectedStrength() * 10f));
        strengthSeekBar.setKeyProgressIncrement(1);
        strengthSeekBar.setMax(50);
        strengthSeekBar.setOnSeekBarChangeListener(seekListener);
        offsetSeekBar = (SeekBar) view.findViewById(R.id.m2);
        offsetSeekBar.setMax(200);
        // Max is set first so values above 100 are kept: an offset of 3.0 gives progress 130, no
        // offset gives 100.
        offsetSeekBar.setProgress((int) (100 + (getSelectedOffset() * 10f)));
        offsetSeekBar.setKeyProgressIncrement(1);
        offsetSeekBar.setOnSeekBarChangeListener(seekListener);
        scaleSeekBar = (SeekBar) view.findViewById(R.id.m0);
        // A radius of 1.0 gives 20; as on the strength bar, progress is set while max is still the
        // default 100 and before the listener.
        scaleSeekBar.setProgress((int) (getSelectedScale() * 20f));
        scaleSeekBar.setKeyProgressIncrement(1);
        scaleSeekBar.setMax(100);
        scaleSeekBar.setOnSeekBarChangeListener(seekListener);

        swatchScroller = (HorizontalScrollView) view.findViewById(R.id.dy);
        final ViewGroup swatches = (ViewGroup) view.findViewById(R.id.pz);

        // Must run after the seek bars are set up, because mode 1 reads strengthSeekBar's progress
        // to decide which swatch is checked.
        populateSwatches(inflater, swatches);

        // Mode 0 shows only the swatches; modes 1 and 2 reveal the reset button and their own
        // slider group.
        switch (mode) {
            case 1:
                reset.setVisibility(View.VISIBLE);
                firstLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                reset.setVisibility(View.VISIBLE);
                secondLayout.setVisibility(View.VISIBLE);
                break;
        }

        if (mode != 0) {
            reset.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Hides the current check mark; selectedIndex itself keeps its id.
                    if (selectedIndex != null) {
                        swatches.findViewById(selectedIndex).findViewById(R.id.gs).setVisibility(View.GONE);
                    }

                    if (mode == 2) {
                        // These setProgress calls go through seekListener, which applies zero
                        // offset and the minimum radius before resetPrimary turns the shadow off;
                        // the preferences are written here because onStopTrackingTouch does not
                        // run for programmatic changes.
                        offsetSeekBar.setProgress(100);
                        scaleSeekBar.setProgress(0);
                        prefs.edit()
                                .putFloat(OFFSET_KEY, 0f)
                                .putFloat(SCALE_KEY, 0.0001f)
                                .apply();
                        resetPrimary();
                    } else if (mode == 1) {
                        resetSecondary();
                        // After the fill is cleared, progress 0 sets the outline width to 0
                        // through the listener.
                        strengthSeekBar.setProgress(0);
                        prefs.edit()
                                .putFloat(ALPHA_KEY, 0f)
                                .apply();
                    }

                }
            });
        }

        return view;
    }

    /**
     * Populates swatches into {@code swatchLayout} and set:
     * {@code selectedIndex} to reference the correct item,
     * {@code thumbSize} to accommodate the responsive thumbnails,
     * {@code screenWidth} to the screen width used for scrolling
     * @param inflater LayoutInflater passed from onCreateView
     * @param swatchLayout inflate and add object layouts into this
     */
    private void populateSwatches(LayoutInflater inflater, ViewGroup swatchLayout) {
        // Read once before the loop; all three are -1 when no TextSticker is selected.
        int firstColor = getSelectedFirstValue();
        int secondColor = getSelectedSecondValue();
        int thirdColor = getSelectedThirdValue();

        // Clears earlier rows so repeated calls do not duplicate swatches.
        swatchLayout.removeAllViews();
        thumbSize = (int) getResources().getDimension(R.dimen.dp);
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        int[] swatches = ColorPalette.colors;

        // Reset before scanning; if several palette entries equal the current color, the last
        // match decides.
        selectedIndex = null;
        for (int i = 0; i < swatches.length; i++) {
            final View row = inflater.inflate(R.layout.e3, null);
            ImageView swatch = row.findViewById(R.id.bt);
            final ImageView checkView = (ImageView) row.findViewById(R.id.gs);
            final int color = swatches[i];

            // Row ids start at 10000, so index i becomes id 10000 + i; selectedIndex stores this
            // id, not i, and lookups go through findViewById.
            final int textureIndex = 10000 + i;
            //select which color to check
            switch (mode) {
                case 0:
                    if (firstColor == color) {
                        selectedIndex = textureIndex;
                    }
                    break;
                case 1:
                    if (thirdColor == color) {
                        // A fill color only counts as selected while the outline has width, that
                        // is strength progress above 0; a match at progress 0 clears an earlier
                        // match.
                        if (strengthSeekBar.getProgress() == 0) {
                            selectedIndex = null;
                        } else {
                            selectedIndex = textureIndex;
                        }
                    }
                    break;
                case 2:
                    if (secondColor == color) {
                        // Likewise a shadow color is only marked while the shadow is enabled.
                        if (!isSelectedFlagged()) {
                            selectedIndex = null;
                        } else {
                            selectedIndex = textureIndex;
                        }
                    }
                    break;
            }

            row.setId(textureIndex);
            row.setLayoutParams(new ViewGroup.LayoutParams(thumbSize, thumbSize));
            checkView.setLayoutParams(new RelativeLayout.LayoutParams(thumbSize, thumbSize));

            swatch.setBackgroundColor(color);

            row.setTag(i);

            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    //ignore clicks while input is locked
                    if (activity.inputLocked) {
                        return;
                    }

                    if (swatchScroller != null) {
                        //keep the clicked swatch at least one thumbnail away from the visible edges
                        int viewWidth = swatchScroller.getLeft() - swatchScroller.getScrollX() + view.getRight();
                        int partialScroll = screenWidth - viewWidth;

                        if (partialScroll < thumbSize) {
                            swatchScroller.smoothScrollBy(thumbSize - partialScroll, 0);
                        } else {
                            //left of the swatch relative to the current scroll position
                            int relativeLeft = view.getLeft() - swatchScroller.getScrollX();
                            // With relativeLeft 40 and thumbSize 100, the row scrolls 60 pixels
                            // back.
                            if (relativeLeft < thumbSize) {
                                swatchScroller.smoothScrollBy(relativeLeft - thumbSize, 0);
                            }
                        }
                    }

                    // Moves the single check mark from the previous swatch to this one.
                    if (selectedIndex != null) {
                        swatchLayout.findViewById(selectedIndex).findViewById(R.id.gs).setVisibility(View.GONE);
                    }
                    row.findViewById(R.id.gs).setVisibility(View.VISIBLE);
                    selectedIndex = textureIndex;

                    //give the effect a non-zero default when it is off
                    switch (mode) {
                        case 1:
                            // Setting progress goes through seekListener, so an outline width of 0
                            // becomes 1.0 before the color is applied and the color is visible.
                            // As in the reset, the preference is written directly.
                            if (getSelectedStrength() == 0f) {
                                strengthSeekBar.setProgress(10);
                                prefs.edit().putFloat(ALPHA_KEY, 1f).apply();
                            }
                            break;
                        case 2:
                            if (!isSelectedFlagged()) {
                                // Progress 20 gives a radius of 1.0 and progress 100 gives no
                                // offset; both are saved, as in the reset.
                                scaleSeekBar.setProgress(20);
                                offsetSeekBar.setProgress(100);
                                prefs.edit().putFloat(SCALE_KEY, 1f).putFloat(OFFSET_KEY, 0f).apply();
                            }
                            break;
                    }

                    // applySwatch receives the fragment's mode, so the same swatch row serves all
                    // three layers.
                    applySwatch(color, mode);
                }
            });
            swatchLayout.addView(row);
        }
        // The check is shown only after every row is added, because the lookup goes through
        // swatchLayout.
        if (selectedIndex != null) {
            swatchLayout.findViewById(selectedIndex).findViewById(R.id.gs).setVisibility(View.VISIBLE);
        }
    }
}
