/*
 * Bottom tool bar for editing the selected photo of a collage. It binds a dozen labels, then
 * shows, hides or dims them based on the shared edit state and the entry screen index. Every tap
 * goes through one onClick switch into the host CollageActivity, which is captured in onAttach and
 * which bindViews and every tap handler call into. The activity's activeIndex is treated as
 * one-based, so each per-item call passes activeIndex - 1. A select mode, entered through the dn
 * label and left through toggleToolsPanel or dismissConfirmPanel, hides the tool row and shows a
 * title while the activity's input is locked.
 */
package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import collage.maker.photoeditor.R;

import com.lanlavo.base.common.ToastUtil;
import com.lanlavo.collage.activities.CollageActivity;

import java.lang.ref.WeakReference;

public class EditorControlsFragment extends Fragment implements View.OnClickListener {
    /**
     * Layer array read from EditState when the views are bound; its length decides singleImage.
     */
    private CollageItem[] slots;
    private boolean singleImage;
    private CollageActivity activity;
    private TextView leftLabel, rightLabel, copyLabel, backLabel, rotateCwLabel, rotateCcwLabel, deleteLabel, borderToggleLabel, rotateLabel, applyLabel, layerLabel;
    private View toolsContainer;
    private TextView titleView;
    /**
     * Prefix for log tags. It stays "CP" when the screen index matches no branch in bindViews, or
     * when bindViews returns early because the layers are missing.
     */
    private String logPrefix = "CP";
    private ImageView thumbnailView;

    /**
     * Must run after onAttach because it reads the host activity. Each listed label and the
     * thumbnail get this fragment as their click listener.
     */
    private void bindViews(View view) {
        thumbnailView = view.findViewById(R.id.d9);
        titleView = view.findViewById(R.id.ol);
        LinearLayout linearLayout = view.findViewById(R.id.go);
        toolsContainer = view.findViewById(R.id.gp);
        rotateLabel = view.findViewById(R.id.dn);
        leftLabel = view.findViewById(R.id.d4);
        rightLabel = view.findViewById(R.id.d1);
        copyLabel = view.findViewById(R.id.d2);
        backLabel = view.findViewById(R.id.dl);
        rotateCcwLabel = view.findViewById(R.id.cs);
        rotateCwLabel = view.findViewById(R.id.ct);
        applyLabel = view.findViewById(R.id.d7);
        deleteLabel = view.findViewById(R.id.d3);
        borderToggleLabel = view.findViewById(R.id.d5);
        layerLabel = view.findViewById(R.id.d6);
        applyLabel.setOnClickListener(this);
        layerLabel.setOnClickListener(this);
        thumbnailView.setOnClickListener(this);
        rotateLabel.setOnClickListener(this);
        leftLabel.setOnClickListener(this);
        rightLabel.setOnClickListener(this);
        copyLabel.setOnClickListener(this);
        backLabel.setOnClickListener(this);
        rotateCcwLabel.setOnClickListener(this);
        rotateCwLabel.setOnClickListener(this);
        deleteLabel.setOnClickListener(this);
        borderToggleLabel.setOnClickListener(this);
        // When the activity refuses promos, the left and right entries are hidden whatever the
        // layer count.
        if (!activity.canShowPromo()) {
            leftLabel.setVisibility(View.GONE);
            rightLabel.setVisibility(View.GONE);
        }
        slots = EditState.getInstance().getLayers();
        // Without layers the crash is reported and binding stops here. The dimming below and the
        // log prefix are skipped, but the listeners above are already set.
        if (slots == null) {
            ErrorReporter.onCrash("c", activity, true);
            return;
        }
        // With one photo, tools that need a second photo are hidden; copy stays visible only for
        // screen index 4.
        if (slots.length == 1) {
            singleImage = true;
            rotateLabel.setVisibility(View.GONE);
            leftLabel.setVisibility(View.GONE);
            rightLabel.setVisibility(View.GONE);
            if (ResourceConfig.tempIndex != 4) {
                copyLabel.setVisibility(View.GONE);
            }
            deleteLabel.setVisibility(View.GONE);
            borderToggleLabel.setVisibility(View.GONE);
        } else {
            // With several photos, rotate and delete are drawn at full opacity in the normal
            // color.
            rotateLabel.setTextColor(getResources().getColor(R.color.fy));
            Drawable drawable = getResources().getDrawable(R.drawable.r2);
            drawable.setAlpha(255);
            rotateLabel.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            deleteLabel.setTextColor(getResources().getColor(R.color.fy));
            Drawable drawable2 = getResources().getDrawable(R.drawable.j6);
            drawable2.setAlpha(255);
            deleteLabel.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
        }
        // The border toggle is hidden on screen 4 unless the edit state is flipped, and it is
        // always hidden in mode 4.
        if ((ResourceConfig.tempIndex == 4 && !EditState.getInstance().isFlipped()) || EditState.getInstance().getMode() == 4) {
            borderToggleLabel.setVisibility(View.GONE);
        }
        // This is the same screen-4 condition under which the delete tap in onClick does nothing;
        // the label is dimmed to alpha 50 to match.
        if (ResourceConfig.tempIndex == 4 && !EditState.getInstance().isFlipped()) {
            deleteLabel.setTextColor(getResources().getColor(R.color.fz));
            Drawable drawable3 = getResources().getDrawable(R.drawable.j6);
            drawable3.setAlpha(50);
            deleteLabel.setCompoundDrawablesWithIntrinsicBounds(null, drawable3, null, null);
        }
        // Left and copy are dimmed whenever the item before activeIndex passes supportsIndex, for
        // example index 1 when activeIndex is 2. Their taps are blocked by this test only on
        // screen 4.
        if (activity.activeIndex > 0 && EditState.getInstance().supportsIndex(activity.activeIndex - 1)) {
            leftLabel.setTextColor(getResources().getColor(R.color.fz));
            Drawable drawable4 = getResources().getDrawable(R.drawable.i5);
            drawable4.setAlpha(50);
            leftLabel.setCompoundDrawablesWithIntrinsicBounds(null, drawable4, null, null);
        }
        if (activity.activeIndex > 0 && EditState.getInstance().supportsIndex(activity.activeIndex - 1)) {
            copyLabel.setTextColor(getResources().getColor(R.color.fz));
            Drawable drawable5 = getResources().getDrawable(R.drawable.fl);
            drawable5.setAlpha(50);
            copyLabel.setCompoundDrawablesWithIntrinsicBounds(null, drawable5, null, null);
        }
        HintView hintView = this.activity.getSelectedView();
        if (hintView != null) {
            // Mode 2 always shows the border label in its enabled form, regardless of the selected
            // view's own flag.
            updateApplyButton(EditState.getInstance().getMode() == 2 ? true : hintView.borderEnabled);
        }
        // Analytics prefix depends on the screen the editor was opened from
        int i = ResourceConfig.tempIndex;
        // Screen 0 gives CP/Edit and screen 4 gives CP/Temp/Edit. Screen 5 gives an InFit or Orig
        // variant depending on the mode, and screens 9 and 10 give their own SG prefixes.
        if (i != 0) {
            if (i != 4) {
                if (i != 5) {
                    if (i != 9) {
                        if (i == 10) {
                            logPrefix = "CamP/SG";
                            return;
                        }
                        return;
                    }
                    logPrefix = "VP/SG";
                    return;
                }
                if (EditState.getInstance().getMode() == 1) {
                    logPrefix = "CP/SG/InFit/Edit";
                    return;
                } else {
                    logPrefix = "CP/SG/Orig/Edit";
                    return;
                }
            }
            logPrefix = "CP/Temp/Edit";
            return;
        }
        logPrefix = "CP/Edit";
    }

