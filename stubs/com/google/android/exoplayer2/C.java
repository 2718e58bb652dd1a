package com.google.android.exoplayer2;

/** Stand-in for ExoPlayer 2.9's C (not served in that version): the two "unset" values the callers use. */
public final class C {
    public static final int INDEX_UNSET = -1;
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
