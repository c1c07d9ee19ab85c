/*
 * Enables JavaScript and DOM storage, reports each finished page load to an optional listener, and
 * handles the page's full-screen requests through its WebChromeClient. Full screen works only
 * after setInstanseOfActivity has supplied an activity; without one the request is declined.
 * customView records what is on screen, so a hide removes the view that was added and restores the
 * orientation.
 */
package co.lorrefen.study.trend1.yt;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.lorrefen.study.trend1.VTestActivity;
import co.lorrefen.study.trend1.WebViewYtLivePlayerActivity;
import co.lorrefen.study.trend1.WebViewYtPlayerActivity;
import co.lorrefen.study.trend1.callback.OkCallback;

/**
 * A WebView that shows the YouTube embed page. When the page's player goes full screen, its video
 * view is laid over the whole window and the hosting player activity is told to switch to
 * landscape; leaving full screen removes it and switches back to portrait.
 */
public class YTubePlayerView extends WebView {
    /**
     * The activity whose window decor view receives the full-screen view; it is null until
     * setInstanseOfActivity is called.
     */
    private Activity activity;
    private OkCallback pageLoadFinishedListener;
    /**
     * The video view currently shown full screen, or null when nothing is shown.
     */
    private View customView;

    public YTubePlayerView(Context context) {
        this(context, null);
    }

    public YTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The embed page runs its player in JavaScript; DOM storage gives the page its local
        // storage.
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Runs on each finished load; with no listener set, nothing happens.
                if (pageLoadFinishedListener != null)
                    pageLoadFinishedListener.onOk();
            }
        });
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onShowCustomView(View view, CustomViewCallback callback) {
                // With no activity there is no window to add the view to, so the request is
                // declined by reporting it hidden at once, and playback stays inline.
                if (activity == null) {
                    callback.onCustomViewHidden();
                    return;
                }
                // The view is stored before it is added so that onHideCustomView removes this same
                // view.
                customView = view;
                ((ViewGroup) activity.getWindow().getDecorView()).addView(view,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                fullScreenChanged(true);
            }

            @Override
            public void onHideCustomView() {
                // Guards against a hide with nothing shown, which leaves the orientation as it is.
                if (activity == null || customView == null)
                    return;
                ((ViewGroup) activity.getWindow().getDecorView()).removeView(customView);
                customView = null;
                fullScreenChanged(false);
            }
        });
    }

    /**
     * The player activities each have their own setLandscape()/setPortrait(); any other activity
     * only gets the full-screen view.
     */
    private void fullScreenChanged(boolean fullScreen) {
        // The checks run in order, and the first matching activity type is the one told.
        if (activity instanceof WebViewYtPlayerActivity) {
            if (fullScreen) ((WebViewYtPlayerActivity) activity).setLandscape();
            else ((WebViewYtPlayerActivity) activity).setPortrait();
        } else if (activity instanceof WebViewYtLivePlayerActivity) {
            if (fullScreen) ((WebViewYtLivePlayerActivity) activity).setLandscape();
            else ((WebViewYtLivePlayerActivity) activity).setPortrait();
        } else if (activity instanceof VTestActivity) {
            if (fullScreen) ((VTestActivity) activity).setLandscape();
            else ((VTestActivity) activity).setPortrait();
        }
    }

    /**
     * Call this before playback can go full screen; the player fragment calls it right after
     * creating the view.
     */
    public void setInstanseOfActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Replaces any earlier listener; passing null turns reporting off.
     */
    public void setPageLoadFinishedListener(OkCallback pageLoadFinishedListener) {
        this.pageLoadFinishedListener = pageLoadFinishedListener;
    }
}
