/*
 * Stand-in for ExoPlayer (r2.0/r2.1 API generation, not served by any registry here): AdaptiveVideoTrackSelection.Factory; the stand-in plays one stream, so there is no choice to adapt.
 */
package com.google.android.exoplayer2.trackselection;

import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;

public final class AdaptiveVideoTrackSelection {

    private AdaptiveVideoTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {

        public Factory(DefaultBandwidthMeter bandwidthMeter) {
        }
    }
}
