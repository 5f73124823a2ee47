/*
 * Fragment holding the brush controls for a DoodleView: a color tab with a scrollable swatch row
 * and weights 1 to 5, a size tab offering weights 3 to 6, a label whose tap calls
 * DoodleView.moveAllToUndo, and undo/redo buttons. onCreateView builds the swatches, then
 * bindViews and setupListeners wire the inflated layout, while setDoodleView supplies the view
 * that every click acts on. Taps update lineWeightLevel, defaultColor and sizeMode, then push the
 * matching weight or colour to the DoodleView and invalidate it. refreshUndoRedo dims or lights
 * the undo and redo buttons from the DoodleView's stroke lists.
 */
package unnamed;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import collage.maker.photoeditor.R;

import com.lanlavo.base.common.ColorPalette;
import com.lanlavo.base.common.ContextUtils;

public class BrushFragment extends Fragment implements OnClickListener {
    private TextView tabLabel;
    private ImageView colorPreview, redoButton, undoButton;
    private View colorTab, sizeTab;
    private View colorPanel, sizePanel;
    private View scrollToggle;
    private DoodleView doodleView;

    private RelativeLayout weightOption1;
    private RelativeLayout weightOption2;
    private RelativeLayout weightOption3;
    private RelativeLayout weightOption4;
    private RelativeLayout weightOption5;
    private RelativeLayout weightOption6;
    private CheckedTextView[] weightButtons;

    private HorizontalScrollView optionScroll;
    private HorizontalScrollView swatchScroll;
    /**
     * Colour used on the color tab; a swatch tap replaces it, and the size tab leaves it untouched
     * so returning to the color tab restores it.
     */
    private int defaultColor = -393175;
    /**
     * 1-based level (1 to 6) of the checked weight button; selectWeight keeps it equal to the
     * checked index plus one.
     */
    private int lineWeightLevel = 3;
    /**
     * True while the size tab is shown; only then is the sixth weight option accepted and options
     * 1 and 2 hidden.
     */
    private boolean sizeMode = false;
    /**
     * View id of the swatch whose check mark is visible; set to the fourth swatch when the row is
     * built, and always cleared before a new one is marked.
     */
    private Integer selectedSwatchId;
    private int screenWidth;
    private int swatchSize;

    /**
     * Must run before setupListeners, which dereferences every view found here.
     */
    private void bindViews(View root) {
        colorTab = root.findViewById(R.id.df);
        sizeTab = root.findViewById(R.id.cq);
        sizePanel = root.findViewById(R.id.line1);
        colorPanel = root.findViewById(R.id.hw);
        tabLabel = root.findViewById(R.id.ch);
        colorPreview = root.findViewById(R.id.cj);
        scrollToggle = root.findViewById(R.id.ci);

        weightButtons = new CheckedTextView[]{
                (CheckedTextView) root.findViewById(R.id.i7),
                (CheckedTextView) root.findViewById(R.id.i8),
                (CheckedTextView) root.findViewById(R.id.i9),
                (CheckedTextView) root.findViewById(R.id.i_),
                (CheckedTextView) root.findViewById(R.id.ia),
                (CheckedTextView) root.findViewById(R.id.ib)
        };
        weightOption1 = root.findViewById(R.id.i1);
        weightOption2 = root.findViewById(R.id.i2);
        weightOption3 = root.findViewById(R.id.i3);
        weightOption4 = root.findViewById(R.id.i4);
        weightOption5 = root.findViewById(R.id.i5);
        weightOption6 = root.findViewById(R.id.i6);
        // Same id that onCreateView uses for swatchScroll, so optionScroll and swatchScroll refer
        // to the same scroll view.
        optionScroll = (HorizontalScrollView) root.findViewById(R.id.fb);
        redoButton = root.findViewById(R.id.di);
        undoButton = root.findViewById(R.id.dq);
        scrollToggle.setVisibility(View.VISIBLE);
    }

