package co.lorrefen.study.trend1;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * The start (not a test): runs the app in its host, Robolectric, against the backend stand-in.
 * It launches the MAIN/LAUNCHER activity, lets the splash screen's 10 s pass, then prints the
 * texts of the screen it reaches and writes a PNG of it (target/start.png).
 * Run: mvn -B test-compile exec:exec@start
 */
public class Start {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Run {
        @Test
        public void start() throws Exception {
            Screens.setUp();
            Activity screen = Screens.afterSplash();
            Screens.pass(Duration.ofSeconds(1));
            File png = new File("target/start.png");
            Screens.png(screen, png);
            System.out.println("== " + screen.getClass().getSimpleName());
            System.out.print(Screens.texts(screen));
            System.out.println("== screen drawn to " + png.getAbsolutePath());
        }
    }
}
