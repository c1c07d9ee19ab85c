/*
 * Stand-in for ExoPlayer (r2.0/r2.1 API generation, not served by any registry here): DataSource and its Factory, reduced to opening a URI as a stream of bytes.
 */
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public interface DataSource {

    InputStream open(Uri uri) throws IOException;

    interface Factory {

        DataSource createDataSource();
    }
}
