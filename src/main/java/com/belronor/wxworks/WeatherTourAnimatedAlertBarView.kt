/*
 * Cycles a list of alerts by sliding two alert bar views sideways inside a rounded frame, with an
 * "n of total" counter. The two bars swap roles through viewIndices: the first bar rests at
 * translation 0 and the second waits off to the right at the view's width. Each slide pushes the
 * first bar left and brings the second to 0, then swaps roles and starts the next slide from the
 * end listener. nextItemIndex holds which item is shown and which number the counter displays. The
 * slide distance is only known after the first layout, and startAnimation and stopAnimation switch
 * the loop on and off.
 */
package com.belronor.wxworks

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.graphics.Region
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.TextView
import java.text.DecimalFormat

class WeatherTourAnimatedAlertBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : FrameLayout(context, attrs, defStyle) {

    /**
     * An empty list is ignored and the old items stay. With exactly one item the first bar is
     * filled here, because startAnimation never runs for fewer than two items.
     */
    var items: List<AlertInfo> = listOf()
        set(value) {
            if (value.isEmpty()) return
            field = value
            if (value.size == 1) {
                prepareView(firstBarView, 0)
            }
            updateNumberAlertsText()
        }

    /**
     * Maps the first and second roles onto viewsToAnimate, so reversing it swaps which bar leads
     * without moving views in the layout.
     */
    private var viewIndices: Array<Int> = arrayOf(0, 1)
    /**
     * Width in pixels, set on the first layout; it stays 0 until then.
     */
    private var translationOffset = 0F

    private val root: View

    private val frontView: WeatherTourAlertBarView
    private val backView: WeatherTourAlertBarView
    private val numberTextView: TextView

    // Falls back to the first item while the stored index is out of range.
    private var nextItemIndex = 0
        get() = if (field >= 0 && field <= items.lastIndex) field else 0
        set(value) {
            // The check uses the old index as read through the getter, and the getter handles
            // wraparound. With 3 items, going from 2 to 3 stores 3, and reads then return 0.
            field = if (nextItemIndex > items.lastIndex) 0 else value
        }
    private var isAnimationEnabled = false
    private val viewsToAnimate: Array<WeatherTourAlertBarView>
    private var animatorSet: AnimatorSet? = null
    /**
     * Resolves firstBarView and secondBarView when it runs, so it uses the roles in effect at that
     * moment.
     */
    private val startSlidesAction = Runnable { slideViews(firstBarView, secondBarView, translationOffset) }

    private val firstBarView: WeatherTourAlertBarView
        get() = viewsToAnimate[viewIndices[0]]

    private val secondBarView: WeatherTourAlertBarView
        get() = viewsToAnimate[viewIndices[1]]

    /**
     * The bar whose translation truncates to 0 counts as visible. Mid-slide neither bar does, so
     * the second is returned.
     */
    private val currentlyVisibleView: WeatherTourAlertBarView
        get() = if (firstBarView.translationX.toInt() == 0) firstBarView
                else secondBarView

    val currentlyVisibleItemIndex: Int
        get() = currentlyVisibleView.index

