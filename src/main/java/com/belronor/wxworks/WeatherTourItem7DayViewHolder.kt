/*
 * Shows a seven-day daily forecast card in the weather tour and exposes its cells as highlightable
 * fields for weather events. onBind stores the bound state's alert headlines and daily forecast,
 * sets the header labels, then fills one grid row per day, using the Standard or Small style
 * depending on the device. When highlights are requested, initHighlightableFieldsIfNecessary
 * builds, for each day, five detached copies of the row's cells along with their positions
 * relative to the item's content area. highlightableFieldsChanged compares those positions with
 * the live layout, and clearHighlightableFields empties the lists so they are rebuilt.
 */
package com.belronor.wxworks

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.ProgressBar
import com.belronor.wxworks.WxWeatherEvent.WxWeatherEventCategory
import com.belronor.wxworks.WxWeatherEvent.WxWeatherEvents
import java.util.Locale
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

internal class WeatherTourItem7DayViewHolder(root: ViewGroup) :
    WeatherTourItemViewHolder(
        LayoutInflater.from(root.context).inflate(
            R.layout.weather_tour_daily_view_holder,
            root,
            false
        ), WeatherTourItem.SEVEN_DAY
    ) {

    /**
     * Two fixed sets of dimension and text-style resource ids, one for standard devices and one
     * for small ones; the style getter picks one from adjustForSmallDevice, and every field setter
     * reads its sizes and text appearances from that choice.
     */
    private sealed class Style(
        val layoutPaddingTopDimen: Int,
        val layoutPaddingBottomDimen: Int,
        val dayOfWeekTextStyle: Int,
        val dateTextStyle: Int,
        val maxTemperatureStyle: Int,
        val minTemperatureStyle: Int,
        val skyConditionIconWidthDimen: Int,
        val skyConditionIconHeightDimen: Int,
        val precipitationChanceTextStyle: Int,
        val precipitationFieldPaddingStartDimen: Int,
        val dayRowHeightDimen: Int
    ) {
        object Standard : Style(
            R.dimen.weather_tour_daily_grid_padding_top,
            R.dimen.weather_tour_daily_grid_padding_bottom,
            R.style.WeatherTourDailyDayOfWeekText,
            R.style.WeatherTourDailyDateText,
            R.style.WeatherTourDailyMaxTemperatureText,
            R.style.WeatherTourDailyMinTemperatureText,
            R.dimen.weather_tour_daily_grid_weather_conditions_icon_width,
            R.dimen.weather_tour_daily_grid_weather_conditions_icon_height,
            R.style.WeatherTourDailyPrecipitationChanceText,
            R.dimen.weather_tour_daily_item_day_precipitation_chance_field_paddingStart,
            R.dimen.weather_tour_daily_item_grid_day_row_height
        )
        object Small : Style(
            R.dimen.weather_tour_daily_grid_padding_top_small,
            R.dimen.weather_tour_daily_grid_padding_bottom_small,
            R.style.WeatherTourDailyDayOfWeekTextSmall,
            R.style.WeatherTourDailyDateTextSmall,
            R.style.WeatherTourDailyMaxTemperatureTextSmall,
            R.style.WeatherTourDailyMinTemperatureTextSmall,
            R.dimen.weather_tour_daily_grid_weather_conditions_icon_width_small,
            R.dimen.weather_tour_daily_grid_weather_conditions_icon_height_small,
            R.style.WeatherTourDailyPrecipitationChanceTextSmall,
            R.dimen.weather_tour_daily_item_day_precipitation_chance_field_paddingStart_small,
            R.dimen.weather_tour_daily_item_grid_day_row_height_small
        )
    }

    companion object {
        /**
         * Day rows are looked up by resource name: day index i becomes i + 1, so the first
         * forecast (i = 0) resolves to the row id named "weather_tour_daily_item_grid_day1_row".
         */
        const val DAY_ROW_ID_FORMAT = "weather_tour_daily_item_grid_day%d_row"
    }

    /**
     * Assigned in onBind; the adjustForSmallDevice setter touches it, so that setter must not run
     * before onBind has found the grid.
     */
    private lateinit var dailyGridLayout: GridLayout
    private lateinit var alertBar: WeatherTourAnimatedAlertBarView
    private var alertHeadlines: WxAlertHeadlines? = null
    private var dailyForecast: WxDailyForecast? = null
    private var showAd: Boolean? = null
    /**
     * The days shown in the grid, in row order; it is filled by initDailyForecastGrid and cleared
     * only in onRecycled, and both highlight methods index their per-day lists by the positions in
     * this list.
     */
    private val dailyForecasts: MutableList<DayForecast> = mutableListOf()

    var adjustForSmallDevice: Boolean = false
        set(value) {
            field = value
            val paddingTop = dimen(itemView, style.layoutPaddingTopDimen).toInt()
            val paddingBottom = dimen(itemView, style.layoutPaddingBottomDimen).toInt()
            dailyGridLayout.setPadding(
                dailyGridLayout.paddingLeft,
                paddingTop,
                dailyGridLayout.paddingRight,
                paddingBottom
            )
        }

    private val style: Style
        get() = if (adjustForSmallDevice) Style.Small else Style.Standard

    /**
     * Each of these five lists holds one highlightable field per day, in dailyForecasts order;
     * highlightableFieldsChanged reads them by that shared index.
     */
    private val dateHighlightableFields: MutableList<WeatherTourHighlightableField> = mutableListOf()
    private val highTempHighlightableFields: MutableList<WeatherTourHighlightableField> =
        mutableListOf()
    private val lowTempHighlightableFields: MutableList<WeatherTourHighlightableField> =
        mutableListOf()
    private val skyConditionHighlightableFields: MutableList<WeatherTourHighlightableField> =
        mutableListOf()
    private val precipitationChanceHighlightableFields: MutableList<WeatherTourHighlightableField> =
        mutableListOf()
    /**
     * Maps each highlightable field to the live cell inside the grid that it stands for;
     * updateHighlightableFieldViews passes these pairs on to the base class.
     */
    private val highlightableFieldViews: HashMap<WeatherTourHighlightableField, View> = HashMap()


    /**
     * The state must be a WeatherTourItemSevenDayState; with any other type the cast throws
     * ClassCastException.
     */
    internal override fun onBind(
        widget: WxWeatherTourWidget,
        state: WeatherTourItemState,
        progressBar: ProgressBar,
        location: WxLocation,
        units: WxUnit,
        language: WxLanguage,
        weatherEvents: WxWeatherEvents
    ) {
        state as WeatherTourItemSevenDayState
        // Alert headlines and forecast are stored before super.onBind so they already hold this
        // bind's values while the base bind runs.
        alertHeadlines = state.alertHeadlines
        dailyForecast = state.dailyForecast

        super.onBind(widget, state, progressBar, location, units, language, weatherEvents)

        val locationLabel = itemView.findViewById(
            R.id.weather_tour_location_label
        ) as CustomFontTextViewCompat
        locationLabel.setFontFamily("OpenSansRegular")
        Utils.setText(locationLabel, location.description)

        val themeTitleLabel = itemView.findViewById(
            R.id.weather_tour_item_title_label
        ) as CustomFontTextViewCompat
        themeTitleLabel.setFontFamily("OpenSansSemibold")
        Utils.setText(
            context,
            language,
            C.StringResNames.WEATHER_TOUR_DAILY_TITLE,
            themeTitleLabel
        )

        // Views are looked up before initDailyForecastGrid, because that method sets
        // adjustForSmallDevice, whose setter pads dailyGridLayout.
        dailyGridLayout = itemView.findViewById(R.id.weather_tour_daily_item_grid)
        alertBar = itemView.findViewById(R.id.weather_tour_animated_alert_bar)
        initDailyForecastGrid()
    }

    /**
     * Returns true when the lowest content, plus the ad top margin, ends above the widget's ad
     * holder. With no alerts the grid is the lowest view, otherwise the alert bar is. For example,
     * a bottom of 900 px plus a 16 px margin gives 916, which is less than an ad top of 920, so
     * the ad fits.
     */
    override fun canFitAd(): Boolean {
        val lowestView = if (alertsInfo.isNullOrEmpty()) {
            itemView.findViewById<View>(R.id.weather_tour_daily_item_grid)
        } else {
            itemView.findViewById<View>(R.id.weather_tour_animated_alert_bar)
        }

        val margin = context.resources.getDimension(R.dimen.weather_tour_ad_holder_top_margin)
        val bottomWithMargin = lowestView.getRectOnScreen().bottom + margin
        return bottomWithMargin < widget.adHolderRect.top
    }

    /**
     * Only the forecast data is dropped here; the highlight lists are emptied separately through
     * clearHighlightableFields.
     */
    internal override fun onRecycled() {
        super.onRecycled()
        alertHeadlines = null
        dailyForecast = null
        dailyForecasts.clear()
    }

    /**
     * After this, the next updateHighlightableFields call finds empty lists and rebuilds every
     * field from the current layout.
     */
    override fun clearHighlightableFields() {
        dateHighlightableFields.clear()
        highTempHighlightableFields.clear()
        lowTempHighlightableFields.clear()
        skyConditionHighlightableFields.clear()
        precipitationChanceHighlightableFields.clear()
        highlightableFieldViews.clear()
        super.clearHighlightableFields()
    }

    /**
     * Alerts are limited to a window that starts at 00:00 UTC on the day after today. It ends one
     * second before the start of the day eight days from now in the default zone, converted to
     * UTC, so it covers the next seven days. Returns null when no headlines are bound.
     */
    override fun getAlertsInfo(): List<AlertInfo>? {
        val nextDayStart =
            DateTime.now(DateTimeZone.UTC).plusDays(1).toLocalDate().toDateTimeAtStartOfDay(
                DateTimeZone.UTC
            )
        val nextWeekAtEndOfDay =
            DateTime.now(DateTimeZone.UTC).plusDays(8).toLocalDate()
                .toDateTimeAtStartOfDay().minusSeconds(1).toDateTime(DateTimeZone.UTC)
        alertHeadlines?.let {
            return WxAlertHeadlinesUtils.getAlertInfoList(it, context, nextDayStart, nextWeekAtEndOfDay)
        }

        return null
    }

    /**
     * When more than one field pops out at once, their height is scaled up by 5 percent; a single
     * field uses the base scaling.
     */
    override fun getHighlightableFieldPopOutHeightScaling(highlightableFieldsCount: Int): Float {
        return if (highlightableFieldsCount > 1) {
            1.05f
        } else super.getHighlightableFieldPopOutHeightScaling(highlightableFieldsCount)
    }

    /**
     * Adds the hourly-day, daily-day and day-range periods to whatever periods the base class
     * already returns.
     */
    override fun getWeatherEventPeriods(): MutableList<WxWeatherEvent.WxWeatherEventPeriod> {
        val result = super.getWeatherEventPeriods()
        result.add(WxWeatherEvent.WxWeatherEventPeriod.HOURLY_DAY)
        result.add(WxWeatherEvent.WxWeatherEventPeriod.DAILY_DAY)
        result.add(WxWeatherEvent.WxWeatherEventPeriod.DAY_RANGE)
        return result
    }

    /**
     * Builds the per-day fields on first use, then appends the list that matches the event
     * category before handing over to the base class. For example, TEMPERATURE_HIGHER adds the
     * seven high-temperature cells, and PRECIPITATION uses the sky-condition cells. Categories not
     * listed add nothing here.
     */
    override fun updateHighlightableFields(
        period: WxWeatherEvent.WxWeatherEventPeriod,
        category: WxWeatherEvent.WxWeatherEventCategory,
        highlightableFields: MutableList<WeatherTourHighlightableField>
    ) {
        initHighlightableFieldsIfNecessary()

        when (category) {
            WxWeatherEventCategory.TEMPERATURE_DELTA,
            WxWeatherEventCategory.WIND_CHILL,
            WxWeatherEventCategory.HEAT_INDEX,
            WxWeatherEventCategory.DEW_POINT,
            WxWeatherEventCategory.WIND -> {
                highlightableFields.addAll(dateHighlightableFields)
            }
            WxWeatherEventCategory.TEMPERATURE_HIGHER -> highlightableFields.addAll(
                highTempHighlightableFields
            )
            WxWeatherEventCategory.TEMPERATURE_LOWER -> highlightableFields.addAll(
                lowTempHighlightableFields
            )
            WxWeatherEventCategory.SKY_CONDITION,
            WxWeatherEventCategory.VISIBILITY,
            WxWeatherEventCategory.PRECIPITATION -> highlightableFields.addAll(
                skyConditionHighlightableFields
            )
            else -> {
            }
        }
        super.updateHighlightableFields(period, category, highlightableFields)
    }

    /**
     * Copies this holder's field-to-cell pairs into the caller's map before the base class adds
     * its own.
     */
    override fun updateHighlightableFieldViews(highlightableFieldViews: MutableMap<WeatherTourHighlightableField, View>) {
        highlightableFieldViews.putAll(this.highlightableFieldViews)
        super.updateHighlightableFieldViews(highlightableFieldViews)
    }

    /**
     * Returns true as soon as any stored field's offset or size differs from the live cell it
     * stands for; otherwise the decision is left to the base class.
     */
    override fun highlightableFieldsChanged(): Boolean {
        if (dateHighlightableFields.isNotEmpty() ||
            highTempHighlightableFields.isNotEmpty() ||
            lowTempHighlightableFields.isNotEmpty() ||
            skyConditionHighlightableFields.isNotEmpty() ||
            precipitationChanceHighlightableFields.isNotEmpty()
        ) {

            // Offsets are measured from the item's content box, that is its screen position plus
            // its left and top padding. For example, an item at screen y 200 with top padding 16
            // and a cell at screen y 400 gives a field y of 184.
            val location = IntArray(2)
            itemView.getLocationOnScreen(location)
            val contentViewOffsetX: Int = location[0] + itemView.paddingLeft
            val contentViewOffsetY: Int = location[1] + itemView.paddingTop

            // Reads every list at index i, so each list must hold an entry for every day in
            // dailyForecasts, as initHighlightableFieldsIfNecessary builds them.
            dailyForecasts.forEachIndexed { i, forecast ->
                val dayRowId = Utils.getIdRes(
                    context,
                    language,
                    String.format(Locale.ENGLISH, DAY_ROW_ID_FORMAT, (i + 1))
                )
                val dayRowView = itemView.findViewById<ViewGroup>(dayRowId)

                val dateView =
                    dayRowView.findViewById<View>(R.id.weather_tour_daily_item_day_day_of_week_and_date_field)
                dateView.getLocationOnScreen(location)
                val dateHighlightableField = dateHighlightableFields[i]
                // Positions are compared as exact float equality, so even a one-pixel shift after
                // relayout counts as a change.
                if (dateHighlightableField.x != (location[0] - contentViewOffsetX).toFloat() ||
                    dateHighlightableField.y != (location[1] - contentViewOffsetY).toFloat() ||
                    dateHighlightableField.width != dateView.width ||
                    dateHighlightableField.height != dateView.height
                ) return true

                val highTempView =
                    dayRowView.findViewById<View>(R.id.weather_tour_daily_item_day_high_temperature_field)
                highTempView.getLocationOnScreen(location)
                val highTempHighlightableField = highTempHighlightableFields[i]
                if (highTempHighlightableField.x != (location[0] - contentViewOffsetX).toFloat() ||
                    highTempHighlightableField.y != (location[1] - contentViewOffsetY).toFloat() ||
                    highTempHighlightableField.width != highTempView.width ||
                    highTempHighlightableField.height != highTempView.height
                ) return true

                val lowTempView =
                    dayRowView.findViewById<View>(R.id.weather_tour_daily_item_day_low_temperature_field)
                lowTempView.getLocationOnScreen(location)
                val lowTempHighlightableField = lowTempHighlightableFields[i]
                if (lowTempHighlightableField.x != (location[0] - contentViewOffsetX).toFloat() ||
                    lowTempHighlightableField.y != (location[1] - contentViewOffsetY).toFloat() ||
                    lowTempHighlightableField.width != lowTempView.width ||
                    lowTempHighlightableField.height != lowTempView.height
                ) return true

                val skyConditionView =
                    dayRowView.findViewById<View>(R.id.weather_tour_daily_item_day_sky_condition_field)
                skyConditionView.getLocationOnScreen(location)
                val skyConditionHighlightableField = skyConditionHighlightableFields[i]
                if (skyConditionHighlightableField.x != (location[0] - contentViewOffsetX).toFloat() ||
                    skyConditionHighlightableField.y != (location[1] - contentViewOffsetY).toFloat() ||
                    skyConditionHighlightableField.width != skyConditionView.width ||
                    skyConditionHighlightableField.height != skyConditionView.height
                ) return true

                val precipitationChanceView =
                    dayRowView.findViewById<View>(R.id.weather_tour_daily_item_day_precipitation_chance_field)
                precipitationChanceView.getLocationOnScreen(location)
                val precipitationChanceHighlightableField = precipitationChanceHighlightableFields[i]
                if (precipitationChanceHighlightableField.x != (location[0] - contentViewOffsetX).toFloat() ||
                    precipitationChanceHighlightableField.y != (location[1] - contentViewOffsetY).toFloat() ||
                    precipitationChanceHighlightableField.width != precipitationChanceView.width ||
                    precipitationChanceHighlightableField.height != precipitationChanceView.height
                ) return true
            }
        }

        return super.highlightableFieldsChanged()
    }

    /**
     * Runs once per bind. It picks the style, applies the small-device margin, then fills each
     * day's row from sevenDaysForecast and appends that day to dailyForecasts.
     */
    private fun initDailyForecastGrid() {
        // Setting this property also re-pads the grid through its setter, so the padding and the
        // row styles below both follow the same device check.
        adjustForSmallDevice = context.isSmallDevice()
        applyMarginsForGridLayout(adjustForSmallDevice)
        dailyForecast.sevenDaysForecast().forEachIndexed { i, forecast ->
            dailyForecasts.add(forecast)

            val dayRowId =
                Utils.getIdRes(context, language, String.format(Locale.ENGLISH, DAY_ROW_ID_FORMAT, (i + 1)))
            val dayRowView = itemView.findViewById<ViewGroup>(dayRowId)

            val dateView =
                dayRowView.findViewById<View>(R.id.weather_tour_daily_item_day_day_of_week_and_date_field)
            setDateField(dateView, forecast)

            val highTempView =
                dayRowView.findViewById<View>(R.id.weather_tour_daily_item_day_high_temperature_field)
            setHighTempField(highTempView, forecast)

            val lowTempView =
                dayRowView.findViewById<View>(R.id.weather_tour_daily_item_day_low_temperature_field)
            setLowTempField(lowTempView, forecast)

            val skyConditionView =
                dayRowView.findViewById<View>(R.id.weather_tour_daily_item_day_sky_condition_field)
            setSkyConditionField(skyConditionView, forecast)

            val precipitationChanceView =
                dayRowView.findViewById<View>(R.id.weather_tour_daily_item_day_precipitation_chance_field)
            setPrecipitationChanceField(precipitationChanceView, forecast)

            // The row height comes from the chosen style, so standard and small devices get
            // different row heights.
            val params = dayRowView.layoutParams
            params.height = dimen(itemView, style.dayRowHeightDimen).toInt()
            dayRowView.layoutParams = params
            dayRowView.requestLayout()
        }
    }

    /** On small devices a bottom margin is set to the grid. **/
    private fun applyMarginsForGridLayout(isSmallDevice: Boolean) {
        if (!isSmallDevice) return

        // Gives up silently if the grid's layout params do not support margins.
        val layoutParams = dailyGridLayout.layoutParams as? ViewGroup.MarginLayoutParams ?: return
        val newBottomMargin =
            context.dimen(R.dimen.weather_tour_daily_grid_padding_bottom_small).toInt()

        layoutParams.setMargins(
            layoutParams.leftMargin,
            layoutParams.topMargin,
            layoutParams.rightMargin,
            newBottomMargin
        )
        dailyGridLayout.layoutParams = layoutParams
        dailyGridLayout.requestLayout()
    }

    /**
     * This setter and the ones below are used twice: on the live grid cells and on the detached
     * copies inflated for highlight pop-outs, so both always show the same text and styling.
     */
    private fun setDateField(fieldView: View, dayForecast: DayForecast) {
        val dayOfWeekTextView =
            fieldView.findViewById<CustomFontTextViewCompat>(R.id.weather_tour_daily_item_day_day_of_week)
        dayOfWeekTextView.setTextAppearance(style.dayOfWeekTextStyle)
        dayOfWeekTextView.setFontFamily("OpenSansBold")
        dayOfWeekTextView.text = dayForecast.dayOfWeek

        val dateTextView =
            fieldView.findViewById<CustomFontTextViewCompat>(R.id.weather_tour_daily_item_day_date)
        dateTextView.setTextAppearance(style.dateTextStyle)
        dateTextView.setFontFamily("OpenSansRegular")
        dateTextView.text = dayForecast.date
    }

    private fun setHighTempField(fieldView: View, dayForecast: DayForecast) {
        val highTempTextView =
            fieldView.findViewById<CustomFontTextViewCompat>(R.id.weather_tour_daily_item_day_high_temperature)
        // Text is set before the text appearance is applied.
        highTempTextView.text = dayForecast.maxTemperature
        highTempTextView.setTextAppearance(style.maxTemperatureStyle)
        highTempTextView.setFontFamily("OpenSansSemibold")
    }

    private fun setLowTempField(fieldView: View, dayForecast: DayForecast) {
        val lowTempTextView =
            fieldView.findViewById<CustomFontTextViewCompat>(R.id.weather_tour_daily_item_day_low_temperature)
        lowTempTextView.text = dayForecast.minTemperature
        lowTempTextView.setTextAppearance(style.minTemperatureStyle)
        lowTempTextView.setFontFamily("OpenSansLight")
    }

    private fun setSkyConditionField(fieldView: View, dayForecast: DayForecast) {
        val skyConditionIconView =
            fieldView.findViewById<ImageView>(R.id.weather_tour_daily_item_day_sky_condition)

        // The icon's width and height are overwritten from the style, replacing whatever size the
        // layout gave it.
        val params = skyConditionIconView.layoutParams
        params.width = dimen(itemView, style.skyConditionIconWidthDimen).toInt()
        params.height = dimen(itemView, style.skyConditionIconHeightDimen).toInt()
        skyConditionIconView.layoutParams = params

        skyConditionIconView.setImageResource(dayForecast.weatherIcon)
    }

    private fun setPrecipitationChanceField(fieldView: View, dayForecast: DayForecast) {
        // Only the left padding is replaced, using the style's start-padding dimension; the other
        // three sides keep their current values.
        fieldView.setPadding(
            dimen(itemView, style.precipitationFieldPaddingStartDimen).toInt(),
            fieldView.paddingTop,
            fieldView.paddingRight,
            fieldView.paddingBottom
        )

        val precipitationTypeIcon =
            fieldView.findViewById<ImageView>(R.id.weather_tour_daily_item_day_precipitation_type_icon)
        // The precipitation icon is fully opaque when the value is at least 1 and half transparent
        // otherwise; for example 0 gives 0.5 and 30 gives 1.
        val opacity = if (dayForecast.precipitation >= 1) 1f else 0.5f
        precipitationTypeIcon.alpha = opacity
        // When precipitationIcon equals -111, no image is set, and the view keeps whatever image
        // it already holds.
        if (dayForecast.precipitationIcon != -111) {
            precipitationTypeIcon.setImageResource(dayForecast.precipitationIcon)
        }

        val precipitationChanceTextView =
            fieldView.findViewById<CustomFontTextViewCompat>(R.id.weather_tour_daily_item_day_precipitation_chance)
        precipitationChanceTextView.text =
            WxForecastUtils.formatPrecipitation(context, language, dayForecast.precipitation)
        precipitationChanceTextView.setTextAppearance(style.precipitationChanceTextStyle)
        precipitationChanceTextView.setFontFamily("OpenSansRegular")
    }

    /**
     * Runs when any of the five lists is empty. For each day it inflates a detached copy of every
     * cell with no parent, fills it with the same setters as the grid, and records the live cell's
     * size and its offset from the item's content box. Each live cell is also stored in
     * highlightableFieldViews. The offsets are only meaningful once the grid has been laid out.
     */
    private fun initHighlightableFieldsIfNecessary() {
        if (dateHighlightableFields.isEmpty() ||
            highTempHighlightableFields.isEmpty() ||
            lowTempHighlightableFields.isEmpty() ||
            skyConditionHighlightableFields.isEmpty() ||
            precipitationChanceHighlightableFields.isEmpty()
        ) {
            val layoutInflater = LayoutInflater.from(context)

            val location = IntArray(2)
            itemView.getLocationOnScreen(location)
            val contentViewOffsetX: Int = location[0] + itemView.paddingLeft
            val contentViewOffsetY: Int = location[1] + itemView.paddingTop

            dailyForecasts.forEachIndexed { i, forecast ->
                val dayRowId =
                    Utils.getIdRes(
                        context,
                        language,
                        String.format(Locale.ENGLISH, DAY_ROW_ID_FORMAT, (i + 1))
                    )
                val dayRowView = itemView.findViewById<ViewGroup>(dayRowId)

                val dateView =
                    layoutInflater.inflate(
                        R.layout.weather_tour_daily_day_row_day_of_week_and_date_field,
                        null
                    )
                setDateField(dateView, forecast)
                val dayRowDateView =
                    dayRowView.findViewById<View>(R.id.weather_tour_daily_item_day_day_of_week_and_date_field)
                dayRowDateView.getLocationOnScreen(location)
                // The shared label is the weekday and date joined by " - ", and each other field
                // adds its own suffix, such as its temperature in brackets.
                val dateText = "${forecast.dayOfWeek} - ${forecast.date}"
                val dateHighlightableField = WeatherTourHighlightableField(
                    dateText,
                    (location[0] - contentViewOffsetX).toFloat(),
                    (location[1] - contentViewOffsetY).toFloat(),
                    dayRowDateView.width,
                    dayRowDateView.height,
                    dateView,
                    forecast.timeInterval
                )
                dateHighlightableFields.add(dateHighlightableField)
                // The map key is the new field and the value is the on-screen cell, not the
                // detached copy held inside the field.
                highlightableFieldViews[dateHighlightableField] = dayRowDateView

                val highTempView =
                    layoutInflater.inflate(
                        R.layout.weather_tour_daily_day_row_high_temp_field,
                        null
                    )
                setHighTempField(highTempView, forecast)
                val dayRowHighTempView =
                    dayRowView.findViewById<View>(R.id.weather_tour_daily_item_day_high_temperature_field)
                dayRowHighTempView.getLocationOnScreen(location)
                val highTempHighlightableField = WeatherTourHighlightableField(
                    "$dateText [${forecast.maxTemperature}]",
                    (location[0] - contentViewOffsetX).toFloat(),
                    (location[1] - contentViewOffsetY).toFloat(),
                    dayRowHighTempView.width,
                    dayRowHighTempView.height,
                    highTempView,
                    forecast.timeInterval
                )
                highTempHighlightableFields.add(highTempHighlightableField)
                highlightableFieldViews[highTempHighlightableField] = dayRowHighTempView

                val lowTempView =
                    layoutInflater.inflate(R.layout.weather_tour_daily_day_row_low_temp_field, null)
                setLowTempField(lowTempView, forecast)
                val dayRowLowTempView =
                    dayRowView.findViewById<View>(R.id.weather_tour_daily_item_day_low_temperature_field)
                dayRowLowTempView.getLocationOnScreen(location)
                val lowTempHighlightableField = WeatherTourHighlightableField(
                    "$dateText [${forecast.minTemperature}]",
                    (location[0] - contentViewOffsetX).toFloat(),
                    (location[1] - contentViewOffsetY).toFloat(),
                    dayRowLowTempView.width,
                    dayRowLowTempView.height,
                    lowTempView,
                    forecast.timeInterval
                )
                lowTempHighlightableFields.add(lowTempHighlightableField)
                highlightableFieldViews[lowTempHighlightableField] = dayRowLowTempView

                val skyConditionView =
                    layoutInflater.inflate(
                        R.layout.weather_tour_daily_day_row_sky_condition_field,
                        null
                    )
                setSkyConditionField(skyConditionView, forecast)
                val dayRowSkyConditionView =
                    dayRowView.findViewById<View>(R.id.weather_tour_daily_item_day_sky_condition_field)
                dayRowSkyConditionView.getLocationOnScreen(location)
                val skyConditionHighlightableField = WeatherTourHighlightableField(
                    "$dateText [sky condition]",
                    (location[0] - contentViewOffsetX).toFloat(),
                    (location[1] - contentViewOffsetY).toFloat(),
                    dayRowSkyConditionView.width,
                    dayRowSkyConditionView.height,
                    skyConditionView,
                    forecast.timeInterval
                )
                skyConditionHighlightableFields.add(skyConditionHighlightableField)
                highlightableFieldViews[skyConditionHighlightableField] = dayRowSkyConditionView

                val precipitationChanceView =
                    layoutInflater.inflate(
                        R.layout.weather_tour_daily_day_row_precipitation_chance_field,
                        null
                    )
                setPrecipitationChanceField(precipitationChanceView, forecast)
                val dayRowPrecipitationChanceView =
                    dayRowView.findViewById<View>(R.id.weather_tour_daily_item_day_precipitation_chance_field)
                dayRowPrecipitationChanceView.getLocationOnScreen(location)
                val precipitationChanceHighlightableField = WeatherTourHighlightableField(
                    "$dateText [precipitation chance]",
                    (location[0] - contentViewOffsetX).toFloat(),
                    (location[1] - contentViewOffsetY).toFloat(),
                    dayRowPrecipitationChanceView.width,
                    dayRowPrecipitationChanceView.height,
                    precipitationChanceView,
                    forecast.timeInterval
                )
                precipitationChanceHighlightableFields.add(precipitationChanceHighlightableField)
                highlightableFieldViews[precipitationChanceHighlightableField] = dayRowPrecipitationChanceView
            }
        }
    }

    /**
     * This holder always asks for dividers between grouped highlighted fields.
     */
    override fun showDividersForHighlightableFieldsGroup(): Boolean {
        return true
    }

}
