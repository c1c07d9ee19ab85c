package co.lorrefen.study.trend1;

import android.os.Bundle;

import co.lorrefen.study.trend1.util.HashingManager;

/**
 * Plays a live class whose source is Vimeo. The event list hands on the raw Vimeo id as
 * "videoLink"; the Vimeo player expects it hashed as "videoId", so it is handed on in that form
 * and the Vimeo player does the rest.
 */
public class PlayEventVideoActivity extends ExoPlayerVimeoActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra("videoId", HashingManager.getHashed(getIntent().getStringExtra("videoLink")));
        super.onCreate(savedInstanceState);
    }
}
