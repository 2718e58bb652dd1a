package com.belronor.wxworks;

/** A fetcher of weather data for a location, in units and a language. */
public abstract class WxWeatherBasedFetcher extends WxLocationBasedFetcher {

    protected WxWeatherBasedFetcher() {
    }

    protected WxWeatherBasedFetcher(BaseWxFetcher.State state) {
        super(state);
    }

    /**
     * Returns this. WxHourlyFetcher also stores the unit in the forecast it parses.
     */
    public WxWeatherBasedFetcher setUnit(WxUnit unit) {
        this.unit = unit;
        return this;
    }

    public WxWeatherBasedFetcher setLanguage(WxLanguage language) {
        this.language = language;
        return this;
    }
}
