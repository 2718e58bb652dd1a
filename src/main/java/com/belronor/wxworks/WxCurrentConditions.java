package com.belronor.wxworks;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current conditions observed at a location, in the units they were requested in
 * (temperatures °F for Imperial, else °C; wind mph for Imperial and Hybrid, km/h for Metric;
 * visibility miles for Imperial, km otherwise).
 *
 * <p>Built with {@link #fromJson(JSONObject)} from the weather data service's answer:
 * <pre>
 * {"timeZone": "America/New_York", "validTimeUtc": 1717000000,
 *  "temperature": 72, "temperatureFeelsLike": 75, "temperatureDewPoint": 60,
 *  "temperatureHeatIndex": 75, "temperatureWindChill": 72, "visibility": 10.0,
 *  "iconCode": 32, "dayOrNight": "D", "wxPhraseLong": "Sunny",
 *  "windSpeed": 10, "windDirection": 270,
 *  "rain": {"forecast": {"terse_phrase": "Rain starting in 20 min", "overall_type": 1}}}
 * </pre>
 * validTimeUtc: observation time, epoch seconds. dayOrNight: "D" or "N". windSpeed 0 = calm.
 * "rain" may be null or absent (no precipitation expected soon); overall_type 1 rain, 2 snow,
 * 3 mixed, 4 thunderstorm.
 */
public class WxCurrentConditions implements Parcelable {
    public final DateTimeZone timeZone;
    public final long validTimeUtc;
    public final Integer temperature;
    public final Integer temperatureFeelsLike;
    public final int temperatureDewPoint;
    public final int temperatureHeatIndex;
    public final int temperatureWindChill;
    public final double visibility;
    public final int iconCode;
    public final String dayOrNight;
    public final String wxPhraseLong;
    public final int windSpeed;
    public final int windDirection;
    public final Rain rain;

    /**
     * Every get call throws JSONException when its field is missing or unconvertible, so all
     * fields but "rain" are required.
     */
    private WxCurrentConditions(JSONObject json) throws JSONException {
        timeZone = WxJson.zone(json);
        validTimeUtc = json.getLong("validTimeUtc");
        temperature = json.getInt("temperature");
        temperatureFeelsLike = json.getInt("temperatureFeelsLike");
        temperatureDewPoint = json.getInt("temperatureDewPoint");
        temperatureHeatIndex = json.getInt("temperatureHeatIndex");
        temperatureWindChill = json.getInt("temperatureWindChill");
        visibility = json.getDouble("visibility");
        iconCode = json.getInt("iconCode");
        dayOrNight = json.getString("dayOrNight");
        wxPhraseLong = json.getString("wxPhraseLong");
        windSpeed = json.getInt("windSpeed");
        windDirection = json.getInt("windDirection");
        // optJSONObject gives null both for an absent "rain" and for "rain": null, so both mean no
        // precipitation expected.
        JSONObject rainJson = json.optJSONObject("rain");
        JSONObject forecastJson = rainJson == null ? null : rainJson.optJSONObject("forecast");
        // This gives three states: rain null; a Rain with a null forecast when "forecast" is
        // absent; or a full RainForecast. Callers must check both levels.
        rain = rainJson == null ? null : new Rain(forecastJson == null ? null
                : new RainForecast(forecastJson.getString("terse_phrase"), forecastJson.getInt("overall_type")));
    }

    public static WxCurrentConditions fromJson(JSONObject json) throws JSONException {
        return new WxCurrentConditions(json);
    }

    /**
     * Only an exact "D" is day; "N", lowercase or any other value counts as night.
     */
    public boolean isDay() {
        return "D".equals(dayOrNight);
    }

    /** The hour from the observation on. */
    public Interval getTimeInterval() {
        // Seconds become millis before building the interval. For example, 1717000000 gives
        // 1717000000000 to 1717003600000 ms, a one-hour span in the location's zone.
        return new Interval(validTimeUtc * 1000L, (validTimeUtc + 3600L) * 1000L, timeZone);
    }

    /** The precipitation expected in the next hours. */
    public static class Rain {
        public final RainForecast forecast;

        Rain(RainForecast forecast) {
            this.forecast = forecast;
        }
    }

    public static class RainForecast {
        public final String terse_phrase;
        public final int overall_type;

        RainForecast(String tersePhrase, int overallType) {
            this.terse_phrase = tersePhrase;
            this.overall_type = overallType;
        }
    }

    /**
     * The read order must match writeToParcel field for field.
     */
    protected WxCurrentConditions(Parcel in) {
        timeZone = DateTimeZone.forID(in.readString());
        validTimeUtc = in.readLong();
        // readValue with a null loader is enough here because a boxed Integer needs no class
        // loader.
        temperature = (Integer) in.readValue(null);
        temperatureFeelsLike = (Integer) in.readValue(null);
        temperatureDewPoint = in.readInt();
        temperatureHeatIndex = in.readInt();
        temperatureWindChill = in.readInt();
        visibility = in.readDouble();
        iconCode = in.readInt();
        dayOrNight = in.readString();
        wxPhraseLong = in.readString();
        windSpeed = in.readInt();
        windDirection = in.readInt();
        // This marker decides whether the terse phrase and type follow, so it must be read before
        // them.
        int rainState = in.readInt(); // 0 no rain, 1 rain without forecast, 2 rain with forecast
        rain = rainState == 0 ? null
                : new Rain(rainState == 1 ? null : new RainForecast(in.readString(), in.readInt()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(timeZone.getID());
        dest.writeLong(validTimeUtc);
        dest.writeValue(temperature);
        dest.writeValue(temperatureFeelsLike);
        dest.writeInt(temperatureDewPoint);
        dest.writeInt(temperatureHeatIndex);
        dest.writeInt(temperatureWindChill);
        dest.writeDouble(visibility);
        dest.writeInt(iconCode);
        dest.writeString(dayOrNight);
        dest.writeString(wxPhraseLong);
        dest.writeInt(windSpeed);
        dest.writeInt(windDirection);
        // This is the same 0/1/2 marker the Parcel constructor reads.
        dest.writeInt(rain == null ? 0 : rain.forecast == null ? 1 : 2);
        // The condition is exactly state 2, so the extra string and int are written only when the
        // reader expects them.
        if (rain != null && rain.forecast != null) {
            dest.writeString(rain.forecast.terse_phrase);
            dest.writeInt(rain.forecast.overall_type);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WxCurrentConditions> CREATOR = new Creator<WxCurrentConditions>() {
        @Override
        public WxCurrentConditions createFromParcel(Parcel in) {
            return new WxCurrentConditions(in);
        }

        @Override
        public WxCurrentConditions[] newArray(int size) {
            return new WxCurrentConditions[size];
        }
    };
}
