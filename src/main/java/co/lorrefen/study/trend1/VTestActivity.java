/*
 * Plays one fixed YouTube embed in a WebView and resizes its container when the orientation
 * changes. onCreate locks to portrait, keeps the screen on and loads the embed URL.
 * onConfigurationChanged calls setLandscape or setPortrait, which set the container height and
 * request the matching orientation. A YTubePlayerView is also created and given this activity.
 */
package co.lorrefen.study.trend1;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import co.lorrefen.study.trend1.yt.YTubePlayerView;

public class VTestActivity extends BaseActivity {
    YTubePlayerView youTubeView;
    // WebView instance
    private WebView youtubePlayerView;
    LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vtest);

        linearLayout = findViewById(R.id.linearLayout);

        // Starts locked to portrait, and the screen is kept on while this activity is showing.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        // Built in code and handed this activity; it is not added to the layout here.
        youTubeView = new YTubePlayerView(this);
        youTubeView.setInstanseOfActivity(this);


        // The WebView from the layout is what actually shows the embed URL loaded below.
        youtubePlayerView = (WebView) findViewById(R.id.youtube_player_view);
        //set the source for video to be played
        String url = "https://www.youtube.com/embed/NwGgUxevEfI";
        youtubePlayerView.loadUrl(url);
    }

    /**
     * Sets the container back to the portrait height resource and locks to portrait; the screen
     * sizes read here are not used.
     */
    public void setPortrait() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;
        linearLayout.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.potrairtsize);
        linearLayout.requestLayout();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Fills the screen height with the container and locks to landscape.
     */
    public void setLandscape() {
        try {
            // The exception is swallowed, so a missing action bar does not stop the switch to
            // landscape.
            getSupportActionBar().hide();
        } catch (Exception ignored) {
        }
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        linearLayout.getLayoutParams().height = LinearLayout.LayoutParams.MATCH_PARENT;
        linearLayout.requestLayout();
    }

    /**
     * Reads the orientation from the current resources and ignores any other value.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            //resize youtube player frame
            setLandscape();
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //resize youtube player frame
            setPortrait();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check covers an activity destroyed before the WebView lookup ran.
        if (youtubePlayerView != null) {
            youtubePlayerView.loadUrl("");
        }
    }
}
