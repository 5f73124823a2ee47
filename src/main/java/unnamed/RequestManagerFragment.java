/*
 * Fragment that carries a RequestManager and passes the host activity's lifecycle to it. onStart,
 * onStop and onDestroy go to the TreeNode, and low-memory and trim callbacks go to the
 * RequestManager once one is set. On attach it links itself as a child of the fragment
 * FragmentRetriever returns for the activity's FragmentManager, and it unlinks on detach.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;

import java.util.HashSet;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RequestManagerFragment extends Fragment {

    private final TreeNode treeNode;
    private final Lifecycle2 fragmentLifecycle = new FragmentLifecycle();
    private RequestManager requestManager;
    private final HashSet<RequestManagerFragment> childFragments = new HashSet<>();
    private RequestManagerFragment parentFragment;

    public RequestManagerFragment() {
        this(new TreeNode());
    }

    /**
     * Takes a supplied TreeNode; the public no-argument constructor creates its own, which the
     * framework needs when recreating fragments.
     */
    @SuppressLint("ValidFragment")
    RequestManagerFragment(TreeNode treeNode) {
        this.treeNode = treeNode;
    }

    private void addChildFragment(RequestManagerFragment fragment) {
        childFragments.add(fragment);
    }

    private void removeChildFragment(RequestManagerFragment fragment) {
        childFragments.remove(fragment);
    }

    TreeNode getTreeNode() {
        return treeNode;
    }

    public RequestManager getRequestManager() {
        return requestManager;
    }

    public Lifecycle2 getLifecycleListener() {
        return fragmentLifecycle;
    }

    public void setRequestManager(RequestManager requestManager) {
        this.requestManager = requestManager;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        parentFragment = FragmentRetriever.get().getRequestManagerFragment(getActivity().getFragmentManager());
        // Skips self-registration when this is the fragment the retriever returns.
        if (parentFragment != this) {
            parentFragment.addChildFragment(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        treeNode.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unlinks from the parent stored in onAttach; nulling it makes a repeat detach a no-op.
        if (parentFragment != null) {
            parentFragment.removeChildFragment(this);
            parentFragment = null;
        }
    }

    @Override
    public void onLowMemory() {
        // Null until setRequestManager is called, so this and onTrimMemory do nothing before then.
        if (requestManager != null) {
            requestManager.onLowMemory();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        treeNode.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        treeNode.onStop();
    }

    private class FragmentLifecycle implements Lifecycle2 {
    }

    @Override
    public void onTrimMemory(int level) {
        if (requestManager != null) {
            requestManager.onTrimMemory(level);
        }
    }

}
