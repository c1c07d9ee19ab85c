/*
 * Tests the login screen that a registered user reaches after the splash. The right password
 * stores the profile and opens the dashboard. A wrong password shows the server's alert and opens
 * nothing. Empty or short input is refused field by field before any request is made. Every test
 * starts from startAtLogin, which resets state and registers the user before launching.
 */
package co.lorrefen.study.trend1.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.LoginActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.util.AppManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LoginTest {

    private Activity login;

    /**
     * Runs before each test, so every test begins on a fresh LoginActivity with Screens.MOBILE
     * registered under Screens.PASSWORD.
     */
    @Before
    public void startAtLogin() {
        Screens.setUp();
        Screens.registered();
        login = Screens.afterSplash();
        assertTrue(login instanceof LoginActivity);
    }

    @Test
    public void rightPasswordStoresTheProfileAndOpensTheDashboard() {
        type(R.id.mobileNumberEditText, Screens.MOBILE);
        type(R.id.passwordEditText, Screens.PASSWORD);
        login.findViewById(R.id.loginButton).performClick();

        // The login reply arrives asynchronously, so the test waits for any started activity
        // before checking which one it is.
        Backend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        AppManager profile = new AppManager(login);
        assertTrue(profile.isLogin());
        // The name comes from the server's profile for the registered user; the form holds only
        // the mobile and the password.
        assertEquals("Asha Rao", profile.getProfileName());
        assertEquals(Screens.MOBILE, profile.getProfileMobile());
        // The login screen finishes itself, so it is not left behind the dashboard.
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsTheServersMessage() {
        type(R.id.mobileNumberEditText, "9876543210");
        type(R.id.passwordEditText, "wrong");
        login.findViewById(R.id.loginButton).performClick();

        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        // The wording comes from the server, so only the word "password" is required, in any case.
        assertTrue(((TextView) alert.findViewById(android.R.id.message)).getText().toString().toLowerCase().contains("password"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void theFormIsCheckedBeforeAnythingIsSent() {
        // Checks run in order and stop at the first failing field: an empty mobile, then a
        // five-digit mobile, then an empty password.
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Enter Mobile Number", field(R.id.mobileNumberEditText).getError().toString());

        type(R.id.mobileNumberEditText, "98765");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Enter valid Mobile Number", field(R.id.mobileNumberEditText).getError().toString());

        type(R.id.mobileNumberEditText, "9876543210");
        login.findViewById(R.id.loginButton).performClick();
        assertEquals("Enter Password", field(R.id.passwordEditText).getError().toString());
        // A second passes so that a request, had one been sent, could have started an activity
        // before the null check.
        Screens.pass(Duration.ofSeconds(1));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    /**
     * findViewById's generic return is bound to EditText here, so an id of another view type fails
     * with ClassCastException at this call.
     */
    private EditText field(int id) {
        return login.findViewById(id);
    }

    private void type(int id, String text) {
        field(id).setText(text);
    }
}
