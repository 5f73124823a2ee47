/*
 * Runs a picker screen with three views: a folder list, a photo grid and an empty notice. onCreate
 * reads the mode from the intent and EditState, then starts MediaLoader's scan. MediaLoader
 * answers through the main-thread handler, whose messages fill the folder adapter or the shared
 * photos list. A folder tap asks MediaLoader for that folder's paths. A photo tap goes through
 * onPhotoClick, which either returns at once or edits the ordered picked list. openCollage turns
 * picked into CollageItems in that order and stores them in EditState before starting the editor.
 */
package com.lanlavo.collage.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import collage.maker.photoeditor.R;

import com.lanlavo.collage.MainPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.CollageGridAdapter;
import unnamed.CollageItem;
import unnamed.EditState;
import unnamed.GridViewHolder;
import unnamed.ImageLoader;
import unnamed.MediaLoader;

/**
 * Photo picker started by home's grid, free and single tiles. It lists the folders MediaLoader
 * finds, shows an opened folder's photos and hands the chosen ones to the editor as EditState's
 * layers. Its input is the static state home leaves: EditState's multi-pick flag, and the count
 * limit that EditState.resetAll() chose from ResourceConfig.tempIndex (getEffectIndex).
 */
public class GallerySelector extends ParentActivity implements CollageGridAdapter.OnItemClickListener, View.OnClickListener {
    /**
     * Grid column count, also used to size cells: a 1080 px wide screen gives 360 px per cell, the
     * size ImageLoader decodes for.
     */
    private static final int COLUMNS = 3;
    /** Set by the editor's replace button: one photo is picked and handed back as the result. */
    public static final String EXTRA_REPLACE = "replace";

    private MediaLoader mediaLoader;
    private ImageLoader imageLoader;
    private CollageGridAdapter folderAdapter;
    private RecyclerView folderView;
    private RecyclerView photoView;
    private View emptyView;
    /**
     * Indexed like the adapter's data: slot 0 is all photos.
     */
    private String[] folderNames;
    /**
     * Paths of the folder now in the grid. PhotoAdapter reads this list directly, so it is
     * refilled in place and then followed by notifyDataSetChanged.
     */
    private final List<String> photos = new ArrayList<>();
    /**
     * In pick order, across folders.
     */
    private final List<String> picked = new ArrayList<>();
    /**
     * Always false while replacing, and fixed after onCreate.
     */
    private boolean multiPick;
    private boolean replacing;
    /**
     * Width in pixels of one grid column, shared by ImageLoader and every view holder.
     */
    private int cellSize;

    /**
     * Bound to the main looper so MediaLoader's results can touch views; codes not listed below
     * are ignored.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // obj is a ScanResult, and this case can run more than once for one scan.
                case 2839:
                    showFolders((MediaLoader.ScanResult) msg.obj);
                    break;
                case 2833:
                    showPhotos(((MediaLoader.FolderSelection) msg.obj).imagePaths);
                    break;
                case 2855:
                    // obj is null while all photos is empty.
                    if (msg.obj == null) {
                        Toast.makeText(GallerySelector.this, R.string.gb, Toast.LENGTH_SHORT).show();
                    } else {
                        showPhotos(Arrays.asList(((MediaLoader.PathSelection) msg.obj).paths));
                    }
                    break;
                case 2834:
                    Toast.makeText(GallerySelector.this, R.string.gb, Toast.LENGTH_SHORT).show();
                    break;
                // Both codes end on the empty notice with the folder list and the grid hidden.
                case 2851:
                case 2852:
                    showEmpty();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gallery_selector);
        // Replacing also skips the preloading of the collage's photos below.
        replacing = getIntent().getBooleanExtra(EXTRA_REPLACE, false);
        multiPick = !replacing && EditState.getInstance().isMultiPick();
        // Opened from the editor to add photos, the collage's photos start chosen.
        CollageItem[] layers = EditState.getInstance().getLayers();
        // A null layer array means nothing is preloaded. Preloaded paths count toward the pick
        // limit and show their pick numbers in the grid.
        if (layers != null && !replacing) {
            for (CollageItem item : layers) picked.add(item.path);
        }
        // Integer division: any remainder pixels of the width stay unused.
        cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        imageLoader = new ImageLoader(this, cellSize);
        folderView = (RecyclerView) findViewById(R.id.gallery_folders);
        folderView.setLayoutManager(new LinearLayoutManager(this));
        photoView = (RecyclerView) findViewById(R.id.gallery_photos);
        photoView.setLayoutManager(new GridLayoutManager(this, COLUMNS));
        photoView.setAdapter(new PhotoAdapter());
        emptyView = findViewById(R.id.gallery_empty);
        View doneView = findViewById(R.id.gallery_done);
        // Single mode opens the editor on the first tap, so only multi-pick has a done action.
        doneView.setVisibility(multiPick ? View.VISIBLE : View.GONE);
        doneView.setOnClickListener(this);
        // MediaLoader gets the handler, so every scan result arrives as a message on the main
        // thread.
        mediaLoader = new MediaLoader(this, folderView, handler);
        mediaLoader.scanImages(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending messages are dropped before the loaders are cancelled, so a late result cannot
        // reach the views of a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        mediaLoader.cancel();
        imageLoader.cancel();
    }

    /**
     * A partial result (arg1 1) is shown the same way; the final one replaces it.
     */
    private void showFolders(MediaLoader.ScanResult result) {
        // Kept for onItemClick, which maps a row position back to a folder name.
        folderNames = result.folderNames;
        // Slot 0 is always there; with no other slot no folder holds a photo.
        if (folderNames.length == 1) {
            showEmpty();
            return;
        }
        emptyView.setVisibility(View.GONE);
        // While a folder's photos are open, a new result only refreshes the adapter and leaves the
        // grid in front.
        if (photoView.getVisibility() != View.VISIBLE) folderView.setVisibility(View.VISIBLE);
        // A new adapter is built for every result and folderAdapter is replaced, so later clicks
        // use the newest data.
        folderAdapter = new CollageGridAdapter(this, result.folderNames, result.imageCounts, result.coverPaths, imageLoader, this);
        folderView.setAdapter(folderAdapter);
    }

