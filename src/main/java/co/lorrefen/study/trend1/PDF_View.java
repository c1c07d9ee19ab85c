/*
 * Shows a PDF one page per row in a RecyclerView, rendered with PDFBox. onCreate picks the source:
 * a URL in the extras is downloaded into a cache file on a background thread, and otherwise a
 * stored download is opened directly. showPdf opens the document and installs an adapter that
 * renders each page as it is bound. onDestroy closes the document. pdfDocument and pdfRenderer are
 * shared by showPdf, the adapter and onDestroy, so the adapter is installed only after both are
 * set.
 */
package co.lorrefen.study.trend1;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.lorrefen.study.trend1.util.Util;

import com.tom_roush.pdfbox.android.PDFBoxResourceLoader;
import com.tom_roush.pdfbox.pdmodel.PDDocument;
import com.tom_roush.pdfbox.rendering.PDFRenderer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Shows a PDF page by page: the one at the URL in the "pdf" extra, fetched into the cache first,
 * or the downloaded file named by the "videoId" extra.
 */
public class PDF_View extends MenuActivity {
    RecyclerView pagesRecyclerView;
    ProgressBar loadingProgressBar;
    /**
     * Null until showPdf loads a file. onDestroy closes it only when it is set.
     */
    PDDocument pdfDocument;
    PDFRenderer pdfRenderer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFrameView(R.layout.activity_pdf_view);
        setTitle(getIntent().hasExtra("videoTitle") ? getIntent().getStringExtra("videoTitle") : "PDF");
        showBackButton();

        pagesRecyclerView = findViewById(R.id.pagesRecyclerView);
        pagesRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        loadingProgressBar = findViewById(R.id.loadingProgressBar);

        final String url = getIntent().getStringExtra("pdf");
        if (url != null) {
            // The file name comes from the URL's hashCode in hex, so the same URL always maps to
            // the same file. For example, a hash of 255 gives pdf_ff.pdf, and a negative hash
            // gives eight hex digits from its two's complement.
            final File file = new File(getCacheDir(), "pdf_" + Integer.toHexString(url.hashCode()) + ".pdf");
            // The download runs off the main thread because Android forbids network calls there.
            // Its result comes back through runOnUiThread because views may only be touched on
            // that thread.
            new Thread(() -> {
                final boolean fetched = fetch(url, file);
                runOnUiThread(() -> {
                    // The screen may have been closed while downloading, and showing the PDF or a
                    // dialog then would act on a dead window.
                    if (isDestroyed()) return;
                    if (fetched) {
                        showPdf(file);
                    } else {
                        loadingProgressBar.setVisibility(View.GONE);
                        Util.alertDialog(context, "Opps", "The PDF could not be loaded, please check your internet connection.");
                    }
                });
            }).start();
        } else {
            // Downloaded PDFs are stored under their id in the downloads folder.
            showPdf(new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.LocalStoreV19/" + getIntent().getStringExtra("videoId") + ".doc"));
        }
    }

    /**
     * Copies the response body into file and reports whether that finished without an IOException.
     * An HTTP error status makes getInputStream throw, so the method returns false. The connection
     * is disconnected on both paths.
     */
    private static boolean fetch(String url, File file) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of stream, and only the first count bytes of the buffer
                // are valid on each pass.
                for (int count; (count = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, count);
                }
            } finally {
                connection.disconnect();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private void showPdf(File file) {
        // The spinner is hidden first so it is gone on both the success and the failure path.
        loadingProgressBar.setVisibility(View.GONE);
        try {
            // The loader must be initialised before PDDocument.load so PDFBox can find its bundled
            // resources.
            PDFBoxResourceLoader.init(context);
            pdfDocument = PDDocument.load(file);
            pdfRenderer = new PDFRenderer(pdfDocument);
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            Util.alertDialog(context, "Opps", "This PDF could not be opened.");
            return;
        }
        // Pages are rendered when they scroll into view, at the width of the screen.
        pagesRecyclerView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                imageView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                imageView.setAdjustViewBounds(true);
                imageView.setPadding(0, 0, 0, 8);
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The scale is the screen width divided by the page width. For example, a
                // 612-point page on a 1080-pixel screen renders at about 1.76, which gives a
                // 1080-pixel-wide bitmap. Math.max keeps a zero-width crop box from dividing by
                // zero.
                float pageWidth = pdfDocument.getPage(position).getCropBox().getWidth();
                try {
                    Bitmap bitmap = pdfRenderer.renderImage(position, getResources().getDisplayMetrics().widthPixels / Math.max(1f, pageWidth));
                    ((ImageView) holder.itemView).setImageBitmap(bitmap);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public int getItemCount() {
                return pdfDocument.getNumberOfPages();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Still null if the screen closes before a document has loaded, such as during the
        // download or after a failed open.
        if (pdfDocument != null) {
            try {
                pdfDocument.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
