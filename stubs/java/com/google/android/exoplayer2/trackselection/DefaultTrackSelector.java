// Stand-in for ExoPlayer 2.9's DefaultTrackSelector: takes a TrackSelection.Factory and selects
// nothing.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector extends MappingTrackSelector {

    /**
     * Ignored here; ExoPlayer makes adaptive selections with it.
     */
    public DefaultTrackSelector(TrackSelection.Factory adaptiveTrackSelectionFactory) {
    }
}
