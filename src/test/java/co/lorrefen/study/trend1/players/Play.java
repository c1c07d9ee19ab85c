package co.lorrefen.study.trend1.players;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.SimpleExoPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.details.dang.Format;
import co.lorrefen.study.trend1.details.dang.YtFile;
import vn.goplay.ytbextractor.YoutubeExtractor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test support for the players and downloads: the user's taps and what the screens hold. */
final class Play {

    private Play() {
    }

    /** Opens the activity that this one started last, keeping its lifecycle in the test's hands. */
    static ActivityController<? extends Activity> open(Activity from) throws ClassNotFoundException {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no activity", intent);
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** From the dashboard to the free videos, tapping the row with this title. */
    static Activity freeVideo(Activity dashboard, String title) {
        dashboard.findViewById(R.id.videoButton).performClick();
        Activity list = Screens.next(dashboard);
        tapRow(list.findViewById(R.id.freeVideoRecyclerView), title, R.id.mainLayout);
        return list;
    }

    /** Waits for the list's row that shows this text and taps its view with this id. */
    static void tapRow(RecyclerView list, String text, int id) {
        Backend.await(() -> row(list, text) != null);
        row(list, text).findViewById(id).performClick();
    }

    static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Screens.shows(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The items of the list dialog on screen, one per line. */
    static String items() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        StringBuilder items = new StringBuilder();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            items.append(dialog.getListView().getAdapter().getItem(i)).append('\n');
        }
        return items.toString();
    }

    /** Taps the item with this label in the list dialog on screen. */
    static void choose(String label) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        for (int i = 0; i < dialog.getListView().getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(dialog.getListView().getAdapter().getItem(i)))) {
                shadowOf(dialog).clickOnItem(i);
                return;
            }
        }
        throw new AssertionError("no item " + label + " in " + items());
    }

    /** Leaves the Exo player activity and comes back to it: it plays on from where it was left. */
    static void leaveAndComeBack(ActivityController<? extends Activity> controller) {
        long left = player(controller.get()).getCurrentPosition();
        controller.pause().stop().restart().start().resume();
        Backend.await(() -> controller.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        long resumed = player(controller.get()).getCurrentPosition();
        assertTrue(resumed + " resumed, " + left + " left", resumed >= left && resumed < left + 1000);
    }

    /** The player an Exo player activity holds (the stand-in shows no video to look at). */
    static SimpleExoPlayer player(Activity activity) {
        try {
            Field field = activity.getClass().getDeclaredField("player");
            field.setAccessible(true);
            return (SimpleExoPlayer) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The extractor as YouTube answers for a live stream: formats, but none of the mp4 ones the players keep. */
    @Implements(YoutubeExtractor.class)
    public static class LiveStreamExtractor {
        @RealObject
        private YoutubeExtractor extractor;

        @Implementation
        protected void start(String videoId) {
            SparseArray<YtFile> files = new SparseArray<>();
            files.put(93, new YtFile(new Format(93, "m3u8", 360), Backend.HOST + "/ytextractor/" + videoId + "/93.m3u8"));
            ReflectionHelpers.<YoutubeExtractor.OnAsyncTaskListener>getField(extractor, "listener").onExtractionComplete(files, null);
        }
    }
}
