package com.google.android.exoplayer2.trackselection;

/** Stand-in for ExoPlayer 2.9's DefaultTrackSelector (not served in that version): the stand-in player has no tracks to select. */
public class DefaultTrackSelector {
}
