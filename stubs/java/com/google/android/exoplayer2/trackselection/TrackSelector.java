// Stand-in for ExoPlayer 2.9's TrackSelector: an empty base type; the stand-in player selects no
// tracks.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
}
