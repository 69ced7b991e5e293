// Stand-in for ExoPlayer 2.9's TrackSelection: only the nested Factory type the app names.
package com.google.android.exoplayer2.trackselection;

public interface TrackSelection {

    interface Factory {
    }
}
