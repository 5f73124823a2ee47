/*
 * Holds two buttons that act on the DoodleView given through setEditor. One restores the doodles
 * and the other clears them. Clicks do nothing until setEditor has been called, and each action
 * runs only while the editor's drawing field is true.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import collage.maker.photoeditor.R;

public class OptionsFragment extends Fragment implements View.OnClickListener {

    private View primaryButton;
    private View secondaryButton;
    private DoodleView editor;


    private void bindViews(View rootView) {
        primaryButton = rootView.findViewById(R.id.dw);
        secondaryButton = rootView.findViewById(R.id.ej);
    }

    private void setupListeners(View rootView) {
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
        if (ResourceConfig.tempIndex == 5) {
            EditState.getInstance().getMode();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Without an editor set by setEditor, clicks are ignored.
     */
    @Override
    public void onClick(View v) {
        if (editor == null) {
            return;
        }

        switch (v.getId()) {
            case R.id.dw:
                // Editing is switched off before the doodles are restored, and the same happens
                // before they are cleared below.
                if (!editor.drawing) return;
                editor.setCanEdit(false);
                editor.restoreDoodles();
                break;
            case R.id.ej:
                if (!editor.drawing) return;
                editor.setCanEdit(false);
                editor.clearAll();
                break;
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.be, container, false);
        bindViews(view);
        setupListeners(view);
        return view;
    }

    /**
     * Must be called before clicks have any effect. The reference is held directly, and nothing
     * here clears it.
     */
    public void setEditor(DoodleView editor) {
        this.editor = editor;
    }
}
