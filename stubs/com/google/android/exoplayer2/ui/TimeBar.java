package com.google.android.exoplayer2.ui;

/** Stand-in for ExoPlayer 2.9's TimeBar (not served in that version): a seek bar and its scrub listener. */
public interface TimeBar {
    /**
     * ExoPlayer's TimeBar also declares bar methods.
     */
    interface OnScrubListener {
        void onScrubStart(TimeBar timeBar, long position);

        void onScrubMove(TimeBar timeBar, long position);

        void onScrubStop(TimeBar timeBar, long position, boolean canceled);
    }
}
