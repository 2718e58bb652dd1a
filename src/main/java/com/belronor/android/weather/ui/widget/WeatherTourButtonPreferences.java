package com.belronor.android.weather.ui.widget;

import android.content.Context;
import android.content.SharedPreferences;

import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeUtils;
import org.joda.time.LocalDate;

/**
 * The Weather Tour button's stored state. The button is active until the tour is visited on the
 * current day; the wings are due until the first visit, at most {@link #MAX_WINGS_SHOWS} times and
 * at most once a day.
 */
public class WeatherTourButtonPreferences {
    static final int MAX_WINGS_SHOWS = 3;

    private static final String PREFERENCES = "weather_tour_button";
    private static final String KEY_LAST_VISIT = "last_weather_tour_visit";
    private static final String KEY_ANIMATE_ON_START = "animate_button_on_cold_or_warm_start";
    private static final String KEY_BUTTON_POSITION = "button_position";
    private static final String KEY_SHOW_WINGS_COUNT = "show_wings_count";
    private static final String KEY_LAST_TIME_WINGS_SHOWN = "last_time_wings_shown";

    private final SharedPreferences preferences;

    public WeatherTourButtonPreferences(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The user opened the tour: the button turns inactive for the day and the wings are no longer due. */
    public void markWeatherTourVisit() {
        preferences.edit().putLong(KEY_LAST_VISIT, DateTimeUtils.currentTimeMillis()).apply();
    }

    public boolean isButtonStateActive() {
        long lastVisit = preferences.getLong(KEY_LAST_VISIT, 0);
        // A value of 0 means never visited. The day is the device's local date, so a visit at
        // 23:50 makes the button active again at midnight.
        return lastVisit == 0 || new LocalDate(lastVisit).isBefore(LocalDate.now());
    }

    public boolean getShowWings() {
        // All three must hold: never visited, shown fewer than 3 times, and at least 24 hours
        // since the last show. The 24 hours are elapsed time, not calendar days. Before any show
        // the last time is 0, so the gap is always large enough.
        return preferences.getLong(KEY_LAST_VISIT, 0) == 0
                && getShowWingsCount() < MAX_WINGS_SHOWS
                && DateTimeUtils.currentTimeMillis() - getLastTimeWingsShown() >= DateTimeConstants.MILLIS_PER_DAY;
    }

    public boolean getAnimateButtonOnColdOrWarmStart() {
        // Defaults to true, so the very first start animates even before WSIApp stores a value.
        return preferences.getBoolean(KEY_ANIMATE_ON_START, true);
    }

    public void setAnimateButtonOnColdOrWarmStart(boolean animate) {
        preferences.edit().putBoolean(KEY_ANIMATE_ON_START, animate).apply();
    }

    /** One of WeatherTourButtonScroll's BUTTON_POSITION_* slots: 0 left, 1 center, 2 right (the first). */
    public int getButtonPosition() {
        // With nothing stored, the button sits on the right.
        return preferences.getInt(KEY_BUTTON_POSITION, WeatherTourButtonScroll.BUTTON_POSITION_RIGHT);
    }

    public void setButtonPosition(int position) {
        preferences.edit().putInt(KEY_BUTTON_POSITION, position).apply();
    }

    public int getShowWingsCount() {
        return preferences.getInt(KEY_SHOW_WINGS_COUNT, 0);
    }

    public void setShowWingsCount(int count) {
        // Nothing here counts shows; callers store the new total.
        preferences.edit().putInt(KEY_SHOW_WINGS_COUNT, count).apply();
    }

    public long getLastTimeWingsShown() {
        return preferences.getLong(KEY_LAST_TIME_WINGS_SHOWN, 0);
    }

    public void setLastTimeWingsShown(long millis) {
        preferences.edit().putLong(KEY_LAST_TIME_WINGS_SHOWN, millis).apply();
    }
}
