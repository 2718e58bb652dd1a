/*
 * Holds a tour as three parallel lists (the items, a holder state per item and a background string
 * per item) plus a total expected duration, and moves them through a Parcel. The public
 * constructor copies the given lists into its own, so the caller's later edits don't reach the
 * tour, and sums each item's display time once; the parcel constructor reads back what
 * writeToParcel wrote, in the same order, taking the total as stored rather than recomputing it.
 */
package com.belronor.wxworks;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Immutable list of weather tour items, weather tour items states and backgrounds.
 */
class WeatherTour implements Parcelable {

    /**
     * Only each item's id goes into the parcel; the parcel constructor maps ids back with
     * valueOfID.
     */
    private final List<WeatherTourItem> weatherTour;
    private final List<WeatherTourItemHolder.State> weatherTourState;
    private final List<String> itemBackgrounds;
    private final long expectedDurationMillis;

    @SuppressWarnings("unchecked")
    private WeatherTour(Parcel in) {
        // Fields are read in writeToParcel's order: item count and ids, state count and states,
        // background count and strings, then the duration; any other order would take one list's
        // count or entries from another's data.
        weatherTour = new ArrayList<>();
        weatherTourState = new ArrayList<>();
        itemBackgrounds = new ArrayList<>();
        final int weatherTourSize;
        weatherTourSize = in.readInt();
        for (int i = 0; i < weatherTourSize; i++) {
            weatherTour.add(WeatherTourItem.valueOfID(in.readInt()));
        }
        final int weatherTourStateSize;
        weatherTourStateSize = in.readInt();
        for (int i = 0; i < weatherTourStateSize; i++) {
            weatherTourState.add(in.readParcelable(WeatherTourItemHolder.State.class.getClassLoader()));
        }
        final int itemBackgroundsSize;
        itemBackgroundsSize = in.readInt();
        for (int i = 0; i < itemBackgroundsSize; i++) {
            itemBackgrounds.add(in.readString());
        }
        expectedDurationMillis = in.readLong();
    }

    /**
     * Each argument is copied with addAll into a fresh list, so a null argument throws
     * NullPointerException, and nothing makes the three lists equal in length.
     */
    WeatherTour(List<WeatherTourItem> weatherTour, List<WeatherTourItemHolder.State> weatherTourState, List<String> itemBackgrounds) {
        this.weatherTour = new ArrayList<>();
        this.weatherTour.addAll(weatherTour);
        this.weatherTourState = new ArrayList<>();
        this.weatherTourState.addAll(weatherTourState);
        this.itemBackgrounds = new ArrayList<>();
        this.itemBackgrounds.addAll(itemBackgrounds);
        // The total is the sum over items, e.g. items shown for 8000 and 12000 ms give 20000; an
        // empty tour gives 0.
        long expectedDuration = 0;
        for (WeatherTourItem item : weatherTour) {
            expectedDuration += item.displayTimeMillis;
        }
        expectedDurationMillis = expectedDuration;
    }

    /**
     * Counts the items only; getItemStateAt and getItemBackgroundAt check against their own lists
     * and throw IndexOutOfBoundsException past them.
     */
    int size() {
        return weatherTour.size();
    }

    boolean isEmpty() {
        return weatherTour.isEmpty();
    }

    WeatherTourItem getItemAt(int index) {
        return weatherTour.get(index);
    }

    WeatherTourItemHolder.State getItemStateAt(int index) {
        return weatherTourState.get(index);
    }

    String getItemBackgroundAt(int index) {
        return itemBackgrounds.get(index);
    }

    long getExpectedDurationMillis() {
        return expectedDurationMillis;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(weatherTour.size());
        for (WeatherTourItem item : weatherTour) {
            dest.writeInt(item.id);
        }
        dest.writeInt(weatherTourState.size());
        for (WeatherTourItemHolder.State stateParcelable : weatherTourState) {
            dest.writeParcelable(stateParcelable, flags);
        }
        dest.writeInt(itemBackgrounds.size());
        for (String background : itemBackgrounds) {
            dest.writeString(background);
        }
        dest.writeLong(expectedDurationMillis);
    }

    public static final Parcelable.Creator<WeatherTour> CREATOR = new Creator<WeatherTour>() {
        @Override
        public WeatherTour createFromParcel(Parcel source) {
            return new WeatherTour(source);
        }

        @Override
        public WeatherTour[] newArray(int size) {
            return new WeatherTour[size];
        }
    };
}
