/*
 * Parcelable state of the SEVEN_DAY tour page: alert headlines and a daily forecast on top of the
 * base WeatherTourItemState. Its Parcel format is the base part first, then alerts, then forecast.
 * equality, hashing and text output all include the base level.
 */
package com.belronor.wxworks;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

class WeatherTourItemSevenDayState extends WeatherTourItemState {

    private WxAlertHeadlines alertHeadlines;
    private WxDailyForecast dailyForecast;

    WeatherTourItemSevenDayState(WxAlertHeadlines alertHeadlines,
                                 WxDailyForecast dailyForecast) {

        // Identifies this state to the base class as belonging to the SEVEN_DAY page.
        super(WeatherTourItem.SEVEN_DAY);

        this.alertHeadlines = alertHeadlines;
        this.dailyForecast = dailyForecast;
    }

    WeatherTourItemSevenDayState(Parcel in) {

        // Reads the base part first, then the two fields in the order writeToParcel writes them.
        super(in);

        this.alertHeadlines = in.readParcelable(WxAlertHeadlines.class.getClassLoader());
        this.dailyForecast = in.readParcelable(WxDailyForecast.class.getClassLoader());
    }

    WxAlertHeadlines getAlertHeadlines() {
        return this.alertHeadlines;
    }

    WxDailyForecast getDailyForecast() {
        return this.dailyForecast;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        // Alerts are written before the forecast; the Parcel constructor depends on this order.
        dest.writeParcelable(this.alertHeadlines, flags);
        dest.writeParcelable(this.dailyForecast, flags);
    }

    @Override
    public boolean equals(@Nullable Object o) {

        if (this == o) {
            return true;
        }

        if (!(o instanceof WeatherTourItemSevenDayState)) {
            return false;
        }

        // Two seven-day states are equal only if their base fields also match.
        if (!super.equals(o)) {
            return false;
        }

        final WeatherTourItemSevenDayState state = (WeatherTourItemSevenDayState) o;

        return Objects.equals(this.alertHeadlines, state.alertHeadlines)
               &&
               Objects.equals(this.dailyForecast, state.dailyForecast);
    }

    @Override
    public int hashCode() {
        // Mixes in super.hashCode() to stay consistent with equals, which checks the base as well.
        return Objects.hash(
                super.hashCode(),
                this.alertHeadlines,
                this.dailyForecast
        );
    }

    @NonNull
    @Override
    public String toString() {

        return "WeatherTourItemSevenDayState{"
               +
               "alertHeadlines=" + this.alertHeadlines
               +
               ", dailyForecast=" + this.dailyForecast
               +
               '}'
               +
               " "
               +
               super.toString();
    }

    /**
     * readParcelable locates this CREATOR from the class name that writeParcelable stored, so a
     * seven-day state comes back with its own type.
     */
    public static final Parcelable.Creator<WeatherTourItemSevenDayState> CREATOR =
            new Parcelable.Creator<WeatherTourItemSevenDayState>() {

                @Override
                public WeatherTourItemSevenDayState createFromParcel(Parcel in) {
                    return new WeatherTourItemSevenDayState(in);
                }

                @Override
                public WeatherTourItemSevenDayState[] newArray(int size) {
                    return new WeatherTourItemSevenDayState[size];
                }
            };
}
