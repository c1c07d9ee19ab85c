/*
 * Reacts to DownloadManager completion broadcasts by looking up the finished download id in the
 * local database as both a PDF and a video record. A matching PDF is marked downloaded and
 * encrypted at once without its file being touched. A matching video is encrypted through
 * EncryptUtil, but only by the receiver built with the "VIDEO" type, and its stored states change
 * only in the encryption callback. The caller's Runnable runs once per completion broadcast and
 * again when a video's encryption finishes.
 */
package co.lorrefen.study.trend1.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import co.lorrefen.study.trend1.callback.EDFinishedListener;
import co.lorrefen.study.trend1.players.exo.utils.LogUtils;
import co.lorrefen.study.trend1.sqlite.DbManager;
import co.lorrefen.study.trend1.sqlite.model.PDFModel;
import co.lorrefen.study.trend1.sqlite.model.VideoModel;

import java.io.File;
import java.util.regex.Pattern;

/**
 * Takes a download type ("VIDEO" encrypts finished videos) and a callback that runs after each
 * completion broadcast.
 */
public class DownloadFinishedReceiver extends BroadcastReceiver {
    private static final Pattern ARTIST_TITLE_PATTERN = Pattern.compile(
            "(.+?)(\\s*?)-(\\s*?)(\"|)(\\S(.+?))\\s*?([&\\*+,-/:;<=>@_\\|]+?\\s*?|)(\\z|\"|\\(|\\[|lyric|official)", Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
    String downloadType;
    Runnable runnable;
    public DownloadFinishedReceiver(String downloadType, Runnable runnable) {
        this.downloadType = downloadType;
        this.runnable = runnable;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        PDFModel pdfModel = null;
        VideoModel videoModel = null;
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // A missing id extra yields 0, which is then looked up like any other id.
            long downloadId = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            // The same id is checked against both PDF and video records, so one broadcast can
            // update both.
            pdfModel = DbManager.getInstance(context).getPdfDetailByDownloadId(String.valueOf(downloadId));
            if(pdfModel != null) {
                DbManager.getInstance(context).updatePdfDownloadingState(String.valueOf(downloadId));
                // The PDF is flagged as encrypted even though no encryption step runs for it.
                DbManager.getInstance(context).updatePdfEncryptionState(String.valueOf(downloadId));
                log("[DownloadFinishedReceiver] :: Downloading done :: No need to encrypt for " + downloadType + " | fileName = " + (pdfModel != null ? pdfModel.getVideoId() : ""));
            }
            videoModel = DbManager.getInstance(context).getVideoDetailByDownloadId(String.valueOf(downloadId));
            // Only the video tab's receiver encrypts, so a file is never encrypted twice.
            if(videoModel != null && "VIDEO".equals(downloadType)) {
                // The file is expected in the ".LocalStoreV19" folder under the app's external
                // Downloads directory, named by video id with a ".doc" extension.
                encryptByCipherFile(context, new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.LocalStoreV19/" + videoModel.getVideoId() + ".doc"), videoModel.getVideoId(), downloadId);
            }
            // Runs right away for every completion broadcast, even when no record matched, before
            // any video encryption has finished.
            if(runnable != null) {
                runnable.run();
            }
        }
    }

    /**
     * Marks the video downloaded and encrypted, and runs the callback, only after EncryptUtil reports
     * completion.
     */
    private void encryptByCipherFile(final Context context, File readFile, final String fileName, final long downloadId) {
        log("Downloading done for " + downloadType + " | fileName = " + fileName);
        EncryptUtil encryptUtil = new EncryptUtil();
        encryptUtil.encryptByCipher(context, readFile, new EDFinishedListener() {
            @Override
            public void onFinished(File file) {
                DbManager.getInstance(context).updateVideoDownloadingState(String.valueOf(downloadId));
                DbManager.getInstance(context).updateVideoEncryptionState(String.valueOf(downloadId));
                log("Encryption done for "+downloadType+" | fileName = "+fileName);
                if(runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Goes through EncryptUtil.encrypt, and its listener sets only the PDF encryption state for
     * this id before running the callback.
     */
    private void encryptFile(final Context context, File readFile, final String fileName, final long downloadId) {
        log("Downloading done for " + downloadType + " | fileName = " + fileName);
        EncryptUtil encryptUtil = new EncryptUtil();
        encryptUtil.encrypt(context, readFile, new EDFinishedListener() {
            @Override
            public void onFinished(File file) {
                DbManager.getInstance(context).updatePdfEncryptionState(String.valueOf(downloadId));
                log("Encryption done for "+downloadType+" | fileName = "+fileName);
                if(runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    /**
     * Deletes the first cache file whose name contains the id as text, so id 42 also matches a
     * file named "1420"; at most one file is removed.
     */
    private void removeTempOnFailure(Context con, long downloadId) {
        File cacheFileDir = new File(con.getCacheDir().getAbsolutePath());
        for (File f : cacheFileDir.listFiles()) {
            if(f.getName().contains(downloadId+"")) {
                f.delete();
                break;
            }
        }
    }

    /**
     * Broadcasts a media-scanner request so the file at this path gets indexed.
     */
    private void scanFile(String path, Context con) {
        File file = new File(path);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file));
        con.sendBroadcast(scanFileIntent);

    }

    /**
     * Prefixes each message with this class's simple name so receiver logs can be told apart.
     */
    private void log(String msg) {
        LogUtils.log(getClass().getSimpleName() + " | " + msg);
    }
}