    private void addPanelFragment() {
        // Nothing is replaced when the host is gone or finishing.
        if (this.activity == null || this.activity.isFinishing()) {
            return;
        }
        ToolbarFragment toolbarFragment = new ToolbarFragment();
        this.activity.replaceFragment(R.id.gc, toolbarFragment, "Doozyxd");
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws if the host is not a CollageActivity. The platform calls onAttach before
        // onCreateView, so activity is already set when bindViews runs.
        this.activity = (CollageActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        // Every tap, including the thumbnail toggle, is ignored while no view is selected.
        HintView hintView = this.activity.getSelectedView();
        if (hintView == null) {
            return;
        }
        switch (view.getId()) {
            case R.id.cs:
                DebugLog.log(this.logPrefix + "419");
                int i = ResourceConfig.tempIndex;
                if (hintView != null) {
                    // A photo turned sideways swaps the flip axes
                    int abs = Math.abs(hintView.item.rotation % 180);
                    // Example: rotation 90 gives 90, which lies inside 45..135, so the vertical
                    // flip is used. Rotation -200 gives -20 (Java's % keeps the sign), so abs is
                    // 20 and the horizontal flip is used.
                    if (abs < 45 || abs > 135) {
                        hintView.flipHorizontal();
                        return;
                    } else {
                        hintView.flipVertical();
                        return;
                    }
                }
                return;
            case R.id.ct:
                DebugLog.log(this.logPrefix + "402");
                int i2 = ResourceConfig.tempIndex;
                if (hintView != null) {
                    // Mirrors the cs case with the two flip calls swapped.
                    int abs2 = Math.abs(hintView.item.rotation % 180);
                    if (abs2 < 45 || abs2 > 135) {
                        hintView.flipVertical();
                        return;
                    } else {
                        hintView.flipHorizontal();
                        return;
                    }
                }
                return;
            case R.id.d1:
            case R.id.d4:
                // On screen 4 a tap is ignored when the previous item passes supportsIndex,
                // matching the dimmed look set in bindViews.
                if (ResourceConfig.tempIndex == 4 && this.activity.activeIndex > 0 && EditState.getInstance().supportsIndex(this.activity.activeIndex - 1)) {
                    return;
                }
                boolean z = true;
                // With promos allowed, mode 0 is requested and the last flag is true only for the
                // right label. Otherwise both labels open the same mode 1 editor that copy opens.
                if (this.activity.canShowPromo()) {
                    DebugLog.log(this.logPrefix + "411");
                    CollageActivity collageActivity = this.activity;
                    int index = collageActivity.activeIndex - 1;
                    if (view.getId() != R.id.d1) {
                        z = false;
                    }
                    collageActivity.openFilterEditor(index, 0, 0, z);
                    return;
                }
                DebugLog.log(this.logPrefix + "403");
                CollageActivity collageActivity2 = this.activity;
                collageActivity2.openFilterEditor(collageActivity2.activeIndex - 1, 1, 0, false);
                return;
            case R.id.d2:
                if (ResourceConfig.tempIndex == 4 && this.activity.activeIndex > 0 && EditState.getInstance().supportsIndex(this.activity.activeIndex - 1)) {
                    return;
                }
                DebugLog.log(this.logPrefix + "403");
                CollageActivity collageActivity3 = this.activity;
                collageActivity3.openFilterEditor(collageActivity3.activeIndex - 1, 1, 0, false);
                return;
            case R.id.d3:
                DebugLog.log(this.logPrefix + "40b");
                // A lone photo cannot be deleted, so a toast is shown instead; on unflipped screen
                // 4 the tap does nothing.
                if (this.singleImage) {
                    ToastUtil.showMessage(new WeakReference<>(this.activity), getString(R.string.er));
                    return;
                } else if (ResourceConfig.tempIndex == 4 && !EditState.getInstance().isFlipped()) {
                    return;
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
                    builder.setMessage(this.activity.getResources().getString(R.string.ch));
                    builder.setPositiveButton(R.string.h5, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // activeIndex is read when the user confirms, not when the dialog was
                            // opened.
                            EditorControlsFragment.this.activity.removeItem(EditorControlsFragment.this.activity.activeIndex - 1);
                        }
                    });
                    // Negative and cancel do nothing beyond the dialog's own dismissal.
                    builder.setNegativeButton(R.string.ea, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                        }
                    });
                    builder.create().show();
                    return;
                }
            case R.id.d5:
                if (hintView != null) {
                    boolean borderOn = hintView.borderEnabled;
                    // In mode 2 the border counts as on, so every tap that passes the
                    // default-placement check below takes the turn-off branch.
                    boolean isMode2 = EditState.getInstance().getMode() == 2;
                    if (isMode2) {
                        borderOn = true;
                    }
                    if (isMode2) {
                        // A photo still at its default placement has nothing to reset
                        CollageItem item = hintView.item;
                        // Scale 1, no offset, rotation 0, layer 0 and both mirrors at 1 count as
                        // the default placement. Any change, such as rotation 90, lets the toggle
                        // go ahead.
                        if (item.scale == 1.0f && item.offsetX == 0.0f && item.offsetY == 0.0f && item.rotation == 0 && item.layer == 0 && item.mirrorX == 1 && item.mirrorY == 1) {
                            ToastUtil.showMessageRes(this.activity, R.string.a9);
                            return;
                        }
                    }
                    if (borderOn) {
                        DebugLog.log(this.logPrefix + "41a");
                        // In mode 2 the label keeps its enabled look, matching what bindViews
                        // shows.
                        if (!isMode2) {
                            Drawable drawable = getResources().getDrawable(R.drawable.ha);
                            drawable.setAlpha(255);
                            borderToggleLabel.setText(getResources().getString(R.string.cd));
                            borderToggleLabel.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                        }
                        hintView.borderEnabled = false;
                        // On screen 5 the secondary border is kept in step with the main one.
                        if (ResourceConfig.tempIndex == 5) {
                            hintView.secondaryBorderEnabled = false;
                        }
                        this.activity.setItemVisible(false);
                        // Layout is re-run with the view's stored width, height and source after
                        // the flag changes, then invalidate schedules a redraw.
                        hintView.applyLayout(hintView.layoutWidth, hintView.layoutHeight, hintView.layoutSource);
                        hintView.invalidate();
                        return;
                    }
                    DebugLog.log(this.logPrefix + "408");
                    // The label switches to the same enabled form that updateApplyButton(true)
                    // sets.
                    Drawable drawable2 = getResources().getDrawable(R.drawable.pn);
                    drawable2.setAlpha(255);
                    borderToggleLabel.setText(getResources().getString(R.string.ca));
                    borderToggleLabel.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
                    hintView.borderEnabled = true;
                    if (ResourceConfig.tempIndex == 5) {
                        hintView.secondaryBorderEnabled = true;
                    }
                    this.activity.setItemVisible(true);
                    hintView.applyLayout(hintView.layoutWidth, hintView.layoutHeight, hintView.layoutSource);
                    hintView.invalidate();
                    return;
                }
                return;
            case R.id.d6:
                CollageActivity collageActivity4 = this.activity;
                collageActivity4.openMosaicEditor(collageActivity4.activeIndex - 1);
                return;
            case R.id.d7:
                this.activity.pickFreeImage();
                return;
            case R.id.d9:
                toggleToolsPanel();
                return;
            case R.id.dn:
                // Entering select mode locks the activity's input and swaps the tool row for the
                // title; toggleToolsPanel or dismissConfirmPanel restores them.
                if (!this.singleImage) {
                    DebugLog.log(this.logPrefix + "405");
                    int i10 = ResourceConfig.tempIndex;
                    CollageActivity collageActivity5 = this.activity;
                    collageActivity5.inputLocked = true;
                    collageActivity5.selectMode = true;
                    toolsContainer.setVisibility(View.GONE);
                    titleView.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            case R.id.dl:
                CollageItem[] layers = EditState.getInstance().getLayers();
                DebugLog.log(this.logPrefix + "/banner/" + '+' + '9' + '0' + '\u00b0');
                int i11 = ResourceConfig.tempIndex;
                if (hintView != null) {
                    // In mode 2 the turn is stored in the first layer's layoutRotation, and the
                    // editor is rebuilt from the updated layers. Other modes rotate the selected
                    // view by 90 degrees in place.
                    if (EditState.getInstance().getMode() == 2) {
                        layers[0].layoutRotation += 90;
                        EditState.getInstance().setLayers(layers);
                        this.activity.reloadEditor(false, false);
                        return;
                    }
                    hintView.rotateBy(90.0f);
                    return;
                }
                return;
            default:
                return;
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.bp, viewGroup, false);
        bindViews(inflate);
        return inflate;
    }

    public void clearOverlay() {
        if (this.activity == null || this.activity.isFinishing()) {
            return;
        }
        this.activity.selectItem(0, false);
    }

    /**
     * In select mode a tap leaves it and restores the tool row. Otherwise the selection is cleared
     * through clearOverlay and a new toolbar fragment is put into container gc.
     */
    public void toggleToolsPanel() {
        CollageActivity collageActivity = this.activity;
        if (collageActivity.selectMode) {
            collageActivity.inputLocked = false;
            collageActivity.selectMode = false;
            toolsContainer.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.GONE);
            return;
        }
        clearOverlay();
        addPanelFragment();
    }

    /**
     * Title visibility marks select mode. The method returns true only when it closed that mode,
     * so callers can tell whether anything was closed.
     */
    public boolean dismissConfirmPanel() {
        if (titleView.getVisibility() == View.VISIBLE) {
            titleView.setVisibility(View.GONE);
            toolsContainer.setVisibility(View.VISIBLE);
            CollageActivity collageActivity = this.activity;
            collageActivity.inputLocked = false;
            collageActivity.selectMode = false;
            return true;
        }
        return false;
    }

    /**
     * True shows the pn icon with text ca, and false shows the ha icon with text cd; these are the
     * same pairs the border tap in onClick sets.
     */
    public void updateApplyButton(boolean borderEnabled) {
        if (borderEnabled) {
            Drawable drawable = getResources().getDrawable(R.drawable.pn);
            if (drawable != null) {
                drawable.setAlpha(255);
            }
            borderToggleLabel.setText(getResources().getString(R.string.ca));
            borderToggleLabel.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            return;
        }
        Drawable drawable2 = getResources().getDrawable(R.drawable.ha);
        if (drawable2 != null) {
            drawable2.setAlpha(255);
        }
        borderToggleLabel.setText(getResources().getString(R.string.cd));
        borderToggleLabel.setCompoundDrawablesWithIntrinsicBounds(null, drawable2, null, null);
    }
}
