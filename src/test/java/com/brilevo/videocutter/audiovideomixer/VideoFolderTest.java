/*
 * Tests the three video folder screens and their bucket screens against media in storage.
 * pickThrough checks the folders a screen lists, opens one bucket for a result and taps a video.
 * It passes the bucket screen's result back by hand and expects the folder screen to finish with
 * the tapped file's path. Two more cases follow. A media provider that answers every query with
 * null must end the scan with an empty list. A denied storage permission must close both a folder
 * screen and the saved files screen.
 */
package com.brilevo.videocutter.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoFolderTest extends AppTest {

    @Test
    public void eachFolderScreenListsBucketsAndHandsOnTheTappedVideo() throws Exception {
        grantStorage();
        // Two videos in DCIM/Holiday and one in Movies/Clips give two buckets, named by their last
        // folder, with counts worded singular or plural.
        File wanted = putMedia("DCIM/Holiday/a.mp4", new byte[]{1});
        putMedia("DCIM/Holiday/b.mp4", new byte[]{2});
        putMedia("Movies/Clips/c.mp4", new byte[]{3});
        pickThrough(Video_Folder.class, AlbumWiseVideos.class, wanted);
        pickThrough(Video_Folder_2.class, AlbumWiseVideos_2.class, wanted);
        pickThrough(Video_Folder_3.class, AlbumWiseVideos_3.class, wanted);
    }

    /**
     * Each row is read as name and count joined, so the checks do not depend on row order.
     */
    private void pickThrough(Class<? extends Activity> folderScreen, Class<? extends Activity> bucketScreen, File wanted) {
        Activity folders = Robolectric.buildActivity(folderScreen).setup().get();
        ListView list = folders.findViewById(R.id.listViewAlbum);
        // The folder list gets its adapter only after the scan, so the test waits for it.
        waitFor(() -> list.getAdapter() != null);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(text(list, i, android.R.id.text1) + ": " + text(list, i, android.R.id.text2));
        }
        assertTrue(rows.toString(), rows.contains("Holiday: 2 videos") && rows.contains("Clips: 1 video") && rows.size() == 2);

        // Clicking the Holiday row starts the bucket screen for a result; that intent is replayed
        // to build it.
        clickRow(list, rows.indexOf("Holiday: 2 videos"));
        ShadowActivity.IntentForResult opened = shadowOf(folders).getNextStartedActivityForResult();
        assertEquals(bucketScreen.getName(), opened.intent.getComponent().getClassName());
        Activity videos = Robolectric.buildActivity(bucketScreen, opened.intent).setup().get();
        ListView videoList = videos.findViewById(R.id.album_wise_images_gridview);
        assertEquals(2, videoList.getAdapter().getCount());
        // Adapter items are file names, and the order of a and b is not assumed, so the row
        // holding a.mp4 is picked.
        clickRow(videoList, videoList.getAdapter().getItem(0).equals("a.mp4") ? 0 : 1);
        // Tapping a video finishes the bucket screen with a result.
        assertTrue(videos.isFinishing());

        // The bucket screen's result is delivered by hand. The folder screen must then finish with
        // RESULT_OK and the tapped file's absolute path under path.
        shadowOf(folders).receiveResult(opened.intent, shadowOf(videos).getResultCode(), shadowOf(videos).getResultIntent());
        assertTrue(folders.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
        assertEquals(wanted.getAbsolutePath(), shadowOf(folders).getResultIntent().getStringExtra("path"));
    }

    private static String text(ListView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    @Test
    public void withNoMediaStoreTheScanEndsWithAnEmptyList() {
        grantStorage();
        // Registering NoMediaStore under the media authority makes every query return null. Each
        // screen must close its progress dialog and leave the list without an adapter.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new NoMediaStore());
        for (Class<? extends Activity> screen : Arrays.asList(Video_Folder.class, Video_Folder_2.class, Video_Folder_3.class)) {
            Activity folders = Robolectric.buildActivity(screen).setup().get();
            // The latest dialog is taken to be the scan's progress dialog.
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            assertNull(((ListView) folders.findViewById(R.id.listViewAlbum)).getAdapter());
        }
    }

    /**
     * A media provider that answers every query with null, as when storage is unavailable.
     */
    public static class NoMediaStore extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * A null cursor here is the case the folder screens must handle.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void deniedStorageClosesTheScreen() {
        // Storage is not granted in this test, so the screen asks for it, and the recorded request
        // is answered with a denial.
        Video_Folder folders = Robolectric.buildActivity(Video_Folder.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(folders).getLastRequestedPermission();
        folders.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(folders.isFinishing());

        // The saved files screen must also close when its storage request is denied.
        Saved_AudioVideo_Folder saved = Robolectric.buildActivity(Saved_AudioVideo_Folder.class).setup().get();
        request = shadowOf(saved).getLastRequestedPermission();
        saved.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(saved.isFinishing());
    }
}
