/*
 * Opens the drawer on a logged-in dashboard and taps logout. It then checks that login starts as a
 * new, cleared task and that the dashboard finishes. It also checks that isLogin is false and that
 * the stored user id, name and mobile become empty strings.
 */
package co.lorrefen.study.trend1.account;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import co.lorrefen.study.trend1.LoginActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.util.AppManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class LogoutTest {

    @Test
    public void logoutInTheDrawerClearsTheProfileAndOpensLogin() {
        Screens.setUp();
        Activity dashboard = Screens.dashboard();
        // The header menu button opens the drawer that holds the logout button, so it is clicked
        // first.
        dashboard.findViewById(R.id.headerMenuButton).performClick();
        dashboard.findViewById(R.id.logoutButton).performClick();

        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        // The mask keeps only the two bits and the result must equal both, so one flag alone fails
        // the check.
        assertTrue((intent.getFlags() & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK))
                == (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertTrue(dashboard.isFinishing());
        AppManager profile = new AppManager(dashboard);
        assertFalse(profile.isLogin());
        assertEquals("", profile.getUserId());
        assertEquals("", profile.getProfileName());
        assertEquals("", profile.getProfileMobile());
    }
}
