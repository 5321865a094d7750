/*
 * Tests the saved files screen, which lists what is in the AudioVideoMixer folder under storage,
 * first on the video tab and then on the audio tab. On each tab it taps the second row and works
 * through the options dialog in turn. It opens with a view intent, shares, shows details, then
 * deletes, checking the file is gone from disk, the list and the media store. A file of each kind
 * elsewhere in storage shows that only the folder is listed. The options are taken as 0 open, 1
 * delete, 2 share and 3 details.
 */
package com.brilevo.videocutter.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SavedListsTest extends AppTest {

    @Test
    public void eachTabListsTheSaveFolderAndActsOnTheChosenRow() throws Exception {
        grantStorage();
        File big = putMedia("AudioVideoMixer/clip1.mp4", new byte[1536]);
        putMedia("AudioVideoMixer/clip2.mp4", new byte[1536]);
        putMedia("Movies/elsewhere.mp4", new byte[1536]);
        ContentValues size = new ContentValues();
        // 3 << 30 bytes is 3 GB. Writing it into clip1's SIZE column lets the list show 3 GB
        // without a large file, next to the 1.5 KB of 1536 real bytes.
        size.put(MediaStore.MediaColumns.SIZE, 3L << 30);
        Uri files = MediaStore.Files.getContentUri("external");
        // The row's id is found by its DATA path so the update changes only the big clip.
        try (Cursor row = app.getContentResolver().query(files, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + " = ?", new String[]{big.getAbsolutePath()}, null)) {
            row.moveToFirst();
            app.getContentResolver().update(ContentUris.withAppendedId(files, row.getLong(0)), size, null, null);
        }
        Saved_AudioVideo_Folder saved = Robolectric.buildActivity(Saved_AudioVideo_Folder.class).setup().get();
        waitFor(() -> list(saved) != null && list(saved).getAdapter() != null);
        Set<String> sizes = new HashSet<>();
        // Row order is not asserted, so the two sizes are compared as a set.
        for (int i = 0; i < 2; i++) {
            sizes.add(((TextView) row(list(saved), i).findViewById(R.id.size)).getText().toString());
        }
        assertEquals(new HashSet<>(Arrays.asList("1.5 KB", "3 GB")), sizes);
        // Video rows show titles without .mp4, so the extension is added back. Audio rows show the
        // full file name, so nothing is added.
        actOnSecondRow(saved, "video/", ".mp4");

        // Robolectric's MediaStore keeps all media in one table, so the audio comes after the
        // video tab is checked.
        putMedia("AudioVideoMixer/song1.mp3", new byte[1536]);
        putMedia("AudioVideoMixer/song2.mp3", new byte[1536]);
        putMedia("Music/elsewhere.mp3", new byte[1536]);
        // Switching to the audio tab gives a new list, which the same helper checks.
        saved.findViewById(R.id.tab_audio).performClick();
        actOnSecondRow(saved, "audio/", "");
    }

    private void actOnSecondRow(Saved_AudioVideo_Folder saved, String type, String extension) {
        waitFor(() -> list(saved) != null && list(saved).getAdapter() != null);
        ListView list = list(saved);
        // The two files in the folder give two rows; the file of the same kind elsewhere must not
        // be listed.
        assertEquals(2, list.getAdapter().getCount());
        String title = ((TextView) row(list, 1).findViewById(R.id.title)).getText().toString();
        File file = new File(storage, "AudioVideoMixer/" + title + extension);
        assertTrue(file.getPath(), file.exists());

        // The open intent may come wrapped in a chooser. The inner intent is taken out so the
        // action, the MIME type prefix and the file name are checked either way.
        Intent open = choose(list, 0);
        if (Intent.ACTION_CHOOSER.equals(open.getAction())) {
            open = open.getParcelableExtra(Intent.EXTRA_INTENT);
        }
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getType().startsWith(type));
        assertEquals(file.getName(), open.getData().getLastPathSegment());

        Intent share = choose(list, 2);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(file.getName(), ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        choose(list, 3);
        // The details dialog shows the file name in text1 and its absolute path in text4.
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(file.getName(), ((TextView) details.findViewById(R.id.text1)).getText().toString());
        assertEquals(file.getAbsolutePath(), ((TextView) details.findViewById(R.id.text4)).getText().toString());

        // Delete needs confirmation. After the positive button the file, its row in the same
        // adapter and its media store entry must all be gone.
        choose(list, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> true);
        assertFalse(file.exists());
        assertEquals(1, list.getAdapter().getCount());
        try (Cursor row = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                MediaStore.MediaColumns.DATA + " = ?", new String[]{file.getAbsolutePath()}, null)) {
            assertEquals(0, row.getCount());
        }
    }

    private static ListView list(Saved_AudioVideo_Folder saved) {
        return saved.findViewById(R.id.album_wise_images_gridview);
    }

    /**
     * Taps the list's second row, picks the option, and returns the Intent started, if any.
     */
    private Intent choose(ListView list, int option) {
        row(list, 1).performClick();
        AlertDialog options = (AlertDialog) ShadowDialog.getLatestDialog();
        clickRow(options.getListView(), option);
        waitFor(() -> true);
        return shadowOf(app).getNextStartedActivity();
    }
}
