/*
 * Drives the live-class screens from the dashboard under Robolectric, with Screens and Backend
 * preparing the app and server state at the start of each test. The first test seeds a comment on
 * the backend for event "1" and opens the live class. It then checks the embedded player address,
 * the chat list, a sent comment's round trip, and the backend's watcher count as the activity is
 * paused, stopped and destroyed. The second test changes the device's ANDROID_ID so the session
 * looks like another device's, then starts four players in turn. Each player must send the user to
 * login in a fresh task.
 */
package co.lorrefen.study.trend1.players;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.ExoPlayerActivity;
import co.lorrefen.study.trend1.ExoPlayerVimeoActivity;
import co.lorrefen.study.trend1.LoginActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.WebViewYtLivePlayerActivity;
import co.lorrefen.study.trend1.YouTubeActivity;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.HashingManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test in this class runs in a 411 by 891 dp xxhdpi screen configuration.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LiveClassTest {

    @Test
    public void playsTheEmbedListsAndSendsCommentsAndReportsWatching() throws Exception {
        Screens.setUp();
        Activity dashboard = Screens.dashboard();
        String userId = AppManager.getInstance(dashboard).getUserId();
        Screens.own(dashboard, "2", "21");
        // The comment is posted straight to the backend for event "1" before the screen opens, so
        // the chat must show it on load rather than after a send from this screen.
        Backend.post(new UserFunction().sendComment(userId, "Asha Rao", "1", "Is the session recorded?"));

        dashboard.findViewById(R.id.liveClassButton).performClick();
        Activity classes = Screens.next(dashboard);
        // The row is found by its title and tapped on its mainLayout view; the tap starts the
        // player, which Play.open builds from the started intent.
        Play.tapRow(classes.findViewById(R.id.liveClassRecyclerView), "Chemistry Doubt Session", R.id.mainLayout);
        // Keeping the controller, not just the activity, lets the test drive pause, stop and
        // destroy itself later on.
        ActivityController<? extends Activity> controller = Play.open(classes);
        Activity live = controller.get();
        assertTrue(live instanceof WebViewYtLivePlayerActivity);
        assertEquals("https://www.youtube.com/embed/Lv8wQ3nYt5B", shadowOf((WebView) live.findViewById(R.id.youtube_player_view)).getLastLoadedUrl());

        RecyclerView chat = live.findViewById(R.id.commentRecyclerView);
        // The seeded comment comes in through the backend, so the test waits for its row instead
        // of checking at once.
        Backend.await(() -> Play.row(chat, "Is the session recorded?") != null);
        // Opening the screen alone registers one watcher for event "1" in the backend state.
        assertEquals(1, Backend.state().getJSONObject("watching").getInt("1"));

        ((EditText) live.findViewById(R.id.commentEditText)).setText("Yes, see the downloads");
        // Sending must both add the row on screen and store the comment on the backend; the next
        // three checks cover each.
        live.findViewById(R.id.sendCommentButton).performClick();
        Backend.await(() -> Play.row(chat, "Yes, see the downloads") != null);
        // Two rows: the seeded comment plus the one just sent.
        assertEquals(2, chat.getAdapter().getItemCount());
        Backend.await(() -> Backend.post(new UserFunction().getMyComments(userId, "1")).optJSONArray("comments").length() == 2);

        // Pausing alone must bring the watcher count back to zero; stop and destroy come only
        // after this is checked.
        controller.pause();
        Backend.await(() -> Backend.state().optJSONObject("watching").optInt("1") == 0);
        // Left within its first 5 s, the screen flashes the number no more.
        int flashed = ShadowToast.shownToastCount();
        controller.stop().destroy();
        // Two minutes pass after destroy, and the toast count must stay equal, so no flash timer
        // outlives the screen.
        Screens.pass(Duration.ofMinutes(2));
        assertEquals(flashed, ShadowToast.shownToastCount());
    }

    @Test
    public void aDeviceSignedInElsewhereIsSentToLoginInAFreshTaskFromEachPlayer() throws Exception {
        Screens.setUp();
        // The dashboard asks for nothing that could come between a player and its login.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity dashboard = Screens.dashboard();
        // With a different device id, each player must notice at startup that the session belongs
        // to another device.
        Settings.Secure.putString(dashboard.getContentResolver(), Settings.Secure.ANDROID_ID, "another-device");
        for (Class<? extends Activity> screen : Arrays.asList(YouTubeActivity.class, WebViewYtLivePlayerActivity.class,
                ExoPlayerActivity.class, ExoPlayerVimeoActivity.class)) {
            // Every player gets the same event id and a video id passed through
            // HashingManager.getHashed, the form the other tests also hand to players.
            Activity player = Screens.start(new Intent(dashboard, screen).putExtra("eventId", "1").putExtra("videoId", HashingManager.getHashed("Kq9vX2mZp1A")));
            // The login start may follow a backend round trip, so the test waits for a started
            // activity instead of reading it at once.
            Backend.await(() -> shadowOf(player).peekNextStartedActivity() != null);
            // getNextStartedActivity takes the intent off the queue, so each pass of the loop sees
            // only its own player's start.
            Intent login = shadowOf(player).getNextStartedActivity();
            assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
            // CLEAR_TASK clears the back stack only with NEW_TASK.
            assertEquals(screen.getSimpleName(), Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK,
                    login.getFlags() & (Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
