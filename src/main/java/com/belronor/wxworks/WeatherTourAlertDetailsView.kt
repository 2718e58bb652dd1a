/*
 * Shows a list of alert bars, highlights one of them with its details text, and animates between a
 * collapsed state (only as tall as the bar list, placed at a given screen Y) and its full height.
 * The items setter builds one bar per item and tags it with its index, and a tap on a bar routes
 * through setSelectedAlert. showDetails records fullHeight and initialY, jumps to the start
 * position and expands. hideDetails later reads those fields and selectedAlertIndex to slide back
 * and collapse, so showDetails must run before it.
 */
package com.belronor.wxworks

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import androidx.core.animation.addListener
import androidx.core.view.children

class WeatherTourAlertDetailsView : FrameLayout {
    companion object {
        const val FADE_IN_OUT_ANIMATION_DURATION = 200L
        const val EXPAND_COLLAPSE_ANIMATION_DURATION = 800L

        const val OPAQUE_TEXT_ALPHA = 1.0f
        const val SEMITRANSPARENT_TEXT_ALPHA = 0.6f
    }

    /**
     * Parallel to items by index, because setSelectedAlert reads alertBars[currentIndex] while
     * iterating items; the items setter rebuilds both together.
     */
    private val alertBars = ArrayList<WeatherTourAlertBarView>()
    /**
     * The bar height and bottom margin are used both to lay out each bar and to compute slide
     * offsets in getOffsetForAlertBar, so the two stay consistent.
     */
    private val alertBarHeight = dimen(R.dimen.weather_tour_alert_bar_view_height)
    private val alertBarMargin = dimen(R.dimen.weather_tour_alert_bar_margin_bottom)

    private val selectedAlertBackground = R.drawable.bg_selected_alert_bar
    private val alertBackground = R.drawable.bg_inactive_alert_bar

    private var selectedAlertIndex = 0
    /**
     * The translation at which the collapsed view starts, relative to the view's current position;
     * set in showDetails and reused by hideDetails.
     */
    private var destinationY = 0f
    private var initialY = 0f
    private var fullHeight = 0

    private val alertBarViewListener: WeatherTourAlertBarView.WeatherTourAlertBarViewListener =
        object : WeatherTourAlertBarView.WeatherTourAlertBarViewListener {
            override fun onAlertBarViewClicked(alertBarView: WeatherTourAlertBarView) {
                // The tag is the bar's index, set in the items setter, so the cast to Int holds
                // for bars created there.
                val alertInfoIndex = alertBarView.tag as Int
                setSelectedAlert(alertInfoIndex)
                val scrollView: ScrollView = findViewById(R.id.detailsScrollView)
                scrollView.scrollToTop()
            }
        }

    var listener: AlertDetailsViewListener? = null

    var items: List<AlertInfo> = listOf()
        set(newItems) {
            field = newItems

            val alertBarList: LinearLayout = findViewById(R.id.alertBarList)
            alertBarList.removeAllViews()
            alertBars.clear()

            for ((index, item) in newItems.withIndex()) {
                val alertBar = createAlertBarView(context, item)
                // Labels are 1-based, so with three items the first bar gets (1, 3).
                alertBar.setNumberLabel(index + 1, newItems.size)
                alertBar.tag = index
                alertBars.add(alertBar)
                alertBarList.addView(alertBar)
            }
        }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        // Inflating into this view must come first, since every findViewById below looks up views
        // from that layout.
        View.inflate(context, R.layout.weather_tour_view_alert_details, this)

        val closeButtonContainer: FrameLayout = findViewById(R.id.closeButtonContainer)
        closeButtonContainer.setOnClickListener {
            listener?.onCloseButtonClicked()
        }

