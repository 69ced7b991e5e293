// Stand-in for ExoPlayer 2.9's extension-rtmp RtmpDataSourceFactory: opens no RTMP connection.
package com.google.android.exoplayer2.ext.rtmp;

import com.google.android.exoplayer2.upstream.DataSource;

public final class RtmpDataSourceFactory implements DataSource.Factory {

    public RtmpDataSourceFactory() {
    }
}