    /**
     * Besides wiring clicks, applies the starting state: swatch backgrounds in defaultColor, level
     * 3 checked (index 2), and the preview filled with defaultColor.
     */
    private void setupListeners() {
        colorTab.setOnClickListener(this);
        sizeTab.setOnClickListener(this);
        tabLabel.setOnClickListener(this);
        weightOption1.setOnClickListener(this);
        weightOption2.setOnClickListener(this);
        weightOption3.setOnClickListener(this);
        weightOption4.setOnClickListener(this);
        weightOption5.setOnClickListener(this);
        weightOption6.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        scrollToggle.setOnClickListener(this);

        updateSwatchBackgrounds(defaultColor);
        selectWeight(lineWeightLevel - 1);
        colorPreview.setImageDrawable(new ColorDrawable(defaultColor));

        if(ResourceConfig.tempIndex == 5){
            EditState.getInstance().prepare();
        }

        // refreshUndoRedo dereferences doodleView without a check, so it runs here only if
        // setDoodleView was called before the view was created.
        if(doodleView != null){
            refreshUndoRedo();
        }
    }

    /**
     * Gives each weight button its own selector: an oval filled with the given colour while
     * checked, a white oval otherwise.
     */
    @TargetApi(16)
    private void updateSwatchBackgrounds(int color) {
        for (CheckedTextView btn : weightButtons) {
            StateListDrawable selector = new StateListDrawable();
            GradientDrawable bg = new GradientDrawable();
            bg.setShape(GradientDrawable.OVAL);
            bg.setColor(color);

            GradientDrawable border = new GradientDrawable();
            border.setShape(GradientDrawable.OVAL);
            border.setColor(Color.WHITE);

            // The checked state must be added before the empty state set, because a
            // StateListDrawable uses the first entry that matches and an empty set matches every
            // state.
            selector.addState(new int[]{android.R.attr.state_checked}, bg);
            selector.addState(new int[]{}, border);

            // setBackground exists only from API 16, so older devices get the equivalent
            // setBackgroundDrawable.
            if (ContextUtils.isApi16OrAbove()) {
                btn.setBackground(selector);
            } else {
                btn.setBackgroundDrawable(selector);
            }
        }
    }

    /**
     * An index outside 0 to 5 unchecks every button and leaves lineWeightLevel unchanged.
     */
    private void selectWeight(int index) {
        for (int i = 0; i < weightButtons.length; i++) {
            if (i == index) {
                weightButtons[i].setChecked(true);
                lineWeightLevel = index + 1;
            } else {
                weightButtons[i].setChecked(false);
            }
        }
    }

    /**
     * Acts only when the scroll view is visible, so calling it while the view is gone or invisible
     * does nothing.
     */
    public void hideOptionScroll() {
        if (optionScroll != null && optionScroll.getVisibility() == View.VISIBLE) {
            optionScroll.setVisibility(View.GONE);
        }
    }

