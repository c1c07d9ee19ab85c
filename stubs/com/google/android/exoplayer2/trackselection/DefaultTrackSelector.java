/*
 * Stand-in for ExoPlayer (r2.0/r2.1 API generation, not served by any registry here): DefaultTrackSelector with the constructor the app calls.
 */
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector implements TrackSelector {

    public DefaultTrackSelector(TrackSelection.Factory adaptiveVideoTrackSelectionFactory) {
    }
}
