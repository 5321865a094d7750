/*
 * Checks the music list screen against media placed in storage. Only the files under Music appear,
 * ordered by the song sort order kept in SortPreferences. Tapping a row starts AudioPlayer with
 * that row's position. The static AudioListActivity_2.audioItems list then ties that position to a
 * file path. A new order is written and polled until it reads back, and only then is a fresh
 * screen built, so the list is loaded under that order.
 */
package com.brilevo.videocutter.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class AudioListTest extends AppTest {

    @Test
    public void listsMusicInTheStoredSortOrderAndOpensTheCutter() throws Exception {
        grantStorage();
        putMedia("Music/zebra.mp3", new byte[10]);
        putMedia("Music/apple.song.mp3", new byte[10]);
        putMedia("Music/mango.mp3", new byte[10]);
        // The video under Movies must be left out, so each expected list holds exactly three
        // names.
        putMedia("Movies/film.mp4", new byte[10]);
        assertEquals("[apple.song.mp3, mango.mp3, zebra.mp3]", shown(songs()).toString());

        SortPreferences sort = SortPreferences.getInstance(app);
        sort.setSongSortOrder("_display_name DESC");
        // The getter is polled until it returns the new order before a new screen is built.
        waitFor(() -> sort.getSongSortOrder().equals("_display_name DESC"));
        AudioListActivity_2 songs = songs();
        ListView list = songs.findViewById(R.id.album_wise_images_gridview);
        assertEquals("[zebra.mp3, mango.mp3, apple.song.mp3]", shown(songs).toString());

        // In descending order row 1 is mango.mp3, so the intent must carry position 1 and
        // audioItems.get(1) must hold mango's absolute path.
        clickRow(list, 1);
        Intent opened = shadowOf(songs).getNextStartedActivity();
        assertEquals(AudioPlayer.class.getName(), opened.getComponent().getClassName());
        assertEquals(1, opened.getIntExtra("position", -1));
        assertEquals(new java.io.File(storage, "Music/mango.mp3").getAbsolutePath(), AudioListActivity_2.audioItems.get(1).getPath());
    }

    /**
     * Each call builds and sets up a new activity, so the list reflects the media and the sort
     * order stored at that moment.
     */
    private static AudioListActivity_2 songs() {
        return Robolectric.buildActivity(AudioListActivity_2.class).setup().get();
    }

    /**
     * Adapter items are collected rather than row views, so toString gives the bracketed,
     * comma-separated names the assertions compare.
     */
    private static List<Object> shown(AudioListActivity_2 songs) {
        ListView list = songs.findViewById(R.id.album_wise_images_gridview);
        List<Object> shown = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            shown.add(list.getAdapter().getItem(i));
        }
        return shown;
    }
}
