package com.google.android.exoplayer2.source.ads;

/** Stand-in for ExoPlayer 2.9's AdPlaybackState (not served in that version): an ad state with no ad groups. */
public final class AdPlaybackState {
    @Override
    public String toString() {
        return "AdPlaybackState[no ad groups]";
    }
}
