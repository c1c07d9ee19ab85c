/*
 * Stand-in for ExoPlayer (r2.0/r2.1 API generation, not served by any registry here): MediaSource, here a source the player can check before it reports itself ready.
 */
package com.google.android.exoplayer2.source;

import java.io.IOException;

public interface MediaSource {

    /**
     * Opens the source and checks that its container can be read; throws when it cannot.
     */
    void prepareSource() throws IOException;
}
