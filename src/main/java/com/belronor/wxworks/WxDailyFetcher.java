/*
 * Supplies the "daily" endpoint and a parser that builds WxDailyForecast from its JSON answer;
 * everything else about the request comes from WxWeatherBasedFetcher.
 */
package com.belronor.wxworks;

import org.json.JSONException;
import org.json.JSONObject;

/** Fetches the daily forecast ({@link WxDailyForecast}). */
public class WxDailyFetcher extends WxWeatherBasedFetcher {

    public WxDailyFetcher() {
    }

    public WxDailyFetcher(BaseWxFetcher.State state) {
        super(state);
    }

    @Override
    protected String endpoint() {
        return "daily";
    }

    /**
     * The inherited unit and language are passed in because WxDailyForecast takes them as
     * arguments and does not read them from the JSON.
     */
    @Override
    protected Object parse(JSONObject json) throws JSONException {
        return WxDailyForecast.fromJson(json, unit, language);
    }
}
