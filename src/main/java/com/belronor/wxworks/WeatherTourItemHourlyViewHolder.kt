/*
 * Binds a weather-tour item that shows up to five hourly forecast rows and exposes each row's
 * hour, temperature, sky-condition and precipitation cells as highlightable fields. onBind stores
 * the alert headlines and hourly forecast from the state, and then fills the grid through setRow,
 * which also appends each HourForecast to hourlyForecasts. Later, updateHighlightableFields builds
 * four parallel per-row field lists on first use from hourlyForecasts and the cells' on-screen
 * positions, then returns the list that matches the event category. highlightableFieldsChanged
 * compares that stored geometry with the current layout. onRecycled and clearHighlightableFields
 * reset this state, so the lists are rebuilt on the next request.
 */
package com.belronor.wxworks

import android.animation.Animator
import android.animation.ObjectAnimator
import android.graphics.RectF
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import com.belronor.wxworks.WxWeatherEvent.WxWeatherEventPeriod

import java.util.Locale

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * Inflates weather_tour_hourly_view_holder without attaching it to root, and tags the item as
 * WeatherTourItem.HOURLY.
 */
internal class WeatherTourItemHourlyViewHolder(root: ViewGroup) :
        WeatherTourItemViewHolder(LayoutInflater.from(root.context).inflate(R.layout.weather_tour_hourly_view_holder, root, false), WeatherTourItem.HOURLY) {
    /**
     * Assigned in onBind and cleared in onRecycled; when it is null, initFiveHoursGrid leaves the
     * grid untouched.
     */
    private var hourlyForecast: WxHourlyForecast? = null
    /**
     * Holds forecasts in the order setRow received them, so entry i belongs to layout row i+1 and
     * to index i of each highlightable list. Only onRecycled clears it; setRow appends and never
     * replaces.
     */
    private val hourlyForecasts = mutableListOf<HourForecast>()
    /**
     * Read by getAlertsInfo; null means that method returns null.
     */
    private var alertHeadlines: WxAlertHeadlines? = null
    /**
     * These four lists run in parallel, one entry per row, and are all filled together by
     * initHighlightableFieldsIfNecessary.
     */
    private val highlightableHourFields = mutableListOf<WeatherTourHighlightableField>()
    private val highlightableTemperatureFields = mutableListOf<WeatherTourHighlightableField>()
    private val highlightableSkyConditionFields = mutableListOf<WeatherTourHighlightableField>()
    private val highlightablePrecipitationFields = mutableListOf<WeatherTourHighlightableField>()
    /**
     * Maps each highlightable field to the live cell inside the grid. The field itself holds a
     * separately inflated copy of that cell.
     */
    private val highlightableFieldViews = hashMapOf<WeatherTourHighlightableField, View>()

    override fun showDividersForHighlightableFieldsGroup(): Boolean {
        return true
    }

    /**
     * Groups of more than one field pop out 1.05 times taller; for example, 2 fields give 1.05,
     * while 1 field falls back to the parent's scaling.
     */
    override fun getHighlightableFieldPopOutHeightScaling(fieldsCount: Int): Float {
        return when {
            fieldsCount > 1 -> 1.05f
            else -> super.getHighlightableFieldPopOutHeightScaling(fieldsCount)
        }
    }

    /**
     * The state must be a WeatherTourItemHourlyState, or the cast throws. Both fields are assigned
     * before super.onBind, so any overridden method it calls here, such as getAlertsInfo, already
     * sees this bind's data.
     */
    override fun onBind(widget: WxWeatherTourWidget, state: WeatherTourItemState, progressBar: ProgressBar, location: WxLocation, units: WxUnit, language: WxLanguage, weatherEvents: WxWeatherEvent.WxWeatherEvents) {
        state.let {
            this.alertHeadlines = (it as WeatherTourItemHourlyState).alertHeadlines
            this.hourlyForecast = it.hourlyForecast
        }

        super.onBind(widget, state, progressBar, location, units, language, weatherEvents)

        itemView.findViewById<CustomFontTextViewCompat>(R.id.weather_tour_location_label).apply {
            setFontFamily("OpenSansRegular")
            Utils.setText(this, location.getDescription())
        }

        itemView.findViewById<CustomFontTextViewCompat>(R.id.weather_tour_item_title_label).apply {
            setFontFamily("OpenSansSemibold")
            Utils.setText(this@WeatherTourItemHourlyViewHolder.context, language, C.StringResNames.WEATHER_TOUR_HOURLY_TITLE, this)
        }

        // Rows are filled only after the labels and the base bind are done.
        initFiveHoursGrid()
    }

    override fun onRecycled() {
        super.onRecycled()
        // Clearing here matters because setRow appends; without it, the next bind would add its
        // rows after the old ones.
        hourlyForecasts.clear()
        this.alertHeadlines = null
        this.hourlyForecast = null
    }

    /**
     * Emptying all four lists makes the next updateHighlightableFields rebuild them from fresh
     * positions.
     */
    override fun clearHighlightableFields() {
        highlightableHourFields.clear()
        highlightableTemperatureFields.clear()
        highlightableSkyConditionFields.clear()
        highlightablePrecipitationFields.clear()
        highlightableFieldViews.clear()
        super.clearHighlightableFields()
    }

    override fun getAlertsInfo(): List<AlertInfo>? {
        // The window starts at the next whole UTC hour and runs five hours. For example, 14:20 UTC
        // gives 15:00 to 20:00, while exactly 14:00:00.000 stays at 14:00.
        val startTimeUTC = DateTime.now(DateTimeZone.UTC).hourOfDay().roundCeilingCopy()
        val endTimeUTC = startTimeUTC.plusHours(5)
        return alertHeadlines?.let {
            getAlertInfoList(it, context, startTimeUTC, endTimeUTC)
        }
    }

    /**
     * Adds the three hour-based periods to whatever periods the parent returns.
     */
    override fun getWeatherEventPeriods(): MutableList<WxWeatherEventPeriod> {
        return super.getWeatherEventPeriods().apply {
            add(WxWeatherEventPeriod.HOUR)
            add(WxWeatherEventPeriod.HOUR_PER_DAY)
            add(WxWeatherEventPeriod.HOUR_RANGE)
        }
    }

    override fun updateHighlightableFields(period: WxWeatherEventPeriod, category: WxWeatherEvent.WxWeatherEventCategory, highlightableFields: MutableList<WeatherTourHighlightableField>) {
        // Builds the field lists first if any of them is still empty, so the category switch below
        // has entries to add.
        initHighlightableFieldsIfNecessary()

        // Temperature-like categories map to the temperature cells. PRECIPITATION, SKY_CONDITION
        // and VISIBILITY map to the sky-condition cells, and WIND maps to the hour cells. Any
        // other category adds nothing here, but the parent is still called.
        when (category) {
            WxWeatherEvent.WxWeatherEventCategory.DEW_POINT,
            WxWeatherEvent.WxWeatherEventCategory.TEMPERATURE_HIGHER,
            WxWeatherEvent.WxWeatherEventCategory.TEMPERATURE_LOWER,
            WxWeatherEvent.WxWeatherEventCategory.TEMPERATURE_DELTA,
            WxWeatherEvent.WxWeatherEventCategory.HEAT_INDEX,
            WxWeatherEvent.WxWeatherEventCategory.TEMPERATURE,
            WxWeatherEvent.WxWeatherEventCategory.WIND_CHILL -> {
                highlightableFields.addAll(highlightableTemperatureFields)
            }

            WxWeatherEvent.WxWeatherEventCategory.PRECIPITATION,
            WxWeatherEvent.WxWeatherEventCategory.SKY_CONDITION,
            WxWeatherEvent.WxWeatherEventCategory.VISIBILITY -> {
                highlightableFields.addAll(highlightableSkyConditionFields)
            }

            WxWeatherEvent.WxWeatherEventCategory.WIND -> {
                highlightableFields.addAll(highlightableHourFields)
            }

            else -> {
            }
        }

        super.updateHighlightableFields(period, category, highlightableFields)
    }

    override fun updateHighlightableFieldViews(highlightableFieldViews: MutableMap<WeatherTourHighlightableField, View>) {
        // Copies this holder's field-to-live-cell entries into the caller's map before the parent
        // adds its own.
        highlightableFieldViews.putAll(this.highlightableFieldViews)
        super.updateHighlightableFieldViews(highlightableFieldViews)
    }

    /**
     * Returns true as soon as any stored field's x, y, width or height differs exactly from its
     * live cell's current value. Positions are measured in the same padded, item-relative frame
     * used when the fields were built. If every list is empty, the decision is left to the parent.
     */
    override fun highlightableFieldsChanged(): Boolean {
        if (highlightableHourFields.isNotEmpty() ||
            highlightableTemperatureFields.isNotEmpty() ||
            highlightableSkyConditionFields.isNotEmpty() ||
            highlightablePrecipitationFields.isNotEmpty()) {

            // The origin is the item view's screen position plus its left and top padding. For
            // example, an item at screen x 200 with 16 px padding gives 216, so a cell at 260
            // gives a relative x of 44.
            val itemViewLocation = IntArray(2).also { location -> itemView.let { view: View ->
                view.getLocationOnScreen(location)
                location[0] += view.paddingLeft
                location[1] += view.paddingTop
            }}
            val fieldLocation = IntArray(2)

            for (i in hourlyForecasts.indices) {
                // The row id is formed from the 1-based row number; i = 0 resolves
                // "weather_tour_hourly_item_hour1_row".
                val hourRow = itemView.findViewById<ViewGroup>(Utils.getIdRes(context, language, String.format(Locale.ENGLISH, HOUR_ROW_ID_FORMAT, i + 1)))
                val hourField = hourRow.findViewById<View>(R.id.weather_tour_hourly_item_hour_time_field)
                hourField.getLocationOnScreen(fieldLocation)
                highlightableHourFields[i].let { field ->
                    if (field.x != (fieldLocation[0] - itemViewLocation[0]).toFloat() ||
                        field.y != (fieldLocation[1] - itemViewLocation[1]).toFloat() ||
                        field.width != hourField.width ||
                        field.height != hourField.height) {
                        // The first mismatch in any column ends the scan; the later cells and rows
                        // are not checked.
                        return true
                    }
                }

                val temperatureField = hourRow.findViewById<View>(R.id.weather_tour_hourly_item_hour_temperature_field)
                temperatureField.getLocationOnScreen(fieldLocation)
                highlightableTemperatureFields[i].let { field ->
                    if (field.x != (fieldLocation[0] - itemViewLocation[0]).toFloat() ||
                        field.y != (fieldLocation[1] - itemViewLocation[1]).toFloat() ||
                        field.width != temperatureField.width ||
                        field.height != temperatureField.height) {
                        return true
                    }
                }

                val skyConditionField = hourRow.findViewById<View>(R.id.weather_tour_hourly_item_hour_sky_condition_field)
                skyConditionField.getLocationOnScreen(fieldLocation)
                highlightableSkyConditionFields[i].let { field ->
                    if (field.x != (fieldLocation[0] - itemViewLocation[0]).toFloat() ||
                        field.y != (fieldLocation[1] - itemViewLocation[1]).toFloat() ||
                        field.width != skyConditionField.width ||
                        field.height != skyConditionField.height) {
                        return true
                    }
                }

                val precipitationField = hourRow.findViewById<View>(R.id.weather_tour_hourly_item_hour_precipitation_chance_field)
                precipitationField.getLocationOnScreen(fieldLocation)
                highlightablePrecipitationFields[i].let { field ->
                    if (field.x != (fieldLocation[0] - itemViewLocation[0]).toFloat() ||
                        field.y != (fieldLocation[1] - itemViewLocation[1]).toFloat() ||
                        field.width != precipitationField.width ||
                        field.height != precipitationField.height) {
                        return true
                    }
                }
            }
        }

        // Reached when nothing here moved or resized, or when no fields were built yet.
        return super.highlightableFieldsChanged()
    }

    private fun initFiveHoursGrid() {
        hourlyForecast?.let { hourlyForecast ->
            hourlyForecast.getFiveHoursForecast(language).forEachIndexed { index, hour ->
                setRow(index, hour)
            }
        }
    }

    fun setRow(index: Int, forecast: HourForecast) {
        // Kotlin's assert is checked only when JVM assertions are enabled, so otherwise a null
        // language is not caught here.
        assert(language != null) { "Set language using: setLanguage(WxLanguage)" }

        logDebug(this, "setRow :: index = $index, forecast = $forecast")

        // The forecast is appended in call order rather than stored at index. Row i+1 and
        // hourlyForecasts[i] only line up when rows are set in ascending order from 0.
        hourlyForecasts.add(forecast)

        // Each row view is looked up by name using HOUR_ROW_ID_FORMAT, then each of its four cells
        // is filled.
        val hourRow = itemView.findViewById<ViewGroup>(Utils.getIdRes(context, language, String.format(Locale.ENGLISH, HOUR_ROW_ID_FORMAT, index + 1)))
        setHourField(hourRow.findViewById(R.id.weather_tour_hourly_item_hour_time_field), forecast)
        setTemperatureField(hourRow.findViewById(R.id.weather_tour_hourly_item_hour_temperature_field), forecast)
        setSkyConditionField(hourRow.findViewById(R.id.weather_tour_hourly_item_hour_sky_condition_field), forecast)
        setPrecipitationChanceField(hourRow.findViewById(R.id.weather_tour_hourly_item_hour_precipitation_chance_field), forecast)
    }

    /**
     * This setter, like the three after it, is applied both to the live grid cells and to the
     * detached copies inflated for highlight fields, so both show the same content.
     */
    fun setHourField(fieldView: View, forecast: HourForecast) {
        fieldView.findViewById<CustomFontTextViewCompat>(R.id.weather_tour_hourly_item_hour_time).also {
            it.setFontFamily("OpenSansSemibold")
            it.setText(forecast.hour)
        }
    }

    fun setTemperatureField(fieldView: View, forecast: HourForecast) {
        fieldView.findViewById<CustomFontTextViewCompat>(R.id.weather_tour_hourly_item_hour_temperature).also {
            it.setFontFamily("OpenSansRegular")
            it.setText(forecast.temperature)
        }
    }

    fun setSkyConditionField(fieldView: View, forecast: HourForecast) {
        fieldView.findViewById<ImageView>(R.id.weather_tour_hourly_item_hour_sky_condition).also {
            it.setImageResource(forecast.weatherIcon)
        }
    }

    fun setPrecipitationChanceField(fieldView: View, forecast: HourForecast) {
        fieldView.findViewById<ImageView>(R.id.weather_tour_hourly_item_hour_precipitation_chance_icon).also {
            it.setImageResource(forecast.precipitationIcon)
            // The icon is dimmed below 1; for example, a precipitation of 0 gives alpha 0.5, and 1
            // or more gives full opacity.
            it.alpha = if (forecast.precipitation < 1) 0.5f else 1f
        }

        fieldView.findViewById<CustomFontTextViewCompat>(R.id.weather_tour_hourly_item_hour_precipitation_chance).also {
            // language!! throws if no language is set.
            it.setText(formatPrecipitation(context, language!!, forecast.precipitation))
            // Any precipitation above 0 switches the text to the semibold font.
            it.setFontFamily(if (forecast.precipitation > 0) "OpenSansSemibold" else "OpenSansRegular")
        }
    }

    private fun initHighlightableFieldsIfNecessary() {
        // Rebuilds when any list is empty. If hourlyForecasts is empty, nothing is added, so this
        // check repeats on every call.
        if (highlightableHourFields.isEmpty() ||
            highlightableTemperatureFields.isEmpty() ||
            highlightableSkyConditionFields.isEmpty() ||
            highlightablePrecipitationFields.isEmpty()) {

            // Highlight copies are inflated with a null parent, so they stay detached from the
            // item's hierarchy.
            val layoutInflater = LayoutInflater.from(context)
            // Field positions are stored relative to the item view's padded content area
            val itemViewLocation = IntArray(2).also { location -> itemView.let { view: View ->
                view.getLocationOnScreen(location)
                location[0] += view.paddingLeft
                location[1] += view.paddingTop
            }}
            val fieldLocation = IntArray(2)

            for (i in hourlyForecasts.indices) {
                val hourRow = itemView.findViewById<ViewGroup>(Utils.getIdRes(context, language, String.format(Locale.ENGLISH, HOUR_ROW_ID_FORMAT, i + 1)))

                // The detached copy becomes the field's view, while the live cell hourContent
                // supplies the position and size and is recorded in highlightableFieldViews.
                val hourField = layoutInflater.inflate(R.layout.weather_tour_hourly_item_hour_row_hour_field, null)
                setHourField(hourField, hourlyForecasts[i])
                val hourContent = hourRow.findViewById<View>(R.id.weather_tour_hourly_item_hour_time_field)
                hourContent.getLocationOnScreen(fieldLocation)
                // Each field is named by the hour text plus a column tag, such as "[time]", and
                // carries that hour's time interval.
                WeatherTourHighlightableField(hourlyForecasts[i].hour + "[time]",
                                              (fieldLocation[0] - itemViewLocation[0]).toFloat(),
                                              (fieldLocation[1] - itemViewLocation[1]).toFloat(),
                                              hourContent.width,
                                              hourContent.height,
                                              hourField,
                                              hourlyForecasts[i].timeInterval,
                                              HourFieldContentCenteringAnimationProvider.INSTANCE
                ).also {
                    highlightableHourFields.add(it)
                    highlightableFieldViews[it] = hourContent
                }

                val temperatureField = layoutInflater.inflate(R.layout.weather_tour_hourly_item_hour_row_temperature_field, null)
                setTemperatureField(temperatureField, hourlyForecasts[i])
                val temperatureContent = hourRow.findViewById<View>(R.id.weather_tour_hourly_item_hour_temperature_field)
                temperatureContent.getLocationOnScreen(fieldLocation)
                WeatherTourHighlightableField(hourlyForecasts[i].hour + "[temperature]",
                                              (fieldLocation[0] - itemViewLocation[0]).toFloat(),
                                              (fieldLocation[1] - itemViewLocation[1]).toFloat(),
                                              temperatureContent.width,
                                              temperatureContent.height,
                                              temperatureField,
                                              hourlyForecasts[i].timeInterval
                ).also {
                    highlightableTemperatureFields.add(it)
                    highlightableFieldViews[it] = temperatureContent
                }

                val skyConditionField = layoutInflater.inflate(R.layout.weather_tour_hourly_item_hour_row_sky_condition_field, null)
                setSkyConditionField(skyConditionField, hourlyForecasts[i])
                val skyConditionContent = hourRow.findViewById<View>(R.id.weather_tour_hourly_item_hour_sky_condition_field)
                skyConditionContent.getLocationOnScreen(fieldLocation)
                WeatherTourHighlightableField(hourlyForecasts[i].hour + "[sky condition]",
                                              (fieldLocation[0] - itemViewLocation[0]).toFloat(),
                                              (fieldLocation[1] - itemViewLocation[1]).toFloat(),
                                              skyConditionContent.width,
                                              skyConditionContent.height,
                                              skyConditionField,
                                              hourlyForecasts[i].timeInterval
                ).also {
                    highlightableSkyConditionFields.add(it)
                    highlightableFieldViews[it] = skyConditionContent
                }

                val precipitationField = layoutInflater.inflate(R.layout.weather_tour_hourly_item_hour_row_precipitation_chance_field, null)
                setPrecipitationChanceField(precipitationField, hourlyForecasts[i])
                val precipitationContent = hourRow.findViewById<View>(R.id.weather_tour_hourly_item_hour_precipitation_chance_field)
                precipitationContent.getLocationOnScreen(fieldLocation)
                WeatherTourHighlightableField(hourlyForecasts[i].hour + "[precipitation chance]",
                                              (fieldLocation[0] - itemViewLocation[0]).toFloat(),
                                              (fieldLocation[1] - itemViewLocation[1]).toFloat(),
                                              precipitationContent.width,
                                              precipitationContent.height,
                                              precipitationField,
                                              hourlyForecasts[i].timeInterval
                ).also {
                    highlightablePrecipitationFields.add(it)
                    highlightableFieldViews[it] = precipitationContent
                }
            }
        }
    }

    /**
     * Builds animators that slide the hour text so its centre meets the centre of the target
     * rectangle, and a matching set that slides it back.
     */
    class HourFieldContentCenteringAnimationProvider : WeatherTourHighlightableField.ContentCenteringAnimationProvider {
        override fun getContentCenteringAnimation(targetFieldRect: RectF, fieldView: View): Pair<List<Animator>?, List<Animator>?> {
            val animatorsIn = mutableListOf<Animator>()
            val animatorsOut = mutableListOf<Animator>()

            fieldView.findViewById<CustomFontTextViewCompat>(R.id.weather_tour_hourly_item_hour_time).let {
                // The text's box is placed inside the target by offsetting the target's top-left
                // corner with the text's position in fieldView. For example, a target of
                // (100,50)-(200,90) and text at x 10, y 5, sized 40×20, give (110,55)-(150,75).
                val left = targetFieldRect.left + it.x
                val top = targetFieldRect.top + it.y
                val right = targetFieldRect.left + it.x + it.width
                val bottom = targetFieldRect.top + it.y + it.height
                val rect = RectF(left, top, right, bottom)

                val contentCenterX = rect.centerX()
                val contentCenterY = rect.centerY()
                val targetCenterX = targetFieldRect.centerX()
                val targetCenterY = targetFieldRect.centerY()

                // The centring offset is added to the current translation. In the example, the
                // centres (130,65) and (150,70) give +20 on x and +5 on y.
                val centeredTranslationX = it.translationX + (targetCenterX - contentCenterX)
                val centeredTranslationY = it.translationY + (targetCenterY - contentCenterY)

                // The in animators run from the current translation to the centred one, and the
                // out animators run the reverse.
                animatorsIn.add(ObjectAnimator.ofFloat(it, View.TRANSLATION_X, it.translationX, centeredTranslationX))
                animatorsIn.add(ObjectAnimator.ofFloat(it, View.TRANSLATION_Y, it.translationY, centeredTranslationY))
                animatorsOut.add(ObjectAnimator.ofFloat(it, View.TRANSLATION_X, centeredTranslationX, it.translationX))
                animatorsOut.add(ObjectAnimator.ofFloat(it, View.TRANSLATION_Y, centeredTranslationY, it.translationY))
            }

            // Both lists always hold two animators, one for TRANSLATION_X and one for
            // TRANSLATION_Y.
            return Pair(animatorsIn, animatorsOut)
        }

        companion object {
            /**
             * A single shared instance is used because the provider keeps no state between calls.
             */
            val INSTANCE = HourFieldContentCenteringAnimationProvider()
        }
    }

    companion object {
        /**
         * The %d placeholder takes a 1-based row number, so callers pass index + 1.
         */
        const val HOUR_ROW_ID_FORMAT = "weather_tour_hourly_item_hour%d_row"
    }
}
