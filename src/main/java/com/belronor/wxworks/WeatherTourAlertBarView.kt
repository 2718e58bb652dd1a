/*
 * Shows one alert row in the weather tour. It inflates its layout into itself, exposes the title,
 * subtitle and number text views, passes clicks on to a listener together with itself, and keeps
 * its position in the view tag.
 */
package com.belronor.wxworks

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

class WeatherTourAlertBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    interface WeatherTourAlertBarViewListener {
        fun onAlertBarViewClicked(weatherTourAlertBarView: WeatherTourAlertBarView)
    }

    val titleText: CustomFontTextViewCompat
    val subtitleText: CustomFontTextViewCompat
    val numberLabel: CustomFontTextViewCompat

    var listener: WeatherTourAlertBarViewListener? = null

    init {
        // With this view as the root, the layout is attached and the returned view is this view,
        // so the click listener covers the whole bar.
        val contents = inflate(getContext(), R.layout.weather_tour_view_alert_bar, this)
        titleText = contents.findViewById(R.id.weather_tour_alert_bar_view_title)
        subtitleText = contents.findViewById(R.id.weather_tour_alert_bar_view_subtitle)
        numberLabel = contents.findViewById(R.id.weather_tour_alert_bar_view_number_text)

        contents.setOnClickListener {
            listener?.onAlertBarViewClicked(this@WeatherTourAlertBarView)
        }
    }

    /**
     * The getter casts the tag, so reading it before it is set, or after the tag is changed to a
     * non-Int, throws.
     */
    var index: Int
        get() = tag as Int
        set(value) {
            tag = value
        }

    /**
     * A total of exactly 1 hides the label. Any other total, including 0, fills the template with
     * alertNumber and then totalAlerts, for example 2 and 5.
     */
    fun setNumberLabel(alertNumber: Int, totalAlerts: Int) {
        if (totalAlerts == 1) {
            // Hide the alert number label when there is only one alert
            numberLabel.visibility = View.INVISIBLE
        } else {
            numberLabel.text = context.getString(R.string.weather_tour_alert_count_template).format(alertNumber, totalAlerts)
        }
    }

}
