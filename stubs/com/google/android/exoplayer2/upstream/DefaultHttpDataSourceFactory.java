package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for ExoPlayer 2.9's DefaultHttpDataSourceFactory (not served in that version): the
 * factory for ad media, which is never loaded because the ad service never fills.
 */
public final class DefaultHttpDataSourceFactory implements DataSource.Factory {
    /**
     * All arguments are ignored here.
     */
    public DefaultHttpDataSourceFactory(String userAgent, TransferListener listener, int connectTimeoutMillis,
                                        int readTimeoutMillis, boolean allowCrossProtocolRedirects) {
    }
}
