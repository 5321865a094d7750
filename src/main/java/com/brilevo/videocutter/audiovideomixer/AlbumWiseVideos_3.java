package com.brilevo.videocutter.audiovideomixer;

/**
 * The same bucket list as AlbumWiseVideos, opened from Video_Folder_3.
 */
public class AlbumWiseVideos_3 extends AlbumWiseVideos {
}
