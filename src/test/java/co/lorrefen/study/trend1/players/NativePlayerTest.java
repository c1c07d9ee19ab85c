/*
 * Tests the native ExoPlayer screens for YouTube and Vimeo videos reached from the free video
 * list, reading the activity's private player by reflection through Play.player. Each test opens a
 * player from the started intent and waits for its progress bar to go before anything is measured.
 * The tests then check the playback position against the emulated clock, the quality and speed
 * dialogs, resuming a saved position, and the download offer that downloadOffered verifies. Other
 * tests turn the download off through the backend configuration, shadow the YouTube extractor so
 * it returns only a live-stream format, and serve a Vimeo config with only a 240p file from a
 * local HTTP server. In those cases they expect no playback and no download offer.
 */
package co.lorrefen.study.trend1.players;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.ExoPlayerActivity;
import co.lorrefen.study.trend1.ExoPlayerVimeoActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.fragment.DownloadsVideoFragmentTabView;
import co.lorrefen.study.trend1.util.HashingManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class NativePlayerTest {

    @Test
    public void playsTheExtractedStreamsChangesSpeedAndQualityAndResumesWhereLeft() throws Exception {
        Screens.setUp();
        Activity videos = Play.freeVideo(Screens.dashboard(), "Newton's Laws");
        // Play.choose picks from the player-choice dialog that the row tap opened.
        Play.choose("Native Player");
        ActivityController<? extends Activity> first = Play.open(videos);
        Activity player = first.get();
        assertTrue(player instanceof ExoPlayerActivity);
        // The bar hides once the stream is prepared; positions mean nothing before that.
        Backend.await(() -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        SimpleExoPlayer exo = Play.player(player);
        // Playback starts by itself, without a tap on play.
        assertTrue(exo.getPlayWhenReady());

        player.findViewById(R.id.quality_button).performClick();
        // The YouTube quality list offers three heights in rising order.
        assertEquals("360p\n720p\n1080p\n", Play.items());
        Play.choose("1080p");
        player.findViewById(R.id.iv_playbackspeedLayout).performClick();
        Play.choose("2.0");
        // Changing quality reloads the stream, so the test waits for the bar to hide again before
        // sampling.
        Backend.await(() -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        // Position and clock are sampled together so the elapsed clock time can be compared
        // exactly with the position's advance.
        long before = exo.getCurrentPosition();
        long clock = SystemClock.elapsedRealtime();
        Screens.pass(Duration.ofSeconds(10));
        // At 2.0 the video plays twice the clock's time: the 10 s passed here, and any that an
        // animation (the dashboard's banner, moved by a real-time Timer) added.
        assertEquals(before + 2 * (SystemClock.elapsedRealtime() - clock), exo.getCurrentPosition());
        // The latest alert, the speed dialog, must have closed with the choice made in it.
        Screens.pass(Duration.ofSeconds(5));
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The position at exit, which the second opening must resume from.
        long left = exo.getCurrentPosition();
        player.findViewById(R.id.relativeExitApp).performClick();
        first.pause().stop().destroy();

        ((View) Play.row(videos.findViewById(R.id.freeVideoRecyclerView), "Newton's Laws").findViewById(R.id.mainLayout)).performClick();
        Play.choose("Native Player");
        ActivityController<? extends Activity> second = Play.open(videos);
        Activity again = second.get();
        Backend.await(() -> again.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        long resumed = Play.player(again).getCurrentPosition();
        // Resume must land at or after the saved position and less than one second past it; for
        // example, left at 15000 ms allows 15000 to 15999.
        assertTrue(resumed + " resumed, " + left + " left", resumed >= left && resumed < left + 1000);
        // Choosing 360p must lead to the 18.mp4 file among this video's extracted streams.
        downloadOffered(again, "Newton's Laws", "Kq9vX2mZp1A", "/ytextractor/Kq9vX2mZp1A/18.mp4");
        // Closed within its first 5 s, the player flashes the number no more.
        int flashed = ShadowToast.shownToastCount();
        second.pause().stop().destroy();
        // Two minutes pass after destroy, and no further flash may appear.
        Screens.pass(Duration.ofMinutes(2));
        assertEquals(flashed, ShadowToast.shownToastCount());
    }

    @Test
    public void vimeoPlaysItsConfigWithout240pAndOffersTheDownload() throws Exception {
        Screens.setUp();
        // This title opens the Vimeo player straight away: no player-choice dialog is answered.
        Activity videos = Play.freeVideo(Screens.dashboard(), "Alkenes Introduction");
        Activity player = Play.open(videos).get();
        assertTrue(player instanceof ExoPlayerVimeoActivity);
        // The download button and the progress bar change separately, so both are awaited before
        // measuring.
        Backend.await(() -> player.findViewById(R.id.downloadButton).getVisibility() == View.VISIBLE);
        Backend.await(() -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        long before = Play.player(player).getCurrentPosition();
        long clock = SystemClock.elapsedRealtime();
        Screens.pass(Duration.ofSeconds(3));
        // At normal speed the position advances by exactly the clock's elapsed time.
        assertEquals(before + SystemClock.elapsedRealtime() - clock, Play.player(player).getCurrentPosition());

        player.findViewById(R.id.quality_button).performClick();
        // No 240p entry appears among the offered qualities.
        assertEquals("360p\n640p\n720p\n", Play.items());
        // The quality dialog is closed without a choice, so the download's quality dialog is the
        // next alert on screen.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The download intent is started for real here so the downloads screen can finish the
        // file.
        Activity downloads = Screens.start(downloadOffered(player, "Alkenes Introduction", "234567891", "/vimeo/234567891/360p.mp4"));
        // A finished download shows a Play row on the downloads video tab.
        Backend.await(() -> Play.row(DownloadsTest.list(downloads, DownloadsVideoFragmentTabView.class), "Play") != null);

        // Downloaded, it plays from the device, and on from where it was left, in fullscreen as it was.
        Play.tapRow(videos.findViewById(R.id.freeVideoRecyclerView), "Alkenes Introduction", R.id.mainLayout);
        ActivityController<? extends Activity> saved = Play.open(videos);
        // Opened again, the player finds the file on the device and labels the button Downloaded.
        assertEquals("Downloaded", ((Button) saved.get().findViewById(R.id.downloadButton)).getText().toString());
        Backend.await(() -> saved.get().findViewById(R.id.progressBar).getVisibility() == View.GONE);
        saved.get().findViewById(R.id.exo_fullscreen_button).performClick();
        Screens.pass(Duration.ofSeconds(3));
        // leaveAndComeBack checks that the position survives pause, stop, restart, start and
        // resume.
        Play.leaveAndComeBack(saved);
        // After coming back from fullscreen, the player view is still showing.
        assertNotNull(Screens.showing(R.id.exoplayer));
    }

    @Test
    public void theConfigurationCanTakeTheDownloadAway() throws Exception {
        Screens.setUp();
        // Set before the dashboard opens; with "0" the player hides its download button.
        Backend.setConfiguration("download_video_enabled", "0");
        Activity videos = Play.freeVideo(Screens.dashboard(), "Newton's Laws");
        Play.choose("Native Player");
        Activity player = Play.open(videos).get();
        Backend.await(() -> player.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, player.findViewById(R.id.downloadButton).getVisibility());
    }

    /**
     * The YouTube extractor is replaced by Play.LiveStreamExtractor, which answers with a single
     * m3u8 format; its package must be instrumented for the shadow to apply.
     */
    @Test
    @Config(shadows = Play.LiveStreamExtractor.class, instrumentedPackages = "vn.goplay.ytbextractor")
    public void aSourceWithNothingThePlayersKeepIsNeitherPlayedNorOffered() throws Exception {
        Screens.setUp();
        Activity videos = Play.freeVideo(Screens.dashboard(), "Newton's Laws");
        Play.choose("Native Player");
        Activity player = Play.open(videos).get();
        // With no usable track, the player reports the empty track list as a toast.
        assertEquals("Track is empty.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, player.findViewById(R.id.downloadButton).getVisibility());

        ((View) Play.row(videos.findViewById(R.id.freeVideoRecyclerView), "Newton's Laws").findViewById(R.id.mainLayout)).performClick();
        // The web player hides the download too, since the extractor gave no file it could save.
        Play.choose("Web Player");
        Activity web = Play.open(videos).get();
        assertEquals(View.GONE, web.findViewById(R.id.downloadButton).getVisibility());

        // Vimeo's config with a 240p file alone, which the player skips.
        HttpServer vimeo = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The local server answers every path with a config whose only progressive file is 240p.
        vimeo.createContext("/", exchange -> {
            byte[] config = "{\"request\":{\"files\":{\"progressive\":[{\"profile\":\"139\",\"height\":240,\"quality\":\"240p\",\"url\":\"x\"}]}}}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, config.length);
            exchange.getResponseBody().write(config);
            exchange.close();
        });
        vimeo.start();
        // Port 0 let the system pick a free port, so the Vimeo host is pointed at the one the
        // server actually bound.
        System.setProperty("vimeo.host", "http://127.0.0.1:" + vimeo.getAddress().getPort());
        Play.tapRow(videos.findViewById(R.id.freeVideoRecyclerView), "Alkenes Introduction", R.id.mainLayout);
        Play.open(videos);
        // With its only file skipped, the player has nothing to play and shows this toast.
        Backend.await(() -> "Unable to play, may be video not present".equals(ShadowToast.getTextOfLatestToast()));
        // stop(0) shuts the server down without waiting for open exchanges.
        vimeo.stop(0);
    }

    /**
     * Taps download, picks 360p and checks the intent sent to the downloads screen: the hashed
     * video id, the title and a stream URL ending in the given path. The intent is returned so a
     * caller can start it.
     */
    private static Intent downloadOffered(Activity player, String title, String link, String url) {
        player.findViewById(R.id.downloadButton).performClick();
        Play.choose("360p");
        Intent downloads = shadowOf(player).getNextStartedActivity();
        assertEquals(DownloadsTabViewActivity.class.getName(), downloads.getComponent().getClassName());
        assertEquals(HashingManager.getHashed(link), downloads.getStringExtra("videoId"));
        assertEquals(title, downloads.getStringExtra("videoTitle"));
        assertTrue(downloads.getStringExtra("videoStreamURL"), downloads.getStringExtra("videoStreamURL").endsWith(url));
        return downloads;
    }
}
