/*
 * Stand-in for the PRDownloader library (com.downloader, the modified fork the app calls): only the
 * members the app uses. Downloads run for real over HTTP on background threads; see DownloadRequest.
 * No initialize call is needed.
 */
package com.downloader;

import com.downloader.internal.DownloadRequestQueue;

public class PRDownloader {

    private PRDownloader() {
    }

    public static DownloadRequestBuilder download(String url, String dirPath, String fileName) {
        return new DownloadRequestBuilder(url, dirPath, fileName);
    }

    /**
     * UNKNOWN once the download has left the queue (finished, failed or cancelled).
     */
    public static Status getStatus(int downloadId) {
        DownloadRequest request = DownloadRequestQueue.getInstance().getInQueList().get(downloadId);
        return request == null ? Status.UNKNOWN : request.getStatus();
    }

    public static void cancel(int downloadId) {
        DownloadRequest request = DownloadRequestQueue.getInstance().getInQueList().remove(downloadId);
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * Number of downloads queued or running.
     */
    public static int getActiveQueueSize() {
        return DownloadRequestQueue.getInstance().getInQueList().size();
    }
}
