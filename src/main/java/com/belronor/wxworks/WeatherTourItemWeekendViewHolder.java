/*
 * Binds the weekend card of the weather tour. Each bind reads the day-part, hourly and alert data
 * from the item state. It shows Saturday and Sunday, or only Sunday once Saturday 10 AM local time
 * has passed, and fills each day view with a date, day-part labels, temperatures, a temperature
 * line chart, sky icons and precipitation chances. createWeekendData groups the day-part forecasts
 * by weekday into a WeekendData snapshot, which onBind, canFitAd and the highlightable-field
 * methods all read. Highlightable fields are built lazily as detached copies of each field, each
 * placed over its anchor view in the card, and highlightableFieldsChanged compares their stored
 * geometry with the current layout. Chart layout listeners are kept in a map so onRecycled can
 * detach them.
 */
package com.belronor.wxworks;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.DimenRes;
import androidx.annotation.IdRes;
import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.joda.time.LocalDate;

/**
 *  This class is used to bind {@link WeatherTourItemWeekendState} to weekend item.
 */
class WeatherTourItemWeekendViewHolder extends WeatherTourItemViewHolder {

    /**
     * Joda-Time numbering, where Monday is 1 and Sunday is 7; fcstValidLocal.getDayOfWeek()
     * results are compared with these, and they also serve as the keys of
     * WeekendData.weekendDayPartsForecast.
     */
    private static final int SATURDAY_DAY_OF_WEEK = 6;
    private static final int SUNDAY_DAY_OF_WEEK = 7;
    /**
     * These ID name patterns take a 1-based index and are resolved to view IDs through
     * Utils.getIdRes. The day index is 1 or 2, so formatting with 2 gives the same name as
     * R.id.weather_tour_weekend_item_day2. The day-part index counts only non-overnight parts,
     * starting at 1.
     */
    private static final String DAY_VIEW_ID_FORMAT = "weather_tour_weekend_item_day%d";
    private static final String DAY_PART_FIELD_ID_FORMAT = "weather_tour_weekend_item_day_day_part_field_%d";
    private static final String DAY_PART_TEMPERATURE_FIELD_ID_FORMAT = "weather_tour_weekend_item_day_day_part_temperature_field_%d";
    private static final String DAY_PART_SKY_CONDITION_FIELD_ID_FORMAT = "weather_tour_weekend_item_day_day_part_sky_condition_icon_field_%d";
    private static final String DAY_PART_PRECIPITATION_FIELD_ID_FORMAT = "weather_tour_weekend_item_day_day_part_precipitation_field_%d";

    /**
     * Precipitation chances below this value are shown as 0% with a dimmed icon.
     */
    private static final int PRECIPITATION_CHANCE_THRESHOLD = 10;

    /**
     * Holds one entry per chart view: the layout listener currently attached to it. initTempChart
     * replaces the entry on every bind, and onRecycled removes and detaches all of them.
     */
    @NonNull
    private final Map<View, View.OnLayoutChangeListener> registeredOnLayoutChangeListeners = new HashMap<>();
    /**
     * Re-read at the start of every bind, before any field or layout size that depends on it is
     * set.
     */
    private boolean isSmallDevice = false;

    /**
     * Set from the item state in onBind before super.onBind runs, and read by the field setters
     * and the chart code.
     */
    @Nullable
    private WxDayPartsForecast dayPartsForecast;
    @Nullable
    private WxHourlyForecast hourlyForecast;
    @Nullable
    private WxAlertHeadlines alertHeadlines;

    /**
     * Null before the first bind and after onRecycled. canFitAd, highlightableFieldsChanged and
     * initHighlightableFieldsIfNecessary dereference it, so they rely on a completed bind.
     */
    @Nullable
    private WeekendData weekendData;

    // Weather Tour highlightable fields
    private final List<WeatherTourHighlightableField> dateHighlightableFields = new ArrayList<>();
    /**
     * These four lists and the date list above are filled in the same order: day by day, and
     * within a day by non-overnight part. A field's index is therefore its part position plus an
     * offset for the day. The four per-part lists always have the same length because every part
     * adds one entry to each.
     */
    private final List<WeatherTourHighlightableField> dayPartHighlightableFields = new ArrayList<>();
    private final List<WeatherTourHighlightableField> temperatureHighlightableFields = new ArrayList<>();
    private final List<WeatherTourHighlightableField> skyConditionHighlightableFields = new ArrayList<>();
    private final List<WeatherTourHighlightableField> precipitationChanceHighlightableFields = new ArrayList<>();
    /**
     * Maps every highlightable field to the live view in the card that it mirrors. Its entries are
     * handed to the caller in updateHighlightableFieldViews.
     */
    private final Map<WeatherTourHighlightableField, View> highlightableFieldViews = new HashMap<>();

    @MainThread
    WeatherTourItemWeekendViewHolder(ViewGroup parent) {
        // With attachToRoot set to false, the parent only supplies layout params, and adding the
        // view to the parent is left to the caller.
        super(
                LayoutInflater
                        .from(parent.getContext())
                        .inflate(
                                R.layout.weather_tour_weekend_item,
                                parent,
                                false
                        ),
                WeatherTourItem.WEEKEND
        );
    }

