/*
 * Lists the downloaded PDFs stored by DbManager and, when its arguments carry a stream URL with
 * download type "PDF", downloads that file with PRDownloader. Each download gets a database row
 * with state "0" at once. The list is rebuilt from the database on view creation, on completion or
 * error, from the receiver's runnable, and after deleteAll. Files sit in a hidden ".LocalStoreV19"
 * folder under the app's external downloads directory, named by video id plus ".doc".
 */
package co.lorrefen.study.trend1.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.adapter.DownloadsPdfAdapter;
import co.lorrefen.study.trend1.players.exo.utils.LogUtils;
import co.lorrefen.study.trend1.sqlite.DbManager;
import co.lorrefen.study.trend1.sqlite.model.PDFModel;
import co.lorrefen.study.trend1.util.AnimationUtil;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.DownloadFinishedReceiver;
import co.lorrefen.study.trend1.util.ObjectUtil;

import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

import java.io.File;
import java.util.List;

public class DownloadsPdfFragmentTabView extends BaseFragment {
    RecyclerView downloadsRecyclerView;
    LinearLayout resultNotFoundLinearLayout;
    TextView resultNotFoundTextView;
    DownloadsPdfAdapter adapter;
    /**
     * Built with the type "PDF" and a runnable that rebuilds the list; onDownloadComplete also
     * calls its onReceive directly.
     */
    DownloadFinishedReceiver downloadFinishedReceiver = new DownloadFinishedReceiver("PDF", new Runnable() {
        @Override
        public void run() {
            loadList();
        }
    });

    public DownloadsPdfFragmentTabView() {
    }

