/*
 * Measures how long a weather tour and its items stay on screen. It listens on an EventBus for
 * start, finish, highlight and callout events, and keeps their timestamps, names, directions and
 * counts in plain fields. A tour start resets all state, a parent item start resets the item and
 * child fields, and a child item start resets only the child fields. Finish events name no item,
 * so the showingChildItem flag routes each one to the child or to the parent. getItemInfo and
 * getWeatherTourInfo turn the fields into immutable snapshots, and State copies them into a Parcel
 * so a saved tracker can be restored later.
 */
package com.belronor.wxworks;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressWarnings("WeakerAccess")
public class WeatherTourEventsTracker {

    /**
     * Log tag passed to every ALog call in this class; it equals the simple class name.
     */
    private static final String TAG = WeatherTourEventsTracker.class.getSimpleName();

    /**
     * Identifies weather tour item entering / leaving the view in the backward direction.
     */
    static final String ITEM_ENTER_EXIT_DIRECTION_BACKWARD = "backward";

    /**
     * Identifies weather tour item entering / leaving the view in the forward direction.
     */
    static final String ITEM_ENTER_EXIT_DIRECTION_FORWARD = "forward";

    /**
     * Marker annotation for the String parameters and getters that should hold one of the two
     * direction constants above. It has no members, and nothing in the shown code checks the
     * value, so any string, including null, passes through unchanged.
     */
    @interface ItemEnterExitDirection {}

    /**
     * Contains all info about a weather tour item's visualization parameters we might be interested in.
     */
    static class ItemInfo {
        /**
         * Name taken from the item's name() at start, or null when no matching start event arrived
         * after the last purge.
         */
        final String itemName;
        /**
         * Enter direction comes from the start event and exit direction from the finish event;
         * either one is null if that event was not received since the last purge.
         */
        final String enterDirection;
        final String exitDirection;

        /**
         * Planned display time, copied from the item's displayTimeMillis when its start event was
         * built.
         */
        final long expectedViewTimeMillis;
        /**
         * Measured time on screen. It is the finish timestamp minus the start timestamp, and for a
         * parent item the child's own on-screen span is also subtracted, so time spent on a child
         * is not counted twice.
         */
        final long elapsedViewTimeMillis;

        /**
         * Reads either the child fields or the parent fields of the tracker once, at construction.
         * All fields are final, so later events handled by the tracker never change an existing
         * snapshot.
         */
        private ItemInfo(WeatherTourEventsTracker tracker, boolean forChildItem) {
            if (forChildItem) {
                this.itemName = tracker.childItemName;
                this.enterDirection = tracker.childItemEnterDirection;
                this.exitDirection = tracker.childItemExitDirection;

                this.expectedViewTimeMillis = tracker.childItemExpectedTimeMillis;
                // For a child, elapsed is its own finish minus start; when both timestamps have
                // been purged to zero the result is 0.
                this.elapsedViewTimeMillis = tracker.childItemFinishedTimestampMillis - tracker.childItemStartedTimestampMillis;
            } else {
                this.itemName = tracker.itemName;
                this.enterDirection = tracker.itemEnterDirection;
                this.exitDirection = tracker.itemExitDirection;

                this.expectedViewTimeMillis = tracker.itemExpectedTimeMillis;
                // Example: parent started at 1000 and finished at 9000, child shown from 3000 to
                // 5000, so elapsed = 8000 - 2000 = 6000. With no child since the last purge both
                // child timestamps are 0 and nothing is subtracted. Only the most recent child's
                // span is kept, because every child start purges the previous child's fields.
                this.elapsedViewTimeMillis =
                        tracker.itemFinishedTimestampMillis - tracker.itemStartedTimestampMillis
                        - (tracker.childItemFinishedTimestampMillis - tracker.childItemStartedTimestampMillis);
            }
        }

        /**
         * Two snapshots are equal when every field matches; names and directions may be null and
         * are compared with Objects.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof ItemInfo)) return false;
            ItemInfo itemInfo = (ItemInfo) o;
            return expectedViewTimeMillis == itemInfo.expectedViewTimeMillis &&
                    elapsedViewTimeMillis == itemInfo.elapsedViewTimeMillis &&
                    Objects.equals(itemName, itemInfo.itemName) &&
                    Objects.equals(enterDirection, itemInfo.enterDirection) &&
                    Objects.equals(exitDirection, itemInfo.exitDirection);
        }

        @Override
        public int hashCode() {
            // Hashes exactly the fields equals compares, so equal snapshots share a hash code.
            return Objects.hash(itemName, enterDirection, exitDirection, expectedViewTimeMillis, elapsedViewTimeMillis);
        }

        @Override
        public String toString() {
            // This text is what the debug log in getItemInfo prints.
            return "ItemInfo{" +
                    "itemName='" + itemName + '\'' +
                    ", enterDirection='" + enterDirection + '\'' +
                    ", exitDirection='" + exitDirection + '\'' +
                    ", expectedViewTimeMillis=" + expectedViewTimeMillis +
                    ", elapsedViewTimeMillis=" + elapsedViewTimeMillis +
                    '}';
        }
    }

    /**
     * Contains all info about the tour's visualization parameters we might be interested in.
     */
    static class WeatherTourInfo {
        /**
         * Planned total tour length from the start event; 0 before any start has been handled,
         * since the purge and the field defaults are both 0.
         */
        final long expectedTimeMillis;
        /**
         * Wall-clock span of the tour, taken from the creation timestamps of the start and finish
         * events.
         */
        final long elapsedTimeMillis;

