/*
 * Checks the PDF tab of a subject screen. Viewing a PDF must render its page. A public PDF's
 * download goes to the system DownloadManager. A PDF of an owned course goes to the downloads
 * screen, which is refused while another PRDownloader download is running. NATIVE graphics mode
 * gives the page bitmap real pixels, which the first test counts. Configuration is set before the
 * path is opened so the rows read it.
 */
package co.lorrefen.study.trend1.content;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;

import java.io.IOException;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SubjectPdfsTest {

    @Before
    public void setUp() {
        Screens.setUp();
    }

    @Test
    public void viewOpensPdfViewShowingThePdfAndDownloadIsHiddenWhenNotAllowed() {
        // With PDF downloads switched off, the row's download button must be GONE, while viewing
        // still works.
        Backend.setConfiguration("download_pdf_enabled", "0");
        Activity tabs = Content.subject(Screens.dashboard(), R.id.allCoursesButton, R.id.allCoursesRecyclerView, "Physics Foundation", "Mechanics", "Motion in a Line");
        View notes = Content.row(tabs.findViewById(R.id.pdfRecyclerView), "Motion Notes");
        assertEquals(View.GONE, notes.findViewById(R.id.downloadPdfRelativeLayout).getVisibility());

        Activity pdf = Content.tap(tabs, notes.findViewById(R.id.viewPdfRelativeLayout));
        assertTrue(pdf instanceof PDF_View);
        RecyclerView pages = pdf.findViewById(R.id.pagesRecyclerView);
        // The pages adapter is set asynchronously; after it appears, 100 ms let the first page be
        // laid out as a child.
        Backend.await(() -> pages.getAdapter() != null);
        Screens.pass(java.time.Duration.ofMillis(100));
        // The first child is the ImageView holding page one's rendered bitmap.
        Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        // Counts dark pixels in the top quarter of the page; a pixel counts as ink when its red
        // channel is below 100. For an 800×1000 page the loops visit 800×250 = 200,000 pixels, and
        // more than 500 must be dark. A blank white page gives 0.
        int ink = 0;
        for (int y = 0; y < page.getHeight() / 4; y++) {
            for (int x = 0; x < page.getWidth(); x++) {
                ink += Color.red(page.getPixel(x, y)) < 100 ? 1 : 0;
            }
        }
        assertEquals(1, pages.getAdapter().getItemCount());
        assertTrue("the page's text is drawn", ink > 500);
    }

    @Test
    public void aPublicPdfGoesToTheSystemDownloadManager() {
        Activity tabs = Content.subject(Screens.dashboard(), R.id.allCoursesButton, R.id.allCoursesRecyclerView, "Physics Foundation", "Mechanics", "Motion in a Line");
        Content.row(tabs.findViewById(R.id.pdfRecyclerView), "Motion Notes").findViewById(R.id.downloadPdfRelativeLayout).performClick();

        ShadowDownloadManager downloads = shadowOf((DownloadManager) tabs.getSystemService(Context.DOWNLOAD_SERVICE));
        // Exactly one request is queued. Its URI is the file URL and its title is the PDF's name
        // plus ".pdf", and a toast reports the start.
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals(Backend.HOST + "/public/storage/pdf/motion-notes.pdf", shadowOf(request).getUri().toString());
        assertEquals("Motion Notes.pdf", shadowOf(request).getTitle().toString());
        assertEquals("Downloading Started", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPrivatePdfGoesToTheDownloadsScreenOneAtATime() throws IOException {
        Activity dashboard = Screens.dashboard();
        // Owning course "2" changes what the download button does for its PDFs.
        Screens.own(dashboard, "2", "21");
        Activity tabs = Content.subject(dashboard, R.id.allCoursesButton, R.id.allCoursesRecyclerView, "Chemistry Complete", "Organic Chemistry");
        View download = Content.row(tabs.findViewById(R.id.pdfRecyclerView), "Hydrocarbon Notes").findViewById(R.id.downloadPdfRelativeLayout);

        download.performClick();
        Intent intent = shadowOf(tabs).getNextStartedActivity();
        assertEquals(DownloadsTabViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Backend.HOST + "/public/storage/pdf/hydrocarbons.pdf", intent.getStringExtra("videoStreamURL"));
        assertEquals("PDF", intent.getStringExtra("downloadType"));
        assertEquals("hydrocarbons.pdf", intent.getStringExtra("videoId"));
        // The default of 0 for selectedTab means a missing extra would fail this check just as a
        // wrong tab would.
        assertEquals(1, intent.getIntExtra("selectedTab", 0));

        // another download still under way: its host takes the request and never answers
        try (ServerSocket host = new ServerSocket(0)) {
            // The listener does nothing, because only the fact that a download is in progress
            // matters here.
            int other = PRDownloader.download("http://127.0.0.1:" + host.getLocalPort() + "/other.pdf", tabs.getCacheDir().getPath(), "other.pdf").build()
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete(long downloadId) {
                        }

                        @Override
                        public void onError(Error error) {
                        }
                    });
            // The same button is refused while the other download runs, and the toast carries the
            // one-download message.
            download.performClick();
            assertEquals(tabs.getString(R.string.only_one_download_allowed_message), ShadowToast.getTextOfLatestToast());
            // The download is cancelled before the socket closes, so it does not outlive the test.
            PRDownloader.cancel(other);
        }
    }
}