        val detailsScrollView: ScrollView = findViewById(R.id.detailsScrollView)
        detailsScrollView.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            val topScrollShadow: FrameLayout = findViewById(R.id.topScrollShadow)
            // The top shadow shows only once the content has scrolled down from the top.
            topScrollShadow.visibility = if (scrollY <= 0) View.INVISIBLE else View.VISIBLE
        }
    }

    /**
     * If index matches no item, every bar is dimmed and neither selectedAlertIndex nor the details
     * text changes.
     */
    fun setSelectedAlert(index: Int) {
        for ((currentIndex, alertInfo) in items.withIndex()) {
            val alertBar = alertBars[currentIndex]

            if (index == currentIndex) {
                selectedAlertIndex = index
                alertBar.titleText.alpha = OPAQUE_TEXT_ALPHA
                alertBar.subtitleText.alpha = OPAQUE_TEXT_ALPHA
                alertBar.numberLabel.alpha = OPAQUE_TEXT_ALPHA
                alertBar.setBackgroundResource(selectedAlertBackground)

                val alertAdditionalDetails:
                    CustomFontTextViewCompat = findViewById(R.id.alertDetailsText)
                alertAdditionalDetails.text = alertInfo.details
            } else {
                alertBar.titleText.alpha = SEMITRANSPARENT_TEXT_ALPHA
                alertBar.subtitleText.alpha = SEMITRANSPARENT_TEXT_ALPHA
                alertBar.numberLabel.alpha = SEMITRANSPARENT_TEXT_ALPHA
                alertBar.setBackgroundResource(alertBackground)
            }
        }
    }

    fun showDetails(startPositionY: Int) {
        // Read before layoutParams.height is changed, so this must be the expanded height; if the
        // view has not been laid out yet, it is 0.
        fullHeight = height
        initialY = this.translationY

        val alertBarList: LinearLayout = findViewById(R.id.alertBarList)
        val alertBarListHeight = alertBarList.height

        // Start collapsed at the given screen position, then expand back to the full size
        destinationY = startPositionY.toFloat() - getScreenY()
        translationY = destinationY
        layoutParams.height = alertBarListHeight

        val fadeInAlertBars: ObjectAnimator =
            ObjectAnimator.ofFloat(findViewById(R.id.alertBarList), View.ALPHA, 0.2f, 1.0f).apply {
                duration = FADE_IN_OUT_ANIMATION_DURATION
            }

        val slideToTop: ObjectAnimator = ObjectAnimator.ofFloat(
            this,
            View.TRANSLATION_Y,
            initialY
        )

        // Animates the height from the bar-list height up to fullHeight, and each step goes
        // through updateHeight.
        val expandHeight = ValueAnimator.ofInt(alertBarListHeight, fullHeight).apply {
            addUpdateListener {
                updateHeight(it.animatedValue as Int)
            }
        }

        val fadeInCloseButton = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.closeButton), View.ALPHA, 0.0f, 1.0f
        ).apply {
            duration = FADE_IN_OUT_ANIMATION_DURATION
        }

        AnimatorSet().apply {
            // AnimatorSet.setDuration applies to every child, so fadeInAlertBars also runs for 800
            // ms instead of its own 200 ms; fadeInCloseButton is not in the set and keeps 200 ms.
            duration = EXPAND_COLLAPSE_ANIMATION_DURATION

            addListener(
                onStart = {
                    findViewById<FrameLayout>(R.id.topScrollShadow).visibility = View.INVISIBLE
                    visibility = View.VISIBLE
                    findViewById<ScrollView>(R.id.detailsScrollView).scrollToTop()
                    findViewById<ImageView>(R.id.closeButton).alpha = 0.0f
                }
            )

            addListener(
                onEnd = {
                    findViewById<FrameLayout>(R.id.bottomScrollShadow).visibility = View.VISIBLE
                    fadeInCloseButton.start()
                    listener?.onDetailsExpanded()
                }
            )

            playTogether(
                slideToTop,
                expandHeight,
                fadeInAlertBars
            )
        }.start()
    }

    fun hideDetails() {
        // For example, with index 2, a bar height of 100 and a margin of 10, the offset is 220.
        // The view then slides to destinationY - 220, so the selected bar, which sits 220 px below
        // the top, lands at the original start position.
        val offset = getOffsetForAlertBar(selectedAlertIndex)
        val newY = destinationY - offset

        val fadeCloseButtonOut = ObjectAnimator.ofFloat(
            findViewById<ImageView>(R.id.closeButton), View.ALPHA, 1.0f, 0.0f
        ).apply {
            duration = FADE_IN_OUT_ANIMATION_DURATION
        }

        val slideDown = ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, newY)
        // Shrinks from the current height back down to the bar-list height.
        val collapseHeight = ValueAnimator.ofInt(
            height,
            findViewById<LinearLayout>(R.id.alertBarList).height
        ).apply {
            addUpdateListener { animation ->
                updateHeight(animation.animatedValue as Int)
            }
        }

        // Only the unselected bars dim, so the selected one stays fully visible as the view
        // collapses onto it.
        val fadeOutAlertBars = getAlertBarsExceptOf(selectedAlertIndex)
            .map {
                ObjectAnimator.ofFloat(it, View.ALPHA, 1.0f, 0.2f)
                    .apply { duration = FADE_IN_OUT_ANIMATION_DURATION }
            }

        AnimatorSet().apply {
            duration = EXPAND_COLLAPSE_ANIMATION_DURATION

            addListener(
                onStart = {
                    findViewById<FrameLayout>(R.id.topScrollShadow).visibility = View.INVISIBLE
                    findViewById<FrameLayout>(R.id.bottomScrollShadow).visibility = View.INVISIBLE
                }
            )

            // Restoring the height, translation and alphas after hiding lets the next showDetails
            // capture the correct fullHeight and initialY. The listener is told the selected index
            // before translationY is reset.
            addListener(
                onEnd = {
                    visibility = View.INVISIBLE
                    updateHeight(fullHeight)

                    listener?.onDetailsCollapsed(selectedAlertIndex)

                    translationY = initialY
                    alpha = 1.0f
                    findViewById<LinearLayout>(R.id.alertBarList).children.forEach {
                        it.alpha = 1.0f
                    }
                }
            )

            playTogether(
                fadeCloseButtonOut,
                *fadeOutAlertBars.toTypedArray(),
                slideDown,
                collapseHeight
            )
        }.start()
    }

    private fun getAlertBarsExceptOf(index: Int): List<WeatherTourAlertBarView> {
        val list = mutableListOf<WeatherTourAlertBarView>()
        val alertBarList: LinearLayout = findViewById(R.id.alertBarList)
        // The index is the position among all children, so any child that is not an alert bar
        // still counts toward it but is left out of the list.
        alertBarList.children.forEachIndexed { currentIndex, view ->
            if (index != currentIndex && view is WeatherTourAlertBarView) {
                list.add(view)
            }
        }

        return list
    }

    private fun getOffsetForAlertBar(index: Int): Float {
        if (index == 0) {
            return 0.0f
        }

        // For index 0 this formula also gives 0, so the branch above changes nothing in the
        // result.
        return index * (alertBarHeight + alertBarMargin)
    }

    private fun createAlertBarView(
        context: Context,
        alertInfo: AlertInfo
    ): WeatherTourAlertBarView {
        val layoutParams = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            alertBarHeight.toInt()
        )

        // The bottom margin is the spacing assumed by getOffsetForAlertBar.
        layoutParams.setMargins(0, 0, 0, alertBarMargin.toInt())

        return WeatherTourAlertBarView(context).apply {
            setLayoutParams(layoutParams)
            titleText.text = alertInfo.title
            subtitleText.text = alertInfo.subtitle
            // Each bar's click is routed to alertBarViewListener, which selects that bar.
            listener = alertBarViewListener
        }
    }

    /**
     * onCloseButtonClicked fires on a tap of the close container, onDetailsExpanded when the
     * showDetails animation ends, and onDetailsCollapsed with the selected index when the
     * hideDetails animation ends.
     */
    interface AlertDetailsViewListener {
        fun onCloseButtonClicked()

        fun onDetailsExpanded()

        fun onDetailsCollapsed(selectedAlertIndex: Int)
    }
}