        /**
         * Sum of the latest highlighted count per item, not the number of highlight events
         * received.
         */
        final int weatherEventsShownCount;
        /**
         * Sum of callouts shown over all items, where each callout event added one.
         */
        final int weatherEventsTappedCount;

        /**
         * Reads the tracker once; the sums cover whatever the maps hold at this moment, so calling
         * it mid-tour gives partial totals.
         */
        private WeatherTourInfo(WeatherTourEventsTracker tracker) {
            this.expectedTimeMillis = tracker.weatherTourExpectedTimeMillis;
            // A tour that never started (its data failed to load) took no time.
            this.elapsedTimeMillis = tracker.weatherTourStartedTimestampMillis == 0 ? 0
                    : tracker.weatherTourFinishedTimestampMillis - tracker.weatherTourStartedTimestampMillis;

            // Example: highlight counts {A=3, B=2} sum to 5; an empty map leaves the sum at 0.
            int shownSum = 0;
            for (Integer cnt : tracker.weatherEventsShownCount.values()) shownSum += cnt;
            this.weatherEventsShownCount = shownSum;

            // Example: two callouts on one item and one on another sum to 3.
            int tappedSum = 0;
            for (Integer cnt : tracker.weatherEventsTappedCount.values()) tappedSum += cnt;
            this.weatherEventsTappedCount = tappedSum;
        }

        /**
         * Uses getClass rather than instanceof, so only exact WeatherTourInfo instances can
         * compare equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            WeatherTourInfo that = (WeatherTourInfo) o;
            return expectedTimeMillis == that.expectedTimeMillis &&
                    elapsedTimeMillis == that.elapsedTimeMillis &&
                    weatherEventsShownCount == that.weatherEventsShownCount &&
                    weatherEventsTappedCount == that.weatherEventsTappedCount;
        }

        @Override
        public int hashCode() {
            return Objects.hash(expectedTimeMillis, elapsedTimeMillis, weatherEventsShownCount, weatherEventsTappedCount);
        }

        @Override
        public String toString() {
            return "WeatherTourInfo{" +
                    "expectedTimeMillis=" + expectedTimeMillis +
                    ", elapsedTimeMillis=" + elapsedTimeMillis +
                    ", weatherEventsShownCount=" + weatherEventsShownCount +
                    ", weatherEventsTappedCount=" + weatherEventsTappedCount +
                    '}';
        }
    }

    /**
     * Base for the tour and item lifecycle events. Each one captures System.currentTimeMillis when
     * it is constructed, so the tracker measures spans between event creation times, not between
     * delivery times.
     */
    abstract static class BasicWeatherTourEvent {
        private final long timestampCreatedMillis;

        BasicWeatherTourEvent() {
            this.timestampCreatedMillis = System.currentTimeMillis();
        }

        long getTimestampCreatedMillis() {
            return this.timestampCreatedMillis;
        }

        /**
         * Two base events are equal only when created in the same millisecond; subclasses add
         * their own fields on top through super.equals.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof BasicWeatherTourEvent)) return false;
            BasicWeatherTourEvent that = (BasicWeatherTourEvent) o;
            return timestampCreatedMillis == that.timestampCreatedMillis;
        }

        @Override
        public int hashCode() {
            return Objects.hash(timestampCreatedMillis);
        }

        @Override
        public String toString() {
            return "BasicWeatherTourEvent{" +
                    "timestampCreatedMillis=" + timestampCreatedMillis +
                    '}';
        }
    }

    /**
     * Posted when a tour begins; its handler purges all earlier state before recording this event.
     */
    static class WeatherTourStartedEvent extends BasicWeatherTourEvent {
        private final long weatherTourExpectedTimeMillis;

        /**
         * The expected time is stored as given; zero or negative values are not rejected here.
         */
        WeatherTourStartedEvent(long weatherTourExpectedTimeMillis) {
            this.weatherTourExpectedTimeMillis = weatherTourExpectedTimeMillis;
        }

        long getWeatherTourExpectedTimeMillis() {
            return this.weatherTourExpectedTimeMillis;
        }

