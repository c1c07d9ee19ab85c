/*
 * Drives a registered user's first sign-in through the stream prompt and back to the dashboard. A
 * caution dialog says no stream is chosen, and its positive button starts StreamSelectionActivity.
 * Two of the three stream cards are picked, saved and confirmed. The selection screen's result is
 * then handed back to the dashboard, which starts a fresh DashboardActivity showing the saved
 * stream names in its header. The stored name is also read directly through AppManager, so the
 * check does not depend on the header alone.
 */
package co.lorrefen.study.trend1.account;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.DashboardActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.StreamSelectionActivity;
import co.lorrefen.study.trend1.util.AppManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StreamTest {

    @Test
    public void aUserWithoutAStreamIsSentToChooseOneAndTheDashboardShowsIt() {
        Screens.setUp();
        // Notifications already allowed, so the dashboard starts no permission request in between.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        Screens.registered();
        Activity dashboard = Screens.signIn(Screens.afterSplash());

        // The caution dialog appears only after sign-in work finishes, so the test waits until a
        // dialog exists before reading its title and message.
        Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog caution = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Caution", shadowOf(caution).getTitle().toString());
        assertEquals("You have not selected your stream yet, please select your stream", shadowOf(caution).getMessage().toString());
        caution.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screens.pass(Duration.ZERO);
        // The intent is peeked rather than taken, so it stays queued for Screens.next and can
        // later be matched when the result is delivered with receiveResult.
        Intent request = shadowOf(dashboard).peekNextStartedActivity();
        Activity streams = Screens.next(dashboard);
        assertTrue(streams instanceof StreamSelectionActivity);

        RecyclerView grid = streams.findViewById(R.id.streamRecyclerView);
        // Exactly three cards must be bound before any is tapped. Picking the first and third card
        // saves both names joined with a comma and a space, as the AppManager check below asserts.
        Backend.await(() -> grid.getChildCount() == 3);
        grid.getChildAt(0).findViewById(R.id.relativeRootView).performClick();
        grid.getChildAt(2).findViewById(R.id.relativeRootView).performClick();
        streams.findViewById(R.id.saveChangesButton).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Confirmation", shadowOf(confirm).getTitle().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Saving only happens after the confirmation dialog's positive button, and it finishes the
        // screen. The result code is therefore read only once isFinishing holds.
        Backend.await(streams::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(streams).getResultCode());
        assertEquals("Science, Arts", new AppManager(streams).getStreamName());

        // The selection screen's own result intent is passed back as the answer to the peeked
        // request. The dashboard reacts by starting a new DashboardActivity, which Screens.next
        // opens.
        shadowOf(dashboard).receiveResult(request, Activity.RESULT_OK, shadowOf(streams).getResultIntent());
        Activity restarted = Screens.next(dashboard);
        assertTrue(restarted instanceof DashboardActivity);
        TextView stream = restarted.findViewById(R.id.headerStreamTextView);
        // The header is filled asynchronously after the restart, so the text is awaited before
        // checking that the view is actually shown.
        Backend.await(() -> "Science, Arts".equals(stream.getText().toString()));
        assertTrue(stream.isShown());
    }
}
