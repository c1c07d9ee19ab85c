/*
 * Stand-in for ExoPlayer (r2.0/r2.1 API generation, not served by any registry here): DefaultBandwidthMeter, which the app hands to the track selection and data source factories; the
 * stand-in measures nothing.
 */
package com.google.android.exoplayer2.upstream;

public class DefaultBandwidthMeter {
}
