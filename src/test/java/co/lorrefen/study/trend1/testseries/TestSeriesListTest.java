/*
 * Robolectric tests of the screens that list test series and their tests: the hub's all, my and
 * free series, a course's test list with paging and search, buying a paid course, and the tests
 * tab of a subject's topic. Each test resets through Screens.setUp, walks from the dashboard or
 * the hub by clicks, and picks up each newly started activity with Screens.next or
 * SeriesScreens.open. The lists load ten rows at a time: scrolling far past the end asks for the
 * next page, and rows() waits until the adapter holds the expected count. Screens that have to be
 * refreshed after another screen closes are opened as controllers so comeBack can resume them.
 */
package co.lorrefen.study.trend1.testseries;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.TestActivity;
import co.lorrefen.study.trend1.service.UserFunction;

import static co.lorrefen.study.trend1.testseries.SeriesScreens.row;
import static co.lorrefen.study.trend1.testseries.SeriesScreens.rows;
import static co.lorrefen.study.trend1.testseries.SeriesScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TestSeriesListTest {

    @Before
    public void setUp() {
        Screens.setUp();
    }

    @Test
    public void theHubListsTestCoursesAndTheirTestsTenAtATime() {
        Activity hub = SeriesScreens.hub();
        hub.findViewById(R.id.allTestSeriesButton).performClick();
        Activity courses = Screens.next(hub);
        RecyclerView courseList = rows(courses.findViewById(R.id.courseRecyclerView), 2);
        assertEquals("Chemistry Complete", text(row(courseList, 1), R.id.courseNameTextView));
        row(courseList, 0).findViewById(R.id.relativeLayout).performClick();

        Activity tests = Screens.next(courses);
        RecyclerView testList = rows(SeriesScreens.list(tests), 10);
        View first = row(testList, 0);
        assertEquals("Motion Practice Test", text(first, R.id.testNameTextView));
        assertEquals("FREE", text(first, R.id.freeOrPaidTextView));
        assertEquals("3 question * 10 min", text(first, R.id.questionQuantityTextView));
        assertEquals("0", text(first, R.id.participantsCountTextView));
        assertEquals("START NOW", text(first, R.id.startNowButton));

        // Scrolling well past the last row triggers the next page, which adds this course's one
        // remaining test, bringing the list to eleven.
        testList.scrollBy(0, 100000);
        rows(testList, 11);
        assertEquals("Motion Drill 10", text(row(testList, 10), R.id.testNameTextView));

        // The lowercase query still matches rows named Motion Drill, so the search ignores case,
        // and two of the eleven loaded rows match.
        SeriesScreens.search(tests, "drill 1");
        rows(testList, 2);
    }

    @Test
    public void myTestSeriesShowsTheServersMessageUntilACourseIsTakenThenOnlyItsRows() {
        Activity hub = SeriesScreens.hub();
        hub.findViewById(R.id.myTestSeriesButton).performClick();
        ActivityController<? extends Activity> mine = SeriesScreens.open(hub);
        View none = mine.get().findViewById(R.id.resultNotFoundLinearLayout);
        // Before any course is taken, the list stays empty and the not-found layout shows the
        // server's message.
        Backend.await(() -> none.getVisibility() == View.VISIBLE);
        assertEquals("No test series found", text(mine.get(), R.id.resultNotFoundTextView));

        // Enrolling goes straight through the backend, and resuming the screen then refetches, so
        // only the enrolled course appears.
        Backend.post(new UserFunction().enroll(hub, "1", "Physics Foundation", "0", "0", "11"));
        SeriesScreens.comeBack(mine);
        assertEquals("Physics Foundation", text(row(rows(mine.get().findViewById(R.id.courseRecyclerView), 1), 0), R.id.courseNameTextView));
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void rowsLoadedDuringASearchKeepTheOnesItHides() {
        ActivityController<? extends Activity> tests = SeriesScreens.courseTests(0, 10);
        RecyclerView testList = SeriesScreens.list(tests.get());
        // The filter leaves nine of the ten first-page rows, hiding only Motion Practice Test.
        SeriesScreens.search(tests.get(), "drill");
        rows(testList, 9);
        testList.scrollBy(0, 100000);
        // The next page arrives while the filter is on, and clearing the filter must bring back
        // both the hidden row and the newly loaded one, eleven in all.
        Backend.await(() -> testList.getAdapter().getItemCount() > 9);
        Screens.field(tests.get().findViewById(R.id.searchView)).setText("");
        assertEquals("Motion Practice Test", text(row(rows(testList, 11), 0), R.id.testNameTextView));
    }

    @Test
    public void aPaidTestsBuyOpensItsCourseAndOnceBoughtItsTestsStart() {
        ActivityController<? extends Activity> tests = SeriesScreens.courseTests(1, 2);
        RecyclerView testList = SeriesScreens.list(tests.get());
        View mock = row(testList, 0);
        assertEquals("PAID", text(mock, R.id.freeOrPaidTextView));
        // A paid test that has not been bought hides its start button and offers buying instead.
        assertFalse(mock.findViewById(R.id.startNowButton).isShown());

        mock.findViewById(R.id.buyNowButton).performClick();
        Dialog courseInfo = Screens.dialog(R.id.courseName);
        assertEquals("Chemistry Complete", text(courseInfo, R.id.courseName));
        SeriesScreens.pay(tests.get());

        SeriesScreens.comeBack(tests);
        // Once bought, the first test can start, while the second still has nothing to start and
        // reads Coming Soon.
        Backend.await(() -> row(testList, 0).findViewById(R.id.startNowButton).isShown());
        assertEquals("Coming Soon", text(row(testList, 1), R.id.buyNowButton));
        row(testList, 0).findViewById(R.id.startNowButton).performClick();
        // The started activity is only checked here, not opened.
        assertEquals(TestActivity.class.getName(), shadowOf(tests.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void freeTestsAreListedAndOpenedLikeACoursesTests() {
        Activity hub = SeriesScreens.hub();
        hub.findViewById(R.id.freeTestSeriesButton).performClick();
        Activity free = Screens.next(hub);
        RecyclerView testList = rows(SeriesScreens.list(free), 10);
        testList.scrollBy(0, 100000);
        rows(testList, 11);
        row(testList, 0).findViewById(R.id.startNowButton).performClick();
        SeriesScreens.page(Screens.next(free), "A car covers 100 m in 5 s");
    }

    @Test
    public void aSubjectsTestTabListsItsTestsTenAtATimeAndOpensThem() {
        Activity dashboard = SeriesScreens.dashboard();
        dashboard.findViewById(R.id.allCoursesButton).performClick();
        Activity courses = Screens.next(dashboard);
        row(rows(courses.findViewById(R.id.allCoursesRecyclerView), 2), 0).findViewById(R.id.playListButton).performClick();
        Activity subjects = Screens.next(courses);
        row(rows(subjects.findViewById(R.id.playListRecyclerView), 2), 0).findViewById(R.id.relativeLayout).performClick();
        Activity topics = Screens.next(subjects);
        row(rows(topics.findViewById(R.id.playListRecyclerView), 1), 0).findViewById(R.id.relativeLayout).performClick();
        ActivityController<? extends Activity> tabs = SeriesScreens.open(topics);
        ((TabLayout) tabs.get().findViewById(R.id.tabLayout)).getTabAt(2).select();
        Backend.await(() -> SeriesScreens.list(tabs.get()) != null);
        RecyclerView testList = rows(SeriesScreens.list(tabs.get()), 10);
        testList.scrollBy(0, 100000);
        rows(testList, 11);

        row(testList, 0).findViewById(R.id.startNowButton).performClick();
        SeriesScreens.page(Screens.next(tabs.get()), "A car covers 100 m in 5 s");
        // Coming back reloads the tab's list from its first page, so it drops to ten rows, ending
        // with Motion Drill 9.
        SeriesScreens.comeBack(tabs);
        rows(testList, 10);
        assertEquals("Motion Drill 9", text(row(testList, 9), R.id.testNameTextView));
    }
}
