/*
 * Checks the live class list. An event of a course the user does not own opens the course-info
 * dialog instead of playing. A free Vimeo event starts PlayEventVideoActivity with its link. After
 * course 2 is owned, its YouTube event starts WebViewYtLivePlayerActivity. Content.courseInfo both
 * reads and dismisses the dialog, so the next tap lands on the list.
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

import co.lorrefen.study.trend1.LiveClassActivity;
import co.lorrefen.study.trend1.PlayEventVideoActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.WebViewYtLivePlayerActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LiveClassesTest {

    @Before
    public void setUp() {
        Screens.setUp();
    }

    @Test
    public void aLockedLiveClassOpensTheCourseInfoAndAFreeVimeoOneItsPlayer() {
        Activity dashboard = Screens.dashboard();
        Activity live = Content.tap(dashboard, dashboard.findViewById(R.id.liveClassButton));
        assertTrue(live instanceof LiveClassActivity);
        RecyclerView list = live.findViewById(R.id.liveClassRecyclerView);

        Content.row(list, "Chemistry Doubt Session").findViewById(R.id.mainLayout).performClick();
        // The doubt session belongs to Chemistry Complete, which is not owned here, so the dialog
        // names that course.
        assertEquals("Chemistry Complete", Content.courseInfo());

        Content.row(list, "Physics Revision").findViewById(R.id.mainLayout).performClick();
        Intent vimeo = shadowOf(live).getNextStartedActivity();
        assertEquals(PlayEventVideoActivity.class.getName(), vimeo.getComponent().getClassName());
        // The Vimeo link is passed as a plain string, not hashed.
        assertEquals("345678912", vimeo.getStringExtra("videoLink"));
    }

    @Test
    public void anOwnedYouTubeLiveClassOpensTheLivePlayer() {
        Activity dashboard = Screens.dashboard();
        Screens.own(dashboard, "2", "21");
        Activity live = Content.tap(dashboard, dashboard.findViewById(R.id.liveClassButton));

        Content.row(live.findViewById(R.id.liveClassRecyclerView), "Chemistry Doubt Session").findViewById(R.id.mainLayout).performClick();
        Intent player = shadowOf(live).getNextStartedActivity();
        assertEquals(WebViewYtLivePlayerActivity.class.getName(), player.getComponent().getClassName());
        // The live player gets the raw video id, unlike the hashed ids other players receive, plus
        // the title and the event id as strings.
        assertEquals("Lv8wQ3nYt5B", player.getStringExtra("videoId"));
        assertEquals("Chemistry Doubt Session", player.getStringExtra("videoTitle"));
        assertEquals("1", player.getStringExtra("eventId"));
    }
}
