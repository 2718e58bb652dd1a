/*
 * Binds the current-conditions card of a weather tour. onBind caches the conditions and alert
 * headlines from the state and runs the superclass bind. It then picks a gauge or regular
 * sub-layout from dew point and wind chill in Fahrenheit, adds it to a placeholder, and fills the
 * temperature, feels-like, sky icon, phrase, precipitation, wind, turbine and gauge views. For
 * event highlighting, updateHighlightableFields lazily builds four highlightable fields, each
 * holding a standalone inflated copy of a field plus the live field's offset and size, and maps
 * event categories to them. highlightableFieldsChanged compares that stored geometry with the live
 * views, and clearHighlightableFields drops it so the next request rebuilds; everything reads
 * currentConditions, which is only set between onBind and onRecycled.
 */
package com.belronor.wxworks;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatTextView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

class WeatherTourItemCurrentsViewHolder extends WeatherTourItemViewHolder {

    /**
     * The four fields are assigned together in initHighlightableFieldsIfNecessary and nulled
     * together in clearHighlightableFields, so within this class they are either all set or all
     * null.
     */
    private WeatherTourHighlightableField temperatureField;
    private WeatherTourHighlightableField feelsLikeTemperatureField;
    private WeatherTourHighlightableField skyConditionField;
    private WeatherTourHighlightableField windField;

    /**
     * Maps each highlightable field to the live view inside itemView that its geometry was
     * measured from; it is filled alongside the fields and cleared with them.
     */
    private final Map<WeatherTourHighlightableField, View> highlightableFieldViews = new HashMap<>();

    /**
     * Set in onBind from showGaugeLayout before any field is shown; showFeelsLikeTemperature and
     * initHighlightableFieldsIfNecessary read it to pick gauge or regular behaviour and layout
     * variants, so it must be assigned first.
     */
    boolean isGaugeLayout;
    WxCurrentConditions currentConditions;
    WxAlertHeadlines alertHeadlines;

