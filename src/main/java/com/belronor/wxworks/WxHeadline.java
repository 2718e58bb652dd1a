package com.belronor.wxworks;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A headline of the weather data service: a news item for the location. The only kind is the
 * video headline ({@link WxVideoHeadlineImpl}).
 */
public interface WxHeadline {

    /**
     * The headlines of the weather data service's answer, in its order:
     * <pre>
     * {"headlines": [{"id": "v-1", "title": "Storms roll in tonight",
     *                 "videoContentUrl": "http://localhost:8642/media/clip.mp4",
     *                 "tabletAdsUrl": "", "phoneAdsUrl": ""}, ...]}
     * </pre>
     * videoContentUrl: an absolute URL, empty if the video is not playable; ads URLs: VAST ad tag
     * URLs, empty for the default tag.
     */
    static Set<WxHeadline> fromJson(JSONObject json) throws JSONException {
        // A missing "headlines" array throws. An empty one gives an empty set.
        JSONArray array = json.getJSONArray("headlines");
        // Keeps the service's order. Headlines compare by identity, so repeated entries are all
        // kept.
        Set<WxHeadline> headlines = new LinkedHashSet<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject headline = array.getJSONObject(i);
            // All five keys are required: one entry missing any of them fails the whole answer.
            headlines.add(new WxVideoHeadlineImpl(headline.getString("id"), headline.getString("title"),
                    headline.getString("videoContentUrl"), headline.getString("tabletAdsUrl"),
                    headline.getString("phoneAdsUrl")));
        }
        return headlines;
    }
}
