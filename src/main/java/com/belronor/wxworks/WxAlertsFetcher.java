/*
 * Supplies the "alerts" endpoint and a parser that builds WxAlertHeadlines from its JSON answer;
 * everything else about the request comes from WxWeatherBasedFetcher.
 */
package com.belronor.wxworks;

import org.json.JSONException;
import org.json.JSONObject;

/** Fetches the weather alerts in force ({@link WxAlertHeadlines}). */
public class WxAlertsFetcher extends WxWeatherBasedFetcher {

    public WxAlertsFetcher() {
    }

    public WxAlertsFetcher(BaseWxFetcher.State state) {
        super(state);
    }

    @Override
    protected String endpoint() {
        return "alerts";
    }

    /**
     * If any alert lacks one of its five fields, fromJson throws JSONException, and this method
     * passes it on.
     */
    @Override
    protected Object parse(JSONObject json) throws JSONException {
        return WxAlertHeadlines.fromJson(json);
    }
}
