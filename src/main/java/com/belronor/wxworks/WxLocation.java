/*
 * Holds a place's coordinates and display name, which are fixed at construction. Two locations are
 * equal only when all three fields match. The parcel stores the fields in constructor order, so
 * the Parcel constructor can rebuild the location from it.
 */
package com.belronor.wxworks;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/** A place the weather is shown for: its coordinates and the name shown to the user. */
public class WxLocation implements Parcelable {
    private final double latitude;
    private final double longitude;
    private final String description;

    public WxLocation(double latitude, double longitude, String description) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.description = description;
    }

    protected WxLocation(Parcel in) {
        // Reads in the order writeToParcel writes: latitude, longitude, then description. Java
        // evaluates the arguments left to right, and this read order depends on that.
        this(in.readDouble(), in.readDouble(), in.readString());
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof WxLocation)) return false;
        WxLocation that = (WxLocation) o;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, unlike ==,
        // which keeps equals consistent with the boxed hashing in hashCode.
        return Double.compare(that.latitude, latitude) == 0
                && Double.compare(that.longitude, longitude) == 0
                && Objects.equals(description, that.description);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares.
        return Objects.hash(latitude, longitude, description);
    }

    @Override
    public String toString() {
        return "WxLocation{" + latitude + "," + longitude + " " + description + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(description);
    }

    public static final Creator<WxLocation> CREATOR = new Creator<WxLocation>() {
        @Override
        public WxLocation createFromParcel(Parcel in) {
            return new WxLocation(in);
        }

        @Override
        public WxLocation[] newArray(int size) {
            return new WxLocation[size];
        }
    };
}
