/*
 * Stand-in for PRDownloader's queue (com.downloader.internal.DownloadRequestQueue): the downloads
 * queued or running, by id, and the threads that run them.
 */
package com.downloader.internal;

import com.downloader.DownloadRequest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadRequestQueue {

    private static final DownloadRequestQueue INSTANCE = new DownloadRequestQueue();

    private final Map<Integer, DownloadRequest> inQueList = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static DownloadRequestQueue getInstance() {
        return INSTANCE;
    }

    public Map<Integer, DownloadRequest> getInQueList() {
        return inQueList;
    }

    public void add(DownloadRequest request) {
        inQueList.put(request.getDownloadId(), request);
        executor.execute(request);
    }
}
