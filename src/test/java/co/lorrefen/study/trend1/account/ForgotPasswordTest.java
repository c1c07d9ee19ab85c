/*
 * Drives the forgot-password dialog end to end. The mobile number is sent for an OTP, and a wrong
 * OTP made from the one Backend recorded is refused. The right OTP opens a reset dialog, where a
 * mismatched confirmation is refused and a matching one logs in and opens the dashboard. Direct
 * login calls against Backend show that the old password still works until the reset succeeds and
 * fails after it.
 */
package co.lorrefen.study.trend1.account;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.service.UserFunction;
import co.lorrefen.study.trend1.util.AppManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ForgotPasswordTest {

    @Test
    public void anOtpToTheMobileLetsTheUserSetANewPasswordAndLogsIn() {
        Screens.setUp();
        Screens.registered();
        Activity login = Screens.afterSplash();

        // The OTP field starts hidden and only turns visible once the number is accepted, which is
        // the condition the test waits on.
        login.findViewById(R.id.forgotButton).performClick();
        Dialog forgot = ShadowDialog.getLatestDialog();
        EditText otp = forgot.findViewById(R.id.otpEditText);
        assertEquals(View.GONE, otp.getVisibility());
        ((EditText) forgot.findViewById(R.id.mobileNumberEditText)).setText(Screens.MOBILE);
        forgot.findViewById(R.id.submitButton).performClick();
        Backend.await(() -> otp.getVisibility() == View.VISIBLE);
        assertEquals("We have sent OTP to your mobile number", ShadowToast.getTextOfLatestToast());

        String sent = Backend.lastOtp(Screens.MOBILE);
        // Only the first digit changes, so the wrong OTP keeps its length: "123456" becomes
        // "223456", and "523456" becomes "123456".
        otp.setText(sent.charAt(0) == '1' ? "2" + sent.substring(1) : "1" + sent.substring(1));
        forgot.findViewById(R.id.submitButton).performClick();
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // On a bad OTP the dialog stays open, so the user can retry in the same field.
        assertEquals("Invalid OTP", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(forgot.isShowing());

        otp.setText(sent);
        forgot.findViewById(R.id.submitButton).performClick();
        // The forgot dialog closing is the sign the OTP was accepted; the latest dialog after that
        // is the reset dialog.
        Backend.await(() -> !forgot.isShowing());
        Dialog reset = ShadowDialog.getLatestDialog();
        EditText confirm = reset.findViewById(R.id.confirmPasswordEditText);
        ((EditText) reset.findViewById(R.id.passwordEditText)).setText("newpass9");
        confirm.setText("newpass8");
        reset.findViewById(R.id.submitButton).performClick();
        assertEquals("Both Password should be same", confirm.getError().toString());
        // A second passes so that a request, had one been sent on the mismatch, would reach
        // Backend before the old password is tried.
        Screens.pass(Duration.ofSeconds(1));
        assertTrue(Backend.post(new UserFunction().loginAPI(Screens.MOBILE, Screens.PASSWORD, Backend.DEVICE_ID, "")).optBoolean("success"));

        confirm.setText("newpass9");
        reset.findViewById(R.id.submitButton).performClick();
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity on the
        // next line still finds it.
        Backend.await(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(DashboardActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new AppManager(login).isLogin());
        assertEquals(Screens.MOBILE, new AppManager(login).getProfileMobile());
        assertFalse(Backend.post(new UserFunction().loginAPI(Screens.MOBILE, Screens.PASSWORD, Backend.DEVICE_ID, "")).optBoolean("success"));
        assertTrue(Backend.post(new UserFunction().loginAPI(Screens.MOBILE, "newpass9", Backend.DEVICE_ID, "")).optBoolean("success"));
    }
}
