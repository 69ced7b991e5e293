// Stand-in for ExoPlayer 2.9's DefaultDataSourceFactory: keeps nothing and opens nothing.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public final class DefaultDataSourceFactory implements DataSource.Factory {

    /**
     * Both are ignored here; ExoPlayer sends userAgent with its HTTP requests.
     */
    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
