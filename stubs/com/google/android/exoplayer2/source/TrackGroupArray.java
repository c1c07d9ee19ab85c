/*
 * Stand-in for ExoPlayer (r2.0/r2.1 API generation, not served by any registry here): TrackGroupArray, a type the app's listener names; the stand-in reports no tracks.
 */
package com.google.android.exoplayer2.source;

public final class TrackGroupArray {

    private TrackGroupArray() {
    }
}
