package com.belronor.wxworks

/** An alert as the alert bar and its details show it. */
data class AlertInfo(val title: String, val subtitle: String, val details: String)
