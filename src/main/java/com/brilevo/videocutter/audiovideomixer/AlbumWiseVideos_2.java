package com.brilevo.videocutter.audiovideomixer;

/**
 * The same bucket list as AlbumWiseVideos, opened from Video_Folder_2.
 */
public class AlbumWiseVideos_2 extends AlbumWiseVideos {
}