        /**
         * Requires both the same expected time and, through super.equals, the same creation
         * millisecond.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof WeatherTourStartedEvent)) return false;
            if (!super.equals(o)) return false;
            WeatherTourStartedEvent that = (WeatherTourStartedEvent) o;
            return weatherTourExpectedTimeMillis == that.weatherTourExpectedTimeMillis;
        }

        @Override
        public int hashCode() {
            // Folds in the base hash so the timestamp takes part, matching what equals compares.
            return Objects.hash(super.hashCode(), weatherTourExpectedTimeMillis);
        }

        @Override
        public String toString() {
            return "WeatherTourStartedEvent{" +
                    "weatherTourExpectedTimeMillis=" + weatherTourExpectedTimeMillis +
                    "} " + super.toString();
        }
    }

    /**
     * Carries only its creation time, which the handler stores as the tour's finish timestamp.
     */
    static class WeatherTourFinishedEvent extends BasicWeatherTourEvent {}

    /**
     * Posted when a parent or child item appears; isChildItem selects which set of tracker fields
     * the handler fills.
     */
    static class WeatherTourItemStartedEvent extends BasicWeatherTourEvent {
        private long itemExpectedDurationMillis;
        private boolean isChildItem;
        private String itemName;
        private String enterDirection;

        /**
         * Copies the item's displayTimeMillis and name() at construction, so the event keeps the
         * values from that moment; the direction is stored as given.
         */
        WeatherTourItemStartedEvent(WeatherTourItem item, boolean isChildItem, @ItemEnterExitDirection String enterDirection) {
            this.itemExpectedDurationMillis = item.displayTimeMillis;
            this.isChildItem = isChildItem;
            this.itemName = item.name();
            this.enterDirection = enterDirection;
        }

        long getItemExpectedDurationMillis() {
            return this.itemExpectedDurationMillis;
        }

        boolean isChildItem() {
            return this.isChildItem;
        }

        String getItemName() {
            return this.itemName;
        }

        @ItemEnterExitDirection
        String getEnterDirection() {
            return this.enterDirection;
        }

        /**
         * Compares all four fields plus the creation time; name and direction may be null.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof WeatherTourItemStartedEvent)) return false;
            if (!super.equals(o)) return false;
            WeatherTourItemStartedEvent that = (WeatherTourItemStartedEvent) o;
            return itemExpectedDurationMillis == that.itemExpectedDurationMillis &&
                    isChildItem == that.isChildItem &&
                    Objects.equals(itemName, that.itemName) &&
                    Objects.equals(enterDirection, that.enterDirection);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), itemExpectedDurationMillis, isChildItem, itemName, enterDirection);
        }

        @Override
        public String toString() {
            return "WeatherTourItemStartedEvent{" +
                    "itemExpectedDurationMillis=" + itemExpectedDurationMillis +
                    ", isChildItem=" + isChildItem +
                    ", itemName='" + itemName + '\'' +
                    ", enterDirection='" + enterDirection + '\'' +
                    "} " + super.toString();
        }
    }

    /**
     * Posted when the current item leaves the screen. It names no item, so the tracker decides
     * from showingChildItem whether it closes the child or the parent.
     */
    static class WeatherTourItemFinishedEvent extends BasicWeatherTourEvent {
        private String exitDirection;

        WeatherTourItemFinishedEvent(@ItemEnterExitDirection String exitDirection) {
            this.exitDirection = exitDirection;
        }

        @ItemEnterExitDirection
        String getExitDirection() {
            return this.exitDirection;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof WeatherTourItemFinishedEvent)) return false;
            if (!super.equals(o)) return false;
            WeatherTourItemFinishedEvent that = (WeatherTourItemFinishedEvent) o;
            return Objects.equals(exitDirection, that.exitDirection);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), exitDirection);
        }

        @Override
        public String toString() {
            return "WeatherTourItemFinishedEvent{" +
                    "exitDirection='" + exitDirection + '\'' +
                    "} " + super.toString();
        }
    }

    /**
     * Reports the current number of highlighted weather events for one item. It has no creation
     * timestamp, and the tracker stores its count as a replacement, not an increment.
     */
    static class WeatherTourWeatherEventsHighlightedEvent {
        private final WeatherTourItem item;
        private final int count;

        WeatherTourWeatherEventsHighlightedEvent(WeatherTourItem item, int count) {
            this.item = item;
            this.count = count;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            WeatherTourWeatherEventsHighlightedEvent that = (WeatherTourWeatherEventsHighlightedEvent) o;
            // Items are compared by reference with ==, so two events holding distinct item objects
            // are never equal here.
            return count == that.count &&
                    item == that.item;
        }

        @Override
        public int hashCode() {
            return Objects.hash(item, count);
        }

        @Override
        public String toString() {
            return "WeatherTourWeatherEventsHighlightedEvent{" +
                    "item=" + item +
                    ", count=" + count +
                    '}';
        }
    }

    /**
     * Sent each time a callout for an item is shown; the tracker adds one to that item's tapped
     * count for each such event.
     */
    static class WeatherTourWeatherEventCalloutShownEvent {
        private final WeatherTourItem item;

