package com.brilevo.videocutter.audiovideomixer;

/**
 * One MediaStore video bucket: its id and name, the date taken and path of one of its videos, and
 * how many videos it holds.
 */
public class FolderItem {

    private long bucketId;
    private String bucketName;
    private String dateTaken;
    private String path;
    private int videoCount;

    public void setBucketId(long bucketId) {
        this.bucketId = bucketId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public void setDateTaken(String dateTaken) {
        this.dateTaken = dateTaken;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getVideoCount() {
        return videoCount;
    }

    public void setVideoCount(int videoCount) {
        this.videoCount = videoCount;
    }
}
