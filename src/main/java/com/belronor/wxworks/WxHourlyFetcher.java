/*
 * Supplies the "hourly" endpoint and turns its JSON answer into a WxHourlyForecast; the request
 * and the report to listeners come from the inherited fetcher code.
 */
package com.belronor.wxworks;

import org.json.JSONException;
import org.json.JSONObject;

/** Fetches the hourly forecast ({@link WxHourlyForecast}). */
public class WxHourlyFetcher extends WxWeatherBasedFetcher {

    public WxHourlyFetcher() {
    }

    public WxHourlyFetcher(BaseWxFetcher.State state) {
        super(state);
    }

    @Override
    protected String endpoint() {
        return "hourly";
    }

    @Override
    protected Object parse(JSONObject json) throws JSONException {
        // Passes the units set with setUnit, so the forecast records the units its values are in.
        return WxHourlyForecast.fromJson(json, unit);
    }
}
