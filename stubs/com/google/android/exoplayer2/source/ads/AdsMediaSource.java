package com.google.android.exoplayer2.source.ads;

import android.view.ViewGroup;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for ExoPlayer 2.9's AdsMediaSource (not served in that version): wraps the content
 * source. The ad service never fills, so there is no ad media to load and the player plays the content.
 */
public final class AdsMediaSource implements MediaSource {
    private final MediaSource contentMediaSource;

    /**
     * Only the content source is kept; ExoPlayer's source also attaches the loader and loads ads.
     */
    public AdsMediaSource(MediaSource contentMediaSource, DataSource.Factory dataSourceFactory, AdsLoader adsLoader,
                          ViewGroup adUiViewGroup) {
        this.contentMediaSource = contentMediaSource;
    }

    @Override
    public InputStream open() throws IOException {
        return contentMediaSource.open();
    }

    /** An ad load error (a listener parameter type). */
    public static final class AdLoadException extends IOException {
    }
}
