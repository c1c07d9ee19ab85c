/*
 * Stand-in for PRDownloader's progress store (com.downloader.database): answers from the downloads
 * still in the queue.
 */
package com.downloader.database;

import com.downloader.DownloadRequest;
import com.downloader.internal.DownloadRequestQueue;

public class DbHelper {

    /**
     * The progress of a queued or running download, null once it has left the queue.
     */
    public DownloadModel find(int id) {
        DownloadRequest request = DownloadRequestQueue.getInstance().getInQueList().get(id);
        return request == null ? null : request.getModel();
    }
}
