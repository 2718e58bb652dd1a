package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.9's TransferListener (not served in that version): a parameter type only. */
public interface TransferListener {
}
