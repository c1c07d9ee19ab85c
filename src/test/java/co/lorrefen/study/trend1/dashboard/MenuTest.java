/*
 * Drives the dashboard's navigation drawer, header search and notification bell under Robolectric.
 * Each test starts from Screens.setUp, opens the dashboard with Screens.dashboard and clicks real
 * views. It then reads back what happened: intents started through Robolectric's shadows, dialogs
 * and toasts shown, or values recorded in Backend's state. Drawer entries are found by title
 * through Home.entry, so the expected title order also decides which row each click reaches.
 */
package co.lorrefen.study.trend1.dashboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Arrays;

import co.lorrefen.study.trend1.AboutUsActivity;
import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.LiveClassActivity;
import co.lorrefen.study.trend1.MyCoursesActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.TicketListActivity;
import co.lorrefen.study.trend1.mcq.MCQActivity;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MenuTest {

    @Before
    public void freshProcess() {
        Screens.setUp();
    }

    @Test
    public void drawerShowsTheProfileAndOpensEachEntry() {
        Activity home = Screens.dashboard();
        Home.loaded(home);
        // The drawer header shows the signed-in user's name. Home.entry looks rows up by the index
        // of their title, so a title missing from this list would give no view to click.
        assertEquals("Asha Rao", ((TextView) home.findViewById(R.id.nav_profileName)).getText().toString());
        assertEquals(Arrays.asList("Home", "My Courses", "Live Classes", "Downloads", "MCQ", "About Us", "Share App",
                "Join Telegram Group", "Join Facebook Group", "Join YouTube", "Support Call", "Help"), Home.titles(home));

        // Each pair maps an entry title to what it should start: an activity class name for app
        // screens, or the intent's data string for outside links and the support number.
        String[][] entries = {
                {"Home", DashboardActivity.class.getName()},
                {"My Courses", MyCoursesActivity.class.getName()},
                {"Live Classes", LiveClassActivity.class.getName()},
                {"Downloads", DownloadsTabViewActivity.class.getName()},
                {"MCQ", MCQActivity.class.getName()},
                {"Join Telegram Group", "https://t.me/example_group"},
                {"Join Facebook Group", "https://facebook.example/studytrend"},
                {"Join YouTube", "https://youtube.example/studytrend"},
                {"Support Call", "tel:9000000001"},
                {"Help", TicketListActivity.class.getName()}};
        for (String[] entry : entries) {
            Home.entry(home, entry[0]).performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            // Intents for app screens carry a component, while links and the phone number carry
            // only data, so the comparison falls back to the data string.
            assertEquals(entry[1], opened.getComponent() != null ? opened.getComponent().getClassName() : opened.getDataString());
        }

        // Share App starts a chooser, so the actual ACTION_SEND intent is the EXTRA_INTENT inside
        // it. Its text must end with the application_url string resource.
        Home.entry(home, "Share App").performClick();
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(home.getString(R.string.application_url)));

        // About Us is checked through the activity actually created, because its text content is
        // asserted and not just its intent.
        Home.entry(home, "About Us").performClick();
        Activity about = Screens.next(home);
        assertTrue(about instanceof AboutUsActivity);
        assertTrue(Screens.texts(about).contains("Study Trend brings video courses"));
    }

    @Test
    public void headerSearchFiltersAListScreen() {
        Activity home = Screens.dashboard();
        // All courses opens from the dashboard button, and its list holds two courses before any
        // search is made.
        home.findViewById(R.id.allCoursesButton).performClick();
        Activity courses = Screens.next(home);
        RecyclerView list = courses.findViewById(R.id.allCoursesRecyclerView);
        Backend.await(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());

        // The header search button reveals the search view. Text typed into its focused field
        // filters the list, and the test waits until a single row remains.
        courses.findViewById(R.id.headerSearchButton).performClick();
        ((EditText) courses.findViewById(R.id.searchView).findFocus()).setText("chem");
        Backend.await(() -> list.getAdapter().getItemCount() == 1);
        assertTrue(Screens.texts(courses).contains("Chemistry Complete"));
    }

    @Test
    public void bellShowsTheLastPushAndThePushIdIsSentOnce() {
        Activity home = Screens.dashboard();
        // With no push received yet, the bell shows an alert whose message is Empty notification.
        home.findViewById(R.id.notificationBellButton).performClick();
        assertEquals("Empty notification", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // After a notification reaches OneSignal's receiver, the bell's alert shows that
        // notification's title and body.
        OneSignal.notificationReceived(home, new OSNotification("Mock test tonight", "Chemistry Mock 1 opens at 8 pm"));
        home.findViewById(R.id.notificationBellButton).performClick();
        AlertDialog bell = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Mock test tonight", shadowOf(bell).getTitle().toString());
        assertEquals("Chemistry Mock 1 opens at 8 pm", shadowOf(bell).getMessage().toString());

        // The dashboard sends the device's push id to the backend; the test waits until Backend
        // records it on the first user.
        String pushId = OneSignal.getDeviceState().getUserId();
        Backend.await(() -> pushId.equals(fcmIdAtTheStandIn()));
        String userId = new AppManager(home).getUserId();
        // The id is then overwritten at the backend. Reopening Home and passing a further second
        // must leave that value in place, which shows the dashboard does not send the id a second
        // time.
        Backend.post(new UserFunction().updateFcmId(userId, "set-elsewhere"));
        Home.again(home);
        Screens.pass(Duration.ofSeconds(1));
        assertEquals("set-elsewhere", fcmIdAtTheStandIn());
    }

    /**
     * Reads fcmId from the first user in Backend.state(). optString tolerates an absent field, and
     * a JSONException is rethrown unchecked so the await lambda needs no try block.
     */
    private static String fcmIdAtTheStandIn() {
        try {
            return Backend.state().getJSONArray("users").getJSONObject(0).optString("fcmId");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
