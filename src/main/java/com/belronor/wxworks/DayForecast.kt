package com.belronor.wxworks

import org.joda.time.Interval
import org.joda.time.LocalDate

/**
 * One row of the 7-day page: short day name (e.g. "Mon"), day of the month (e.g. "12"), formatted
 * high and low, weather icon, precipitation icon (-111 = none: no precipitation expected),
 * precipitation chance in percent and the local day.
 */
data class DayForecast(
    val dayOfWeek: String,
    val date: String,
    val maxTemperature: String,
    val minTemperature: String,
    val weatherIcon: Int,
    val precipitationIcon: Int,
    val precipitation: Int,
    val timeInterval: Interval
)

/** The (at most) seven days from tomorrow (the location's date) on; none without a forecast. */
fun WxDailyForecast?.sevenDaysForecast(): List<DayForecast> {
    if (this == null) return emptyList()
    /**
     * "Tomorrow" is taken in the forecast's time zone, not the device's, so the days match the
     * location.
     */
    val tomorrow = LocalDate.now(timeZone).plusDays(1)
    val locale = language.locale()
    /**
     * validTimeUtc holds seconds, and 1000L turns it into Long milliseconds. Today and earlier
     * days are dropped, and take caps the rows at seven. The other arrays are read at the same
     * index, so they must line up with validTimeUtc. Each interval runs between two local
     * midnights, which makes it 23 or 25 hours on a daylight-saving change.
     */
    return validTimeUtc.indices
        .map { it to LocalDate(validTimeUtc[it] * 1000L, timeZone) }
        .filter { (_, day) -> !day.isBefore(tomorrow) }
        .take(7)
        .map { (i, day) ->
            DayForecast(
                day.dayOfWeek().getAsShortText(locale),
                day.dayOfMonth().getAsText(locale),
                FormatUtils.formatTemperature(temperatureMax[i], unit),
                FormatUtils.formatTemperature(temperatureMin[i], unit),
                WeatherUtils.getWxIcon(iconCode[i], true),
                if (precipType[i] == null) -111 else precipitationIcon(precipType[i]),
                precipChance[i],
                Interval(day.toDateTimeAtStartOfDay(timeZone), day.plusDays(1).toDateTimeAtStartOfDay(timeZone))
            )
        }
}
