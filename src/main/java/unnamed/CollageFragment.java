/*
 * Shows a fragment with two horizontal lists: a list of categories and a list of options. Both
 * lists are built when the fragment is created, from the editor of the attached CollageActivity.
 * Tapping a category scrolls the option list to that category's position. When the option list
 * stops scrolling, the category list is told which option is first on screen. Tapping an option
 * marks it selected and passes it on to SelectionManager, which also receives this fragment's
 * activity results.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import collage.maker.photoeditor.R;

import com.lanlavo.base.BaseFragment;
import com.lanlavo.base.common.Pair;
import com.lanlavo.collage.activities.CollageActivity;

import java.util.ArrayList;

public class CollageFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Gets the chosen options and activity results, so the fragment owns it for its whole life.
     */
    private final SelectionManager selectionManager = new SelectionManager(this);
    public CollageActivity activity;
    private RecyclerView recyclerView;
    private CategoryAdapter bucketAdapter;
    private OptionAdapter photoAdapter;
    /**
     * Built in onCreateView and reused by onClick for each category tap, so a tap before the view
     * exists would find it null.
     */
    private RecyclerView.SmoothScroller scroller;

    public static final String TAG = CollageFragment.class.getSimpleName();

    /**
     * Activity results go to SelectionManager after the base class has handled them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        selectionManager.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * The activity is kept only when the host is a CollageActivity; onCreate and restoreSelection
     * read its editor.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof CollageActivity)
            activity = (CollageActivity) context;
    }

    /**
     * A view's tag picks the action: an IntPair tag comes from a category and a TypeTagBase tag
     * comes from an option.
     */
    @Override
    public void onClick(View v) {
        if (!isClickAllowed()) {
            return;
        }
        Object object = v.getTag();
        if (object instanceof IntPair) {
            IntPair data = (IntPair) object;
            // data.y is the index in the option list to scroll to; SNAP_TO_START puts that item at
            // the left edge.
            scroller.setTargetPosition(data.y);
            ((LinearLayoutManager) recyclerView.getLayoutManager()).startSmoothScroll(scroller);
        } else if (object instanceof TypeTagBase) {
            photoAdapter.setSelectedItem((TypeTagBase) object);
            selectionManager.onItemSelected((TypeTagBase) object);
        }
    }

    /**
     * Runs after onAttach, so activity is already set here.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Mode 5 builds a different item set; the Pair holds categories in a and options in b,
        // cast as raw lists.
        Pair lists = ItemListFactory.buildItems(ResourceConfig.tempIndex == 5, activity.editor);
        bucketAdapter = new CategoryAdapter(this, (ArrayList) lists.a);
        photoAdapter = new OptionAdapter(this, (ArrayList) lists.b);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.b9, container, false);
        recyclerView = view.findViewById(R.id.br);
        RecyclerView recyclerBucket = view.findViewById(R.id.bs);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(manager);


        LinearLayoutManager manager2 = new LinearLayoutManager(getContext());
        manager2.setOrientation(LinearLayoutManager.HORIZONTAL);

        recyclerBucket.setLayoutManager(manager2);

        recyclerView.setAdapter(photoAdapter);
        recyclerBucket.setAdapter(bucketAdapter);

        scroller = new LinearSmoothScroller(requireContext()) {
            @Override
            protected int getHorizontalSnapPreference() {
                return LinearSmoothScroller.SNAP_TO_START;
            }
        };

        // When a scroll settles, the index of the first visible option goes to the category
        // adapter so the category list follows the scroll.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager linearLayout = (LinearLayoutManager) CollageFragment.this.recyclerView.getLayoutManager();
                    int pos = linearLayout.findFirstVisibleItemPosition();
                    bucketAdapter.setSelectedPosition(pos);
                }
            }
        });

        // Runs on each view creation, so a recreated view gets its text and selection back from
        // EditState.
        restoreSelection();

        return view;
    }

    /**
     * Once detached, restoreSelection must not be called, because it reads activity.editor.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }


    /**
     * Does nothing before onCreateView has attached the option adapter.
     */
    @SuppressLint("NotifyDataSetChanged")
    public void refreshAdapter() {
        if (recyclerView == null || recyclerView.getAdapter() == null) return;
        recyclerView.getAdapter().notifyDataSetChanged();
    }


    public void restoreSelection() {
        // Text is restored only outside mode 5 and at background type 2.
        if (ResourceConfig.tempIndex != 5) {
            if (EditState.getInstance().getBackgroundType() == 2) {
                TextData textData = ItemLookup.getDefaultItem();
                // A null stored text clears the default item's text. A different stored text is
                // copied in only if no editor item already uses it as a key.
                if (textData != null) {
                    String textValue = EditState.getInstance().getTextContent();
                    if (textValue == null) {
                        textData.text = null;
                    } else if (!textValue.equals(textData.text)) {
                        if (!ItemLookup.hasItemWithKey(activity.editor.items, textValue)) {
                            textData.text = textValue;
                        }
                    }
                }
            }
        }
        // Whatever happens with the text step above, the option that matches the current state is
        // selected again.
        TypeTagBase match = ItemLookup.findMatchingItem(photoAdapter.getItems());
        if (match != null) photoAdapter.setSelectedItem(match);
    }
}
