package com.belronor.wxworks;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The hourly forecast of a location: index-aligned lists, one entry per hour slot, in the units
 * they were requested in (temperatures °F for Imperial, else °C; wind mph for Imperial and Hybrid,
 * km/h for Metric; visibility miles for Imperial, km otherwise). The five-hour view is the Kotlin
 * extension {@code getFiveHoursForecast(WxLanguage)} (HourForecast.kt).
 *
 * <p>Built with {@link #fromJson(JSONObject, WxUnit)} (the units the fetcher asked for, kept to
 * format temperatures) from the weather data service's answer:
 * <pre>
 * {"timeZone": "America/New_York",
 *  "validTimeUtc": [1717002000, 1717005600, ...], "temperature": [72, 73, ...],
 *  "temperatureDewPoint": [..], "temperatureHeatIndex": [..], "temperatureWindChill": [..],
 *  "visibility": [10.0, ..], "iconCode": [32, ..], "dayOrNight": ["D", ..],
 *  "precipChance": [10, ..], "precipType": ["rain", null, ..], "windSpeed": [8, ..]}
 * </pre>
 * validTimeUtc: start of each hour slot, epoch seconds, ascending, on whole hours (the day parts'
 * fcstValid values are among them). precipType: "rain", "snow", "mixed" or null.
 */
public class WxHourlyForecast implements Parcelable {
    public final WxUnit unit;
    public final DateTimeZone timeZone;
    public final List<Long> validTimeUtc;
    public final List<Integer> temperature;
    public final List<Integer> temperatureDewPoint;
    public final List<Integer> temperatureHeatIndex;
    public final List<Integer> temperatureWindChill;
    public final List<Double> visibility;
    public final List<Integer> iconCode;
    public final List<String> dayOrNight;
    public final List<Integer> precipChance;
    public final List<String> precipType;
    public final List<Integer> windSpeed;

    /**
     * Each list is read as sent. Their lengths are not compared, so index alignment comes from the
     * answer alone.
     */
    private WxHourlyForecast(JSONObject json, WxUnit unit) throws JSONException {
        this.unit = unit;
        timeZone = WxJson.zone(json);
        // longs() reads entries without a null check, so a null time fails the parse. The other
        // lists keep nulls.
        validTimeUtc = WxJson.longs(json, "validTimeUtc");
        temperature = WxJson.ints(json, "temperature");
        temperatureDewPoint = WxJson.ints(json, "temperatureDewPoint");
        temperatureHeatIndex = WxJson.ints(json, "temperatureHeatIndex");
        temperatureWindChill = WxJson.ints(json, "temperatureWindChill");
        // Doubles, because visibility can be fractional, e.g. 10.0 or 2.5.
        visibility = WxJson.doubles(json, "visibility");
        iconCode = WxJson.ints(json, "iconCode");
        dayOrNight = WxJson.strings(json, "dayOrNight");
        precipChance = WxJson.ints(json, "precipChance");
        precipType = WxJson.strings(json, "precipType");
        windSpeed = WxJson.ints(json, "windSpeed");
    }

    public static WxHourlyForecast fromJson(JSONObject json, WxUnit unit) throws JSONException {
        return new WxHourlyForecast(json, unit);
    }

    /**
     * readArrayList returns a raw list. Each element comes back as the boxed type writeList wrote:
     * Long, Integer, Double, String or null.
     */
    @SuppressWarnings("unchecked")
    protected WxHourlyForecast(Parcel in) {
        ClassLoader loader = getClass().getClassLoader();
        // Unit and zone are stored as names and ids. Reading mirrors writeToParcel, so a new field
        // must go in the same place in both.
        unit = WxUnit.valueOf(in.readString());
        timeZone = DateTimeZone.forID(in.readString());
        validTimeUtc = in.readArrayList(loader);
        temperature = in.readArrayList(loader);
        temperatureDewPoint = in.readArrayList(loader);
        temperatureHeatIndex = in.readArrayList(loader);
        temperatureWindChill = in.readArrayList(loader);
        visibility = in.readArrayList(loader);
        iconCode = in.readArrayList(loader);
        dayOrNight = in.readArrayList(loader);
        precipChance = in.readArrayList(loader);
        precipType = in.readArrayList(loader);
        windSpeed = in.readArrayList(loader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the reading order of the Parcel constructor.
        dest.writeString(unit.name());
        dest.writeString(timeZone.getID());
        dest.writeList(validTimeUtc);
        dest.writeList(temperature);
        dest.writeList(temperatureDewPoint);
        dest.writeList(temperatureHeatIndex);
        dest.writeList(temperatureWindChill);
        dest.writeList(visibility);
        dest.writeList(iconCode);
        dest.writeList(dayOrNight);
        dest.writeList(precipChance);
        dest.writeList(precipType);
        dest.writeList(windSpeed);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WxHourlyForecast> CREATOR = new Creator<WxHourlyForecast>() {
        @Override
        public WxHourlyForecast createFromParcel(Parcel in) {
            return new WxHourlyForecast(in);
        }

        @Override
        public WxHourlyForecast[] newArray(int size) {
            return new WxHourlyForecast[size];
        }
    };
}
