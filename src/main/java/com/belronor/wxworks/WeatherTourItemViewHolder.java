/*
 * Base view holder for one weather tour item: it drives the item's progress bar, highlights the
 * item's fields that a weather event's time overlaps, and shows a callout for a tapped highlighted
 * field. The owning widget calls onBind, start, pause, resume and stop, and onRecycled in turn,
 * and the holder reports back through widget callbacks when progress finishes, when highlighting
 * ends and when a callout is shown or hidden. updateHighlighting builds the shared maps in a fixed
 * order: subclasses supply fields, intervals collect overlapping events, the top event per
 * interval claims its fields, and each field gets an overlay item. updateHighlightingOverlay then
 * places those overlay views, and showWeatherEventCallout pops a field group out of that overlay.
 * Subclasses plug in through the hook methods that return defaults here, such as
 * getWeatherEventPeriods, updateHighlightableFields and getAlertsInfo.
 */
package com.belronor.wxworks;

import static com.belronor.wxworks.ALog.d;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.recyclerview.widget.RecyclerView;

import com.belronor.wxworks.WxWeatherEvent.WxWeatherEventCategory;
import com.belronor.wxworks.WxWeatherEvent.WxWeatherEventPeriod;
import com.belronor.wxworks.WxWeatherEvent.WxWeatherEvents;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.annotation.Nullable;

import org.joda.time.Interval;

/**
 * Base class of weather tour item ViewHolder
 */
abstract class WeatherTourItemViewHolder extends RecyclerView.ViewHolder {

    /** weather event callout width to item view width ratio */
    private static final float WEATHER_EVENT_CALLOUT_CHICKLET_WIDTH_RATIO = 0.55f;
    /** chicklet highlighting animation */
    private static final long HIGHLIGHTING_DURATION_MILLIS = 150;
    /** chicklet highlighting pop out animation */
    private static final long HIGHLIGHTING_POP_OUT_DURATION_MILLIS = 150;
    /**
     * The only message code uiThreadHandler handles; resumeAfter posts it with a delay and
     * cancelDelayedActions removes it, so at most one delayed resume is ever pending.
     */
    private static final int MSG_RESUME = 1;

    /** default weather tour highlightable fields width scaling factor on pop out */
    private static final float DEFAULT_HIGHLIGHTABLE_FIELD_POP_OUT_WIDTH_SCALING_RATIO = 1.15f;
    /** default weather tour highlightable fields height scaling factor on pop out */
    private static final float DEFAULT_HIGHLIGHTABLE_FIELD_POP_OUT_HEIGHT_SCALING_RATIO = 1.15f;

    /**
     * Uses the runtime subclass's simple name, so log lines from every concrete item type carry
     * their own tag.
     */
    final String tag = getClass().getSimpleName();

    /** Host weather tour data item */
    final WeatherTourItem item;
    /** Set when on bind, reset when on recycled */
    WxWeatherTourWidget widget;

    /** Set when on bind, reset when on recycled */
    WeatherTourItemState weatherTourItemState;

    /**
     * Current/last bound weather tour item progress bar.
     * Set when on bind, reset when on recycled.
     */
    ProgressBar progressBar;
    /**
     * Set when started, reset when stopped
     * @see #resume()
     */
    ObjectAnimator progressAnimator;

    /** Set when on bind, reset when on recycled */
    WxLocation location;
    /** Set when on bind, reset when on recycled */
    WxUnit units;
    /** Set when on bind, reset when on recycled */
    WxLanguage language;

