/*
 * Holds the title, path, MIME type, duration, id and size of one media store row, read once from a
 * cursor at construction and exposed read-only. Both public constructors delegate to one reader
 * that differs only in the title column, DISPLAY_NAME or TITLE.
 */
package com.brilevo.videocutter.audiovideomixer;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

public class VideoItem {

    private final String title;
    private final String moviePath;
    private final String mimeType;
    private final long duration;
    private final int id;
    private final long size;

    public VideoItem(Cursor cursor, Context context) {
        this(cursor, MediaStore.Video.Media.DISPLAY_NAME);
    }

    /**
     * Reads the same fields from the main cursor, whose projection has TITLE in place of
     * DISPLAY_NAME. The thumbnails cursor is not read, only closed.
     */
    public VideoItem(Cursor cursor, Cursor thumbnailsCursor, Context context) {
        this(cursor, MediaStore.Video.Media.TITLE);
        if (thumbnailsCursor != null) {
            thumbnailsCursor.close();
        }
    }

    /**
     * Reads the cursor's current row, so the caller must position it first; a missing title or
     * size column throws IllegalArgumentException from getColumnIndexOrThrow.
     */
    private VideoItem(Cursor cursor, String titleColumn) {
        this.title = cursor.getString(cursor.getColumnIndexOrThrow(titleColumn));
        // These Video column constants share their string values with the Audio ones the fragment
        // projects, so the lookups find its columns.
        this.moviePath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
        this.mimeType = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.MIME_TYPE));
        this.duration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
        this.id = cursor.getInt(cursor.getColumnIndex(MediaStore.Video.Media._ID));
        this.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return moviePath;
    }

    public long getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    @Override
    public String toString() {
        return "VideoItem [title=" + title + ", moviePath=" + moviePath + ", mimeType=" + mimeType + ", duration="
                + duration + ", id=" + id + "]";
    }

}
