/*
 * Runs the photo edit bar of the free collage. It keeps the host CollageActivity from onAttach,
 * inflates its layout, wires the confirm button and fills its label through refreshItems. A
 * confirm tap tears the bar down and swaps the toolbar back in. isPanelShown, refreshItems and
 * refreshSelection let the photo view query and update the bar while a photo is selected.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.activities.CollageActivity;

/**
 * Bar shown in R.id.gc (tag "Doozyxg") while a photo of the free collage is selected (PhotoView).
 * While it is shown, another tap on that photo opens the filter editor for it (PhotoView). Its
 * confirm button deselects the photo and brings the toolbar back, like BackgroundFragment's.
 */
public class PicEditFragment extends Fragment implements View.OnClickListener {
    private CollageActivity activity;
    private TextView label;

    @Override
    public void onAttach(Activity activity) {
        // The host must be a CollageActivity; any other activity fails this cast when the fragment
        // attaches.
        this.activity = (CollageActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.b0, container, false);
        root.findViewById(R.id.d_).setOnClickListener(this);
        label = (TextView) root.findViewById(R.id.q8);
        // Called after label is found, so the text is set the first time the view is built.
        refreshItems();
        return root;
    }

    @Override
    public void onClick(View v) {
        // Skipped once the fragment is detached or while the activity is finishing, so no
        // transaction is started on a closing host.
        if (v.getId() == R.id.d_ && activity != null && !activity.isFinishing()) {
            activity.getPhotoView().deselect();
            // The order is: clear the selection first, then remove this bar by its tag, then put
            // the toolbar into the same container.
            activity.removeFragment("Doozyxg");
            activity.replaceFragment(R.id.gc, new ToolbarFragment(), "Doozyxd");
        }
    }

    /**
     * True while the bar is on screen.
     */
    public boolean isPanelShown() {
        // False before the view exists, after it is hidden, or when the fragment is not added.
        return isAdded() && getView() != null && getView().getVisibility() == View.VISIBLE;
    }

    /**
     * Called when another free photo is picked while the bar is up: the label names the action a
     * second tap gives.
     */
    public void refreshItems() {
        // label is null before onCreateView, so an earlier call does nothing.
        if (label != null) {
            label.setText(R.string.bo);
        }
    }

    /**
     * Redraws the collage so the newly selected photo shows its frame.
     */
    public void refreshSelection() {
        if (activity != null && activity.getPhotoView() != null) {
            activity.getPhotoView().invalidate();
        }
    }
}
