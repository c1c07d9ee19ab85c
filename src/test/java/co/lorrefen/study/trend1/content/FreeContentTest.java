/*
 * Checks the two free-content lists reachable from the dashboard without owning a course. A free
 * video row shows an alert dialog asking which player to use, and choosing the first item starts
 * WebViewYtPlayerActivity with the hashed video id and the title. A free PDF row, reached through
 * the series screen, starts PDF_View with the file URL.
 */
package co.lorrefen.study.trend1.content;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.FreePdfActivity;
import co.lorrefen.study.trend1.FreeVideoActivity;
import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.WebViewYtPlayerActivity;
import co.lorrefen.study.trend1.util.HashingManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class FreeContentTest {

    @Before
    public void setUp() {
        Screens.setUp();
    }

    @Test
    public void freeVideosPlayWithoutOwningTheirCourse() {
        Activity dashboard = Screens.dashboard();
        Activity videos = Content.tap(dashboard, dashboard.findViewById(R.id.videoButton));
        assertTrue(videos instanceof FreeVideoActivity);
        RecyclerView list = videos.findViewById(R.id.freeVideoRecyclerView);
        // Waiting for a known row first makes sure the list is filled before the row being tested
        // is looked up.
        Content.row(list, "Alkenes Introduction");

        Content.row(list, "Newton's Laws").findViewById(R.id.mainLayout).performClick();
        // Item 0 of the player choice selects the web player; SubjectTabsTest picks item 1 to get
        // the native player.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent player = shadowOf(videos).getNextStartedActivity();
        assertEquals(WebViewYtPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The id travels hashed, so the expected value is hashed with HashingManager.getHashed
        // rather than compared raw.
        assertEquals(HashingManager.getHashed("Kq9vX2mZp1A"), player.getStringExtra("videoId"));
        assertEquals("Newton's Laws", player.getStringExtra("videoTitle"));
    }

    @Test
    public void freePdfsOpenInPdfView() {
        Activity dashboard = Screens.dashboard();
        Activity series = Content.tap(dashboard, dashboard.findViewById(R.id.booksButton));
        Activity pdfs = Content.tap(series, series.findViewById(R.id.freeEBookSeriesButton));
        assertTrue(pdfs instanceof FreePdfActivity);
        RecyclerView list = pdfs.findViewById(R.id.freePdfRecyclerView);
        Content.row(list, "Motion Notes");

        Content.row(list, "Tenses").findViewById(R.id.viewPdfRelativeLayout).performClick();
        Intent view = shadowOf(pdfs).getNextStartedActivity();
        assertEquals(PDF_View.class.getName(), view.getComponent().getClassName());
        assertEquals(Backend.HOST + "/public/storage/pdf/tenses.pdf", view.getStringExtra("pdf"));
    }
}
