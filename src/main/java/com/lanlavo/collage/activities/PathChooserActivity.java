/*
 * Lets the user browse directories and choose one as a save location. onCreate picks a starting
 * path and hands it to loadDirectory, which rebuilds entries and the adapter. Clicks on entries
 * move currentDir and reload the list. OK checks that currentDir is writable by creating and
 * deleting a test file. If that works, saveAndReturnPath stores the path and finishes with 52226.
 * If not, document access is requested and onActivityResult runs the check again. Back, by button
 * or by key, finishes with 52227.
 */
package com.lanlavo.collage.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import collage.maker.photoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import unnamed.PathAdapter;
import unnamed.PathItem;
import unnamed.WriteErrorNotice;
import unnamed.StorageUtils;
import unnamed.PathPreferences;

public class PathChooserActivity extends ParentActivity implements
		PathAdapter.OnPathClickListener, AdapterView.OnItemClickListener {
	private TextView pathView;
	/**
	 * Stays empty unless the layout loaded.
	 */
	private String startPath = "";

	/**
	 * The directory the OK check tests and saveAndReturnPath returns.
	 */
	private File currentDir;
	private boolean returnPathMode;
	private boolean layoutFailed = false;
	/**
	 * Rebuilt by each load that gets past the directory check; index 0 is always the parent entry,
	 * which matches click positions.
	 */
	private List<PathItem> entries;
	private RecyclerView listView;
	private PathAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 设置布局
		try {
			// If inflation throws, every view lookup and listener below is skipped and the screen
			// stays empty.
			setContentView(R.layout.filemanager);
		} catch (Exception e) {
			// 设置布局错误,用这个判断代替。
			layoutFailed = true;
		}

		if (!layoutFailed) {
			listView = (RecyclerView) findViewById(R.id.path_list);
			RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
			listView.setLayoutManager(layoutManager);
			returnPathMode = getIntent().getBooleanExtra("3AGePwBp", false);

			pathView = (TextView) findViewById(R.id.mPath);
			// The saved path falls back to the external storage root. That fallback is empty when
			// storage is not mounted.
			startPath = PathPreferences.getSavedPath(this);

			if (!StorageUtils.isValidPath(startPath)) {
				startPath = getDefaultStoragePath();
			}
			// pathView and listView must already be assigned, because loadDirectory writes to
			// both.
			loadDirectory(startPath);
			// currentDir follows the start path so OK works before any click.
			currentDir = new File(startPath);

			// 特定分辨率下调整路径字号
			if ((getResources().getDisplayMetrics().density == 1.0f) && (
					(getResources().getDisplayMetrics().heightPixels == 1280
							|| getResources().getDisplayMetrics().heightPixels == 1184)
							&& (getResources().getDisplayMetrics().widthPixels == 800))) {

				// Only density 1.0 screens of 800x1280 or 800x1184 get the larger path text.
				pathView.setTextSize(30.0f);
			}

			((ImageButton) findViewById(R.id.filemanager_back)).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancels, so the caller gets 52227 and no path.
							setResult(52227, new Intent());
							finish();
						}
					});

			((ImageButton) findViewById(R.id.filemanager_ok)).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							// This is a write probe. Any stale test.jpg is deleted first, then a
							// test file is created.
							String fileName = currentDir.getAbsolutePath() + File.separator + "test.jpg";
							// 先删除旧的测试文件
							StorageUtils.deleteFile(fileName);
							// 再检测该目录是否可写
							String name = StorageUtils.createTestFile(fileName);
							// The returned name is the one deleted, since it may differ from
							// fileName. Null means the directory is not writable.
							if (name != null) {
								StorageUtils.deleteFile(name);
								saveAndReturnPath();
								return;
							}
							// On API 21 and up, document access is requested. The notice appears
							// only when that request returns false.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
								if (!StorageUtils.requestDocumentAccess(PathChooserActivity.this, currentDir.getAbsolutePath())) {
									WriteErrorNotice.show(PathChooserActivity.this, currentDir.getAbsolutePath(), false);
								}
							} else {
								WriteErrorNotice.show(PathChooserActivity.this, currentDir.getAbsolutePath(), false);
							}
						}
					});
		}
	}

	private void saveAndReturnPath() {
		// Both modes store the path under "0ZoCcwvT" and return it in the "file" extra with result
		// 52226.
		if (!returnPathMode) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			String path = currentDir.getAbsolutePath();
			// apply writes asynchronously, so finish() right after does not wait for the disk.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("0ZoCcwvT", path).apply();
			bundle.putString("file", path);
			intent.putExtras(bundle);
			setResult(52226, intent);
			finish();
		} else {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			String path = currentDir.getAbsolutePath();
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("0ZoCcwvT", path).apply();
			bundle.putString("file", path);
			intent.putExtras(bundle);
			setResult(52226, intent);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns 52227 with an empty intent, as the back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(52227, new Intent());
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Case-insensitive, so "movies" sorts before "Music" because 'o' comes before 'u'.
	 */
	Comparator<PathItem> nameComparator = new Comparator<PathItem>() {
		@Override
		public int compare(PathItem o1, PathItem o2) {
			return (o1.name).compareToIgnoreCase(o2.name);
		}
	};

	private void loadDirectory(String absolutePath) {
		File file = new File(absolutePath);
		// A missing path or a non-directory leaves the list and the path text unchanged.
		if (!file.exists() || !file.isDirectory())
			return;
		entries = new ArrayList<>();
		if (entries == null) {
			return;
		}

		// The path text is set before listing, so a directory that cannot be read still shows its
		// path.
		pathView.setText(absolutePath);

		// listFiles returns null on an I/O or permission error. The list then holds only the
		// parent entry.
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				File f = files[i];
				if (f != null) {
					if (f.exists() && f.isDirectory()) {
						String n = "" + f.getName();
						// Dot-prefixed directories are hidden, and plain files are never listed.
						if (!n.startsWith(".")) {
							PathItem dir = new PathItem();
							dir.name = f.getName();
							dir.path = f.getAbsolutePath();
							entries.add(dir);
						}
					}
				}
			}
		}
		// Sorting happens before the parent entry is inserted, so that entry stays at index 0.
		Collections.sort(entries, nameComparator);

		// 首项指向上级目录
		PathItem dir = new PathItem();
		dir.name = "backupParent";
		// At the filesystem root, the parent entry points to "/" itself.
		if (file.getParent() == null)
			dir.path = "/";
		else
			dir.path = file.getParent();
		entries.add(0, dir);
		// 初始化适配器
		if (adapter == null) {
			adapter = new PathAdapter(this, this);
		}
		adapter.setItems(entries);

		// The first load attaches the adapter; after that only a data change is signalled.
		if (listView.getAdapter() == null) {
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 161:
				// Only RESULT_OK reruns the write probe. Any other result shows the write error
				// notice.
				if (resultCode == Activity.RESULT_OK) {
					// StorageUtils gets the result before the check reruns on the same test.jpg
					// path.
					StorageUtils.handleActivityResult(this, requestCode, resultCode, data);
					String fileName = currentDir.getAbsolutePath() + File.separator + "test.jpg";
					String newFileName = StorageUtils.createTestFile(fileName);
					if (newFileName != null) {
						StorageUtils.deleteFile(newFileName);
						saveAndReturnPath();
					} else {
						WriteErrorNotice.show(this, currentDir.getAbsolutePath(), false);
					}
				} else {
					WriteErrorNotice.show(this, currentDir.getAbsolutePath(), false);
				}
				break;

			default:
				// Request codes other than 161 go to the superclass.
				super.onActivityResult(requestCode, resultCode, data);
				break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		currentDir = new File(entries.get(position).path);
		if (currentDir.isDirectory()) {
			loadDirectory(entries.get(position).path);
		}
	}

	private final String getDefaultStoragePath() {
		// If storage is unmounted, a toast is shown and an empty path is returned.
		if (!isStorageMounted()) {
			Toast.makeText(this, R.string.no_storage, Toast.LENGTH_SHORT).show();
			return "";
		}
		// An exception from the storage call also ends in an empty path.
		try {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		} catch (Exception e) {
		}
		return "";
	}

	public boolean isStorageMounted() {
		// Only MEDIA_MOUNTED counts, so read-only storage (MEDIA_MOUNTED_READ_ONLY) returns false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		}
		return false;
	}

	@Override
	public void onPathClick(View view, int position) {
		// The position indexes entries, where 0 is the parent directory entry.
		currentDir = new File(entries.get(position).path);
		// A non-directory entry leaves the list as it is.
		if (currentDir.isDirectory()) {
			loadDirectory(entries.get(position).path);
		}
	}
}