    private void showEmpty() {
        folderView.setVisibility(View.GONE);
        photoView.setVisibility(View.GONE);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void showPhotos(List<String> paths) {
        // The list is refilled, not replaced, so PhotoAdapter keeps a valid reference.
        photos.clear();
        photos.addAll(paths);
        photoView.getAdapter().notifyDataSetChanged();
        // Returns to the top so a newly opened folder does not start at the previous folder's
        // scroll offset.
        photoView.scrollToPosition(0);
        folderView.setVisibility(View.GONE);
        photoView.setVisibility(View.VISIBLE);
    }

    /**
     * Folder rows report their data index; the fixed "more" entry (-100) has no action here.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (position < 0) return;
        // The row is marked at once, but the grid appears only when MediaLoader's answer arrives
        // through the handler.
        folderAdapter.setSelectedIndex(position, true);
        // Slot 0 has no folder name, so it uses the all-photos request instead of
        // requestFolderImages.
        if (position == 0) {
            mediaLoader.requestAllImagePaths(position);
        } else {
            mediaLoader.requestFolderImages(folderNames[position], position);
        }
    }

    private void onPhotoClick(String path) {
        // The modes are checked in priority order: replace hands the path back, single pick opens
        // the editor, and multi-pick toggles the path.
        if (replacing) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_REPLACE, path));
            finish();
            return;
        }
        if (!multiPick) {
            picked.clear();
            picked.add(path);
            openCollage();
            return;
        }
        // remove returns true if the path was already picked, so a second tap unpicks it, and only
        // a new path meets the limit. With a limit of 9 and 9 picked, a tenth tap shows the toast
        // and adds nothing.
        if (!picked.remove(path)) {
            // The same limit the editor's toolbar shows when adding.
            int limit = EditState.getInstance().getEffectIndex();
            if (picked.size() >= limit) {
                Toast.makeText(this, String.format(getString(R.string.ei), limit), Toast.LENGTH_SHORT).show();
                return;
            }
            picked.add(path);
        }
        // The whole grid is refreshed because removing one pick shifts the numbers of every later
        // pick.
        photoView.getAdapter().notifyDataSetChanged();
    }

    /* done */
    @Override
    public void onClick(View view) {
        // Done with nothing picked shows a toast and keeps the picker open.
        if (picked.isEmpty()) {
            Toast.makeText(this, R.string.gn, Toast.LENGTH_SHORT).show();
            return;
        }
        openCollage();
    }

    /**
     * As BaseMainPage.openCollage does for the camera: the photos become the editor's items.
     */
    private void openCollage() {
        // Items follow pick order, so the first photo tapped becomes the first layer.
        CollageItem[] items = new CollageItem[picked.size()];
        for (int i = 0; i < items.length; i++) {
            items[i] = new CollageItem(picked.get(i));
        }
        // Only picked is written, so preloaded collage photos that were tapped off are dropped
        // from the layers here.
        EditState.getInstance().setLayers(items);
        Intent intent = new Intent();
        intent.setClass(this, CollageActivity.class);
        startActivity(intent);
        // The picker leaves the back stack once the editor starts.
        finish();
    }

    /**
     * Back leaves a folder's photos for the folder list, and the folder list for home, which
     * finished itself when it started the picker (or for the editor that waits for a replacement).
     */
    @Override
    public void onBackPressed() {
        if (photoView.getVisibility() == View.VISIBLE) {
            photoView.setVisibility(View.GONE);
            folderView.setVisibility(View.VISIBLE);
            return;
        }
        if (replacing) {
            finish();
            return;
        }
        startActivity(new Intent(this, MainPage.class));
        finish();
    }

    /* photo grid; a cell's label shows its pick number */
    private class PhotoAdapter extends RecyclerView.Adapter<GridViewHolder> implements View.OnClickListener {
        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(GallerySelector.this).inflate(R.layout.gallery_selector_item, parent, false);
            GridViewHolder holder = new GridViewHolder(view);
            holder.setCellSize(cellSize);
            // A single listener serves every cell and finds the tapped position through the holder
            // stored as the view's tag.
            view.setOnClickListener(this);
            return holder;
        }

        @Override
        public void onBindViewHolder(GridViewHolder holder, int position) {
            String path = photos.get(position);
            // The position and tag are reset on every bind because recycled views move between
            // positions.
            holder.position = position;
            holder.itemView.setTag(holder);
            // ImageLoader sets the bitmap only while this tag still names its path.
            holder.gridElement.setTag(path);
            imageLoader.loadImage(path, holder.gridElement, false, false, false);
            // indexOf gives the pick order, so a path picked second is labelled 2. An unpicked
            // path gives -1, and its label is hidden although its text is set to 0.
            int pick = picked.indexOf(path);
            holder.label.setVisibility(pick < 0 ? View.GONE : View.VISIBLE);
            holder.label.setText(String.valueOf(pick + 1));
        }

        @Override
        public int getItemCount() {
            return photos.size();
        }

        @Override
        public void onClick(View view) {
            // Uses the position recorded at bind time to look the path up in the current photos
            // list.
            onPhotoClick(photos.get(((GridViewHolder) view.getTag()).position));
        }
    }
}
