/*
 * Stand-in for ExoPlayer (r2.0/r2.1 API generation, not served by any registry here): TrackSelection and its Factory, types the app builds a track selector from.
 */
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
