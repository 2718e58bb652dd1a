package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.9's ExoPlaybackException (not served in that version): why a clip could not be played. */
public final class ExoPlaybackException extends Exception {
    /**
     * Only the cause is kept here; ExoPlayer's version also records a type (source, renderer or
     * unexpected).
     */
    ExoPlaybackException(Exception cause) {
        super(cause);
    }
}
