package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.9's DefaultLoadControl (not served in that version): the stand-in player buffers nothing. */
public class DefaultLoadControl {
}
