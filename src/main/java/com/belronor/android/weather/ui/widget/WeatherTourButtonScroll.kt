/*
 * A floating tour button whose frame can be tapped, long-pressed and dragged along a horizontal
 * strip, then snapped to a left, center or right slot. Touches on the clickable overlay go to a
 * gesture detector until a long press sets the dragging flag; after that, raw move and up events
 * drive the frame directly. The chosen slot is stored in the button preferences and read back to
 * place the frame after a click. On start, a slide-up or bounce animation runs when the button is
 * active or wings are due, and its end or cancel settles the views and the wing bookkeeping.
 */
package com.belronor.android.weather.ui.widget

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

import com.belronor.android.framework.app.WSIApp
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings
import com.belronor.android.weather.R
import com.belronor.android.weather.utils.screenWidth
import com.belronor.wxworks.dimen

import org.joda.time.DateTime

class WeatherTourButtonScroll(
    context: Context,
    holder: ViewGroup
) : WeatherTourButton(context, holder) {

    /**
     * Read once in init; only consulted to decide whether a wing showing is counted.
     */
    private val appUiSettings: WSIAppUiSettings
    private val activeButtonWidth = dimen(R.dimen.weather_tour_button_size)
    private val inactiveButtonWidth = dimen(R.dimen.weather_tour_button_size_inactive)
    private val gestureDetector: GestureDetector
    /**
     * Null when the initial animation was skipped, so start and cancel calls on it do nothing
     * then.
     */
    private var initialAnimator: Animator? = null
    /**
     * Set by a long press and cleared on release or cancel; while true, the overlay's touch events
     * bypass the gesture detector.
     */
    private var currentlyDragging = false

    init {
        gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            override fun onSingleTapUp(event: MotionEvent?): Boolean {
                if (event == null) return false

                // A tap on the visible wings counts as a click before the frame itself is checked.
                val wingsVisible = findViewById<WeatherTourButtonWings>(R.id.wings).wingsVisible
                if (wingsVisible && findViewById<WeatherTourButtonWings>(R.id.wings).boundsContainsXY(event)) {
                    onButtonClicked()
                    return true
                }

                val buttonClicked =
                    findViewById<FrameLayout>(R.id.buttonFrame).boundsContainsXY(event)
                if (buttonClicked) {
                    onButtonClicked()
                    return true
                }
                return false
            }

            // Dragging can only begin on a long press inside the frame while the wings are hidden.
            override fun onLongPress(event: MotionEvent?) {
                if (event == null) return
                if (!findViewById<WeatherTourButtonWings>(R.id.wings).wingsVisible
                    && findViewById<FrameLayout>(R.id.buttonFrame).boundsContainsXY(event)
                ) {
                    currentlyDragging = true
                    performShortVibration()
                }
            }
        })

        appUiSettings = WSIApp.from(context).settingsManager.getSettings(WSIAppUiSettings::class.java)

        // The wings view stays visible in this variant; whether wings show is governed through its
        // own show and hide calls.
        findViewById<WeatherTourButtonWings>(R.id.wings).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.clickableOverlay).setOnTouchListener(
            object : View.OnTouchListener {
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    // While dragging, the gesture detector is not fed, so no tap or long press
                    // fires until the drag ends on ACTION_UP or ACTION_CANCEL.
                    if (!currentlyDragging) {
                        return gestureDetector.onTouchEvent(event)
                    } else {
                        when (event.action) {
                            // Each move places the frame under the finger, clamped to the
                            // container, as traced in the position helper below.
                            MotionEvent.ACTION_MOVE -> {
                                (findViewById<FrameLayout>(R.id.buttonFrame)).x = getViewXBasedOnFingerPosition(event)
                                return true
                            }
                            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                                // On release, or when the drag is cancelled, the frame snaps to
                                // the left, center or right slot, and that slot is saved so the
                                // next start places the button there.
                                val pointX = getPointXToSnap()
                                // The slot index is derived from the snapped x, so it always
                                // matches one of the three snap targets.
                                buttonPreferences.buttonPosition = getButtonPositionBasedOnPointX(pointX)
                                findViewById<FrameLayout>(R.id.buttonFrame).translateViewToPointX(pointX)
                                currentlyDragging = false
                                return true
                            }
                        }
                        return false
                    }
                }
            }
        )
    }

    override fun getLayoutId(): Int = R.layout.weather_tour_button_view_scroll

    /**
     * Reset to false by the final animation step, so the animation plays only until it has once
     * settled or been cancelled.
     */
    override val shouldPlayInitialAnimation: Boolean
        get() = buttonPreferences.animateButtonOnColdOrWarmStart

    /**
     * Preparation runs at once, so the frame is positioned and offset right away. The animator
     * also has its own 1000 ms start delay, so motion begins about 2500 ms after this call.
     */
    override fun playInitialAnimation() {
        prepareForInitialAnimation()
        postDelayed({
            isInitialAnimationPlaying = true
            initialAnimator?.start()
        }, 1500L)
    }

    override var isActive: Boolean
        get() = super.isActive
        set(value) {
            // Whatever layout the parent applies, the frame's gravity is then forced to bottom.
            super.isActive = value

            val buttonFrameView = findViewById<FrameLayout>(R.id.buttonFrame)
            val layoutParams = findViewById<FrameLayout>(R.id.buttonFrame).layoutParams as FrameLayout.LayoutParams
            layoutParams.gravity = Gravity.BOTTOM
            buttonFrameView.layoutParams = layoutParams
        }

    override fun onStartLifecycleEvent() {
        super.onStartLifecycleEvent()
        // Visible wings imply the expanded look, so the active state is restored when the view
        // starts again.
        if (findViewById<WeatherTourButtonWings>(R.id.wings).wingsVisible) {
            isActive = true
        }
    }

    override fun cancelAnimations() {
        initialAnimator?.cancel()
    }

    /**
     * The listener and the visit mark fire immediately. Hiding the wings, going inactive and
     * moving back to the saved slot wait 500 ms, after the listener has been notified.
     */
    private fun onButtonClicked() {
        postDelayed({
            findViewById<WeatherTourButtonWings>(R.id.wings).hideWings()
            isActive = false
            findViewById<FrameLayout>(R.id.buttonFrame).x = getButtonPointX()
        }, 500L)

        buttonPreferences.markWeatherTourVisit()
        listener?.onButtonClicked()
    }

    /**
     * With wings, the frame is centered on the screen using the active width. Otherwise the saved
     * slot position is used, which can throw for an unknown stored value.
     */
    private fun getButtonPointX(showWings: Boolean = false): Float {
        return if (showWings) {
            // Place the button to the center for wings animation
            context.screenWidth / 2f - activeButtonWidth / 2f
        } else {
            // Place the button according to saved preferences
            getButtonPointXBasedOnPosition(buttonPreferences.buttonPosition)
        }
    }

    private fun prepareForInitialAnimation() {
        visibility = View.VISIBLE
        // Raised well above sibling views so the animated frame draws on top.
        updateZ(1000f)
        findViewById<WeatherTourButtonWings>(R.id.wings).hideWings()

        val showWings = buttonPreferences.showWings
        findViewById<FrameLayout>(R.id.buttonFrame).x = getButtonPointX(showWings)

        // Inactive and wingless: the frame rests at its normal height and nothing is animated.
        if (!buttonPreferences.isButtonStateActive && !showWings) {
            // No animations should be played in this case
            findViewById<FrameLayout>(R.id.buttonFrame).translationY = 0f
            initialAnimator = null
            return
        }

        isActive = buttonPreferences.isButtonStateActive || showWings
        val initialTranslationY = dimen(R.dimen.weather_tour_button_scroll_initial_translation_y)
        findViewById<FrameLayout>(R.id.buttonFrame).translationY = initialTranslationY

        // Bounce only when active without wings. With wings, the frame just glides up so the wing
        // animation can follow.
        val shouldBounce = buttonPreferences.isButtonStateActive && !showWings
        // Bounce path: from the starting offset to -100, back to 0, then -70, 0, -25, 0, giving
        // three shrinking hops over 1300 ms.
        val values = if (shouldBounce) {
            floatArrayOf(
                findViewById<FrameLayout>(R.id.buttonFrame).translationY,
                -100f,
                0f,
                -70f,
                0f,
                -25f,
                0f
            )
        } else {
            floatArrayOf(findViewById<FrameLayout>(R.id.buttonFrame).translationY, 0f)
        }
        initialAnimator = ValueAnimator.ofFloat(*values).apply {
            duration = if (shouldBounce) 1300L else 500L
            interpolator = if (shouldBounce) AccelerateDecelerateInterpolator() else LinearInterpolator()
            startDelay = 1000
            addUpdateListener {
                findViewById<FrameLayout>(R.id.buttonFrame).translationY =
                    it.animatedValue as Float
            }
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animator: Animator) {}
                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationEnd(animator: Animator) {}
                // A cancel settles the views and shows the wings without their animation.
                override fun onAnimationCancel(animator: Animator) {
                    setViewsToFinalStepOfAnimation(showWings, false)
                }
            })
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationEnd(animator: Animator) {
                    // A cancel has already run the final step, which cleared the flag.
                    if (isInitialAnimationPlaying) {
                        setViewsToFinalStepOfAnimation(showWings, true)
                    }
                }

                override fun onAnimationRepeat(animator: Animator) {}
                override fun onAnimationStart(animator: Animator) {}
                override fun onAnimationCancel(animator: Animator) {}
            })
        }
    }

    /**
     * Clears the playing flag first, which is what stops the end listener from running this step a
     * second time after a cancel.
     */
    private fun setViewsToFinalStepOfAnimation(
        showWings: Boolean,
        showWingsWithAnimation: Boolean
    ) {
        isInitialAnimationPlaying = false
        isFlipping = true
        findViewById<FrameLayout>(R.id.buttonFrame).translationY = 0f
        // Turns off the start-up animation for later starts.
        buttonPreferences.animateButtonOnColdOrWarmStart = false
        if (showWings) {
            if (showWingsWithAnimation) {
                findViewById<WeatherTourButtonWings>(R.id.wings).animateWings()
            } else {
                findViewById<WeatherTourButtonWings>(R.id.wings).showWings()
            }
            // Wing showings are counted and timestamped only once the first-user-experience flow
            // is done.
            if (appUiSettings.isFirstUserExperienceFlowPassed) {
                buttonPreferences.showWingsCount++
                buttonPreferences.lastTimeWingsShown = DateTime.now().millis
            }
        }
    }

    /**
     * Animates x from its current value to the target over 400 ms. The animator is not kept, so
     * the cancel method does not stop it.
     */
    private fun View.translateViewToPointX(pointX: Float) {
        ValueAnimator.ofFloat(x, pointX).also {
            it.duration = 400L
            it.addUpdateListener { animation ->
                this@translateViewToPointX.x = animation.animatedValue as Float
            }
            it.start()
        }
    }

    /**
     * The width used depends on the active state. Example: container left 0, right 1080, width 200
     * and raw x 500 give 400. A raw x of 1050 gives 950, which overflows the right edge, so 880 is
     * returned.
     */
    private fun getViewXBasedOnFingerPosition(event: MotionEvent): Float {
        val containerLeftEdgeX = findViewById<FrameLayout>(R.id.buttonContainer).left
        val containerRightEdgeX = findViewById<FrameLayout>(R.id.buttonContainer).right

        val buttonSize = if (isActive) activeButtonWidth else inactiveButtonWidth

        // Position where identifier's top left corner should be set to get it placed exactly under finger
        val positionToSet = event.rawX - containerLeftEdgeX - buttonSize / 2

        // Positions at or left of the container's left edge pin to that edge.
        return if (positionToSet <= containerLeftEdgeX) {
            containerLeftEdgeX.toFloat()
        } else if (positionToSet + buttonSize >= containerRightEdgeX) {
            containerRightEdgeX - buttonSize
        } else {
            positionToSet
        }
    }

    /**
     * The container is split into quarters of its width. Example: width 1080 gives a center of 540
     * and thresholds at 270 and 810. A frame at x 400 with width 200 has its center at 500, so it
     * snaps to the center at 440.
     */
    private fun getPointXToSnap(): Float {
        val containerLeftEdgeX = findViewById<FrameLayout>(R.id.buttonContainer).left
        val containerRightEdgeX = findViewById<FrameLayout>(R.id.buttonContainer).right
        val centerX = (containerRightEdgeX - containerLeftEdgeX) / 2f

        val buttonSize = if (isActive) activeButtonWidth else inactiveButtonWidth
        val buttonCenterX = findViewById<FrameLayout>(R.id.buttonFrame).x + buttonSize / 2
        return if (buttonCenterX < centerX / 2) {
            // Snap identifier to the left
            containerLeftEdgeX.toFloat()
        } else if (buttonCenterX > containerRightEdgeX - centerX / 2) {
            // Snap identifier to the right
            containerRightEdgeX - buttonSize
        } else {
            // Snap identifier to the center
            centerX - buttonSize / 2
        }
    }

    /**
     * The left slot spans 0 to the active width, and the center slot spans twice the active width
     * around the container's middle; anything else is right. Example: width 1080 and active width
     * 200 make the center slot 340 to 740, so x 440 maps to center and x 880 to right. The x value
     * is truncated to an integer first.
     */
    private fun getButtonPositionBasedOnPointX(pointX: Float): Int {
        val leftSlotStart = 0
        val leftSlotEnd = activeButtonWidth.toInt()
        val centerSlotStart =
            findViewById<FrameLayout>(R.id.buttonContainer).width / 2 - activeButtonWidth.toInt()
        return when (pointX.toInt()) {
            in leftSlotStart..leftSlotEnd -> BUTTON_POSITION_LEFT
            in centerSlotStart..(centerSlotStart + 2 * activeButtonWidth.toInt()) -> BUTTON_POSITION_CENTER
            else -> BUTTON_POSITION_RIGHT
        }
    }

    /**
     * Uses the screen width rather than the container's, and the current active width for the
     * center and right slots.
     */
    private fun getButtonPointXBasedOnPosition(position: Int): Float {
        val buttonSize = if (isActive) activeButtonWidth else inactiveButtonWidth
        return when (position) {
            BUTTON_POSITION_LEFT -> {
                0f
            }
            BUTTON_POSITION_CENTER -> {
                context.screenWidth / 2 - buttonSize / 2
            }
            BUTTON_POSITION_RIGHT -> {
                context.screenWidth - buttonSize
            }
            else -> {
                // Only the three companion constants are accepted; any other stored value throws
                // here.
                throw RuntimeException("Button position value should be 0, 1 or 2. Actual value: $position")
            }
        }
    }

    /**
     * These integers are the values persisted as the button position.
     */
    companion object {
        const val BUTTON_POSITION_LEFT = 0
        const val BUTTON_POSITION_CENTER = 1
        const val BUTTON_POSITION_RIGHT = 2
    }
}
