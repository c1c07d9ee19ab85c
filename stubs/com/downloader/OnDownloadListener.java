/*
 * Stand-in for PRDownloader's listener (com.downloader), in the fork's form: completion carries the id.
 * Both are called on the main thread.
 */
package com.downloader;

public interface OnDownloadListener {

    void onDownloadComplete(long downloadId);

    void onError(Error error);
}
