package co.lorrefen.study.trend1.players.yt;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.lorrefen.study.trend1.yt.YTubePlayerView;

/**
 * Plays one YouTube video in the project's own YTubePlayerView, which loads the YouTube embed page.
 * The embed page needs no API key, so apiKey is not used.
 */
public class CustomUIYouTubePlayerFragment extends Fragment {
    private static final String ARG_STYLE_RES_ID = "style_res_id";
    private static final String ARG_AUTO_PLAY = "auto_play";

    private YTubePlayerView youtubePlayerView;

    /**
     * styleResId may be null, in which case the player takes the activity's theme.
     */
    public static CustomUIYouTubePlayerFragment newInstance(String videoId, String apiKey, Integer styleResId, boolean autoPlay) {
        CustomUIYouTubePlayerFragment fragment = new CustomUIYouTubePlayerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.EXTRA_VIDEO_YOUTUBE_ID, videoId);
        if (styleResId != null)
            bundle.putInt(ARG_STYLE_RES_ID, styleResId);
        bundle.putBoolean(ARG_AUTO_PLAY, autoPlay);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        if (getArguments().containsKey(ARG_STYLE_RES_ID))
            context = new ContextThemeWrapper(context, getArguments().getInt(ARG_STYLE_RES_ID));
        youtubePlayerView = new YTubePlayerView(context, null);
        youtubePlayerView.setInstanseOfActivity(getActivity());
        String url = "https://www.youtube.com/embed/" + getArguments().getString(Constants.EXTRA_VIDEO_YOUTUBE_ID);
        youtubePlayerView.loadUrl(getArguments().getBoolean(ARG_AUTO_PLAY) ? url + "?autoplay=1" : url);
        return youtubePlayerView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Loading an empty URL unloads the embedded player page, as the other web players do.
        youtubePlayerView.loadUrl("");
    }
}