        WeatherTourWeatherEventCalloutShownEvent(WeatherTourItem item) {
            this.item = item;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            WeatherTourWeatherEventCalloutShownEvent that = (WeatherTourWeatherEventCalloutShownEvent) o;
            return item == that.item;
        }

        @Override
        public int hashCode() {
            return Objects.hash(item);
        }

        @Override
        public String toString() {
            return "WeatherTourWeatherEventCalloutShownEvent{" +
                    "item=" + item +
                    '}';
        }
    }

    /**
     * Parcelable copy of every tracker field, used to carry state across a save and restore. The
     * Parcel layout is simply the write order in writeToParcel, and the Parcel constructor must
     * read the same fields in exactly the same order and types.
     */
    private static class State implements Parcelable {
        private long weatherTourStartedTimestampMillis;
        private long weatherTourFinishedTimestampMillis;
        private long weatherTourExpectedTimeMillis;

        private long itemStartedTimestampMillis;
        private long itemFinishedTimestampMillis;
        private long itemExpectedTimeMillis;
        private String itemName;
        private String itemEnterDirection;
        private String itemExitDirection;

        private boolean showingChildItem;
        private long childItemStartedTimestampMillis;
        private long childItemFinishedTimestampMillis;
        private long childItemExpectedTimeMillis;
        private String childItemName;
        private String childItemEnterDirection;
        private String childItemExitDirection;

        /**
         * These are separate HashMaps filled with putAll, so events handled after a save do not
         * reach the snapshot; keys and Integer values are shared rather than cloned.
         */
        private final Map<WeatherTourItem, Integer> weatherEventsShownCount = new HashMap<>();
        private final Map<WeatherTourItem, Integer> weatherEventsTappedCount = new HashMap<>();

        /**
         * Copies every tracker field one by one; shared String references cannot be changed later
         * because String is immutable.
         */
        private State(WeatherTourEventsTracker tracker) {
            this.weatherTourStartedTimestampMillis = tracker.weatherTourStartedTimestampMillis;
            this.weatherTourFinishedTimestampMillis = tracker.weatherTourFinishedTimestampMillis;
            this.weatherTourExpectedTimeMillis = tracker.weatherTourExpectedTimeMillis;

            this.itemStartedTimestampMillis = tracker.itemStartedTimestampMillis;
            this.itemFinishedTimestampMillis = tracker.itemFinishedTimestampMillis;
            this.itemExpectedTimeMillis = tracker.itemExpectedTimeMillis;
            this.itemName = tracker.itemName;
            this.itemEnterDirection = tracker.itemEnterDirection;
            this.itemExitDirection = tracker.itemExitDirection;

            this.showingChildItem = tracker.showingChildItem;
            this.childItemStartedTimestampMillis = tracker.childItemStartedTimestampMillis;
            this.childItemFinishedTimestampMillis = tracker.childItemFinishedTimestampMillis;
            this.childItemExpectedTimeMillis = tracker.childItemExpectedTimeMillis;
            this.childItemName = tracker.childItemName;
            this.childItemEnterDirection = tracker.childItemEnterDirection;
            this.childItemExitDirection = tracker.childItemExitDirection;

            this.weatherEventsShownCount.putAll(tracker.weatherEventsShownCount);
            this.weatherEventsTappedCount.putAll(tracker.weatherEventsTappedCount);
        }

        /**
         * Reads fields in the order writeToParcel wrote them. Adding, removing or reordering a
         * field in only one of the two methods shifts every later read.
         */
        private State(Parcel in) {
            this.weatherTourStartedTimestampMillis = in.readLong();
            this.weatherTourFinishedTimestampMillis = in.readLong();
            this.weatherTourExpectedTimeMillis = in.readLong();

            this.itemStartedTimestampMillis = in.readLong();
            this.itemFinishedTimestampMillis = in.readLong();
            this.itemExpectedTimeMillis = in.readLong();
            this.itemName = in.readString();
            this.itemEnterDirection = in.readString();
            this.itemExitDirection = in.readString();

            // The boolean was written as an int, 1 for true and 0 for false.
            this.showingChildItem = in.readInt() == 1;
            this.childItemStartedTimestampMillis = in.readLong();
            this.childItemFinishedTimestampMillis = in.readLong();
            this.childItemExpectedTimeMillis = in.readLong();
            this.childItemName = in.readString();
            this.childItemEnterDirection = in.readString();
            this.childItemExitDirection = in.readString();

            // Each map arrives as a size followed by that many id and count pairs; a size of 0
            // leaves the map empty.
            int mapsSize = in.readInt();
            for (int i = 0; i < mapsSize; ++i) {
                // Java evaluates arguments left to right, so the id is read before its count,
                // matching the write order, and valueOfID turns each id back into an item.
                this.weatherEventsShownCount.put(WeatherTourItem.valueOfID(in.readInt()), in.readInt());
            }
            // The shown map is fully read before the tapped map's size, matching the writer.
            mapsSize = in.readInt();
            for (int i = 0; i < mapsSize; ++i) {
                this.weatherEventsTappedCount.put(WeatherTourItem.valueOfID(in.readInt()), in.readInt());
            }
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so no special contents are flagged.
            return 0;
        }

