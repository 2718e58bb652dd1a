package com.belronor.wxworks;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The day-part forecast of a location: six-hour parts ordered by time, four per local calendar
 * day (Overnight 0-6, Morning 6-12, Afternoon 12-18, Evening 18-24), from the part in progress
 * on; values in the units they were requested in (°F for Imperial, else °C; wind mph for Imperial
 * and Hybrid, km/h for Metric).
 *
 * <p>Built with {@link #fromJson(JSONObject)} from the weather data service's answer:
 * <pre>
 * {"timeZone": "America/New_York",
 *  "forecasts": [{"fcstValid": 1717000000, "dow": "Saturday", "daypartName": "Morning",
 *                 "temp": 70, "iconCode": 30, "phrase12Char": "P Cloudy",
 *                 "phrase22Char": "Partly Cloudy", "phrase32Char": "Partly Cloudy",
 *                 "precipType": "rain", "pop": 20, "windSpeed": 9},
 *               ...]}
 * </pre>
 * fcstValid: start of the part, epoch seconds (the unit of WxHourlyForecast.validTimeUtc).
 * dow and daypartName in the requested language; precipType "rain", "snow" or "mixed".
 */
public class WxDayPartsForecast implements Parcelable {
    public final List<WxDayPartForecast> forecasts;

    /**
     * Every part's local time uses the one zone of the answer. A missing "timeZone" or
     * "forecasts", or a part missing a required field, throws JSONException and fails the whole
     * forecast. Parts keep the service's order.
     */
    private WxDayPartsForecast(JSONObject json) throws JSONException {
        DateTimeZone zone = WxJson.zone(json);
        JSONArray parts = json.getJSONArray("forecasts");
        forecasts = new ArrayList<>(parts.length());
        for (int i = 0; i < parts.length(); i++) {
            forecasts.add(new WxDayPartForecast(parts.getJSONObject(i), zone));
        }
    }

    public static WxDayPartsForecast fromJson(JSONObject json) throws JSONException {
        return new WxDayPartsForecast(json);
    }

    /** One six-hour part of a day. */
    public static class WxDayPartForecast {
        public final long fcstValid;
        public final DateTime fcstValidLocal;
        public final String dow;
        public final String daypartName;
        public final int temp;
        public final int iconCode;
        public final String phrase12Char;
        public final String phrase22Char;
        public final String phrase32Char;
        public final String precipType;
        public final int pop;
        public final int windSpeed;

        WxDayPartForecast(JSONObject json, DateTimeZone zone) throws JSONException {
            fcstValid = json.getLong("fcstValid");
            // fcstValid is in epoch seconds and Joda takes millis. For example, 1717000000 becomes
            // 1717000000000 ms.
            fcstValidLocal = new DateTime(fcstValid * 1000L, zone);
            dow = json.getString("dow");
            daypartName = json.getString("daypartName");
            temp = json.getInt("temp");
            iconCode = json.getInt("iconCode");
            // These four may be JSON null or absent and then hold null. The other fields are read
            // with getString/getInt, which throw when the key is missing.
            phrase12Char = WxJson.string(json, "phrase12Char");
            phrase22Char = WxJson.string(json, "phrase22Char");
            phrase32Char = WxJson.string(json, "phrase32Char");
            precipType = WxJson.string(json, "precipType");
            pop = json.getInt("pop");
            windSpeed = json.getInt("windSpeed");
        }

        WxDayPartForecast(Parcel in) {
            fcstValid = in.readLong();
            // Reads must follow writeToParcel field for field. The zone id is written right after
            // fcstValid, so it is read here to rebuild the local time.
            fcstValidLocal = new DateTime(fcstValid * 1000L, DateTimeZone.forID(in.readString()));
            dow = in.readString();
            daypartName = in.readString();
            temp = in.readInt();
            iconCode = in.readInt();
            phrase12Char = in.readString();
            phrase22Char = in.readString();
            phrase32Char = in.readString();
            precipType = in.readString();
            pop = in.readInt();
            windSpeed = in.readInt();
        }

        /**
         * This class is not Parcelable itself. It is only written inside the outer list, in the
         * order the Parcel constructor reads.
         */
        void writeToParcel(Parcel dest) {
            dest.writeLong(fcstValid);
            // The zone id is kept so the rebuilt DateTime has the same local fields, e.g. the hour
            // that isOvernight and isEvening test.
            dest.writeString(fcstValidLocal.getZone().getID());
            dest.writeString(dow);
            dest.writeString(daypartName);
            dest.writeInt(temp);
            dest.writeInt(iconCode);
            dest.writeString(phrase12Char);
            dest.writeString(phrase22Char);
            dest.writeString(phrase32Char);
            dest.writeString(precipType);
            dest.writeInt(pop);
            dest.writeInt(windSpeed);
        }

        /** The part's six hours. */
        public Interval getTimeInterval() {
            // The end is exclusive, e.g. a Morning starting at 06:00 gives 06:00 to 12:00.
            return new Interval(fcstValidLocal, fcstValidLocal.plusHours(6));
        }

        /** The part from local midnight to 6 AM. */
        public static boolean isOvernight(WxDayPartForecast part) {
            // The start hour is taken in the location's zone, not the device's.
            return part.fcstValidLocal.getHourOfDay() < 6;
        }

        /** The part from 6 PM to local midnight. */
        public static boolean isEvening(WxDayPartForecast part) {
            return part.fcstValidLocal.getHourOfDay() >= 18;
        }

        @Override
        public String toString() {
            return dow + " " + daypartName + " " + fcstValidLocal;
        }
    }

    /**
     * Layout: a count, then that many parts, as writeToParcel writes them.
     */
    protected WxDayPartsForecast(Parcel in) {
        int size = in.readInt();
        forecasts = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            forecasts.add(new WxDayPartForecast(in));
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(forecasts.size());
        for (WxDayPartForecast part : forecasts) {
            part.writeToParcel(dest);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WxDayPartsForecast> CREATOR = new Creator<WxDayPartsForecast>() {
        @Override
        public WxDayPartsForecast createFromParcel(Parcel in) {
            return new WxDayPartsForecast(in);
        }

        @Override
        public WxDayPartsForecast[] newArray(int size) {
            return new WxDayPartsForecast[size];
        }
    };
}
