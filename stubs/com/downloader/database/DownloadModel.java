/*
 * Stand-in for PRDownloader's stored progress record (com.downloader.database.DownloadModel).
 */
package com.downloader.database;

public class DownloadModel {

    private volatile long downloadedBytes;
    private volatile long totalBytes;

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }
}