        /**
         * Writes tour fields, then item fields, then child fields, then the shown map, then the
         * tapped map; the Parcel constructor depends on this exact sequence.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.weatherTourStartedTimestampMillis);
            dest.writeLong(this.weatherTourFinishedTimestampMillis);
            dest.writeLong(this.weatherTourExpectedTimeMillis);

            dest.writeLong(this.itemStartedTimestampMillis);
            dest.writeLong(this.itemFinishedTimestampMillis);
            dest.writeLong(this.itemExpectedTimeMillis);
            dest.writeString(this.itemName);
            dest.writeString(this.itemEnterDirection);
            dest.writeString(this.itemExitDirection);

            // Stored as 1 or 0 to match the reader's readInt() == 1 test.
            dest.writeInt(this.showingChildItem ? 1 : 0);
            dest.writeLong(this.childItemStartedTimestampMillis);
            dest.writeLong(this.childItemFinishedTimestampMillis);
            dest.writeLong(this.childItemExpectedTimeMillis);
            dest.writeString(this.childItemName);
            dest.writeString(this.childItemEnterDirection);
            dest.writeString(this.childItemExitDirection);

            // Each map is written as its size, then one id and one count per entry. HashMap
            // iteration order does not matter because the reader rebuilds a map.
            int mapsSize = this.weatherEventsShownCount.size();
            dest.writeInt(mapsSize);
            for (Map.Entry<WeatherTourItem, Integer> entry : this.weatherEventsShownCount.entrySet()) {
                // Items are stored by their int id rather than as objects, so restoring relies on
                // WeatherTourItem.valueOfID mapping each id back.
                dest.writeInt(entry.getKey().id);
                dest.writeInt(entry.getValue());
            }
            mapsSize = this.weatherEventsTappedCount.size();
            dest.writeInt(mapsSize);
            for (Map.Entry<WeatherTourItem, Integer> entry : this.weatherEventsTappedCount.entrySet()) {
                dest.writeInt(entry.getKey().id);
                dest.writeInt(entry.getValue());
            }
        }

        /**
         * Compares every field, including both maps by content, so a State read back from a Parcel
         * can be checked against the one that was written.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            State state = (State) o;
            return weatherTourStartedTimestampMillis == state.weatherTourStartedTimestampMillis &&
                    weatherTourFinishedTimestampMillis == state.weatherTourFinishedTimestampMillis &&
                    weatherTourExpectedTimeMillis == state.weatherTourExpectedTimeMillis &&
                    itemStartedTimestampMillis == state.itemStartedTimestampMillis &&
                    itemFinishedTimestampMillis == state.itemFinishedTimestampMillis &&
                    itemExpectedTimeMillis == state.itemExpectedTimeMillis &&
                    showingChildItem == state.showingChildItem &&
                    childItemStartedTimestampMillis == state.childItemStartedTimestampMillis &&
                    childItemFinishedTimestampMillis == state.childItemFinishedTimestampMillis &&
                    childItemExpectedTimeMillis == state.childItemExpectedTimeMillis &&
                    Objects.equals(itemName, state.itemName) &&
                    Objects.equals(itemEnterDirection, state.itemEnterDirection) &&
                    Objects.equals(itemExitDirection, state.itemExitDirection) &&
                    Objects.equals(childItemName, state.childItemName) &&
                    Objects.equals(childItemEnterDirection, state.childItemEnterDirection) &&
                    Objects.equals(childItemExitDirection, state.childItemExitDirection) &&
                    Objects.equals(weatherEventsShownCount, state.weatherEventsShownCount) &&
                    Objects.equals(weatherEventsTappedCount, state.weatherEventsTappedCount);
        }

        @Override
        public int hashCode() {
            return Objects.hash(weatherTourStartedTimestampMillis, weatherTourFinishedTimestampMillis, weatherTourExpectedTimeMillis, itemStartedTimestampMillis, itemFinishedTimestampMillis, itemExpectedTimeMillis, itemName, itemEnterDirection, itemExitDirection, showingChildItem, childItemStartedTimestampMillis, childItemFinishedTimestampMillis, childItemExpectedTimeMillis, childItemName, childItemEnterDirection, childItemExitDirection, weatherEventsShownCount, weatherEventsTappedCount);
        }

        @Override
        public String toString() {
            return "State{" +
                    "weatherTourStartedTimestampMillis=" + weatherTourStartedTimestampMillis +
                    ", weatherTourFinishedTimestampMillis=" + weatherTourFinishedTimestampMillis +
                    ", weatherTourExpectedTimeMillis=" + weatherTourExpectedTimeMillis +
                    ", itemStartedTimestampMillis=" + itemStartedTimestampMillis +
                    ", itemFinishedTimestampMillis=" + itemFinishedTimestampMillis +
                    ", itemExpectedTimeMillis=" + itemExpectedTimeMillis +
                    ", itemName='" + itemName + '\'' +
                    ", itemEnterDirection='" + itemEnterDirection + '\'' +
                    ", itemExitDirection='" + itemExitDirection + '\'' +
                    ", showingChildItem=" + showingChildItem +
                    ", childItemStartedTimestampMillis=" + childItemStartedTimestampMillis +
                    ", childItemFinishedTimestampMillis=" + childItemFinishedTimestampMillis +
                    ", childItemExpectedTimeMillis=" + childItemExpectedTimeMillis +
                    ", childItemName='" + childItemName + '\'' +
                    ", childItemEnterDirection='" + childItemEnterDirection + '\'' +
                    ", childItemExitDirection='" + childItemExitDirection + '\'' +
                    ", weatherEventsShownCount=" + weatherEventsShownCount +
                    ", weatherEventsTappedCount=" + weatherEventsTappedCount +
                    '}';
        }

        /**
         * Android rebuilds State from a Parcel through this public static CREATOR field, as the
         * Parcelable convention requires.
         */
        public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
            @Override
            public State createFromParcel(Parcel source) {
                return new State(source);
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };
    }

