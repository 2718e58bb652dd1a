package com.google.android.exoplayer2.upstream;

import android.content.Context;

/**
 * Stand-in for ExoPlayer 2.9's DefaultDataSourceFactory (not served in that version): the factory
 * for ad media, which is never loaded because the ad service never fills.
 */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    /**
     * All arguments are ignored here.
     */
    public DefaultDataSourceFactory(Context context, TransferListener listener, DataSource.Factory baseDataSourceFactory) {
    }
}
