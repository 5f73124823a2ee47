package com.lanlavo.image.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import collage.maker.photoeditor.R;

import unnamed.CropParams;
import unnamed.ValueSeekBar;

/**
 * This view contains the buttons and the seek bar for adjusting the colors of the image.
 */
public class AdjustView extends LinearLayout implements View.OnClickListener {
  /**
   * Set only by the Context-only constructor. initViews needs it to build the seek bar.
   */
  private Context context;

  // A button for each selectable filter
  private CheckedTextView lightnessButton;
  private CheckedTextView contrastButton;
  private CheckedTextView saturationButton;
  private CheckedTextView hueButton;
  private CheckedTextView fadeButton;
  private CheckedTextView warmthButton;
  private CheckedTextView grainButton;
  private CheckedTextView vignetteButton;

  // The SeekBar for adjusting the filter value
  private ValueSeekBar seekBar;
  // Displays the current filter value above seekbar
  private TextView valueText;

  // For each FilterType, store current progress
  private int lightnessValue;
  private int contrastValue;
  private int saturationValue;
  private int hueValue;
  private int warmthValue;
  private int fadeValue;
  private int grainValue;
  private int vignetteValue;

  // Receives the color values
  private ColorFilterListener colorListener;
  // Receives the seekBar events
  private SeekFinishedListener seekListener;

  /**
   * This constructor neither inflates the layout nor creates the seek bar. Only the Context-only
   * constructor does that.
   */
  public AdjustView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AdjustView(Context context) {
    super(context);
    this.context = context;

    // Load layout
    LayoutInflater inflater =
        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    // attachToRoot is true, so the layout's children become children of this view. That is why
    // initViews can call findViewById on this view.
    View layoutView = inflater.inflate(R.layout.de, this, true);

    // Must run before initViews, because initViews calls selectFilter(LIGHTNESS), which reads
    // lightnessValue to position the seek bar.
    resetValues();
    initViews(layoutView);
  }

  /**
   * Defaults sit at the seek bar's center. Lightness, contrast, saturation and hue are stored with
   * an offset (150, 100, 100, 180). The other four are stored centered on 0.
   */
  private void resetValues() {
    lightnessValue = 150;
    contrastValue = 100;
    saturationValue = 100;
    hueValue = 180;
    warmthValue = 0;
    fadeValue = 0;
    grainValue = 0;
    vignetteValue = 0;
  }

  /**
   * Set the state of the seekBar
   *
   * @param type Type of filter whose state will be applied to seekBar
   */
  protected void selectFilter(final FilterType type) {
    // Set tag to current selected filter
    seekBar.setTag(type);
    // Select filter button according to current filter
    lightnessButton.setChecked(false);
    contrastButton.setChecked(false);
    saturationButton.setChecked(false);
    hueButton.setChecked(false);
    warmthButton.setChecked(false);
    fadeButton.setChecked(false);
    grainButton.setChecked(false);
    vignetteButton.setChecked(false);

    // Temporarily disable seek listener since we are not being dragged
    seekBar.setOnSeekBarChangeListener(null);

    // Get current set value for filter from UI store and apply that to newly selected filter
    int progress = 0;
    // Stored values are shifted so that the bar is centered on 0. For example, lightness 120 shows
    // as progress -30 in the range -150..150. The progress is set while the listener is detached,
    // so no value is pushed back to colorListener.
    switch (type) {
      case LIGHTNESS:
        lightnessButton.setChecked(true);
        // Subtract by 150 to get progress relative to -150
        progress = lightnessValue - 150;
        // Set values equal to minimum and maximum allowed values of seekBar for new filter
        seekBar.setRange(-150, 150);
        break;
      case CONTRAST:
        contrastButton.setChecked(true);
        // Subtract by 100 to get progress relative to -100
        progress = contrastValue - 100;
        seekBar.setRange(-100, 100);
        break;
      case SATURATION:
        saturationButton.setChecked(true);
        // Subtract by 100 to get progress relative to -100
        progress = saturationValue - 100;
        seekBar.setRange(-100, 100);
        break;
      case HUE:
        hueButton.setChecked(true);
        // Subtract by 180 to get progress relative to -180
        progress = hueValue - 180;
        seekBar.setRange(-180, 180);
        break;
      case WARMTH:
        warmthButton.setChecked(true);
        progress = warmthValue;
        seekBar.setRange(-100, 100);
        break;
      case FADE:
        fadeButton.setChecked(true);
        progress = fadeValue;
        seekBar.setRange(-100, 100);
        break;
      case GRAIN:
        grainButton.setChecked(true);
        progress = grainValue;
        seekBar.setRange(-100, 100);
        break;
      case VIGNETTE:
        vignetteButton.setChecked(true);
        progress = vignetteValue;
        seekBar.setRange(-100, 100);
        break;
      default:
        // Do nothing
        break;
    }
    // Apply current progress value to newly selected filter
    seekBar.setProgress(progress);
    // Re-enable seek listener
    seekBar.setOnSeekBarChangeListener(createSeekListener());
  }

