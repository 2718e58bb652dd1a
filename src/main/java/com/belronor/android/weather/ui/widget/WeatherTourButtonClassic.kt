/*
 * Drives a classic-style tour button that, when asked, moves in from an offset, swings through a
 * series of rotations and settles at rest. playInitialAnimation builds a fresh AnimatorSet through
 * prepareForInitialAnimationActiveState and starts it 3000 ms later. The forceCancelAnimations
 * flag links cancelAnimations to both the delayed start and each translation frame. Normal end,
 * cancel and a cancel that lands before the start all finish in setViewsToFinalStepOfAnimations,
 * which clears the preference that shouldPlayInitialAnimation reads.
 */
package com.belronor.android.weather.ui.widget

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import com.belronor.android.framework.app.ui.UITheme
import com.belronor.android.weather.R
import com.belronor.wxworks.dimen

class WeatherTourButtonClassic(context: Context, parentContainer: ViewGroup)
    : WeatherTourButton(context, parentContainer) {

    /**
     * Null until playInitialAnimation builds it, so a cancelAnimations call before then only sets
     * the flag.
     */
    private var initialAnimatorSet: AnimatorSet? = null
    /**
     * Stays true until setViewsToFinalStepOfAnimations resets it, so a cancel made before the set
     * starts is still seen by the delayed runnable.
     */
    private var forceCancelAnimations: Boolean = false

    /**
     * Must be assigned before playInitialAnimation, because prepareForInitialAnimationActiveState
     * reads it and a lateinit read throws when unset.
     */
    lateinit var uiTheme: UITheme

    init {
        findViewById<FrameLayout>(R.id.buttonFrame).setOnClickListener {
            listener?.onButtonClicked()
            buttonPreferences.markWeatherTourVisit()
        }
    }

    override fun getLayoutId(): Int = R.layout.weather_tour_button_view_classic

    /**
     * Only an active button with the preference still set plays the animation, and the final step
     * clears that preference.
     */
    override val shouldPlayInitialAnimation: Boolean get() = isActive
            && buttonPreferences.getAnimateButtonOnColdOrWarmStart()

    override fun playInitialAnimation() {
        prepareForInitialAnimationActiveState()

        // The flag is checked when the runnable runs rather than when it is posted, so a cancel
        // during the 3000 ms wait still jumps the button to its resting state.
        postDelayed({
            if (forceCancelAnimations) {
                setViewsToFinalStepOfAnimations()
            } else {
                initialAnimatorSet?.start()
            }
        }, 3000)
    }

    /**
     * If the set is running, cancel reaches the cancel listener, which resets the flag. If it is
     * not running, the flag stays set for the delayed runnable.
     */
    override fun cancelAnimations() {
        forceCancelAnimations = true
        initialAnimatorSet?.cancel()
    }

    private fun prepareForInitialAnimationActiveState() {
        val buttonContainer = findViewById<FrameLayout>(R.id.buttonContainer)
        buttonContainer.layoutParams = buttonContainer.layoutParams.apply {
            height = dimen(R.dimen.weather_tour_button_container_height_classic).toInt()
        }

        val buttonFrame = findViewById<FrameLayout>(R.id.buttonFrame)
        // This cast requires buttonFrame's parent to be a FrameLayout.
        buttonFrame.layoutParams = (buttonFrame.layoutParams as FrameLayout.LayoutParams).apply {
            gravity = Gravity.TOP or Gravity.END
        }

        // The base Z depends on the theme until the animation raises it to 1000.
        updateZ(if (uiTheme == UITheme.CLASSIC) 1.0f else 0.0F)

        val initialTranslationY = dimen(R.dimen.weather_tour_button_classic_initial_translation_y)

        val intermediateTranslationY = dimen(R.dimen.weather_tour_button_classic_intermediate_translation_y)
        // This covers the 30 units just below intermediateTranslationY, so 100 gives 70..100. Every
        // update frame inside it raises Z, vibrates and turns on flipping.
        val animatedRange = (intermediateTranslationY - 30)..intermediateTranslationY

        // Placing the frame at the start offset now keeps it there until the delayed animation
        // begins.
        findViewById<FrameLayout>(R.id.buttonFrame).translationY = initialTranslationY
        // Three keyframes take the frame from the start offset to the intermediate offset and then
        // to 0, all within 600 ms.
        val translateAnimator = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.buttonFrame),
            "translationY",
            initialTranslationY,
            intermediateTranslationY,
            0.0f
        ).apply {
            duration = 600
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                // A cancel request seen mid-frame cancels the whole set, which reaches the final
                // state through the cancel listener.
                if (forceCancelAnimations) {
                    initialAnimatorSet?.cancel()
                    return@addUpdateListener
                }
                val nextValue = it.animatedValue as Float
                findViewById<FrameLayout>(R.id.buttonFrame).translationY = nextValue
                if (animatedRange.contains(nextValue)) {
                    updateZ(1000f)
                    performShortVibration()
                    isFlipping = true
                }
            }
        }

        // The seven values give six equal linear segments of about 167 ms. Because of startDelay,
        // they begin 200 ms after the translation ends, so the whole sequence takes about 1800 ms.
        val rotateAnimator = ObjectAnimator.ofFloat(
            findViewById<FrameLayout>(R.id.buttonFrame),
            "rotation",
            -15f,
            -45f,
            45f,
            -15f,
            15f,
            0f
        ).apply {
            interpolator = LinearInterpolator()
            duration = 1000
            startDelay = 200
        }
        val animatorSet = AnimatorSet()
        animatorSet.playSequentially(translateAnimator, rotateAnimator)
        initialAnimatorSet = animatorSet
        initialAnimatorSet!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {
                // The button is made visible only when the set actually starts.
                visibility = View.VISIBLE
            }

            override fun onAnimationEnd(animation: Animator?) {}
            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationRepeat(animation: Animator?) {}
        })
        initialAnimatorSet!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationEnd(animation: Animator?) {
                setViewsToFinalStepOfAnimations()
            }

            override fun onAnimationStart(animation: Animator?) {}
            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationRepeat(animation: Animator?) {}
        })
        initialAnimatorSet!!.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator?) {}
            override fun onAnimationRepeat(animation: Animator?) {}
            override fun onAnimationEnd(animation: Animator?) {}
            override fun onAnimationCancel(animation: Animator?) {
                // AnimatorSet also reports end after a cancel, so the final step can run twice. It
                // only assigns fixed values, so the result is the same.
                setViewsToFinalStepOfAnimations()
            }
        })
    }

    /**
     * This puts the button in its resting state and resets the flag so a later play is not
     * blocked. Clearing the preference makes shouldPlayInitialAnimation false from then on.
     */
    private fun setViewsToFinalStepOfAnimations() {
        forceCancelAnimations = false
        updateZ(1000f)
        findViewById<FrameLayout>(R.id.buttonFrame).rotation = 0f
        findViewById<FrameLayout>(R.id.buttonFrame).translationY = 0f
        buttonPreferences.setAnimateButtonOnColdOrWarmStart(false)
        isInitialAnimationPlaying = false
    }
}
