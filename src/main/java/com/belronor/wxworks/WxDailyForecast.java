package com.belronor.wxworks;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The daily forecast of a location: index-aligned lists, one entry per local calendar day from
 * today on, in the units they were requested in (°F for Imperial, else °C; wind mph for Imperial
 * and Hybrid, km/h for Metric). The seven-day view is the Kotlin extension
 * {@code sevenDaysForecast()} (DayForecast.kt).
 *
 * <p>Built with {@link #fromJson(JSONObject, WxUnit, WxLanguage)} (the units and language the
 * fetcher asked for, kept to format temperatures and day names) from the weather data service's
 * answer:
 * <pre>
 * {"timeZone": "America/New_York",
 *  "validTimeUtc": [1716955200, 1717041600, ...], "temperatureMax": [80, 78, ...],
 *  "temperatureMin": [60, 59, ..], "iconCode": [32, ..], "precipChance": [10, ..],
 *  "precipType": ["rain", null, ..], "windSpeed": [8, ..]}
 * </pre>
 * validTimeUtc: local midnight starting each day, epoch seconds. precipType: "rain", "snow",
 * "mixed" or null (no precipitation expected).
 */
public class WxDailyForecast implements Parcelable {
    public final WxUnit unit;
    public final WxLanguage language;
    public final DateTimeZone timeZone;
    public final List<Long> validTimeUtc;
    public final List<Integer> temperatureMax;
    public final List<Integer> temperatureMin;
    public final List<Integer> iconCode;
    public final List<Integer> precipChance;
    public final List<String> precipType;
    public final List<Integer> windSpeed;

    /**
     * All lists are index-aligned by local day, with entry 0 for today. For example, validTimeUtc
     * 1716955200 pairs with max 80, min 60, icon 32 and precipType "rain".
     */
    private WxDailyForecast(JSONObject json, WxUnit unit, WxLanguage language) throws JSONException {
        this.unit = unit;
        this.language = language;
        timeZone = WxJson.zone(json);
        validTimeUtc = WxJson.longs(json, "validTimeUtc");
        temperatureMax = WxJson.ints(json, "temperatureMax");
        temperatureMin = WxJson.ints(json, "temperatureMin");
        iconCode = WxJson.ints(json, "iconCode");
        precipChance = WxJson.ints(json, "precipChance");
        precipType = WxJson.strings(json, "precipType");
        windSpeed = WxJson.ints(json, "windSpeed");
    }

    public static WxDailyForecast fromJson(JSONObject json, WxUnit unit, WxLanguage language) throws JSONException {
        return new WxDailyForecast(json, unit, language);
    }

    /**
     * The read order must match writeToParcel: unit, language, zone, then the seven lists.
     */
    @SuppressWarnings("unchecked")
    protected WxDailyForecast(Parcel in) {
        ClassLoader loader = getClass().getClassLoader();
        // This pairs with name() in writeToParcel. valueOf throws IllegalArgumentException when
        // the name matches no constant, so renaming a constant breaks reading older parcels.
        unit = WxUnit.valueOf(in.readString());
        language = WxLanguage.valueOf(in.readString());
        timeZone = DateTimeZone.forID(in.readString());
        // Parcel tags each list element with its type, so Long and Integer values come back as
        // written.
        validTimeUtc = in.readArrayList(loader);
        temperatureMax = in.readArrayList(loader);
        temperatureMin = in.readArrayList(loader);
        iconCode = in.readArrayList(loader);
        precipChance = in.readArrayList(loader);
        // writeList and readArrayList carry null elements, so days without precipitation stay
        // null.
        precipType = in.readArrayList(loader);
        windSpeed = in.readArrayList(loader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(unit.name());
        dest.writeString(language.name());
        dest.writeString(timeZone.getID());
        dest.writeList(validTimeUtc);
        dest.writeList(temperatureMax);
        dest.writeList(temperatureMin);
        dest.writeList(iconCode);
        dest.writeList(precipChance);
        dest.writeList(precipType);
        dest.writeList(windSpeed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WxDailyForecast> CREATOR = new Creator<WxDailyForecast>() {
        @Override
        public WxDailyForecast createFromParcel(Parcel in) {
            return new WxDailyForecast(in);
        }

        @Override
        public WxDailyForecast[] newArray(int size) {
            return new WxDailyForecast[size];
        }
    };
}
