/*
 * Adds a chainable location setter to the base fetcher. It returns this typed as
 * WxLocationBasedFetcher, so setUnit cannot follow it without a cast.
 */
package com.belronor.wxworks;

/** A fetcher of data for a location. */
public abstract class WxLocationBasedFetcher extends BaseWxFetcher {

    protected WxLocationBasedFetcher() {
    }

    protected WxLocationBasedFetcher(BaseWxFetcher.State state) {
        super(state);
    }

    public WxLocationBasedFetcher setLocation(WxLocation location) {
        this.location = location;
        return this;
    }
}
