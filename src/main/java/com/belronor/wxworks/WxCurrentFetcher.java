/*
 * Supplies the "current" endpoint and a parser that builds WxCurrentConditions from its JSON
 * answer; everything else about the request comes from WxWeatherBasedFetcher.
 */
package com.belronor.wxworks;

import org.json.JSONException;
import org.json.JSONObject;

/** Fetches the current conditions ({@link WxCurrentConditions}). */
public class WxCurrentFetcher extends WxWeatherBasedFetcher {

    public WxCurrentFetcher() {
    }

    public WxCurrentFetcher(BaseWxFetcher.State state) {
        super(state);
    }

    @Override
    protected String endpoint() {
        return "current";
    }

    /**
     * Except for "rain" and its "forecast", any missing field makes fromJson throw JSONException.
     */
    @Override
    protected Object parse(JSONObject json) throws JSONException {
        return WxCurrentConditions.fromJson(json);
    }
}
