/*
 * Binds a weather-tour card that shows up to four day-part forecast slots, with a title,
 * temperature, sky icon, weather phrase and precipitation chance in each. onBind takes the
 * forecast and alert headlines from the state, fills each slot found in the layout, and records
 * the forecast shown in each slot in shownDayParts, keyed by slot number. On first request, the
 * highlight support builds five parallel lists with one entry per shown slot, in shownDayParts
 * order. Each entry holds the field's position relative to the item's padded origin, its size, a
 * detached copy filled with the same data, and the day part's time interval.
 * highlightableFieldsChanged compares that stored geometry with the current layout, and
 * clearHighlightableFields and onRecycled reset the shared state. onBind must fill shownDayParts
 * before any highlight method runs.
 */
package com.belronor.wxworks;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

class WeatherTourItemDayPartsViewHolder extends WeatherTourItemViewHolder {

    /**
     * Gets the slot number 1..4 through %d, and the result is resolved to a view id by name. For
     * example, slot 2 becomes "weather_tour_day_parts_day_part2".
     */
    private static final String DAY_PART_LAYOUT_ID_FORMAT = "weather_tour_day_parts_day_part%d";

    /**
     * Sets how many slots onBind walks, whatever the forecast count, and the initial capacity of
     * shownDayParts.
     */
    private static final int FORECAST_SECTIONS_TO_SHOW_SIZE = 4;

    /**
     * A precipitation chance below this is shown as 0% with a dimmed icon, so 9 shows 0% while 10
     * is shown rounded.
     */
    private static final int PRECIPITATION_CHANCE_THRESHOLD = 10;

    private WxDayPartsForecast dayPartsForecast;

    private WxAlertHeadlines alertHeadlines;

    /**
     * Refreshed on each bind. It selects the smaller slot size and margins and the smaller title
     * bottom margin.
     */
    private boolean isSmallDevice = false;

    /**
     * Keys are slot numbers, values the forecast bound into that slot. onBind appends in ascending
     * slot order and SparseArray keeps its keys sorted, so position i here lines up with position
     * i in each highlightable list.
     */
    private final SparseArray<WxDayPartsForecast.WxDayPartForecast> shownDayParts =
            new SparseArray<>(FORECAST_SECTIONS_TO_SHOW_SIZE);

    /**
     * This list and the four below are parallel: entry i belongs to the slot at position i of
     * shownDayParts. They are filled together in initHighlightableFieldsIfNecessary and emptied in
     * clearHighlightableFields.
     */
    private final List<WeatherTourHighlightableField> titleHighlightableFields = new ArrayList<>();

    private final List<WeatherTourHighlightableField> temperatureHighlightableFields = new ArrayList<>();

    private final List<WeatherTourHighlightableField> skyConditionHighlightableFields = new ArrayList<>();

    private final List<WeatherTourHighlightableField> weatherConditionPhraseHighlightableFields = new ArrayList<>();

    private final List<WeatherTourHighlightableField> precipitationHighlightableFields = new ArrayList<>();

    /**
     * Links each highlightable field to the live view it was measured from. Its contents are
     * handed on in updateHighlightableFieldViews.
     */
    private final Map<WeatherTourHighlightableField, View> highlightableFieldViews = new HashMap<>();

