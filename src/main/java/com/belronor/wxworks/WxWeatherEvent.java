package com.belronor.wxworks;

import org.joda.time.Interval;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A weather event the tour highlights: something in the forecast that stands out (a warm day, rain,
 * strong wind...). The period says which kind of data it was found in and so which pages show it,
 * the category which fields it highlights, and the time interval which of those fields.
 * <p>
 * Natural order: higher priority first, then earlier start, then creation order; compareTo is 0
 * only for the same event. Equality is identity.
 */
public class WxWeatherEvent implements Comparable<WxWeatherEvent> {

    /** The kind of data span an event was found in. */
    public enum WxWeatherEventPeriod {
        /** current conditions */
        NOW,
        /** one hour of the hourly forecast */
        HOUR,
        /** the one hour of a day that stands out (e.g. the day's warmest hour) */
        HOUR_PER_DAY,
        /** a run of hours (hourly slots or a day part) */
        HOUR_RANGE,
        /** a whole day judged from its hours */
        HOURLY_DAY,
        /** a whole day of the daily forecast */
        DAILY_DAY,
        /** a run of days of the daily forecast */
        DAY_RANGE
    }

    public enum WxWeatherEventCategory {
        TEMPERATURE,
        TEMPERATURE_LOWER,
        TEMPERATURE_HIGHER,
        TEMPERATURE_DELTA,
        WIND_CHILL,
        HEAT_INDEX,
        DEW_POINT,
        PRECIPITATION,
        VISIBILITY,
        SKY_CONDITION,
        WIND
    }

    /**
     * Adding events does not sort them. Ordering by compareTo is up to the user of the list.
     */
    public static class WxWeatherEvents extends ArrayList<WxWeatherEvent> {
        public WxWeatherEvents(int capacity) {
            super(capacity);
        }
    }

    /** What made the event: the rule, the data it read and the values it compared. */
    public static class EventSpec {
        public final String dataClassName;
        public final String rule;
        public final String inputs;

        EventSpec(String dataClassName, String rule, String inputs) {
            this.dataClassName = dataClassName;
            this.rule = rule;
            this.inputs = inputs;
        }

        @Override
        public String toString() {
            return rule + " on " + dataClassName + ": " + inputs;
        }
    }

    /**
     * Shared by all events. The atomic increment gives distinct serials even across threads, which
     * keeps compareTo 0 only for the same event.
     */
    private static final AtomicLong SERIAL = new AtomicLong();

    public final WxWeatherEventPeriod period;
    public final WxWeatherEventCategory category;
    public final Interval timeInterval;
    /** >= 0 good weather, < 0 bad */
    public final float impact;
    public final int priority;
    public final String identifier;
    public final String timeRangeTitle;
    public final String text;
    public final EventSpec eventSpec;
    /**
     * Field initializers run before the constructor body, so the serial follows creation order.
     */
    private final long serial = SERIAL.incrementAndGet();

    WxWeatherEvent(WxWeatherEventPeriod period, WxWeatherEventCategory category, Interval timeInterval,
                          float impact, int priority, String identifier, String timeRangeTitle, String text,
                          EventSpec eventSpec) {
        this.period = period;
        this.category = category;
        this.timeInterval = timeInterval;
        this.impact = impact;
        this.priority = priority;
        this.identifier = identifier;
        this.timeRangeTitle = timeRangeTitle;
        this.text = text;
        this.eventSpec = eventSpec;
    }

    @Override
    public int compareTo(WxWeatherEvent o) {
        // The arguments are swapped so that the higher priority comes first.
        int result = Integer.compare(o.priority, priority);
        if (result == 0) {
            // Equal priorities go by start, e.g. a 09:00 event before a 15:00 one.
            result = Long.compare(timeInterval.getStartMillis(), o.timeInterval.getStartMillis());
        }
        // Serial breaks the last ties, so a sorted set keeps two otherwise equal events.
        return result != 0 ? result : Long.compare(serial, o.serial);
    }

    @Override
    public String toString() {
        return "WxWeatherEvent{" + identifier + ", " + period + ", " + category + ", " + timeInterval
                + ", impact=" + impact + ", priority=" + priority + ", text='" + text + "'}";
    }
}
