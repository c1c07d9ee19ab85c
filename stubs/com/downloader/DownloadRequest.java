/*
 * Stand-in for PRDownloader's download request (com.downloader): start(listener) queues it and gives
 * its id. Run on a queue thread it fetches the URL over HTTP into dirPath/fileName (through a ".temp"
 * file, so the file exists only once complete), keeping status and byte counts as it goes. On
 * completion it sends DownloadManager.ACTION_DOWNLOAD_COMPLETE with EXTRA_DOWNLOAD_ID = its id (the
 * app marks its stored row finished on that broadcast), then calls the listener on the main thread.
 */
package com.downloader;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.downloader.database.DownloadModel;
import com.downloader.internal.ComponentHolder;
import com.downloader.internal.DownloadRequestQueue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadRequest implements Runnable {

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final String url;
    private final String dirPath;
    private final String fileName;
    private final DownloadModel model = new DownloadModel();
    private int downloadId;
    private OnDownloadListener listener;
    private volatile Status status = Status.QUEUED;
    private volatile boolean cancelled;

    DownloadRequest(String url, String dirPath, String fileName) {
        this.url = url;
        this.dirPath = dirPath;
        this.fileName = fileName;
    }

    public int start(OnDownloadListener listener) {
        this.listener = listener;
        // Unlike PRDownloader, which derives the id from the URL, folder and file name so the same
        // download keeps its id, this stub numbers each start afresh from 1.
        downloadId = NEXT_ID.getAndIncrement();
        DownloadRequestQueue.getInstance().add(this);
        return downloadId;
    }

    public int getDownloadId() {
        return downloadId;
    }

    public Status getStatus() {
        return status;
    }

    public DownloadModel getModel() {
        return model;
    }

    void cancel() {
        cancelled = true;
    }

    @Override
    public void run() {
        if (cancelled) {
            return;
        }
        status = Status.RUNNING;
        File temp = new File(dirPath, fileName + ".temp");
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            model.setTotalBytes(connection.getContentLengthLong());
            new File(dirPath).mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int count;
                while (!cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    model.setDownloadedBytes(model.getDownloadedBytes() + count);
                }
            } finally {
                connection.disconnect();
            }
            if (cancelled) {
                temp.delete();
                return;
            }
            if (!temp.renameTo(new File(dirPath, fileName))) {
                throw new IOException("Cannot write " + fileName + " in " + dirPath);
            }
            DownloadRequestQueue.getInstance().getInQueList().remove(downloadId);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Context context = ComponentHolder.getInstance().getContext();
                    if (context != null) {
                        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) downloadId));
                    }
                    listener.onDownloadComplete(downloadId);
                }
            });
        } catch (final Exception e) {
            temp.delete();
            DownloadRequestQueue.getInstance().getInQueList().remove(downloadId);
            if (!cancelled) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onError(new Error(e.toString()));
                    }
                });
            }
        }
    }
}
