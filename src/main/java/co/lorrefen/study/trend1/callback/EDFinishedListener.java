package co.lorrefen.study.trend1.callback;

import java.io.File;

/**
 * Callback for a finished encryption or decryption
 */
public abstract class EDFinishedListener {

    /**
     * Indicates if the decryption was canceled before it was finished.
     */
    private boolean isCanceled;

    /**
     * Callback when the encryption or decryption is finished
     *
     * @param file The resulting file
     */
    public abstract void onFinished(File file);

    /**
     * Callback on the progress of the decryption. Use setCanceled() to request
     * that the decryption stops and isCanceled() to check the canceled state.
     *
     * @param size total size of the file
     * @param writtenBytes bytes written so far
     */
    public void onProgress(long size, long writtenBytes){
    }

    /**
     * This only records the request: the decryption loop checks it through isCanceled().
     */
    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    public boolean isCanceled() {
        return isCanceled;
    }
}
