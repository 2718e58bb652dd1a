/*
 * Supplies the "almanac" endpoint and a parser that builds WxAlmanacDaily from its JSON answer;
 * everything else about the request comes from WxWeatherBasedFetcher.
 */
package com.belronor.wxworks;

import org.json.JSONException;
import org.json.JSONObject;

/** Fetches the almanac's climate normals ({@link WxAlmanacDaily}). */
public class WxAlmanacDailyFetcher extends WxWeatherBasedFetcher {

    public WxAlmanacDailyFetcher() {
    }

    /**
     * Hands a given fetcher state to the base class unchanged.
     */
    public WxAlmanacDailyFetcher(BaseWxFetcher.State state) {
        super(state);
    }

    @Override
    protected String endpoint() {
        return "almanac";
    }

    @Override
    protected Object parse(JSONObject json) throws JSONException {
        return WxAlmanacDaily.fromJson(json);
    }
}
