/*
 * Stand-in for ExoPlayer (r2.0/r2.1 API generation, not served by any registry here): the constant the app uses.
 */
package com.google.android.exoplayer2;

public final class C {

    public static final int INDEX_UNSET = -1;

    private C() {
    }
}
