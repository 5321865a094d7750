/*
 * Device stand-in for Robolectric, the host here: a media scanner over Robolectric's MediaStore.
 * A file that exists is indexed with its real path, size, duration and title key (audio as music);
 * the row of a file that is gone is dropped. The callback then runs on another thread, as on a device.
 */
package com.brilevo.videocutter.audiovideomixer.device;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

/**
 * Replaces MediaScannerConnection.scanFile so that each path is indexed into the resolver
 * synchronously, before the call returns, unlike Android, where the media scanner does the scan
 * later; only the completion callbacks, one per path in input order, run on one new thread.
 */
@Implements(MediaScannerConnection.class)
public class DeviceMediaScanner {

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        Uri[] uris = new Uri[paths.length];
        for (int i = 0; i < paths.length; i++) {
            uris[i] = scan(context.getContentResolver(), new File(paths[i]));
        }
        if (callback != null) {
            new Thread(() -> {
                for (int i = 0; i < paths.length; i++) {
                    callback.onScanCompleted(paths[i], uris[i]);
                }
            }).start();
        }
    }

    private static Uri scan(ContentResolver resolver, File file) {
        Uri files = MediaStore.Files.getContentUri("external");
        try (Cursor old = resolver.query(files, new String[]{MediaStore.MediaColumns._ID},
                MediaStore.MediaColumns.DATA + " = ?", new String[]{file.getAbsolutePath()}, null)) {
            while (old.moveToNext()) {
                resolver.delete(ContentUris.withAppendedId(files, old.getLong(0)), null, null);
            }
        }
        String name = file.getName();
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(name.lastIndexOf('.') + 1));
        boolean video = mime != null && mime.startsWith("video");
        if (!file.isFile() || !(video || mime != null && mime.startsWith("audio"))) {
            return null;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mime);
        // The fake provider takes videos only under Movies; the real path is set below.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, video ? "Movies/" : "Music/");
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.DURATION, Ffprobe.durationMs(file));
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, file.lastModified() / 1000);
        values.put(MediaStore.MediaColumns.BUCKET_ID, file.getParentFile().getAbsolutePath().toLowerCase().hashCode());
        values.put(MediaStore.Audio.AudioColumns.IS_MUSIC, video ? 0 : 1);
        Uri uri = resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        ContentValues real = new ContentValues();
        try (Cursor row = resolver.query(uri, new String[]{MediaStore.MediaColumns.TITLE}, null, null, null)) {
            if (row.moveToFirst()) {
                real.put(MediaStore.Audio.AudioColumns.TITLE_KEY, MediaStore.Audio.keyFor(row.getString(0)));
            }
        }
        real.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        real.put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
        resolver.update(uri, real, null, null);
        return uri;
    }
}
