package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.9's ExoPlayer (not served in that version): the type the ads loader attaches to. */
public interface ExoPlayer extends Player {
}
