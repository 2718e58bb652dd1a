/*
 * Tracks how long one tour item has been on screen and mirrors that time as a whole percentage,
 * and each setter recomputes the other value so the two stay in step. The item id, the visible
 * time and the progress go into a Parcel in that order, and subclasses append their own fields
 * after these. Equality and hashing cover the item and both values.
 */
package com.belronor.wxworks;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

abstract class WeatherTourItemState implements Parcelable {
    private static final String TAG = WeatherTourItemState.class.getSimpleName();
    private final WeatherTourItem item;

    private long timeVisibleMillis;
    private int progress;

    WeatherTourItemState(WeatherTourItem item) {
        this.item = item;
    }

    //region Parcelable
    WeatherTourItemState(Parcel source) {
        // The read order must match writeToParcel (id, visible time, progress); subclass
        // constructors then read their own fields after this constructor returns.
        item = WeatherTourItem.valueOfID(source.readInt());
        timeVisibleMillis = source.readLong();
        progress = source.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(item.id);
        dest.writeLong(timeVisibleMillis);
        dest.writeInt(progress);
    }
    //endregion

    WeatherTourItem getItem() {
        return item;
    }

    long getTimeVisibleMillis() {
        return timeVisibleMillis;
    }

    void setTimeVisibleMillis(long timeVisibleMillis) {
        ALog.d.tagFmt(TAG, "setTimeVisibleMillis :: timeVisibleMillis = %d", timeVisibleMillis);
        this.timeVisibleMillis = timeVisibleMillis;
        // Progress is the visible time as a percentage of the item's display time, truncated
        // toward zero: 2599 ms of a 10000 ms item gives 25.
        this.progress = (int) (((double) timeVisibleMillis / item.displayTimeMillis) * 100);
    }

    long getTimeLeftVisibleMillis() {
        // The result is not clamped, so a visible time past the display time gives a negative
        // value.
        return item.displayTimeMillis - timeVisibleMillis;
    }

    int getProgress() {
        return progress;
    }

    void setProgress(int progress) {
        ALog.d.tagFmt(TAG, "setProgress :: progress = %d", progress);
        this.progress = progress;

        // This is the inverse of setTimeVisibleMillis: 25 on a 10000 ms item gives 2500 ms. A
        // round trip loses precision, because 2599 ms becomes 25 and then 2500 ms.
        this.timeVisibleMillis = (long) (progress / 100.0 * item.displayTimeMillis);
    }

    void rewindToBeginning() {
        ALog.d.tagMsg(TAG, "rewindToBeginning");
        setTimeVisibleMillis(0);
    }

    void rewindToEnd() {
        ALog.d.tagMsg(TAG, "rewindToEnd");
        // Visible time equal to the full display time makes progress 100.
        setTimeVisibleMillis(item.displayTimeMillis);
    }

    //region Object methods
    @Override
    public String toString() {
        return "WeatherTourItemState{" +
                "item=" + item +
                ", timeVisibleMillis=" + timeVisibleMillis +
                ", progress=" + progress +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        WeatherTourItemState that = (WeatherTourItemState) o;
        return timeVisibleMillis == that.timeVisibleMillis &&
                progress == that.progress &&
                item == that.item;
    }

    @Override
    public int hashCode() {
        return Objects.hash(item, timeVisibleMillis, progress);
    }
    //endregion
}