    /**
     * The order is: store this bind's data, let the parent bind, set the header texts, build
     * WeekendData, apply small-device sizes, fill the visible days, then show or hide the second
     * day view.
     */
    @Override
    @CallSuper
    @MainThread
    void onBind(@NonNull WxWeatherTourWidget widget,
                @Nullable WeatherTourItemState itemState,
                @NonNull ProgressBar itemProgressBar,
                @NonNull WxLocation location,
                @NonNull WxUnit unit,
                @NonNull WxLanguage language,
                WxWeatherEvent.WxWeatherEvents events) {
        // All data fields are assigned before super.onBind. Overridden methods such as
        // getAlertsInfo, which reads alertHeadlines, then see this bind's data if the parent calls
        // them.
        isSmallDevice = Extensions.isSmallDevice(getContext());
        // The state must be a non-null WeatherTourItemWeekendState. A null state would throw on
        // the next line, and any other state type fails this cast.
        final WeatherTourItemWeekendState weekendState = (WeatherTourItemWeekendState) itemState;
        dayPartsForecast = weekendState.getDayPartsForecast();
        hourlyForecast = weekendState.getHourlyForecast();
        alertHeadlines = weekendState.getAlertHeadlines();

        super.onBind(widget, itemState, itemProgressBar, location, unit, language, events);

        CustomFontTextViewCompat locationLabel = itemView.findViewById(R.id.weather_tour_location_label);
        locationLabel.setFontFamily("OpenSansRegular");
        Utils.setText(locationLabel, location.getDescription());

        CustomFontTextViewCompat title = itemView.findViewById(R.id.weather_tour_item_title_label);
        title.setFontFamily("OpenSansSemibold");
        Utils.setText(getContext(), language, C.StringResNames.WEATHER_TOUR_WEEKEND_TITLE, title);

        // This must come before the day loop below, because the loop and every later reader of
        // weekendData use this snapshot.
        weekendData = createWeekendData();

        fixDimensForSmallDevice();

        // The loop fills one day or two. After Saturday 10 AM, dayAmount is 1 and weekend[0] is
        // Sunday, so Sunday goes into day view 1. Otherwise Saturday goes into view 1 and Sunday
        // into view 2.
        for(int i = 0, dayAmount = weekendData.isSaturdayAfter10AM ? 1 : 2; i < dayAmount; i++) {
            showDayData(i, weekendData.weekendDayPartsForecast.get(weekendData.weekend[i]));
        }
        if (weekendData.isSaturdayAfter10AM) {
            // Clear the bind of the 2nd day view
            final RelativeLayout weekendDay2 = itemView.findViewById(R.id.weather_tour_weekend_item_day2);
            weekendDay2.setTag("");
            // GONE takes the second day out of the layout, so the card ends at day 1, which is
            // also the ad anchor canFitAd uses in this case.
            weekendDay2.setVisibility(View.GONE);
        } else {
            // Make the day#2 visible.
            itemView.findViewById(R.id.weather_tour_weekend_item_day2).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Detaches chart listeners and drops this bind's data, so a recycled holder no longer reacts
     * to chart layout changes.
     */
    @Override
    @CallSuper
    @MainThread
    void onRecycled() {
        super.onRecycled();

        // Removing through the iterator avoids a ConcurrentModificationException while the map is
        // being emptied.
        Iterator<Map.Entry<View, View.OnLayoutChangeListener>> entriesSetIterator = registeredOnLayoutChangeListeners.entrySet().iterator();
        while (entriesSetIterator.hasNext()) {
            Map.Entry<View, View.OnLayoutChangeListener> entry = entriesSetIterator.next();
            entry.getKey().removeOnLayoutChangeListener(entry.getValue());
            entriesSetIterator.remove();
        }

        dayPartsForecast = null;
        alertHeadlines = null;

        // canFitAd and the highlightable-field methods dereference this field, so after a recycle
        // they need a new onBind first.
        weekendData = null;
    }

    @Override
    @MainThread
    boolean canFitAd() {
        // The ad anchor is the alert bar when alerts exist for the weekend window. Otherwise it is
        // the lowest visible day view: day 1 when only Sunday is shown, day 2 when both days are
        // shown.
        final List<AlertInfo> alertsInfo = getAlertsInfo();
        final boolean isShowAlert = alertsInfo != null && !alertsInfo.isEmpty();
        final @IdRes int adAnchorViewId;
        if (isShowAlert) {
            adAnchorViewId = R.id.weather_tour_animated_alert_bar;
        } else {
            if (weekendData.isSaturdayAfter10AM) {
                adAnchorViewId = R.id.weather_tour_weekend_item_day1;
            } else {
                adAnchorViewId = R.id.weather_tour_weekend_item_day2;
            }
        }
        final View adAnchorView = itemView.findViewById(adAnchorViewId);
        final int adTopMargin = (int)getContext().getResources().getDimension(R.dimen.weather_tour_ad_holder_top_margin);
        final Rect adAnchorRect = Extensions.getRectOnScreen(adAnchorView);
        final Rect adHolderRect = widget.getAdHolderRect();
        // Both rectangles are in screen coordinates. For example, an anchor bottom of 900 px with
        // a 16 px margin fits above a holder top of 920 px, because 916 < 920.
        return adAnchorRect.bottom + adTopMargin < adHolderRect.top;
    }

    @Override
    @MainThread
    @Nullable List<AlertInfo> getAlertsInfo() {
        // Joda weeks run Monday to Sunday, so the maximum day-of-week is this week's Sunday. The
        // window covers Saturday 00:00 through Sunday 23:59:59 UTC (on Sunday, the weekend already
        // in progress); after Saturday 10 AM the card shows Sunday only, and so does the window.
        final LocalDate sundayUtc = DateTime.now(DateTimeZone.UTC).toLocalDate().dayOfWeek().withMaximumValue();
        // The Sunday-only choice comes from the device's local clock, while the window bounds are
        // built in UTC.
        final DateTime weekendStartUTC = (isSaturdayAfter10AM() ? sundayUtc : sundayUtc.minusDays(1))
                .toDateTimeAtStartOfDay(DateTimeZone.UTC);
        // Start of Monday in UTC, minus one second. If this week's Sunday is the 14th, the window
        // runs from the 13th 00:00:00 to the 14th 23:59:59 UTC, or from the 14th 00:00:00 when
        // only Sunday is shown.
        final DateTime weekendEndUTC = sundayUtc.plusDays(1).toDateTimeAtStartOfDay(DateTimeZone.UTC).minusSeconds(1);

        // This method only picks the bounds; filtering the headlines against them is done in
        // WxAlertHeadlinesUtils.
        return WxAlertHeadlinesUtils.getAlertInfoList(alertHeadlines, getContext(), weekendStartUTC, weekendEndUTC);
    }

    // region Weather Tour highlightable fields
    @CallSuper
    @NonNull
    @MainThread
    @Override
    List<WxWeatherEvent.WxWeatherEventPeriod> getWeatherEventPeriods() {
        // The parent's list is extended in place, so it has to be mutable. The periods added here
        // are the day-level and hour-level periods whose events this card can point to.
        final List<WxWeatherEvent.WxWeatherEventPeriod> periodsList = super.getWeatherEventPeriods();
        periodsList.add(WxWeatherEvent.WxWeatherEventPeriod.DAY_RANGE);
        periodsList.add(WxWeatherEvent.WxWeatherEventPeriod.DAILY_DAY);
        periodsList.add(WxWeatherEvent.WxWeatherEventPeriod.HOURLY_DAY);
        periodsList.add(WxWeatherEvent.WxWeatherEventPeriod.HOUR);
        periodsList.add(WxWeatherEvent.WxWeatherEventPeriod.HOUR_RANGE);
        periodsList.add(WxWeatherEvent.WxWeatherEventPeriod.HOUR_PER_DAY);
        return periodsList;
    }

    @CallSuper
    @MainThread
    @Override
    void updateHighlightableFields(
            @NonNull WxWeatherEvent.WxWeatherEventPeriod weatherEventPeriod,
            @NonNull WxWeatherEvent.WxWeatherEventCategory weatherEventCategory,
            @NonNull List<WeatherTourHighlightableField> eventFields) {
        // Fields are built on first use from the current on-screen layout, which needs weekendData
        // and laid-out day views.
        initHighlightableFieldsIfNecessary();

        switch (weatherEventPeriod) {
            case DAY_RANGE:
            case DAILY_DAY:
            case HOURLY_DAY:
                switch (weatherEventCategory) {
                    case PRECIPITATION:
                    case SKY_CONDITION:
                        // For day-level periods, only precipitation and sky-condition events add
                        // fields, and they add the date fields, which stand for each whole day.
                        // Other categories add nothing here.
                        eventFields.addAll(dateHighlightableFields);
                        // FALL THROUGH
                    default:
                        break;
                }
                // The parent is called after this card's fields are appended, so it receives them
                // along with its own.
                super.updateHighlightableFields(
                        weatherEventPeriod,
                        weatherEventCategory,
                        eventFields
                );
                break;
            case HOUR:
            case HOUR_RANGE:
            case HOUR_PER_DAY:
                switch (weatherEventCategory) {
                    case HEAT_INDEX:
                    case TEMPERATURE_LOWER:
                    case TEMPERATURE_HIGHER:
                    case TEMPERATURE_DELTA:
                    case DEW_POINT:
                    case WIND_CHILL:
                        // For hour-level periods, events in the temperature family point to the
                        // per-part temperature fields.
                        eventFields.addAll(temperatureHighlightableFields);
                        super.updateHighlightableFields(
                                weatherEventPeriod,
                                weatherEventCategory,
                                eventFields
                        );
                        break;
                    case PRECIPITATION:
                    case WIND:
                    case VISIBILITY:
                        // Precipitation, wind and visibility events at hour level point to the
                        // sky-condition icon fields.
                        eventFields.addAll(skyConditionHighlightableFields);
                        super.updateHighlightableFields(
                                weatherEventPeriod,
                                weatherEventCategory,
                                eventFields
                        );
                        break;
                    // Hour-level categories not listed above add no fields from this card.
                    default:
                        super.updateHighlightableFields(
                                weatherEventPeriod,
                                weatherEventCategory,
                                eventFields
                        );
                }
                break;
            default:
                super.updateHighlightableFields(
                        weatherEventPeriod,
                        weatherEventCategory,
                        eventFields
                );
                break;
        }
    }

    @Override
    @CallSuper
    @MainThread
    void updateHighlightableFieldViews(@NonNull Map<WeatherTourHighlightableField, View> highlightableFieldViews) {
        // The card's anchor views are merged into the caller's map before the parent adds its own.
        highlightableFieldViews.putAll(this.highlightableFieldViews);
        super.updateHighlightableFieldViews(highlightableFieldViews);
    }

    @Override
    @MainThread
    boolean highlightableFieldsChanged() {
        // Nothing is compared until the fields have been built. With no fields at all, the parent
        // alone decides.
        if (!dateHighlightableFields.isEmpty() || !dayPartHighlightableFields.isEmpty()
                || !temperatureHighlightableFields.isEmpty() || !skyConditionHighlightableFields.isEmpty()
                || !precipitationChanceHighlightableFields.isEmpty()) {

            int[] locationOnScreen = new int[2];

            itemView.getLocationOnScreen(locationOnScreen);
            // Padding is added to the origin so stored positions are relative to the item's
            // content area. The same origin is used when the fields are built, so the two sets of
            // values can be compared directly.
            final int itemOriginX = locationOnScreen[0] + itemView.getPaddingLeft();
            final int itemOriginY = locationOnScreen[1] + itemView.getPaddingTop();

            View anchorView;
            // This is 2 when both days are shown and 2 - 1 = 1 when only Sunday is shown, the same
            // count initHighlightableFieldsIfNecessary uses.
            final int weekendCount = weekendData.weekend.length - (weekendData.isSaturdayAfter10AM ? 1 : 0);

            for(int i = 0; i < weekendCount; i++) {
                // Resolves the day view for index i + 1, following the same order as the build
                // pass.
                final int weekendDayId = Utils.getIdRes(getContext(), language, String.format(Locale.ENGLISH, DAY_VIEW_ID_FORMAT, (i + 1)));

                final View dayView = itemView.findViewById(weekendDayId);

                // DATE FIELD
                anchorView = dayView.findViewById(R.id.weather_tour_weekend_item_day_title_date_field);
                anchorView.getLocationOnScreen(locationOnScreen);
                final WeatherTourHighlightableField dateHighlightableField = dateHighlightableFields.get(i);
                // Any change in a date field's offset or size returns true at once. The per-part
                // fields below are checked the same way.
                if (dateHighlightableField.getX() != locationOnScreen[0] - itemOriginX
                        || dateHighlightableField.getY() != locationOnScreen[1] - itemOriginY
                        || dateHighlightableField.getWidth() != anchorView.getWidth()
                        || dateHighlightableField.getHeight() != anchorView.getHeight()) {
                    return true;
                }

                List<WxDayPartsForecast.WxDayPartForecast> weekendDayForecast = weekendData.weekendDayPartsForecast.get(weekendData.weekend[i]);
                // The per-day offset is the number of the day's parts minus one. For example, with
                // four parts of which one is overnight, day 2 (i = 1) starts at index 3, and its
                // third shown part is at 3 - 1 + 3 = 5.
                final int dayPartsCount = weekendDayForecast.size() - 1;
                final int dayFieldOffset = dayPartsCount * i;
                // j counts only non-overnight parts, starting at 1. This keeps it aligned with the
                // field ID suffixes and with the order in which the lists were filled.
                int j = 0;
                for(WxDayPartsForecast.WxDayPartForecast dayPartForecast : weekendDayForecast) {
                    if (WxDayPartsForecast.WxDayPartForecast.isOvernight(dayPartForecast)) {
                        continue;
                    }
                    j++;

                    // DAY PART FIELD
                    anchorView = dayView.findViewById(Utils.getIdRes(getContext(),
                            language,
                            String.format(
                                    Locale.ENGLISH,
                                    DAY_PART_FIELD_ID_FORMAT,
                                    j
                            )
                    ));

                    anchorView.getLocationOnScreen(locationOnScreen);
                    // The index is j - 1 + dayFieldOffset, matching the position this field was
                    // added at during the build pass.
                    final WeatherTourHighlightableField dayPartHighlightableField = dayPartHighlightableFields.get(j - 1 + dayFieldOffset);
                    if (dayPartHighlightableField.getX() != locationOnScreen[0] - itemOriginX
                            || dayPartHighlightableField.getY() != locationOnScreen[1] - itemOriginY
                            || dayPartHighlightableField.getWidth() != anchorView.getWidth()
                            || dayPartHighlightableField.getHeight() != anchorView.getHeight()) {
                        return true;
                    }
                    // TEMPERATURE FIELD
                    anchorView = dayView.findViewById(Utils.getIdRes(getContext(),
                            language,
                            String.format(
                                    Locale.ENGLISH,
                                    DAY_PART_TEMPERATURE_FIELD_ID_FORMAT,
                                    j
                            )
                    ));

                    anchorView.getLocationOnScreen(locationOnScreen);
                    final WeatherTourHighlightableField temperatureHighlightableField = temperatureHighlightableFields.get(j - 1 + dayFieldOffset);
                    if (temperatureHighlightableField.getX() != locationOnScreen[0] - itemOriginX
                            || temperatureHighlightableField.getY() != locationOnScreen[1] - itemOriginY
                            || temperatureHighlightableField.getWidth() != anchorView.getWidth()
                            || temperatureHighlightableField.getHeight() != anchorView.getHeight()) {
                        return true;
                    }
                    // SKY CONDITIONS FIELD
                    anchorView = dayView.findViewById(Utils.getIdRes(getContext(),
                            language,
                            String.format(
                                    Locale.ENGLISH,
                                    DAY_PART_SKY_CONDITION_FIELD_ID_FORMAT,
                                    j
                            )
                    ));

                    anchorView.getLocationOnScreen(locationOnScreen);
                    final WeatherTourHighlightableField skyConditionsHighlightableField = skyConditionHighlightableFields.get(j - 1 + dayFieldOffset);
                    if (skyConditionsHighlightableField.getX() != locationOnScreen[0] - itemOriginX
                            || skyConditionsHighlightableField.getY() != locationOnScreen[1] - itemOriginY
                            || skyConditionsHighlightableField.getWidth() != anchorView.getWidth()
                            || skyConditionsHighlightableField.getHeight() != anchorView.getHeight()) {
                        return true;
                    }
                    // PRECIPITATION FIELD
                    anchorView = dayView.findViewById(Utils.getIdRes(getContext(),
                            language,
                            String.format(
                                    Locale.ENGLISH,
                                    DAY_PART_PRECIPITATION_FIELD_ID_FORMAT,
                                    j
                            )
                    ));

                    anchorView.getLocationOnScreen(locationOnScreen);
                    final WeatherTourHighlightableField precipitationChanceHighlightableField = precipitationChanceHighlightableFields.get(j - 1 + dayFieldOffset);
                    if (precipitationChanceHighlightableField.getX() != locationOnScreen[0] - itemOriginX
                            || precipitationChanceHighlightableField.getY() != locationOnScreen[1] - itemOriginY
                            || precipitationChanceHighlightableField.getWidth() != anchorView.getWidth()
                            || precipitationChanceHighlightableField.getHeight() != anchorView.getHeight()) {
                        return true;
                    }
                }
            }
        }
        // Reached when every field still matches its anchor, or when none have been built. The
        // parent then checks its own fields.
        return super.highlightableFieldsChanged();
    }
    // endregion

    @MainThread
    private void initHighlightableFieldsIfNecessary() {
        // Rebuilds when any list is empty. clearHighlightableFields empties all five lists and the
        // view map together, so the next call rebuilds everything from the current layout.
        if (dateHighlightableFields.isEmpty() || dayPartHighlightableFields.isEmpty()
                || temperatureHighlightableFields.isEmpty() || skyConditionHighlightableFields.isEmpty()
                || precipitationChanceHighlightableFields.isEmpty()) {

            // Each field gets its own copy of the field layout, inflated with no parent, and that
            // copy becomes the field's view. The card's view at the same place is kept as its
            // anchor.
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            int[] locationOnScreen = new int[2];

            itemView.getLocationOnScreen(locationOnScreen);
            final int itemOriginX = locationOnScreen[0] + itemView.getPaddingLeft();
            final int itemOriginY = locationOnScreen[1] + itemView.getPaddingTop();

            ViewGroup dayView;
            // One day when only Sunday is shown, two otherwise, as in highlightableFieldsChanged.
            final int weekendCount = weekendData.weekend.length - (weekendData.isSaturdayAfter10AM ? 1 : 0);

            int j;
            View view;
            View anchorView;
            for(int i = 0; i < weekendCount; i++) {
                dayView = itemView.findViewById(Utils.getIdRes(getContext(),
                        language,
                        String.format(
                                Locale.ENGLISH,
                                DAY_VIEW_ID_FORMAT,
                                (i + 1)
                        )
                ));
                List<WxDayPartsForecast.WxDayPartForecast> weekendDayForecast = weekendData.weekendDayPartsForecast.get(weekendData.weekend[i]);

                // DATE FIELD
                view = inflater.inflate(R.layout.weather_tour_weekend_day_date_field, null);
                // The detached copy is filled with the same content as the card's date cell, using
                // the day's first part.
                setDateField(view, weekendDayForecast.get(0));
                anchorView = dayView.findViewById(R.id.weather_tour_weekend_item_day_title_date_field);
                anchorView.getLocationOnScreen(locationOnScreen);

                // The date field spans one day, starting one hour before the first part's local
                // valid time. A first part valid at 07:00 gives 06:00 to 05:59:59 the next day, in
                // the forecast's own zone.
                final WeatherTourHighlightableField dateHighlightableField = new WeatherTourHighlightableField(
                        "day " + (i + 1) + " date",
                        locationOnScreen[0] - itemOriginX,
                        locationOnScreen[1] - itemOriginY,
                        anchorView.getWidth(),
                        anchorView.getHeight(),
                        view,
                        new Interval(
                                new DateTime(weekendDayForecast.get(0).fcstValidLocal)
                                        .minusHours(1).getMillis(),
                                new DateTime(weekendDayForecast.get(0).fcstValidLocal)
                                        .minusHours(1).plusDays(1).minusSeconds(1).getMillis(),
                                weekendDayForecast.get(0).fcstValidLocal.getZone()
                        )
                );

                dateHighlightableFields.add(dateHighlightableField);
                highlightableFieldViews.put(dateHighlightableField, anchorView);

                j = 0;
                // Overnight parts get no fields. Each shown part adds four fields in a fixed
                // order: label, temperature, sky, precipitation. All four share the part's time
                // interval.
                for(WxDayPartsForecast.WxDayPartForecast dayPartForecast : weekendDayForecast) {
                    if (WxDayPartsForecast.WxDayPartForecast.isOvernight(dayPartForecast)) {
                        continue;
                    }

                    final Interval timeInterval = dayPartForecast.getTimeInterval();

                    j++;

                    // DAY PART FIELD
                    view = inflater.inflate(R.layout.weather_tour_weekend_day_day_part_field, null);
                    setDayPartField(view, dayPartForecast);
                    anchorView = dayView.findViewById(Utils.getIdRes(getContext(),
                            language,
                            String.format(
                                    Locale.ENGLISH,
                                    DAY_PART_FIELD_ID_FORMAT,
                                    j
                            )
                    ));

                    anchorView.getLocationOnScreen(locationOnScreen);

                    // Its label is "day N" plus the part name, and its interval is the part's own,
                    // so hour-level events inside the part can match it.
                    final WeatherTourHighlightableField dayPartHighlightableField = new WeatherTourHighlightableField(
                            "day " + (i + 1) + " " + dayPartForecast.daypartName,
                            locationOnScreen[0] - itemOriginX,
                            locationOnScreen[1] - itemOriginY,
                            anchorView.getWidth(),
                            anchorView.getHeight(),
                            view,
                            timeInterval
                    );

                    dayPartHighlightableFields.add(dayPartHighlightableField);
                    highlightableFieldViews.put(dayPartHighlightableField, anchorView);

                    // TEMPERATURE FIELD
                    view = inflater.inflate(R.layout.weather_tour_weekend_day_temp_field, null);
                    setTemperatureField(view, dayPartForecast);
                    anchorView = dayView.findViewById(Utils.getIdRes(getContext(),
                            language,
                            String.format(
                                    Locale.ENGLISH,
                                    DAY_PART_TEMPERATURE_FIELD_ID_FORMAT,
                                    j
                            )
                    ));

                    anchorView.getLocationOnScreen(locationOnScreen);

                    final WeatherTourHighlightableField temperatureHighlightableField = new WeatherTourHighlightableField(
                            "day " + (i + 1) + " " + dayPartForecast.daypartName + " temperature",
                            locationOnScreen[0] - itemOriginX,
                            locationOnScreen[1] - itemOriginY,
                            anchorView.getWidth(),
                            anchorView.getHeight(),
                            view,
                            timeInterval
                    );

                    temperatureHighlightableFields.add(temperatureHighlightableField);
                    highlightableFieldViews.put(temperatureHighlightableField, anchorView);

                    // SKY CONDITIONS FIELD
                    view = inflater.inflate(R.layout.weather_tour_weekend_day_sky_condition_field, null);
                    setSkyConditionField(view, dayPartForecast);
                    anchorView = dayView.findViewById(Utils.getIdRes(getContext(),
                            language,
                            String.format(
                                    Locale.ENGLISH,
                                    DAY_PART_SKY_CONDITION_FIELD_ID_FORMAT,
                                    j
                            )
                    ));

                    anchorView.getLocationOnScreen(locationOnScreen);

                    final WeatherTourHighlightableField skyConditionHighlightableField = new WeatherTourHighlightableField(
                            "day " + (i + 1) + " " + dayPartForecast.daypartName + " sky condition",
                            locationOnScreen[0] - itemOriginX,
                            locationOnScreen[1] - itemOriginY,
                            anchorView.getWidth(),
                            anchorView.getHeight(),
                            view,
                            timeInterval
                    );

                    skyConditionHighlightableFields.add(skyConditionHighlightableField);
                    highlightableFieldViews.put(skyConditionHighlightableField, anchorView);

                    // PRECIPITATION FIELD
                    view = inflater.inflate(R.layout.weather_tour_weekend_day_precipitation_field, null);
                    setPrecipitationField(view, dayPartForecast);
                    anchorView = dayView.findViewById(Utils.getIdRes(getContext(),
                            language,
                            String.format(
                                    Locale.ENGLISH,
                                    DAY_PART_PRECIPITATION_FIELD_ID_FORMAT,
                                    j
                            )
                    ));

                    anchorView.getLocationOnScreen(locationOnScreen);

                    final WeatherTourHighlightableField precipitationChanceHighlightableField = new WeatherTourHighlightableField(
                            "day " + (i + 1) + " " + dayPartForecast.daypartName + " precipitation chance",
                            locationOnScreen[0] - itemOriginX,
                            locationOnScreen[1] - itemOriginY,
                            anchorView.getWidth(),
                            anchorView.getHeight(),
                            view,
                            timeInterval
                    );

                    precipitationChanceHighlightableFields.add(precipitationChanceHighlightableField);
                    highlightableFieldViews.put(precipitationChanceHighlightableField, anchorView);
                }
            }
        }
    }

    @Override
    @MainThread
    void clearHighlightableFields() {
        // Emptying every list and the anchor map makes initHighlightableFieldsIfNecessary rebuild
        // from scratch the next time it runs.
        dateHighlightableFields.clear();
        dayPartHighlightableFields.clear();
        temperatureHighlightableFields.clear();
        skyConditionHighlightableFields.clear();
        precipitationChanceHighlightableFields.clear();
        highlightableFieldViews.clear();
        super.clearHighlightableFields();
    }

    @NonNull
    private WeekendData createWeekendData() {
        // The order of the days decides which day fills view 1; the flag is fixed in the snapshot
        // for this bind.
        final boolean saturdayAfter10AM = isSaturdayAfter10AM();
        final int[] weekend;
        if (saturdayAfter10AM) {
            // Sunday comes first so that view 1, the only one shown, gets Sunday. Saturday is
            // still collected but never displayed.
            weekend = new int[] { SUNDAY_DAY_OF_WEEK, SATURDAY_DAY_OF_WEEK };
        } else {
            weekend = new int[] { SATURDAY_DAY_OF_WEEK, SUNDAY_DAY_OF_WEEK };
        }

        // Keyed by weekday number (6 or 7), so day lists are looked up by weekend[i] rather than
        // by position.
        SparseArray<List<WxDayPartsForecast.WxDayPartForecast>> weekendDayPartsForecast = new SparseArray<>(weekend.length);
        for(int i = 0; i < weekend.length; i++) {
            final int day = weekend[i];
            List<WxDayPartsForecast.WxDayPartForecast> dayForecast = new ArrayList<>();
            weekendDayPartsForecast.append(day, dayForecast);

            // Only the first unbroken run of parts on the given weekday is taken, and collection
            // stops when the run ends. With Fri, Sat, Sat, Sun, Sun, ..., Sat, the Saturday list
            // gets only the first two. This relies on forecasts being in time order. A weekday
            // with no parts keeps an empty list.
            boolean collecting = false;
            for(WxDayPartsForecast.WxDayPartForecast dayPartForecast : dayPartsForecast.forecasts) {
                final int dayOfWeek = dayPartForecast.fcstValidLocal.getDayOfWeek();
                if (dayOfWeek == day) {
                    dayForecast.add(dayPartForecast);
                    collecting = true;
                } else if (collecting) {
                    break;
                }
            }
        }

        return new WeekendData(weekend, weekendDayPartsForecast, saturdayAfter10AM);
    }

    @MainThread
    private void showDayData(int weekendIdx, final List<WxDayPartsForecast.WxDayPartForecast> data) {
        ALog.d.tagFmt(this, "showDayData :: dayIndex = %d, data = %s", weekendIdx, data);
        // Day view i + 1 is looked up by its generated ID name.
        final ViewGroup dayViewGroup = itemView.findViewById(Utils.getIdRes(
                getContext(),
                language,
                String.format(
                        Locale.ENGLISH,
                        DAY_VIEW_ID_FORMAT,
                        (weekendIdx + 1)
                )
        ));

        List<WxDayPartsForecast.WxDayPartForecast> dataForChart = new ArrayList<>(data);
        // The chart also takes the forecast entry right after this day's last part, so the curve
        // runs past the end of the day. If the last part sits at index 7 of the full list, entry 8
        // is added. data must be non-empty, and that next entry must exist.
        dataForChart.add(dayPartsForecast.forecasts.get(dayPartsForecast.forecasts.indexOf(data.get(data.size() - 1)) + 1));

        // These are hourly readings, shifted so that none is below zero; the chart uses them, not
        // the part labels.
        List<Integer> temperatures = getTemperaturesForChart(dataForChart);

        initTitle(dayViewGroup, data);
        initDayPartsLabels(dayViewGroup, data);
        // Temperature labels use the extended list, so the appended entry is also written to the
        // next label slot if it is not overnight.
        initDayPartsTemperatures(dayViewGroup, dataForChart);
        initTempChart(dayViewGroup, temperatures);
        initDayPartsWeatherConditionIcons(dayViewGroup, data);
        initDayPartsPrecipitations(dayViewGroup, data);
    }

    @MainThread
    private void initTitle(final @NonNull ViewGroup dayViewGroup, final List<WxDayPartsForecast.WxDayPartForecast> data) {
        ALog.d.tagFmt(this, "initTitle :: dayViewGroup = %s, data = %s", dayViewGroup, data);
        // DATE
        setDateField(dayViewGroup.findViewById(R.id.weather_tour_weekend_item_day_title_date_field), data.get(0));
    }

    @MainThread
    private void setDateField(View view, @NonNull final WxDayPartsForecast.WxDayPartForecast wxDayPartForecast) {
        CustomFontTextViewCompat dow = view.findViewById(R.id.weather_tour_weekend_item_day_day_of_week);
        dow.setFontFamily("OpenSansSemibold");
        dow.setText(wxDayPartForecast.dow);

        // An abbreviated month and the day number in the language's locale, such as "Mar 9" in
        // English. No time zone is set on the formatter, so it uses the device default.
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMM d", language.locale());
        CustomFontTextViewCompat date = view.findViewById(R.id.weather_tour_weekend_item_day_date);
        date.setFontFamily("OpenSansRegular");
        date.setText(dateFormat.format(wxDayPartForecast.fcstValidLocal.getMillis()));

        // On small devices the smaller text styles are applied after the text is set.
        if (isSmallDevice) {
            dow.setTextAppearance(R.style.WeatherTourWeekendDayOfWeekSmall);
            date.setTextAppearance(R.style.WeatherTourWeekendDayDateSmall);
        }
    }

    @MainThread
    private void initDayPartsLabels(final @NonNull ViewGroup dayViewGroup, final List<WxDayPartsForecast.WxDayPartForecast> data) {
        ALog.d.tagFmt(this, "initDayPartsLabels :: dayViewGroup = %s, data = %s", dayViewGroup, data);
        View view;
        int j = 0;
        for(WxDayPartsForecast.WxDayPartForecast wxDayPartForecast : data) {
            if (WxDayPartsForecast.WxDayPartForecast.isOvernight(wxDayPartForecast)) {
                continue;
            }

            j++;

            view = dayViewGroup.findViewById(
                    Utils.getIdRes(getContext(),
                            language,
                            String.format(
                                    Locale.ENGLISH,
                                    DAY_PART_FIELD_ID_FORMAT,
                                    j
                            )
                    )
            );

            setDayPartField(view, wxDayPartForecast);
        }
    }

    @MainThread
    private void setDayPartField(View view, @NonNull final WxDayPartsForecast.WxDayPartForecast wxDayPartForecast) {
        // DAY PART
        CustomFontTextViewCompat dayPart = view.findViewById(R.id.weather_tour_weekend_item_day_day_part_label);
        dayPart.setFontFamily("OpenSansRegular");
        // toLowerCase() with no argument uses the device's default locale.
        dayPart.setText(wxDayPartForecast.daypartName.toLowerCase());

        if (isSmallDevice) {
            dayPart.setTextAppearance(R.style.WeatherTourWeekendDayPartLabelSmall);
        }
    }

    @MainThread
    private void initDayPartsTemperatures(final @NonNull ViewGroup dayViewGroup, final List<WxDayPartsForecast.WxDayPartForecast> data) {
        ALog.d.tagFmt(this, "initDayPartsTemperatures :: dayViewGroup = %s, data = %s", dayViewGroup, data);
        View view;
        int j = 0;
        for(WxDayPartsForecast.WxDayPartForecast wxDayPartForecast : data) {
            if (WxDayPartsForecast.WxDayPartForecast.isOvernight(wxDayPartForecast)) {
                continue;
            }

            j++;

            view = dayViewGroup.findViewById(Utils.getIdRes(getContext(),
                    language,
                    String.format(
                            Locale.ENGLISH,
                            DAY_PART_TEMPERATURE_FIELD_ID_FORMAT,
                            j
                    )
            ));

            setTemperatureField(view, wxDayPartForecast);
        }
    }

    @MainThread
    private void setTemperatureField(View view, @NonNull final WxDayPartsForecast.WxDayPartForecast wxDayPartForecast) {
        // The font is set here and again in the int overload, which handles the actual text.
        CustomFontTextViewCompat value = view.findViewById(R.id.weather_tour_weekend_item_day_day_part_temperature);
        value.setFontFamily("OpenSansRegular");

        for(int i = 0; i < hourlyForecast.temperature.size(); i++) {
            // Matches the day part start to the first hourly slot at or after it (a part already
            // under way starts at the first hour still forecast), then shows the reading two hours
            // later. For example, a part starting at slot 10 displays temperature[12]. If no slot
            // matches, or fewer than i + 3 readings exist, the field keeps its previous text.
            if (wxDayPartForecast.fcstValid <= hourlyForecast.validTimeUtc.get(i).longValue()
                    && hourlyForecast.temperature.size() > i + 2) {
                // Only the first matching slot is used; the break stops any later slot from
                // overwriting it.
                final int temperature = hourlyForecast.temperature.get(i + 2).intValue();
                setTemperatureField(view, temperature);
                break;
            }
        }
    }

    /**
     * Displays the formatted temperature, prefixed with a space when its length is odd.
     */
    private void setTemperatureField(View view, final int temperature) {
        CustomFontTextViewCompat value = view.findViewById(R.id.weather_tour_weekend_item_day_day_part_temperature);
        value.setFontFamily("OpenSansRegular");
        // The unit comes from the holder's units, which the parent sets.
        final String formattedTemperature = FormatUtils.formatTemperature(temperature, units);

        // A three-character result gets a leading space and becomes four characters; an
        // even-length result is left as it is.
        value.setText(formattedTemperature.length() % 2 > 0 ? " " + formattedTemperature : formattedTemperature);

        if (isSmallDevice) {
            value.setTextAppearance(R.style.WeatherTourWeekendDayTemperatureSmall);
        }
    }

    @NonNull
    private List<Integer> getTemperaturesForChart(final List<WxDayPartsForecast.WxDayPartForecast> dataForTemperatures) {
        // Turns the day parts into a series of hourly temperatures. An overnight part adds one
        // point. Any other part adds up to six consecutive readings starting at its start hour.
        List<Integer> temperatures = new ArrayList<>();

        // The search in the hourly forecast resumes where the previous day part was found. A part
        // already under way starts at the first hour still in the hourly forecast.
        int hourlyIndex = 0;
        for(int i = 0; i < dataForTemperatures.size(); i++) {
            final WxDayPartsForecast.WxDayPartForecast wxDayPartForecast = dataForTemperatures.get(i);

            if (WxDayPartsForecast.WxDayPartForecast.isOvernight(wxDayPartForecast)) {
                // The matching slot is not passed after the break, so the next part's search
                // starts from the same slot.
                for(; hourlyIndex < hourlyForecast.validTimeUtc.size(); hourlyIndex ++) {
                    // Only an overnight part that comes first takes the reading five slots after
                    // its match; a later overnight part takes the matched slot itself.
                    final int offset = temperatures.isEmpty() ? 5 : 0;
                    if (wxDayPartForecast.fcstValid <= hourlyForecast.validTimeUtc.get(hourlyIndex).longValue()
                            && hourlyForecast.temperature.size() > hourlyIndex + offset) {
                        temperatures.add(hourlyForecast.temperature.get(hourlyIndex + offset).intValue());
                        break;
                    }
                }
            } else {
                for(; hourlyIndex < hourlyForecast.validTimeUtc.size(); hourlyIndex ++) {
                    if (wxDayPartForecast.fcstValid <= hourlyForecast.validTimeUtc.get(hourlyIndex).longValue()) {
                        // A match at slot 4 adds slots 4 through 9. Near the end of the hourly
                        // data, fewer than six readings are added because of the bounds check.
                        for(int j = hourlyIndex, max = hourlyIndex + 6; j < max; j++) {
                            if (hourlyForecast.temperature.size() > j) {
                                temperatures.add(hourlyForecast.temperature.get(j).intValue());
                            }
                        }
                        break;
                    }
                }
            }
        }

        // An empty result is only logged. The chart then has no entries, and isFlatTempChart
        // returns false for it.
        if (temperatures.isEmpty()) {
            ALog.w.tagFmt(this, "getTemperaturesForChart :: temperatures list from hourly forecast is empty!");
        } else {
            List<Integer> shiftedTemperatures = new ArrayList<>(temperatures.size());
            final int minimum = Collections.min(temperatures);
            // Negative values are raised by the absolute value of the minimum, which keeps every
            // difference unchanged. For example, [-3, 0, 4] becomes [0, 3, 7]. Lists with no
            // negative values are copied unchanged.
            final int offset = minimum < 0 ? Math.abs(minimum) : 0;
            for (Integer value : temperatures) {
                shiftedTemperatures.add(value + offset);
            }
            return shiftedTemperatures;
        }

        return temperatures;
    }

    @MainThread
    private void initTempChart(final @NonNull ViewGroup dayViewGroup, final List<Integer> temperatures) {
        ALog.d.tagFmt(this, "initTempChart :: dayViewGroup = %s, data = %s", dayViewGroup, temperatures);
        final LineChart chart = dayViewGroup.findViewById(R.id.weather_tour_weekend_item_day_temp_chart);
        // A flat chart gets a shorter height and no top margin, and all its points are drawn at 0.
        // On small devices, a chart that is not flat only gets the smaller height.
        final boolean drawFlatTempChart = isFlatTempChart(temperatures);

        if (drawFlatTempChart) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) chart.getLayoutParams();
            lp.height = (int)getContext().getResources().getDimension(R.dimen.weather_tour_weekend_item_day_flat_temp_chart_height);
            lp.topMargin = 0;
            chart.setLayoutParams(lp);
        } else if (isSmallDevice) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) chart.getLayoutParams();
            lp.height = (int)getContext().getResources().getDimension(R.dimen.weather_tour_weekend_item_day_small_device_temp_chart_height);
            chart.setLayoutParams(lp);
        }

        // The chart is decorative: it has no description, legend, axes, grid or touch handling.
        chart.getDescription().setEnabled(false);
        chart.getLegend().setEnabled(false);
        chart.setBackgroundColor(Color.TRANSPARENT);

        chart.setTouchEnabled(false);
        chart.setDragEnabled(false);
        chart.setScaleEnabled(false);
        chart.setPinchZoom(false);
        chart.setDrawGridBackground(false);
        chart.getXAxis().setEnabled(false);
        chart.getAxisLeft().setEnabled(false);
        chart.getAxisRight().setEnabled(false);

        final List<Entry> values = new ArrayList<>(temperatures.size());
        for (int i = 0; i < temperatures.size(); i++) {
            // X is the reading's position in the list. Y is the shifted temperature, or 0 for a
            // flat line.
            values.add(new Entry(i, drawFlatTempChart ? 0 : temperatures.get(i)));
        }

        LineDataSet set = new LineDataSet(values, "");
        // Cubic smoothing at intensity 0.15 bends the line through the points without adding any.
        set.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        set.setCubicIntensity(0.15f);
        set.setDrawCircleHole(false);

        set.setColor(Color.WHITE);
        set.setCircleRadius(isSmallDevice ? 3.2f : 4);

        set.setDrawFilled(true);
        set.setFillDrawable(ContextCompat.getDrawable(getContext(), R.drawable.fade_white));
        set.setLineWidth(isSmallDevice ? 1.2f : 1.5f);

        // Only positions where i % 3 == 0 and i % 6 != 0 get a white dot: 3, 9, 15 and so on, the
        // middle of each block of six. All other dots are transparent.
        int[] colors = new int[temperatures.size()];
        for(int i = 0; i < temperatures.size(); i++) {
            colors[i] = i % 3 == 0 && i % 6 != 0 ? Color.WHITE : Color.TRANSPARENT;
        }
        set.setCircleColors(colors);

        LineData lineData = new LineData(set);
        // An empty formatter keeps the chart library from drawing a number at each point.
        lineData.setValueFormatter(new ValueFormatter() {
            @Override
            public String getFormattedValue(float value) {
                return "";
            }
        });

        chart.setData(lineData);
        chart.invalidate();

        View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                final int height = bottom - top;
                final int width = right - left;

                // The check skips zero-sized passes and passes that keep the same size, so the
                // zoom is applied again only when the chart is actually resized.
                if (height > 0 && width > 0 && (height != oldBottom - oldTop || width != oldRight - oldLeft)) {
                    // Zooms X so that one extra slot's width fits. For a 300 px chart with 10
                    // points, slotWidth is 30, scaleX is 330 / 300 = 1.1, and the zoom is centered
                    // at 15 px.
                    float slotWidth = chart.getViewPortHandler().getChartWidth() / temperatures.size();
                    float scaleX = (chart.getViewPortHandler().getChartWidth() + slotWidth) / chart.getViewPortHandler().getChartWidth();
                    chart.zoom(scaleX, 1F, slotWidth / 2, 0F);
                    chart.setMinOffset(0f);
                    chart.setExtraTopOffset(drawFlatTempChart ? 0 : 2);
                    chart.setExtraBottomOffset(drawFlatTempChart ? 0 : 2);
                }
            }
        };
        chart.addOnLayoutChangeListener(layoutChangeListener);
        // Tracked so onRecycled can detach it. A rebind adds a new listener each time and detaches
        // the one it replaces in the map.
        chart.removeOnLayoutChangeListener(registeredOnLayoutChangeListeners.put(chart, layoutChangeListener));
    }

    @MainThread
    private void initDayPartsWeatherConditionIcons(final @NonNull ViewGroup dayViewGroup, final List<WxDayPartsForecast.WxDayPartForecast> data) {
        ALog.d.tagFmt(this, "initDayPartsWeatherConditionIcons :: dayViewGroup = %s, data = %s", dayViewGroup, data);
        View view;
        int j = 0;
        for(WxDayPartsForecast.WxDayPartForecast wxDayPartForecast : data) {
            if (WxDayPartsForecast.WxDayPartForecast.isOvernight(wxDayPartForecast)) {
                continue;
            }

            j++;

            view = dayViewGroup.findViewById(Utils.getIdRes(getContext(),
                    language,
                    String.format(
                            Locale.ENGLISH,
                            DAY_PART_SKY_CONDITION_FIELD_ID_FORMAT,
                            j
                    )
            ));

            setSkyConditionField(view, wxDayPartForecast);
        }
    }

    @MainThread
    private void setSkyConditionField(View view, @NonNull final WxDayPartsForecast.WxDayPartForecast wxDayPartForecast) {
        // DAY SKY CONDITION
        final ImageView skyCondition = view.findViewById(R.id.weather_tour_weekend_item_day_day_part_sky_condition_icon);
        // The icon's layout params are cast to FrameLayout params, so its parent must be a
        // FrameLayout. Non-small devices keep the layout's own size.
        if (isSmallDevice) {
            final Resources resources = getContext().getResources();
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) skyCondition.getLayoutParams();
            lp.width = (int) resources.getDimension(R.dimen.weather_tour_weekend_item_day_weather_condition_icon_width_small);
            lp.height = (int) resources.getDimension(R.dimen.weather_tour_weekend_item_day_weather_condition_icon_height_small);
            skyCondition.setLayoutParams(lp);
        }

        // Evening parts pass false, so they get the night variant of the icon; all other parts get
        // the day variant.
        final Drawable icon = getContext().getDrawable(
                WeatherUtils.getWxIcon(wxDayPartForecast.iconCode, !WxDayPartsForecast.WxDayPartForecast.isEvening(wxDayPartForecast))
        );

        skyCondition.setImageDrawable(icon);
    }

    @MainThread
    private void initDayPartsPrecipitations(final @NonNull ViewGroup dayViewGroup, final List<WxDayPartsForecast.WxDayPartForecast> data) {
        ALog.d.tagFmt(this, "initDayPartsPrecipitations :: dayViewGroup = %s, data = %s", dayViewGroup, data);
        View view;
        int j = 0;
        for(WxDayPartsForecast.WxDayPartForecast wxDayPartForecast : data) {
            if (WxDayPartsForecast.WxDayPartForecast.isOvernight(wxDayPartForecast)) {
                continue;
            }

            j++;

            view = dayViewGroup.findViewById(Utils.getIdRes(getContext(),
                    language,
                    String.format(
                            Locale.ENGLISH,
                            DAY_PART_PRECIPITATION_FIELD_ID_FORMAT,
                            j
                    )
            ));

            setPrecipitationField(view, wxDayPartForecast);
        }
    }

    @MainThread
    private void setPrecipitationField(View view, @NonNull final WxDayPartsForecast.WxDayPartForecast wxDayPartForecast) {
        // PRECIPITATION
        final boolean rain = "rain".equalsIgnoreCase(wxDayPartForecast.precipType);
        String drawableName = "wxworks_precip_rain";
        if(!rain && "snow".equalsIgnoreCase(wxDayPartForecast.precipType)) {
            drawableName = "wxworks_precip_snow";
        } else if(!rain && "mixed".equalsIgnoreCase(wxDayPartForecast.precipType)) {
            drawableName = "wxworks_precip_mixed";
        }

        final ImageView precipIcon = view.findViewById(R.id.weather_tour_weekend_item_day_day_part_precipitation_icon);
        final Drawable drawable = Utils.getDrawable(getContext(), language, drawableName);

        precipIcon.setImageDrawable(drawable);

        final int pop = wxDayPartForecast.pop;
        CustomFontTextViewCompat value = view.findViewById(R.id.weather_tour_weekend_item_day_day_part_precipitation_value);
        float alpha;
        int popValue;
        // For example, a chance of 7 is shown as 0 at half opacity, while 40 stays 40 at full
        // opacity. The same alpha is applied to both the icon and the text.
        if (pop < PRECIPITATION_CHANCE_THRESHOLD) {
            popValue = 0;
            alpha = 0.5f;
        } else {
            popValue = pop;
            alpha = 1;
        }

        precipIcon.setAlpha(alpha);
        value.setAlpha(alpha);
        value.setFontFamily("OpenSansSemibold");
        // The value, already set to 0 if below the threshold, goes through Utils.round with step 5
        // before it is formatted.
        value.setText(FormatUtils.formatPrecipPercent(Utils.round(popValue, 5)));

        @DimenRes final int textSizeRes;
        if (isSmallDevice) {
            textSizeRes = R.dimen.weather_tour_weekend_item_day_day_part_precipitation_value_text_size_small;
        } else {
            textSizeRes = R.dimen.weather_tour_weekend_item_day_day_part_precipitation_value_text_size;
        }
        // getDimension already returns pixels, so the size is set in PX units to avoid it being
        // scaled a second time as SP.
        value.setTextSize(TypedValue.COMPLEX_UNIT_PX, getContext().getResources().getDimension(textSizeRes));
    }

    private static boolean isSaturdayAfter10AM() {
        // Uses the device's default time zone. It is true from Saturday 10:00 through 23:59 and is
        // evaluated anew on each call.
        final Calendar localCalendar = Calendar.getInstance();
        return Calendar.SATURDAY == localCalendar.get(Calendar.DAY_OF_WEEK)
                && 10 <= localCalendar.get(Calendar.HOUR_OF_DAY);
    }

    private boolean isFlatTempChart(@NonNull List<Integer> temperatures) {
        // An empty list counts as not flat; this also keeps Collections.min and max from throwing
        // on it.
        if (temperatures.isEmpty()) {
            return false;
        }
        final int tempMin = Collections.min(temperatures);
        final int tempMax = Collections.max(temperatures);
        final int tempDelta = tempMax - tempMin;
        // A spread of 5 or less is drawn flat. For example, [50, 53, 55] has a delta of 5 and is
        // flat, while [50, 56] is not. The delta is the same before and after the shift in
        // getTemperaturesForChart.
        final boolean isFlat = 5 >= tempDelta;
        ALog.d.tagFmt(this, "drawFlatTempChart :: tempDelta = %d :: isFlat = %b", tempDelta, isFlat);
        return isFlat;
    }

    private void fixDimensForSmallDevice() {
        // Only small devices are changed: the title's bottom margin, both day heights and day 1's
        // bottom margin. Other devices keep the inflated layout values.
        if (isSmallDevice) {
            final Resources resources = getContext().getResources();

            final View titleSection = itemView.findViewById(R.id.title_section);
            final RelativeLayout.LayoutParams marginLayoutParams = (RelativeLayout.LayoutParams)titleSection.getLayoutParams();
            final int bottomMarginPixels = (int) resources.getDimension(R.dimen.weather_tour_weekend_item_title_marginBottom_small);
            marginLayoutParams.setMargins(
                    marginLayoutParams.leftMargin,
                    marginLayoutParams.topMargin,
                    marginLayoutParams.rightMargin,
                    bottomMarginPixels
            );
            titleSection.setLayoutParams(marginLayoutParams);

            View weekendDay = itemView.findViewById(R.id.weather_tour_weekend_item_day1);
            // The day views' params are cast to GridLayout params, so both day views must be
            // direct children of a GridLayout.
            GridLayout.LayoutParams marginParams = (GridLayout.LayoutParams) weekendDay.getLayoutParams();

            marginParams.height = (int) resources.getDimension(R.dimen.weather_tour_weekend_day_item_size_small);
            final int marginBottomPixels = (int) resources.getDimension(R.dimen.weather_tour_weekend_item_day_margin_bottom_small);
            marginParams.setMargins(
                    marginParams.leftMargin,
                    marginParams.topMargin,
                    marginParams.rightMargin,
                    marginBottomPixels
            );
            weekendDay.setLayoutParams(marginParams);

            // Day 2 gets the small height but keeps its original margins.
            weekendDay = itemView.findViewById(R.id.weather_tour_weekend_item_day2);
            marginParams = (GridLayout.LayoutParams) weekendDay.getLayoutParams();
            marginParams.height = (int) resources.getDimension(R.dimen.weather_tour_weekend_day_item_size_small);
            weekendDay.setLayoutParams(marginParams);
        }
    }

    /**
     * Built once per bind by createWeekendData and read without change until onRecycled clears it.
     * weekend gives the display order, the sparse array holds each weekday's parts, and the flag
     * records which day set applied at bind time.
     */
    private static class WeekendData {
        final int[] weekend;
        final SparseArray<List<WxDayPartsForecast.WxDayPartForecast>> weekendDayPartsForecast;
        final boolean isSaturdayAfter10AM;

        WeekendData(
                final int[] weekend,
                final SparseArray<List<WxDayPartsForecast.WxDayPartForecast>> weekendDayPartsForecast,
                final boolean isSaturdayAfter10AM
        ) {
            this.weekend = weekend;
            this.weekendDayPartsForecast = weekendDayPartsForecast;
            this.isSaturdayAfter10AM = isSaturdayAfter10AM;
        }
    }
}
