/*
 * Manages one ListView for subclasses: on each content change it finds the list by the platform
 * list id, attaches an optional empty view and a click listener that forwards to onListItemClick,
 * and posts a focus request. If an adapter is set before any content exists, a default ListView is
 * built and installed as the content view, which re-enters onContentChanged to assign the field.
 * The adapter is kept so it can be re-applied to a replacement list.
 */
package com.lanlavo.base.self;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * An extension of the base {@link BaseActivity} that simplifies the management of a {@link ListView}
 */
public abstract class BaseListActivity extends com.lanlavo.base.self.BaseActivity {

    /**
     * The adapter that will be used to populate the {@link ListView} within the activity
     */
    protected ListAdapter listAdapter;

    /**
     * This activity's primary view, the {@link ListView}
     */
    protected ListView listView;
    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * activity.
     */
    private Handler handler = new Handler();
    /**
     * False until the first onContentChanged ends; only later content changes re-apply the stored
     * adapter.
     */
    private boolean contentReady = false;

    private Runnable focusRunnable = new Runnable() {
        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            // Immediate focus
            ListView rvListview = listView;
            // Runs from the message queue, after the new content has been installed, so the list
            // can then offer itself for focus.
            rvListview.focusableViewAvailable(rvListview);
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        /**
         * {@inheritDoc}
         */
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            onListItemClick((ListView) parent, v, position, id);
        }
    };

    /**
     * Called when an item of the {@link ListView} is clicked. The default implementation does nothing.
     *
     * @param l        ListView where the click happened
     * @param v        View within the ListView that was clicked
     * @param position Position of the view in the list (starting at '0')
     * @param id       Row id of the item that was clicked
     */
    protected void onListItemClick(ListView l, View v, int position, long id) {

    }

    /**
     * Sets the given {@link ListAdapter} to this activity. The adapter is used to supply and display the
     * content for a {@link ListView}.
     *
     * @param adapter {@link ListAdapter} to be used
     */
    public void setListAdapter(ListAdapter adapter) {
        synchronized (this) {
            ensureListView();
            listAdapter = adapter;
            // ensureListView guarantees listView is set here: when it builds a default list,
            // setContentView triggers onContentChanged, which assigns the field.
            listView.setAdapter(adapter);
        }
    }

    /**
     * Looks up the {@link ListView} and its optional empty view in the new content, hooks up the
     * click listener and re-applies the adapter when the content is replaced.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View emptyView = findViewById(android.R.id.empty);
        listView = (ListView) findViewById(android.R.id.list);
        if (listView == null) {
            // There is no fallback: content lacking a view with id android.R.id.list is rejected.
            throw new RuntimeException(
                    "Your content must have a ListView whose id attribute is " + "'android.R.id.list'");
        }
        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }
        listView.setOnItemClickListener(itemClickListener);
        // On the first change the adapter, if any, is applied by setListAdapter itself. On later
        // changes the new list receives the stored adapter, which may be null.
        if (contentReady) {
            setListAdapter(listAdapter);
        }
        handler.post(focusRunnable);
        contentReady = true;
    }

    /**
     * Removes the pending focus callback from the {@link #handler} as the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        // Removed before super so a still-queued focus request never runs against a destroyed
        // activity.
        handler.removeCallbacks(focusRunnable);
        super.onDestroy();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Creates the default list when none exists, so saved list state has a view to restore
        // into.
        ensureListView();
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Used to ensure that the default list view was created and initialized.
     * <p/>
     * Really shouldn't be called by activities extending {@link BaseListActivity}, this exists
     * as an assistance method.
     */
    private void ensureListView() {
        if (listView != null) {
            return;
        }
        ListView defaultListView = new ListView(this);
        defaultListView.setId(android.R.id.list);
        setContentView(defaultListView);
    }

}
