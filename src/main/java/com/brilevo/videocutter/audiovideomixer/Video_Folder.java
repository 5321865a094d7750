/*
 * Lets the user pick a folder of device videos, then a video inside it, and hands the chosen path
 * back to its caller. onCreate sets up the toolbar and banner, then starts FolderLoadTask at once
 * or, on API 23 and up without storage permission, only after onRequestPermissionsResult reports a
 * grant. The task scans the MediaStore video table off the UI thread into folderItems, one entry
 * per bucket with its newest video's date, path and a video count, then binds that list to the
 * ListView. A tap opens AlbumWiseVideos for the bucket's name, and a RESULT_OK from it becomes
 * this screen's result before it closes.
 */
package com.brilevo.videocutter.audiovideomixer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

import java.util.ArrayList;
import java.util.HashSet;

public class Video_Folder extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Assigned the current instance in onCreate; being static, it holds whichever instance of this
     * class was created last.
     */
    public static Activity activity;
    private Toolbar toolbar;
    private ListView listView;
    private FolderAdapter adapter;
    /**
     * Filled by loadFolders and read by populateAdapter and onItemClick; onItemClick indexes it by
     * row position, so its order has to match the rows the adapter shows.
     */
    private ArrayList<FolderItem> folderItems;
    boolean isFirstVisit = true;
    ProgressDialog progressDialog;
    String clickState = "off";
    String bucketName;
    String passedValue;

    private AdView adView;

    /**
     * onActivityResult checks for this request code. The permission request in onCreate uses it
     * too.
     */
    final int requestCode = 100;

    private Cursor cursor = null;

    private void setupToolbar() {
        ToolbarHelper.styleToolbar(toolbar, Video_Folder.this);
    }

    /**
     * Binds the scanned folders to the list, creating the adapter on the first call and reusing it
     * afterwards; when no folder was found it leaves the ListView untouched.
     */
    private void populateAdapter() {
        if (folderItems.size() > 0) {

            if (adapter == null) {
                adapter = new FolderAdapter(Video_Folder.this);
            } else {
                adapter.notifyDataSetChanged();
            }
            adapter.setItems(folderItems);

            listView.setAdapter(adapter);
        }
    }

    /**
     * Returns how many MediaStore videos carry the given bucket display name, taken from the row
     * count of a filtered query. Matching is by name, not bucket id, so every bucket sharing that
     * name adds to the total. A null cursor, an empty result or a caught exception all yield 0.
     * loadFolders calls it once per newly seen bucket on the background thread.
     */
    public int getVideoCount(String bucket_Name) {
        try {
            bucketName = bucket_Name;
            // The name is bound to the placeholder as a selection argument, so quotes or other SQL
            // characters in a folder name cannot change the filter.
            String limit = "bucket_display_name = ?";
            cursor = getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                    limit, new String[]{bucketName},
                    MediaStore.Video.Media.DATE_TAKEN + " DESC");
            if (cursor != null && cursor.getCount() > 0) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            } else {
                if (cursor != null) {
                    cursor.close();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Handles only RESULT_OK for request code 100, sent back by the album screen started in
     * onItemClick: its path extra is copied into a fresh intent set as this activity's result, and
     * finishing delivers it to the caller. A cancel leaves the folder list open.
     */
    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent intent) {
        String stringExtra;
        if (reqCode == requestCode && resultCode == RESULT_OK) {
            stringExtra = intent.getStringExtra("path");

            Intent result = new Intent();
            result.putExtra("path", stringExtra);
            setResult(RESULT_OK, result);
            finish();
            return;
        }
    }

    /**
     * onPreExecute shows the dialog on the UI thread, doInBackground runs loadFolders on a worker
     * thread, and onPostExecute hands over to finishLoading back on the UI thread. loadFolders
     * ignores its parameters and returns null, so callers execute with an empty array.
     */
    public class FolderLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {

            progressDialog = new ProgressDialog(Video_Folder.this);

            progressDialog.setMessage(getResources().getString(
                    R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.show();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            finishLoading(result);
        }

        @Override
        protected String doInBackground(String... params) {
            return loadFolders(params);
        }

        /**
         * Binds the list before closing the dialog. Any exception from dismiss is swallowed, and
         * the finally block clears the field either way, so the next task starts with a fresh
         * dialog.
         */
        protected void finishLoading(String result) {
            populateAdapter();
            try {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
            } finally {

                progressDialog = null;
            }
            super.onPostExecute(result);

        }

        /**
         * One query over all MediaStore videos, newest first; the first row of each bucket id with
         * a non-empty display name becomes that folder's entry. Each kept row also costs one
         * getVideoCount query, so N named buckets mean N + 1 queries, and folders end up ordered
         * by their newest video.
         */
        protected String loadFolders(String... params) {
            String[] projection = new String[]{
                    "bucket_id",
                    "bucket_display_name",
                    "datetaken",
                    "_data"
            };
            // Newest first, so the first row of each bucket stands for it
            HashSet<Long> bucketIds = new HashSet<Long>();
            Cursor query = Video_Folder.this.getContentResolver().query(
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null,
                    null, "datetaken DESC");
            // moveToFirst is false on an empty result, so the loop is skipped and folderItems
            // stays empty.
            if (query != null && query.moveToFirst()) {

                int bucketDisplayColumn = query
                        .getColumnIndex(projection[1]);
                int dateTakenColumn = query
                        .getColumnIndex(projection[2]);
                int dataColumn = query
                        .getColumnIndex(projection[3]);
                int bucketIdColumn = query.getColumnIndex(projection[0]);
                do {

                    String bucketDisplayName = query.getString(bucketDisplayColumn);
                    String dateTaken = query.getString(dateTakenColumn);
                    String path = query.getString(dataColumn);
                    long bucketId = query.getInt(bucketIdColumn);

                    // Rows without a display name, and later rows of a listed bucket, are skipped.
                    if (bucketDisplayName != null && bucketDisplayName.length() > 0 && bucketIds.add(bucketId)) {


                        // For example, rows Camera (id 7), Camera (id 7), Movies (id 9) give two
                        // items, built from the first Camera row and the Movies row; the second
                        // Camera row fails bucketIds.add.
                        FolderItem folderItem = new FolderItem();
                        folderItem.setBucketId(bucketId);
                        folderItem.setBucketName(bucketDisplayName);
                        folderItem.setDateTaken(dateTaken);
                        folderItem.setPath(path);

                        int videoCount = Video_Folder.this.getVideoCount(bucketDisplayName);

                        folderItem.setVideoCount(videoCount);


                        folderItems.add(folderItem);


                    }

                } while (query.moveToNext());
            }

            if (query != null) {
                query.close();
            }

            return null;
        }

    }

    /**
     * The layout must be set before views are looked up, the toolbar installed before
     * getSupportActionBar is read, and folderItems created before any FolderLoadTask can add to
     * it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_video_folder);

        activity = Video_Folder.this;
        listView = (ListView) findViewById(R.id.listViewAlbum);
        folderItems = new ArrayList<FolderItem>();
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(R.string.SelectFolder);
        setSupportActionBar(toolbar);
        setupToolbar();

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);

        }


        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);


        LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);


        adContainer.addView(adView);


        adView.loadAd();

        listView.setOnItemClickListener(this);

        // Storage permission is checked at run time only from API 23 on; below that it is granted
        // at install, so the scan starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // When it is missing, the scan waits for
            // onRequestPermissionsResult instead of starting here.
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE");
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, requestCode);
                return;
            }

            new FolderLoadTask().execute(new String[0]);

        } else {
            new FolderLoadTask().execute(new String[0]);
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_user:
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }


    /**
     * Row position i indexes folderItems directly. The bucket name travels under the key Bucket
     * name, and the child starts for result with request code 100 so onActivityResult can pass its
     * chosen path upward.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

        bucketName = folderItems.get(i).getBucketName();
        isFirstVisit = false;
        clickState = "on";
        Intent intent = new Intent(Video_Folder.this, AlbumWiseVideos.class);
        intent.putExtra("Bucket name", bucketName);
        Bundle b = new Bundle();

        b.putString("passingvariable2", passedValue);
        intent.putExtras(b);
        System.out.println(bucketName);

        startActivityForResult(intent, requestCode);
        System.out.println(bucketName);
    }

    /**
     * requestCode matches the request made in onCreate. A denial, or an empty grant array from an
     * interrupted request, closes the screen. A grant starts the scan.
     */
    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        if (reqCode != requestCode) {
            return;
        }
        if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            finish();
        } else {
            new FolderLoadTask().execute(new String[0]);
        }
    }
}
