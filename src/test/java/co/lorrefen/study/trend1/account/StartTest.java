/*
 * Tests what the splash screen opens and the check a stored login gets at start. With no stored
 * login, the splash opens login exactly at the tenth second. With a stored login, it opens the
 * dashboard marked as coming from login. When the server has seen the same user log in on another
 * device, the dashboard logs out, opens login and shows a message there.
 */
package co.lorrefen.study.trend1.account;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.LoginActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StartTest {

    /**
     * The permission grant keeps peekNextStartedActivity from seeing a permission request instead
     * of the expected screen.
     */
    @Before
    public void freshProcess() {
        Screens.setUp();
        // Notifications already allowed, so the dashboard starts no permission request in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    @Test
    public void theSplashOpensLoginForNobodyAndTheDashboardForAStoredLogin() {
        Activity splash = Screens.launch();
        // After nine seconds the splash has started nothing, and one more second starts login,
        // which places the delay between 9 and 10 seconds.
        Screens.pass(Duration.ofSeconds(9));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        Screens.pass(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Screens.dashboard stores a login, so the second launch takes the other branch.
        Screens.dashboard();
        Activity again = Screens.launch();
        Screens.pass(Duration.ofSeconds(10));
        Intent intent = shadowOf(again).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("isFromLogin", false));
    }

    @Test
    public void aLoginTheServerKnowsOnAnotherDeviceIsLoggedOutOnStart() {
        Screens.dashboard();
        // Logs the same user in under another device id, so the server's device for that user no
        // longer matches Backend.DEVICE_ID, which the app holds.
        Backend.post(new UserFunction().loginAPI(Screens.MOBILE, Screens.PASSWORD, "another-device", ""));
        // The stored login makes afterSplash land on the dashboard; the logout only follows once
        // the dashboard has asked the server.
        Activity dashboard = Screens.afterSplash();

        Backend.await(() -> shadowOf(dashboard).peekNextStartedActivity() != null);
        Activity login = Screens.next(dashboard);
        assertTrue(login instanceof LoginActivity);
        assertTrue(dashboard.isFinishing());
        assertFalse(new AppManager(login).isLogin());
        assertEquals("", new AppManager(login).getUserId());
        // The message appears in the app's own dialog on the login screen and is read from its
        // messageTextView.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("You are logged in on another device, please login again to use the app on this one",
                ((TextView) dialog.findViewById(R.id.messageTextView)).getText().toString());
    }
}
