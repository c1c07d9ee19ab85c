/*
 * Stand-in for ExoPlayer (r2.0/r2.1 API generation, not served by any registry here): SimpleExoPlayerView, a FrameLayout usable from a layout. It draws no video; along its bottom it
 * shows the controls: rewind, play/pause and fast-forward by the increments the app sets.
 */
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    private SimpleExoPlayer player;
    /**
     * Both increments stay 0 until the setters are called, so Rewind and Forward then leave the
     * position where it is. The library's control view instead starts with nonzero default
     * increments.
     */
    private int fastForwardIncrementMs;
    private int rewindIncrementMs;

    public SimpleExoPlayerView(Context context) {
        this(context, null);
    }

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        LinearLayout controls = new LinearLayout(context);
        controls.addView(control("Rewind", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) player.seekTo(Math.max(0, player.getCurrentPosition() - rewindIncrementMs));
            }
        }));
        controls.addView(control("Play/Pause", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) player.setPlayWhenReady(!player.getPlayWhenReady());
            }
        }));
        controls.addView(control("Forward", new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null) player.seekTo(player.getCurrentPosition() + fastForwardIncrementMs);
            }
        }));
        addView(controls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
    }

    private Button control(String text, OnClickListener onClickListener) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setOnClickListener(onClickListener);
        return button;
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
    }

    public void setFastForwardIncrementMs(int fastForwardIncrementMs) {
        this.fastForwardIncrementMs = fastForwardIncrementMs;
    }

    public void setRewindIncrementMs(int rewindIncrementMs) {
        this.rewindIncrementMs = rewindIncrementMs;
    }
}