    /**
     * The values are kept as argument strings, which Android restores when the fragment is
     * recreated; the download methods read them back by these same keys.
     */
    public static DownloadsPdfFragmentTabView newInstance(String videoTitle, String videoId, String videoImg, String videoStreamURL, String downloadType) {
        DownloadsPdfFragmentTabView fragmentTabView = new DownloadsPdfFragmentTabView();
        Bundle bundle = new Bundle();
        bundle.putString("videoTitle", videoTitle);
        bundle.putString("videoId", videoId);
        bundle.putString("videoImg", videoImg);
        bundle.putString("videoStreamURL", videoStreamURL);
        bundle.putString("downloadType", downloadType);
        fragmentTabView.setArguments(bundle);
        return fragmentTabView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_downloads, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // All exceptions are swallowed: getActivity() is null once detached, and
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered.
        try {
            getActivity().unregisterReceiver(downloadFinishedReceiver);
        } catch (IllegalArgumentException e) {
        } catch (NullPointerException e) {
        } catch (Exception e) {
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        getActivity().registerReceiver(downloadFinishedReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        // The type match is exact and case-sensitive, so "pdf" or a null type skips the download
        // while the list below still loads.
        if (getArguments() != null && ObjectUtil.notNull(getArguments().getString("videoStreamURL")) && ObjectUtil.notNull(getArguments().getString("downloadType")) && "PDF".equals(getArguments().getString("downloadType"))) {
            // The file name is the video id plus ".doc", the same name isPDFAlreadyDownloaded and
            // cancelDownloading build, so all three must stay in step.
            downloadFromUrl(getArguments().getString("videoStreamURL"), "Study Trend", getArguments().getString("videoId") + ".doc");
        }
        loadList();
    }

    /**
     * Lets the host start the download after creation, using the same argument check; the views
     * from init must already exist, since loadList uses them.
     */
    public void downloadIfURLisAvailable() {
        if (getArguments() != null && ObjectUtil.notNull(getArguments().getString("videoStreamURL")) && ObjectUtil.notNull(getArguments().getString("downloadType")) && "PDF".equals(getArguments().getString("downloadType"))) {
            getActivity().registerReceiver(downloadFinishedReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            downloadFromUrl(getArguments().getString("videoStreamURL"), "SAMPLE LEARNING HUB", getArguments().getString("videoId") + ".doc");
        }
        loadList();
    }

    private void init(View view) {
        downloadsRecyclerView = view.findViewById(R.id.downloadsRecyclerView);
        downloadsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        resultNotFoundLinearLayout = view.findViewById(R.id.resultNotFoundLinearLayout);
        resultNotFoundTextView = view.findViewById(R.id.resultNotFoundTextView);

        resultNotFoundLinearLayout.setVisibility(View.GONE);
    }

    /**
     * Reads every PDF row again and makes a new adapter each time, so a filter set earlier through
     * onTextChanged is not carried over. A null or empty result shows the empty message.
     */
    private void loadList() {
        List<PDFModel> pdfModelList = DbManager.getInstance(context).getAllPdfs();
        if (pdfModelList != null && pdfModelList.size() > 0) {
            resultNotFoundLinearLayout.setVisibility(View.GONE);
            adapter = new DownloadsPdfAdapter(context, DownloadsPdfFragmentTabView.this, pdfModelList);
            downloadsRecyclerView.setAdapter(adapter);
            AnimationUtil.animate(context, downloadsRecyclerView);
        } else {
            showEmpty();
        }
    }

    public void showEmpty() {
        resultNotFoundLinearLayout.setVisibility(View.VISIBLE);
        resultNotFoundTextView.setText("No download content found!");
    }

    /**
     * Does not reload the list, so callers must do so, as deleteAll does. State "0" is the
     * in-progress value downloadFromUrl writes, so only such rows are cancelled in PRDownloader.
     */
    public void cancelDownloading(final PDFModel pdfModel) {
        if (pdfModel.getDownloadingState().equals("0")) {
            if (ObjectUtil.notNull(pdfModel.getDownloadId())) {
                // The id was saved as String.valueOf of the value start returned, for example
                // "17", and is parsed back to an int here.
                PRDownloader.cancel(Integer.parseInt(pdfModel.getDownloadId()));
            }
        }
        DbManager.getInstance(context).removePdf(pdfModel.getVideoId());

        // Same path downloadFromUrl writes to: id "abc" gives ".../.LocalStoreV19/abc.doc". A
        // missing file is skipped.
        File readFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.LocalStoreV19/" + pdfModel.getVideoId() + ".doc");
        if (readFile.exists()) {
            readFile.delete();
        }
    }

    public void deleteAll() {
        List<PDFModel> pdfModelList = DbManager.getInstance(context).getAllPdfs();
        for (PDFModel pdfModel : pdfModelList) {
            cancelDownloading(pdfModel);
        }
        loadList();
    }


    /**
     * Starts a transfer only when the target file is absent, but always adds a row. Example: the
     * file already exists, so downloadId stays 0 and the row is saved with download id "0". Two
     * seconds later the state updates are called with "0", and then the list reloads.
     */
    private void downloadFromUrl(String downloadUrl, String downloadTitle, final String fileName) {
        LogUtils.log(this.getClass().getSimpleName() + " | Start download process... | fileName = " + fileName);

        boolean isPDFAlreadyDownloaded = isPDFAlreadyDownloaded();
        long downloadId = 0;
        if (!isPDFAlreadyDownloaded) {
            String dirPath = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.LocalStoreV19").getAbsolutePath();

            // start returns the id at once and the transfer runs in the background, so the row
            // below is written while the file is still downloading.
            downloadId = PRDownloader.download(downloadUrl, dirPath, fileName).build().start(new OnDownloadListener() {
                @Override
                public void onDownloadComplete(long downloadId) {
                    LogUtils.log("[DownloadsPdfFragmentTabView] :: Downloading done :: No need to encrypt for PDF | fileName = " + fileName);
                    // Once the screen is gone its receiver no longer hears the completion broadcast,
                    // so the completion is handed to the receiver here, which marks the row finished.
                    if (getActivity() == null)
                        downloadFinishedReceiver.onReceive(context, new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId));
                    loadList();
                }

                @Override
                public void onError(com.downloader.Error error) {
                    // The row is left in the database with state "0"; only cancelDownloading or
                    // deleteAll remove it here.
                    Toast.makeText(context, "Downloading Failed", Toast.LENGTH_SHORT).show();
                    loadList();
                }
            });
        }
        PDFModel pdfModel = new PDFModel();
        pdfModel.setVideoTitle(getArguments().getString("videoTitle"));
        pdfModel.setVideoId(getArguments().getString("videoId"));
        pdfModel.setImageURL(getArguments().getString("videoImg"));
        pdfModel.setDownloadId(String.valueOf(downloadId));
        pdfModel.setUserId(new AppManager(context).getUserId());
        pdfModel.setDownloadingState("0");
        DbManager.getInstance(context).addPdf(pdfModel);
        if (isPDFAlreadyDownloaded) {
            // The file is already on disk, so mark the new entry as finished shortly after adding it
            final long finalDownloadId = downloadId;
            // new Handler() binds to the calling thread's looper, here the main thread, so the
            // updates and loadList run on the UI thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DbManager.getInstance(context).updatePdfDownloadingState(String.valueOf(finalDownloadId));
                    DbManager.getInstance(context).updatePdfEncryptionState(String.valueOf(finalDownloadId));
                    loadList();
                }
            }, 2000);
        }
    }

    /**
     * Reads videoId from the arguments, which the checks before downloadFromUrl guarantee; a null
     * id gives a file named "null.doc".
     */
    private boolean isPDFAlreadyDownloaded() {
        File readFile = new File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.LocalStoreV19/" + getArguments().getString("videoId") + ".doc");
        return readFile.exists();
    }

    /**
     * Does nothing until loadList has built an adapter, which needs at least one stored row.
     */
    public void onTextChanged(String searchString) {
        if (adapter != null)
            adapter.getFilter().filter(searchString);
    }
}
