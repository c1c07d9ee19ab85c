/*
 * Stand-in for ExoPlayer (r2.0/r2.1 API generation, not served by any registry here): SimpleExoPlayer, with no decoding or rendering. It keeps the prepared source, the play state,
 * the window, the position (advancing with the clock, times the speed, while playing) and the speed.
 * Preparing checks the source on a background thread (see ExtractorMediaSource): the player is
 * loading and buffering until then, and ready or in error after. Listeners hear, on the main thread,
 * each state and loading change, seeks and errors; after release the player is idle and silent.
 */
package com.google.android.exoplayer2;

import android.media.PlaybackParams;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new CopyOnWriteArrayList<>();
    private MediaSource mediaSource;
    private int state = STATE_IDLE;
    private boolean loading;
    private boolean playWhenReady;
    private int windowIndex;
    private long positionMs;
    private long positionSetAt = SystemClock.elapsedRealtime();
    private float speed = 1f;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public void prepare(final MediaSource source) {
        mediaSource = source;
        setLoading(true);
        setState(STATE_BUFFERING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                IOException error = null;
                try {
                    source.prepareSource();
                } catch (IOException e) {
                    error = e;
                }
                final IOException result = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A later prepare or a release makes this result stale.
                        if (mediaSource != source) {
                            return;
                        }
                        setLoading(false);
                        setState(result == null ? STATE_READY : STATE_IDLE);
                        if (result != null) {
                            for (EventListener listener : listeners) {
                                listener.onPlayerError(new ExoPlaybackException(result));
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            keepPosition();
            this.playWhenReady = playWhenReady;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }

    public void seekTo(long positionMs) {
        seekTo(windowIndex, positionMs);
    }

    public void seekTo(int windowIndex, long positionMs) {
        this.windowIndex = windowIndex;
        this.positionMs = Math.max(0, positionMs);
        positionSetAt = SystemClock.elapsedRealtime();
        for (EventListener listener : listeners) {
            listener.onPositionDiscontinuity();
        }
    }

    public long getCurrentPosition() {
        long elapsed = playWhenReady && state == STATE_READY ? SystemClock.elapsedRealtime() - positionSetAt : 0;
        return positionMs + (long) (elapsed * speed);
    }

    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    public void setPlaybackParams(PlaybackParams params) {
        keepPosition();
        speed = params.getSpeed();
    }

    public void release() {
        mediaSource = null;
        setLoading(false);
        setState(STATE_IDLE);
        listeners.clear();
    }

    /**
     * Fixes the position reached so far, before a change to what makes it advance.
     */
    private void keepPosition() {
        positionMs = getCurrentPosition();
        positionSetAt = SystemClock.elapsedRealtime();
    }

    private void setLoading(boolean loading) {
        if (this.loading != loading) {
            this.loading = loading;
            for (EventListener listener : listeners) {
                listener.onLoadingChanged(loading);
            }
        }
    }

    private void setState(int state) {
        if (this.state != state) {
            keepPosition();
            this.state = state;
            for (EventListener listener : listeners) {
                listener.onPlayerStateChanged(playWhenReady, state);
            }
        }
    }
}
