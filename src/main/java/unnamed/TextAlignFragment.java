/*
 * A panel with three buttons that set left, center or right alignment on the selected text sticker
 * of the hosting collage activity. onCreateView reads the selected item from the activity's photo
 * view. If that item is not a text sticker, no view is made, so the buttons and their click
 * handling never exist. Each click marks one button selected and unmarks the others, and it sets
 * the alignment and redraws the photo view only when the alignment changes.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.text.Layout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.activities.CollageActivity;

public class TextAlignFragment extends Fragment implements View.OnClickListener {
    private View alignLeftButton;
    private View alignCenterButton;
    private View alignRightButton;
    private TextSticker textItem;
    private CollageActivity activity;

    @Override
    public void onAttach(Activity act) {
        // Throws if the host is not a CollageActivity; activity must be set here because
        // onCreateView, which comes later in the fragment lifecycle, reads the photo view from it.
        activity = (CollageActivity) act;
        super.onAttach(act);
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive after the activity starts finishing are ignored.
        if (activity == null || activity.isFinishing()) return;
        switch (view.getId()) {
            // ALIGN_NORMAL and ALIGN_OPPOSITE follow text direction, so in right-to-left text the
            // left button aligns to the right.
            case R.id.dc:
                alignLeftButton.setSelected(true);
                alignCenterButton.setSelected(false);
                alignRightButton.setSelected(false);
                if (textItem.getAlignment() != Layout.Alignment.ALIGN_NORMAL) {
                    textItem.setAlignment(Layout.Alignment.ALIGN_NORMAL);
                    activity.getPhotoView().invalidate();
                }
                break;
            case R.id.cg:
                alignLeftButton.setSelected(false);
                alignCenterButton.setSelected(true);
                alignRightButton.setSelected(false);
                if (textItem.getAlignment() != Layout.Alignment.ALIGN_CENTER) {
                    textItem.setAlignment(Layout.Alignment.ALIGN_CENTER);
                    activity.getPhotoView().invalidate();
                }
                break;
            case R.id.dk:
                alignLeftButton.setSelected(false);
                alignCenterButton.setSelected(false);
                alignRightButton.setSelected(true);
                if (textItem.getAlignment() != Layout.Alignment.ALIGN_OPPOSITE) {
                    textItem.setAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                    activity.getPhotoView().invalidate();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TransformableItem curItem = activity.getPhotoView().getSelectedItem();
        if (curItem instanceof TextSticker) {
            textItem = (TextSticker) curItem;
        } else {
            textItem = null;
        }
        // No selection at all also fails the instanceof check, so it likewise yields no panel.
        if (textItem == null) return null;
        View v = inflater.inflate(R.layout.b7, container, false);
        alignLeftButton = v.findViewById(R.id.dc);
        alignCenterButton = v.findViewById(R.id.cg);
        alignRightButton = v.findViewById(R.id.dk);
        // The starting selection mirrors the sticker's current alignment; any other alignment
        // leaves all three buttons unselected.
        if (textItem.getAlignment() == Layout.Alignment.ALIGN_NORMAL) {
            alignLeftButton.setSelected(true);
        } else if (textItem.getAlignment() == Layout.Alignment.ALIGN_CENTER) {
            alignCenterButton.setSelected(true);
        } else if (textItem.getAlignment() == Layout.Alignment.ALIGN_OPPOSITE) {
            alignRightButton.setSelected(true);
        }
        alignLeftButton.setOnClickListener(this);
        alignCenterButton.setOnClickListener(this);
        alignRightButton.setOnClickListener(this);
        return v;
    }
}
