// Stand-in for ExoPlayer 2.9's ExoPlaybackException: a plain Exception carrying a message.
// The stand-in player never raises it by itself.
package com.google.android.exoplayer2;

public final class ExoPlaybackException extends Exception {

    private static final long serialVersionUID = 1L;

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(String message, Throwable cause) {
        super(message, cause);
    }
}
