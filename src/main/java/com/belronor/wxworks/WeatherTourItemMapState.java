/*
 * Base-only state for the MAP page. It adds no fields, tags itself with WeatherTourItem.MAP and is
 * rebuilt from a Parcel through its CREATOR, which readParcelable finds from the recorded class.
 */
package com.belronor.wxworks;

import android.os.Parcel;
import android.os.Parcelable;

class WeatherTourItemMapState extends WeatherTourItemState {

    WeatherTourItemMapState() {
        super(WeatherTourItem.MAP);
    }

    WeatherTourItemMapState(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<WeatherTourItemMapState> CREATOR =
            new Parcelable.Creator<WeatherTourItemMapState>() {

                @Override
                public WeatherTourItemMapState createFromParcel(Parcel in) {
                    return new WeatherTourItemMapState(in);
                }

                @Override
                public WeatherTourItemMapState[] newArray(int size) {
                    return new WeatherTourItemMapState[size];
                }
            };
}