    init {
        root = inflate(context, R.layout.weather_tour_view_animated_alert_bar, this)
        frontView = root.findViewById(R.id.weather_tour_animated_alert_bar_front_view)
        backView = root.findViewById(R.id.weather_tour_animated_alert_bar_back_view)
        numberTextView = root.findViewById(R.id.weather_tour_animated_alert_bar_counter_text)
        viewsToAnimate = arrayOf(frontView, backView)
        frontView.numberLabel.visibility = View.INVISIBLE
        backView.numberLabel.visibility = View.INVISIBLE
        // Removes itself so it runs only once, after the width is known. frontView equals
        // firstBarView here, since viewIndices is still (0, 1).
        root.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                root.viewTreeObserver.removeOnGlobalLayoutListener(this)
                translationOffset = width.toFloat()
                resetViewsPositions()
                prepareView(frontView, nextItemIndex)
            }
        })
    }

    /**
     * An index out of range reads back as 0. A running slide is not cancelled here.
     */
    fun updateCurrentIndex(index: Int) {
        nextItemIndex = index
        updateNumberAlertsText()
        prepareView(firstBarView, nextItemIndex)
        resetViewsPositions()
    }

    fun moveToFirst() {
        updateCurrentIndex(0)
    }

    /**
     * Does nothing on API 23 or with fewer than two items. The flag keeps repeat calls from
     * posting a second loop. The first slide begins after this 1000 ms plus each slide's 6000 ms
     * start delay.
     */
    fun startAnimation() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) return
        if (items.size <= 1) return
        if (!isAnimationEnabled) {
            isAnimationEnabled = true
            postDelayed(startSlidesAction, START_ANIMATION_ACTION_DELAY)
        }
    }

    /**
     * The flag is cleared before cancel, so the end listener and update listener stop the loop.
     * cancel then fires onAnimationCancel, which snaps the bars back into place.
     */
    fun stopAnimation() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) return
        if (isAnimationEnabled) {
            isAnimationEnabled = false
            removeCallbacks(startSlidesAction)
            animatorSet?.cancel()
            animatorSet = null
        }
    }

    private fun resetViewsPositions() {
        firstBarView.translationX = 0F
        secondBarView.translationX = translationOffset
    }

    private fun updateNumberAlertsText() {
        if (items.size > 1) {
            numberTextView.visibility = View.VISIBLE
            // With nextItemIndex 1 and 5 items, this shows "2 of 5".
            numberTextView.text = String.format(NUMBER_ALERTS_TEXT_TEMPLATE, nextItemIndex + 1, items.size)
        } else {
            numberTextView.visibility = View.INVISIBLE
        }
    }

    private fun prepareView(alertBarView: WeatherTourAlertBarView, itemIndex: Int) {
        if (items.isEmpty()) return
        val (title, subtitle) = items[itemIndex]
        alertBarView.index = itemIndex
        alertBarView.titleText.text = title
        alertBarView.subtitleText.text = subtitle
    }

    /**
     * Fills the front bar with the current item and the back bar with the next one. With 3 items
     * and index 2, the front shows item 2 and the back shows item 0.
     */
    private fun slideViews(frontBarView: WeatherTourAlertBarView, backBarView: WeatherTourAlertBarView, offset: Float) {

        if (!isAnimationEnabled) return

        prepareView(frontBarView, nextItemIndex)

        nextItemIndex++

        prepareView(backBarView, nextItemIndex)

        val frontViewAnimator = ObjectAnimator.ofFloat(frontBarView, "translationX", -offset).apply {
            duration = SLIDE_ANIMATION_DEFAULT_DURATION_MS
            startDelay = SLIDE_ANIMATION_START_DELAY_MS
        }

        val backViewAnimator = ObjectAnimator.ofFloat(backBarView, "translationX", 0f).apply {
            duration = SLIDE_ANIMATION_DEFAULT_DURATION_MS
            startDelay = SLIDE_ANIMATION_START_DELAY_MS
        }

        backViewAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {
            }

            // The arriving bar is now at 0. The departing bar jumps to +offset and waits on the
            // right, the roles swap, and the next slide starts.
            override fun onAnimationEnd(animator: Animator) {
                if(isAnimationEnabled) {
                    backBarView.translationX = 0F
                    frontBarView.translationX = offset
                    viewIndices.reverse()
                    slideViews(firstBarView, secondBarView, offset)
                }
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationStart(animator: Animator) {

            }
        })

        // The counter fades out and back in over the same span as the slide.
        val numberTextAnimator = ObjectAnimator.ofFloat(numberTextView, "alpha", 1f, 0f, 1f).apply {
            duration = SLIDE_ANIMATION_DEFAULT_DURATION_MS
            startDelay = SLIDE_ANIMATION_START_DELAY_MS
        }

        numberTextAnimator.addUpdateListener { animation ->
            if(!isAnimationEnabled) {
                return@addUpdateListener
            }
            val value = animation.animatedValue as Float
            // Rounds alpha to one decimal. Locale.ROOT keeps the decimal point a dot so toFloat
            // can parse it. The text is swapped near the faded-out point, while it is hard to see.
            val formattedValue = DecimalFormat("#.#", java.text.DecimalFormatSymbols(java.util.Locale.ROOT)).format(value).toFloat()

            if(formattedValue <= 0.3f) {
                updateNumberAlertsText()
            }
        }

        animatorSet = AnimatorSet().apply {
            playTogether(frontViewAnimator, backViewAnimator, numberTextAnimator)
            if (isAnimationEnabled) {
                start()
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animator: Animator) {
                }

                override fun onAnimationEnd(animator: Animator) {
                }

                // After the reset the first bar is at 0, so its item becomes nextItemIndex, and
                // the counter is restored to full opacity.
                override fun onAnimationCancel(animator: Animator) {
                    resetViewsPositions()
                    nextItemIndex = currentlyVisibleItemIndex
                    numberTextView.alpha = 1f
                    updateNumberAlertsText()
                }

                override fun onAnimationStart(animator: Animator) {
                }
            })
        }
    }

    // Clips the children to a rounded rectangle.
    override fun dispatchDraw(canvas: Canvas) {
        // The saved count lets restoreToCount drop the clip, so it does not affect later drawing.
        // The radius is applied in raw pixels.
        var checkpoint = canvas.save()
        var path = Path()
        path.addRoundRect(RectF(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat()),
                CORNER_RADIUS,
                CORNER_RADIUS,
                Path.Direction.CW)
        canvas.clipPath(path, Region.Op.INTERSECT)
        canvas.clipPath(path)
        super.dispatchDraw(canvas)
        canvas.restoreToCount(checkpoint)
    }

    companion object {
        /**
         * Each item stays still for 6000 ms, then slides for 1000 ms.
         */
        const val SLIDE_ANIMATION_START_DELAY_MS = 6000L
        const val SLIDE_ANIMATION_DEFAULT_DURATION_MS = 1000L
        const val START_ANIMATION_ACTION_DELAY = 1000L
        const val CORNER_RADIUS = 10F
        const val NUMBER_ALERTS_TEXT_TEMPLATE = "%s of %s"
    }
}
