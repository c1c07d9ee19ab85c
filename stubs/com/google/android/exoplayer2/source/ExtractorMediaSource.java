/*
 * Stand-in for ExoPlayer (r2.0/r2.1 API generation, not served by any registry here): ExtractorMediaSource, with the one constructor the app calls. Preparing it opens the URI through
 * the data source factory and checks the first bytes with the extractors factory; nothing is decoded.
 */
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class ExtractorMediaSource implements MediaSource {

    private final Uri uri;
    private final DataSource.Factory dataSourceFactory;
    private final ExtractorsFactory extractorsFactory;

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, ExtractorsFactory extractorsFactory,
                                Handler eventHandler, EventListener eventListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorsFactory = extractorsFactory;
    }

    @Override
    public void prepareSource() throws IOException {
        byte[] header = new byte[8];
        try (InputStream in = dataSourceFactory.createDataSource().open(uri)) {
            new DataInputStream(in).readFully(header);
        } catch (EOFException e) {
            throw new IOException("Source too short: " + uri, e);
        }
        if (!extractorsFactory.recognises(header)) {
            throw new IOException("Unrecognised container: " + uri);
        }
    }

    public interface EventListener {
    }
}
