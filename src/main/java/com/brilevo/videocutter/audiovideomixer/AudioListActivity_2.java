/*
 * Fills a list of the device's music once the storage permission is granted, either at once or
 * when the permission request answers. The loaded songs are kept in the static audioItems in the
 * same order as the list rows, so the row position passed to AudioPlayer indexes that list. The
 * static activity field lets another screen reach this one.
 */
package com.brilevo.videocutter.audiovideomixer;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

/**
 * Lists the device's music in the stored song sort order. Tapping a song opens AudioPlayer, which
 * reads the song from the static audioItems by its "position" extra.
 */
public class AudioListActivity_2 extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Replaced on each load and null until loadMusic first runs.
     */
    public static ArrayList<VideoItem> audioItems;
    /**
     * AudioPlayer finishes this screen when a cut is saved.
     */
    public static Activity activity;
    /**
     * Request code for the storage permission request made in onCreate.
     */
    final int requestCode = 100;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_wise_videos);
        // Set before the permission check, so the static reference is set whichever branch below
        // runs.
        activity = this;
        listView = findViewById(R.id.album_wise_images_gridview);
        listView.setOnItemClickListener(this);
        // Without the grant, loading waits for onRequestPermissionsResult; with it, the list fills
        // now.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        } else {
            loadMusic();
        }
    }

    private void loadMusic() {
        String[] proj = {
                MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DISPLAY_NAME,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.MIME_TYPE,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.SIZE
        };
        audioItems = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        // Only rows with IS_MUSIC non-zero are kept; the order string from SortPreferences becomes
        // the query's sort order.
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                SortPreferences.getInstance(this).getSongSortOrder());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // VideoItem reads DISPLAY_NAME and SIZE with getColumnIndexOrThrow, so both must
                // stay in the projection; the Video column constants share the names of these
                // Audio columns.
                VideoItem item = new VideoItem(cursor, this);
                audioItems.add(item);
                titles.add(item.getTitle());
            }
            cursor.close();
        }
        // titles and audioItems grow together, so row n shows audioItems.get(n).
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only the position travels; AudioPlayer looks the song up in audioItems.
        startActivity(new Intent(this, AudioPlayer.class).putExtra("position", position));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults, as when the request is interrupted, counts as a refusal and
        // closes the screen.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            loadMusic();
        } else {
            finish();
        }
    }
}
