/*
 * Checks the crash path end to end. A shadow replaces Process.killProcess with a throw, so the
 * handler's exit can be caught, and the UnCaughtException handler is then called directly on a
 * logged-in dashboard. The test follows the CrashReportActivity that gets started and waits for
 * Backend to hold one crash log. It then checks the log's fields and that the report screen opens
 * the dashboard next.
 */
package co.lorrefen.study.trend1.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Process;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowProcess;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.CrashReportActivity;
import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.util.AppManager;
import co.lorrefen.study.trend1.util.UnCaughtException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi", shadows = CrashReportTest.ProcessEnds.class)
public class CrashReportTest {

    /** The platform's killProcess does not return: here it ends the "process" by throwing. */
    @Implements(Process.class)
    public static class ProcessEnds extends ShadowProcess {
        @Implementation
        protected static void killProcess(int pid) {
            throw new Ended();
        }
    }

    /**
     * Ended extends Error rather than Exception, so a catch of Exception between killProcess and
     * the test does not stop it, and it reaches the test's own catch.
     */
    static class Ended extends Error {
    }

    @Test
    public void anUncaughtExceptionIsReportedWithTheScreensNameAndTheDashboardReopens() throws Exception {
        Screens.setUp();
        // The Build fields are set before the crash, so the log's brand and model can be compared
        // with known strings.
        ShadowBuild.setBrand("samsung");
        ShadowBuild.setBoard("exynos990");
        ShadowBuild.setModel("SM-G980F");
        Activity dashboard = Screens.dashboard();
        // What the platform does with an uncaught exception on a release build, whose BaseActivity
        // installs this handler.
        try {
            // If uncaughtException returned normally, fail would report it; reaching killProcess
            // throws Ended, which lands in the empty catch.
            new UnCaughtException(dashboard).uncaughtException(Thread.currentThread(), new IllegalStateException("lost the course list"));
            fail("the process goes on");
        } catch (Ended expected) {
        }
        // The handler must have started the report activity before ending the process, so
        // Screens.next finds it as the dashboard's next started activity.
        Activity report = Screens.next(dashboard);
        assertTrue(report instanceof CrashReportActivity);

        // The log reaches Backend asynchronously, so the test waits until crashLogs holds exactly
        // one entry before reading index 0.
        Backend.await(() -> Backend.state().optJSONArray("crashLogs").length() == 1);
        JSONObject log = Backend.state().getJSONArray("crashLogs").getJSONObject(0);
        assertEquals("DashboardActivity", log.getString("activity"));
        assertTrue(log.getString("crashLog").contains("IllegalStateException: lost the course list"));
        assertEquals("samsung", log.getString("brand"));
        assertEquals("SM-G980F", log.getString("model"));
        // The expected userId is whatever AppManager stored for the login that Screens.dashboard
        // set up, not a fixed string.
        assertEquals(new AppManager(dashboard).getUserId(), log.getString("userId"));
        // After a crash, the report screen's next started activity must be the dashboard.
        Intent next = shadowOf(report).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
    }
}
