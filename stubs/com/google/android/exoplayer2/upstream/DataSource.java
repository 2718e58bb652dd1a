package com.google.android.exoplayer2.upstream;

/** Stand-in for ExoPlayer 2.9's DataSource (not served in that version): only the factory type the callers name. */
public interface DataSource {
    interface Factory {
    }
}
