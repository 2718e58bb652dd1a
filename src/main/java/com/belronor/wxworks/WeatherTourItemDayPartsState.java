/*
 * Holds the day-parts forecast and alert headlines for the DAY_PARTS tour item, and carries them
 * across an Android Parcel. The Parcel constructor and writeToParcel each handle the superclass
 * part first and then the forecast and the headlines, so both sides must keep the same order.
 * equals and hashCode combine the superclass result with both fields, and CREATOR lets Android
 * rebuild an instance through the Parcel constructor.
 */
package com.belronor.wxworks;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

class WeatherTourItemDayPartsState extends WeatherTourItemState {

    private WxDayPartsForecast dayPartsForecast;
    private WxAlertHeadlines alertHeadlines;

    /**
     * Passes WeatherTourItem.DAY_PARTS to the base class so this state is tagged with its item
     * kind. Either argument may be null, since equals and hashCode handle null fields through
     * Objects.
     */
    WeatherTourItemDayPartsState(WxDayPartsForecast dayPartsForecast, WxAlertHeadlines alertHeadlines) {
        super(WeatherTourItem.DAY_PARTS);
        this.dayPartsForecast = dayPartsForecast;
        this.alertHeadlines = alertHeadlines;
    }

    /**
     * Reads in exactly the order writeToParcel writes: superclass data, then the forecast, then
     * the headlines. Swapping any step would misread the stream. Each readParcelable is given its
     * own type's class loader.
     */
    WeatherTourItemDayPartsState(Parcel in) {
        super(in);
        dayPartsForecast = in.readParcelable(WxDayPartsForecast.class.getClassLoader());
        alertHeadlines = in.readParcelable(WxAlertHeadlines.class.getClassLoader());
    }

    WxDayPartsForecast getDayPartsForecast() {
        return dayPartsForecast;
    }

    WxAlertHeadlines getAlertHeadlines() {
        return alertHeadlines;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass part goes first to match the Parcel constructor's read order.
        super.writeToParcel(dest, flags);
        dest.writeParcelable(dayPartsForecast, flags);
        dest.writeParcelable(alertHeadlines, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WeatherTourItemDayPartsState)) return false;
        // Two states are equal only if the base-class comparison also holds, not just the two
        // fields.
        if (!super.equals(o)) return false;
        WeatherTourItemDayPartsState state = (WeatherTourItemDayPartsState) o;
        return Objects.equals(dayPartsForecast, state.dayPartsForecast) &&
                Objects.equals(alertHeadlines, state.alertHeadlines);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), dayPartsForecast, alertHeadlines);
    }

    @Override
    public String toString() {
        return "WeatherTourItemDayPartsState{" +
                "dayPartsForecast=" + dayPartsForecast +
                ", alertHeadlines=" + alertHeadlines +
                "} " + super.toString();
    }

    /**
     * Android calls createFromParcel when unparcelling, which goes through the Parcel constructor,
     * and newArray for typed arrays.
     */
    public static final Parcelable.Creator<WeatherTourItemDayPartsState> CREATOR = new Parcelable.Creator<WeatherTourItemDayPartsState>() {
        @Override
        public WeatherTourItemDayPartsState createFromParcel(Parcel source) {
            return new WeatherTourItemDayPartsState(source);
        }

        @Override
        public WeatherTourItemDayPartsState[] newArray(int size) {
            return new WeatherTourItemDayPartsState[size];
        }
    };
}
