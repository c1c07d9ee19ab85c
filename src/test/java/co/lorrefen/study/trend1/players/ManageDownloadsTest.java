package co.lorrefen.study.trend1.players;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.fragment.DownloadsVideoFragmentTabView;
import co.lorrefen.study.trend1.sqlite.DbManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ManageDownloadsTest {

    @Test
    public void aFailedDownloadIsResumedFoundBySearchAndDeletedWithAll() throws Exception {
        Screens.setUp();
        // The stream's host cannot be reached: every download from it fails.
        System.setProperty("ytextractor.base", Backend.HOST + "/unreachable");
        Activity downloads = DownloadsTest.downloadNewtonsLaws();
        RecyclerView list = DownloadsTest.list(downloads, DownloadsVideoFragmentTabView.class);
        Backend.await(() -> Play.row(list, "Downloading Failed") != null);
        assertEquals("Downloading Failed", ShadowToast.getTextOfLatestToast());
        String failed = DbManager.getInstance(downloads).getAllVideos().get(0).getDownloadId();

        Play.tapRow(list, "Newton's Laws", R.id.optionButton);
        View resume = ShadowDialog.getLatestDialog().findViewById(R.id.downloadResumeButton);
        assertEquals(View.VISIBLE, resume.getVisibility());
        resume.performClick();
        Backend.await(() -> !failed.equals(DbManager.getInstance(downloads).getAllVideos().get(0).getDownloadId()));
        assertEquals(1, DbManager.getInstance(downloads).getAllVideos().size());
        Backend.await(() -> Play.row(list, "Downloading Failed") != null);

        downloads.findViewById(R.id.headerSearchButton).performClick();
        EditText search = Screens.field(downloads.findViewById(R.id.searchView));
        search.setText("physics");
        Backend.await(() -> Play.row(list, "Newton's Laws") == null);
        search.setText("NEWTON");
        Backend.await(() -> Play.row(list, "Newton's Laws") != null);

        Play.tapRow(list, "Newton's Laws", R.id.optionButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadDeleteAllButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.await(() -> Play.row(list, "Newton's Laws") == null);
        assertTrue(DbManager.getInstance(downloads).getAllVideos().isEmpty());
        assertTrue(Screens.texts(downloads).contains("No download content found!"));
    }
}
