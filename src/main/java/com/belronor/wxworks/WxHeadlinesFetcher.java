package com.belronor.wxworks;

import org.json.JSONException;
import org.json.JSONObject;

/** Fetches the video headlines: a {@code Set<WxHeadline>} in the service's order. */
public class WxHeadlinesFetcher extends WxWeatherBasedFetcher {

    public WxHeadlinesFetcher() {
    }

    public WxHeadlinesFetcher(BaseWxFetcher.State state) {
        super(state);
    }

    @Override
    protected String endpoint() {
        // The service endpoint whose answer parse receives.
        return "headlines";
    }

    @Override
    protected Object parse(JSONObject json) throws JSONException {
        // Returned as Object, so listeners cast it to Set<WxHeadline>.
        return WxHeadline.fromJson(json);
    }
}
