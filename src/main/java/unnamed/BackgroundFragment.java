/*
 * Fragment for a background panel: it inflates its layout, shows a label picked from two flags,
 * and on a button click deselects the activity's photo view and swaps the panel container to the
 * next fragment. The host must be a CollageActivity, since onAttach casts it. bgSelected is set
 * from outside through setBgSelected, and showAltText decides both the label text and which
 * fragment comes next.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.activities.CollageActivity;

public class BackgroundFragment extends Fragment implements View.OnClickListener {

    private CollageActivity activity;

    private ImageView button;
    private boolean bgSelected;
    private boolean showAltText;
    private TextView label;

    private void bindViews(View root) {
        button = (ImageView) root.findViewById(R.id.d_);
        button.setOnClickListener(this);
        label = (TextView) root.findViewById(R.id.q8);

        // showAltText takes priority over bgSelected; with neither set, the label keeps the text
        // from its layout.
        if (showAltText) {
            label.setText(R.string.cn);
        } else if (bgSelected) {
            if (ResourceConfig.tempIndex == 1)
                label.setText(R.string.ci);
            else
                label.setText(R.string.ci);
        }

    }

    protected void dismissPanel() {
        if (activity != null && !activity.isFinishing()) {
            activity.getPhotoView().deselect();
        }
    }

    private void openNextFragment() {

        // Stops here once the fragment is detached or the activity is closing, since every step
        // below goes through the activity.
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // Removes the fragment under its tag first, then fills container R.id.gc with the next
        // panel that showAltText selects.
        activity.removeFragment("Doozyxi");

        if (showAltText) {
            EditorControlsFragment fragment = new EditorControlsFragment();
            activity.replaceFragment(R.id.gc, fragment, "Doozyxh");
        } else {
            ToolbarFragment fragment = new ToolbarFragment();
            activity.replaceFragment(R.id.gc, fragment, "Doozyxd");
        }

    }

    @Override
    public void onAttach(Activity activity) {
        // Stored before super so that later callbacks can reach the collage activity; a host of
        // any other type throws ClassCastException here.
        this.activity = (CollageActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.d_:
                onConfirm();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With a null parent, the root's layout parameters are not resolved against any container.
        View root = inflater.inflate(R.layout.b0, null);

        bindViews(root);

        return root;
    }

    public void onConfirm() {
        // Deselects the photo before the fragment swap, so the selection is cleared even though
        // this panel is being replaced.
        dismissPanel();
        openNextFragment();
    }

    public boolean getBgSelected() {
        return bgSelected;
    }

    public void setBgSelected(boolean selected) {

        bgSelected = selected;
    }

}
