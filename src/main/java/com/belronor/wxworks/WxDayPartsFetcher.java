/*
 * Supplies the "dayparts" endpoint and a parser that builds WxDayPartsForecast from its JSON
 * answer; everything else about the request comes from WxWeatherBasedFetcher.
 */
package com.belronor.wxworks;

import org.json.JSONException;
import org.json.JSONObject;

/** Fetches the day-part forecast ({@link WxDayPartsForecast}). */
public class WxDayPartsFetcher extends WxWeatherBasedFetcher {

    public WxDayPartsFetcher() {
    }

    /**
     * Hands a given fetcher state to the base class unchanged.
     */
    public WxDayPartsFetcher(BaseWxFetcher.State state) {
        super(state);
    }

    @Override
    protected String endpoint() {
        return "dayparts";
    }

    @Override
    protected Object parse(JSONObject json) throws JSONException {
        return WxDayPartsForecast.fromJson(json);
    }
}
