// Stand-in for ExoPlayer 2.9's BaseMediaSource: the common base of the stand-in sources, which
// load nothing and only keep the Uri they were created for.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public abstract class BaseMediaSource implements MediaSource {

    private final Uri uri;

    protected BaseMediaSource(Uri uri) {
        this.uri = uri;
    }

    @Override
    public Uri getUri() {
        return uri;
    }
}
