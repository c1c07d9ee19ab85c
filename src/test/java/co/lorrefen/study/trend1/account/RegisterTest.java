/*
 * Tests registration from the login screen in four cases. With the signup OTP setting off, the
 * user confirms the number in a warning dialog and is logged in without an OTP. With the setting
 * on, a six-digit OTP is sent, can be resent after 60 seconds, and registers the user. A number
 * already registered is refused with the server's message, and the form's fields are checked one
 * at a time in a fixed order. Shared helpers open RegisterActivity from a login screen, fill the
 * form, and check the logged-in end state.
 */
package co.lorrefen.study.trend1.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.LoginActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.RegisterActivity;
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
public class RegisterTest {

    /**
     * A number other than Screens.MOBILE, so it is unregistered at the start of each test unless
     * that test registers it.
     */
    private static final String NEW_MOBILE = "9123456780";

    private Activity register;

    @Before
    public void freshProcess() {
        Screens.setUp();
    }

    @Test
    public void withSignupOtpOffTheUserConfirmsTheNumberAndIsLoggedIn() {
        openFrom(startAtLogin());
        fill(NEW_MOBILE);
        register.findViewById(R.id.submitButton).performClick();

        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Warning!", shadowOf(confirm).getTitle().toString());
        // No OTP was recorded for the number, which shows the OTP step was skipped.
        assertNull(Backend.lastOtp(NEW_MOBILE));
        // Pressing the warning's positive button is the step that registers and logs in the user.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        loggedInOnTheDashboard();
    }

    @Test
    public void withSignupOtpOnTheOtpTheServerSentRegistersAndCanBeSentAgain() {
        // The app stores signup_otp with the configuration the dashboard fetches; logout keeps it.
        // Notifications are allowed, else the dashboard asks for them when that reply comes, and
        // loggedInOnTheDashboard would take the request for the activity registering starts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Activity dashboard = Screens.dashboard();
        // Waits until the configuration fetched by the dashboard holds signup_otp, so the register
        // screen opened after logout can read the stored value.
        Backend.await(() -> new AppManager(dashboard).getConfiguration("signup_otp") != null);
        dashboard.findViewById(R.id.logoutButton).performClick();
        openFrom(Screens.next(dashboard));
        fill(NEW_MOBILE);
        register.findViewById(R.id.submitButton).performClick();

        // The OTP dialog is found by its field, and by then Backend must already hold the OTP for
        // the number, which is read on the next line.
        Dialog otp = Screens.dialog(R.id.otpEditText);
        String first = Backend.lastOtp(NEW_MOBILE);
        assertEquals(6, first.length());
        TextView resend = otp.findViewById(R.id.resendOTPTextView);
        // Resend starts disabled, enables after 60 seconds of passed time, and disables again once
        // a new OTP is sent.
        assertFalse(resend.isEnabled());
        Screens.pass(Duration.ofSeconds(60));
        assertTrue(resend.isEnabled());
        resend.performClick();
        Backend.await(() -> "OTP Sent".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(resend.isEnabled());

        ((EditText) otp.findViewById(R.id.otpEditText)).setText(Backend.lastOtp(NEW_MOBILE));
        otp.findViewById(R.id.submitButton).performClick();
        loggedInOnTheDashboard();
    }

    @Test
    public void aMobileAlreadyRegisteredIsRefusedWithTheServersMessage() {
        Activity login = startAtLogin();
        // Registers NEW_MOBILE directly through Backend, so the form later submits a number the
        // server already knows.
        Backend.post(new UserFunction().registerOTP(NEW_MOBILE, false));
        Backend.post(new UserFunction().register("Ravi Kumar", NEW_MOBILE, "ravi@example.org", "Goa", "", "pw", "", "",
                Backend.DEVICE_ID, false));
        openFrom(login);
        fill(NEW_MOBILE);
        register.findViewById(R.id.submitButton).performClick();

        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("This mobile number is already registered, please login",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // On refusal, the register screen starts no activity.
        assertNull(shadowOf(register).getNextStartedActivity());
    }

    @Test
    public void theFormIsCheckedInOrderBeforeAnythingIsSent() {
        openFrom(startAtLogin());
        // Each refused call clicks submit with the form as typed so far and expects the error on
        // the first field still failing; for example "98765" has five digits and is refused as not
        // valid.
        refused(R.id.nameEditText, "Please enter name");
        type(R.id.nameEditText, "Nila Das");
        refused(R.id.mobileNumberEditText, "Please enter mobile number");
        type(R.id.mobileNumberEditText, "98765");
        refused(R.id.mobileNumberEditText, "Mobile number is not valid");
        type(R.id.mobileNumberEditText, NEW_MOBILE);
        refused(R.id.emailEditText, "Please enter email");
        type(R.id.emailEditText, "nila@");
        refused(R.id.emailEditText, "Please enter valid email");
        type(R.id.emailEditText, "nila@example.org");
        refused(R.id.stateEditText, "Please enter state name");
        type(R.id.stateEditText, "Assam");
        refused(R.id.passwordEditText, "Please enter password");
        // After the last refusal a second passes; the absence of any alert and of any OTP for the
        // number shows that no request went out.
        Screens.pass(Duration.ofSeconds(1));
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(Backend.lastOtp(NEW_MOBILE));
    }

    private Activity startAtLogin() {
        return Screens.afterSplash();
    }

    /**
     * Takes the activity started after the register click as the register screen, which is kept in
     * the field that type, refused and loggedInOnTheDashboard use.
     */
    private void openFrom(Activity login) {
        assertTrue(login instanceof LoginActivity);
        login.findViewById(R.id.registerButton).performClick();
        register = Screens.next(login);
        assertTrue(register instanceof RegisterActivity);
    }

    /**
     * Fills all five fields with valid values; only the mobile varies between tests.
     */
    private void fill(String mobile) {
        type(R.id.nameEditText, "Nila Das");
        type(R.id.mobileNumberEditText, mobile);
        type(R.id.emailEditText, "nila@example.org");
        type(R.id.stateEditText, "Assam");
        type(R.id.passwordEditText, "pass123");
    }

    private void type(int id, String text) {
        ((EditText) register.findViewById(id)).setText(text);
    }

    private void refused(int id, String error) {
        register.findViewById(R.id.submitButton).performClick();
        assertEquals(error, ((EditText) register.findViewById(id)).getError().toString());
    }

    /**
     * Checks the end state of both successful paths. The dashboard starts with
     * FLAG_ACTIVITY_NEW_TASK, the register screen finishes, the profile holds the form's name and
     * number, and Backend accepts "pass123" for the number.
     */
    private void loggedInOnTheDashboard() {
        Backend.await(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent intent = shadowOf(register).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(register.isFinishing());
        AppManager profile = new AppManager(register);
        assertTrue(profile.isLogin());
        assertEquals("Nila Das", profile.getProfileName());
        assertEquals(NEW_MOBILE, profile.getProfileMobile());
        assertTrue(Backend.post(new UserFunction().loginAPI(NEW_MOBILE, "pass123", Backend.DEVICE_ID, "")).optBoolean("success"));
    }
}
