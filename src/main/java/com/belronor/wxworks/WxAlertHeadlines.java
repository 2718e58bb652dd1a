package com.belronor.wxworks;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather alerts issued for a location (may be none); read through
 * {@link WxAlertHeadlinesUtils#getAlertInfoList}.
 *
 * <p>Built with {@link #fromJson(JSONObject)} from the weather data service's answer:
 * <pre>
 * {"timeZone": "America/New_York",
 *  "alerts": [{"headline": "Flood Watch", "subtitle": "Issued by the National Weather Service",
 *              "details": "The Flood Watch continues for ...",
 *              "effectiveTimeUtc": 1717000000, "expireTimeUtc": 1717086400}, ...]}
 * </pre>
 * Times: epoch seconds; an alert is in force from effectiveTimeUtc (inclusive) to expireTimeUtc
 * (exclusive).
 */
public class WxAlertHeadlines implements Parcelable {
    public final List<Alert> alerts;

    /**
     * getJSONArray throws when "alerts" is missing or not an array, and each get call throws on a
     * missing alert field. One bad alert therefore fails the whole parse; an empty array gives an
     * empty list.
     */
    private WxAlertHeadlines(JSONObject json) throws JSONException {
        JSONArray array = json.getJSONArray("alerts");
        alerts = new ArrayList<>(array.length());
        for (int i = 0; i < array.length(); i++) {
            JSONObject alert = array.getJSONObject(i);
            // The Alert arguments are positional: headline, subtitle, details, effective, expire.
            // Swapping the two longs reverses the time window.
            alerts.add(new Alert(alert.getString("headline"), alert.getString("subtitle"),
                    alert.getString("details"), alert.getLong("effectiveTimeUtc"), alert.getLong("expireTimeUtc")));
        }
    }

    public static WxAlertHeadlines fromJson(JSONObject json) throws JSONException {
        return new WxAlertHeadlines(json);
    }

    /** One alert. */
    public static class Alert {
        public final String headline;
        public final String subtitle;
        public final String details;
        public final long effectiveTimeUtc;
        public final long expireTimeUtc;

        Alert(String headline, String subtitle, String details, long effectiveTimeUtc, long expireTimeUtc) {
            this.headline = headline;
            this.subtitle = subtitle;
            this.details = details;
            this.effectiveTimeUtc = effectiveTimeUtc;
            this.expireTimeUtc = expireTimeUtc;
        }
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them: the count, then per alert
     * three strings and two longs. Changing one side alone misreads every later alert.
     */
    protected WxAlertHeadlines(Parcel in) {
        int size = in.readInt();
        alerts = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            alerts.add(new Alert(in.readString(), in.readString(), in.readString(), in.readLong(), in.readLong()));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(alerts.size());
        for (Alert alert : alerts) {
            dest.writeString(alert.headline);
            dest.writeString(alert.subtitle);
            dest.writeString(alert.details);
            dest.writeLong(alert.effectiveTimeUtc);
            dest.writeLong(alert.expireTimeUtc);
        }
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<WxAlertHeadlines> CREATOR = new Creator<WxAlertHeadlines>() {
        @Override
        public WxAlertHeadlines createFromParcel(Parcel in) {
            return new WxAlertHeadlines(in);
        }

        @Override
        public WxAlertHeadlines[] newArray(int size) {
            return new WxAlertHeadlines[size];
        }
    };
}
