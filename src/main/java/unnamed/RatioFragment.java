/*
 * Shows one checkable button per aspect ratio and, on a click, writes the chosen ratio into the
 * EditState singleton and asks CollageActivity to reload the editor. onAttach stores the activity
 * and sets allowFull, onCreateView builds the buttons, and onClick applies a ratio and moves the
 * check mark. Each button's tag is its index in RATIOS, and checkViews holds the buttons in that
 * same order, so one index links tag, list and array. selectedIndex and ratioIndex both start from
 * the index saved in EditState.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.HorizontalScrollView;

import androidx.fragment.app.Fragment;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.activities.CollageActivity;

import java.util.ArrayList;
import java.util.List;

public class RatioFragment extends Fragment implements View.OnClickListener {
    /**
     * Index 0 is FULL, which takes the screen's own ratio. Indexes are button tags and are saved
     * through setRatioIndex, so the order must stay.
     */
    private static final AspectRatio[] RATIOS = { new AspectRatio(-1, -1),
            new AspectRatio(1, 1), new AspectRatio(3, 4),
            new AspectRatio(4, 3), new AspectRatio(4, 5),
            new AspectRatio(5, 4), new AspectRatio(9, 16),
            new AspectRatio(16, 9), new AspectRatio(2, 3),
            new AspectRatio(3, 2), new AspectRatio(5, 7),
            new AspectRatio(7, 5) };
    private CollageActivity collageActivity;
    private List<Checkable> checkViews;
    private int selectedIndex = 0;
    /**
     * allowFull stays false until onAttach sets it; landscape starts from the saved state.
     */
    private boolean allowFull, landscape = EditState.getInstance().isLandscape();
    /**
     * The chained assignment gives both fields the saved index.
     */
    private int ratioIndex = selectedIndex = EditState.getInstance().getRatioIndex();

    /**
     * Converts the ratio at index into a width-over-height float, stores it with its flags in
     * EditState, then reloads the editor.
     */
    private void applyRatio(int index) {
        ratioIndex = index;
        AspectRatio aspectRatio = RATIOS[index];

        float ratio = 0f;
        if (aspectRatio.full) {
            int h = getResources().getDisplayMetrics().heightPixels;
            int w = getResources().getDisplayMetrics().widthPixels;
            // The long side is the height and the short side the width, whatever the orientation,
            // so ratio is at most about 1.
            int drawableHeight = h >= w ? h : w;
            int drawableWidth = h < w ? h : w;
            // Dividing an int by the float dimension yields a float. For example, a 1080 by 2340
            // screen with 200 pixels subtracted gives 1080 / 2140, about 0.505.
            ratio = drawableWidth / (drawableHeight - getResources().getDimension(R.dimen.e4)
                    - ResourceConfig.counter);
        }

        // landscape is true only when width exceeds height, so it is false for FULL, whose sides
        // are both -1.
        landscape = aspectRatio.wider;
        if (allowFull) {
            // The condition is the same as the one below. Since mode is set to 1 here, the refresh
            // runs exactly when this block runs.
            if ((ResourceConfig.tempIndex == 5 || ResourceConfig.tempIndex == 10)
                    && EditState.getInstance().getMode() != 4) {
                CollageItem[] layers = EditState.getInstance().getLayers();
                if (layers != null && layers.length != 0)
                    layers[0].changed = true;
                EditState.getInstance().setMode(1);
            }

            if ((ResourceConfig.tempIndex == 5 || ResourceConfig.tempIndex == 10)
                    && EditState.getInstance().getMode() != 4) {
                collageActivity.refreshMainFragment();
            }
        }

        // Each band maps to its upper bound. For example, 0.505 becomes 0.5235602 and 0.78 becomes
        // 0.8. Anything above 1.0 falls to the final else and becomes 1.0.
        if (aspectRatio.full) {
            // Snap the screen ratio to the nearest supported ratio
            if (0.8f < ratio && ratio <= 1.0f)
                ratio = 1.0f;
            else if (0.75f < ratio && ratio <= 0.8f)
                ratio = 0.8f;
            else if (0.71428573f < ratio && ratio <= 0.75f)
                ratio = 0.75f;
            else if (0.6666667f < ratio && ratio <= 0.71428573f)
                ratio = 0.71428573f;
            else if (0.6f < ratio && ratio <= 0.6666667f)
                ratio = 0.6666667f;
            else if (0.5625f < ratio && ratio <= 0.6f)
                ratio = 0.6f;
            else if (0.5235602f < ratio && ratio <= 0.5625f)
                ratio = 0.5625f;
            else if (ratio <= 0.5235602f)
                ratio = 0.5235602f;
            else
                ratio = 1.0f;
        } else {
            // The cast comes before the division to avoid integer division, so 3:4 gives 0.75 and
            // not 0.
            ratio = (float) aspectRatio.width / aspectRatio.height;
        }

        // All EditState writes happen before reloadEditor is called. Matrix values are reset to
        // null on every ratio change.
        EditState.getInstance().setFullScreen(aspectRatio.full);
        EditState.getInstance().setRatio(ratio);
        EditState.getInstance().setRatioIndex(ratioIndex);
        EditState.getInstance().setLandscape(landscape);
        EditState.getInstance().setMatrixValues(null);
        collageActivity.pendingTransition = true;
        collageActivity.reloadEditor(false, false);
    }

    /**
     * Inflates one CheckedTextView per ratio into the container and checks the button at
     * ratioIndex. If the activity has no layers, no buttons are added and checkViews stays empty.
     */
    private void buildRatioButtons(View root, LayoutInflater inflater) {
        final ViewGroup layout = root.findViewById(R.id.kd);
        HorizontalScrollView scrollView = root.findViewById(R.id.dy);
        AspectRatio[] ratios = RATIOS;
        checkViews = new ArrayList<>(ratios.length);

        if (collageActivity.layers == null)
            return;

        for (int i = 0, n = ratios.length; i < n; i++) {
            CheckedTextView btn = (CheckedTextView) inflater.inflate(
                    R.layout.e5, layout, false);
            if (RATIOS[i].full)
                btn.setText(R.string.ratio_full);
            else
                btn.setText(RATIOS[i].width + ":" + RATIOS[i].height);

            btn.setTag(R.id.oq, i);
            layout.addView(btn);
            checkViews.add(btn);
            // When FULL is hidden and it was the saved choice, the selection moves to index 1
            // (1:1) so a visible button is checked. Only the local fields change here, not
            // EditState.
            if (RATIOS[i].full && allowFull) {
                btn.setVisibility(View.GONE);

                if (i == ratioIndex) {
                    selectedIndex = ratioIndex = i + 1;
                }
            }
            if (btn != null)
                btn.setOnClickListener(this);
        }
        if (ratioIndex >= 0)
            checkViews.get(ratioIndex).setChecked(true);
    }


    @Override
    public void onAttach(Activity activity) {
        DebugLog.log("f");
        collageActivity = ((CollageActivity) activity);
        // allowFull is true unless ResourceConfig.tempIndex is 1, and while it is true the FULL
        // button is hidden.
        allowFull = (ResourceConfig.tempIndex == 1) ? false : true;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while the activity has input locked.
        if (collageActivity.inputLocked)
            return;

        int index = (Integer) v.getTag(R.id.oq);
        // Clicking the button that is already selected does nothing. applyRatio runs before the
        // check mark moves from the old button to the new one.
        if (index >= 0 && selectedIndex != index) {
            applyRatio(index);
            if (selectedIndex >= 0)
                checkViews.get(selectedIndex).setChecked(false);
            selectedIndex = index;
            checkViews.get(index).setChecked(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        DebugLog.log("36");
        View view = inflater.inflate(R.layout.bh, container, false);
        buildRatioButtons(view, inflater);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * A width of -1 marks FULL. wider is true only when width exceeds height, so neither 1:1 nor
     * FULL counts as wider.
     */
    private static class AspectRatio {
        private int width;
        private int height;
        private boolean wider;
        private boolean full;

        private AspectRatio(int width, int height) {
            this.width = width;
            this.height = height;
            wider = width > height;
            full = width == -1;
        }

    }
}
