/*
 * Shows a three-tab tool bar inside CollageActivity. Each tab button shows its indicator view and
 * puts its panel fragment into container R.id.hg under a tag, unless a fragment with that tag is
 * already there. The close button removes this fragment and puts a ToolbarFragment into R.id.gc.
 * The second and third buttons are dimmed while CollageState.isToolsLocked is true, and they are
 * checked again when the activity fires its ready listener. Tearing down the view clears that
 * listener and removes the panel.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.activities.CollageActivity;

public class ToolTabsFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = ToolTabsFragment.class.getSimpleName();

    /**
     * Set in onAttach only when the host is a CollageActivity and cleared in onDetach; the methods
     * below use it without a null check, so the host must be a CollageActivity.
     */
    private CollageActivity activity;

    private View tabZeroButton;
    private View tabOneButton;
    private View tabTwoButton;
    /**
     * Indicator views in tab order, so index 0, 1 and 2 match the indexes passed to showTab.
     */
    private View[] tabViews;

    private void showFirstTab() {
        showTab(0);
        // If the panel's tag is already present it is not replaced, so tapping the open tab again
        // keeps its current state.
        if (!activity.hasFragment(CollageFragment.TAG)) {
            CollageFragment frag = new CollageFragment();
            activity.replaceFragment(R.id.hg, frag, CollageFragment.TAG);
        }
    }

    private void showSecondTab() {
        showTab(1);
        if (!activity.hasFragment("Doozyxm")) {
            // Only this tab removes the activity's secondary fragment before adding its panel.
            activity.removeFragment(activity.secondaryFragmentTag);
            RatioFragment frag = new RatioFragment();
            activity.replaceFragment(R.id.hg, frag, "Doozyxm");
        }
    }

    private void showThirdTab() {
        showTab(2);
        if (!activity.hasFragment("Doozyxc")) {
            BorderFragment frag = new BorderFragment();
            activity.replaceFragment(R.id.hg, frag, "Doozyxc");
        }
    }


    private void showTab(int index) {
        // tabViews is null until onCreateView builds it, so an earlier call only skips the
        // indicators.
        if (tabViews != null) {
            for (int i = 0; i < tabViews.length; i++) {
                // For example, showTab(1) shows hw and hides line1 and line3.
                tabViews[i].setVisibility(index == i ? View.VISIBLE : View.GONE);
            }
        }
    }


    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof CollageActivity) this.activity = (CollageActivity) context;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bm:
                showFirstTab();
                break;
            case R.id.kr:
                showSecondTab();
                break;
            case R.id.c0:
                showThirdTab();
                break;
            case R.id.ee:
                // Removes this fragment by its own TAG, then puts the toolbar back into the
                // R.id.gc container.
                activity.removeFragment(TAG);
                activity.replaceFragment(R.id.gc, new ToolbarFragment(), "Doozyxd");
                break;
        }
    }

    private static void setEnabledWithDim(View view, boolean enabled) {
        // The view changes only when its state differs from the requested one, so repeated calls
        // leave alpha and enabled as they are.
        if (view.isEnabled() && !enabled) {
            view.setAlpha(0.5f);
            view.setEnabled(false);
        } else if (!view.isEnabled() && enabled) {
            view.setAlpha(1);
            view.setEnabled(true);
        }
    }

    private void updateButtons() {
        // The first tab button is never dimmed; only the second and third follow the lock.
        if (CollageState.isToolsLocked()) {
            setEnabledWithDim(tabOneButton, false);
            setEnabledWithDim(tabTwoButton, false);
        } else {
            setEnabledWithDim(tabOneButton, true);
            setEnabledWithDim(tabTwoButton, true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bg, container, false);
        tabZeroButton = view.findViewById(R.id.bm);
        tabZeroButton.setOnClickListener(this);
        tabOneButton = view.findViewById(R.id.kr);
        tabOneButton.setOnClickListener(this);
        tabTwoButton = view.findViewById(R.id.c0);
        tabTwoButton.setOnClickListener(this);
        view.findViewById(R.id.ee).setOnClickListener(this);

        tabViews = new View[]{
                view.findViewById(R.id.line1),
                view.findViewById(R.id.hw),
                view.findViewById(R.id.line3)
        };

        // Sets the starting state; the ready listener below sets it again once the activity
        // reports ready.
        updateButtons();

        // Replaces any ready listener already on the activity; onDestroyView sets it back to null.
        activity.readyListener = new CollageActivity.ReadyListener() {
            @Override
            public void onReady() {
                updateButtons();
            }
        };

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared here so the activity no longer calls updateButtons on this fragment's views
        // after they are torn down.
        activity.readyListener = null;
        // the open tab's panel (R.id.hg) closes with the tabs
        activity.removeFragment(R.id.hg, null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The first tab opens by default each time the view is created.
        showFirstTab();
    }
}
