package com.belronor.wxworks

import org.joda.time.DateTime
import org.joda.time.Interval
import org.joda.time.format.DateTimeFormat

/**
 * One row of the hourly page: the hour in the location's zone (e.g. "3 PM"), the formatted
 * temperature, the weather and precipitation icons, the precipitation chance in percent and the
 * slot's hour.
 */
data class HourForecast(
    val hour: String,
    val temperature: String,
    val weatherIcon: Int,
    val precipitationIcon: Int,
    val precipitation: Int,
    val timeInterval: Interval
)

/** The (at most) five hour slots from the next whole hour of the location on. */
fun WxHourlyForecast.getFiveHoursForecast(language: WxLanguage): List<HourForecast> {
    /**
     * In epoch seconds like validTimeUtc; an exact whole hour rounds to itself, so a slot starting
     * right now is kept.
     */
    val nextHour = DateTime.now(timeZone).hourOfDay().roundCeilingCopy().millis / 1000L
    val hourFormat = DateTimeFormat.forPattern("h a").withLocale(language.locale())
    /**
     * The slot of the current hour is skipped; fewer than five later slots give a shorter list.
     */
    return validTimeUtc.indices.filter { validTimeUtc[it] >= nextHour }.take(5).map { i ->
        val start = DateTime(validTimeUtc[i] * 1000L, timeZone)
        HourForecast(
            hourFormat.print(start),
            FormatUtils.formatTemperature(temperature[i], unit),
            WeatherUtils.getWxIcon(iconCode[i], dayOrNight[i] == "D"),
            precipitationIcon(precipType[i]),
            precipChance[i],
            Interval(start, start.plusHours(1))
        )
    }
}