  /**
   * Order matters. The buttons must be found before selectFilter unchecks them, and the seek bar
   * must be created and added before the final selectFilter call uses it.
   */
  public void initViews(View layoutView) {
    // Set up the UI element references and listeners of filter buttons
    lightnessButton = (CheckedTextView) findViewById(R.id.m7);
    lightnessButton.setOnClickListener(this);

    contrastButton = (CheckedTextView) findViewById(R.id.m3);
    contrastButton.setOnClickListener(this);

    saturationButton = (CheckedTextView) findViewById(R.id.m9);
    saturationButton.setOnClickListener(this);

    hueButton = (CheckedTextView) findViewById(R.id.m6);
    hueButton.setOnClickListener(this);

    warmthButton = (CheckedTextView) findViewById(R.id.ma);
    warmthButton.setOnClickListener(this);

    fadeButton = (CheckedTextView) findViewById(R.id.m4);
    fadeButton.setOnClickListener(this);

    grainButton = (CheckedTextView) findViewById(R.id.m5);
    grainButton.setOnClickListener(this);

    vignetteButton = (CheckedTextView) findViewById(R.id.m_);
    vignetteButton.setOnClickListener(this);

    // Create reference for closing the filter selection tray
    CheckedTextView closeMenuButton = (CheckedTextView) findViewById(R.id.m8);
    closeMenuButton.setOnClickListener(this);

    // References to the value text views above seekBar
    valueText = (TextView) findViewById(R.id.mu);

    // SeekBar allows variable values according to the button clicked
    seekBar = new ValueSeekBar(-100, 100, context);
    // Add it to UI
    ViewGroup seekBarView = (ViewGroup) layoutView.findViewById(R.id.lo);
    seekBarView.addView(seekBar);

    // When the view is created, set up seekbar to behave as if the lightness
    // button was pressed.
    selectFilter(FilterType.LIGHTNESS);
  }

  /**
   * Method creates the seek bar listener.
   *
   * @return The listener that passes the values of the {@link ValueSeekBar}
   *     to the color listener
   */
  public ValueSeekBar.ChangeListener createSeekListener() {
    // Turns the bar's centered value back into the stored form by adding the offset again. For
    // example, lightness -30 becomes 120 and hue 0 becomes 180. colorListener must be set before
    // the first change arrives.
    return new ValueSeekBar.ChangeListener() {
      @Override
      public void onValueChanged(
          ValueSeekBar seekBar, int value, boolean fromTouch) {
        // Get current tag from seekBar
        FilterType currentFilter = (FilterType) seekBar.getTag();

        // Get the progress value and perform color changes to the image
        // according to the currentFilter chosen

        // Ignore changes while busy
        if (colorListener.isBusy()) {
          return;
        }

        // Lightness, contrast, saturation and hue are passed offset. With the ranges set in
        // selectFilter they arrive as 0..300, 0..200, 0..200 and 0..360. The other four get the
        // raw value, -100..100.
        switch (currentFilter) {
          case LIGHTNESS:
            lightnessValue = 150 + value;
            colorListener.setLightness(lightnessValue);
            break;
          case CONTRAST:
            contrastValue = 100 + value;
            colorListener.setContrast(contrastValue);
            break;
          case SATURATION:
            saturationValue = 100 + value;
            colorListener.setSaturation(saturationValue);
            break;
          case HUE:
            hueValue = 180 + value;
            colorListener.setHue(hueValue);
            break;
          case FADE:
            fadeValue = value;
            colorListener.setFade(value);
            break;
          case WARMTH:
            warmthValue = value;
            colorListener.setWarmth(value);
            break;
          case GRAIN:
            grainValue = value;
            colorListener.setGrain(value);
            break;
          case VIGNETTE:
            vignetteValue = value;
            colorListener.setVignette(value);
            break;
          default:
            break;
        }
        // Update text above seekBar
        valueText.setText(String.valueOf(value));
      }

      // Fires when a drag starts, not when it ends. A null seekListener is allowed.
      @Override
      public void onDragStart(ValueSeekBar seekBar) {
        // Hide the text above seekBar
        valueText.setVisibility(INVISIBLE);

        if (seekListener == null) {
          return;
        }
        // Notify the seek listener
        seekListener.onSeekFinished();
      }

      // Only restores the value text. No listener is notified when a drag ends.
      @Override
      public void onDragEnd(ValueSeekBar seekBar) {
        // Show the text above seekBar
        valueText.setVisibility(VISIBLE);
      }
    };
  }

  /**
   * Restores SeekBar for current filter to default position
   */
  protected void restoreSeekBar() {
    // Resets all eight stored values, not just the current one. Only the bar of the current filter
    // is moved. Callers detach the seek listener first, so setProgress does not push values to
    // colorListener.
    FilterType currentFilter = (FilterType) seekBar.getTag();

    resetValues();

    switch (currentFilter) {
      case LIGHTNESS:
        seekBar.setProgress(lightnessValue - 150);
        break;
      case CONTRAST:
        seekBar.setProgress(contrastValue - 100);
        break;
      case SATURATION:
        seekBar.setProgress(saturationValue - 100);
        break;
      case HUE:
        seekBar.setProgress(hueValue - 180);
        break;
      case WARMTH:
        seekBar.setProgress(warmthValue);
      case FADE:
        seekBar.setProgress(fadeValue);
      case GRAIN:
        seekBar.setProgress(grainValue);
      case VIGNETTE:
        seekBar.setProgress(vignetteValue);
        break;
      default:
        break;
    }
    // Reset changes made to image
    colorListener.resetFilters();
  }

