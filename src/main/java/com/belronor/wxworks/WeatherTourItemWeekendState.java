/*
 * Holds the weekend slide's state, which is the base timing state with its item fixed to WEEKEND,
 * plus a day-part forecast, an hourly forecast and alert headlines. Parcelling writes the base
 * fields first and then the three forecasts in the order day parts, alerts, hourly. The Parcel
 * constructor reads them back in that same order, and CREATOR lets Android rebuild instances from
 * a Parcel. Equality combines the base comparison with all three forecasts.
 */
package com.belronor.wxworks;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

class WeatherTourItemWeekendState extends WeatherTourItemState {
    private WxDayPartsForecast dayPartsForecast;
    private WxHourlyForecast hourlyForecast;
    private WxAlertHeadlines alertHeadlines;

    WeatherTourItemWeekendState(WxDayPartsForecast dayPartsForecast, WxHourlyForecast hourlyForecast, WxAlertHeadlines alertHeadlines) {
        // Fixing the item here means the inherited progress math always uses WEEKEND's display
        // time.
        super(WeatherTourItem.WEEKEND);
        this.dayPartsForecast = dayPartsForecast;
        this.hourlyForecast = hourlyForecast;
        this.alertHeadlines = alertHeadlines;
    }

    //region Parcelable methods
    WeatherTourItemWeekendState(Parcel source) {
        super(source);
        // The order is day parts, alerts, hourly, which differs from the field order, but it must
        // match writeToParcel exactly or values would land in the wrong fields.
        dayPartsForecast = source.readParcelable(WxDayPartsForecast.class.getClassLoader());
        alertHeadlines = source.readParcelable(WxAlertHeadlines.class.getClassLoader());
        hourlyForecast = source.readParcelable(WxHourlyForecast.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(dayPartsForecast, flags);
        dest.writeParcelable(alertHeadlines, flags);
        dest.writeParcelable(hourlyForecast, flags);
    }

    public static final Parcelable.Creator<WeatherTourItemWeekendState> CREATOR = new Parcelable.Creator<WeatherTourItemWeekendState>() {
        public WeatherTourItemWeekendState createFromParcel(Parcel source) {
            return new WeatherTourItemWeekendState(source);
        }
        public WeatherTourItemWeekendState[] newArray(int size) {
            return new WeatherTourItemWeekendState[size];
        }
    };
    //endregion

    WxDayPartsForecast getDayPartsForecast() {
        return dayPartsForecast;
    }

    public WxHourlyForecast getHourlyForecast() {
        return hourlyForecast;
    }

    WxAlertHeadlines getAlertHeadlines() {
        return alertHeadlines;
    }

    //region Object methods
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The instanceof check lets the cast below succeed, while super.equals also compares
        // getClass(), so a subclass instance never equals this class.
        if (!(o instanceof  WeatherTourItemWeekendState)) return false;
        if (!super.equals(o)) return  false;
        WeatherTourItemWeekendState that = (WeatherTourItemWeekendState) o;
        return Objects.equals(dayPartsForecast, that.dayPartsForecast) &&
                Objects.equals(alertHeadlines, that.alertHeadlines) &&
                Objects.equals(hourlyForecast, that.hourlyForecast);
    }

    @Override
    public int hashCode() {
        // The hourly forecast is left out of the hash, which still agrees with equals: equal
        // objects share day parts and alerts, so they get equal hashes.
        return Objects.hash(super.hashCode(), dayPartsForecast, alertHeadlines);
    }

    @Override
    public String toString() {
        return "WeatherTourItemWeekendState{" +
                "dayPartsForecast=" + dayPartsForecast +
                "hourlyForecast=" + hourlyForecast +
                ", alertHeadlines=" + alertHeadlines +
                "} " + super.toString();
    }
    //endregion
}
