/*
 * Checks the course lists reachable from dashboard buttons. All Courses shows prices, a struck-out
 * price and search; an owned course shows its expiry and the buttons the configuration allows. My
 * Courses is checked both empty and with one purchase, and Top Courses must list both courses.
 * Ownership is granted with Screens.own, and configuration with Backend.setConfiguration, before
 * the list screen is opened, so each list reads them when it loads. The two text helpers read a
 * TextView's text from a row or from a whole screen.
 */
package co.lorrefen.study.trend1.content;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.lorrefen.study.trend1.AllCoursesActivity;
import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.CategoryActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.TopCoursesActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CourseListsTest {

    @Before
    public void setUp() {
        Screens.setUp();
    }

    @Test
    public void allCoursesShowPricesAndBuyButtonsAndAreSearchedByName() {
        Activity dashboard = Screens.dashboard();
        Activity courses = Content.tap(dashboard, dashboard.findViewById(R.id.allCoursesButton));
        assertTrue(courses instanceof AllCoursesActivity);
        RecyclerView list = courses.findViewById(R.id.allCoursesRecyclerView);

        View chemistry = Content.row(list, "Chemistry Complete");
        // A discounted course shows its current price and its struck-out full price. Physics
        // Foundation has no struck-out price, so that view is GONE.
        assertEquals("\u20b9 499", text(chemistry, R.id.courseAmount));
        assertEquals("\u20b9 999", text(chemistry, R.id.strikeoutPriceTextView));
        assertEquals("Buy Now", text(chemistry, R.id.buyButton));
        assertEquals(View.GONE, Content.row(list, "Physics Foundation").findViewById(R.id.strikeoutPriceTextView).getVisibility());

        // The upper-case query still finds Chemistry Complete, and the filtered count is awaited
        // because filtering is asynchronous.
        Content.search(courses, "CHEM");
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        Content.row(list, "Chemistry Complete").findViewById(R.id.playListButton).performClick();
        // The row's playlist button starts the next screen with the course id as a string extra,
        // here "2" for Chemistry Complete.
        assertEquals("2", shadowOf(courses).getNextStartedActivity().getStringExtra("courseId"));
    }

    @Test
    public void anOwnedCourseShowsItsExpiryAndTheButtonsTheConfigurationAllows() {
        // Set before the dashboard is built so the list reads it. With "0" the group button is
        // hidden, while the buy button stays visible.
        Backend.setConfiguration("join_group_enabled", "0");
        Activity dashboard = Screens.dashboard();
        // Owning course "1" turns its price into an expiry date in dd-dd-dddd form and its buy
        // label into Upgrade.
        Screens.own(dashboard, "1", "11");
        Activity courses = Content.tap(dashboard, dashboard.findViewById(R.id.allCoursesButton));

        View physics = Content.row(courses.findViewById(R.id.allCoursesRecyclerView), "Physics Foundation");
        assertTrue(text(physics, R.id.courseAmount).matches("Expiry Date : \\d\\d-\\d\\d-\\d{4}"));
        assertEquals("Upgrade", text(physics, R.id.buyButton));
        assertEquals(View.VISIBLE, physics.findViewById(R.id.buyButton).getVisibility());
        assertEquals(View.GONE, physics.findViewById(R.id.groupButton).getVisibility());
    }

    @Test
    public void myCoursesListOnlyTheOwnedCoursesOrTheServersMessage() {
        Activity dashboard = Screens.dashboard();
        Activity none = Content.tap(dashboard, dashboard.findViewById(R.id.myCoursesButton));
        // With nothing owned the list stays empty, and the not-found layout becomes visible with
        // the server's message.
        Backend.await(() -> none.findViewById(R.id.resultNotFoundLinearLayout).getVisibility() == View.VISIBLE);
        assertEquals("You have not purchased any course yet", text(none, R.id.resultNotFoundTextView));

        // My Courses is opened again as a new activity after buying, so it loads the updated
        // ownership.
        Screens.own(dashboard, "2", "21");
        Activity mine = Content.tap(dashboard, dashboard.findViewById(R.id.myCoursesButton));
        RecyclerView list = mine.findViewById(R.id.myCoursesRecyclerView);
        Content.row(list, "Chemistry Complete").findViewById(R.id.playListButton).performClick();
        // Content.row has already waited for the list to fill, so the count of 1 shows that only
        // the owned course is listed.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("myCourse", shadowOf(mine).getNextStartedActivity().getStringExtra("activityName"));
    }

    @Test
    public void topCoursesButtonOpensTheTopCourses() {
        Activity dashboard = Screens.dashboard();
        Activity top = Content.tap(dashboard, dashboard.findViewById(R.id.topCoursesButton));
        assertTrue(top instanceof TopCoursesActivity);
        RecyclerView list = top.findViewById(R.id.allCoursesRecyclerView);
        Content.row(list, "Physics Foundation");
        Content.row(list, "Chemistry Complete");
        assertEquals(2, list.getAdapter().getItemCount());
    }

    /**
     * Precondition: the id must name a TextView inside the row, or the cast fails.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