    /**
     * True shows the icon fully opaque with colour fy; false dims it to alpha 165 of 255 (about
     * 65%) with colour fz.
     */
    public void updateTabStyle(boolean isColor) {
        if (isColor) {
            tabLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.j7, 0, 0);
            tabLabel.setTextColor(getResources().getColor(R.color.fy));
        } else {
            Drawable drawable = getResources().getDrawable(R.drawable.j7);
            drawable.setAlpha(165);
            tabLabel.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            tabLabel.setTextColor(getResources().getColor(R.color.fz));
        }
    }

    /**
     * onClick ignores every tap until this is called, and setupListeners refreshes undo/redo only
     * when it was called first.
     */
    public void setDoodleView(DoodleView view) {
        this.doodleView = view;
    }

    /**
     * Lights undo and redo exactly when DoodleView.undo and redo would act: redo while strokes are
     * undone; undo while strokes parked by "clear all" wait for it, else while strokes of this
     * session are drawn.
     */
    public void refreshUndoRedo() {
        boolean canUndo = doodleView.undoDoodleList.isEmpty()
                ? doodleView.getCurrentDoodleList().size() > 0 : doodleView.getDoodleList().isEmpty();
        updateUndoRedo(doodleView.getRedoDoodleList().size() > 0, canUndo);
    }

    public void updateUndoRedo(boolean canRedo, boolean canUndo) {
        // 255 draws the button fully opaque and 128 at about half opacity to mark it as inactive.
        redoButton.setAlpha(canRedo ? 255 : 128);
        undoButton.setAlpha(canUndo ? 255 : 128);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onClick(View v) {
        // Without a DoodleView no control has anything to act on, so all taps are ignored,
        // including the undo/redo buttons.
        if (doodleView == null) return;

        switch (v.getId()) {
            case R.id.ch:
                // Acts only when the DoodleView still holds strokes.
                if (doodleView.getDoodleList().size() > 0) {
                    doodleView.moveAllToUndo();
                    doodleView.invalidate();
                }
                break;

            case R.id.ci:
                // An INVISIBLE scroll view matches neither branch and stays as it is.
                if (optionScroll.getVisibility() == View.GONE) {
                    optionScroll.setVisibility(View.VISIBLE);
                } else if (optionScroll.getVisibility() == View.VISIBLE) {
                    optionScroll.setVisibility(View.GONE);
                }
                break;

            // Switching to the size tab: options 1 and 2 are hidden and option 6 shown, so the
            // usable weights become levels 3 to 6.
            case R.id.cq:
                sizePanel.setVisibility(View.VISIBLE);
                colorPanel.setVisibility(View.GONE);
                tabLabel.setVisibility(View.VISIBLE);
                scrollToggle.setVisibility(View.GONE);

                // The label icon is opaque while strokes exist and dimmed to alpha 165 when there
                // are none, like updateTabStyle.
                if (doodleView.getDoodleList().size() > 0) {
                    tabLabel.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.j7, 0, 0);
                } else {
                    Drawable d = getResources().getDrawable(R.drawable.j7);
                    d.setAlpha(165);
                    tabLabel.setCompoundDrawablesWithIntrinsicBounds(null, d, null, null);
                }

                weightOption1.setVisibility(View.GONE);
                weightOption2.setVisibility(View.GONE);
                weightOption6.setVisibility(View.VISIBLE);
                sizeMode = true;

                // Levels 1 and 2 are hidden on this tab, so the weight is raised to level 3, which
                // maps to line weight 6.0.
                if (lineWeightLevel == 1 || lineWeightLevel == 2) {
                    lineWeightLevel = 3;
                    doodleView.setLineWeight(6.0f);
                }

                updateSwatchBackgrounds(-16627564);
                selectWeight(lineWeightLevel - 1);
                hideOptionScroll();
                // Sets colour 0 on the DoodleView without touching defaultColor, which the color
                // tab puts back later.
                doodleView.setLineColor(0);
                doodleView.invalidate();
                break;

            // Switching back to the color tab shows options 1 and 2 and hides option 6, so the
            // usable weights are levels 1 to 5.
            case R.id.df:
                sizePanel.setVisibility(View.GONE);
                colorPanel.setVisibility(View.VISIBLE);
                tabLabel.setVisibility(View.GONE);
                scrollToggle.setVisibility(View.VISIBLE);

                weightOption1.setVisibility(View.VISIBLE);
                weightOption2.setVisibility(View.VISIBLE);
                weightOption6.setVisibility(View.GONE);
                sizeMode = false;

                // Level 6 is hidden here, so it drops back to level 3 with weight 6.0; levels 1 to
                // 5 carry over unchanged.
                if (lineWeightLevel == 6) {
                    lineWeightLevel = 3;
                    doodleView.setLineWeight(6.0f);
                }

                updateSwatchBackgrounds(defaultColor);
                selectWeight(lineWeightLevel - 1);
                doodleView.setLineColor(defaultColor);
                doodleView.invalidate();
                break;

            case R.id.di:
                // Buttons refresh only when redo reports that it acted, while undo always
                // refreshes them.
                if (doodleView.redo()) {
                    refreshUndoRedo();
                }
                break;

            case R.id.dq:
                doodleView.undo();
                refreshUndoRedo();
                break;

            // Levels map to line weights 1→2.0, 2→4.0, 3→6.0, 4→9.0, 5→12.0 and 6→15.0; these must
            // match the values used when a tab switch resets the level to 3.
            case R.id.i1:
                selectWeight(0);
                doodleView.setLineWeight(2.0f);
                break;

            case R.id.i2:
                selectWeight(1);
                doodleView.setLineWeight(4.0f);
                break;

            case R.id.i3:
                selectWeight(2);
                doodleView.setLineWeight(6.0f);
                break;

            case R.id.i4:
                selectWeight(3);
                doodleView.setLineWeight(9.0f);
                break;

            case R.id.i5:
                selectWeight(4);
                doodleView.setLineWeight(12.0f);
                break;

            case R.id.i6:
                // Guards the sixth option so it takes effect only on the size tab, where it is
                // visible.
                if (sizeMode) {
                    selectWeight(5);
                    doodleView.setLineWeight(15.0f);
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bd, container, false);
        // The swatches are built and given listeners before bindViews runs; their click handler
        // reads swatchScroll, screenWidth and swatchSize from fields set here.
        swatchScroll = (HorizontalScrollView) root.findViewById(R.id.fb);
        final ViewGroup swatchContainer = (ViewGroup) root.findViewById(R.id.fc);
        this.swatchSize = (int) getResources().getDimension(R.dimen.eo);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;

        int[] colors = ColorPalette.colors;
        for (int i = 0; i < colors.length; i++) {
            final int color = colors[i];
            // Swatch ids start at 2096 so each can be found again in swatchContainer, e.g. the
            // fourth swatch (i = 3) gets id 2099.
            final int id = i + 2096;

            final View swatch = inflater.inflate(R.layout.e3, null);
            final ImageView bg = swatch.findViewById(R.id.bt);
            final ImageView check = swatch.findViewById(R.id.gs);
            swatch.setId(id);

            int size = swatchSize;
            // Each swatch is half of the dimension wide and the full dimension tall.
            swatch.setLayoutParams(new ViewGroup.LayoutParams(size / 2, size));
            check.setLayoutParams(new RelativeLayout.LayoutParams(size / 2, size));
            bg.setBackgroundColor(color);
            swatch.setTag(i);

            // The fourth swatch starts with its check mark shown and becomes selectedSwatchId.
            if (i == 3) {
                swatch.findViewById(R.id.gs).setVisibility(View.VISIBLE);
                selectedSwatchId = id;
            }

            swatch.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Scroll so the tapped swatch is not cut off at either edge
                    if (swatchScroll != null) {
                        int right = swatchScroll.getLeft();
                        // Distance from the tapped swatch's right edge to the screen's right edge;
                        // with screen width 1080, scroll left 0, scrollX 0, swatchSize 100 and
                        // v.getRight() 1050 it is 30, below the half-size 50, so the row scrolls
                        // 20 pixels right.
                        int rightEdge = screenWidth - right - (v.getRight() - swatchScroll.getScrollX());
                        if (rightEdge < (swatchSize >> 1)) {
                            swatchScroll.smoothScrollBy((swatchSize >> 1) - rightEdge, 0);
                        } else {
                            // Same check at the left edge: a swatch starting 10 pixels in scrolls
                            // the row by 10 − 50 = −40, that is, 40 pixels left.
                            int left = v.getLeft() - swatchScroll.getScrollX();
                            if (left < (swatchSize >> 1)) {
                                swatchScroll.smoothScrollBy(left - (swatchSize >> 1), 0);
                            }
                        }
                    }

                    // The previous check mark is hidden before the new one is shown, so at most
                    // one swatch is marked at a time.
                    if (selectedSwatchId != null) {
                        View prev = swatchContainer.findViewById(selectedSwatchId);
                        prev.findViewById(R.id.gs).setVisibility(View.GONE);
                    }

                    swatch.findViewById(R.id.gs).setVisibility(View.VISIBLE);
                    selectedSwatchId = id;

                    // The check mark moves even without a DoodleView, but the colour, swatch
                    // backgrounds and preview change only when one is set.
                    if (doodleView != null) {
                        defaultColor = color;
                        doodleView.setLineColor(color);
                        doodleView.invalidate();

                        updateSwatchBackgrounds(color);
                        selectWeight(lineWeightLevel - 1);
                        colorPreview.setImageDrawable(new ColorDrawable(defaultColor));
                    }
                }
            });

            swatchContainer.addView(swatch);
        }

        // Swatches are added to the container above, and weight buttons and listeners are bound
        // only after that.
        bindViews(root);
        setupListeners();
        return root;
    }
}
