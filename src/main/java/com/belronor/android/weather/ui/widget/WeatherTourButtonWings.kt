package com.belronor.android.weather.ui.widget

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import android.view.animation.OvershootInterpolator

/**
 * Two wings drawn to the left and right of the view's centre, where the button sits while they
 * show. Each wing starts at the button's edge (half the view's height from the centre).
 */
class WeatherTourButtonWings(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    var wingsVisible = false
        private set

    /** 0 folded at the button's edge, 1 fully spread. */
    private var spread = 0f
    private var animator: ValueAnimator? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = WING_COLOR }
    private val path = Path()

    fun showWings() {
        // Each setter cancels a running spread first, so no stale animation frame overwrites the
        // new state.
        setWings(true, 1f)
    }

    fun hideWings() {
        setWings(false, 0f)
    }

    /** Shows the wings spreading out from the button. */
    fun animateWings() {
        // Begins folded at the button's edge.
        setWings(true, 0f)
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = SPREAD_DURATION_MS
            // The overshoot pushes spread a little above 1 before it settles, so the wings briefly
            // reach past full size.
            interpolator = OvershootInterpolator()
            addUpdateListener {
                // ofFloat animators deliver Float values.
                spread = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    private fun setWings(visible: Boolean, spread: Float) {
        animator?.cancel()
        animator = null
        wingsVisible = visible
        this.spread = spread
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (!wingsVisible) return
        // With height 100 and width 600, root is 50 and span is min(150, 250) = 150 when fully
        // spread. With width 300 the cap is 300/2 - 50 = 100, the room left to the view's edge.
        val root = height / 2f
        val span = minOf(height * 1.5f, width / 2f - root) * spread
        drawWing(canvas, -1, root, span)
        drawWing(canvas, 1, root, span)
    }

    /** [side] -1 draws the left wing, 1 the right one. */
    private fun drawWing(canvas: Canvas, side: Int, root: Float, span: Float) {
        val cx = width / 2f
        val cy = height / 2f
        val h = height.toFloat()
        path.reset()
        path.moveTo(cx + side * root, cy - h * 0.15f)
        path.quadTo(cx + side * (root + span * 0.5f), cy - h * 0.55f, cx + side * (root + span), cy - h * 0.45f)
        path.quadTo(cx + side * (root + span * 0.6f), cy + h * 0.1f, cx + side * root, cy + h * 0.2f)
        path.close()
        canvas.drawPath(path, paint)
    }

    private companion object {
        /**
         * Kotlin types this literal as Long because it is above Int.MAX_VALUE. toInt keeps the
         * ARGB bits; the alpha FF makes it opaque.
         */
        const val WING_COLOR = 0xFF3D8BFF.toInt()
        const val SPREAD_DURATION_MS = 600L
    }
}
