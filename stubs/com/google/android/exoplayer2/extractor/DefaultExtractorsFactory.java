/*
 * Stand-in for ExoPlayer (r2.0/r2.1 API generation, not served by any registry here): DefaultExtractorsFactory. It recognises MP4 (ISO base media) files, the only container the
 * app's sources serve: an "ftyp" box at the start, its type at bytes 4 to 7.
 */
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory implements ExtractorsFactory {

    @Override
    public boolean recognises(byte[] header) {
        return header.length >= 8 && header[4] == 'f' && header[5] == 't' && header[6] == 'y' && header[7] == 'p';
    }
}
