/*
 * Binds an EditText to the TextSticker handed over by setSticker, which has to come before
 * onCreateView, and routes its buttons to CollageActivity. Each edit rewrites the sticker's text,
 * passes the anchor points from before and after the change to dragWithinBounds, and redraws the
 * photo view. The four style buttons pass their index to showTextStyle, and any other click calls
 * resetSecondaryFragments, which removes this fragment and so runs the cleanup in onDestroyView.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.activities.CollageActivity;

/**
 * The words entry of a text sticker (R.layout.text_editor), which CollageActivity.showStickerEdit
 * puts in place of the toolbar. The words go to the sticker as they are typed; the buttons open
 * its style panels (CollageActivity.showTextStyle). When the entry is removed, by its done button
 * or by anything that brings the toolbar back, the sticker is unfrozen, and one left without words
 * is taken off the collage.
 */
public class TextEditFragment extends Fragment implements View.OnClickListener, TextWatcher {
    public static final String TAG = TextEditFragment.class.getSimpleName();

    /**
     * The position of each id here is the index that onClick passes to showTextStyle, so
     * reordering them changes which style panel each button opens.
     */
    private static final int[] BUTTONS = {R.id.text_color, R.id.text_outline, R.id.text_shadow, R.id.text_align};

    private CollageActivity activity;
    private TextSticker sticker;

    public void setSticker(TextSticker sticker) {
        this.sticker = sticker;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host to be a CollageActivity; any other host throws
        // ClassCastException on attach.
        activity = (CollageActivity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fragment restored by the system has no sticker to edit.
        if (sticker == null) return null;
        View view = inflater.inflate(R.layout.text_editor, container, false);
        EditText words = (EditText) view.findViewById(R.id.text_words);
        words.setText(sticker.getText());
        // The watcher is added after setText, so filling in the sticker's current words does not
        // count as an edit.
        words.addTextChangedListener(this);
        for (int id : BUTTONS) {
            view.findViewById(id).setOnClickListener(this);
        }
        view.findViewById(R.id.text_done).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View view) {
        for (int i = 0; i < BUTTONS.length; i++) {
            if (BUTTONS[i] == view.getId()) {
                activity.showTextStyle(i);
                return;
            }
        }
        // Reached by any click that matched none of the style ids; besides them, only text_done
        // has this listener.
        activity.resetSecondaryFragments();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // As TextSticker's own watcher of editable text does, the sticker keeps its centre across
        // and its bottom edge.
        float centreX = sticker.getMappedCenter()[0];
        int height = sticker.getScaledWidth();
        sticker.setText(s.toString());
        // The first point is taken before setText and the second after it, so dragWithinBounds
        // gets the anchor from before and after the text changed size.
        sticker.dragWithinBounds(new PointF(centreX, height), new PointF(sticker.getMappedCenter()[0], sticker.getScaledWidth()));
        activity.getPhotoView().invalidate();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only a removal ends the editing, not the screen going away.
        if (sticker == null || !isRemoving()) return;
        sticker.unfreeze();
        // A sticker whose words were all deleted is taken off the photo view; the invalidate below
        // redraws it in either case.
        if (sticker.getText().length() == 0) {
            activity.getPhotoView().removeTextItem(sticker);
        }
        activity.getPhotoView().invalidate();
    }
}
