package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.9's DataSpec (not served in that version): a listener parameter type only. */
public final class DataSpec {
}
