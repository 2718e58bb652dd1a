package com.google.android.exoplayer2.source;

/** Stand-in for ExoPlayer 2.9's TrackGroupArray (not served in that version): a listener parameter type only. */
public final class TrackGroupArray {
}
