/*
 * Holds the alert headlines and current conditions captured for the current-conditions zone, and
 * carries them through an Android Parcel. The parcel constructor reads the base fields first, then
 * alerts, then conditions, in the same order writeToParcel writes them, so the two methods must
 * change together. equals, hashCode and toString combine the base class's result with these two
 * fields.
 */
package com.belronor.wxworks;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * {@link WeatherTourItemState} implementation for {@link WeatherTourItem#CURRENTS}
 */
class WeatherTourItemCurrentsState extends WeatherTourItemState {

    ////////////////////////////////////////////////////////////
    // Data members
    ////////////////////////////////////////////////////////////

    private WxAlertHeadlines alertHeadlines;
    private WxCurrentConditions currentConditions;

    ////////////////////////////////////////////////////////////
    // Constructor
    ////////////////////////////////////////////////////////////

    /**
     * Constructor
     *
     * @param alertHeadlines Weather {@link WxAlertHeadlines}
     * @param currentConditions Weather {@link WxCurrentConditions}
     */
    WeatherTourItemCurrentsState(final WxAlertHeadlines alertHeadlines,
                                 final WxCurrentConditions currentConditions) {
        // Ties this state to CURRENTS; either argument may be null, since CURRENTS.createState
        // passes whatever the fetched map held.
        super(WeatherTourItem.CURRENTS);
        this.alertHeadlines = alertHeadlines;
        this.currentConditions = currentConditions;
    }

    ////////////////////////////////////////////////////////////
    // Constructor intended for Parcelable
    ////////////////////////////////////////////////////////////

    /**
     * Constructor intended for Parcelable
     *
     * @param in The parcel to read current zone from.
     */
    WeatherTourItemCurrentsState(final Parcel in) {
        // The base fields must be consumed first, so that the next reads start where writeToParcel
        // wrote alertHeadlines.
        super(in);
        // Each read uses the class loader of the expected type; a null written by writeParcelable
        // is read back as null.
        alertHeadlines =
                in.readParcelable(WxAlertHeadlines.class.getClassLoader());
        currentConditions =
                in.readParcelable(WxCurrentConditions.class.getClassLoader());
    }

    ////////////////////////////////////////////////////////////
    // Getters
    ////////////////////////////////////////////////////////////

    /**
     * Getter of the alert headlines.
     *
     * @return a {@link WxAlertHeadlines} object,
     * null if none.
     */
    WxAlertHeadlines getAlertHeadlines() {
        // May be null, since alerts are optional for CURRENTS.
        return alertHeadlines;
    }

    /**
     * Getter of the current conditions.
     *
     * @return a {@link WxCurrentConditions} object,
     * null if none.
     */
    WxCurrentConditions getCurrentConditions() {
        return currentConditions;
    }

    ////////////////////////////////////////////////////////////
    // Parcelable implementation methods
    ////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public void writeToParcel(final Parcel out, final int flags) {
        // The base fields are written first, to mirror the read order in the parcel constructor.
        super.writeToParcel(out, flags);
        out.writeParcelable(alertHeadlines, flags);
        out.writeParcelable(currentConditions, flags);
    }

    /**
     * Parcelable requires a static CREATOR to rebuild this concrete type; it delegates to the
     * parcel constructor.
     */
    public static final Parcelable.Creator<WeatherTourItemCurrentsState> CREATOR =
            new Parcelable.Creator<WeatherTourItemCurrentsState>() {

                @Override
                public WeatherTourItemCurrentsState createFromParcel(final Parcel source) {
                    return new WeatherTourItemCurrentsState(source);
                }

                @Override
                public WeatherTourItemCurrentsState[] newArray(final int size) {
                    return new WeatherTourItemCurrentsState[size];
                }
            };

    ////////////////////////////////////////////////////////////
    // Object methods
    ////////////////////////////////////////////////////////////

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test also accepts subclasses, which then compare on these fields and the
        // base state.
        if (!(o instanceof WeatherTourItemCurrentsState)) {
            return false;
        }
        // Both sides must match on the base state before the fields are compared.
        if (!super.equals(o)) {
            return false;
        }

        final WeatherTourItemCurrentsState that = (WeatherTourItemCurrentsState) o;

        // Objects.equals treats two null fields as equal and a null against a non-null as unequal.
        return Objects.equals(alertHeadlines, that.alertHeadlines)
                && Objects.equals(currentConditions, that.currentConditions);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        // The hash mixes the base hash with both fields, so objects that are equal under equals
        // hash alike.
        return Objects.hash(super.hashCode(), alertHeadlines, currentConditions);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String toString() {
        // This class's fields are printed first, followed by the base class's own string.
        return "WeatherTourItemCurrentsState{"
                + "alertHeadlines="
                + alertHeadlines
                + ", currentConditions="
                + currentConditions
                + '}'
                + ' '
                + super.toString()
                ;
    }
}
