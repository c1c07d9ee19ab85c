/*
 * Stand-in for ExoPlayer (r2.0/r2.1 API generation, not served by any registry here): Timeline, a type the app's listener names; the stand-in has no timeline to report.
 */
package com.google.android.exoplayer2;

public final class Timeline {

    private Timeline() {
    }
}