    /**
     * Inflates with attachToRoot false, so the view gets the parent's layout params without being
     * added to the parent.
     */
    WeatherTourItemDayPartsViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_tour_day_parts_item, parent, false),
                WeatherTourItem.DAY_PARTS);
    }

    /**
     * The state's forecast and headlines are stored before hideAlertBarIfNoAlerts runs, because
     * that method reads alertHeadlines through getAlertsInfo. Fonts and texts are set on every
     * bind, so a recycled holder does not keep stale values.
     */
    @Override
    void onBind(WxWeatherTourWidget widget, WeatherTourItemState state, ProgressBar loadingBar,
                WxLocation location, WxUnit units, WxLanguage language, WxWeatherEvent.WxWeatherEvents
                        weatherEvents) {
        isSmallDevice = Extensions.isSmallDevice(getContext());
        // The state passed in must be a WeatherTourItemDayPartsState, or this cast throws
        // ClassCastException.
        WeatherTourItemDayPartsState dayPartsState = (WeatherTourItemDayPartsState)state;
        dayPartsForecast = dayPartsState.getDayPartsForecast();
        alertHeadlines = dayPartsState.getAlertHeadlines();
        super.onBind(widget, state, loadingBar, location, units, language, weatherEvents);
        hideAlertBarIfNoAlerts();
        CustomFontTextViewCompat locationNameTextView = itemView.findViewById(R.id.weather_tour_location_label);
        locationNameTextView.setFontFamily("OpenSansRegular");
        Utils.setText(locationNameTextView, location.getDescription());
        CustomFontTextViewCompat titleTextView = itemView.findViewById(R.id.weather_tour_item_title_label);
        titleTextView.setFontFamily("OpenSansSemibold");
        Utils.setText(getContext(), language,
                C.StringResNames.WEATHER_TOUR_DAY_PARTS_TITLE, titleTextView);
        // Reads the forecast object without a null check, so the state must carry a non-null
        // forecast. Only its list may be null or empty, and that case is logged and handled by the
        // loop.
        List<WxDayPartsForecast.WxDayPartForecast> forecasts = dayPartsForecast.forecasts;
        boolean forecastDataNullOrEmpty = forecasts == null || forecasts.isEmpty();
        if (forecastDataNullOrEmpty) {
            ALog.d.tagFmt(tag, "onBind :: day parts forecasts data is null or empty; " +
                            "dayPartsForecast.forecasts = %s",
                    dayPartsForecast.forecasts);
        }

        // Always walks four slots (day_part1..day_part4), looked up by resource name. Slots
        // missing from the layout are skipped. When there is no forecast data, every slot is
        // hidden, and so is each slot past the end of the data.
        for (int i = 0; i < FORECAST_SECTIONS_TO_SHOW_SIZE; i++) {
            int partNumber = i + 1;
            String dayPartViewGroupId =
                    String.format(Locale.ENGLISH, DAY_PART_LAYOUT_ID_FORMAT, partNumber);
            int dayPartViewGroupResId = Utils.getIdRes(getContext(), language, dayPartViewGroupId);
            ViewGroup dayPartViewGroup = itemView.findViewById(dayPartViewGroupResId);

            // A slot whose id is missing from this layout is skipped without being recorded in
            // shownDayParts, so no highlightable fields are built for it.
            if (dayPartViewGroup == null) {
                ALog.d.tagFmt(tag, "onBind :: dayPartViewGroup = %s; skipping day part %d",
                        dayPartViewGroup, partNumber);
                continue;
            }

            // With three forecasts, for example, slots 1 to 3 are shown and slot 4 is GONE.
            // Visibility is set explicitly both ways because a reused view may still carry the
            // previous bind's setting. Forecasts past the fourth are never shown.
            if (forecastDataNullOrEmpty || i >= forecasts.size()) {
                dayPartViewGroup.setVisibility(View.GONE);
                continue;
            } else {
                dayPartViewGroup.setVisibility(View.VISIBLE);
            }
            updateDayPartViewGroupLayoutParams(dayPartViewGroup, isSmallDevice);
            WxDayPartsForecast.WxDayPartForecast forecast = dayPartsForecast.forecasts.get(i);
            // Recorded before the fields are filled because setDayPartTitleField searches
            // shownDayParts for this forecast to decide whether its title gets a day-of-week
            // prefix.
            shownDayParts.append(partNumber, forecast);
            setDayPartTitleField(dayPartViewGroup.findViewById(R.id.weather_tour_item_day_part_title_field), forecast);
            setDayPartTemperatureField(dayPartViewGroup.findViewById(R.id.weather_tour_item_day_part_temperature_field), forecast);
            setDayPartSkyConditionField(dayPartViewGroup.findViewById(R.id.weather_tour_item_day_part_sky_condition_field), forecast);
            setDayPartWeatherConditionTextField(dayPartViewGroup.findViewById(R.id.weather_tour_item_day_part_weather_condition_text_field), forecast);
            setDayPartPrecipitationInfoField(dayPartViewGroup.findViewById(R.id.weather_tour_item_day_part_precipitation_field), forecast);
        }

        // Runs once after all slots, so the title margin is adjusted only when isSmallDevice is
        // set.
        fixDimensForSmallDevice();
    }

    /**
     * Drops the bound forecast, headlines and shown slots so the next onBind starts from an empty
     * shownDayParts. The highlightable lists and map are not cleared here;
     * clearHighlightableFields does that.
     */
    @Override
    void onRecycled() {
        super.onRecycled();
        dayPartsForecast = null;
        alertHeadlines = null;
        shownDayParts.clear();
    }

    /**
     * Checks against the fourth slot's view, in screen coordinates: the ad fits when that slot's
     * bottom edge plus the ad top margin lies strictly above the ad holder's top. For example, a
     * bottom of 900 with a margin of 16 against an ad top of 950 gives 916 < 950, which is true.
     */
    @Override
    boolean canFitAd() {
        View view = itemView.findViewById(R.id.weather_tour_day_parts_day_part4);
        Context context = getContext();
        int adHolderTopMargin =
                (int)context.getResources().getDimension(R.dimen.weather_tour_ad_holder_top_margin);
        Rect forecastViewRect = Extensions.getRectOnScreen(view);
        Rect adViewRect = widget.getAdHolderRect();
        return forecastViewRect.bottom + adHolderTopMargin < adViewRect.top;
    }

    /**
     * The window runs from now in UTC to one second short of 24 hours later, so an alert starting
     * exactly one day ahead is excluded. The result may be null, which hideAlertBarIfNoAlerts
     * treats the same as an empty list.
     */
    @Nullable
    @Override
    List<AlertInfo> getAlertsInfo() {
        DateTime start = DateTime.now(DateTimeZone.UTC);
        DateTime end = DateTime.now(DateTimeZone.UTC).plusDays(1).minusSeconds(1);
        return WxAlertHeadlinesUtils.getAlertInfoList(alertHeadlines, getContext(), start, end);
    }

    /**
     * Adds the three hour-based periods to whatever the base class returns, so the base list must
     * be mutable.
     */
    @Override
    List<WxWeatherEvent.WxWeatherEventPeriod> getWeatherEventPeriods() {
        List<WxWeatherEvent.WxWeatherEventPeriod> weatherEventPeriods = super.getWeatherEventPeriods();
        weatherEventPeriods.add(WxWeatherEvent.WxWeatherEventPeriod.HOUR);
        weatherEventPeriods.add(WxWeatherEvent.WxWeatherEventPeriod.HOUR_PER_DAY);
        weatherEventPeriods.add(WxWeatherEvent.WxWeatherEventPeriod.HOUR_RANGE);
        return weatherEventPeriods;
    }

    /**
     * Builds the field lists lazily on first use, then adds the fields that match the category:
     * wind adds the titles, precipitation and visibility add the sky icons, and the temperature
     * family adds the temperatures. Other categories add nothing here. The weather-phrase and
     * precipitation lists are not added for any category and are used only by the geometry check.
     * The base class then gets the same list to extend.
     */
    @Override
    void updateHighlightableFields(WxWeatherEvent.WxWeatherEventPeriod period,
                                   WxWeatherEvent.WxWeatherEventCategory category,
                                   List<WeatherTourHighlightableField> fields) {
        initHighlightableFieldsIfNecessary();
        switch (category) {
            case WIND: {
                fields.addAll(titleHighlightableFields);
                break;
            }
            case PRECIPITATION:
            case VISIBILITY: {
                fields.addAll(skyConditionHighlightableFields);
                break;
            }
            case TEMPERATURE:
            case TEMPERATURE_DELTA:
            case TEMPERATURE_HIGHER:
            case TEMPERATURE_LOWER:
            case DEW_POINT:
            case HEAT_INDEX:
            case WIND_CHILL: {
                fields.addAll(temperatureHighlightableFields);
                break;
            }
            default: {
                break;
            }
        }
        super.updateHighlightableFields(period, category, fields);
    }

    @Override
    void updateHighlightableFieldViews(Map<WeatherTourHighlightableField, View> fieldViews) {
        // This holder's entries go in before the base class adds its own.
        fieldViews.putAll(highlightableFieldViews);
        super.updateHighlightableFieldViews(fieldViews);
    }

    /**
     * Returns true as soon as any stored field's offset or size differs from its live view, so the
     * caller can rebuild. When all five lists are empty there is nothing to compare, and the base
     * result decides. Fields are matched to slots by position i, so the lists must have been built
     * from the same shownDayParts.
     */
    @Override
    boolean highlightableFieldsChanged() {
        boolean isAnyFieldListFilled = !titleHighlightableFields.isEmpty() ||
                !temperatureHighlightableFields.isEmpty() ||
                !skyConditionHighlightableFields.isEmpty() ||
                !weatherConditionPhraseHighlightableFields.isEmpty() ||
                !precipitationHighlightableFields.isEmpty();

        if (isAnyFieldListFilled) {
            // One array is reused for every getLocationOnScreen call. The item origin is read
            // first and turned into offsets before it is overwritten.
            int[] location = new int[2];
            itemView.getLocationOnScreen(location);
            int xOffset = location[0] + itemView.getPaddingLeft();
            // Offsets are measured from the item's padded content origin. For example, an item at
            // (0, 200) with padding 16 left and 8 top gives offsets (16, 208), so a field at
            // screen (40, 300) compares as (24, 92).
            int yOffset = location[1] + itemView.getPaddingTop();

            for (int i = 0; i < shownDayParts.size(); i++) {
                int partNumber = shownDayParts.keyAt(i);
                String dayPartViewGroupId =
                        String.format(Locale.ENGLISH, DAY_PART_LAYOUT_ID_FORMAT, partNumber);
                int dayPartResId = Utils.getIdRes(getContext(), language, dayPartViewGroupId);
                ViewGroup dayPartViewGroup = itemView.findViewById(dayPartResId);
                View fieldView =
                        dayPartViewGroup.findViewById(R.id.weather_tour_item_day_part_title_field);
                fieldView.getLocationOnScreen(location);
                WeatherTourHighlightableField itemField = titleHighlightableFields.get(i);

                if (itemField.getX() != location[0] - xOffset ||
                    itemField.getY() != location[1] - yOffset ||
                    itemField.getWidth() != fieldView.getWidth() ||
                    itemField.getHeight() != fieldView.getHeight())
                    return true;

                fieldView =
                        dayPartViewGroup.findViewById(R.id.weather_tour_item_day_part_temperature_field);
                fieldView.getLocationOnScreen(location);
                itemField = temperatureHighlightableFields.get(i);

                if (itemField.getX() != location[0] - xOffset ||
                        itemField.getY() != location[1] - yOffset ||
                        itemField.getWidth() != fieldView.getWidth() ||
                        itemField.getHeight() != fieldView.getHeight())
                    return true;

                fieldView =
                        dayPartViewGroup.findViewById(R.id.weather_tour_item_day_part_sky_condition_field);
                fieldView.getLocationOnScreen(location);
                itemField = skyConditionHighlightableFields.get(i);

                if (itemField.getX() != location[0] - xOffset ||
                        itemField.getY() != location[1] - yOffset ||
                        itemField.getWidth() != fieldView.getWidth() ||
                        itemField.getHeight() != fieldView.getHeight())
                    return true;

                fieldView =
                        dayPartViewGroup.findViewById(R.id.weather_tour_item_day_part_weather_condition_text_field);
                fieldView.getLocationOnScreen(location);
                itemField = weatherConditionPhraseHighlightableFields.get(i);

                if (itemField.getX() != location[0] - xOffset ||
                        itemField.getY() != location[1] - yOffset ||
                        itemField.getWidth() != fieldView.getWidth() ||
                        itemField.getHeight() != fieldView.getHeight())
                    return true;

                fieldView =
                        dayPartViewGroup.findViewById(R.id.weather_tour_item_day_part_precipitation_field);
                fieldView.getLocationOnScreen(location);
                itemField = precipitationHighlightableFields.get(i);

                if (itemField.getX() != location[0] - xOffset ||
                        itemField.getY() != location[1] - yOffset ||
                        itemField.getWidth() != fieldView.getWidth() ||
                        itemField.getHeight() != fieldView.getHeight())
                    return true;
            }
        }
        return super.highlightableFieldsChanged();
    }

    /**
     * Builds the fields when any of the five lists is empty. For each shown slot, in key order, it
     * creates five fields, each combining the live view's offset and size, a freshly inflated copy
     * filled by the same setter, and the day part's time interval. Each field is then mapped to
     * its live view. Call it only after a bind has filled shownDayParts and laid out the item;
     * otherwise no entries are made, or the measured geometry is zero.
     */
    private void initHighlightableFieldsIfNecessary() {
        boolean isAnyFieldListEmpty = titleHighlightableFields.isEmpty() ||
                temperatureHighlightableFields.isEmpty() ||
                skyConditionHighlightableFields.isEmpty() ||
                weatherConditionPhraseHighlightableFields.isEmpty() ||
                precipitationHighlightableFields.isEmpty();
        if (isAnyFieldListEmpty) {
            final LayoutInflater inflater = LayoutInflater.from(getContext());
            int[] location = new int[2];
            itemView.getLocationOnScreen(location);
            // Uses the same offset rule as highlightableFieldsChanged so the stored coordinates
            // compare directly with later measurements.
            int xOffset = location[0] + itemView.getPaddingLeft();
            int yOffset = location[1] + itemView.getPaddingTop();

            for (int i = 0; i < shownDayParts.size(); i++) {
                int partNumber = shownDayParts.keyAt(i);
                WxDayPartsForecast.WxDayPartForecast dayPart = shownDayParts.valueAt(i);
                Interval validityTimeInterval = dayPart.getTimeInterval();
                String dayPartViewGroupId =
                        String.format(Locale.ENGLISH, DAY_PART_LAYOUT_ID_FORMAT, partNumber);
                int dayPartResId = Utils.getIdRes(getContext(), language, dayPartViewGroupId);
                ViewGroup dayPartViewGroup = itemView.findViewById(dayPartResId);
                // Inflated with a null root, so the copy has no parent and no layout params from
                // this item.
                View dayPartTitleFieldViewClone =
                        inflater.inflate(R.layout.weather_tour_day_part_title_field, null);
                // Filling the copy through the same setter gives it the same title, including any
                // day-of-week prefix, because shownDayParts still holds this bind's slots.
                setDayPartTitleField(dayPartTitleFieldViewClone, dayPart);
                View dayPartTitleFieldView =
                        dayPartViewGroup.findViewById(R.id.weather_tour_item_day_part_title_field);
                dayPartTitleFieldView.getLocationOnScreen(location);
                WeatherTourHighlightableField titleFieldHighlightableField =
                        new WeatherTourHighlightableField(
                                "title",
                                location[0] - xOffset,
                                location[1] - yOffset,
                                dayPartTitleFieldView.getWidth(),
                                dayPartTitleFieldView.getHeight(),
                                dayPartTitleFieldViewClone,
                                validityTimeInterval);
                titleHighlightableFields.add(titleFieldHighlightableField);
                highlightableFieldViews.put(titleFieldHighlightableField, dayPartTitleFieldView);

                View dayPartTemperatureFieldViewClone =
                        inflater.inflate(R.layout.weather_tour_day_part_temperature_field, null);
                setDayPartTemperatureField(dayPartTemperatureFieldViewClone, dayPart);
                View dayPartTemperatureFieldView =
                        dayPartViewGroup.findViewById(R.id.weather_tour_item_day_part_temperature_field);
                dayPartTemperatureFieldView.getLocationOnScreen(location);
                WeatherTourHighlightableField temperatureFieldHighlightableField =
                        new WeatherTourHighlightableField(
                                "temperature",
                                location[0] - xOffset,
                                location[1] - yOffset,
                                dayPartTemperatureFieldView.getWidth(),
                                dayPartTemperatureFieldView.getHeight(),
                                dayPartTemperatureFieldViewClone,
                                validityTimeInterval);
                temperatureHighlightableFields.add(temperatureFieldHighlightableField);
                highlightableFieldViews.put(temperatureFieldHighlightableField, dayPartTemperatureFieldView);

                View dayPartSkyConditionFieldViewClone =
                        inflater.inflate(R.layout.weather_tour_day_part_sky_condition_field, null);
                setDayPartSkyConditionField(dayPartSkyConditionFieldViewClone, dayPart);
                View dayPartSkyConditionFieldView =
                        dayPartViewGroup.findViewById(R.id.weather_tour_item_day_part_sky_condition_field);
                dayPartSkyConditionFieldView.getLocationOnScreen(location);
                WeatherTourHighlightableField skyConditionFieldHighlightableField =
                        new WeatherTourHighlightableField(
                                "sky condition",
                                location[0] - xOffset,
                                location[1] - yOffset,
                                dayPartSkyConditionFieldView.getWidth(),
                                dayPartSkyConditionFieldView.getHeight(),
                                dayPartSkyConditionFieldViewClone,
                                validityTimeInterval);
                skyConditionHighlightableFields.add(skyConditionFieldHighlightableField);
                highlightableFieldViews.put(skyConditionFieldHighlightableField, dayPartSkyConditionFieldView);

                View dayPartWeatherConditionTextFieldViewClone =
                        inflater.inflate(R.layout.weather_tour_day_part_weather_condition_text_field, null);
                setDayPartWeatherConditionTextField(dayPartWeatherConditionTextFieldViewClone, dayPart);
                View dayPartWeatherConditionTextFieldView =
                        dayPartViewGroup.findViewById(R.id.weather_tour_item_day_part_weather_condition_text_field);
                dayPartWeatherConditionTextFieldView.getLocationOnScreen(location);
                WeatherTourHighlightableField weatherConditionFieldHighlightableField =
                        new WeatherTourHighlightableField(
                                "weather condition text",
                                location[0] - xOffset,
                                location[1] - yOffset,
                                dayPartWeatherConditionTextFieldView.getWidth(),
                                dayPartWeatherConditionTextFieldView.getHeight(),
                                dayPartWeatherConditionTextFieldViewClone,
                                validityTimeInterval);
                weatherConditionPhraseHighlightableFields.add(weatherConditionFieldHighlightableField);
                highlightableFieldViews.put(weatherConditionFieldHighlightableField, dayPartWeatherConditionTextFieldView);

                View dayPartPrecipitationFieldViewClone =
                        inflater.inflate(R.layout.weather_tour_day_part_precipitation_info_field, null);
                setDayPartPrecipitationInfoField(dayPartPrecipitationFieldViewClone, dayPart);
                View dayPartPrecipitationFieldView =
                        dayPartViewGroup.findViewById(R.id.weather_tour_item_day_part_precipitation_field);
                dayPartPrecipitationFieldView.getLocationOnScreen(location);
                WeatherTourHighlightableField precipitationFieldHighlightableField =
                        new WeatherTourHighlightableField(
                                "precipitation info",
                                location[0] - xOffset,
                                location[1] - yOffset,
                                dayPartPrecipitationFieldView.getWidth(),
                                dayPartPrecipitationFieldView.getHeight(),
                                dayPartPrecipitationFieldViewClone,
                                validityTimeInterval);
                precipitationHighlightableFields.add(precipitationFieldHighlightableField);
                highlightableFieldViews.put(precipitationFieldHighlightableField, dayPartPrecipitationFieldView);
            }
        }
    }

    /**
     * Empties all five lists and the view map so the next updateHighlightableFields rebuilds from
     * the current layout. The base class then clears its own state.
     */
    @Override
    void clearHighlightableFields() {
        titleHighlightableFields.clear();
        temperatureHighlightableFields.clear();
        skyConditionHighlightableFields.clear();
        weatherConditionPhraseHighlightableFields.clear();
        precipitationHighlightableFields.clear();
        highlightableFieldViews.clear();
        super.clearHighlightableFields();
    }

    /**
     * Finds this forecast's position in shownDayParts by equals, and the position of the last
     * overnight part among the shown slots. The title gets the day-of-week prefix only when this
     * forecast comes after an overnight part. For example, if Afternoon, Overnight and Morning
     * fill slots 1 to 3, slot 3 reads "<dow> Morning" while slots 1 and 2 keep their plain names.
     * If the forecast is not in shownDayParts, currentIndex stays -1 and no prefix is added.
     */
    private void setDayPartTitleField(View dayPartTitleFieldView, WxDayPartsForecast.WxDayPartForecast dayPartForecast) {
        CustomFontTextViewCompat dayPartTitleTextView = dayPartTitleFieldView.findViewById(R.id.weather_tour_item_day_part_title);
        int overnightIndex = -1;
        int currentIndex = -1;

        for (int i = 0; i < shownDayParts.size(); i++) {
            int partNumber = shownDayParts.keyAt(i);
            WxDayPartsForecast.WxDayPartForecast currentForecast = shownDayParts.get(partNumber);

            if (currentForecast != null) {
                if (currentForecast.equals(dayPartForecast))
                    currentIndex = i;

                if (WxDayPartsForecast.WxDayPartForecast.isOvernight(currentForecast))
                    overnightIndex = i;
            }

        }
        // Day parts shown after the overnight part belong to the next day.
        boolean appendDowToDaypartName = overnightIndex != -1 && currentIndex > overnightIndex;
        String dayPartTitle = appendDowToDaypartName ?
                String.format(Locale.ENGLISH, "%s %s", dayPartForecast.dow, dayPartForecast.daypartName) :
                dayPartForecast.daypartName;
        dayPartTitleTextView.setText(dayPartTitle);
        dayPartTitleTextView.setFontFamily("OpenSansRegular");
    }

    /**
     * Formats the temperature with the units the base class received at bind.
     */
    private void setDayPartTemperatureField(View dayPartTemperatureFieldView, WxDayPartsForecast.WxDayPartForecast dayPart) {
        CustomFontTextViewCompat dayPartTemperatureTextView = dayPartTemperatureFieldView.findViewById(R.id.weather_tour_item_day_part_temperature);

        dayPartTemperatureTextView.setText(FormatUtils.formatTemperature(dayPart.temp, units));
        dayPartTemperatureTextView.setFontFamily("OpenSansRegular");
    }

    /**
     * Evening and overnight parts get the night variant of the icon, and every other part gets the
     * day variant.
     */
    private void setDayPartSkyConditionField(View dayPartSkyConditionFieldView, WxDayPartsForecast.WxDayPartForecast dayPart) {
        ImageView dayPartWeatherConditionIconView = dayPartSkyConditionFieldView.findViewById(R.id.weather_tour_item_day_part_weather_condition_icon);
        boolean isDay = !WxDayPartsForecast.WxDayPartForecast.isEvening(dayPart) &&
                !WxDayPartsForecast.WxDayPartForecast.isOvernight(dayPart);

        int weatherIconResId =
                WeatherUtils.getWxIcon(dayPart.iconCode, isDay);

        dayPartWeatherConditionIconView.setImageDrawable(getContext().getDrawable(weatherIconResId));
    }

    /**
     * Utils.getFirst chooses among the three phrase lengths, tried in the order 12, 22, then 32
     * characters. The chosen phrase is then shortened to 12 characters for the current language.
     */
    private void setDayPartWeatherConditionTextField(View dayPartWeatherConditionTextField, WxDayPartsForecast.WxDayPartForecast dayPart) {
        CustomFontTextViewCompat dayPartWeatherConditionTextView =
                dayPartWeatherConditionTextField.findViewById(R.id.weather_tour_item_day_part_weather_condition_text);
        dayPartWeatherConditionTextView.setFontFamily("OpenSansRegular");
        final String validPhrase = Utils.getFirst(dayPart.phrase12Char,
                dayPart.phrase22Char, dayPart.phrase32Char);
        final String abbreviatedPhrase = WxWeatherSample.abbreviateWeatherPhrase(validPhrase, language, 12);
        dayPartWeatherConditionTextView.setText(abbreviatedPhrase);
    }

    /**
     * The precipitation type is matched case-insensitively against rain, snow and mixed. A null or
     * unrecognised type falls back to the rain icon. A chance below the threshold is shown as 0%
     * with a half-transparent icon; otherwise the icon is fully opaque and the chance passes
     * through Utils.round with 5.
     */
    private void setDayPartPrecipitationInfoField(View dayPartPrecipitationInfoField, WxDayPartsForecast.WxDayPartForecast dayPart) {
        final boolean isRain = "rain".equalsIgnoreCase(dayPart.precipType);
        final String drawableName = isRain ? "wxworks_precip_rain" :
                "snow".equalsIgnoreCase(dayPart.precipType) ? "wxworks_precip_snow" :
                        "mixed".equalsIgnoreCase(dayPart.precipType) ? "wxworks_precip_mixed" :
                                "wxworks_precip_rain";
        final ImageView precipitationIconView =
                dayPartPrecipitationInfoField.findViewById(
                        R.id.weather_tour_item_day_part_precipitation_icon);
        precipitationIconView.setImageDrawable(
                Utils.getDrawable(getContext(), language, drawableName));

        final int pop = dayPart.pop;
        final CustomFontTextViewCompat precipitationChanceView =
                dayPartPrecipitationInfoField.findViewById(
                        R.id.weather_tour_item_day_part_precipitation_chance);
        precipitationChanceView.setFontFamily("OpenSansRegular");
        if (pop < PRECIPITATION_CHANCE_THRESHOLD) {
            precipitationChanceView.setText(FormatUtils.formatPrecipPercent(0));
            // Alpha is set in both branches so a reused view does not keep the dim state from a
            // previous bind.
            precipitationIconView.setAlpha(0.5f);
        }
        else {
            precipitationIconView.setAlpha(1f);
            precipitationChanceView.setText(
                    FormatUtils.formatPrecipPercent(Utils.round(pop, 5)));
        }
    }

    /**
     * Only hides the alert bar, never makes it visible again. It also tolerates a layout without
     * the bar container.
     */
    private void hideAlertBarIfNoAlerts() {
        List<AlertInfo> alertsInfo = getAlertsInfo();
        if (alertsInfo == null || alertsInfo.isEmpty()) {
            View alertBarView = itemView.findViewById(R.id.alert_bar_container);
            if (alertBarView != null) alertBarView.setVisibility(View.GONE);
        }
    }

    /**
     * Assumes title_section sits in a RelativeLayout. Only the bottom margin changes, and the
     * other three margins are kept as they are.
     */
    private void fixDimensForSmallDevice() {
        if (isSmallDevice) {
            View titleSection = itemView.findViewById(R.id.title_section);

            RelativeLayout.LayoutParams params =
                    (RelativeLayout.LayoutParams) titleSection.getLayoutParams();

            int titleMarginBottom = (int)getContext().getResources()
                    .getDimension(R.dimen.weather_tour_weekend_item_title_marginBottom_small);
            params.setMargins(params.leftMargin, params.topMargin, params.rightMargin, titleMarginBottom);
            titleSection.setLayoutParams(params);
        }
    }

    /**
     * Applies only on small devices and only when the slot uses margin layout params. It sets the
     * slot's fixed height and bottom margin from the small-size dimensions, leaving the other
     * params untouched.
     */
    private void updateDayPartViewGroupLayoutParams(ViewGroup dayPartViewGroup, boolean isSmallDevice) {
        if (isSmallDevice && dayPartViewGroup != null &&
                dayPartViewGroup.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params =
                    (ViewGroup.MarginLayoutParams) dayPartViewGroup.getLayoutParams();
            Resources resources = getContext().getResources();
            params.height =
                    (int) resources.getDimension(R.dimen.weather_tour_day_part_item_size_small);
            params.bottomMargin =
                    (int) resources.getDimension(R.dimen.weather_tour_day_parts_item_day_part_margin_bottom_small);
            dayPartViewGroup.setLayoutParams(params);
        }
    }
}
