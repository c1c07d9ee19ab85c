package co.lorrefen.study.trend1.players.yt;

/**
 * Intent extra keys of the YouTube player screen.
 */
public class Constants {
    public static final String EXTRA_USE_CUSTOM_THEME = "use_custom_theme";
    public static final String EXTRA_VIDEO_YOUTUBE_ID = "video_youtube_id";
}
