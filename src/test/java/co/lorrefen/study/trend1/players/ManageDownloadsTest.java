/*
 * Exercises the video and PDF tabs of the downloads screen: a failed video download and its
 * resume, the header search filter, and single and delete-all removals. Each check covers both the
 * rows on screen and what DbManager holds. The video test starts a download through
 * DownloadsTest.downloadNewtonsLaws with its stream host made unreachable, so every attempt ends
 * in a failure that can be resumed and later restarted by recreating the activity. The PDF test
 * seeds two finished rows straight into DbManager and opens the screen on its PDF tab. Three
 * helpers open the search, delete a row through its option dialog and confirmation, and fill in a
 * finished stored row.
 */
package co.lorrefen.study.trend1.players;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.fragment.DownloadsPdfFragmentTabView;
import co.lorrefen.study.trend1.fragment.DownloadsVideoFragmentTabView;
import co.lorrefen.study.trend1.sqlite.DbManager;
import co.lorrefen.study.trend1.sqlite.model.PDFModel;
import co.lorrefen.study.trend1.sqlite.model.VideoModel;
import co.lorrefen.study.trend1.util.AppManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ManageDownloadsTest {

    @Test
    public void aFailedDownloadIsResumedFoundBySearchAndDeletedWithAll() throws Exception {
        Screens.setUp();
        // The stream's host cannot be reached: every download from it fails.
        System.setProperty("ytextractor.base", Backend.HOST + "/unreachable");
        ActivityController<? extends Activity> screen = DownloadsTest.downloadNewtonsLaws();
        Activity downloads = screen.get();
        RecyclerView list = DownloadsTest.list(downloads, DownloadsVideoFragmentTabView.class);
        // The failure is reported twice, as the row's status text and as a toast.
        Backend.await(() -> Play.row(list, "Downloading Failed") != null);
        assertEquals("Downloading Failed", ShadowToast.getTextOfLatestToast());
        // The download id of the failed attempt; resuming must replace it with a new one.
        String failed = DbManager.getInstance(downloads).getAllVideos().get(0).getDownloadId();

        Play.tapRow(list, "Newton's Laws", R.id.optionButton);
        View resume = ShadowDialog.getLatestDialog().findViewById(R.id.downloadResumeButton);
        assertEquals(View.VISIBLE, resume.getVisibility());
        resume.performClick();
        // Resume restarts the same row under a new download id instead of adding a second row, as
        // the size check confirms; the host is still unreachable, so it fails again.
        Backend.await(() -> !failed.equals(DbManager.getInstance(downloads).getAllVideos().get(0).getDownloadId()));
        assertEquals(1, DbManager.getInstance(downloads).getAllVideos().size());
        Backend.await(() -> Play.row(list, "Downloading Failed") != null);

        // A video kept earlier, and the screen turned: it is built again and its download restarted.
        DbManager.getInstance(downloads).addVideo(stored(new VideoModel(), downloads, "Kinematics"));
        // Cleared so that the wait below can only be met by a toast shown after the recreate.
        ShadowToast.reset();
        // Recreating rebuilds the activity and its fragment, which restarts the failed download
        // and so shows the failure toast again.
        screen.recreate();
        Backend.await(() -> "Downloading Failed".equals(ShadowToast.getTextOfLatestToast()));
        // The list is looked up again because the recreated activity has new views.
        RecyclerView turned = DownloadsTest.list(screen.get(), DownloadsVideoFragmentTabView.class);
        // "physics" matches neither title, so both rows must leave the list.
        EditText search = search(screen.get(), "physics");
        Backend.await(() -> Play.row(turned, "Newton's Laws") == null && Play.row(turned, "Kinematics") == null);
        // Matching ignores case: "NEWTON" finds "Newton's Laws" but not "Kinematics".
        search.setText("NEWTON");
        Backend.await(() -> Play.row(turned, "Newton's Laws") != null && Play.row(turned, "Kinematics") == null);

        // Deleted while the search shows it, it stays deleted when the search is cleared.
        delete(turned, "Newton's Laws", R.id.downloadDeleteButton);
        // Clearing the search reloads the full list, which must not bring the deleted row back.
        search.setText("");
        Backend.await(() -> Play.row(turned, "Kinematics") != null);
        assertNull(Play.row(turned, "Newton's Laws"));

        // Delete all, reached from the one remaining row, removes every stored video and leaves
        // the empty-list message.
        delete(turned, "Kinematics", R.id.downloadDeleteAllButton);
        Backend.await(() -> Play.row(turned, "Kinematics") == null);
        assertTrue(DbManager.getInstance(downloads).getAllVideos().isEmpty());
        assertTrue(Screens.texts(screen.get()).contains("No download content found!"));
    }

    @Test
    public void pdfsDeletedWhileSearchedForStayDeleted() throws Exception {
        Screens.setUp();
        Activity dashboard = Screens.dashboard();
        for (String title : new String[]{"Motion Notes", "Hydrocarbon Notes"}) {
            DbManager.getInstance(dashboard).addPdf(stored(new PDFModel(), dashboard, title));
        }
        // selectedTab 1 opens the screen on its PDF tab.
        Activity downloads = Screens.start(new Intent(dashboard, DownloadsTabViewActivity.class).putExtra("selectedTab", 1));
        RecyclerView list = DownloadsTest.list(downloads, DownloadsPdfFragmentTabView.class);
        // Upper-case "MOTION" must still match "Motion Notes" and hide the other row.
        EditText search = search(downloads, "MOTION");
        Backend.await(() -> Play.row(list, "Hydrocarbon Notes") == null);
        delete(list, "Motion Notes", R.id.downloadDeleteButton);
        search.setText("");
        Backend.await(() -> Play.row(list, "Hydrocarbon Notes") != null);
        assertNull(Play.row(list, "Motion Notes"));

        delete(list, "Hydrocarbon Notes", R.id.downloadDeleteAllButton);
        search.setText("notes");
        // Lets queued main-thread work run before the child count is read.
        Screens.pass(Duration.ZERO);
        // Nothing is left to filter, so even "notes", which matched both titles, shows no rows.
        assertEquals(0, list.getChildCount());
        assertTrue(DbManager.getInstance(downloads).getAllPdfs().isEmpty());
    }

    /** Opens the screen's header search and types this into it. */
    private static EditText search(Activity downloads, String text) {
        // The search field exists only after the header button is tapped; Screens.field then takes
        // the EditText out of the search view.
        downloads.findViewById(R.id.headerSearchButton).performClick();
        EditText search = Screens.field(downloads.findViewById(R.id.searchView));
        search.setText(text);
        return search;
    }

    /** Taps this delete option of the row and confirms it; the dialog's answer is handled. */
    static void delete(RecyclerView list, String title, int option) {
        Play.tapRow(list, title, R.id.optionButton);
        // The option id chooses single delete or delete all in the row's option dialog; the
        // alert's positive button then confirms it.
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the confirmation's work finish before the caller checks the list.
        Screens.pass(Duration.ZERO);
    }

    /** A download kept on the device, finished. */
    private static <T extends VideoModel> T stored(T row, Activity screen, String title) {
        // The title doubles as the video id, so stored rows differ by title.
        row.setVideoId(title);
        row.setVideoTitle(title);
        row.setUserId(new AppManager(screen).getUserId());
        // PDFModel rows go through this VideoModel-typed helper too, so videos and PDFs get the
        // same three state values.
        row.setDownloadId("0");
        row.setDownloadingState("1");
        row.setEncryptionState("1");
        return row;
    }
}
