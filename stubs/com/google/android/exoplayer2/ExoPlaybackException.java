/*
 * Stand-in for ExoPlayer (r2.0/r2.1 API generation, not served by any registry here): the error a player reports when its source cannot be played.
 */
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
