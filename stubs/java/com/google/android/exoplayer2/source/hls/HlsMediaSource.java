// Stand-in for ExoPlayer 2.9's HlsMediaSource and its Factory: loads
// nothing, only keeps the Uri it was created for.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.BaseMediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource extends BaseMediaSource {

    private HlsMediaSource(Uri uri) {
        super(uri);
    }

    public static final class Factory {

        /**
         * Ignored here; ExoPlayer loads the playlists and media through it.
         */
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        /** Accepted and ignored: there is no chunk to prepare. */
        public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
            return this;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource(uri);
        }
    }
}
