package com.belronor.android.weather.ui.widget

import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.belronor.android.framework.app.WSIApp
import com.belronor.android.weather.R
import com.belronor.wxworks.dimen

/**
 * The launcher button of the Weather Tour. It inflates the subclass's layout into itself and adds
 * itself to the container; the host sets [listener] and calls [onStartLifecycleEvent] on start.
 */
abstract class WeatherTourButton(context: Context, container: ViewGroup) : FrameLayout(context) {

    fun interface Listener {
        fun onButtonClicked()
    }

    var listener: Listener? = null

    /**
     * This is the same instance that WSIApp gets from the manager, so both see one stored state.
     */
    val buttonPreferences: WeatherTourButtonPreferences =
        WSIApp.from(context).settingsManager.getSettings(WeatherTourButtonPreferences::class.java)

    /** Starts from the stored state; shown as the activated state and in the button frame's size. */
    open var isActive: Boolean = buttonPreferences.isButtonStateActive
        set(value) {
            field = value
            showState()
        }

    var isFlipping = false

    var isInitialAnimationPlaying = false

    abstract val shouldPlayInitialAnimation: Boolean

    /**
     * Property initializers run before this block, so isActive is already set here. The inflate
     * must come before showState, which looks up buttonFrame in the layout.
     */
    init {
        LayoutInflater.from(context).inflate(getLayoutId(), this, true)
        showState()
        // The button adds itself. Adding it to another parent as well would throw
        // IllegalStateException.
        container.addView(this)
    }

    private fun showState() {
        isActivated = isActive
        // The dimension comes as a float and toInt drops the fraction of a pixel.
        val size = dimen(if (isActive) R.dimen.weather_tour_button_size else R.dimen.weather_tour_button_size_inactive).toInt()
        // Every subclass layout needs a view with id buttonFrame; without one this throws
        // NullPointerException.
        val buttonFrame = findViewById<View>(R.id.buttonFrame)
        // Assigning the params again makes the frame lay out with the new size.
        buttonFrame.layoutParams = buttonFrame.layoutParams.apply {
            width = size
            height = size
        }
    }

    abstract fun getLayoutId(): Int

    abstract fun playInitialAnimation()

    abstract fun cancelAnimations()

    /** Called by the host when its Activity starts. */
    open fun onStartLifecycleEvent() {
        if (shouldPlayInitialAnimation) {
            playInitialAnimation()
        }
    }

    /** A higher Z draws the button above the container's other children. */
    fun updateZ(z: Float) {
        this.z = z
    }

    fun performShortVibration() {
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // VibrationEffect exists only from API 26; older systems take the plain millisecond
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(SHORT_VIBRATION_MS, VibrationEffect.DEFAULT_AMPLITUDE))
        } else {
            @Suppress("DEPRECATION")
            vibrator.vibrate(SHORT_VIBRATION_MS)
        }
    }

    private companion object {
        const val SHORT_VIBRATION_MS = 30L
    }
}

/** Whether the event's screen point lies within this view's bounds on screen. */
fun View.boundsContainsXY(event: MotionEvent): Boolean {
    // The view position and the raw event point are both in screen coordinates, so parent offsets
    // cancel out. For a view at x=100 with width 50, rawX from 100 up to just under 150 counts;
    // 150 does not.
    val location = IntArray(2)
    getLocationOnScreen(location)
    return event.rawX >= location[0] && event.rawX < location[0] + width
            && event.rawY >= location[1] && event.rawY < location[1] + height
}
