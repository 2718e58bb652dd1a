@file:JvmName("Extensions")

package com.belronor.wxworks

import android.content.Context
import android.graphics.Rect
import android.view.View
import android.widget.ScrollView
import androidx.annotation.DimenRes
import androidx.appcompat.widget.AppCompatTextView

/** Screens lower than this (in dp, without the system bars) get the tour's compact layouts. */
private const val SMALL_DEVICE_MAX_HEIGHT_DP = 640

fun Context.isSmallDevice(): Boolean = resources.configuration.screenHeightDp < SMALL_DEVICE_MAX_HEIGHT_DP

fun View.getScreenX(): Int = locationOnScreen()[0]

fun View.getScreenY(): Int = locationOnScreen()[1]

fun View.getRectOnScreen(): Rect {
    // One lookup serves all four edges, so the rect never mixes two positions of the view.
    val location = locationOnScreen()
    return Rect(location[0], location[1], location[0] + width, location[1] + height)
}

private fun View.locationOnScreen(): IntArray = IntArray(2).also { getLocationOnScreen(it) }

/** Sets the font of assets/fonts/[name].ttf, as [CustomFontTextViewCompat.setFontFamily] does. */
fun AppCompatTextView.setFontFamily(name: String) {
    typeface = CustomFontTextViewCompat.loadTypeface(context, name)
}

fun View.dimen(@DimenRes id: Int): Float = resources.getDimension(id)

fun Context.dimen(@DimenRes id: Int): Float = resources.getDimension(id)

/**
 * Without this name, Java would see two static dimen(View, int) methods here: this one and
 * View.dimen.
 */
@JvmName("dimenOfView")
fun dimen(view: View, @DimenRes id: Int): Float = view.dimen(id)

fun ScrollView.scrollToTop() = scrollTo(0, 0)

/** Sets the layout height and lays the view out again. */
fun View.updateHeight(height: Int) {
    // layoutParams is null until the view has a parent; without requestLayout the new height waits
    // for some other layout pass.
    layoutParams.height = height
    requestLayout()
}

fun logDebug(tag: Any, msg: String) = ALog.d.tagMsg(tag, msg)
