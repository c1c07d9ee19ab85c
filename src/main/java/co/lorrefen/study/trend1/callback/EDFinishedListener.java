package co.lorrefen.study.trend1.callback;

import java.io.File;

/**
 * Callback for finished downloads
 */
public abstract class EDFinishedListener {

    /**
     * Indicates if the download was canceled before it was finished.
     */
    private boolean isCanceled;

    /**
     * Callback when the download is finished
     *
     * @param file The downloaded file
     */
    public abstract void onFinished(File file);

    /**
     * Callback on the progress of the download. Use setCanceled() to request
     * that the download stops and isCanceled() to check the canceled state.
     *
     * @param size total size of the download
     * @param downloadedBytes bytes downloaded so far
     */
    public void onProgress(long size, long downloadedBytes){
    }

    /**
     * This only records the request. Nothing in this class stops a download.
     */
    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    public boolean isCanceled() {
        return isCanceled;
    }
}
