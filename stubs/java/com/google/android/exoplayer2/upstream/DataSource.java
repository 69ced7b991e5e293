// Stand-in for ExoPlayer 2.9's DataSource: only the nested Factory type the app names; nothing is
// ever read.
package com.google.android.exoplayer2.upstream;

public interface DataSource {

    interface Factory {
    }
}
