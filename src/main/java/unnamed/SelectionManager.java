/*
 * Turns a tapped background option into a change to the collage. onItemSelected dispatches on the
 * option's class: the image option launches the system picker, and the others call the matching
 * CollageController method. The hosting fragment must forward its onActivityResult here, so that
 * the picked image is applied.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.lanlavo.collage.activities.CollageActivity;

/**
 * Applies the background option picked in the background panel (CollageFragment) to the collage
 * through the editor's CollageController.
 */
public class SelectionManager {
    private static final int REQUEST_PICK_IMAGE = 0x2a1;

    private final Fragment fragment;

    public SelectionManager(Fragment fragment) {
        this.fragment = fragment;
    }

    private CollageController getController() {
        Activity activity = fragment.getActivity();
        if (activity instanceof CollageActivity) {
            // Null for any other host; every option except the image picker then does nothing.
            return ((CollageActivity) activity).editor;
        }
        return null;
    }

    public void onItemSelected(TypeTagBase item) {
        // Checked before the controller lookup, so the picker opens even when there is no editor.
        if (item instanceof ImageItem) {
            // The picked image arrives in onActivityResult.
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            fragment.startActivityForResult(intent, REQUEST_PICK_IMAGE);
            return;
        }
        CollageController controller = getController();
        if (controller == null) {
            return;
        }
        // Options of no listed type, such as separator rows, match no branch and change nothing.
        if (item instanceof ColorItem) {
            controller.applyBorder(((ColorItem) item).color);
        } else if (item instanceof ColorSlot) {
            // Row 2 of the texture table, at the slot's column (ItemLookup matches it back through
            // EditState.getTextureColumn).
            controller.applyMargins(2, ((ColorSlot) item).findColorIndex());
        } else if (item instanceof TextData) {
            // A null text blurs the first photo.
            controller.setNoBackground(false);
            // The background is switched on before the text is stored, and refreshBackground runs
            // last, so it draws with the new text.
            EditState.getInstance().setTextContent(((TextData) item).text);
            controller.refreshBackground(true);
        } else if (item instanceof FallbackCodec) {
            controller.setNoBackground(true);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes, a cancelled picker and a missing result are all ignored.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        CollageController controller = getController();
        String path = UriUtils.getPathFromUri(fragment.getActivity(), data.getData());
        // A Uri that resolves to no path applies nothing.
        if (controller != null && path != null) {
            controller.applyImage(path, 3);
        }
    }
}
