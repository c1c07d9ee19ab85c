/*
 * Checks, under Robolectric, that reopening the dashboard clears downloads of content the user may
 * no longer keep. The check removes both the file on disk and the database row, and lists those
 * items in a dialog whose button opens the downloads screen. The test seeds two video records and
 * two PDF records for the signed-in user through DbManager, each backed by a small file in the
 * app's downloads folder. It then opens Home again and checks the dialog, which files still exist
 * and which rows remain. The helpers video, pdf and file create each record and write the file it
 * points to.
 */
package co.lorrefen.study.trend1.dashboard;

import android.app.Activity;
import android.app.Dialog;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.sqlite.DbManager;
import co.lorrefen.study.trend1.sqlite.model.PDFModel;
import co.lorrefen.study.trend1.sqlite.model.VideoModel;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.HashingManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ExpiredDownloadsTest {

    @Before
    public void freshProcess() {
        Screens.setUp();
    }

    @Test
    public void downloadsTheServerNoLongerListsAreRemovedAndListed() throws IOException {
        Activity first = Screens.dashboard();
        // Records are seeded only after the first dashboard has finished loading. The pass over
        // downloads that the test observes is therefore the one made by the next Home.
        Home.loaded(first);
        // Newton's Laws and Motion Notes are free; Hydrocarbons and its notes belong to the unbought course.
        File newton = video(first, "Kq9vX2mZp1A", "Newton's Laws");
        File hydrocarbons = video(first, "Rt5uY7iOp3L", "Hydrocarbons");
        File motionNotes = pdf(first, "motion-notes.pdf", "Motion Notes");
        File hydrocarbonNotes = pdf(first, "hydrocarbons.pdf", "Hydrocarbon Notes");

        // Home.again taps Home in the drawer and waits for the new dashboard to load; that load is
        // what lists and removes the expired downloads.
        Activity home = Home.again(first);
        // Screens.dialog returns the dialog holding the view-downloads button, and each of its two
        // lists must hold exactly one row.
        Dialog expired = Screens.dialog(R.id.viewDownloadButton);
        assertEquals("Hydrocarbons", onlyTitle(expired.findViewById(R.id.videoContentLayout)));
        assertEquals("Hydrocarbon Notes", onlyTitle(expired.findViewById(R.id.pdfContentLayout)));
        // Only the unbought course's files are gone, and the database keeps one video and one PDF
        // row, the Motion Notes record.
        assertFalse(hydrocarbons.exists() || hydrocarbonNotes.exists());
        assertTrue(newton.exists() && motionNotes.exists());
        assertEquals(1, DbManager.getInstance(home).getAllVideos().size());
        assertEquals("Motion Notes", DbManager.getInstance(home).getAllPdfs().get(0).getVideoTitle());
        assertEquals(1, DbManager.getInstance(home).getAllPdfs().size());

        // Clicking the dialog's button must start DownloadsTabViewActivity and also close the
        // dialog.
        expired.findViewById(R.id.viewDownloadButton).performClick();
        assertEquals(DownloadsTabViewActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(expired.isShowing());
    }

    /**
     * Asserts that the layout holds a single row and returns that row's pdfNameTextView text;
     * video rows are read through the same id.
     */
    private static String onlyTitle(ViewGroup rows) {
        assertEquals(1, rows.getChildCount());
        return ((TextView) rows.getChildAt(0).findViewById(R.id.pdfNameTextView)).getText().toString();
    }

    /**
     * The stored video id is HashingManager's hash of the link, and the file is named after that
     * hashed id, so the record and the file match.
     */
    private static File video(Activity screen, String link, String title) throws IOException {
        VideoModel video = new VideoModel();
        video.setVideoId(HashingManager.getHashed(link));
        video.setVideoTitle(title);
        video.setUserId(new AppManager(screen).getUserId());
        DbManager.getInstance(screen).addVideo(video);
        return file(screen, video.getVideoId());
    }

    /**
     * A PDF record keeps the file name itself, unhashed, in its videoId field, and the file is
     * named after it.
     */
    private static File pdf(Activity screen, String pdfFile, String title) throws IOException {
        PDFModel pdf = new PDFModel();
        pdf.setVideoId(pdfFile);
        pdf.setVideoTitle(title);
        pdf.setUserId(new AppManager(screen).getUserId());
        DbManager.getInstance(screen).addPdf(pdf);
        return file(screen, pdfFile);
    }

    /**
     * Builds the path as downloads dir + /.LocalStoreV19/ + id + .doc, so motion-notes.pdf becomes
     * motion-notes.pdf.doc. Only whether the file exists matters, so three bytes are enough.
     */
    private static File file(Activity screen, String storedId) throws IOException {
        File file = new File(screen.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/.LocalStoreV19/" + storedId + ".doc");
        // The folder must exist before Files.write, which does not create missing parent
        // directories.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        return file;
    }
}
