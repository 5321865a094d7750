/*
 * Lets the user browse folders under external storage and pick one as a save location. The screen
 * starts at the storage root and lists child entries whose names contain no dot. Tapping an entry
 * descends into it, and the "done" menu item stores the current path in shared preferences and
 * returns RESULT_OK. currentDir and folderNames are shared state: the click handler and the
 * permission callback rewrite them, and FolderAdapter reads them. On API 23 and later, the first
 * listing waits until the runtime storage permission is granted.
 */
package com.brilevo.videocutter.audiovideomixer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.io.File;
import java.util.ArrayList;

public class Chane_path extends AppCompatActivity implements
        AdapterView.OnItemClickListener {

	ListView listView;
	/**
	 * Directory whose children are currently shown. It stays null until a listing runs, then is
	 * replaced with a child each time a folder is tapped.
	 */
	File currentDir;
    /**
     * Names backing the adapter; they are resolved against currentDir when tapped.
     */
    ArrayList<String> folderNames;

    FolderAdapter adapter;

	private Toolbar toolbar;

	private void setupToolbar() {
		ToolbarHelper.styleToolbar(toolbar, this);
	}

	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_path);
		toolbar = findViewById(R.id.tool_bar);
		setupToolbar();
		if (toolbar != null) {
			toolbar.setTitle(getResources().getString(R.string.select_folder));
			try {
				setSupportActionBar(toolbar);
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			} catch (Throwable e) { }
		}
		listView = findViewById(R.id.listView1);

		folderNames = new ArrayList<String>();

		// From API 23 on, storage access needs a runtime grant. The listing below runs only if the
		// permission is already held; otherwise it is deferred to onRequestPermissionsResult under
		// request code 11.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int permission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if (permission != PackageManager.PERMISSION_GRANTED) {
				shouldShowRequestPermissionRationale(
						Manifest.permission.WRITE_EXTERNAL_STORAGE);
				requestPermissions(
						new String[]{
								Manifest.permission.WRITE_EXTERNAL_STORAGE},
						11);
			} else {
				String ExternalStorageDirectoryPath = Environment
						.getExternalStorageDirectory().toString();
				currentDir = new File(ExternalStorageDirectoryPath);
				File[] fileList = currentDir.listFiles();
				for (int k = 0; fileList != null && k < fileList.length; k++) {
					// A missing dot is the only folder test, so "DCIM" is listed, "clip.mp4" is
					// skipped, a dotless plain file is still listed and a hidden folder like
					// ".thumbnails" is dropped.
					if (!fileList[k].getName().toString().contains(".")) {
						folderNames.add(fileList[k].getName().toString());
					}
				}
				adapter = new FolderAdapter();
				listView.setAdapter(adapter);
			}
		} else {
			String ExternalStorageDirectoryPath = Environment
					.getExternalStorageDirectory().toString();
			currentDir = new File(ExternalStorageDirectoryPath);
			File[] fileList = currentDir.listFiles();
			for (int k = 0; fileList != null && k < fileList.length; k++) {
				if (!fileList[k].getName().toString().contains(".")) {
					folderNames.add(fileList[k].getName().toString());
				}
			}
			adapter = new FolderAdapter();
			listView.setAdapter(adapter);
		}
		listView.setOnItemClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.save, menu);
		return super.onCreateOptionsMenu(menu);
	}

	class ViewHolder {
		TextView label;

	}

	/**
	 * Reads folderNames directly, so the list reflects whatever the click handler last filled in.
	 */
	public class FolderAdapter extends BaseAdapter {

		private LayoutInflater inflater;

		@Override
		public int getCount() {
			return folderNames.size();
		}

		@Override
		public Object getItem(int position) {
			return folderNames.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			inflater = getLayoutInflater();
			ViewHolder holder;

            // Row views are recycled. The TextView is looked up once and cached in the tag, so
            // later rows reuse it instead of calling findViewById again.
            if (convertView == null) {
				// here add view to viewholder
				holder = new ViewHolder();
				// here inflate view according to viewholder
				convertView = inflater.inflate(R.layout.change_path_item, null);
				holder.label = (TextView) convertView
						.findViewById(R.id.textView1);
				convertView.setTag(holder);
			} else {
				// here view is not null then take holder from view
				holder = (ViewHolder) convertView.getTag();
			}
			// show the folder name in the holder's label
            if (folderNames.get(position) != null) {
                holder.label.setText(folderNames.get(position));
            }
			return convertView;
		}
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		File check = new File(currentDir, folderNames.get(position));
		// Only entries that are not plain files are entered. Tapping a dotless file that passed
		// the name filter leaves the screen unchanged.
		if (!check.isFile()) {
			currentDir = new File(currentDir, folderNames.get(position));
			File[] fileList = currentDir.listFiles();
            // Cleared before refilling so the previous level's names do not remain. If the folder
            // cannot be read, the list simply ends up empty.
            folderNames.clear();
			// listFiles() returns null for folders that cannot be read
			if (fileList != null) {
				for (int k = 0; k < fileList.length; k++) {
					if (!fileList[k].getName().toString().contains(".")) {
						folderNames.add(fileList[k].getName().toString());
					}
				}
			}
			// A fresh adapter is bound so the ListView redraws with the new contents.
			adapter = new FolderAdapter();
			listView.setAdapter(adapter);
		}
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.done:
				// The chosen path is saved under key "changed_loc" in the private "location"
				// preferences. commit() writes synchronously, so the value is stored before
				// finish() closes the screen.
				SharedPreferences pref = getSharedPreferences("location", MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				editor.putString("changed_loc", currentDir.toString());
				editor.commit();
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(R.string.success_changed_loc)
								+ currentDir.toString(), Toast.LENGTH_LONG).show();
				setResult(RESULT_OK, new Intent());
				finish();
				break;
			// The toolbar's up arrow closes the picker without saving anything.
			case android.R.id.home:
				finish();
				break;
		}
		// Both handled items still fall through to the superclass, whose return value is passed
		// back.
		return super.onOptionsItemSelected(item);
	}

	@SuppressLint("NewApi")
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		switch (requestCode) {
		// Matches the request code passed to requestPermissions in onCreate.
		case 11:
			// An empty grantResults array, as when the request is interrupted, is treated like a
			// denial and closes the screen. A grant performs the same root listing that onCreate
			// skipped.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				String ExternalStorageDirectoryPath = Environment
						.getExternalStorageDirectory().toString();
				currentDir = new File(ExternalStorageDirectoryPath);
				File[] fileList = currentDir.listFiles();
				for (int k = 0; fileList != null && k < fileList.length; k++) {
					if (!fileList[k].getName().toString().contains(".")) {
						folderNames.add(fileList[k].getName().toString());
					}
				}
				adapter = new FolderAdapter();
				listView.setAdapter(adapter);
			} else {
				finish();
			}
			return;

		}
	}

}
