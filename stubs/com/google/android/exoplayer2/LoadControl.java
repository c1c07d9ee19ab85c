/*
 * Stand-in for ExoPlayer (r2.0/r2.1 API generation, not served by any registry here): LoadControl, a type the app hands to ExoPlayerFactory.
 */
package com.google.android.exoplayer2;

public interface LoadControl {
}
