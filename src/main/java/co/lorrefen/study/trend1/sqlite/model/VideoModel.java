/*
 * Plain holder for one video_master row. Only isDownloadingFailed derives anything, and it reads
 * the two state fields as the texts "0" and "1".
 */
package co.lorrefen.study.trend1.sqlite.model;

/**
 * A row of DatabaseHelper's video_master table.
 */
public class VideoModel {
    private int id;
    private String videoTitle;
    private String videoId;
    private String imageURL;
    private String downloadId;
    private String userId;
    /**
     * downloadingState and encryptionState hold their flags as text, so they are tested with
     * String equality rather than as numbers.
     */
    private String downloadingState;
    private String encryptionState;

    public void setId(int id) {
        this.id = id;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getDownloadId() {
        return downloadId;
    }

    public void setDownloadId(String downloadId) {
        this.downloadId = downloadId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getDownloadingState() {
        return downloadingState;
    }

    public void setDownloadingState(String downloadingState) {
        this.downloadingState = downloadingState;
    }

    public String getEncryptionState() {
        return encryptionState;
    }

    public void setEncryptionState(String encryptionState) {
        this.encryptionState = encryptionState;
    }

    /**
     * Downloaded ("1") but its encryption step did not finish ("0").
     */
    public boolean isDownloadingFailed() {
        // Calling equals on the literals means a null state gives false instead of throwing. For
        // example, downloadingState "1" with encryptionState "0" gives true, and "1" with "1"
        // gives false.
        return "1".equals(downloadingState) && "0".equals(encryptionState);
    }
}
