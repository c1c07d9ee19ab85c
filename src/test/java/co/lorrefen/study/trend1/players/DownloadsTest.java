/*
 * Tests the app's downloads screens: a video downloaded, stored, played from the device and
 * deleted; a PDF downloaded and opened in the viewer; and downloads whose screens are left or
 * whose rows are rebound or deleted. Where a download's end must be controlled, downloading points
 * it at a local ServerSocket, and answer lets one request through with a short reply. runningIn
 * counts live threads by the classes on their stacks, so a test can check how many progress polls
 * or downloads are running. cursorsLeftOpen counts close-guard errors raised from the downloads'
 * database helper, and each full flow ends by asserting none.
 */
package co.lorrefen.study.trend1.players;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.downloader.DownloadRequest;
import com.downloader.PRDownloader;
import com.downloader.Status;
import com.downloader.internal.DownloadRequestQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.ExoPlayerActivity;
import co.lorrefen.study.trend1.PDF_View;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.adapter.DownloadsPdfAdapter;
import co.lorrefen.study.trend1.adapter.DownloadsVideoAdapter;
import co.lorrefen.study.trend1.fragment.DownloadsPdfFragmentTabView;
import co.lorrefen.study.trend1.fragment.DownloadsVideoFragmentTabView;
import co.lorrefen.study.trend1.sqlite.DatabaseHelper;
import co.lorrefen.study.trend1.sqlite.DbManager;
import co.lorrefen.study.trend1.util.HashingManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DownloadsTest {

    @Test
    public void aDownloadedVideoIsEncryptedAndPlaysFromTheDeviceUntilDeleted() throws Exception {
        Screens.setUp();
        Activity downloads = downloadNewtonsLaws().get();
        RecyclerView list = list(downloads, DownloadsVideoFragmentTabView.class);
        // The row's button reads Play once the download has finished and been stored.
        Backend.await(() -> Play.row(list, "Play") != null);
        // The stored file is named by the hashed video id with a ".doc" suffix, in a hidden folder
        // under the app's downloads directory.
        File file = new File(downloads.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), ".LocalStoreV19/" + HashingManager.getHashed("Kq9vX2mZp1A") + ".doc");
        // A plain MP4 file carries its first box type, "ftyp", at bytes 4 to 7. The stored bytes
        // must not show it there, so the video is not kept as a readable MP4.
        assertFalse(new String(Arrays.copyOfRange(Files.readAllBytes(file.toPath()), 4, 8), StandardCharsets.ISO_8859_1).equals("ftyp"));

        Play.tapRow(list, "Newton's Laws", R.id.playButton);
        ActivityController<? extends Activity> controller = Play.open(downloads);
        Activity player = controller.get();
        assertTrue(player instanceof ExoPlayerActivity);
        // The player opened from a downloaded row shows the video as already downloaded.
        assertEquals("Downloaded", ((Button) player.findViewById(R.id.downloadButton)).getText().toString());
        Backend.await(() -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        long before = Play.player(player).getCurrentPosition();
        long clock = SystemClock.elapsedRealtime();
        Screens.pass(Duration.ofSeconds(6));
        // the clock's time: the 6 s passed here, and any that an animation moved it on by
        assertEquals(before + SystemClock.elapsedRealtime() - clock, Play.player(player).getCurrentPosition());
        // No alert, such as a playback error, may be showing after the six seconds.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Play.leaveAndComeBack(controller);

        Play.tapRow(list, "Newton's Laws", R.id.optionButton);
        ShadowDialog.getLatestDialog().findViewById(R.id.downloadDeleteButton).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // The row disappears once the confirmed delete has run, and the file is then removed.
        Backend.await(() -> Play.row(list, "Newton's Laws") == null);
        assertFalse(file.exists());
        assertTrue(Screens.texts(downloads).contains("No download content found!"));
        // Every cursor the downloads' store opened during the flow must have been closed.
        assertEquals(0, cursorsLeftOpen());
    }

    @Test
    public void aPrivatePdfDownloadOpensInTheViewer() throws Exception {
        Screens.setUp();
        Activity dashboard = Screens.dashboard();
        Screens.own(dashboard, "2", "21");
        dashboard.findViewById(R.id.myCoursesButton).performClick();
        Activity courses = Screens.next(dashboard);
        Play.tapRow(courses.findViewById(R.id.myCoursesRecyclerView), "Chemistry Complete", R.id.playListButton);
        Activity subjects = Screens.next(courses);
        Play.tapRow(subjects.findViewById(R.id.playListRecyclerView), "Organic Chemistry", R.id.relativeLayout);
        Activity content = Screens.next(subjects);
        Play.tapRow(content.findViewById(R.id.pdfRecyclerView), "Hydrocarbon Notes", R.id.downloadPdfRelativeLayout);
        Activity downloads = Play.open(content).get();

        RecyclerView list = list(downloads, DownloadsPdfFragmentTabView.class);
        Backend.await(() -> Play.row(list, "View") != null);
        File file = new File(downloads.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), ".LocalStoreV19/hydrocarbons.pdf.doc");
        // Unlike the video, the PDF is kept as plain PDF bytes, starting with the standard "%PDF"
        // header.
        assertTrue(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        Play.tapRow(list, "Hydrocarbon Notes.pdf", R.id.playButton);
        // PDF_View reads the file of this id; Robolectric has no PDF renderer to draw its pages.
        Intent viewer = shadowOf(downloads).getNextStartedActivity();
        assertEquals(PDF_View.class.getName(), viewer.getComponent().getClassName());
        // The viewer is handed the file's id in the "videoId" extra.
        assertEquals("hydrocarbons.pdf", viewer.getStringExtra("videoId"));
        assertEquals(0, cursorsLeftOpen());
    }

    @Test
    public void aDownloadLeftRunningIsMarkedFinishedWhenItEnds() throws Exception {
        Screens.setUp();
        Activity dashboard = Screens.dashboard();
        // Port 0 lets the system choose a free port. The socket is closed when the block ends,
        // after both downloads have been answered.
        try (ServerSocket host = new ServerSocket(0)) {
            for (String type : new String[]{"VIDEO", "PDF"}) {
                // Left before its download ends.
                downloading(dashboard, type, host).pause().stop().destroy();
            }
            // There are two answers, one for the video and one for the PDF, in whatever order
            // their requests arrive, since both get the same reply.
            answer(host);
            answer(host);
        }
        // A downloading state of "1" on each table's first row means the finished download was
        // recorded even though its screen was gone.
        Backend.await(() -> "1".equals(DbManager.getInstance(dashboard).getAllVideos().get(0).getDownloadingState())
                && "1".equals(DbManager.getInstance(dashboard).getAllPdfs().get(0).getDownloadingState()));
    }

    @Test
    public void aDownloadingRowIsPolledByOneThreadUntilItsDownloadEndsOrIsCancelled() throws Exception {
        Screens.setUp();
        Activity dashboard = Screens.dashboard();
        try (ServerSocket host = new ServerSocket(0)) {
            for (String type : new String[]{"VIDEO", "PDF"}) {
                Activity downloads = downloading(dashboard, type, host).get();
                Class<?> adapter = type.equals("VIDEO") ? DownloadsVideoAdapter.class : DownloadsPdfAdapter.class;
                RecyclerView list = list(downloads, type.equals("VIDEO") ? DownloadsVideoFragmentTabView.class : DownloadsPdfFragmentTabView.class);
                // Waits until exactly one download is queued and running, so the polls below watch
                // a live download.
                Backend.await(() -> PRDownloader.getActiveQueueSize() == 1
                        && DownloadRequestQueue.getInstance().getInQueList().values().iterator().next().getStatus() == Status.RUNNING);
                // Rebinding the list three times must not start a new progress poll each time.
                for (int bind = 0; bind < 3; bind++) {
                    list.getAdapter().notifyDataSetChanged();
                    Backend.await(() -> Play.row(list, "Downloading...") != null && runningIn(adapter) > 0);
                }
                // After three rebinds exactly one thread is running the adapter's code, so one
                // poll serves the row.
                Backend.await(() -> runningIn(adapter) == 1);
                if (type.equals("VIDEO")) {
                    // Answering the video's request ends its download normally.
                    answer(host);
                } else {
                    // Deleting the row cancels its download: what the host then sends is not kept.
                    ManageDownloadsTest.delete(list, "PDF", R.id.downloadDeleteButton);
                    answer(host);
                    // After the delete, no thread is left in the download request's code, and the
                    // bytes the host sent are not written.
                    Backend.await(() -> runningIn(DownloadRequest.class) == 0);
                    assertFalse(new File(downloads.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), ".LocalStoreV19/PDF.doc").exists());
                }
                // Once the download ends or is cancelled, the adapter's poll thread must stop.
                Backend.await(() -> runningIn(adapter) == 0);
            }
        }
    }

    /** The downloads screen as a player or the PDF list opens it, its download waiting on this host. */
    static ActivityController<DownloadsTabViewActivity> downloading(Activity from, String type, ServerSocket host) {
        // The stream URL points at the local host, with the type as its path, so the download's
        // request waits in accept until answer is called. The type also serves as id and title,
        // and setup runs the screen through create, start and resume.
        return Robolectric.buildActivity(DownloadsTabViewActivity.class, new Intent(from, DownloadsTabViewActivity.class)
                .putExtra("videoStreamURL", "http://127.0.0.1:" + host.getLocalPort() + "/" + type).putExtra("downloadType", type)
                .putExtra("videoId", type).putExtra("videoTitle", type).putExtra("videoImg", "")).setup();
    }

    /** The threads running this class's code: a download, a download list's progress polls. */
    static long runningIn(Class<?> type) {
        // Matching names that start with the class name plus "$" also counts its nested and
        // anonymous classes, such as a poll's Runnable. Each thread counts once, however many of
        // its frames match.
        return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack).anyMatch(frame ->
                frame.getClassName().equals(type.getName()) || frame.getClassName().startsWith(type.getName() + "$"))).count();
    }

    static ActivityController<? extends Activity> downloadNewtonsLaws() throws ClassNotFoundException {
        // Opens the free video in the native player, then downloads it at 360p, which opens the
        // downloads screen.
        Activity videos = Play.freeVideo(Screens.dashboard(), "Newton's Laws");
        Play.choose("Native Player");
        Activity player = Play.open(videos).get();
        Backend.await(() -> player.findViewById(R.id.downloadButton).getVisibility() == View.VISIBLE);
        player.findViewById(R.id.downloadButton).performClick();
        Play.choose("360p");
        ActivityController<? extends Activity> downloads = Play.open(player);
        assertTrue(downloads.get() instanceof DownloadsTabViewActivity);
        return downloads;
    }

    static RecyclerView list(Activity downloads, Class<? extends Fragment> tab) {
        // The tab fragment is found by class among those the activity holds, and its view must
        // already be created.
        for (Fragment fragment : ((FragmentActivity) downloads).getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment.getView().findViewById(R.id.downloadsRecyclerView);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** Answers the next download that reaches this host with a few bytes. */
    static void answer(ServerSocket host) throws IOException {
        // A ten-second accept timeout makes a download that never reaches the host fail the test
        // with a timeout rather than hang.
        host.setSoTimeout(10_000);
        try (Socket socket = host.accept()) {
            BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
            // Reads the request's header lines up to the blank line that ends them before
            // replying.
            while (!request.readLine().isEmpty()) {
            }
            // A 200 reply with a 3-byte body and Connection: close lets the download end as soon
            // as the body is read.
            socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 3\r\nConnection: close\r\n\r\nabc".getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    /** The cursors that the downloads' store (sqlite.DatabaseHelper) opened and left open. */
    static long cursorsLeftOpen() {
        // An error counts only if its message mentions a Cursor and its stack passes through the
        // downloads' sqlite DatabaseHelper, so cursors left open by other code are ignored.
        return ShadowCloseGuard.getErrors().stream().filter(error -> String.valueOf(error.getMessage()).contains("Cursor")
                && Arrays.stream(error.getStackTrace()).anyMatch(frame -> frame.getClassName().equals(DatabaseHelper.class.getName()))).count();
    }
}