    // Weather tour state
    private long weatherTourStartedTimestampMillis;
    /**
     * Tour finish time; 0 until a finish event arrives after the latest start.
     */
    private long weatherTourFinishedTimestampMillis;
    /**
     * Planned tour length from the latest start event.
     */
    private long weatherTourExpectedTimeMillis;

    // Item info
    private long itemStartedTimestampMillis;
    /**
     * Parent item finish time; it stays 0 until that item's finish event, since every parent start
     * purges it.
     */
    private long itemFinishedTimestampMillis;
    private long itemExpectedTimeMillis;
    /**
     * Name, enter direction and exit direction of the current parent item; each is null after a
     * purge until the matching event sets it.
     */
    private String itemName;
    private String itemEnterDirection;
    private String itemExitDirection;

    // Child item info
    private boolean showingChildItem;
    /**
     * The child fields mirror the parent ones, but they are cleared on every child start, every
     * parent start and every tour start.
     */
    private long childItemStartedTimestampMillis;
    private long childItemFinishedTimestampMillis;
    private long childItemExpectedTimeMillis;
    private String childItemName;
    private String childItemEnterDirection;
    private String childItemExitDirection;

    /**
     * Latest highlighted count per item, replaced on each highlight event.
     */
    private final Map<WeatherTourItem, Integer> weatherEventsShownCount = new HashMap<>();
    /**
     * Number of callouts shown per item, raised by one on each callout event.
     */
    private final Map<WeatherTourItem, Integer> weatherEventsTappedCount = new HashMap<>();

    /**
     * Listens to the start of the weather tour and captures the start moment
     * as well as expected total weather tour time.
     *
     * @param event weather tour started actual event
     */
    @Subscribe
    public void onWeatherTourStartedEvent(WeatherTourStartedEvent event) {
        ALog.d.tagFmt(TAG, "onWeatherTourStartedEvent :: event = %s", event);

        // The purge must come before the assignments below. It zeroes the tour fields, clears both
        // count maps and cascades through purgeItemState to the child fields, so assigning first
        // would erase the new start.
        purgeWeatherTourState();

        // Uses the event's creation time rather than the handling time, so delay on the bus does
        // not change the measured span.
        this.weatherTourStartedTimestampMillis = event.getTimestampCreatedMillis();
        this.weatherTourExpectedTimeMillis = event.getWeatherTourExpectedTimeMillis();
    }

    /**
     * Listens to the finish of the weather tour and captures the finish moment.
     *
     * @param event weather tour finished actual event
     */
    @Subscribe
    public void onWeatherTourFinishedEvent(WeatherTourFinishedEvent event) {
        ALog.d.tagFmt(TAG, "onWeatherTourFinishedEvent :: event = %s", event);

        // Only the time is recorded. Counts and item fields stay in place, so both info getters
        // can still read them after the tour ends, and a second finish event overwrites the first.
        this.weatherTourFinishedTimestampMillis = event.getTimestampCreatedMillis();
    }

