package com.belronor.wxworks;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/** Fetches one kind of weather data; each fetch ends with one report to the listeners. */
public interface WxFetcher {

    /**
     * Starts one fetch. Its outcome reaches the listeners through onFetchCompleted.
     */
    void fetch();

    /**
     * The type of data depends on the fetcher, e.g. a Set<WxHeadline> from WxHeadlinesFetcher.
     */
    interface Listener {
        /** Called on the main thread with the data, or with the error that stopped the fetch. */
        void onFetchCompleted(@Nonnull WxFetcher fetcher, @Nullable Object data, @Nullable Throwable e);
    }
}