    /**
     * Handler built from a callback only, so it runs on the looper of the thread that constructs
     * the holder. It turns a delayed MSG_RESUME into a resume call; any other message code returns
     * false and is left to the Handler's default handling.
     */
    Handler uiThreadHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            boolean handled = true;
            switch (msg.what) {
                case MSG_RESUME:
                    resume();
                    break;
                default:
                    handled = false;
                    break;
            }
            return handled;
        }
    });

    /**
     * One-shot listener that start registers while the progress bar still has zero width. It
     * unregisters itself before calling start again, so later layout passes do not restart the
     * progress; if the width is still zero, start simply registers it again.
     */
    final View.OnLayoutChangeListener progressBarLayoutChangedListener =
            new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(final View v,
                                   final int left, final int top, final int right, final int bottom,
                                   final int oldLeft, final int oldTop,
                                   final int oldRight, final int oldBottom) {
            progressBar.removeOnLayoutChangeListener(this);
            start();
        }
    };

    /**
     * Shared by every progressAnimator this holder creates; stop removes it from an animator
     * before dropping that animator.
     */
    final Animator.AnimatorListener animatorListener = new Animator.AnimatorListener() {

        // Android calls onAnimationCancel before onAnimationEnd when an animator is cancelled, so
        // this flag tells onAnimationEnd whether the run was cut short. It is reset after each
        // report so the next run starts as not cancelled.
        private boolean animationCanceled;

        @Override
        public void onAnimationStart(final Animator animation) {
            d.tagFmt(tag,
                     "onAnimationStart :: item = %s, animation = %s",
                     item, animation);
        }

        @Override
        public void onAnimationEnd(final Animator animation) {
            d.tagFmt(tag,
                     "onAnimationEnd :: item = %s, animation = %s",
                     item, animation);
            // The reached progress is kept in the item state, which onBind copies back into the
            // bar; a rebound or restarted item therefore continues from here instead of from zero.
            weatherTourItemState.setProgress(progressBar.getProgress());
            widget.onWeatherTourItemFinished(item, animationCanceled);
            animationCanceled = false;
        }

        @Override
        public void onAnimationCancel(final Animator animation) {

            d.tagFmt(tag,
                     "onAnimationCancel :: item = %s, animation = %s",
                     item, animation);
            animationCanceled = true;
        }

        @Override public void onAnimationRepeat(final Animator animation) {

            d.tagFmt(tag,
                     "onAnimationRepeat :: item = %s, animation = %s",
                     item, animation);
        }
    };

    /**
     * Frame layout inside the item view that hosts overlay views and callouts; the overlay rebuild
     * and reset steps skip it when the layout has no such view.
     */
    private final FrameLayout highlightingOverlay;
    /**
     * Filled during updateHighlighting: for every period that has events, every category gets a
     * list (possibly empty) that the subclass fills in updateHighlightableFields.
     * getWeatherEventHighlighting relies on both map levels being present for any event kept in
     * weatherEvents.
     */
    private final Map<WxWeatherEvent.WxWeatherEventPeriod, Map<WxWeatherEvent.WxWeatherEventCategory, List<WeatherTourHighlightableField>>>
            highlightableFields = new HashMap<>();

    /**
     * Filled by the subclass through updateHighlightableFieldViews; onFieldHighlighted hides the
     * mapped views and clearHighlightableFields makes them visible again before clearing.
     */
    private final Map<WeatherTourHighlightableField, View> highlightableFieldViews =
            new HashMap<>();
    /**
     * Events for this item grouped by period, holding only periods returned by
     * getWeatherEventPeriods; rebuilt by setWeatherEvents on bind and cleared on recycle.
     */
    private final Map<WxWeatherEvent.WxWeatherEventPeriod, WxWeatherEvent.WxWeatherEvents>
            weatherEvents = new HashMap<>();

    /**
     * Time intervals of highlightable fields, ordered by interval start, then end, mapped to
     * the weather events overlapping them.
     */
    private final Map<Interval, List<WxWeatherEvent>> highlightableTimeRangeWeatherEvents =
            new TreeMap<>(new Comparator<Interval>() {
        @Override
        public int compare(final Interval o1, final Interval o2) {
            // Intervals with the same start and end compare equal, so the TreeMap keeps one key
            // for them and fields sharing an interval share one event list. For example,
            // 10:00–12:00 sorts before 10:00–13:00, which sorts before 11:00–12:00.
            final int byStart = Long.compare(o1.getStartMillis(), o2.getStartMillis());
            return byStart != 0 ? byStart : Long.compare(o1.getEndMillis(), o2.getEndMillis());
        }
    });

    /**
     * Map of highlightable fields per each highlighting weather event.
     */
    private final Map<WxWeatherEvent, List<WeatherTourHighlightableField>>
            weatherEventsHighlighting = new LinkedHashMap<>();

    /**
     * Map of highlighting weather events per each highlightable field.
     */
    private final Map<WeatherTourHighlightableField, Set<WxWeatherEvent>>
            highlightableFieldWeatherEvents = new HashMap<>();

    /**
     * Overlay item per each highlighted field.
     */
    private final Map<WeatherTourHighlightableField, WeatherTourHighlightingOverlayItem>
            weatherTourHighlightableFieldsOverlayItems = new HashMap<>();

    /**
     * One provider shared by every callout this holder shows; the callout layout listener rewrites
     * its custom top and bottom for the callout currently on screen.
     */
    private final WeatherTourHighlightingOutlineProvider calloutOutlineProvider;
    /**
     * Applied to the popped-out overlay views of the tapped event's fields when their callout is
     * prepared.
     */
    private final ViewOutlineProvider fieldOutlineProvider;

    /**
     * Reveal animation built by updateHighlightingOverlay; it stays null when there are no overlay
     * items, and showHighlighting then does nothing.
     */
    private AnimatorSet showHighlightingAnimation;

    /**
     * The most recently started callout animation; when another callout was up, it is a sequence
     * of that callout's hide animation followed by the new show animation.
     */
    private AnimatorSet showHighlightingCalloutAnimation;

    /**
     * Created only when a show animation ends and set back to null when it finishes, so a non-null
     * value means a fully shown callout exists that can be hidden or chained before the next one.
     */
    private AnimatorSet hideHighlightingCalloutAnimation;

    /**
     * Assigned only at the end of the show animation, so isWeatherEventCalloutShown stays false
     * while a callout is still growing.
     */
    private View weatherEventCalloutView;

    /**
     * The region a callout must fit in, in the item view's parent coordinates; recomputed by
     * initWeatherEventCalloutArea on every updateHighlighting.
     */
    private final RectF weatherEventCalloutViewArea = new RectF();

    /** Field highlighted weather event callout is shown for */
    private WeatherTourHighlightableField calloutHighlightableField;

    /** The weather event highlightable field tapped to show callout for */
    private WxWeatherEvent calloutWeatherEvent;

    /**
     * Looked up on each bind; it stays null for layouts without an alert bar, and every alert path
     * checks for that.
     */
    private WeatherTourAnimatedAlertBarView alertBarView;

    /**
     * Alert list from getAlertsInfo at bind time; null means the subclass supplies no alerts.
     */
    private List<AlertInfo> alerts = null;
    /**
     * Blocks a second showAlertDetails until the widget reports the details closed through
     * onAlertDetailsHidden.
     */
    private boolean alertDetailsShown = false;

    /**
     * The item is fixed for the holder's lifetime; everything the widget passes in later arrives
     * through onBind. Both outline providers share the same shadow radius and differ only in their
     * offsets, which are read separately for callouts and for highlighted fields.
     */
    WeatherTourItemViewHolder(final View itemView, final WeatherTourItem item) {
        super(itemView);

        highlightingOverlay = itemView.findViewById(R.id.weather_tour_item_content_highlighting_overlay);

        this.item = item;

        final Resources resources = itemView.getContext().getResources();
        final float chickletShadowRadius = resources.getDimension(R.dimen.weather_tour_highlighting_shadow_radius);
        int shadowHorizontalOffset = (int) resources.getDimension(R.dimen.weather_tour_callout_shadow_horizontal_offset);
        int shadowVerticalOffset = (int) resources.getDimension(R.dimen.weather_tour_callout_shadow_vertical_offset);

        calloutOutlineProvider =
                new WeatherTourHighlightingOutlineProvider(shadowHorizontalOffset, shadowVerticalOffset, chickletShadowRadius);
        // Only the callout provider uses custom shadow bounds; its top and bottom are set later
        // from the callout's arrow height and content height.
        calloutOutlineProvider.setUseCustomShadowBounds(true);

        shadowHorizontalOffset = (int) resources.getDimension(R.dimen.weather_tour_highlighted_field_shadow_horizontal_offset);
        shadowVerticalOffset = (int) resources.getDimension(R.dimen.weather_tour_highlighted_field_shadow_vertical_offset);
        fieldOutlineProvider =
                new WeatherTourHighlightingOutlineProvider(shadowHorizontalOffset, shadowVerticalOffset, chickletShadowRadius);
    }

    /**
     * Called on bind
     */
    void onBind(final WxWeatherTourWidget widget,
                final WeatherTourItemState weatherTourItemState,
                final ProgressBar progressBar,
                final WxLocation location,
                final WxUnit units,
                final WxLanguage language,
                final WxWeatherEvents weatherEvents) {

        d.tagFmt(tag,
                "onBind :: widget = %s, state = %s, progressBar = %s, location = %s, units = %s, language = %s, weatherEvents = %s",
                widget, weatherTourItemState, progressBar, location, units, language, weatherEvents);

        this.widget = widget;
        // Alerts must be fetched before initAlertBar, which reads them to decide whether the bar
        // is shown.
        alerts = getAlertsInfo();
        adjustTitleStyles();

        this.weatherTourItemState = weatherTourItemState;
        this.progressBar = progressBar;
        // The bar starts at the saved progress, so an item rebound mid-tour shows the point it had
        // reached.
        progressBar.setProgress(weatherTourItemState.getProgress());

        this.location = location;
        this.units = units;
        this.language = language;

        initAlertBar();
        // Events are filtered last; setWeatherEvents keeps only the periods this subclass reports
        // handling.
        setWeatherEvents(weatherEvents);
    }

    /**
     * Called on recycle
     */
    void onRecycled() {

        d.tagFmt(tag, "onRecycled");

        // Pending resumes and the animator are cleared before the fields are nulled. Cancelling a
        // running animator invokes animatorListener.onAnimationEnd, which reads progressBar,
        // weatherTourItemState and widget.
        cancelDelayedActions();
        stop();

        progressBar = null;
        weatherTourItemState = null;
        location = null;
        units = null;
        language = null;

        weatherEvents.clear();

        // Restores any hidden field views, releases overlay items and removes overlay views, so
        // the next bind starts from an empty highlighting state.
        resetHighlighting();

        // The widget is cleared last because cancelling running animations in stop and
        // resetHighlighting can run end listeners that call into the widget.
        widget = null;
    }

    /**
     * Called on item view attached
     */
    void onAttachedToWindow() {

        d.tagMsg(tag, "onAttachedToWindow");
        // Paired with onDetachedFromWindow, so field changes on layout are tracked only while the
        // item view is attached.
        itemView.addOnLayoutChangeListener(onLayoutChangeListener);
    }

    /**
     * Called on item view detached
     */
    void onDetachedFromWindow() {

        d.tagMsg(tag, "onDetachedFromWindow");
        itemView.removeOnLayoutChangeListener(onLayoutChangeListener);
    }

    void adjustTitleStyles() {
        // Only small devices get the compact title; on others, and when any of the three views is
        // missing, the layout's own styles stay untouched.
        if (!Extensions.isSmallDevice(getContext())) {
            return;
        }
        final LinearLayout titleSection = itemView.findViewById(R.id.title_section);
        final CustomFontTextViewCompat locationLabel = itemView.findViewById(R.id.weather_tour_location_label);
        final CustomFontTextViewCompat titleLabel = itemView.findViewById(R.id.weather_tour_item_title_label);

        if (titleSection == null || locationLabel == null || titleLabel == null) {
            return;
        }

        final Resources resources = getContext().getResources();
        final int startPadding = titleSection.getPaddingStart();
        final int endPadding = titleSection.getPaddingEnd();

        final int topPadding = (int)resources.getDimension(R.dimen.weather_tour_item_title_padding_top_small);
        final int bottomPadding = (int)resources.getDimension(R.dimen.weather_tour_item_title_padding_bottom_small);

        final ViewGroup.LayoutParams origLayoutParams = titleSection.getLayoutParams();
        // Only the vertical padding is replaced with the small-device values; the start and end
        // padding read above are kept.
        titleSection.setPadding(startPadding, topPadding, endPadding, bottomPadding);
        // Setting the same layout params again requests a new layout, so the padding change takes
        // effect.
        titleSection.setLayoutParams(origLayoutParams);

        titleLabel.setTextAppearance(R.style.WeatherTourChicletTitleLabelSmall);
        locationLabel.setTextAppearance(R.style.WeatherTourLocationLabelSmall);
    }

    /**
     * Handles view touches
     * @return true if touch event was handled, false otherwise
     */
    boolean onTouchEvent(@NonNull final MotionEvent event) {

        d.tagFmt(tag, "onTouchEvent :: event = %s", event);
        // The base class never consumes raw touches; subclasses override this to handle them.
        return false;
    }

    /**
     * Single tap handler.
     * @return true if tap was consumed, false otherwise
     */
    boolean onTap(final int x, final int y) {

        d.tagFmt(tag, "onTap :: x = %d, y = %d", x, y);

        final WeatherTourHighlightableField tappedField = getTappedHighlightableField(x, y);

        // Checks run in a fixed order. A tap on a highlighted field other than the one whose
        // callout is showing opens that field's callout. Any other tap while a callout is shown
        // (including on the same field) hides it. Only with no callout shown can a tap reach the
        // alert bar. The callout branch returns true even when showWeatherEventCallout skips
        // because the field belongs to the event already shown.
        if (tappedField != null && !tappedField.equals(calloutHighlightableField)) {
            // a highlighted field other than the one of the current callout was tapped - show its callout
            showWeatherEventCallout(tappedField);
            return true;
        } else if (isWeatherEventCalloutShown()) {
            // hide event callout if tapped anywhere outside or on the same chicklet
            hideWeatherEventCallout();
            return true;
        } else if (isAlertBarTapped(x, y)) {
            // Alert bar was tapped
            final int currentlyVisibleItemIndex = alertBarView.getCurrentlyVisibleItemIndex();
            showAlertDetails(alerts, currentlyVisibleItemIndex);
            return true;
        }

        return false;
    }

    /**
     * Clears chicklets from previous items.
     */
    void clearHighlightableFields() {

        d.tagFmt(tag,
                 "clearHighlightableFields :: highlightableFields = %s, highlightableFieldViews = %s",
                 highlightableFields,
                 highlightableFieldViews);

        // Only the field lists are dropped here; the views that onFieldHighlighted made invisible
        // are shown again before their map is cleared.
        highlightableFields.clear();

        for (final View view : highlightableFieldViews.values()) {
            view.setVisibility(View.VISIBLE);
        }

        highlightableFieldViews.clear();
    }

    /* Re-applies highlighting when the highlightable fields change on item view layout */
    void onLayoutChange(final View v,
                        final int left, final int top, final int right, final int bottom,
                        final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {

        d.tagFmt(tag, "onLayoutChange :: v = %s, left = %d, top = %d, right = %d, bottom = %d, oldLeft = %d, oldTop = %d, " +
                       "oldRight = %d, oldBottom = %d",
                 v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom);

        // The base highlightableFieldsChanged always returns false, so layout changes rebuild
        // highlighting only for subclasses that override it.
        if (highlightableFieldsChanged()) {
            // field(s) changed, highlight event again
            updateHighlighting();
            showHighlighting();
        }
    }

    private final View.OnLayoutChangeListener onLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(final View v,
                                   final int left, final int top, final int right, final int bottom,
                                   final int oldLeft, final int oldTop,
                                   final int oldRight, final int oldBottom) {
            // Delegates to the holder's overridable onLayoutChange; this listener is added on
            // attach and removed on detach.
            WeatherTourItemViewHolder.this.onLayoutChange(v, left, top, right, bottom, oldLeft, oldTop, oldRight,
                                                          oldBottom);
        }
    };

    /**
     *
     * @return true if weather tour ad can be shown together with the passed item, false otherwise
     */
    boolean canFitAd() {
        // Default lets an ad share the screen with any item; subclasses may refuse.
        return true;
    }

    /**
     * Starts chicklet animation
     */
    void start() {

        d.tagFmt(tag,
                "start :: item = %s, progressAnimator = %s, progressBar.getWidth() = %d",
                 item, progressAnimator, progressBar.getWidth());

        // A delayed resume from an earlier pause must not fire after a fresh start.
        cancelDelayedActions();

        // update highlighting before starting the progress animation
        updateHighlighting();

        // Zero width means the bar has not been laid out yet, so starting is deferred to the
        // one-shot layout listener.
        if (progressBar.getWidth() == 0) {
            progressBar.addOnLayoutChangeListener(progressBarLayoutChangedListener);
        } else if (progressAnimator == null) {
            if (widget.isAutoAdvanceWeatherTour()) {
                // Progress runs from the saved value to 100 over the time still left; for example,
                // saved progress 40 with 6000 ms left animates 40 to 100 over 6000 ms.
                progressAnimator = ObjectAnimator.ofInt(progressBar, "progress", progressBar.getProgress(), 100);
                progressAnimator.setDuration(weatherTourItemState.getTimeLeftVisibleMillis());
                progressAnimator.addListener(animatorListener);
                progressAnimator.start();
            } else {
                // Without auto-advance, the bar jumps straight to full and no animator is created,
                // so animatorListener never reports this item as finished.
                progressBar.setProgress(100);
                weatherTourItemState.setProgress(100);
            }
        }
    }

    /**
     * Lifecycle informational callback
     */
    void onLifecycleEvent(final Lifecycle.Event lifecycleEvent) {

        // Logging only; subclasses may react to lifecycle events.
        d.tagFmt(tag, "onLifecycleEvent :: lifecycleEvent = %s", lifecycleEvent);
    }

    void onChickletShown() {

        d.tagMsg(tag, "onChickletShown");

        // Nothing changes when there is no bar or the subclass gives no alert list. An empty list
        // hides the bar; otherwise cycling restarts from the first alert each time the chicklet is
        // shown.
        if (alertBarView != null && alerts != null) {
            if (alerts.isEmpty()) {
                alertBarView.setVisibility(View.INVISIBLE);
            } else {
                alertBarView.setVisibility(View.VISIBLE);
                alertBarView.moveToFirst();
                alertBarView.startAnimation();
            }
        }

        // Replays the highlighting reveal each time the chicklet comes into view.
        showHighlighting();
    }

    void onChickletHidden() {

        d.tagMsg(tag, "onChickletHidden");

        if (alertBarView != null) {
            // Alert cycling stops while the chicklet is off screen; onChickletShown restarts it.
            alertBarView.stopAnimation();
        }
    }

    /**
     * Empty hook for subclasses.
     */
    void onAlertDetailsShown() {
    }

    void initAlertBar() {
        // Looked up again on every bind, since the holder may be bound with a different alert list
        // each time.
        alertBarView = itemView.findViewById(R.id.weather_tour_animated_alert_bar);

        if (alertBarView == null) {
            return;
        }

        // A null or empty list leaves the bar invisible rather than gone, so it still takes up its
        // layout space.
        if (alerts != null && !alerts.isEmpty()) {
            alertBarView.setVisibility(View.VISIBLE);
            alertBarView.setItems(alerts);
        } else {
            alertBarView.setVisibility(View.INVISIBLE);
        }
    }

    @Nullable
    List<AlertInfo> getAlertsInfo() {
        // Default supplies no alerts, which keeps the alert bar invisible and makes
        // isAlertBarTapped always false.
        return null;
    }
    void onAlertDetailsHidden(final int itemIndex) {
        // With no bar, the alertDetailsShown flag is left as it is. Otherwise the bar moves to the
        // alert the user ended on in the details and resumes cycling from there.
        if (alertBarView != null) {
            alertDetailsShown = false;
            alertBarView.updateCurrentIndex(itemIndex);
            alertBarView.startAnimation();
        }
    }

    /**
     * Stops chicklet animation
     */
    void stop() {

        d.tagFmt(tag, "stop :: item = %s, progressAnimator = %s", item, progressAnimator);

        cancelDelayedActions();
        // Removes a pending deferred start, so a layout pass after stop cannot start the progress
        // again.
        progressBar.removeOnLayoutChangeListener(progressBarLayoutChangedListener);

        if (progressAnimator != null) {
            // Cancel runs animatorListener (cancel, then end with the cancelled flag set) before
            // the listeners are removed; nulling the animator lets the next start build a fresh
            // one from the saved progress.
            progressAnimator.cancel();
            progressAnimator.removeAllListeners();
            progressAnimator = null;
        }
    }

    /**
     * Pauses chicklet animation
     */
    void pause() {

        d.tagMsg(tag, "pause");
        // A negative delay means the animation stays paused until resume is called explicitly.
        pauseFor(-1);
    }

    /**
     * Pauses chicklet animation; duration, if positive, specifies the delay time to resume
     * the animation.
     */
    void pauseFor(final long resumeAfterMillis) {

        d.tagFmt(tag, "pauseFor :: progressAnimator = %s, millis = %d", progressAnimator, resumeAfterMillis);

        cancelDelayedActions();

        // Items that do not auto-advance have no animator, so pausing them does nothing.
        if (progressAnimator != null) {
            progressAnimator.pause();
            // The paused position is saved to the state so a rebind or restart continues from it.
            weatherTourItemState.setProgress(progressBar.getProgress());
            // For example, pauseFor(3000) pauses now and posts MSG_RESUME to resume the progress
            // 3000 ms later.
            if (resumeAfterMillis > 0) {
                resumeAfter(resumeAfterMillis);
            }
        }
    }

    /**
     * Resumes chicklet animation
     */
    void resume() {

        d.tagMsg(tag, "resume :: progressAnimator = %s", progressAnimator);

        cancelDelayedActions();

        // Resuming an animator that is not paused has no effect, so this is safe to call after a
        // plain start.
        if (progressAnimator != null) {
            progressAnimator.resume();
        }
    }

    /**
     * Resumes chicklet animation after a short pause.
     * If positive, duration specifies the pause time.
     */
    void resumeAfter(final long millis) {

        d.tagFmt(tag, "resumeAfter :: progressAnimator = %s, millis = %d", progressAnimator, millis);

        cancelDelayedActions();

        if (millis > 0) {
            // Any earlier resume message is removed, so only the latest delay counts.
            uiThreadHandler.removeMessages(MSG_RESUME);
            uiThreadHandler.sendEmptyMessageDelayed(MSG_RESUME, millis);
        } else {
            // Zero or a negative delay resumes at once instead of posting a message.
            resume();
        }
    }

    void rewindToBeginning() {

        d.tagMsg(tag, "rewindToBeginning");

        cancelDelayedActions();

        // The item state decides the rewound progress and the bar is synced to it; any existing
        // progressAnimator is left alone.
        weatherTourItemState.rewindToBeginning();
        progressBar.setProgress(weatherTourItemState.getProgress());
    }

    void rewindToEnd() {

        d.tagMsg(tag, "rewindToEnd");

        cancelDelayedActions();

        // Same as rewinding to the beginning, but to the state's end position.
        weatherTourItemState.rewindToEnd();
        progressBar.setProgress(weatherTourItemState.getProgress());
    }

    Context getContext() {

        return itemView.getContext();
    }

    /**
     * Called on bind
     */
    void setWeatherEvents(final WxWeatherEvents weatherEvents) {

        d.tagFmt(tag,
                 "setWeatherEvents :: weatherEvents = %s",
                 this.weatherEvents);

        // The base getWeatherEventPeriods returns an empty list, so the base class keeps no events
        // at all.
        final List<WxWeatherEventPeriod> weatherEventPeriods = getWeatherEventPeriods();
        this.weatherEvents.clear();
        for (final WxWeatherEvent event : weatherEvents) {
            // Events whose period this item does not handle are dropped. For example, with periods
            // [A], events in A, B and A yield one entry A holding two events.
            if (weatherEventPeriods.contains(event.period)) {
                WxWeatherEvents periodEvents = this.weatherEvents.get(event.period);
                if (periodEvents == null) {
                    // Each period's event list is created only when its first event arrives.
                    periodEvents = new WxWeatherEvents(2);
                    this.weatherEvents.put(event.period, periodEvents);
                }
                periodEvents.add(event);
            }
        }

        d.tagFmt(tag,
                 "setWeatherEvents :: selected weatherEvents = %s",
                 this.weatherEvents);
    }

    /**
     *
     * @return periods of weather events handled by this item
     */
    List<WxWeatherEventPeriod> getWeatherEventPeriods() {

        // Subclasses return the periods whose events they can highlight; the empty default
        // disables highlighting.
        return new ArrayList<>();
    }

    boolean showWeatherEventCalloutTitle() {
        // Default shows the event's time-range title in callouts whenever the event has one.
        return true;
    }

    boolean highlightableFieldsChanged() {
        // Override to return true when the field geometry has changed and highlighting should be
        // rebuilt on layout.
        return false;
    }

    void updateHighlightableFields(final WxWeatherEventPeriod period,
                                   final WxWeatherEventCategory category,
                                   final List<WeatherTourHighlightableField> highlightableFields) {

        // Hook: subclasses add the fields for this period and category into the passed list;
        // leaving it empty means no field of that category can be highlighted.
        d.tagFmt(tag,
                 "updateHighlightableFields :: period = %s, category = %s, highlightableFields = %s",
                 period,
                 category,
                 highlightableFields);
    }

    void updateHighlightableFieldViews(final Map<WeatherTourHighlightableField, View> highlightableFieldViews) {

        // Hook: subclasses map each highlightable field to the original view that its overlay
        // replaces while highlighted.
        d.tagFmt(tag,
                 "updateHighlightableFieldViews :: highlightableFieldViews = %s",
                 highlightableFieldViews);
    }

    /**
     * @return number of currently highlighted weather events
     */
    int getNumberOfHighlightedWeatherEvents() {
        // Counts only events that claimed at least one field, since highlightWeatherEvent skips
        // events with no overlapping field.
        return weatherEventsHighlighting.size();
    }

    boolean showDividersForHighlightableFieldsGroup() {
        // Dividers between fields in a popped-out group are shown only when a subclass enables
        // them.
        return false;
    }

    /**
     * Called when a field is actually highlighted; default implementation hides the highlightable
     * field view supplied.
     */
    void onFieldHighlighted(final WeatherTourHighlightableField field) {

        d.tagFmt(tag, "onFieldHighlighted :: field = %s", field);

        // Only fields with a mapped view are hidden; the overlay view drawn in its place stands in
        // until clearHighlightableFields restores it.
        final View fieldView = highlightableFieldViews.get(field);
        if (fieldView != null) {
            fieldView.setVisibility(View.INVISIBLE);
        }
    }

    float getHighlightableFieldPopOutWidthScaling(final int highlightedFieldCount) {
        // The base ignores the field count and always uses 1.15; for example, an 80 px wide field
        // pops out to 92 px.
        return DEFAULT_HIGHLIGHTABLE_FIELD_POP_OUT_WIDTH_SCALING_RATIO;
    }

    float getHighlightableFieldPopOutHeightScaling(final int highlightedFieldCount) {
        // Same as the width scaling: a fixed 1.15 regardless of how many fields are popped out.
        return DEFAULT_HIGHLIGHTABLE_FIELD_POP_OUT_HEIGHT_SCALING_RATIO;
    }

    private boolean isWeatherEventCalloutShown() {

        // True from the end of a show animation until the matching hide animation ends.
        return weatherEventCalloutView != null;
    }

    private void showWeatherEventCallout(final @NonNull WeatherTourHighlightableField tappedField) {

        // The tapped field comes from this map's keys, and highlightWeatherEvent only ever adds a
        // field with an event, so the set holds at least one event.
        final Collection<WxWeatherEvent>
                tappedFieldWeatherEvents = highlightableFieldWeatherEvents.get(tappedField);

        logTappedWeatherEvents(tappedField, tappedFieldWeatherEvents);

        // The first event in the set's natural order is the one shown; it is also the event whose
        // impact chose the field's colours.
        final WxWeatherEvent tappedWeatherEvent = tappedFieldWeatherEvents.iterator().next();

        // For example, tapping a second field of the event already in the callout changes nothing.
        if (tappedWeatherEvent.equals(calloutWeatherEvent)) {
            d.tagFmt(tag,
                     "showWeatherEventCallout :: tappedField = %s, tappedWeatherEvent = %s; callout already shown, skipping",
                     tappedField, tappedWeatherEvent);
            return;
        }

        d.tagFmt(tag,
                 "showWeatherEventCallout :: tappedField = %s, tappedWeatherEvent = %s",
                 tappedField, tappedWeatherEvent);

        // Collect the fields to add to overlay (top down);
        // there is at least one field since one particular field was tapped
        final List<WeatherTourHighlightableField> weatherEventFields =
                weatherEventsHighlighting.get(tappedWeatherEvent);

        // Ascending Y puts the top-most field first and the bottom-most last, which the placement
        // tests below rely on.
        Collections.sort(weatherEventFields, (lhs, rhs) -> Float.compare(lhs.getY(), rhs.getY()));

        // Both variants are inflated and measured before placement, because their measured heights
        // decide which one is used.
        final View bottomPositionedCalloutView = createWeatherEventCalloutView(R.layout.weather_tour_weather_event_callout_bottom_positioned,
                                                                               tappedWeatherEvent);
        final View topPositionedCalloutView = createWeatherEventCalloutView(R.layout.weather_tour_weather_event_callout_top_positioned,
                                                                            tappedWeatherEvent);
        WeatherTourHighlightableField topMostField;
        WeatherTourHighlightableField bottomMostField;

        View calloutToRenderView;
        boolean calloutPositionedOnTop;

        // The callout goes below the bottom-most field when the space under it reaches the
        // callout's height. For example, area bottom 600, field bottom 450 and callout height 120
        // give 150, which is at least 120, so the bottom variant is used.
        if ((int) (weatherEventCalloutViewArea.bottom - (bottomMostField = weatherEventFields.get(weatherEventFields.size() - 1)).getBottom()) >= bottomPositionedCalloutView.getMeasuredHeight()) {
            // render bottom-positioned callout
            topMostField = bottomMostField;
            // topMostField is also set to the bottom field, so exactly one field serves as the
            // anchor the callout is attached to.
            calloutToRenderView = bottomPositionedCalloutView;
            calloutPositionedOnTop = false;
        } else if ((int) ((topMostField = weatherEventFields.get(0)).getTop() - weatherEventCalloutViewArea.top) >= topPositionedCalloutView.getMeasuredHeight()) {
            // Above the top-most field: that field is the anchor, and both anchor names point to
            // it.
            bottomMostField = topMostField;
            calloutToRenderView = topPositionedCalloutView;
            calloutPositionedOnTop = true;
        } else {
            // not enough space on top nor on bottom, render bottom-positioned callout at the point in list,
            // where it fits into weather event callout view area
            topMostField = null;
            calloutToRenderView = bottomPositionedCalloutView;
            calloutPositionedOnTop = false;
            final int calloutHeight = calloutToRenderView.getMeasuredHeight();
            // The scan runs upward from the second-to-last field and stops at the first one with
            // room below it for the callout; if none has room, both anchor names stay null.
            for (int i = weatherEventFields.size() - 2; i >= 0; --i) {
                final WeatherTourHighlightableField bottomPositionedFieldCandidate = weatherEventFields.get(i);
                if ((int) (weatherEventCalloutViewArea.bottom - bottomPositionedFieldCandidate.getBottom()) >= calloutHeight) {
                    topMostField = bottomPositionedFieldCandidate;
                    break;
                }
            }
            bottomMostField = topMostField;
        }

        // The content view's height, not the whole callout's, sets the outline bottom in the
        // layout listener.
        final View weatherEventCalloutContent = calloutToRenderView.findViewById(R.id.weather_tour_weather_event_callout_content);

        final RectF calloutViewArea = new RectF();
        // Final copies, because the listener and animation callbacks below capture them.
        final View finalCalloutView = calloutToRenderView;
        final boolean finalCalloutPositionedOnTop = calloutPositionedOnTop;
        // Runs on every layout of the callout, including each frame while its size animates, so
        // the outline and reported bounds follow the growing view.
        final View.OnLayoutChangeListener calloutOnLayoutChangeListener = new View.OnLayoutChangeListener() {

            @Override
            public void onLayoutChange(final View v,
                                       final int left, final int top, final int right, final int bottom,
                                       final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {

                int arrowHeight;
                // A callout placed above has its arrow at the bottom, so its outline begins at the
                // top edge; a callout placed below has the arrow on top, and the outline begins
                // under it.
                if (finalCalloutPositionedOnTop) {
                    // outline starts at the top of the callout view
                    arrowHeight = 0;
                } else {
                    // outline starts below the arrow
                    arrowHeight = (int) getContext().getResources().getDimension(R.dimen.weather_tour_weather_event_callout_arrow_height);
                }

                int calloutOutlineHeight;
                if (finalCalloutPositionedOnTop) {
                    // outline covers callout content
                    calloutOutlineHeight = weatherEventCalloutContent.getHeight();
                } else {
                    // outline covers callout content shifted below the arrow
                    calloutOutlineHeight = weatherEventCalloutContent.getHeight() + arrowHeight;
                }

                // set callout outline
                if (arrowHeight != calloutOutlineProvider.getCustomTop() ||
                        calloutOutlineHeight != calloutOutlineProvider.getCustomBottom()) {
                    // The outline is updated and invalidated only when the values change, not on
                    // every layout pass of the size animation.
                    calloutOutlineProvider.setCustomTop(arrowHeight);
                    calloutOutlineProvider.setCustomBottom(calloutOutlineHeight);
                    // re-apply outline
                    finalCalloutView.invalidateOutline();
                }

                final int[] viewPos = new int[2];
                // The widget is told the callout's current screen rectangle after every layout.
                finalCalloutView.getLocationOnScreen(viewPos);
                final RectF calloutBounds =
                        new RectF(viewPos[0], viewPos[1], viewPos[0] + finalCalloutView.getWidth(), viewPos[1] + finalCalloutView.getHeight());
                widget.onWeatherEventCalloutShown(calloutBounds);
            }
        };
        // The hide animation's end removes this listener together with the view.
        calloutToRenderView.addOnLayoutChangeListener(calloutOnLayoutChangeListener);

        // add pop out overlays
        if (calloutPositionedOnTop) {
            // The fields are processed starting from the one next to the callout and stacking away
            // from it: top-down for a callout above, bottom-up for a callout below.
            Collections.sort(weatherEventFields, (lhs, rhs) -> Float.compare(lhs.getY(), rhs.getY()));
        } else {
            Collections.sort(weatherEventFields, (lhs, rhs) -> Float.compare(rhs.getY(), lhs.getY()));
        }

        int highlightedFieldCount = weatherEventFields.size();
        final float fieldWidthScalingFactor = getHighlightableFieldPopOutWidthScaling(highlightedFieldCount);
        final float fieldHeightScalingFactor = getHighlightableFieldPopOutHeightScaling(highlightedFieldCount);
        final List<Animator> showAnimations = new ArrayList<>();
        final List<Animator> hideAnimations = new ArrayList<>();
        // Dividers appear only in groups of at least two fields, and only if the subclass enables
        // them.
        boolean shouldAddVisualFieldDivider = weatherEventFields.size() > 1 && showDividersForHighlightableFieldsGroup();
        RectF previousFieldAreaInCallout = new RectF();
        // Every popped-out background takes the tapped field's start colour, so the whole group
        // shows one colour.
        final int fieldsColorStart = weatherTourHighlightableFieldsOverlayItems.get(tappedField).getColorStart();
        WeatherTourHighlightableField previousField = null;
        for (final WeatherTourHighlightableField field : weatherEventFields) {
            final WeatherTourHighlightingOverlayItem overlayItem = weatherTourHighlightableFieldsOverlayItems.get(field);

            // move item view to the end of the list to be rendered on top of previously rendered items
            highlightingOverlay.removeView(overlayItem.getView());
            highlightingOverlay.addView(overlayItem.getView());

            final View fieldView = overlayItem.getView();
            // For example, a 100 by 40 overlay scaled by 1.15 becomes 115 by 46, giving offsets of
            // 15 and 6.
            int newWidth = (int) (overlayItem.getWidth() * fieldWidthScalingFactor);
            int newHeight = (int) (overlayItem.getHeight() * fieldHeightScalingFactor);

            float horizontalOffset = newWidth - overlayItem.getWidth();
            float verticalOffset = newHeight - overlayItem.getHeight();

            final RectF itemArea = overlayItem.getBounds();
            float fieldAdjoinOffset = 0;
            // When this field touches the one processed before it, it is shifted by the amount the
            // previous popped-out area now overlaps it, so enlarged fields stack instead of
            // overlapping.
            if (previousField != null && ((calloutPositionedOnTop) ? previousField.isAdjoinedAbove(field) : previousField.isAdjoinedBelow(field))) {
                fieldAdjoinOffset = ((calloutPositionedOnTop) ? previousFieldAreaInCallout.bottom - itemArea.top : itemArea.bottom - previousFieldAreaInCallout.top);
            }
            float leftOffset, topOffset, rightOffset, bottomOffset;
            leftOffset = itemArea.left - horizontalOffset;
            // try and pop out left side
            boolean fitsIntoCallout = leftOffset >= itemView.getLeft() + itemView.getPaddingStart();
            if (!fitsIntoCallout) {
                leftOffset = itemArea.left;
            }
            // When growing left does not fit, the left edge stays put and the extra width goes to
            // the right instead.
            rightOffset = (!fitsIntoCallout) ? itemArea.right + horizontalOffset : itemArea.right;
            if (calloutPositionedOnTop) {
                // Above the callout's anchor side, the field keeps its (shifted) top and grows
                // downward by the new height. Below it, the field keeps its shifted bottom and
                // grows upward by the extra height.
                topOffset = itemArea.top + fieldAdjoinOffset;
                previousFieldAreaInCallout.set(leftOffset, topOffset, rightOffset, topOffset + newHeight);
            } else {
                bottomOffset = itemArea.bottom - fieldAdjoinOffset;
                topOffset = itemArea.top - fieldAdjoinOffset - verticalOffset;
                previousFieldAreaInCallout.set(leftOffset, topOffset, rightOffset, bottomOffset);
            }

            // manage overlay view background
            overlayItem.setPoppedOutBackgroundColor(fieldsColorStart);

            // The highlighted background fades out while the popped-out background fades in; the
            // hide list holds the exact reverse.
            showAnimations.add(ObjectAnimator.ofFloat(overlayItem.getHighlightedBackground(),
                    View.ALPHA,
                    1, 0));
            showAnimations.add(ObjectAnimator.ofFloat(overlayItem.getPoppedOutBackground(),
                    View.ALPHA,
                    0, 1));

            hideAnimations.add(ObjectAnimator.ofFloat(overlayItem.getHighlightedBackground(),
                    View.ALPHA,
                    0, 1));
            hideAnimations.add(ObjectAnimator.ofFloat(overlayItem.getPoppedOutBackground(),
                    View.ALPHA,
                    1, 0));

            // manage overlay view position
            showAnimations.add(ObjectAnimator.ofFloat(fieldView,
                    View.X,
                    overlayItem.getX(),
                    previousFieldAreaInCallout.left));
            showAnimations.add(ObjectAnimator.ofFloat(fieldView,
                    View.Y,
                    overlayItem.getY(),
                    previousFieldAreaInCallout.top));

            // The hide moves mirror the show moves, returning the view from its popped-out
            // position to the overlay item's original position.
            hideAnimations.add(ObjectAnimator.ofFloat(fieldView,
                    View.X,
                    previousFieldAreaInCallout.left,
                    overlayItem.getX()));
            hideAnimations.add(ObjectAnimator.ofFloat(fieldView,
                    View.Y,
                    previousFieldAreaInCallout.top,
                    overlayItem.getY()));

            // manage overlay view size
            final ValueAnimator increaseWidthAnimation = ValueAnimator.ofInt(overlayItem.getWidth(),
                    newWidth);
            // Size is animated through layout params, so each frame requests a layout; this also
            // triggers the callout layout listener for the callout view.
            increaseWidthAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();

                    ViewGroup.LayoutParams params = fieldView.getLayoutParams();
                    params.width = animatedValue;
                    fieldView.setLayoutParams(params);
                }
            });
            showAnimations.add(increaseWidthAnimation);
            final ValueAnimator increaseHeightAnimation = ValueAnimator.ofInt(overlayItem.getHeight(),
                    newHeight);
            increaseHeightAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();

                    ViewGroup.LayoutParams params = fieldView.getLayoutParams();
                    params.height = animatedValue;
                    fieldView.setLayoutParams(params);
                }
            });
            showAnimations.add(increaseHeightAnimation);

            final ValueAnimator decreaseWidthAnimation = ValueAnimator.ofInt(newWidth,
                    overlayItem.getWidth());
            decreaseWidthAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();

                    ViewGroup.LayoutParams params = fieldView.getLayoutParams();
                    params.width = animatedValue;
                    fieldView.setLayoutParams(params);
                }
            });
            hideAnimations.add(decreaseWidthAnimation);
            final ValueAnimator decreaseHeightAnimation = ValueAnimator.ofInt(newHeight,
                    overlayItem.getHeight());
            decreaseHeightAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int animatedValue = (int) animation.getAnimatedValue();

                    ViewGroup.LayoutParams params = fieldView.getLayoutParams();
                    params.height = animatedValue;
                    fieldView.setLayoutParams(params);
                }
            });
            hideAnimations.add(decreaseHeightAnimation);

            // The field's provider returns a pair: animations for showing (first) and for hiding
            // (second) that keep its content centred in the resized view.
            final Pair<List<Animator>, List<Animator>> contentCenteringAnimations =
                    field.getContentCenteringAnimationProvider().getContentCenteringAnimation(previousFieldAreaInCallout, fieldView);
            showAnimations.addAll(contentCenteringAnimations.first);
            hideAnimations.addAll(contentCenteringAnimations.second);


            // manage vertical divider visibility
            if (shouldAddVisualFieldDivider) {
                boolean shouldShowDivider = false;

                final View dividerView = overlayItem.getDividerView();
                if (calloutPositionedOnTop) {
                    // In either order the bottom-most field is the one without a divider: it is
                    // last when sorted top-down and first when sorted bottom-up.
                    shouldShowDivider = weatherEventFields.indexOf(field) != weatherEventFields.size() - 1;
                } else {
                    shouldShowDivider = weatherEventFields.indexOf(field) != 0;
                }


                if (shouldShowDivider) {
                    // The fade-in makes the divider visible at alpha zero when it starts; the
                    // fade-out below sets it to gone when it ends, so hidden dividers take no
                    // layout space.
                    final Animator fadeInAnimator = ObjectAnimator.ofFloat(dividerView, View.ALPHA, 0f, 1f);
                    fadeInAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            dividerView.setVisibility(View.VISIBLE);
                            dividerView.setAlpha(0f);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    showAnimations.add(fadeInAnimator);

                    final Animator fadeOutAnimator = ObjectAnimator.ofFloat(dividerView, View.ALPHA, 1f, 0f);
                    fadeOutAnimator.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            dividerView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    hideAnimations.add(fadeOutAnimator);
                }

            }

            // Only the anchor field positions the callout; when no anchor was found, no field
            // matches here.
            if (field.equals(topMostField) || field.equals(bottomMostField)) {

                // The callout is centred on the popped-out field and then clamped into the area.
                // For example, area 20–380, callout width 200 and field centre 60 give left -40,
                // clamped to 20, so the callout spans 20–220.
                float calloutLeft = previousFieldAreaInCallout.centerX() - (calloutToRenderView.getMeasuredWidth() / 2f);
                if (weatherEventCalloutViewArea.left > calloutLeft) {
                    calloutLeft = weatherEventCalloutViewArea.left;
                }

                float calloutRight = calloutLeft + calloutToRenderView.getMeasuredWidth();
                if (calloutRight > weatherEventCalloutViewArea.right) {
                    calloutLeft = weatherEventCalloutViewArea.right - calloutToRenderView.getMeasuredWidth();
                    calloutRight = weatherEventCalloutViewArea.right;
                }

                // place arrow over the field's central point
                final View calloutArrow = calloutToRenderView.findViewById(R.id.weather_tour_weather_event_callout_arrow);
                final int calloutArrowHeight = calloutArrow.getMeasuredHeight();
                // The arrow's X is relative to the callout, so it stays over the field centre
                // after clamping; in the example above it lands at 40 minus half the arrow's
                // width.
                calloutArrow.setX(previousFieldAreaInCallout.centerX() - calloutLeft - (calloutArrow.getMeasuredWidth() / 2f));

                float calloutTop;
                if (calloutPositionedOnTop) {
                    // The callout overlaps the field by the arrow height, so the arrow tip reaches
                    // into the field from above or below.
                    calloutTop = previousFieldAreaInCallout.top - calloutToRenderView.getMeasuredHeight() + calloutArrowHeight;
                } else {
                    calloutTop = previousFieldAreaInCallout.bottom - calloutArrowHeight;
                }

                calloutViewArea.set(calloutLeft,
                        calloutTop,
                        calloutRight,
                        calloutTop + calloutToRenderView.getMeasuredHeight());

                calloutToRenderView.setX(calloutLeft);
                calloutToRenderView.setY(calloutTop);

                // add empty view, it will be resized according to animation
                highlightingOverlay.addView(calloutToRenderView, new FrameLayout.LayoutParams(0, 0));

                final ValueAnimator increaseCalloutWidthAnimation = ValueAnimator.ofInt(0, (int) calloutViewArea.width());
                increaseCalloutWidthAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();

                        ViewGroup.LayoutParams params = finalCalloutView.getLayoutParams();
                        params.width = animatedValue;
                        finalCalloutView.setLayoutParams(params);
                    }
                });
                showAnimations.add(increaseCalloutWidthAnimation);

                final ValueAnimator increaseCalloutHeightAnimation = ValueAnimator.ofInt(0, (int) calloutViewArea.height());
                increaseCalloutHeightAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();

                        ViewGroup.LayoutParams params = finalCalloutView.getLayoutParams();
                        params.height = animatedValue;
                        finalCalloutView.setLayoutParams(params);
                    }
                });
                showAnimations.add(increaseCalloutHeightAnimation);

                final ValueAnimator decreaseCalloutWidthAnimation = ValueAnimator.ofInt((int) calloutViewArea.width(), 0);
                decreaseCalloutWidthAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();

                        ViewGroup.LayoutParams params = finalCalloutView.getLayoutParams();
                        params.width = animatedValue;
                        finalCalloutView.setLayoutParams(params);
                    }
                });
                hideAnimations.add(decreaseCalloutWidthAnimation);

                final ValueAnimator decreaseCalloutHeightAnimation = ValueAnimator.ofInt((int) calloutViewArea.height(), 0);
                decreaseCalloutHeightAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int animatedValue = (int) animation.getAnimatedValue();

                        ViewGroup.LayoutParams params = finalCalloutView.getLayoutParams();
                        params.height = animatedValue;
                        finalCalloutView.setLayoutParams(params);
                    }
                });
                hideAnimations.add(decreaseCalloutHeightAnimation);
            }

            previousField = field;
        }

        final AnimatorSet showCalloutAnimation = new AnimatorSet();
        showCalloutAnimation.playTogether(showAnimations);
        // When another callout is fully shown, its hide animation is played first and the new show
        // follows it.
        if (hideHighlightingCalloutAnimation == null) {
            showHighlightingCalloutAnimation = showCalloutAnimation;
        } else {
            // hide the currently shown callout first
            showHighlightingCalloutAnimation = new AnimatorSet();
            showHighlightingCalloutAnimation.playSequentially(hideHighlightingCalloutAnimation, showCalloutAnimation);
        }

        // set high-shadowed outline
        calloutToRenderView.setOutlineProvider(calloutOutlineProvider);
        for (WeatherTourHighlightableField field : weatherEventFields) {
            WeatherTourHighlightingOverlayItem overlayItem = weatherTourHighlightableFieldsOverlayItems.get(field);

            if (overlayItem != null && overlayItem.getView() != null) {
                overlayItem.getView().setOutlineProvider(fieldOutlineProvider);
            }
        }

        final float highlightedFieldFinalElevation = getContext().getResources().getDimension(R.dimen.weather_tour_highlighted_field_elevation);
        final float calloutFinalElevation = getContext().getResources().getDimension(R.dimen.weather_tour_callout_elevation);

        // Applies the highlighting duration to the whole set, including a chained hide.
        showHighlightingCalloutAnimation.setDuration(HIGHLIGHTING_DURATION_MILLIS);
        showHighlightingCalloutAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The text stays hidden while the callout grows from zero size, and is shown again
                // when the animation ends.
                finalCalloutView.findViewById(R.id.weather_tour_weather_event_callout_text).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                finalCalloutView.findViewById(R.id.weather_tour_weather_event_callout_text).setVisibility(View.VISIBLE);
                // The callout state is recorded only here, so a tap during the show animation does
                // not count as a tap on a shown callout.
                weatherEventCalloutView = finalCalloutView;
                calloutHighlightableField = tappedField;
                calloutWeatherEvent = tappedWeatherEvent;

                // update views elevation
                for (WeatherTourHighlightableField field : weatherEventFields) {
                    WeatherTourHighlightingOverlayItem overlayItem = weatherTourHighlightableFieldsOverlayItems.get(field);

                    overlayItem.getView().setElevation(highlightedFieldFinalElevation);
                }
                finalCalloutView.setElevation(calloutFinalElevation);

                // prepare hide animation
                hideHighlightingCalloutAnimation = new AnimatorSet();
                hideHighlightingCalloutAnimation.playTogether(hideAnimations);
                hideHighlightingCalloutAnimation.setDuration(HIGHLIGHTING_DURATION_MILLIS);
                hideHighlightingCalloutAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        View calloutTextView = finalCalloutView.findViewById(R.id.weather_tour_weather_event_callout_text);

                        // remove view elevation immediately to make it look like already gone
                        finalCalloutView.setElevation(0);

                        calloutTextView.setVisibility(View.INVISIBLE);

                        for (WeatherTourHighlightableField field : weatherEventFields) {
                            WeatherTourHighlightingOverlayItem overlayItem = weatherTourHighlightableFieldsOverlayItems.get(field);

                            overlayItem.getView().setElevation(0);
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                        // When hiding ends, the listener is removed, the view leaves the overlay
                        // and the hide animation is dropped.
                        finalCalloutView.removeOnLayoutChangeListener(calloutOnLayoutChangeListener);
                        highlightingOverlay.removeView(finalCalloutView);

                        hideHighlightingCalloutAnimation = null;
                        // State is cleared and the widget notified only if the removed view is
                        // still the recorded callout.
                        if (finalCalloutView.equals(weatherEventCalloutView)) {
                            calloutHighlightableField = null;
                            weatherEventCalloutView = null;
                            calloutWeatherEvent = null;
                            widget.onWeatherEventCalloutHidden();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        showHighlightingCalloutAnimation.start();
    }

    private void logTappedWeatherEvents(@NonNull final WeatherTourHighlightableField tappedField,
                                        @NonNull final Collection<WxWeatherEvent> tappedFieldWeatherEvents) {

        // Debug output under a fixed tag: one block for the tapped field, then one block per event
        // on it, in the set's order.
        d.tagMsg("TWC-event-tap", "tap on field with <" + tappedFieldWeatherEvents.size() + "> event(s)");

        final String highlightableFieldName = tappedField.getClass().getSimpleName();
        final String highlightableFieldDescription = tappedField.getDescription();
        final String highlightableFieldTimeInterval = String.valueOf(tappedField.getTimeInterval());
        d.tagMsg("TWC-event-tap", "\n\t" + highlightableFieldName + " {" +
                        "\n\t\tdescription = " + highlightableFieldDescription +
                        "\n\t\ttimeInterval = " + highlightableFieldTimeInterval +
                        "\n\t}");

        for (WxWeatherEvent event : tappedFieldWeatherEvents) {
            final String eventName = event.getClass().getSimpleName();
            final String identifier = event.identifier;
            final String category = String.valueOf(event.category);
            final int priority = event.priority;
            final String timeInterval = String.valueOf(event.timeInterval);
            final float impact = event.impact;
            final String dataClassName = event.eventSpec.dataClassName;
            final String period = String.valueOf(event.period);
            final String timeRangeTitle = event.timeRangeTitle;
            final String text = event.text;

            d.tagMsg("TWC-event-tap", "\n\t" + eventName + " {" +
                    "\n\t\tidentifier = " + identifier +
                    "\n\t\tcategory = " + category +
                    "\n\t\tpriority = " + priority +
                    "\n\t\ttimeInterval = " + timeInterval +
                    "\n\t\timpact = " + impact +
                    "\n\t\tdataClassName = " + dataClassName +
                    "\n\t\tperiod = " + period +
                    "\n\t\ttimeRangeTitle = " + timeRangeTitle +
                    "\n\t\ttext = " + text +
                    "\n\t}");
        }
    }

    private void hideWeatherEventCallout() {

        d.tagFmt(tag,
                 "hideWeatherEventCallout :: hideHighlightingCalloutAnimation = %s",
                 hideHighlightingCalloutAnimation);

        // With no fully shown callout there is no hide animation, and the call does nothing.
        if (hideHighlightingCalloutAnimation != null) {
            hideHighlightingCalloutAnimation.start();
        }
    }

    private void initWeatherEventCalloutArea() {

        final Resources resources = getContext().getResources();

        final float topOffset = resources.getDimension(R.dimen.weather_tour_weather_event_callout_area_margin_top);
        final float leftOffset = resources.getDimension(R.dimen.weather_tour_weather_event_callout_area_margin_start);
        final float rightOffset = resources.getDimension(R.dimen.weather_tour_weather_event_callout_area_margin_end);
        final float bottomOffset = resources.getDimension(R.dimen.weather_tour_weather_event_callout_area_margin_bottom);

        // The item's position in its parent, inset by padding and margins. For example, X 0, width
        // 400, left padding 8, start margin 12, right margin 12 and right padding 8 give a left
        // edge of 20 and a right edge of 380.
        weatherEventCalloutViewArea.set(itemView.getX() + itemView.getPaddingLeft() + leftOffset, itemView.getY() + itemView.getPaddingTop() + topOffset, itemView.getX() + itemView.getWidth() - rightOffset - itemView.getPaddingRight(), itemView.getY() + itemView.getHeight() - bottomOffset - itemView.getPaddingBottom());

        d.tagFmt(tag,
                 "weatherEventCalloutViewArea :: weatherEventCalloutViewArea = %s",
                 weatherEventCalloutViewArea);
    }

    private View createWeatherEventCalloutView(final @LayoutRes int layoutResId, final @NonNull WxWeatherEvent weatherEvent) {

        // Inflated without a parent so it can be measured and then added to the overlay with
        // explicit zero-size params.
        final View calloutView = LayoutInflater.from(getContext()).inflate(layoutResId, null);

        final CustomFontTextViewCompat calloutTitleView = calloutView.findViewById(R.id.weather_tour_weather_event_callout_title);
        calloutTitleView.setFontFamily("OpenSansBold");
        final String calloutTitle = weatherEvent.timeRangeTitle;

        // The title is removed from layout when the subclass disables titles or the event has no
        // time-range title.
        if (!showWeatherEventCalloutTitle() || TextUtils.isEmpty(calloutTitle)) {
            calloutTitleView.setVisibility(View.GONE);
        } else {
            calloutTitleView.setText(calloutTitle);
        }

        final CustomFontTextViewCompat calloutContentTextView = calloutView.findViewById(R.id.weather_tour_weather_event_callout_text);
        calloutContentTextView.setFontFamily("OpenSansRegular");
        // In callout debug mode the event's spec is appended under the text.
        if (WxWorks.getInstance().isCalloutDebug()) {
            calloutContentTextView.setText(weatherEvent.text + "\n--Rule--\n" + weatherEvent.eventSpec.toString());
        } else {
            calloutContentTextView.setText(weatherEvent.text);
        }

        ImageView avatarImageView = calloutView.findViewById(R.id.weather_tour_weather_event_callout_avatar_image);
        // The avatar is optional in the callout layouts; its drawable is chosen using the bound
        // language.
        if (avatarImageView != null) {
            final Drawable avatar =
                    Utils.getDrawable(getContext(),
                                      language,
                                      "wxworks_weather_tour_weather_event_callout_brand");
            avatarImageView.setImageDrawable(avatar);
        }

        // For example, a 400 px wide item gives a callout width of 220 px.
        final int calloutWidth = (int) (itemView.getWidth() * WEATHER_EVENT_CALLOUT_CHICKLET_WIDTH_RATIO);

        final int heightSpecAtModeUnspecified =
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Exact width with unspecified height yields a measured height before layout, which the
        // placement tests compare against the free space.
        calloutView.measure(View.MeasureSpec.makeMeasureSpec(calloutWidth, View.MeasureSpec.EXACTLY), heightSpecAtModeUnspecified);

        return calloutView;
    }

    private @Nullable
    WeatherTourHighlightableField getTappedHighlightableField(final int x, final int y) {

        // Only fields that claimed an event can be tapped; if several fields report the tap, the
        // first in the map's iteration order wins.
        for (final WeatherTourHighlightableField highlightableField : highlightableFieldWeatherEvents.keySet()) {
            if (highlightableField.isTapped(x, y)) {
                return highlightableField;
            }
        }

        return null;
    }

    private boolean isAlertBarPresent() {
        // Requires a bar, a non-null list and at least one alert.
        return alertBarView != null && alerts != null && !alerts.isEmpty();
    }

    private void showAlertDetails(final List<AlertInfo> alerts, final int position) {
        // Ignored while details are already open or when there is no usable alert bar.
        if (alertDetailsShown || !isAlertBarPresent()) {
            return;
        }

        alertDetailsShown = true;
        alertBarView.stopAnimation();

        // The bar's screen Y is passed so the widget can position the details relative to it.
        final int itemY = Extensions.getScreenY(alertBarView);
        widget.showAlertDetails(alerts, position, itemY);
    }

    private boolean isAlertBarTapped(final int eventX, final int eventY) {
        if (!isAlertBarPresent()) {
            return false;
        }

        final int itemX = Extensions.getScreenX(itemView);
        final int itemY = Extensions.getScreenY(itemView);
        final Rect alertBarRect = Extensions.getRectOnScreen(alertBarView);
        // Tap coordinates are relative to the item, so the item's screen position is added first.
        // For example, a tap at (10, 20) on an item at (0, 300) is tested as (10, 320).
        return alertBarRect.contains(eventX + itemX, eventY + itemY);
    }

    private void showHighlighting() {

        // Without a built reveal animation (no highlighted fields) nothing is shown.
        if (showHighlightingAnimation == null) {

            d.tagFmt(tag, "showHighlighting :: highlighting is not set, skipping");
            return;
        }

        // Pushing the backgrounds back down first makes every replay start from the hidden
        // position the animators were built with.
        hideHighlighting();
        d.tagFmt(tag,
                 "showHighlighting :: highlighting = %s",
                 weatherTourHighlightableFieldsOverlayItems.values());

        showHighlightingAnimation.start();
    }

    private void hideHighlighting() {

        d.tagFmt(tag,
                 "hideHighlighting :: highlighting = %s",
                 weatherTourHighlightableFieldsOverlayItems.values());

        for (final WeatherTourHighlightingOverlayItem overlayItem : weatherTourHighlightableFieldsOverlayItems.values()) {
            final View backgroundHolderView = overlayItem.getBackgroundHolder();
            // Each background is moved down by its own height, which hides it below the field; the
            // reveal animates it back to zero.
            backgroundHolderView.setTranslationY(overlayItem.getHeight());
        }
    }

    private void updateHighlighting() {

        d.tagFmt(tag,
                 "updateHighlighting :: weatherEvents = %s",
                 weatherEvents);

        // Order matters: the old state is cleared first, then the callout area is computed, then
        // fields, intervals and events are collected.
        resetHighlighting();
        initWeatherEventCalloutArea();

        // Only periods that have events get field lists, so subclasses are asked only for the
        // fields those periods need.
        for (final WxWeatherEventPeriod period : weatherEvents.keySet()) {
            Map<WxWeatherEventCategory, List<WeatherTourHighlightableField>> fields = highlightableFields.get(period);

            if (fields == null) {
                fields = new HashMap<>();
                highlightableFields.put(period, fields);
            }

            // Every category gets a list (possibly empty), which guarantees the lookup in
            // getWeatherEventHighlighting never misses for an event in this period.
            for (final WxWeatherEventCategory category : WxWeatherEventCategory.values()) {

                final List<WeatherTourHighlightableField> fieldList = new ArrayList<>();

                fields.put(category, fieldList);
                updateHighlightableFields(period, category, fieldList);

                for (final WeatherTourHighlightableField field : fieldList) {
                    Interval timeRange = field.getTimeInterval();
                    // Each distinct field interval gets one list for the events that overlap it.
                    if (!highlightableTimeRangeWeatherEvents.containsKey(timeRange)) {
                        highlightableTimeRangeWeatherEvents.put(timeRange, new ArrayList<WxWeatherEvent>());
                    }
                }
            }

            for (final WxWeatherEvent weatherEvent : weatherEvents.get(period)) {
                for (Map.Entry<Interval, List<WxWeatherEvent>> timeRangeWeatherEvents : highlightableTimeRangeWeatherEvents.entrySet()) {
                    // An event is added to every interval it overlaps; with Joda intervals, one
                    // that only touches the event at an edge does not overlap.
                    if (weatherEvent.timeInterval.overlaps(timeRangeWeatherEvents.getKey())) {
                        timeRangeWeatherEvents.getValue().add(weatherEvent);
                    }
                }
            }

        }

        // Field views are requested after the fields are known, so subclasses can map each field
        // to its view.
        updateHighlightableFieldViews(highlightableFieldViews);

        for (final List<WxWeatherEvent> timeRangeWeatherEvents : highlightableTimeRangeWeatherEvents.values()) {

            if (timeRangeWeatherEvents.isEmpty()) {
                continue;
            }

            // Events are sorted by their natural order and only the first claims fields. The same
            // event can win several intervals; its field list is replaced by an equal one, and the
            // set keeps each field's event only once.
            Collections.sort(timeRangeWeatherEvents);
            highlightWeatherEvent(timeRangeWeatherEvents.get(0));
        }

        for (final Map.Entry<WeatherTourHighlightableField, Set<WxWeatherEvent>> fieldWeatherEvents : highlightableFieldWeatherEvents.entrySet()) {
            WeatherTourHighlightableField field = fieldWeatherEvents.getKey();
            Set<WxWeatherEvent> eventsSet = fieldWeatherEvents.getValue();

            // The set's first event sets the colour tone, and the set's size chooses the
            // overlapping or non-overlapping colour.
            WxWeatherEvent topPriorityEvent = eventsSet.iterator().next();
            int colorStart = getWeatherEventHighlightingStartColor(topPriorityEvent.impact, eventsSet.size());
            int colorEnd = getWeatherEventHighlightingEndColor(topPriorityEvent.impact, eventsSet.size());

            // The overlay item copies the field's view and geometry at this moment, so moved
            // fields need a rebuild.
            WeatherTourHighlightingOverlayItem overlayItem = new WeatherTourHighlightingOverlayItem(getContext(),
                    field.getView(),
                    colorStart,
                    colorEnd,
                    field.getX(),
                    field.getY(),
                    field.getWidth(),
                    field.getHeight());
            weatherTourHighlightableFieldsOverlayItems.put(field, overlayItem);
        }

        // Overlay views are rebuilt from the newly created items.
        updateHighlightingOverlay();

    }

    private void highlightWeatherEvent(final WxWeatherEvent weatherEvent) {

        final List<WeatherTourHighlightableField> fields = getWeatherEventHighlighting(weatherEvent);
        // An event overlapping none of its category's fields is not recorded, so it is neither
        // counted nor tappable.
        if (fields.isEmpty()) {
            return;
        }

        weatherEventsHighlighting.put(weatherEvent, fields);

        for (final WeatherTourHighlightableField field : fields) {

            Set<WxWeatherEvent> fieldEvents = highlightableFieldWeatherEvents.get(field);

            if (fieldEvents == null) {

                // A TreeSet keeps each field's events in natural order without duplicates, so the
                // first element is always the top-ordered event.
                fieldEvents = new TreeSet<>();
                highlightableFieldWeatherEvents.put(field, fieldEvents);
            }

            fieldEvents.add(weatherEvent);
        }
    }

    private List<WeatherTourHighlightableField> getWeatherEventHighlighting(final WxWeatherEvent weatherEvent) {

        // Only fields of the event's own period and category are candidates, even though the event
        // was chosen through any overlapping interval.
        final List<WeatherTourHighlightableField> fields = highlightableFields.get(weatherEvent.period)
                .get(weatherEvent.category);
        final List<WeatherTourHighlightableField> overlappingFields = new ArrayList<>();

        for (final WeatherTourHighlightableField field : fields) {
            if (weatherEvent.timeInterval.overlaps(field.getTimeInterval())) {
                overlappingFields.add(field);
            }
        }

        return overlappingFields;
    }

    private int getWeatherEventHighlightingStartColor(final float eventImpact,
            final int numberOfOverlappingEvents) {

        // Impact zero counts as positive. For example, impact -2 with three events on the field
        // gives the negative overlapping start colour. A NaN impact fails both tests and returns
        // 0.
        if (eventImpact >= 0) {
            if (numberOfOverlappingEvents > 1) {
                return getContext().getColor(R.color.weather_tour_positive_highlighting_overlapping_color_start);
            } else {
                return getContext().getColor(R.color.weather_tour_positive_highlighting_non_overlapping_color_start);
            }
        } else if (eventImpact < 0) {
            if (numberOfOverlappingEvents > 1) {
                return getContext().getColor(R.color.weather_tour_negative_highlighting_overlapping_color_start);
            } else {
                return getContext().getColor(R.color.weather_tour_negative_highlighting_non_overlapping_color_start);
            }
        }
        return 0;

    }

    private int getWeatherEventHighlightingEndColor(final float eventImpact,
            final int numberOfOverlappingEvents) {

        // Same choice as the start colour, using the matching end-colour resources.
        if (eventImpact >= 0) {
            if (numberOfOverlappingEvents > 1) {
                return getContext().getColor(R.color.weather_tour_positive_highlighting_overlapping_color_end);
            } else {
                return getContext().getColor(R.color.weather_tour_positive_highlighting_non_overlapping_color_end);
            }
        } else if (eventImpact < 0) {
            if (numberOfOverlappingEvents > 1) {
                return getContext().getColor(R.color.weather_tour_negative_highlighting_overlapping_color_end);
            } else {
                return getContext().getColor(R.color.weather_tour_negative_highlighting_non_overlapping_color_end);
            }
        }
        return 0;
    }


    private void updateHighlightingOverlay() {

        d.tagFmt(tag,
                 "updateHighlightingOverlay :: highlighting = %s, highlightingOverlay = %s",
                 weatherTourHighlightableFieldsOverlayItems.values(),
                 highlightingOverlay);

        if (highlightingOverlay != null) {

            // All previous overlay views, including any callout, are removed, and any running
            // reveal is cancelled before rebuilding.
            highlightingOverlay.removeAllViews();
            if (showHighlightingAnimation != null) {
                showHighlightingAnimation.cancel();
                showHighlightingAnimation = null;
            }

            final List<Animator> highlightingAnimations = new ArrayList<>();
            for (final Map.Entry<WeatherTourHighlightableField, WeatherTourHighlightingOverlayItem>
                e : weatherTourHighlightableFieldsOverlayItems.entrySet()) {
                final WeatherTourHighlightingOverlayItem overlayItem = e.getValue();
                final View fieldView = overlayItem.getView();
                // Each overlay view is sized and placed at its field's recorded geometry.
                highlightingOverlay.addView(fieldView,
                        new FrameLayout.LayoutParams(overlayItem.getWidth(), overlayItem.getHeight()));
                fieldView.setX(overlayItem.getX());
                fieldView.setY(overlayItem.getY());

                // Lets the subclass hide the original field while its overlay stands in.
                onFieldHighlighted(e.getKey());

                final View backgroundHolderView = overlayItem.getBackgroundHolder();
                // The background starts hidden below the field; the animator's start value is read
                // right after this, so it equals the height.
                backgroundHolderView.setTranslationY(overlayItem.getHeight());

                highlightingAnimations.add(
                        ObjectAnimator.ofFloat(
                                backgroundHolderView,
                                View.TRANSLATION_Y,
                                backgroundHolderView.getTranslationY(),
                                0
                        )
                );
            }

            // With no highlighted fields, showHighlightingAnimation stays null.
            if (highlightingAnimations.isEmpty()) {

                return;
            }

            showHighlightingAnimation = new AnimatorSet();

            showHighlightingAnimation.playTogether(highlightingAnimations);

            showHighlightingAnimation.setDuration(HIGHLIGHTING_DURATION_MILLIS);
            showHighlightingAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The widget learns when the reveal has finished playing.
                    widget.onWeatherEventsHighlighted();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
    }

    private void resetHighlighting() {

        d.tagFmt(tag,
                 "resetHighlighting :: highlighting = %s",
                 weatherTourHighlightableFieldsOverlayItems.values());

        // Each running animation is cancelled before its reference is dropped, so no stale
        // animation can act on views removed below.
        if (showHighlightingAnimation != null) {
            showHighlightingAnimation.cancel();
            showHighlightingAnimation = null;
        }

        if (showHighlightingCalloutAnimation != null) {
            showHighlightingCalloutAnimation.cancel();
            showHighlightingCalloutAnimation = null;
        }

        if (hideHighlightingCalloutAnimation != null) {
            hideHighlightingCalloutAnimation.cancel();
            hideHighlightingCalloutAnimation = null;
        }

        // Callout state is cleared directly, since the callout's views go away with the overlay
        // children below.
        weatherEventCalloutView = null;
        calloutHighlightableField = null;
        calloutWeatherEvent = null;

        // Restores the original field views before the maps that track them are cleared.
        clearHighlightableFields();

        weatherEventsHighlighting.clear();
        highlightableFieldWeatherEvents.clear();
        highlightableTimeRangeWeatherEvents.clear();

        // release field overlay items
        for (final WeatherTourHighlightingOverlayItem overlayItem : weatherTourHighlightableFieldsOverlayItems.values()) {
            // Each overlay item is released before the map is cleared.
            overlayItem.release();
        }
        weatherTourHighlightableFieldsOverlayItems.clear();

        if (highlightingOverlay != null) {
            highlightingOverlay.removeAllViews();
        }
    }

    private void cancelDelayedActions() {

        d.tagMsg(tag, "cancelDelayedActions");

        // Only a pending delayed resume can be outstanding, so removing MSG_RESUME cancels every
        // delayed action.
        uiThreadHandler.removeMessages(MSG_RESUME);
    }
}
