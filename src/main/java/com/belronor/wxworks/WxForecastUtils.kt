package com.belronor.wxworks

import android.content.Context

/**
 * The text comes from the language's resources, not the device locale, so it follows the tour's
 * language. precipitationIcon ignores case, so "SNOW" also gives the snow icon.
 */
object WxForecastUtils {
    /** A precipitation chance as percent text in the language, e.g. "40%". */
    @JvmStatic
    fun formatPrecipitation(context: Context, language: WxLanguage, precipitation: Int): CharSequence =
        language.getResources(context).getString(R.string.weather_tour_precipitation_percent, precipitation)
}

/** [WxForecastUtils.formatPrecipitation], callable unqualified from Kotlin. */
fun formatPrecipitation(context: Context, language: WxLanguage, precipitation: Int): CharSequence =
    WxForecastUtils.formatPrecipitation(context, language, precipitation)

/** The precipitation icon of a precipitation type ("rain", "snow", "mixed"); rain for any other. */
internal fun precipitationIcon(precipType: String?): Int = when (precipType?.lowercase()) {
    "snow" -> R.drawable.wxworks_precip_snow
    "mixed" -> R.drawable.wxworks_precip_mixed
    else -> R.drawable.wxworks_precip_rain
}
