package unnamed;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class FragmentScopes {
    /**
     * Returns Glide's request manager for the fragment. Glide 3 takes no androidx Fragment, so the
     * requests follow the fragment's activity.
     */
    public static RequestManager forFragment(Fragment fragment) {
        return Glide.with((Activity) fragment.getActivity());
    }
}
