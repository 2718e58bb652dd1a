/*
 * Parcelable state of the HOURLY tour page: alert headlines and an hourly forecast on top of the
 * base WeatherTourItemState. The base part is written and read first through super, then these two
 * fields in a fixed order. equals, hashCode and toString each combine both levels.
 */
package com.belronor.wxworks;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Objects;

class WeatherTourItemHourlyState extends WeatherTourItemState {

    private WxAlertHeadlines alertHeadlines;
    private WxHourlyForecast hourlyForecast;

    WeatherTourItemHourlyState(WxAlertHeadlines alertHeadlines,
                               WxHourlyForecast hourlyForecast) {

        // Identifies this state to the base class as belonging to the HOURLY page.
        super(WeatherTourItem.HOURLY);

        this.alertHeadlines = alertHeadlines;
        this.hourlyForecast = hourlyForecast;
    }

    WeatherTourItemHourlyState(Parcel in) {

        // super consumes the base fields first, matching writeToParcel. The two fields then
        // follow, alerts before forecast.
        super(in);

        this.alertHeadlines = in.readParcelable(WxAlertHeadlines.class.getClassLoader());
        this.hourlyForecast = in.readParcelable(WxHourlyForecast.class.getClassLoader());
    }

    WxAlertHeadlines getAlertHeadlines() {
        return this.alertHeadlines;
    }

    WxHourlyForecast getHourlyForecast() {
        return this.hourlyForecast;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        super.writeToParcel(dest, flags);

        // This order is the format the Parcel constructor reads back; changing one side alone
        // would swap the fields.
        dest.writeParcelable(this.alertHeadlines, flags);
        dest.writeParcelable(this.hourlyForecast, flags);
    }

    @Override
    public boolean equals(@Nullable Object o) {

        if (this == o) {
            return true;
        }

        if (!(o instanceof WeatherTourItemHourlyState)) {
            return false;
        }

        // The base fields must match before the two hourly fields are compared.
        if (!super.equals(o)) {
            return false;
        }

        final WeatherTourItemHourlyState state = (WeatherTourItemHourlyState) o;

        return Objects.equals(this.alertHeadlines, state.alertHeadlines)
               &&
               Objects.equals(this.hourlyForecast, state.hourlyForecast);
    }

    @Override
    public int hashCode() {
        // Includes super.hashCode() because equals also checks the base, so equal objects hash
        // alike.
        return Objects.hash(
                super.hashCode(),
                this.alertHeadlines,
                this.hourlyForecast
        );
    }

    @NonNull
    @Override
    public String toString() {

        return "WeatherTourItemHourlyState{"
               +
               "alertHeadlines=" + this.alertHeadlines
               +
               ", hourlyForecast=" + this.hourlyForecast
               +
               '}'
               +
               " "
               +
               super.toString();
    }

    /**
     * writeParcelable records the concrete class, so readParcelable in State finds this CREATOR
     * and rebuilds an hourly state, not a bare base one.
     */
    public static final Parcelable.Creator<WeatherTourItemHourlyState> CREATOR =
            new Parcelable.Creator<WeatherTourItemHourlyState>() {
                @Override
                public WeatherTourItemHourlyState createFromParcel(Parcel in) {
                    return new WeatherTourItemHourlyState(in);
                }

                @Override
                public WeatherTourItemHourlyState[] newArray(int size) {
                    return new WeatherTourItemHourlyState[size];
                }
            };
}
