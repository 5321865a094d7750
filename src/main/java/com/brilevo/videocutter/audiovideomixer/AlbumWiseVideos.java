/*
 * Queries the MediaStore for the videos of one bucket, newest taken first, and fills a plain text
 * list with their display names. The file paths go into a second list in the same loop, so the two
 * lists stay aligned by index and a tapped row's position picks its path.
 */
package com.brilevo.videocutter.audiovideomixer;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Lists the videos of the bucket named by the "Bucket name" extra. Tapping one returns its path as
 * the "path" extra with RESULT_OK.
 */
public class AlbumWiseVideos extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * Filled only in onCreate, in the same order as the names shown, so a row position indexes its
     * path.
     */
    private final ArrayList<String> paths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_wise_videos);
        ArrayList<String> names = new ArrayList<>();
        // Column 0 is DISPLAY_NAME and column 1 is DATA, matching the projection order read below.
        Cursor cursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA},
                "bucket_display_name = ?", new String[]{getIntent().getStringExtra("Bucket name")},
                MediaStore.Video.Media.DATE_TAKEN + " DESC");
        // A null cursor leaves both lists empty, so the list shows no rows.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
                paths.add(cursor.getString(1));
            }
            cursor.close();
        }
        ListView listView = findViewById(R.id.album_wise_images_gridview);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes paths directly because the adapter's names were added in the same loop
        // as the paths.
        setResult(RESULT_OK, new Intent().putExtra("path", paths.get(position)));
        finish();
    }
}
