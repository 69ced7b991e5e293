// Stand-in for ExoPlayer 2.9's MediaSource interface: a source handed to the stand-in player,
// which loads nothing from it. Each stand-in source keeps the Uri it was made for.
package com.google.android.exoplayer2.source;

import android.net.Uri;

public interface MediaSource {

    /** Stand-in only (not in ExoPlayer): the Uri this source was created for. */
    Uri getUri();
}
