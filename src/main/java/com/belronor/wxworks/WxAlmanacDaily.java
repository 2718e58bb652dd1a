package com.belronor.wxworks;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * The almanac of a location: the climate normals of the coming days, index-aligned, in the
 * temperature unit requested (°F for Imperial, else °C).
 *
 * <p>Built with {@link #fromJson(JSONObject)} from the weather data service's answer:
 * <pre>
 * {"timeZone": "America/New_York", "date": ["2024-05-29", "2024-05-30", ...],
 *  "temperatureAverageMax": [76, 76, ...], "temperatureAverageMin": [58, 59, ...]}
 * </pre>
 * date: the location's local date ("yyyy-MM-dd"), starting today.
 */
public class WxAlmanacDaily implements Parcelable {
    public final List<String> date;
    public final List<Integer> temperatureAverageMax;
    public final List<Integer> temperatureAverageMin;

    /**
     * Index i of each list is the same day. For example, date[0] "2024-05-29" pairs with max 76
     * and min 58.
     */
    private WxAlmanacDaily(JSONObject json) throws JSONException {
        date = WxJson.strings(json, "date");
        temperatureAverageMax = WxJson.ints(json, "temperatureAverageMax");
        temperatureAverageMin = WxJson.ints(json, "temperatureAverageMin");
    }

    public static WxAlmanacDaily fromJson(JSONObject json) throws JSONException {
        return new WxAlmanacDaily(json);
    }

    /**
     * readArrayList gives a raw list. The unchecked casts hold because writeToParcel writes these
     * same three lists in this order.
     */
    @SuppressWarnings("unchecked")
    protected WxAlmanacDaily(Parcel in) {
        ClassLoader loader = getClass().getClassLoader();
        date = in.readArrayList(loader);
        temperatureAverageMax = in.readArrayList(loader);
        temperatureAverageMin = in.readArrayList(loader);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(date);
        dest.writeList(temperatureAverageMax);
        dest.writeList(temperatureAverageMin);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WxAlmanacDaily> CREATOR = new Creator<WxAlmanacDaily>() {
        @Override
        public WxAlmanacDaily createFromParcel(Parcel in) {
            return new WxAlmanacDaily(in);
        }

        @Override
        public WxAlmanacDaily[] newArray(int size) {
            return new WxAlmanacDaily[size];
        }
    };
}
