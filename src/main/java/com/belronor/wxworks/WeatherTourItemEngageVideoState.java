/*
 * Holds the video headline of an engage-video tour item so that it can be passed in a Parcel. The
 * headline constructor tags the item as ENGAGE_VIDEO. The Parcel constructor lets the superclass
 * read its fields first and then reads the headline, the same order in which writeToParcel writes
 * them. Equality and hashing combine the superclass state with the headline.
 */
package com.belronor.wxworks;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

class WeatherTourItemEngageVideoState extends WeatherTourItemState {

    private WxVideoHeadlineImpl headline;

    WeatherTourItemEngageVideoState(WxVideoHeadlineImpl headline) {
        super(WeatherTourItem.ENGAGE_VIDEO);
        this.headline = headline;
    }

    WeatherTourItemEngageVideoState(Parcel in) {
        super(in);
        // Must stay in step with writeToParcel: the superclass fields come first, then this one
        // parcelable.
        this.headline = in.readParcelable(WxHeadline.class.getClassLoader());
    }

    WxVideoHeadlineImpl getHeadline() {
        return headline;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(headline, flags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WeatherTourItemEngageVideoState)) return false;
        if (!super.equals(o)) return false;
        WeatherTourItemEngageVideoState that = (WeatherTourItemEngageVideoState) o;
        return Objects.equals(headline, that.headline);
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), headline);
    }

    @Override
    public String toString() {
        return "WeatherTourItemEngageVideoState{" +
                "headline=" + headline +
                "} " + super.toString();
    }

    /**
     * Parcelable needs this creator to rebuild instances, and it does so through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<WeatherTourItemEngageVideoState> CREATOR =
            new Parcelable.Creator<WeatherTourItemEngageVideoState>() {
                @Override
                public WeatherTourItemEngageVideoState createFromParcel(Parcel in) {
                    return new WeatherTourItemEngageVideoState(in);
                }

                @Override
                public WeatherTourItemEngageVideoState[] newArray(int size) {
                    return new WeatherTourItemEngageVideoState[size];
                }
            };
}
