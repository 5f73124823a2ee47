package unnamed;

import androidx.fragment.app.Fragment;

public class FragmentScopes {
    /**
     * Delegates to GlideUtils.of and returns its handle for the fragment.
     */
    public static ScopeHandle forFragment(Fragment fragment) {
        return GlideUtils.of(fragment);
    }
}
