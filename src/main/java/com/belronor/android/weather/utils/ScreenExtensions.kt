package com.belronor.android.weather.utils

import android.content.Context

/** The screen's width in pixels. */
val Context.screenWidth: Int
    get() = resources.displayMetrics.widthPixels
