package com.google.android.exoplayer2.source.ads;

import com.google.android.exoplayer2.upstream.DataSpec;

/** Stand-in for ExoPlayer 2.9's AdsLoader (not served in that version): the listener an ads loader reports to. */
public interface AdsLoader {
    /**
     * Unlike ExoPlayer's interface, no loader methods are declared.
     */
    interface EventListener {
        void onAdPlaybackState(AdPlaybackState adPlaybackState);

        void onAdLoadError(AdsMediaSource.AdLoadException error, DataSpec dataSpec);

        void onAdClicked();

        void onAdTapped();
    }
}