    /**
     * Listens to the start of a weather tour item and captures the start moment and its expected display time.
     *
     * <p>Handles child items separately from their parent item.</p>
     *
     * @param event weather tour item started actual event
     */
    @Subscribe
    public void onWeatherTourItemStartedEvent(WeatherTourItemStartedEvent event) {
        ALog.d.tagFmt(TAG, "onWeatherTourItemStartedEvent :: event = %s", event);

        // A child start resets only the child fields and leaves the parent's running timing
        // intact; a parent start resets the parent and, through purgeItemState, the child as well.
        if (event.isChildItem()) {
            purgeChildItemState();

            // Sets the flag so the next finish event is attributed to this child.
            this.showingChildItem = true;
            this.childItemStartedTimestampMillis = event.getTimestampCreatedMillis();
            this.childItemExpectedTimeMillis = event.getItemExpectedDurationMillis();
            this.childItemName = event.getItemName();
            this.childItemEnterDirection = event.getEnterDirection();
        } else {
            purgeItemState();

            this.itemStartedTimestampMillis = event.getTimestampCreatedMillis();
            this.itemExpectedTimeMillis = event.getItemExpectedDurationMillis();
            this.itemName = event.getItemName();
            this.itemEnterDirection = event.getEnterDirection();
        }
    }

    /**
     * Listens to the finish of a weather tour item and captures the finish moment.
     *
     * <p>Handles child items separately from their parent item.</p>
     *
     * @param event weather tour item finished actual event
     */
    @Subscribe
    public void onWeatherTourItemFinishedEvent(WeatherTourItemFinishedEvent event) {
        ALog.d.tagFmt(TAG, "onWeatherTourItemFinishedEvent :: event = %s, showingChildItem = %b",
                event, showingChildItem);

        // Finish events are matched to items by order. While a child is showing, the next finish
        // belongs to the child, so a child must finish before its parent does.
        if (showingChildItem) {
            this.childItemFinishedTimestampMillis = event.getTimestampCreatedMillis();
            this.childItemExitDirection = event.getExitDirection();

            // the child item is done, so the next finish event belongs to the parent item
            this.showingChildItem = false;
        } else {
            // With no child showing, every finish lands here, and a repeated finish overwrites the
            // earlier time and direction.
            this.itemFinishedTimestampMillis = event.getTimestampCreatedMillis();
            this.itemExitDirection = event.getExitDirection();
        }
    }

    /**
     * Listens to the changes in number of weather events highlighted for a weather tour item.
     *
     * @param event `show weather events` event
     */
    @Subscribe
    public void onWeatherTourWeatherEventsHighlightedEvent(WeatherTourWeatherEventsHighlightedEvent event) {
        ALog.d.tagFmt(TAG, "onWeatherTourWeatherEventsHighlightedEvent :: event = %s", event);

        // put replaces any earlier value, so the map keeps the latest count per item. For example,
        // counts 3 and then 5 for the same item leave 5, not 8.
        this.weatherEventsShownCount.put(event.item, event.count);
    }

    /**
     * Listens to a weather event callout being shown and counts it as tapped for the item.
     *
     * @param event weather event callout shown event
     */
    @Subscribe
    public void onWeatherTourWeatherEventCalloutShownEvent(WeatherTourWeatherEventCalloutShownEvent event) {
        ALog.d.tagFmt(TAG, "onWeatherTourWeatherEventCalloutShownEvent :: event = %s", event);

        // A missing entry reads as null and starts at 1; otherwise the stored count grows by one,
        // giving 1, 2, 3 after three events.
        final Integer timesTapped = this.weatherEventsTappedCount.get(event.item);
        this.weatherEventsTappedCount.put(event.item,
                timesTapped == null ? 1 : timesTapped + 1);
    }

    /**
     * Gathers some info about a single weather tour item,
     * like how long we showed the item to the user,
     * which item, etc.
     *
     * @param forChildItem true if we're interested in the child item info, false for regular item
     * @return single weather tour item info collected at the most up-to-date moment
     */
    ItemInfo getItemInfo(boolean forChildItem) {
        // Each call builds a fresh snapshot from the fields at that moment and leaves the tracker
        // unchanged.
        final ItemInfo itemInfo = new ItemInfo(this, forChildItem);
        ALog.d.tagFmt(TAG, "getItemInfo :: child = %b, itemInfo = %s", forChildItem, itemInfo);
        return itemInfo;
    }

    /**
     * Gathers some info about the whole weather tour,
     * like how long we showed it to the user,
     * how many weather events we showed, etc.
     *
     * @return weather tour info as of now
     */
    WeatherTourInfo getWeatherTourInfo() {
        // Has no side effects; the tour counts stay in the tracker until the next tour start
        // purges them.
        return new WeatherTourInfo(this);
    }

    /**
     * Starts listening to the weather tour events via given event bus.
     *
     * @param eventBus event bus to listen for events at
     */
    void startTracking(EventBus eventBus) {
        ALog.d.tagFmt(TAG, "startTracking :: eventBus = %s", eventBus);
        // EventBus finds the @Subscribe methods and delivers matching events to them. With the
        // default thread mode each handler runs on the posting thread, and registering the same
        // instance twice makes EventBus throw, so pair each call with stopTracking.
        eventBus.register(this);
    }

