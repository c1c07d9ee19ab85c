/*
 * Tests the web YouTube player reached from the free video list: the embed address it loads, the
 * mobile number it flashes as a toast over time, and its download offer. The flashing interval
 * comes from the backend configuration set first. Time is moved on with Screens.pass so the toasts
 * can be counted at set points.
 */
package co.lorrefen.study.trend1.players;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import co.lorrefen.study.trend1.Backend;
import co.lorrefen.study.trend1.DownloadsTabViewActivity;
import co.lorrefen.study.trend1.R;
import co.lorrefen.study.trend1.Screens;
import co.lorrefen.study.trend1.WebViewYtPlayerActivity;
import co.lorrefen.study.trend1.util.HashingManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class WebPlayerTest {

    @Test
    public void playsTheEmbedFlashesTheNumberAndOffersTheDownload() throws Exception {
        Screens.setUp();
        // With this setting, the counts below show one flash within the first 5 s and the next
        // between 124 s and 126 s.
        Backend.setConfiguration("number_flashing_time", "2");
        Activity videos = Play.freeVideo(Screens.dashboard(), "Newton's Laws");
        Play.choose("Web Player");
        // One closed within its first 5 s flashes nothing: the counts below are the next one's alone.
        Play.open(videos).pause().stop().destroy();
        Play.tapRow(videos.findViewById(R.id.freeVideoRecyclerView), "Newton's Laws", R.id.mainLayout);
        Play.choose("Web Player");
        Activity player = Play.open(videos).get();
        assertTrue(player instanceof WebViewYtPlayerActivity);

        WebView embed = player.findViewById(R.id.youtube_player_view);
        // The embed address is built from the plain video id, not the hashed one used in the
        // download intent.
        assertEquals("https://www.youtube.com/embed/Kq9vX2mZp1A", shadowOf(embed).getLastLoadedUrl());

        // The first flash comes within 5 s of opening.
        Screens.pass(Duration.ofSeconds(5));
        assertEquals(1, ShadowToast.shownToastCount());
        // The toast's custom view carries the user's mobile number in its flashingMobileNumber
        // field.
        assertEquals(Screens.MOBILE, ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.flashingMobileNumber)).getText().toString());
        // At 124 s there is still only one flash; by 126 s the second has appeared.
        Screens.pass(Duration.ofSeconds(119));
        assertEquals(1, ShadowToast.shownToastCount());
        Screens.pass(Duration.ofSeconds(2));
        assertEquals(2, ShadowToast.shownToastCount());

        View download = player.findViewById(R.id.downloadButton);
        assertEquals(View.VISIBLE, download.getVisibility());
        download.performClick();
        // Choosing 720p must lead to the 22.mp4 stream.
        Play.choose("720p");
        Intent downloads = shadowOf(player).getNextStartedActivity();
        assertEquals(DownloadsTabViewActivity.class.getName(), downloads.getComponent().getClassName());
        assertEquals(HashingManager.getHashed("Kq9vX2mZp1A"), downloads.getStringExtra("videoId"));
        // downloadType marks the request as a video rather than a PDF.
        assertEquals("VIDEO", downloads.getStringExtra("downloadType"));
        assertTrue(downloads.getStringExtra("videoStreamURL").endsWith("/ytextractor/Kq9vX2mZp1A/22.mp4"));
    }
}
