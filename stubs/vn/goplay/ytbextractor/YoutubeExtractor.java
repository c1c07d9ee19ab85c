/*
 * Stand-in for the YouTube stream extractor (vn.goplay.ytbextractor.YoutubeExtractor). YouTube cannot
 * be reached, so for a video id it answers, on the main thread, with the files the app offers: itags
 * 18 (360p), 22 (720p) and 37 (1080p), ext "mp4", at <base>/<videoId>/<itag>.mp4. The base is the
 * system property "ytextractor.base", by default <app.host>/ytextractor.
 */
package vn.goplay.ytbextractor;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import co.lorrefen.study.trend1.details.dang.Format;
import co.lorrefen.study.trend1.details.dang.YtFile;

public class YoutubeExtractor {

    private static final int[][] FORMATS = {{18, 360}, {22, 720}, {37, 1080}};

    private final Handler handler;
    private OnAsyncTaskListener listener;

    public YoutubeExtractor(Context context) {
        handler = new Handler(Looper.getMainLooper());
    }

    public void setOnAsyncTaskListener(OnAsyncTaskListener listener) {
        this.listener = listener;
    }

    public void start(final String videoId) {
        String base = System.getProperty("ytextractor.base",
                System.getProperty("app.host", "https://learning-portal.example") + "/ytextractor");
        final SparseArray<YtFile> files = new SparseArray<>();
        for (int[] format : FORMATS) {
            files.put(format[0], new YtFile(new Format(format[0], "mp4", format[1]),
                    base + "/" + Uri.encode(videoId) + "/" + format[0] + ".mp4"));
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPreExecute();
                listener.onExtractionComplete(files, new VideoMeta());
            }
        });
    }

    public interface OnAsyncTaskListener {

        void onPreExecute();

        void onExtractionComplete(SparseArray<YtFile> files, VideoMeta videoMeta);
    }
}