    /**
     * Stops listening to the weather tour events via given event bus.
     *
     * @param eventBus event bus to stop listening for events at
     */
    void stopTracking(EventBus eventBus) {
        ALog.d.tagFmt(TAG, "stopTracking :: eventBus = %s", eventBus);
        // Stops delivery only; recorded fields remain, so the info getters and onSaveInstanceState
        // still work afterwards.
        eventBus.unregister(this);
    }

    /**
     * Call this to store the tracker's state.
     *
     * @return {@link Parcelable} state snapshot
     */
    Parcelable onSaveInstanceState() {
        // The snapshot holds its own copies of the maps, so events handled after this call do not
        // change the saved state.
        State state = new State(this);
        ALog.d.tagFmt(TAG, "onSaveInstanceState :: state = %s", state);
        return state;
    }

    /**
     * Call this to restore the tracker's state.
     *
     * @param state {@link Parcelable} state snapshot as returned from {@link #onSaveInstanceState()}
     */
    void onRestoreInstanceState(Parcelable state) {
        // Accepts only State objects from onSaveInstanceState. A null or any other Parcelable is
        // logged and ignored, leaving the current fields untouched.
        if (state instanceof State) {
            ALog.d.tagFmt(TAG, "onRestoreInstanceState :: state = %s", state);
            State savedState = (State) state;

            // Overwrites every field, including showingChildItem, so a restored tracker routes the
            // next finish event exactly as it did before the save.
            this.weatherTourStartedTimestampMillis = savedState.weatherTourStartedTimestampMillis;
            this.weatherTourFinishedTimestampMillis = savedState.weatherTourFinishedTimestampMillis;
            this.weatherTourExpectedTimeMillis = savedState.weatherTourExpectedTimeMillis;

            this.itemStartedTimestampMillis = savedState.itemStartedTimestampMillis;
            this.itemFinishedTimestampMillis = savedState.itemFinishedTimestampMillis;
            this.itemExpectedTimeMillis = savedState.itemExpectedTimeMillis;
            this.itemName = savedState.itemName;
            this.itemEnterDirection = savedState.itemEnterDirection;
            this.itemExitDirection = savedState.itemExitDirection;

            this.showingChildItem = savedState.showingChildItem;
            this.childItemStartedTimestampMillis = savedState.childItemStartedTimestampMillis;
            this.childItemFinishedTimestampMillis = savedState.childItemFinishedTimestampMillis;
            this.childItemExpectedTimeMillis = savedState.childItemExpectedTimeMillis;
            this.childItemName = savedState.childItemName;
            this.childItemEnterDirection = savedState.childItemEnterDirection;
            this.childItemExitDirection = savedState.childItemExitDirection;

            // Clearing before putAll drops items counted after the save that are absent from the
            // saved maps.
            this.weatherEventsShownCount.clear();
            this.weatherEventsShownCount.putAll(savedState.weatherEventsShownCount);
            this.weatherEventsTappedCount.clear();
            this.weatherEventsTappedCount.putAll(savedState.weatherEventsTappedCount);
        } else {
            ALog.d.tagFmt(TAG,
                    "onRestoreInstanceState :: state = %s; skipping, cannot restore state from given instance",
                    state);
        }
    }

    /**
     * Purges any in-memory cached data about the current weather tour.
     */
    private void purgeWeatherTourState() {
        ALog.d.tagMsg(TAG, "purgeState");
        // Zeroes tour times and counts, then cascades to the item and child fields. Afterwards
        // every numeric field is 0, every string is null and showingChildItem is false.
        this.weatherTourStartedTimestampMillis = 0;
        this.weatherTourExpectedTimeMillis = 0;
        this.weatherTourFinishedTimestampMillis = 0;
        this.weatherEventsShownCount.clear();
        this.weatherEventsTappedCount.clear();

        purgeItemState();
    }

    /**
     * Purges any in-memory cached data about the current weather tour item.
     */
    private void purgeItemState() {
        ALog.d.tagMsg(TAG, "purgeItemState");
        // Clears the parent item, then cascades to the child, so child data never outlives the
        // parent it was recorded under.
        this.itemStartedTimestampMillis = 0;
        this.itemFinishedTimestampMillis = 0;
        this.itemExpectedTimeMillis = 0;
        this.itemName = null;
        this.itemEnterDirection = null;
        this.itemExitDirection = null;

        purgeChildItemState();
    }

    /**
     * Purges any in-memory cached data about the current weather tour child item (item's child).
     */
    private void purgeChildItemState() {
        ALog.d.tagMsg(TAG, "purgeChildItemState");
        // Resets the flag as well, so a finish event after this purge is attributed to the parent
        // item.
        this.showingChildItem = false;
        this.childItemStartedTimestampMillis = 0;
        this.childItemFinishedTimestampMillis = 0;
        this.childItemExpectedTimeMillis = 0;
        this.childItemName = null;
        this.childItemEnterDirection = null;
        this.childItemExitDirection = null;
    }
}
