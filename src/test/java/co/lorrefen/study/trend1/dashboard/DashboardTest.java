/*
 * Exercises the dashboard: the banner carousel with its dots, the timer thread the carousel runs,
 * stored configuration and the drawer entries it enables, the latest-courses list, every shortcut
 * button and the exit prompt. Home.ownerOfTheFreeCourse gives a dashboard whose user owns Physics
 * Foundation, as the expiry and Upgrade checks show. timers() snapshots live threads whose names
 * start with "Timer-", so threads started by one dashboard can be told apart from those already
 * running.
 */
package co.lorrefen.study.trend1.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import co.lorrefen.study.trend1.AllCoursesActivity;
import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.CategoryActivity;
import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.EBookSeriesActivity;
import co.lorrefen.study.trend1.FreeVideoActivity;
import co.lorrefen.study.trend1.LiveClassActivity;
import co.lorrefen.study.trend1.MyCoursesActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.TestSeriesActivity;
import co.lorrefen.study.trend1.TopCoursesActivity;
import co.lorrefen.study.trend1.adapter.AllCoursesAdapter;
import co.lorrefen.study.trend1.util.AppManager;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DashboardTest {

    @Before
    public void freshProcess() {
        Screens.setUp();
    }

    @Test
    public void bannersShowWithDotsMoveOnAndOpenWhatTheyPointAt() {
        Activity home = Home.ownerOfTheFreeCourse();
        ViewPager2 pager = home.findViewById(R.id.viewPager);
        RecyclerView pages = (RecyclerView) pager.getChildAt(0);
        // Waiting for the holder at position 2 ensures all three banners are bound before any is
        // tapped.
        Backend.await(() -> pager.getAdapter() != null && pages.findViewHolderForAdapterPosition(2) != null);
        assertEquals(3, pager.getAdapter().getItemCount());
        assertEquals(3, ((TabLayout) home.findViewById(R.id.tabIndicator)).getTabCount());

        // Banner 2 points at the owned course and opens its categories with courseId "1". Banner 1
        // starts a link intent checked by its data string. Banner 0 points at an unowned course
        // and shows the course-info dialog.
        banner(pages, 2).performClick();
        Intent owned = shadowOf(home).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), owned.getComponent().getClassName());
        assertEquals("1", owned.getStringExtra("courseId"));

        banner(pages, 1).performClick();
        assertEquals("https://offers.example/", shadowOf(home).getNextStartedActivity().getDataString());

        banner(pages, 0).performClick();
        assertEquals("Chemistry Complete", ((TextView) Screens.dialog(R.id.courseName).findViewById(R.id.courseName)).getText().toString());

        // The carousel's timer runs in real time: its first tick re-selects page 0, the second moves on.
        Backend.await(() -> pager.getCurrentItem() == 1);
    }

    @Test
    public void aDashboardThatIsLeftStopsItsCarouselsTimer() throws InterruptedException {
        Activity first = Screens.dashboard();
        // The snapshot is taken once the first dashboard's carousel is set up, so any timer it
        // starts is not counted as new.
        Backend.await(() -> ((ViewPager2) first.findViewById(R.id.viewPager)).getAdapter() != null);
        Set<Thread> running = timers();
        // A second dashboard is built from the same intent and driven through create, start and
        // resume by setup.
        ActivityController<DashboardActivity> home = Robolectric.buildActivity(DashboardActivity.class, first.getIntent()).setup();
        // Waits for a Timer thread beyond the snapshot; the difference is the one or more threads
        // this dashboard started.
        Backend.await(() -> timers().size() > running.size());
        Set<Thread> started = timers();
        started.removeAll(running);

        // Leaving the screen through pause, stop and destroy must end every timer it started. Each
        // thread gets up to 5 seconds to exit before isAlive is checked.
        home.pause().stop().destroy();
        for (Thread timer : started) {
            timer.join(5000);
            assertFalse(timer.isAlive());
        }
    }

    @Test
    public void configurationIsStoredAndItsLinksDecideTheDrawer() {
        // Blank values for the Facebook link and the support call remove those two drawer entries,
        // while entries whose values are not blanked stay.
        Backend.setConfiguration("facebook_link", "");
        Backend.setConfiguration("support_call", "");
        Activity home = Screens.dashboard();
        Home.loaded(home);

        // Configuration fetched on load is stored and can be read back through AppManager by key.
        assertTrue(new AppManager(home).getConfiguration("about_us").getValue().contains("Study Trend"));
        assertTrue(Home.titles(home).contains("Join Telegram Group"));
        assertTrue(Home.titles(home).contains("Join YouTube"));
        assertFalse(Home.titles(home).contains("Join Facebook Group"));
        assertFalse(Home.titles(home).contains("Support Call"));
    }

    @Test
    public void latestCoursesShowTheirPricesAndWhatIsBought() {
        Activity home = Home.ownerOfTheFreeCourse();
        RecyclerView latest = home.findViewById(R.id.latestCourseRecyclerView);
        // Both rows are awaited so each holder can be cast and read directly.
        Backend.await(() -> latest.findViewHolderForAdapterPosition(1) != null);

        AllCoursesAdapter.ViewHolder bought = (AllCoursesAdapter.ViewHolder) latest.findViewHolderForAdapterPosition(0);
        assertEquals("Physics Foundation", bought.courseName.getText().toString());
        assertTrue(bought.courseAmount.getText().toString().startsWith("Expiry Date : "));
        assertEquals("Upgrade", bought.buyButton.getText().toString());

        AllCoursesAdapter.ViewHolder notBought = (AllCoursesAdapter.ViewHolder) latest.findViewHolderForAdapterPosition(1);
        assertEquals("Chemistry Complete", notBought.courseName.getText().toString());
        assertEquals("\u20b9 499", notBought.courseAmount.getText().toString());
        assertEquals("\u20b9 999", notBought.strikeoutPriceTextView.getText().toString());
        assertEquals("Buy Now", notBought.buyButton.getText().toString());
    }

    @Test
    public void shortcutButtonsOpenTheirScreens() {
        Activity home = Screens.dashboard();
        // Each pair is a button id and what its tap must start: an activity class name, or for the
        // two link buttons the URL the intent carries as data.
        Object[][] shortcuts = {
                {R.id.videoButton, FreeVideoActivity.class.getName()},
                {R.id.pdfButton, EBookSeriesActivity.class.getName()},
                {R.id.booksButton, EBookSeriesActivity.class.getName()},
                {R.id.myCoursesButton, MyCoursesActivity.class.getName()},
                {R.id.liveClassButton, LiveClassActivity.class.getName()},
                {R.id.allCoursesButton, AllCoursesActivity.class.getName()},
                {R.id.testButton, TestSeriesActivity.class.getName()},
                {R.id.doubtButton, "https://t.me/example_group"},
                {R.id.offerButton, "https://offers.example/"},
                {R.id.topCoursesButton, TopCoursesActivity.class.getName()}};
        Intent opened = null;
        for (Object[] shortcut : shortcuts) {
            home.findViewById((Integer) shortcut[0]).performClick();
            opened = shadowOf(home).getNextStartedActivity();
            // Link intents have no component, so their data string is compared instead of a class
            // name.
            assertEquals(shortcut[1], opened.getComponent() != null ? opened.getComponent().getClassName() : opened.getDataString());
        }

        // The last button's intent, Top Courses, is actually started to check that it lists both
        // courses.
        Activity top = Screens.start(opened);
        RecyclerView courses = top.findViewById(R.id.allCoursesRecyclerView);
        Backend.await(() -> courses.getAdapter() != null);
        assertEquals(2, courses.getAdapter().getItemCount());
    }

    @Test
    public void backAsksBeforeLeaving() {
        Activity home = Screens.dashboard();

        // The first back press answers No, which must close the prompt and keep the activity. The
        // second answers Yes, which must finish it.
        home.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit from app?", shadowOf(ask).getMessage().toString());
        ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling the main looper lets the dismissal posted by the button click run before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ask.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
    }

    /**
     * java.util.Timer names its threads "Timer-" followed by a counter, which is what this filter
     * relies on. The set is rebuilt on every call.
     */
    private static Set<Thread> timers() {
        Set<Thread> timers = new HashSet<>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("Timer-")) {
                timers.add(thread);
            }
        }
        return timers;
    }

    /**
     * The position must already be bound, which the test waits for first; otherwise
     * findViewHolderForAdapterPosition returns null.
     */
    private static android.view.View banner(RecyclerView pages, int position) {
        return pages.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.slidingImageView);
    }
}