  /**
   * The index is what fromIndex and toString use. Keep the numbers and fromIndex in step.
   */
  public enum FilterType {
    LIGHTNESS(0),
    CONTRAST(1),
    SATURATION(2),
    HUE(3),
    FADE(4),
    WARMTH(5),
    GRAIN(6),
    VIGNETTE(7);

    private int value;

    FilterType(int value) {
      this.value = value;
    }

    /**
     * Any index outside 0..7 falls back to LIGHTNESS.
     */
    public static FilterType fromIndex(int value) {
      switch(value) {
        case 0:
          return LIGHTNESS;
        case 1:
          return CONTRAST;
        case 2:
          return SATURATION;
        case 3:
          return HUE;
        case 4:
          return FADE;
        case 5:
          return WARMTH;
        case 6:
          return GRAIN;
        case 7:
          return VIGNETTE;
        default:
          return LIGHTNESS;
      }
    }

    /**
     * Returns the index rather than the name. For example, HUE.toString() gives "3".
     */
    @Override
    public String toString() {
      return String.valueOf(value);
    }
  }

  @Override
  public void onClick(View v) {
    int viewId = v.getId();

    // Filter button just clicked
    FilterType currentFilter;

    // Clicks are dropped while the listener is busy, so the selection cannot change mid-operation.
    if (colorListener.isBusy()) {
      return;
    }

    switch (viewId) {
      // Set filter to adjust according to button pressed
      // Also update seekBar to reflect the current filter's value
      case R.id.m7:
        currentFilter = FilterType.LIGHTNESS;
        break;
      case R.id.m3:
        currentFilter = FilterType.CONTRAST;
        break;
      case R.id.m9:
        currentFilter = FilterType.SATURATION;
        break;
      case R.id.m6:
        currentFilter = FilterType.HUE;
        break;
      case R.id.ma:
        currentFilter = FilterType.WARMTH;
        break;
      case R.id.m4:
        currentFilter = FilterType.FADE;
        break;
      case R.id.m5:
        currentFilter = FilterType.GRAIN;
        break;
      case R.id.m_:
        currentFilter = FilterType.VIGNETTE;
        break;
      // Any other view id, including the close button, resets every value and every filter on the
      // image.
      default:
        // Any other button resets all values
        seekBar.setOnSeekBarChangeListener(null);
        // Remove all applied filters from image
        restoreSeekBar();
        seekBar.setOnSeekBarChangeListener(createSeekListener());
        return;
    }

    seekBar.setOnSeekBarChangeListener(null);
    selectFilter(currentFilter);
    seekBar.setOnSeekBarChangeListener(createSeekListener());
    // Notified only after the seek bar already shows the new filter's range and value.
    colorListener.onFilterSelected(currentFilter);
  }

  /**
   * A null cropParams leaves all state unchanged. action is a FilterType index and selects the
   * filter shown afterwards. Values are copied as-is, and selectFilter then subtracts the offsets,
   * so lightness 150 shows as 0.
   */
  public void applyValues(CropParams cropParams, int action) {
    if (cropParams != null) {
      lightnessValue = cropParams.getLightness();
      contrastValue = cropParams.getContrast();
      saturationValue = cropParams.getSaturation();
      hueValue = cropParams.getHue();

      warmthValue = cropParams.warmth;
      fadeValue = cropParams.fade;
      grainValue = cropParams.grain;
      vignetteValue = cropParams.vignette;

      selectFilter(FilterType.fromIndex(action));
    }
  }

  /**
   * isBusy gates both button clicks and seek bar changes. While it returns true, moves of the bar
   * are not stored.
   */
  public interface ColorFilterListener {
    void setLightness(int brightness);

    void setContrast(int contrast);

    void setSaturation(int saturation);

    void setHue(int hue);

    void setFade(int value);

    void setWarmth(int value);

    void setGrain(int value);

    void setVignette(int value);

    void onFilterSelected(FilterType currentFilter);

    void resetFilters();

    boolean isBusy();
  }

  /**
   * Callback interface for seek bar events.
   */
  public interface SeekFinishedListener {
    void onSeekFinished();
  }

  /**
   * The fragment must implement ColorFilterListener, otherwise a ClassCastException is thrown.
   */
  public void setOnFilterColorListener(Fragment fragment) {
    // Make sure the fragment implements the listener interface
    if (fragment instanceof ColorFilterListener) {
      colorListener = (ColorFilterListener) fragment;
    } else {
      throw new ClassCastException(
          fragment.toString() + " must implemenet ImageFilterColorFragment.OnFilterColorListener");
    }
  }

  /**
   * Sets the {@link SeekFinishedListener} of this view.
   */
  public void setSeekBarListener(SeekFinishedListener listener) {
    // Passing null stops the drag-start notification.
    seekListener = listener;
  }
}
