/*
 * Stand-in for ExoPlayer (r2.0/r2.1 API generation, not served by any registry here): ExtractorsFactory, here reduced to recognising a container from the first bytes of a source.
 */
package com.google.android.exoplayer2.extractor;

public interface ExtractorsFactory {

    /**
     * Whether a stream starting with these bytes is in a container this factory can read.
     */
    boolean recognises(byte[] header);
}
