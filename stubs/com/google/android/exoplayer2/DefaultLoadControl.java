/*
 * Stand-in for ExoPlayer (r2.0/r2.1 API generation, not served by any registry here): DefaultLoadControl; the stand-in buffers nothing, so there is nothing to control.
 */
package com.google.android.exoplayer2;

public class DefaultLoadControl implements LoadControl {
}
