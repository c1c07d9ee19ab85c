/*
 * Checks a subject's tab screen reached through Chemistry Complete and Organic Chemistry. When the
 * course is not owned, locked videos and PDFs open the course-info dialog. A free Vimeo video
 * still starts ExoPlayerVimeoActivity. Once owned and opened through My Courses, a YouTube video
 * asks which player to use, and the second choice starts ExoPlayerActivity. Each player intent
 * carries the hashed video id, the title and the image name.
 */
package co.lorrefen.study.trend1.content;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import co.lorrefen.study.trend1.ExoPlayerActivity;
import co.lorrefen.study.trend1.ExoPlayerVimeoActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.VideoPdfTabViewActivity;
import co.lorrefen.study.trend1.util.HashingManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SubjectTabsTest {

    @Before
    public void setUp() {
        Screens.setUp();
    }

    @Test
    public void lockedItemsOfAnUnownedCourseOpenTheCourseInfoAndFreeOnesOpen() {
        Activity tabs = Content.subject(Screens.dashboard(), R.id.allCoursesButton, R.id.allCoursesRecyclerView, "Chemistry Complete", "Organic Chemistry");
        assertTrue(tabs instanceof VideoPdfTabViewActivity);
        TabLayout tabLayout = tabs.findViewById(R.id.tabLayout);
        // The first three tab titles are joined with spaces and checked in order.
        assertEquals("Video PDF Test", tabLayout.getTabAt(0).getText() + " " + tabLayout.getTabAt(1).getText() + " " + tabLayout.getTabAt(2).getText());
        RecyclerView videos = tabs.findViewById(R.id.videoRecyclerView);

        // Hydrocarbons is locked while the course is not owned, so tapping it only shows the
        // course-info dialog, which Content.courseInfo then closes.
        Content.row(videos, "Hydrocarbons").findViewById(R.id.mainLayout).performClick();
        assertEquals("Chemistry Complete", Content.courseInfo());

        Content.row(tabs.findViewById(R.id.pdfRecyclerView), "Hydrocarbon Notes").findViewById(R.id.viewPdfRelativeLayout).performClick();
        assertEquals("Chemistry Complete", Content.courseInfo());

        // Alkenes Introduction plays even unowned, going straight to the Vimeo player with no
        // dialog.
        Content.row(videos, "Alkenes Introduction").findViewById(R.id.mainLayout).performClick();
        assertEquals(ExoPlayerVimeoActivity.class.getName(), shadowOf(tabs).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void youTubeVideosAskWhichPlayerAndVimeoVideosOpenTheVimeoPlayer() {
        Activity dashboard = Screens.dashboard();
        Screens.own(dashboard, "2", "21");
        // The path goes through My Courses, which now lists the owned course.
        Activity tabs = Content.subject(dashboard, R.id.myCoursesButton, R.id.myCoursesRecyclerView, "Chemistry Complete", "Organic Chemistry");
        RecyclerView videos = tabs.findViewById(R.id.videoRecyclerView);

        Content.row(videos, "Hydrocarbons").findViewById(R.id.mainLayout).performClick();
        AlertDialog players = ShadowAlertDialog.getLatestAlertDialog();
        // Item 1 of the player choice starts the native ExoPlayerActivity.
        shadowOf(players).clickOnItem(1);
        Intent native_ = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ExoPlayerActivity.class.getName(), native_.getComponent().getClassName());
        assertEquals(HashingManager.getHashed("Rt5uY7iOp3L"), native_.getStringExtra("videoId"));
        assertEquals("Hydrocarbons", native_.getStringExtra("videoTitle"));
        assertEquals("hydrocarbons.png", native_.getStringExtra("videoImg"));

        Content.row(videos, "Alkenes Introduction").findViewById(R.id.mainLayout).performClick();
        Intent vimeo = shadowOf(tabs).getNextStartedActivity();
        assertEquals(ExoPlayerVimeoActivity.class.getName(), vimeo.getComponent().getClassName());
        // The Vimeo player also receives its id hashed with HashingManager.getHashed.
        assertEquals(HashingManager.getHashed("234567891"), vimeo.getStringExtra("videoId"));
        assertEquals("Alkenes Introduction", vimeo.getStringExtra("videoTitle"));
        assertEquals("alkenes.png", vimeo.getStringExtra("videoImg"));
    }
}
