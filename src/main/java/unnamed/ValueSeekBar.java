/*
 * Converts between the signed value that callers see and the zero-based progress of the inner
 * SeekBar by adding or subtracting min. The wrapper registers itself as the SeekBar's listener and
 * forwards each of the three callbacks to a single ChangeListener, if one is set.
 */
package unnamed;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

/**
 * A seek bar over a signed range min..max (AdjustView centres its filters on 0). It wraps a plain
 * SeekBar, whose progress runs 0..max-min, and reports values in the signed range.
 */
public class ValueSeekBar extends FrameLayout implements SeekBar.OnSeekBarChangeListener {

    public interface ChangeListener {
        void onValueChanged(ValueSeekBar seekBar, int value, boolean fromTouch);

        void onDragStart(ValueSeekBar seekBar);

        void onDragEnd(ValueSeekBar seekBar);
    }

    private final SeekBar seekBar;
    private int min;
    private ChangeListener listener;

    public ValueSeekBar(int min, int max, Context context) {
        super(context);
        seekBar = new SeekBar(context);
        addView(seekBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(this);
        setRange(min, max);
    }

    public void setRange(int min, int max) {
        this.min = min;
        // Example: min -100 and max 100 give a bar of 200 steps, where progress 100 stands for
        // value 0.
        seekBar.setMax(max - min);
    }

    /**
     * value lies in min..max.
     */
    public void setProgress(int value) {
        // ProgressBar.setProgress clamps its argument to 0..max-min, so a value outside min..max
        // lands at the nearer end.
        seekBar.setProgress(value - min);
    }

    /**
     * A null listener stops the reports.
     */
    public void setOnSeekBarChangeListener(ChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        if (listener != null) {
            // Progress 30 with min -50 reports -20; fromUser tells touch changes apart from
            // setProgress calls.
            listener.onValueChanged(this, progress + min, fromUser);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar bar) {
        if (listener != null) {
            listener.onDragStart(this);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar bar) {
        if (listener != null) {
            listener.onDragEnd(this);
        }
    }
}