    /**
     * The item view is inflated against parent so it gets that parent's layout params, but
     * attachToRoot is false so it is not added to parent here.
     */
    WeatherTourItemCurrentsViewHolder(ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.weather_tour_currents_item, parent, false), WeatherTourItem.CURRENTS);
    }

    @Override
    void onBind(WxWeatherTourWidget weatherTourWidget, WeatherTourItemState weatherTourItemState, ProgressBar loadingProgressBar, WxLocation wxLocation, WxUnit wxUnit,
                WxLanguage preferredWxLanguage, WxWeatherEvent.WxWeatherEvents weatherEvents) {
        // The cast assumes this holder is only ever bound with a currents state; any other state
        // type throws ClassCastException.
        WeatherTourItemCurrentsState currentsState = (WeatherTourItemCurrentsState) weatherTourItemState;

        // Both values are stored before super.onBind, so any override the superclass bind reaches,
        // such as getAlertsInfo, already sees this bind's data.
        alertHeadlines = currentsState.getAlertHeadlines();
        currentConditions = currentsState.getCurrentConditions();

        super.onBind(weatherTourWidget, weatherTourItemState, loadingProgressBar, wxLocation, wxUnit, preferredWxLanguage, weatherEvents);

        ViewGroup placeHolderLayout = itemView.findViewById(R.id.weather_tour_currents_item_layout_placeholder);
        // The assignment inside the condition records the choice for later methods. The sub-layout
        // is inflated without a parent and then given MATCH_PARENT params when added to the
        // placeholder.
        View layout = (isGaugeLayout = showGaugeLayout()) ? LayoutInflater.from(getContext()).inflate(R.layout.weather_tour_currents_item_layout_gauge,
                                                                                                      null, false) :
                LayoutInflater.from(getContext()).inflate(R.layout.weather_tour_currents_item_layout_regular, null, false);
        placeHolderLayout.addView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        CustomFontTextViewCompat locationLabel = itemView.findViewById(R.id.weather_tour_location_label);
        locationLabel.setFontFamily("OpenSansRegular");
        Utils.setText(locationLabel, wxLocation.getDescription());

        CustomFontTextViewCompat titleLabel = itemView.findViewById(R.id.weather_tour_item_title_label);
        titleLabel.setFontFamily("OpenSansSemibold");
        Utils.setText(getContext(), preferredWxLanguage, C.StringResNames.WEATHER_TOUR_CURRENTS_TITLE, titleLabel);
        // Each show method looks its views up under the view it is given; here that is the live
        // field in itemView, while initHighlightableFieldsIfNecessary passes detached copies to
        // the same methods.
        showTemperature(itemView.findViewById(R.id.weather_tour_currents_item_temperature_field));
        showFeelsLikeTemperature(itemView.findViewById(R.id.weather_tour_currents_item_feels_like_temperature_field));
        showWeatherConditionIcon(itemView.findViewById(R.id.weather_tour_currents_item_sky_condition_field));
        showWeatherConditionPhrase(itemView.findViewById(R.id.weather_tour_currents_item_weather_condition_phrase_field));
        showPrecipitationInfo(itemView.findViewById(R.id.weather_tour_currents_item_precipitation_forecast_field));
        showWindInfo(itemView.findViewById(R.id.weather_tour_currents_item_wind_field));
        // The turbines and gauge are found through itemView directly rather than through a passed
        // field view.
        setupWindTurbines();
        showGaugeInfo(itemView.findViewById(R.id.weather_tour_currents_item_gauge_field));

        initAlertBar();
        adjustTitleStyles();
    }

    @Override
    void onRecycled() {
        super.onRecycled();

        // Dropping the data and, below, emptying the placeholder means a later bind starts with no
        // stale conditions and adds exactly one sub-layout.
        currentConditions = null;
        alertHeadlines = null;

        ((ViewGroup) itemView.findViewById(R.id.weather_tour_currents_item_layout_placeholder)).removeAllViews();
    }

    /**
     * Returns true as soon as any stored field's offset from the item's padded origin, or its
     * width or height, differs from its live view. Example: item at screen y 200 with top padding
     * 16 gives origin 216; a temperature view now at y 300 gives 84, so a stored y of 60 returns
     * true. If no field has been built, the superclass decides.
     */
    @Override
    boolean highlightableFieldsChanged() {
        //the fields are only set once initHighlightableFieldsIfNecessary has run
        if (temperatureField != null || feelsLikeTemperatureField != null || skyConditionField != null || windField != null) {
            // One array is reused for every getLocationOnScreen call, so each read must be used
            // before the next call overwrites it.
            int[] location = new int[2];

            itemView.getLocationOnScreen(location);
            // Padding is added so offsets are measured from the content origin, the same way
            // initHighlightableFieldsIfNecessary computed the stored values.
            int itemViewLocationX = location[0] + itemView.getPaddingLeft();
            int itemViewLocationY = location[1] + itemView.getPaddingTop();

            View targetView = itemView.findViewById(R.id.weather_tour_currents_item_temperature_field);
            targetView.getLocationOnScreen(location);
            // Comparison is exact in pixels, so a one-pixel shift in position or size counts as a
            // change.
            if (temperatureField.getX() != location[0] - itemViewLocationX || temperatureField.getY() != location[1] - itemViewLocationY
                    || temperatureField.getWidth() != targetView.getWidth() || temperatureField.getHeight() != targetView.getHeight()) {
                return true;
            }

            targetView = itemView.findViewById(R.id.weather_tour_currents_item_feels_like_temperature_field);
            targetView.getLocationOnScreen(location);
            if (feelsLikeTemperatureField.getX() != location[0] - itemViewLocationX || feelsLikeTemperatureField.getY() != location[1] - itemViewLocationY
                    || feelsLikeTemperatureField.getWidth() != targetView.getWidth() || feelsLikeTemperatureField.getHeight() != targetView.getHeight()) {
                return true;
            }

            targetView = itemView.findViewById(R.id.weather_tour_currents_item_sky_condition_field);
            targetView.getLocationOnScreen(location);
            if (skyConditionField.getX() != location[0] - itemViewLocationX || skyConditionField.getY() != location[1] - itemViewLocationY
                    || skyConditionField.getWidth() != targetView.getWidth() || skyConditionField.getHeight() != targetView.getHeight()) {
                return true;
            }

            targetView = itemView.findViewById(R.id.weather_tour_currents_item_wind_field);
            targetView.getLocationOnScreen(location);
            if (windField.getX() != location[0] - itemViewLocationX || windField.getY() != location[1] - itemViewLocationY || windField.getWidth() != targetView.getWidth()
                    || windField.getHeight() != targetView.getHeight()) {
                return true;
            }
        }

        return super.highlightableFieldsChanged();
    }

    @Override
    void onChickletShown() {
        super.onChickletShown();

        // Only the gauge sub-layout contains this animation; with the regular layout the lookup
        // returns null and nothing plays.
        LottieAnimationView animation = itemView.findViewById(R.id.weather_tour_currents_item_gauge);

        if (animation != null) {
            animation.playAnimation();
        }
    }

    @Override
    @Nullable
    List<AlertInfo> getAlertsInfo() {
        // The period passed is the present instant up to just over one second later; the two
        // separate now() calls make the end at least one second after the start.
        DateTime currentsPeriodStart = DateTime.now(DateTimeZone.UTC);
        DateTime currentsPeriodEnd = DateTime.now(DateTimeZone.UTC).plusSeconds(1);

        return WxAlertHeadlinesUtils.getAlertInfoList(alertHeadlines, getContext(), currentsPeriodStart, currentsPeriodEnd);
    }

    @Override
    List<WxWeatherEvent.WxWeatherEventPeriod> getWeatherEventPeriods() {
        // NOW is appended to the list returned by the superclass, which therefore has to be
        // mutable or add throws UnsupportedOperationException.
        List<WxWeatherEvent.WxWeatherEventPeriod> periods = super.getWeatherEventPeriods();
        periods.add(WxWeatherEvent.WxWeatherEventPeriod.NOW);

        return periods;
    }

    @Override
    void updateHighlightableFields(WxWeatherEvent.WxWeatherEventPeriod period, WxWeatherEvent.WxWeatherEventCategory category,
                                   List<WeatherTourHighlightableField> fieldInfoList) {
        // The fields are built on the first highlight request, because they need on-screen
        // positions that getLocationOnScreen can only report after the card has been laid out.
        initHighlightableFieldsIfNecessary();

        // The period is not used at this level. For example, HEAT_INDEX highlights the feels-like
        // field and VISIBILITY the sky icon field; categories not listed add nothing here before
        // the superclass adds its own.
        switch (category) {
            case TEMPERATURE:
            case TEMPERATURE_LOWER:
            case TEMPERATURE_HIGHER:
                fieldInfoList.add(temperatureField);
                break;
            case WIND_CHILL:
            case HEAT_INDEX:
            case DEW_POINT:
                fieldInfoList.add(feelsLikeTemperatureField);
                break;
            case PRECIPITATION:
            case VISIBILITY:
                fieldInfoList.add(skyConditionField);
                break;
            case WIND:
                fieldInfoList.add(windField);
                break;
        }

        super.updateHighlightableFields(period, category, fieldInfoList);
    }

    @Override
    void updateHighlightableFieldViews(Map<WeatherTourHighlightableField, View> fieldViews) {
        // Adds this item's field-to-live-view entries to the caller's map before the superclass
        // contributes its entries.
        fieldViews.putAll(highlightableFieldViews);
        super.updateHighlightableFieldViews(fieldViews);
    }

    @Override
    boolean showWeatherEventCalloutTitle() {
        return false;
    }

    /**
     * Rebuilds only when a field is missing, which given the all-or-none rule means the first call
     * after construction or clearHighlightableFields. Each field gets a detached copy of its
     * layout filled by the same show method, the live view's offset from the padded item origin
     * and its size, and the conditions' time interval; the live view goes into
     * highlightableFieldViews.
     */
    private void initHighlightableFieldsIfNecessary() {
        if (temperatureField == null || feelsLikeTemperatureField == null || skyConditionField == null || windField == null) {
            LayoutInflater inflater = LayoutInflater.from(getContext());

            int[] location = new int[2];

            itemView.getLocationOnScreen(location);
            int itemViewLocationX = location[0] + itemView.getPaddingLeft();
            int itemViewLocationY = location[1] + itemView.getPaddingTop();

            // Throws if called after onRecycled, since currentConditions is null then; all four
            // fields share this one interval.
            Interval interval = currentConditions.getTimeInterval();
            View recordView;
            View targetView;

            // The variant must match isGaugeLayout so the copy contains the view ids the show
            // method looks up and looks like the live field it stands for.
            recordView = inflater.inflate(isGaugeLayout ? R.layout.weather_tour_currents_item_temperature_field_gauge :
                                                  R.layout.weather_tour_currents_item_temperature_field_regular, null);
            showTemperature(recordView);
            targetView = itemView.findViewById(R.id.weather_tour_currents_item_temperature_field);
            targetView.getLocationOnScreen(location);
            temperatureField = new WeatherTourHighlightableField("temperature", location[0] - itemViewLocationX, location[1] - itemViewLocationY,
                                                                 targetView.getWidth(), targetView.getHeight(), recordView, interval);
            highlightableFieldViews.put(temperatureField, targetView);

            recordView = inflater.inflate(isGaugeLayout ? R.layout.weather_tour_currents_item_feels_like_temp_field_gauge :
                                                  R.layout.weather_tour_currents_item_feels_like_temp_field_regular, null);
            showFeelsLikeTemperature(recordView);
            targetView = itemView.findViewById(R.id.weather_tour_currents_item_feels_like_temperature_field);
            targetView.getLocationOnScreen(location);
            feelsLikeTemperatureField = new WeatherTourHighlightableField("feels like temperature", location[0] - itemViewLocationX, location[1] -
                    itemViewLocationY, targetView.getWidth(), targetView.getHeight(), recordView, interval);
            highlightableFieldViews.put(feelsLikeTemperatureField, targetView);

            // Sky condition and wind use one layout for both variants.
            recordView = inflater.inflate(R.layout.weather_tour_currents_item_sky_condition_field, null);
            // Only the icon is copied into the sky field; the condition phrase is not part of the
            // highlight.
            showWeatherConditionIcon(recordView);
            targetView = itemView.findViewById(R.id.weather_tour_currents_item_sky_condition_field);
            targetView.getLocationOnScreen(location);
            skyConditionField = new WeatherTourHighlightableField("sky condition", location[0] - itemViewLocationX, location[1] - itemViewLocationY,
                                                                  targetView.getWidth(), targetView.getHeight(), recordView, interval);
            highlightableFieldViews.put(skyConditionField, targetView);

            recordView = inflater.inflate(R.layout.weather_tour_currents_item_wind_field, null);
            showWindInfo(recordView);
            targetView = itemView.findViewById(R.id.weather_tour_currents_item_wind_field);
            targetView.getLocationOnScreen(location);
            windField = new WeatherTourHighlightableField("wind", location[0] - itemViewLocationX, location[1] - itemViewLocationY, targetView.getWidth(),
                                                          targetView.getHeight(), recordView, interval);
            highlightableFieldViews.put(windField, targetView);
        }
    }

    @Override
    void clearHighlightableFields() {
        // With all four null, the next updateHighlightableFields rebuilds them from current
        // positions, and highlightableFieldsChanged skips its own checks until then.
        temperatureField = null;
        feelsLikeTemperatureField = null;
        skyConditionField = null;
        windField = null;

        highlightableFieldViews.clear();
        super.clearHighlightableFields();
    }

    /**
     * Metric and Hybrid values are treated as Celsius and converted; any other unit value is
     * returned unchanged. Example: 18 °C under Metric gives 64.4.
     */
    private float temperatureFahrenheits(float temp) {
        float temperatureFahrenheits = temp;

        switch (units) {
            case Metric:
            case Hybrid:
                temperatureFahrenheits = (float) Utils.celsiusToFahrenheit(temperatureFahrenheits);
                break;
        }

        return temperatureFahrenheits;
    }

    /**
     * Only Metric is converted from kph, so Hybrid speeds pass through unchanged. Example: 30 kph
     * becomes about 18.6, which the int cast truncates to 18.
     */
    private int windSpeedMph(int windSpeed) {
        int windSpeedMph = windSpeed;

        switch (units) {
            case Metric:
                windSpeedMph = (int) Utils.kphToMph(windSpeedMph);
                break;
        }

        return windSpeedMph;
    }

    /**
     * The casts truncate toward zero. The gauge is chosen when dew point is at least 65 °F or wind
     * chill is 20 °F or below, the same ranges showGaugeInfo maps to animations. Example: dew
     * point 18.5 °C gives 65.3, truncated to 65, so the gauge layout is used.
     */
    private boolean showGaugeLayout() {
        int dewPointTempFahrenheits = (int) temperatureFahrenheits(currentConditions.temperatureDewPoint);
        int windChillTemperatureFahrenheits = (int) temperatureFahrenheits(currentConditions.temperatureWindChill);

        return dewPointTempFahrenheits >= 65 || windChillTemperatureFahrenheits < 21;
    }

    private void showTemperature(View recordView) {
        ALog.d.tagFmt(WeatherTourItemCurrentsViewHolder.this, "showTemperature :: temperature = %d", currentConditions.temperature);

        CustomFontTextViewCompat temperatureView = recordView.findViewById(R.id.weather_tour_currents_item_temperature);
        temperatureView.setFontFamily("OpenSansLight");
        // The raw temperature gets only a degree sign, without the unit formatting used for
        // feels-like.
        temperatureView.setText(currentConditions.temperature + "\u00b0");
    }

    private void showFeelsLikeTemperature(View recordView) {
        ALog.d.tagFmt(WeatherTourItemCurrentsViewHolder.this, "showFeelsLikeTemperature :: feelsLikeTemperature = %d", currentConditions.temperatureFeelsLike);

        CustomFontTextViewCompat labelView = recordView.findViewById(R.id.weather_tour_currents_item_feels_like_temperature_label);
        Utils.setText(getContext(), language, C.StringResNames.WEATHER_TOUR_CURRENTS_FEELS_LIKE_LABEL, labelView);
        labelView.setFontFamily("OpenSansRegular");

        CustomFontTextViewCompat temperatureView = recordView.findViewById(R.id.weather_tour_currents_item_feels_like_temperature);
        temperatureView.setFontFamily("OpenSansRegular");

        // In the gauge layout an odd-length string gets a leading space to make its length even;
        // for example a three-character value becomes four characters and a two-character value is
        // left as is.
        String feelsLikeTemperatureStr = FormatUtils.formatTemperature(currentConditions.temperatureFeelsLike, units);
        if (isGaugeLayout) {
            if (feelsLikeTemperatureStr.length() % 2 > 0) {
                feelsLikeTemperatureStr = " " + feelsLikeTemperatureStr;
            }

            temperatureView.setText(feelsLikeTemperatureStr);
        } else {
            String baseFeelsLikeStr = Utils.getLocalizedString(getContext(), language, R.string.weather_tour_currents_feels_like_label);

            // In the regular layout, when feels-like equals the actual temperature, the value is
            // folded into the label and the value view is made INVISIBLE, which keeps its space in
            // the layout; otherwise label and value are shown separately.
            if (currentConditions.temperature.equals(currentConditions.temperatureFeelsLike)) {
                labelView.setText(baseFeelsLikeStr + " " + feelsLikeTemperatureStr);
                temperatureView.setVisibility(View.INVISIBLE);
            } else {
                labelView.setText(baseFeelsLikeStr);
                temperatureView.setVisibility(View.VISIBLE);
                temperatureView.setText(feelsLikeTemperatureStr);
            }
        }
    }

    private void showWeatherConditionIcon(View recordView) {
        int weatherIconCode = currentConditions.iconCode;
        ALog.d.tagFmt(WeatherTourItemCurrentsViewHolder.this, "showWeatherConditionIcon :: weatherIconCode = %d", weatherIconCode);

        ImageView weatherConditionIconView = recordView.findViewById(R.id.weather_tour_currents_item_weather_condition_icon);
        weatherConditionIconView.setImageDrawable(getContext().getDrawable(WeatherUtils.getWxIcon(weatherIconCode, currentConditions.isDay())));
    }

    private void showWeatherConditionPhrase(View recordView) {
        // The phrase view may be absent from the view passed in, so this returns early instead of
        // calling methods on null.
        CustomFontTextViewCompat weatherConditionPhraseView = recordView == null ? null : recordView.findViewById(R.id.weather_tour_currents_item_weather_condition_phrase);
        if (weatherConditionPhraseView == null) {
            ALog.d.tagMsg(WeatherTourItemCurrentsViewHolder.this, "showWeatherConditionPhrase :: skipping, weather condition phrase is not present on the view");
            return;
        }

        weatherConditionPhraseView.setFontFamily("OpenSansSemibold");
        weatherConditionPhraseView.setText(currentConditions.wxPhraseLong);
    }

    private void showPrecipitationInfo(View recordView) {
        ViewGroup precipitationForecastFieldLayout = recordView.findViewById(R.id.weather_tour_currents_item_precipitation_forecast_field);

        // Missing rain data, forecast or phrase hides the whole section with INVISIBLE, so the
        // layout keeps its space.
        if (currentConditions.rain == null || currentConditions.rain.forecast == null || TextUtils.isEmpty(currentConditions.rain.forecast.terse_phrase)) {
            ALog.d.tagMsg(WeatherTourItemCurrentsViewHolder.this, "showPrecipitationInfo :: hiding rain forecast section, rain forecast is not available");

            precipitationForecastFieldLayout.setVisibility(View.INVISIBLE);
        } else {
            precipitationForecastFieldLayout.setVisibility(View.VISIBLE);

            String precipitationTypeIconResName = null;
            // overall_type values 1 to 4 each select an icon name; any other value leaves the name
            // null, which hides the icon below while the phrase is still shown.
            switch (currentConditions.rain.forecast.overall_type) {
                case 1:
                    precipitationTypeIconResName = "wxworks_precip_rain";
                    break;
                case 2:
                    precipitationTypeIconResName = "wxworks_precip_snow";
                    break;
                case 3:
                    precipitationTypeIconResName = "wxworks_precip_mixed";
                    break;
                case 4:
                    precipitationTypeIconResName = "wxworks_precip_thunderstorm";
                    break;
            }

            ALog.d.tagMsg(WeatherTourItemCurrentsViewHolder.this, "showRainForecast :: precipitationTypeIconResName = %s, info = '%s'",
                          precipitationTypeIconResName, currentConditions.rain.forecast.terse_phrase);

            // The icon and phrase views are found through itemView, not through the view passed
            // in.
            ImageView precipitationTypeView = itemView.findViewById(R.id.weather_tour_currents_item_precipitation_forecast_icon);

            if (TextUtils.isEmpty(precipitationTypeIconResName)) {
                precipitationTypeView.setVisibility(View.INVISIBLE);
            } else {
                precipitationTypeView.setVisibility(View.VISIBLE);

                precipitationTypeView.setImageDrawable(Utils.getDrawable(getContext(), language, precipitationTypeIconResName));
            }

            AppCompatTextView precipitationForecastPhraseView = itemView.findViewById(R.id.weather_tour_currents_item_precipitation_forecast_phrase);
            Extensions.setFontFamily(precipitationForecastPhraseView, "OpenSansRegular");
            precipitationForecastPhraseView.setText(currentConditions.rain.forecast.terse_phrase);
        }
    }

    private void showWindInfo(View recordView) {
        CustomFontTextViewCompat windLabelView = recordView.findViewById(R.id.weather_tour_currents_item_wind_label);
        Utils.setText(getContext(), language, C.StringResNames.WEATHER_TOUR_CURRENTS_WIND_LABEL, windLabelView);

        int windSpeed = currentConditions.windSpeed;
        // The cardinal direction is derived from both the direction in degrees and the speed.
        String windDirection = WxWindDirectionCardinal.fromDegrees(currentConditions.windDirection, currentConditions.windSpeed).
                getLocalizedName(language, getContext());
        ALog.d.tagFmt(WeatherTourItemCurrentsViewHolder.this, "showWindInfo :: windSpeed = %d, windDir = %s", windSpeed, windDirection);

        CustomFontTextViewCompat labelView = recordView.findViewById(R.id.weather_tour_currents_item_wind_label);
        CustomFontTextViewCompat speedView = recordView.findViewById(R.id.weather_tour_currents_item_wind_speed);
        CustomFontTextViewCompat directionView = recordView.findViewById(R.id.weather_tour_currents_item_wind_direction);
        CustomFontTextViewCompat speedUnitsView = recordView.findViewById(R.id.weather_tour_currents_item_wind_speed_units);

        labelView.setFontFamily("OpenSansRegular");
        speedView.setFontFamily("OpenSansSemibold");
        directionView.setFontFamily("OpenSansSemibold");
        speedUnitsView.setFontFamily("OpenSansRegular");

        // At zero or negative speed only the direction stays visible; label, speed and units are
        // GONE, which removes them from the layout.
        if (windSpeed <= 0) {
            labelView.setVisibility(View.GONE);
            speedView.setVisibility(View.GONE);
            directionView.setVisibility(View.VISIBLE);
            speedUnitsView.setVisibility(View.GONE);

            directionView.setText(windDirection);
        } else {
            labelView.setVisibility(View.VISIBLE);
            speedView.setVisibility(View.VISIBLE);
            directionView.setVisibility(View.VISIBLE);
            speedUnitsView.setVisibility(View.VISIBLE);

            speedView.setText(String.valueOf(windSpeed));
            directionView.setText(windDirection);
            String windSpeedUnitsStr = WxUnitUtils.WINDSPEED.abbr(units);
            Utils.setText(getContext(), language, windSpeedUnitsStr, speedUnitsView);
        }
    }

    /**
     * Maps wind speed in mph to a Lottie speed multiplier for both turbines: 0 to 3 gives 0, 4 to
     * 10 gives 0.25, 11 to 20 gives 0.5, 21 to 32 gives 0.75 and anything higher gives 1. Example:
     * 30 kph under Metric truncates to 18 mph, so the turbines run at 0.5.
     */
    private void setupWindTurbines() {
        int windSpeed = currentConditions.windSpeed;
        ALog.d.tagFmt(WeatherTourItemCurrentsViewHolder.this, "setupWindTurbines :: windSpeed = %d", windSpeed);

        LottieAnimationView turbine_1 = itemView.findViewById(R.id.weather_tour_currents_item_wind_turbine1);
        LottieAnimationView turbine_2 = itemView.findViewById(R.id.weather_tour_currents_item_wind_turbine2);

        float speed = 0f;

        if (windSpeed <= 0) {
            speed = 0.f;
        } else {
            int windSpeedMph = windSpeedMph(windSpeed);

            // Because windSpeed is positive here, a small Metric speed such as 1 kph truncates to
            // 0 mph and still lands in the zero bucket.
            if ((0 <= windSpeedMph && windSpeedMph <= 3)) {
                speed = 0.f;
            } else if ((4 <= windSpeedMph && windSpeedMph <= 10)) {
                speed = 0.25f;
            } else if ((11 <= windSpeedMph && windSpeedMph <= 20)) {
                speed = 0.5f;
            } else if ((21 <= windSpeedMph && windSpeedMph <= 32)) {
                speed = 0.75f;
            } else {
                speed = 1.f;
            }
        }

        turbine_1.setSpeed(speed);
        turbine_2.setSpeed(speed);
    }

    private void showGaugeInfo(View recordView) {
        // The gauge exists only in the gauge sub-layout, so with the regular layout this logs and
        // returns without touching the label.
        LottieAnimationView animation = recordView == null ? null : itemView.findViewById(R.id.weather_tour_currents_item_gauge);

        if (animation == null) {
            ALog.d.tagMsg(WeatherTourItemCurrentsViewHolder.this, "showGaugeInfo :: skipping, gauge is not present on the view");
            return;
        }

        AppCompatTextView gaugeLabel = itemView.findViewById(R.id.weather_tour_currents_item_gauge_label);
        Extensions.setFontFamily(gaugeLabel, "OpenSansRegular");

        int dewPointTempFahrenheits = (int) temperatureFahrenheits(currentConditions.temperatureDewPoint);
        int windChillTemperatureFahrenheits = (int) temperatureFahrenheits(currentConditions.temperatureWindChill);

        ALog.d.tagMsg(WeatherTourItemCurrentsViewHolder.this, "showGaugeInfo :: dewPointTempFahrenheits = %d, windChillTemperatureFahrenheits = %d",
                      dewPointTempFahrenheits, windChillTemperatureFahrenheits);

        // Dew point ranges are checked before wind chill, so dew point wins when both qualify; for
        // example dew point 70 with wind chill 10 selects comfort step 2. Each comfort step also
        // fixes the label's line count.
        if ((65 <= dewPointTempFahrenheits && dewPointTempFahrenheits <= 69)) {
            animation.setAnimation(R.raw.wxworks_weather_tour_nowcast_comfort_index_gauge_step1);
            gaugeLabel.setText(language.getResources(getContext()).getString(R.string.weather_tour_comfort_index_step1_label));
            gaugeLabel.setLines(1);
            gaugeLabel.setMaxLines(1);
        } else if ((70 <= dewPointTempFahrenheits && dewPointTempFahrenheits <= 74)) {
            animation.setAnimation(R.raw.wxworks_weather_tour_nowcast_comfort_index_gauge_step2);
            gaugeLabel.setText(language.getResources(getContext()).getString(R.string.weather_tour_comfort_index_step2_label));
            gaugeLabel.setLines(2);
            gaugeLabel.setMaxLines(2);
        } else if ((75 <= dewPointTempFahrenheits && dewPointTempFahrenheits <= 79)) {
            animation.setAnimation(R.raw.wxworks_weather_tour_nowcast_comfort_index_gauge_step3);
            gaugeLabel.setText(language.getResources(getContext()).getString(R.string.weather_tour_comfort_index_step3_label));
            gaugeLabel.setLines(1);
            gaugeLabel.setMaxLines(2);
        } else if ((80 <= dewPointTempFahrenheits)) {
            animation.setAnimation(R.raw.wxworks_weather_tour_nowcast_comfort_index_gauge_step4);
            gaugeLabel.setText(language.getResources(getContext()).getString(R.string.weather_tour_comfort_index_step4_label));
            gaugeLabel.setLines(2);
            gaugeLabel.setMaxLines(2);
        } else if ((1 <= windChillTemperatureFahrenheits && windChillTemperatureFahrenheits <= 20)) {
            animation.setAnimation(R.raw.wxworks_weather_tour_nowcast_windchill_gauge_step1);
            gaugeLabel.setText(language.getResources(getContext()).getString(R.string.weather_tour_wind_chill_step1_label));
        } else if ((-19 <= windChillTemperatureFahrenheits && windChillTemperatureFahrenheits <= 0)) {
            animation.setAnimation(R.raw.wxworks_weather_tour_nowcast_windchill_gauge_step2);
            gaugeLabel.setText(language.getResources(getContext()).getString(R.string.weather_tour_wind_chill_step2_label));
        } else if ((-69 <= windChillTemperatureFahrenheits && windChillTemperatureFahrenheits <= -20)) {
            animation.setAnimation(R.raw.wxworks_weather_tour_nowcast_windchill_gauge_step3);
            gaugeLabel.setText(language.getResources(getContext()).getString(R.string.weather_tour_wind_chill_step3_label));
        } else if ((windChillTemperatureFahrenheits <= -70)) {
            animation.setAnimation(R.raw.wxworks_weather_tour_nowcast_windchill_gauge_step4);
            gaugeLabel.setText(language.getResources(getContext()).getString(R.string.weather_tour_wind_chill_step4_label));
        }
    }
}
