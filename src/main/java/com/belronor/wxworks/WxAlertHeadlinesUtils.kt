package com.belronor.wxworks

import android.content.Context

import org.joda.time.DateTime

object WxAlertHeadlinesUtils {
    /**
     * The alerts in force at some moment of [start, end], in the service's order; null when there
     * are no headlines (the page then has no alert information).
     */
    @JvmStatic
    @Suppress("UNUSED_PARAMETER")
    fun getAlertInfoList(alertHeadlines: WxAlertHeadlines?, context: Context, start: DateTime, end: DateTime): List<AlertInfo>? {
        // Seconds times 1000 gives Joda millis. An alert counts when it starts at or before end
        // and expires after start, so one expiring exactly at start is left out. A null headlines
        // object gives null, not an empty list.
        return alertHeadlines?.alerts
            ?.filter { it.effectiveTimeUtc * 1000L <= end.millis && it.expireTimeUtc * 1000L > start.millis }
            ?.map { AlertInfo(it.headline, it.subtitle, it.details) }
    }
}

/** [WxAlertHeadlinesUtils.getAlertInfoList], callable unqualified from Kotlin. */
fun getAlertInfoList(alertHeadlines: WxAlertHeadlines?, context: Context, start: DateTime, end: DateTime): List<AlertInfo>? =
    WxAlertHeadlinesUtils.getAlertInfoList(alertHeadlines, context, start, end)
