// Stand-in for ExoPlayer 2.9's SimpleExoPlayer: no decoding, no sound, no network. It only keeps
// its listeners, the playWhenReady flag and the playback state, and tells every listener of each
// change through onPlayerStateChanged(playWhenReady, state), synchronously on the calling thread.
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements Player {

    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private int playbackState = STATE_IDLE;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Goes from the current state through buffering to ready; nothing is loaded. */
    public void prepare(MediaSource mediaSource) {
        // ExoPlayer reaches READY only once media has loaded; here both changes are reported
        // before prepare returns.
        changeState(playWhenReady, STATE_BUFFERING);
        changeState(playWhenReady, STATE_READY);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        changeState(playWhenReady, playbackState);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void stop() {
        changeState(playWhenReady, STATE_IDLE);
    }

    /** Does nothing: there is no media position to move. */
    @Override
    public void seekTo(long positionMs) {
    }

    /** Returns to idle (telling the listeners), then forgets them. */
    @Override
    public void release() {
        changeState(playWhenReady, STATE_IDLE);
        listeners.clear();
    }

    private void changeState(boolean newPlayWhenReady, int newState) {
        if (newPlayWhenReady == playWhenReady && newState == playbackState) {
            return;
        }
        playWhenReady = newPlayWhenReady;
        playbackState = newState;
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onPlayerStateChanged(newPlayWhenReady, newState);
        }
    }
}
