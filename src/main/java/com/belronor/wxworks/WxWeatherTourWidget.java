/*
 * Runs a paged weather tour inside a FrameLayout. An intro view covers the widget while an
 * init-stage chain fetches data, personalizes it and fades the intro out. A horizontal
 * RecyclerView then pages through tour items, with a matching progress strip above it. When the
 * tour ends, an outro view is shown. Touches become Gesture objects that a main-thread Handler
 * performs after a short delay, and they act on the page at weatherTourPosition. Callers set the
 * location (and optionally language and units) before attaching or calling refresh(). Start,
 * per-item and finish information goes to an optional Delegate, a private EventBus tracker and
 * WxWorks analytics.
 */
package com.belronor.wxworks;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdSize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;

/**
 * View widget for weather tour.
 */
public class WxWeatherTourWidget extends FrameLayout implements LifecycleObserver {

    private static final String TAG = WxWeatherTourWidget.class.getSimpleName();

    private static final long SHOW_HIDE_CHILD_PROGRESS_ANIMATION_DURATION_MILLIS = 700;
    /**
     * Delay before a scheduled gesture is performed. Each new gesture removes the pending one, so
     * the stream of onScroll callbacks during a drag collapses into the last SwipeGesture. That
     * gesture only runs once 200 ms pass with no newer event.
     */
    private static final long MSG_PROCESS_GESTURE_DELAY_MILLIS = 200;
    /**
     * Fade length for the intro fade-out in HIDE_INTRO and for the outro fade-in and fade-out.
     */
    private static final long INTRO_OUTRO_TRANSITION_DURATION_MILLIS = 2000;
    /**
     * An unhandled tap in the content area pauses the current item for this long.
     */
    private static final long ON_TAP_WEATHER_TOUR_PAUSE_MILLIS = 2000;
    /**
     * After a long press is released, the current item resumes after this delay instead of at
     * once.
     */
    private static final long ON_LONG_PRESS_UP_WEATHER_TOUR_RESUME_DELAY_MILLIS = 2000;
    private static final long FADE_IN_FADE_OUT_CLOSE_BUTTON_DURATION = 200;
    /**
     * Gap between the LETS_GO stage and HIDE_INTRO, so the intro's last stage stays on screen for
     * a moment.
     */
    private static final long MSG_LETS_GO_DELAY_MILLIS = 1000;
    /**
     * If the data fetch has not reported back within 30 s, MSG_FAILED_LOAD_DATA ends the tour
     * through the OUTRO path with a timeout exception.
     */
    private static final long MSG_WAIT_FOR_LOAD_MILLIS = 30000;

    /**
     * What codes for uiThreadHandler. removeMessages cancels by these values, so each kind of
     * delayed work needs its own code.
     */
    private static final int MSG_PROCESS_GESTURE = 1;
    private static final int MSG_LETS_GO = 2;
    private static final int MSG_FAILED_LOAD_DATA = 3;
    private static final int MSG_OUTRO_FINISHED = 4;
    /**
     * Pages whose layout position is below 1 never show an ad. Position 0, or a missing layout
     * manager, always hides the ad holder.
     */
    private static final int ALLOW_AD_FROM_ITEM_POSITION = 1;

    // Mon-WEd weather tour
    private static final WxWeatherTourCategory[] MON_WED_WEATHER_TOUR = new WxWeatherTourCategory[]{
            WxWeatherTourCategory.CURRENTS,
            WxWeatherTourCategory.HOURLY,
            WxWeatherTourCategory.DAY_PARTS,
            WxWeatherTourCategory.SEVEN_DAY,
            WxWeatherTourCategory.ENGAGE_VIDEO,
            WxWeatherTourCategory.WEEKEND
    };
    // Thu-Sun weather tour
    private static final WxWeatherTourCategory[] THU_SUN_WEATHER_TOUR = new WxWeatherTourCategory[]{
            WxWeatherTourCategory.CURRENTS,
            WxWeatherTourCategory.HOURLY,
            WxWeatherTourCategory.DAY_PARTS,
            WxWeatherTourCategory.WEEKEND,
            WxWeatherTourCategory.SEVEN_DAY,
            WxWeatherTourCategory.ENGAGE_VIDEO
    };

    /**
     * Read after each programmatic scroll to learn which page became current.
     */
    private LinearLayoutManager weatherTourPagerLayoutManager;
    private RecyclerView weatherTourPager;

    /**
     * Progress strip with one row per tour item; rows hold a main bar and a child bar.
     */
    private LinearLayoutManager weatherTourProgressLayoutManager;
    private RecyclerView weatherTourProgress;

    /**
     * Holds at most one view at a time, because every add is preceded by removeAllViews. Its first
     * child's type is what isShowingIntro and isShowingOutro test.
     */
    private FrameLayout introOutroHolder;
    /**
     * Kept so stopWeatherTourTraversing and the swipe handlers can cancel a running intro or outro
     * fade.
     */
    private Animator introAnimator;
    private Animator outroAnimator;

    private WeatherTourBackgroundView backgroundView;

    private FrameLayout weatherTourAdHolder;
    private WeatherTourAd weatherTourAd;
    private WeatherTourAdapter weatherTourAdapter;
    private WeatherTourProgressAdapter weatherTourProgressAdapter;
    /**
     * Width of one progress row, computed by updateWeatherTourItemProgressBarDimens and read
     * through getWeatherTourItemProgressIndicatorWidth.
     */
    private int weatherTourItemProgressIndicatorWidth;
    /**
     * The one running main/child progress transition. Starting a new transition cancels this one
     * first.
     */
    private AnimatorSet progressBarAnimator;

    private ViewGroup weatherTourItemHolderNavPanel;
    private ImageView weatherTourItemHolderNavArrow;
    private TextView weatherTourItemHolderNavDestination;

    /**
     * Adapter position of the current page. It changes only in the scroll listeners after a smooth
     * scroll, in refresh (reset to 0) and on state restore.
     */
    private int weatherTourPosition;
    /**
     * Set by the close button. Clearing it makes an early item finish stop short of reporting the
     * tour finished. It is cleared again by refresh and by every scheduled gesture.
     */
    private boolean weatherTourClosed;

    /**
     * Last gesture the handler performed. The pager touch listener uses it to spot the finger lift
     * that ends a long press.
     */
    private Gesture lastProcessedGesture;

    private WeatherTourAlertDetailsView alertDetailsView;
    /**
     * While true, gestures and page swipes are ignored, and the close button's first press only
     * clears this flag.
     */
    private boolean alertDetailsShown = false;

    /**
     * Error handed to the delegate when the outro path finishes. The load timeout sets it and a
     * normal outro end clears it.
     */
    private WxWorksInitializationException initException = null;

    /**
     * Milliseconds from the load start (or from a restore) to the LETS_GO stage; reported in whole
     * seconds as InitializationTime.
     */
    private long analyticDataLoadMilli;
    private long analyticDataLoadStartMilli;

    private AnalyticViewPresented analyticViewPresented;

    private View closeWeatherTourBtn;

    /**
     * Must be set before attach or refresh, since the NONE stage, refresh and state saving read it
     * through getLocation.
     */
    private WxLocation location;
    private WxLanguage language = C.DEFAULT_LANGUAGE;
    private WxUnit units = C.DEFAULT_MEASUREMENT_UNITS;

    /**
     * While alert details are up, a press only clears the flag and fades the button out. Otherwise
     * it marks the tour closed, stops all pending work and reports the finish with no error.
     */
    private final View.OnClickListener closeWeatherTourOnClickListener = v -> {
        if (alertDetailsShown) {
            alertDetailsShown = false;
            hideCloseWeatherTourButton();
        } else {
            ALog.d.tagFmt(TAG,"close weatherTour");
            weatherTourClosed = true;
            stopWeatherTourTraversing();
            notifyWeatherTourFinished(null);
        }
    };

    /**
     * Added right before smoothScrollToPosition in scrollWeatherTourForward. It removes itself on
     * the first onScrolled, so it runs once per forward step, as soon as the scroll begins.
     */
    private final RecyclerView.OnScrollListener scrollWeatherTourForwardPositionChangeListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            weatherTourPager.removeOnScrollListener(scrollWeatherTourForwardPositionChangeListener);

            // Moving forward, the incoming page is the last visible one. For example, going from 2
            // to 3, pages 2 and 3 are both partly visible and this yields 3.
            weatherTourPosition = weatherTourPagerLayoutManager.findLastVisibleItemPosition();

            ALog.d.tagFmt(TAG,"scrollWeatherTourForwardPositionChangeListener.onScrolled :: weatherTourPosition = %d", weatherTourPosition);
            trackWeatherTourMainSequenceTransition("forward");

            // This throws if the new page has no bound holder, because the lookup uses
            // requireNonNull.
            WeatherTourItemHolder currentItemViewHolder = getCurrentWeatherTourItemHolder();
            if (currentItemViewHolder.hasChild()) {
                showWeatherTourItemHolderNavToChildWeatherTourItemPanel(currentItemViewHolder);
            } else {
                hideWeatherTourItemHolderNavPanel();
            }
            currentItemViewHolder.start();
            hideAdHolder();

            // The ad decision waits for the next layout pass of the item view. The listener
            // removes itself, so it fires only once.
            currentItemViewHolder.itemView.getViewTreeObserver()
                                          .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                                              @Override
                                              public void onGlobalLayout() {
                                                  currentItemViewHolder.itemView.getViewTreeObserver()
                                                                    .removeOnGlobalLayoutListener(this);

                                                  showOrHideAdForCurrentViewHolder(currentItemViewHolder);

                                              }
                                          });
            // true tells the background view the move was forward; the backward listener passes
            // false.
            setBackgroundImages(true);
        }
    };

    /**
     * Mirror of the forward listener, added by scrollWeatherTourBackward. The difference is that
     * the page found here is restarted from its beginning before it starts.
     */
    private final RecyclerView.OnScrollListener scrollWeatherTourBackwardPositionChangeListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            weatherTourPager.removeOnScrollListener(scrollWeatherTourBackwardPositionChangeListener);

            // Moving backward, the incoming page is the first visible one. From 3 to 2 this yields
            // 2.
            weatherTourPosition = weatherTourPagerLayoutManager.findFirstVisibleItemPosition();

            ALog.d.tagFmt(TAG,"scrollWeatherTourBackwardPositionChangeListener.onScrolled :: weatherTourPosition = %d", weatherTourPosition);
            trackWeatherTourMainSequenceTransition("backward");

            WeatherTourItemHolder currentItemViewHolder = getCurrentWeatherTourItemHolder();
            if (currentItemViewHolder.hasChild()) {
                showWeatherTourItemHolderNavToChildWeatherTourItemPanel(currentItemViewHolder);
            } else {
                hideWeatherTourItemHolderNavPanel();
            }

            // The page is rewound to its start before starting, so it does not resume from the
            // point where it was left.
            currentItemViewHolder.rewindToBeginning();
            currentItemViewHolder.start();
            hideAdHolder();

            currentItemViewHolder.itemView.getViewTreeObserver()
                                          .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                                              @Override
                                              public void onGlobalLayout() {
                                                  currentItemViewHolder.itemView.getViewTreeObserver()
                                                                    .removeOnGlobalLayoutListener(this);

                                                  showOrHideAdForCurrentViewHolder(currentItemViewHolder);
                                              }
                                          });
            setBackgroundImages(false);
        }
    };

    private final List<WeatherTourItem> newWeatherTourItems = new ArrayList<>();
    private final List<WeatherTourItem> weatherTourItems = new ArrayList<>();

    private WeatherTour weatherTour;
    /**
     * This Handler(Callback) is bound to the looper of the thread that builds the widget, so every
     * delayed step runs there. Unknown codes return false.
     */
    private final Handler uiThreadHandler = new Handler(msg -> {
        boolean handled = false;
        switch (msg.what) {
            case MSG_PROCESS_GESTURE:
                final Gesture gesture = (Gesture) msg.obj;
                gesture.perform(WxWeatherTourWidget.this);
                // Recorded after perform, so a long press only counts once its delayed gesture has
                // actually run.
                lastProcessedGesture = gesture;
                handled = true;
                break;
            case MSG_LETS_GO:
                setNextWeatherTourInitStage();
                performWeatherTourInitStage();
                handled = true;
                break;
            case MSG_FAILED_LOAD_DATA:
                // The timeout goes through the OUTRO branch with finishedEarly true. That branch
                // reports the finish and passes this exception to the delegate.
                initException = new WxWorksInitializationException("Data load timed out");
                ALog.e.tagMsg(this, initException);
                onWeatherTourItemFinished(WeatherTourItem.OUTRO, true);
                handled = true;
                break;
            case MSG_OUTRO_FINISHED:
                // A normal outro end clears any earlier timeout error, so the delegate gets null.
                initException = null;
                onWeatherTourItemFinished(WeatherTourItem.OUTRO, false);
                handled = true;
                break;
        }
        return handled;
    });

    /**
     * Relays the alert details view's expand and collapse to the current item. On collapse it
     * restores the close button that showAlertDetails faded out.
     */
    private final WeatherTourAlertDetailsView.AlertDetailsViewListener alertDetailsViewListener = new WeatherTourAlertDetailsView.AlertDetailsViewListener() {
        public void onDetailsExpanded() {
            getCurrentWeatherTourItemHolder().onAlertDetailsShown();
        }

        public void onDetailsCollapsed(int currentItemPosition) {
            getCurrentWeatherTourItemHolder().onAlertDetailsHidden(currentItemPosition);
            alertDetailsShown = false;
            showCloseWeatherTourButton();
        }

        public void onCloseButtonClicked() {
            alertDetailsView.hideDetails();
        }
    };

    /**
     * The current item holder sees each touch first; if it consumes the touch, no gesture is
     * detected. This listener always returns true, so the RecyclerView never scrolls from the
     * finger itself; only code-driven scrolls move pages.
     */
    private final View.OnTouchListener weatherTourPagerTouchListener = new View.OnTouchListener() {
        private final String tag = TAG + ".weatherTourPagerTouchListener";

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (getCurrentWeatherTourItemHolder().onTouchEvent(event)) {
                return true;
            }

            // After a performed long press, the lift is turned into a LongPressUpGesture instead
            // of reaching the detector. A lift within 200 ms of the long press goes to the
            // detector, because the press has not been performed yet.
            if (lastProcessedGesture instanceof LongPressGesture
                && event.getAction() == MotionEvent.ACTION_UP) {
                // Lifted finger after long press
                ALog.d.tagFmt(tag,"onTouch :: event = %s; processing end of long press", event);
                scheduleGestureProcessing(new LongPressUpGesture());
            } else {
                ALog.d.tagFmt(tag,"onTouch :: event = %s", event);
                gestureDetector.onTouchEvent(event);
            }
            return true;
        }
    };

    /**
     * While the intro shows, every touch is swallowed. While the outro shows, touches go to the
     * detector but are still consumed. Otherwise false lets the touch reach the views below.
     */
    private final OnTouchListener introOutroHolderOnTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isShowingIntro()) {
                // Suppress finish intro view by click or swipe
                return true;
            }

            if (isShowingOutro()) {
                // Suppress move to another weather tour's item on swipe
                // Handle outro hide on click
                gestureDetector.onTouchEvent(event);
                return true;
            }
            return false;
        }
    };

    /**
     * Created in a field initializer, which runs after the FrameLayout constructor, so
     * getContext() is already set. Each callback wraps the event in a Gesture and schedules it
     * rather than acting at once.
     */
    private final GestureDetectorCompat gestureDetector = new GestureDetectorCompat(getContext(), new GestureDetector.SimpleOnGestureListener() {
        private final String tag = TAG + ".gestureDetector";

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            ALog.d.tagFmt(tag,"onSingleTapConfirmed :: e = %s", e);
            scheduleGestureProcessing(new TapGesture((int) e.getX(), (int) e.getY()));
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (isShowingOutro()) {
                ALog.d.tagFmt(tag,"onLongPress :: e = %s; skipping, showing outro", e);
                return;
            }
            ALog.d.tagFmt(tag,"onLongPress :: e = %s", e);
            scheduleGestureProcessing(new LongPressGesture());
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            ALog.d.tagFmt(tag,"onScroll :: e1 = %s, e2 = %s, distanceX = %f, distanceY = %f", e1, e2, distanceX, distanceY);
            // Uses the total movement from the down event (e2 minus e1), not the per-callback
            // distance. A drag from x=500 to x=300 gives xChange -200, which swipes forward.
            scheduleGestureProcessing(new SwipeGesture(e2.getX() - e1.getX(), e2.getY() - e1.getY()));
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            ALog.d.tagFmt(tag,"onFling :: e1 = %s, e2 = %s, velocityX = %f, velocityY = %f", e1, e2, velocityX, velocityY);
            // Velocity is ignored: a fling becomes the same SwipeGesture as a scroll and replaces
            // any pending one.
            scheduleGestureProcessing(new SwipeGesture(e2.getX() - e1.getX(), e2.getY() - e1.getY()));
            return true;
        }
    });

    private final WeatherTourDataFetcher dataFetcher = new WeatherTourDataFetcher();
    private final WeatherTourPersonalizer personalizer = new WeatherTourPersonalizer();

    private WeatherTourInitStage initStage = WeatherTourInitStage.NONE;
    /**
     * Success only advances the chain while the stage is still LOADING_DATA, so a late completion
     * at any other stage is ignored. Either way the timeout message is removed first.
     */
    private final WeatherTourDataFetcher.OnFetchCompletedListener weatherTourDataFetchListener = new WeatherTourDataFetcher.OnFetchCompletedListener() {

        @Override
        public void onFetchCompleted(Throwable e) {
            ALog.d.tagFmt(TAG, "onFetchCompleted :: initStage = %s", initStage);
            uiThreadHandler.removeMessages(MSG_FAILED_LOAD_DATA);
            // A fetch error stops all traversal and reports the finish with that error straight
            // away; the outro is not shown.
            if (e != null) {
                ALog.e.tagMsg(TAG, "onFetchCompleted error", e);
                stopWeatherTourTraversing();
                notifyWeatherTourFinished(e);
            } else if (initStage == WeatherTourInitStage.LOADING_DATA) {
                setNextWeatherTourInitStage();
                performWeatherTourInitStage();
            }
        }
    };

    /**
     * The personalized tour is taken only while the stage is PERSONALIZING. The personalize call
     * made on state restore therefore rebuilds the personalizer's data without replacing the
     * restored weatherTour.
     */
    private final WeatherTourPersonalizer.OnPersonalizationCompletedListener personalizationCompletedListener = new WeatherTourPersonalizer.OnPersonalizationCompletedListener() {

        @Override
        public void onPersonalizationCompleted() {
            ALog.d.tagMsg(TAG,"onPersonalizationCompleted");
            if (initStage == WeatherTourInitStage.PERSONALIZING) {
                weatherTour = personalizer.getWeatherTour();
                setNextWeatherTourInitStage();
                performWeatherTourInitStage();
            }
        }
    };

    /**
     * A private bus instance, not the default one. The events tracker subscribes to it on attach
     * and unsubscribes on detach.
     */
    private final EventBus eventBus = EventBus.builder()
                                              .build();

    private final WeatherTourEventsTracker eventsTracker = new WeatherTourEventsTracker();

    private final boolean autoAdvanceWeatherTour;

    // Path of visited items, reported with the weather tour analytics
    private final StringBuilder tourPath;

    private static WxWeatherTourCategory[] getMonWedWeatherTour() {
        return MON_WED_WEATHER_TOUR;
    }

    private static WxWeatherTourCategory[] getThuSunWeatherTour() {
        return THU_SUN_WEATHER_TOUR;
    }

    /**
     * Chooses the category order from the default Calendar's day of week. All seven DAY_OF_WEEK
     * values are listed, so the default branch that returns every category is only a fallback.
     */
    private static WxWeatherTourCategory[] getWeatherTourForCurrentDay() {
        final WxWeatherTourCategory[] tourForDay;
        switch (Calendar.getInstance()
                        .get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
            case Calendar.TUESDAY:
            case Calendar.WEDNESDAY:
                // MON - WED
                tourForDay = getMonWedWeatherTour();
                break;
            case Calendar.THURSDAY:
            case Calendar.FRIDAY:
            case Calendar.SATURDAY:
            case Calendar.SUNDAY:
                // THU - SUN
                tourForDay = getThuSunWeatherTour();
                break;
            default:
                // All
                tourForDay = WxWeatherTourCategory.values();
                break;
        }
        return tourForDay;
    }

    /**
     * Each constructor sets the final fields first and then runs init. init inflates the layout
     * and wires both RecyclerViews, so all child views exist before the widget is attached.
     */
    public WxWeatherTourWidget(Context context) {
        super(context);
        autoAdvanceWeatherTour = false;
        tourPath = new StringBuilder();
        init(context, null);
    }

    public WxWeatherTourWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        autoAdvanceWeatherTour = false;
        tourPath = new StringBuilder();
        init(context, attrs);
    }

    public WxWeatherTourWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        autoAdvanceWeatherTour = false;
        tourPath = new StringBuilder();
        init(context, attrs);
    }

    private WxWeatherTourWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        autoAdvanceWeatherTour = false;
        tourPath = new StringBuilder();
        init(context, attrs);
    }

    /**
     * Set location which drives weather data filtering. <br />
     * Required.
     * <p/>
     * This method must be called before weather tour is refreshed via {@link #refresh()}.
     *
     * @param location Location which drives weather data filtering.
     * @see #refresh()
     */
    public void setLocation(WxLocation location) {
        ALog.d.tagFmt(TAG, "setLocation :: location = %s", location);

        this.location = location;
    }

    /**
     * @return Location which drives weather data filtering.
     */
    public WxLocation getLocation() {
        // Goes through WxPreconditions.checkNotNull. refresh, the NONE and PERSONALIZING stages
        // and ThisState all read the location here, so all of them depend on setLocation having
        // been called.
        WxPreconditions.checkNotNull(location, "location cannot be null");
        return location;
    }

    public void setUnits(WxUnit units) {
        ALog.d.tagFmt(TAG, "setUnits :: units = %s", units);

        this.units = units;
    }

    public WxUnit getUnits() {
        return units;
    }

    /**
     * Set language which drives weather data filtering.
     * Optional, {@link C#DEFAULT_LANGUAGE} by default.
     * {@link WxLanguage} contains list of supported languages.
     * <p/>
     * This method must be called before weather tour is refreshed via {@link #refresh()}.
     *
     * @param language Language which drives weather data filtering.
     * @see #refresh()
     */
    public void setLanguage(WxLanguage language) {
        ALog.d.tagFmt(TAG, "setLanguage :: language = %s", language);

        this.language = language;
    }

    public WxLanguage getLanguage() {
        return this.language;
    }

    /**
     * Set weather tour items.
     * List defines sequence of items and drives weather data filtering. <br />
     * Optional, if not set, weather tour set will be decided by current day: <br />
     * MON-WED: {@link #getMonWedWeatherTour()} <br/>
     * THU-SUN: {@link #getThuSunWeatherTour()} <br/>
     * <p/>
     * This method must be called before weather tour is refreshed via {@link #refresh()}.
     *
     * @param items Weather tour items.
     * @see #refresh()
     */
    private void setWeatherTourItems(WxWeatherTourCategory... items) {
        ALog.d.tagFmt(TAG, "setWeatherTourItems :: items = %s", Arrays.toString(items));

        // Fills only the pending list. The live list is replaced at the next refresh, and refresh
        // then clears the pending list.
        newWeatherTourItems.clear();
        for (WxWeatherTourCategory item : items) {
            newWeatherTourItems.add(item.item);
        }
    }

    /**
     * Converts the live items back to their categories, in tour order.
     */
    private List<WxWeatherTourCategory> getWeatherTourItems() {
        final List<WxWeatherTourCategory> weatherTour = new ArrayList<>();
        for (WeatherTourItem weatherTourItem : weatherTourItems) {
            weatherTour.add(WxWeatherTourCategory.valueOf(weatherTourItem));
        }
        return weatherTour;
    }

    /**
     * Reload all weather tour data. <br/>
     * <p/>
     * Initiates reloading of the all weather tour data
     * and performs weather tour data personalization.
     */
    public void refresh() {
        ALog.d.tagMsg(TAG, "refresh");

        // Stopping first removes the old run's scroll listeners, queued messages and animations,
        // so none of them act on the new tour.
        stopWeatherTourTraversing();

        // A list passed to setWeatherTourItems applies to one refresh only. The pending list is
        // cleared below, so the next refresh without a new list falls back to the day-based order.
        if (newWeatherTourItems.isEmpty()) {
            setWeatherTourItems(getWeatherTourForCurrentDay());
        }
        weatherTourItems.clear();
        weatherTourItems.addAll(newWeatherTourItems);
        newWeatherTourItems.clear();

        weatherTourClosed = false;
        weatherTourPosition = 0;
        // The analytics path starts again with the new tour.
        tourPath.setLength(0);

        // The fetcher is given the new items and settings before the stage is reset and loading
        // starts.
        dataFetcher.initialize(weatherTourItems, getLocation(), language, units);

        // Resetting to NONE and running the stage shows a fresh intro, then immediately starts
        // LOADING_DATA.
        initStage = WeatherTourInitStage.NONE;

        performWeatherTourInitStage();
    }

    private Delegate delegate;

    public void setDelegate(Delegate delegate) {
        ALog.d.tagFmt(TAG, "setDelegate :: delegate = %s", delegate);

        this.delegate = delegate;
    }

    /**
     * Always returns false, so every branch that checks it takes the path that does not
     * auto-advance.
     */
    boolean isAutoAdvanceWeatherTour() {
        return false;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Listeners and the tracker are registered here and removed in onDetachedFromWindow, so
        // callbacks reach the widget only while it is attached.
        eventsTracker.startTracking(eventBus);

        weatherTourPager.setOnTouchListener(weatherTourPagerTouchListener);
        introOutroHolder.setOnTouchListener(introOutroHolderOnTouchListener);
        closeWeatherTourBtn.setOnClickListener(closeWeatherTourOnClickListener);

        dataFetcher.addOnFetchCompletedListener(weatherTourDataFetchListener);
        personalizer.addOnPersonalizationCompletedListener(personalizationCompletedListener);

        // Re-runs whatever stage is current. At NONE this shows the intro and starts loading;
        // after a restore at LETS_GO it rebinds the pages and schedules the next step; at READY it
        // repeats the INTRO-finished step.
        performWeatherTourInitStage();

        analyticViewPresented = AnalyticViewPresented.create(this, "Tour")
                                                     .start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        analyticViewPresented.stop();
        eventsTracker.stopTracking(eventBus);

        // Detaching stops the current item and cancels queued gestures, the lets-go step, the
        // outro timer, the load timeout and animations. The initStage reached is kept for the next
        // attach.
        stopWeatherTourTraversing();

        dataFetcher.removeOnFetchCompletedListener(weatherTourDataFetchListener);
        personalizer.removeOnPersonalizationCompletedListener(personalizationCompletedListener);
        // The nav arrow listener is set again by the nav panel methods, so clearing it here only
        // drops the reference to this widget.
        weatherTourItemHolderNavArrow.setOnClickListener(null);
        weatherTourPager.setOnTouchListener(null);
        introOutroHolder.setOnTouchListener(null);
        closeWeatherTourBtn.setOnClickListener(null);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // The widget's own fields are saved in a ThisState, next to the FrameLayout state, inside
        // one State parcel.
        return new State(new ThisState(this), super.onSaveInstanceState());
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast expects the State produced by onSaveInstanceState above.
        final State aState = (State) state;
        super.onRestoreInstanceState(aState.superState);
        final ThisState thisState = aState.thisState;
        ALog.d.tagFmt(TAG, "onRestoreInstanceState :: thisState = %s", thisState);

        language = thisState.language;
        units = thisState.units;
        location = thisState.location;
        newWeatherTourItems.clear();
        newWeatherTourItems.addAll(thisState.newWeatherTourItems);
        weatherTourItems.clear();
        weatherTourItems.addAll(thisState.weatherTourItems);
        weatherTour = thisState.weatherTour;
        weatherTourPosition = thisState.weatherTourPosition;
        weatherTourClosed = thisState.weatherTourClosed;
        initStage = thisState.initStage;
        dataFetcher.onRestoreInstanceState(thisState.weatherTourDataFetcherState);
        eventsTracker.onRestoreInstanceState(thisState.eventsTrackerState);

        // weatherTour is non-null only once personalization has run. Only then are the weather
        // events rebuilt from the restored fetcher data.
        if (weatherTour != null) {
            // The weather events are not saved: they are made again from the restored data.
            personalizer.personalize(getContext(), weatherTourItems, location, language, units, dataFetcher);
        }
        // Moves the pager to the restored page before any item holder is asked for.
        weatherTourPager.scrollToPosition(weatherTourPosition);
        // The pages are laid out only after attaching, so a started tour goes on from LETS_GO,
        // which waits for them before the item at the restored position starts.
        if (initStage == WeatherTourInitStage.READY) {
            initStage = WeatherTourInitStage.LETS_GO;
            // The load timer restarts, so InitializationTime after a restore measures from the
            // restore to LETS_GO.
            analyticDataLoadStartMilli = System.currentTimeMillis();
        }
    }

    /**
     * Each lifecycle callback is forwarded through dispatchLifecycleEvent to the page at the
     * current position.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreateLifecycleEvent() {
        dispatchLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStartLifecycleEvent() {
        dispatchLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResumeLifecycleEvent() {
        dispatchLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPauseLifecycleEvent() {
        dispatchLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStopLifecycleEvent() {
        dispatchLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroyLifecycleEvent() {
        dispatchLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    /**
     * Uses the nullable RecyclerView lookup, so an event that arrives while the current page is
     * not bound is dropped instead of throwing.
     */
    private void dispatchLifecycleEvent(Lifecycle.Event event) {
        final WeatherTourItemHolder weatherTourItemHolder = (WeatherTourItemHolder) weatherTourPager.findViewHolderForAdapterPosition(weatherTourPosition);
        if (weatherTourItemHolder != null) {
            weatherTourItemHolder.onLifecycleEvent(event);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        ALog.d.tagFmt(TAG, "onLayout :: changed = %b, left = %d, top = %d, right = %d, bottom = %d",changed, left, top, right, bottom);
        super.onLayout(changed, left, top, right, bottom);

        // Progress widths depend on the widget width, so they are recomputed only when the bounds
        // change.
        if (changed) {
            updateWeatherTourItemProgressBarDimens();
        }
    }

    int getWeatherTourItemProgressIndicatorWidth() {
        return weatherTourItemProgressIndicatorWidth;
    }

    /**
     * Unchecked cast to the caller's holder type. requireNonNull throws NullPointerException when
     * no holder is bound at the position, for example before the first layout or for an off-screen
     * row.
     */
    @SuppressWarnings("unchecked")
    private static <E extends RecyclerView.ViewHolder> E findViewHolderForAdapterPosition(RecyclerView recyclerView, int position) {
        return (E) Objects.requireNonNull(recyclerView.findViewHolderForAdapterPosition(position));
    }

    ProgressBar getWeatherTourItemProgressBar(int position) {
        ALog.d.tagFmt(TAG,"getWeatherTourItemProgressBar :: position = %d", position);
        // The progress row at this position must be bound, or the lookup throws.
        final WeatherTourItemProgressViewHolder holder = findViewHolderForAdapterPosition(weatherTourProgress, position);
        return holder.progressBar;
    }

    ProgressBar getWeatherTourItemChildProgressBar(int position) {
        ALog.d.tagFmt(TAG,"getWeatherTourItemChildProgressBar :: position = %d", position);
        final WeatherTourItemProgressViewHolder holder = findViewHolderForAdapterPosition(weatherTourProgress, position);
        return holder.childProgressBar;
    }

    WeatherTourItem getWeatherTourItem(int position) {
        ALog.d.tagFmt(TAG,"getWeatherTourItem :: position = %d", position);
        // weatherTour must already be set; before personalization this dereferences null.
        return weatherTour.getItemAt(position);
    }

    int getWeatherTourSize() {
        // 0 while no tour is personalized, so callers see an empty tour instead of a null
        // dereference.
        return weatherTour == null ? 0 : weatherTour.size();
    }

    WxWeatherEvent.WxWeatherEvents getWeatherEvents() {
        return personalizer.getWeatherEvents();
    }

    WeatherTourItemHolder.State getWeatherTourItemHolderState(int position) {
        WeatherTourItemHolder.State state = weatherTour.getItemStateAt(position);
        ALog.d.tagFmt(TAG,"getWeatherTourItemHolderState :: position = %s, state = %s", position, state);
        return state;
    }

    WeatherTourItemHolder.State getCurrentWeatherTourItemHolderState() {
        // State of the page at weatherTourPosition, taken from weatherTour rather than from a
        // holder.
        WeatherTourItemHolder.State state = getWeatherTourItemHolderState(weatherTourPosition);
        ALog.d.tagFmt(TAG,"getCurrentWeatherTourItemHolderState :: weatherTourPosition = %s, state = %s", weatherTourPosition,state);
        return state;
    }

    private WeatherTourItemHolder getCurrentWeatherTourItemHolder() {
        ALog.d.tagFmt(TAG,"getCurrentWeatherTourItemHolder :: weatherTourPosition = %d", weatherTourPosition);
        return getWeatherTourItemHolder(weatherTourPosition);
    }

    private WeatherTourItemHolder getWeatherTourItemHolder(int position) {
        ALog.d.tagFmt(TAG,"getWeatherTourItemHolder :: position = %d", position);
        return findViewHolderForAdapterPosition(weatherTourPager, position);
    }

    void onWeatherTourItemViewAttachedToWindow(WeatherTourItemHolder viewHolder) {
        ALog.d.tagFmt(TAG,"onWeatherTourItemViewAttachedToWindow[%s] :: viewHolder = %s, weatherTourClosed = %b, weatherTourPosition = %d",
                    viewHolder.getItem(), viewHolder, weatherTourClosed, weatherTourPosition);

    }

    /**
     * Central handler for finished items. OUTRO ends the tour. INTRO starts the first page, or
     * goes straight to the outro when the tour is empty. For any other item, an early finish
     * reports the end only after the close button was used. A normal finish on a main page
     * advances; when advancing fails on the last page, the outro appears. A normal finish on a
     * child page returns to its main page.
     */
    void onWeatherTourItemFinished(WeatherTourItem item, boolean finishedEarly) {
        ALog.d.tagFmt(TAG,"onWeatherTourItemFinished :: item = %s, finishedEarly = %b, weatherTourClosed = %b", item, finishedEarly, weatherTourClosed);

        if (WeatherTourItem.OUTRO == item) {
            // initException is non-null only when the load timeout led here, and that exception is
            // what the delegate receives.
            notifyWeatherTourFinished(initException);
            return;
        }

        if (WeatherTourItem.INTRO == item) {
            notifyWeatherTourStarted();

            if (weatherTour.isEmpty()) {
                // Show outro if no other items
                showOutro();
            } else {
                // At this point weatherTourPosition is 0 after refresh, or the restored page, and
                // its holder must be bound.
                final WeatherTourItemHolder viewHolder = getCurrentWeatherTourItemHolder();
                // Initialize ad holder

                weatherTourAd.show(viewHolder.getItem().adType());

                // null means no direction, as opposed to true for forward and false for backward
                // scrolls.
                setBackgroundImages(null);
                viewHolder.start();

                // The first page's start is recorded as a forward entry; the second argument is
                // whether the child is showing.
                eventBus.post(new 	WeatherTourEventsTracker.WeatherTourItemStartedEvent(weatherTour.getItemAt(weatherTourPosition),
																			viewHolder.isShowingChild(),
																			"forward"));
            }
            return;
        }

        if (finishedEarly) {
            if (weatherTourClosed) {
                notifyWeatherTourFinished(null);
            }
        } else {
            final WeatherTourItemHolder viewHolder = getCurrentWeatherTourItemHolder();
            // Example: with 6 items, a main page at position 5 finishing normally cannot scroll to
            // 6, so the outro is shown.
            if (viewHolder.isShowingMain()) {
                if (!scrollWeatherTourForward()) {
                    showOutro();
                }
            } else {
                // A child page that finishes returns to its main page. The return animation's end
                // handler shows the main page and does not advance.
                swipeWeatherTourToMainItem();
            }
        }
    }

    /**
     * Handler for transition.
     * Used for analytics.
     * @param currentItemEnterDirection direction in which we should assume current weather tour item had focus
     * */
    private void trackWeatherTourMainSequenceTransition(String currentItemEnterDirection) {
        // The page the user came from. Entering position 3 forward compares with 2; entering 3
        // backward compares with 4.
        int adjacentPosition =
                "forward".equals(currentItemEnterDirection)
                        ? weatherTourPosition - 1 : weatherTourPosition + 1; // detect previous item
        WeatherTourItem prevItem = null;
        // At the ends the neighbor is out of range and stays null. equals(null) is then false, so
        // the transition is still tracked.
        if(adjacentPosition >= 0 && adjacentPosition < weatherTour.size())
            prevItem = weatherTour.getItemAt(adjacentPosition);

        final WeatherTourItem newItem = weatherTour.getItemAt(weatherTourPosition);
        ALog.d.tagFmt(TAG,"trackWeatherTourMainSequenceTransition :: currentItemEnterDirection = %s, prevItem = %s, currentWeatherTourItem = %s",currentItemEnterDirection, prevItem, newItem);

        // Two equal items next to each other count as one stretch, so nothing is posted.
        if (newItem.equals(prevItem)) {
            return;
        }
        // The finished event is posted before notifyWeatherTourItemFinishedInfo reads the item
        // info from the tracker, then the new item's start is posted.
        eventBus.post(new WeatherTourEventsTracker.WeatherTourItemFinishedEvent(currentItemEnterDirection));
        notifyWeatherTourItemFinishedInfo(false);
        eventBus.post(new WeatherTourEventsTracker.WeatherTourItemStartedEvent(  newItem,
					false,
					currentItemEnterDirection));

    }

    /**
     * Loads the page's background and a blurred variant named with the suffix "_blur", then has
     * the background view cut out the pager regions marked with the "mask" tag.
     */
    private void setBackgroundImages(Boolean isForward) {
        final String weatherTourItemBackground = weatherTour.getItemBackgroundAt(weatherTourPosition);
        final BitmapDrawable bitmapDrawable = Utils.getBitmapDrawable(getContext(), language, weatherTourItemBackground);
        final String weatherTourItemBackgroundBlur = weatherTourItemBackground + "_blur";
        final BitmapDrawable bitmapDrawableBlur = Utils.getBitmapDrawable(getContext(), language, weatherTourItemBackgroundBlur);
        backgroundView.setWeatherTourBackground(bitmapDrawable, bitmapDrawableBlur,isForward);
        backgroundView.setCutViewRegions(weatherTourPager, "mask");
    }



    /**
     * Returns false on the last page without adding a listener. With 6 items at position 5, the
     * next position 6 is not below size. Otherwise the listener is added before the scroll so its
     * first onScrolled is caught; weatherTourPosition is updated there, not here.
     */
    private boolean scrollWeatherTourForward() {
        final int nextWeatherTourPosition = weatherTourPosition + 1;
        if (weatherTour.size() <= nextWeatherTourPosition) {
            ALog.d.tagFmt(TAG,"scrollWeatherTourForward :: cannot scroll further, showing last item");
            return false;
        }
        ALog.d.tagFmt(TAG ,"scrollWeatherTourForward :: weatherTourPosition = %d, nextPosition = %d", weatherTourPosition, nextWeatherTourPosition);
        weatherTourPager.addOnScrollListener(scrollWeatherTourForwardPositionChangeListener);
        weatherTourPager.smoothScrollToPosition(nextWeatherTourPosition);
        return true;
    }

    /**
     * Returns false on the first page; otherwise it starts a smooth scroll whose listener updates
     * the position.
     */
    private boolean scrollWeatherTourBackward() {
        final int nextWeatherTourPosition = weatherTourPosition - 1;
        if (nextWeatherTourPosition < 0) {
            ALog.d.tagFmt(TAG,"scrollWeatherTourBackward :: cannot scroll backwards, showing first item");
            return false;
        }
        ALog.d.tagFmt(TAG ,"scrollWeatherTourBackward :: weatherTourPosition = %d, nextPosition = %d", weatherTourPosition,nextWeatherTourPosition);
        weatherTourPager.addOnScrollListener(scrollWeatherTourBackwardPositionChangeListener);
        weatherTourPager.smoothScrollToPosition(nextWeatherTourPosition);
        return true;
    }


    private void notifyWeatherTourStarted() {
        ALog.d.tagFmt(TAG ,"notifyWeatherTourStarted :: delegate = %s", delegate);
        // Posts the tour's expected duration so the tracker can compare it with the elapsed time.
        eventBus.post(new WeatherTourEventsTracker.WeatherTourStartedEvent(weatherTour.getExpectedDurationMillis()));

        if (delegate != null) {
            delegate.onWeatherTourStarted(this);
        }
    }

    private void notifyWeatherTourItemFinishedInfo(boolean isChild) {
        // Reads the tracker's info for the item that just ended. isChild selects the child page's
        // record.
        WeatherTourEventsTracker.ItemInfo itemInfo = eventsTracker.getItemInfo(isChild);
        ALog.d.tagFmt(TAG ,"notifyWeatherTourItemFinishedInfo :: delegate = %s, child = %b, itemInfo = %s", delegate, isChild, itemInfo);
        if (delegate != null) {
            delegate.onWeatherTourItemFinishedInfo(itemInfo.itemName, itemInfo.enterDirection,
                   itemInfo.exitDirection,itemInfo.expectedViewTimeMillis ,itemInfo.elapsedViewTimeMillis);
        }
			// Each visit adds "|F:" or "|B:", the item name and whole seconds viewed. 4999 ms adds
			// ":4", so one forward visit reads "|F:" + name + ":4".
			tourPath.append("forward".equals(itemInfo.enterDirection) ? "|F:" : "|B:");
			tourPath.append(itemInfo.itemName);
			tourPath.append(String.format(Locale.US, ":%d", itemInfo.elapsedViewTimeMillis / 1000L));
    }



    private void notifyWeatherTourFinishedInfo() {
        final WeatherTourEventsTracker.WeatherTourInfo weatherTourInfo = eventsTracker.getWeatherTourInfo();
        ALog.d.tagFmt(TAG ,"notifyWeatherTourFinishedInfo :: delegate = %s, weatherTourInfo = %s", delegate, weatherTourInfo);
        if (delegate != null) {
            delegate.onWeatherTourFinishedInfo(weatherTourInfo.expectedTimeMillis, weatherTourInfo.elapsedTimeMillis);
        }
			// Analytic values are strings. Times are truncated to seconds, Events is 0 when there
			// are no weather events, and underscores are removed from Path, so "|F:A_B:3" is sent
			// as "|F:AB:3".
			Map<String, String> map = new HashMap<>();
        map.put("TimeSpent", String.valueOf(weatherTourInfo.elapsedTimeMillis / 1000L));
        map.put("InitializationTime", String.valueOf(analyticDataLoadMilli / 1000L));
        map.put("Events", String.valueOf(getWeatherEvents() != null ? getWeatherEvents().size() : 0));
        map.put("TappableEvents", String.valueOf(weatherTourInfo.weatherEventsShownCount));
        map.put("TappedEvents", String.valueOf(weatherTourInfo.weatherEventsTappedCount));
        map.put("Path", tourPath.toString().replaceAll("_", ""));
			ALog.d.tagFmt(TAG,"notifyWeatherTourFinishedInfo :: notifyWeatherTourFinishedInfo = %s", map);
        WxWorks.getInstance().postAnalyticEvent(new AnalyticEvent(AnalyticEvent.EventType.WeatherTour, map));
    }



    /**
     * The tracker is told first, then the delegate gets the error (null for a normal end or a
     * close), then the analytic summary is posted.
     */
    private void notifyWeatherTourFinished(Throwable e) {
        ALog.d.tagFmt(TAG ,"notifyWeatherTourFinished :: delegate = %s", delegate);
        eventBus.post(new WeatherTourEventsTracker.WeatherTourFinishedEvent());
        if (delegate != null) {
            delegate.onWeatherTourFinished(this, e);
        }
        notifyWeatherTourFinishedInfo();
    }


    private boolean isAlertDetailsShown() {
        return alertDetailsShown;
    }

    void showAlertDetails(List<AlertInfo> alertList, int currentAlertIndex, int currentItemPosition) {
        ALog.d.tagMsg(TAG,"showAlertDetails :: current alert index = %s :: alert list = %s", alertList, currentAlertIndex);

        // The close button is faded out while details show; the collapse callback fades it back
        // in.
        hideCloseWeatherTourButton();

        alertDetailsShown = true;
        alertDetailsView.setItems(alertList);
        alertDetailsView.setSelectedAlert(currentAlertIndex);
        alertDetailsView.showDetails(currentItemPosition);
    }

    void onWeatherEventCalloutShown(RectF calloutBounds) {
        ALog.d.tagFmt(TAG ,"onWeatherEventCalloutShown :: calloutBounds = %s", calloutBounds);
        // Compares the callout bounds with the ad holder's bounds, which are relative to the
        // holder's parent. An overlap hides the ad so the callout stays visible.
        if(calloutBounds.intersects(weatherTourAdHolder.getLeft(),
                                   weatherTourAdHolder.getTop(),
                                   weatherTourAdHolder.getRight(),
                                   weatherTourAdHolder.getBottom())) {
				hideAdHolder();
        }
        eventBus.post(new WeatherTourEventsTracker.WeatherTourWeatherEventCalloutShownEvent(getCurrentWeatherTourItemHolder().getItem()));
    }

    void onWeatherEventCalloutHidden() {
        ALog.d.tagFmt(TAG, "onWeatherEventCalloutHidden");
        // With the callout gone, the normal ad rules for the current page apply again.
        showOrHideAdForCurrentViewHolder(getCurrentWeatherTourItemHolder());
    }

    void onWeatherEventsHighlighted() {
        WeatherTourItemHolder itemHolder = getCurrentWeatherTourItemHolder();
        eventBus.post(new WeatherTourEventsTracker.WeatherTourWeatherEventsHighlightedEvent(itemHolder.getItem(), itemHolder.getNumberOfHighlightedWeatherEvents()));
    }


    private void init(Context context, AttributeSet attrs) {
        ALog.d.tagFmt(TAG,"init :: context = %s, attrs = %s", context,attrs);

        // Inflated without attaching and then added, so the layout root becomes this FrameLayout's
        // only child before the ids are looked up.
        final View rootView = LayoutInflater.from(context)
                                            .inflate(R.layout.weather_tour_widget, this, false);
        addView(rootView);

        backgroundView = findViewById(R.id.weather_tour_background);
        alertDetailsView = findViewById(R.id.weather_tour_alert_bar_details);
        // The listener is set here, once, rather than on attach, because the details view belongs
        // to this widget.
        alertDetailsView.setListener(alertDetailsViewListener);

        introOutroHolder = findViewById(R.id.weather_tour_intro_outro_holder);

        weatherTourPager = findViewById(R.id.weather_tour_pager);
        weatherTourProgress = findViewById(R.id.weather_tour_progress);

        closeWeatherTourBtn = findViewById(R.id.close_weather_tour_btn);

        weatherTourItemHolderNavPanel = findViewById(R.id.weather_tour_item_holder_nav_panel);
        weatherTourItemHolderNavArrow = findViewById(R.id.weather_tour_item_holder_nav_arrow);
        weatherTourItemHolderNavDestination = findViewById(R.id.weather_tour_item_holder_nav_panel_destination);

        weatherTourAdHolder = findViewById(R.id.weather_tour_ad_holder);
        weatherTourAd = findViewById(R.id.weather_tour_ad);

        // Posted once per construction, before any tour is loaded.
        WxWorks.getInstance()
               .postAnalyticEvent(new AnalyticEvent(AnalyticEvent.EventType.WidgetCreated, "Tour"));
        initWeatherTourPager();
    }

    private void initWeatherTourPager() {
        ALog.d.tagMsg(TAG, "initWeatherTourPager");
        // Both lists lay out horizontally in normal order, so adapter position 0 is the leftmost
        // page and row.
        weatherTourPagerLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        weatherTourPager.setLayoutManager(weatherTourPagerLayoutManager);
        weatherTourAdapter = new WeatherTourAdapter(WxWeatherTourWidget.this);
        weatherTourPager.setAdapter(weatherTourAdapter);

        weatherTourProgressLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        weatherTourProgress.setLayoutManager(weatherTourProgressLayoutManager);
        weatherTourProgressAdapter = new WeatherTourProgressAdapter(WxWeatherTourWidget.this);
        weatherTourProgress.setAdapter(weatherTourProgressAdapter);

        // Every progress row gets a right gap equal to the separation dimension.
        // updateWeatherTourItemProgressBarDimens subtracts one such gap per item.
        weatherTourProgress.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.set(0, 0, getResources().getDimensionPixelSize(R.dimen.weather_tour_item_progress_separation), 0);
            }
        });
    }

    private void updateWeatherTourPager() {
        ALog.d.tagFmt(TAG,"updateWeatherTourPager :: weatherTourProgressAdapter = %s, weatherTourAdapter = %s",
                    weatherTourProgressAdapter, weatherTourAdapter);

        // Widths are computed before the adapters rebind, so rows bound afterwards can read the
        // new width.
        updateWeatherTourItemProgressBarDimens();

        if (weatherTourProgressAdapter != null) {
            weatherTourProgressAdapter.notifyDataSetChanged();
        }
        if (weatherTourAdapter != null) {
            weatherTourAdapter.notifyDataSetChanged();
        }
    }

    private void updateWeatherTourItemProgressBarDimens() {
        // Returning early on a null or empty tour also avoids dividing by a zero size below.
        if (weatherTour == null || weatherTour.isEmpty()) {
            ALog.d.tagMsg(TAG,"updateWeatherTourItemProgressBarDimens :: weather tour items are not set");
            return;
        }

        ALog.d.tagMsg(TAG, "updateWeatherTourItemProgressBarDimens");

        final ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) weatherTourProgress.getLayoutParams();
        final int weatherTourItemProgressIndicatorWidthTotal = weatherTour.size() * getResources().getDimensionPixelSize(R.dimen.weather_tour_item_progress_separation);
        // Available width divided by item count, after paddings, margins and one gap per item.
        // Example: width 1080, no paddings or margins, 6 items, gap 8 gives (1080 - 48) / 6 = 172.
        weatherTourItemProgressIndicatorWidth = (getWidth() - getPaddingStart() - getPaddingEnd()
                                         - weatherTourProgress.getPaddingStart() - weatherTourProgress.getPaddingEnd()
                                         - lp.getMarginStart() - lp.getMarginEnd()
                                         - weatherTourItemProgressIndicatorWidthTotal)
                                        / weatherTour.size();

        for (int i = 0; i < weatherTour.size(); ++i) {
            WeatherTourItemProgressViewHolder itemProgressViewHolder = (WeatherTourItemProgressViewHolder) weatherTourProgress.findViewHolderForAdapterPosition(i);
            // Rows not bound yet are skipped here.
            if (itemProgressViewHolder != null) {
                itemProgressViewHolder.setProgressBarWidth(weatherTourItemProgressIndicatorWidth);
            }
        }
    }


    /**
     * Halts all pending movement: scroll listeners, the current page, queued gestures, animations,
     * the outro timer, the lets-go step and the load timeout. It does not reset initStage or
     * cancel a fetch or personalization in progress.
     */
    private void stopWeatherTourTraversing() {
        ALog.d.tagMsg(TAG, "stopWeatherTourTraversing");

        weatherTourPager.removeOnScrollListener(scrollWeatherTourForwardPositionChangeListener);
        weatherTourPager.removeOnScrollListener(scrollWeatherTourBackwardPositionChangeListener);

        final WeatherTourItemHolder weatherTourItemHolder = (WeatherTourItemHolder) weatherTourPager.findViewHolderForAdapterPosition(weatherTourPosition);
        if (weatherTourItemHolder != null) {
            weatherTourItemHolder.stop();
        }

        cancelGestureProcessing();

        cancelRunningAnimations();

        cancelHidingOutro();
        cancelLetsGo();
        uiThreadHandler.removeMessages(MSG_FAILED_LOAD_DATA);
    }

    private void cancelRunningAnimations() {
        ALog.d.tagFmt(TAG,"cancelRunningAnimations :: introAnimator = %s, outroAnimator = %s, progressBarAnimator = %s",
                introAnimator, outroAnimator, progressBarAnimator);
        // Canceling an Animator also delivers onAnimationEnd. The intro listener therefore still
        // clears the holder and advances the stage, but its canceled flag stops it from running
        // the next stage.
        if (introAnimator != null) {
            introAnimator.cancel();
            introAnimator = null;
        }
        if (outroAnimator != null) {
            outroAnimator.cancel();
            outroAnimator = null;
        }
        if (progressBarAnimator != null) {
            progressBarAnimator.cancel();
            progressBarAnimator = null;
        }
    }

    /**
     * Only the newest gesture within the delay survives, because any queued one is removed first.
     * Scheduling a gesture also clears weatherTourClosed.
     */
    private void scheduleGestureProcessing(Gesture gesture) {
        cancelGestureProcessing();
        ALog.d.tagFmt(TAG,"scheduleGestureProcessing :: gesture = %s", gesture);
        weatherTourClosed = false;
        final Message msg = Message.obtain();
        msg.what = MSG_PROCESS_GESTURE;
        msg.obj = gesture;
        uiThreadHandler.sendMessageDelayed(msg, MSG_PROCESS_GESTURE_DELAY_MILLIS);
    }

    private void cancelGestureProcessing() {
        ALog.d.tagMsg(TAG,"cancelGestureProcessing");
        uiThreadHandler.removeMessages(MSG_PROCESS_GESTURE);
    }

    private void swipeWeatherTourForward() {
        ALog.d.tagMsg(TAG,"swipeWeatherTourForward");
        if (alertDetailsShown) {
            ALog.d.tagMsg(TAG,"swipeWeatherTourForward :: skip swipe forward because of alert details container is shown");
            return;
        }

        // On the outro, a forward swipe or a right-edge tap ends the tour at once instead of
        // waiting for the outro timer.
        if (isShowingOutro()) {
            ALog.d.tagMsg(TAG, "swipeWeatherTourForward :: showing outro");
            cancelHidingOutro();
            notifyWeatherTourFinished(null);
            return;
        }

        final WeatherTourItemHolder weatherTourItemHolder = getCurrentWeatherTourItemHolder();
        if (weatherTourItemHolder.isShowingChild()) {
            ALog.d.tagMsg(TAG, "swipeWeatherTourForward :: skipping, showing child item at the moment");
            return;
        }

        // The page is stopped and rewound to its end before leaving, so it has a defined end state
        // if it is shown again.
        weatherTourItemHolder.stop();
        weatherTourItemHolder.rewindToEnd();

        // On the last page the item is reported finished normally. onWeatherTourItemFinished then
        // fails to scroll as well and shows the outro.
        if (!scrollWeatherTourForward()) {
            if (isAutoAdvanceWeatherTour()) {
                weatherTourItemHolder.start();
            } else {
                onWeatherTourItemFinished(weatherTourItemHolder.getItem(), false);
            }
        }
    }

    private void swipeWeatherTourBackward() {
        ALog.d.tagMsg(TAG,"swipeWeatherTourBackward");
        if (alertDetailsShown) {
            ALog.d.tagMsg(TAG,"swipeWeatherTourBackward :: skip swipe backward because of alert details container is shown");
            return;
        }

        final WeatherTourItemHolder weatherTourItemHolder = getCurrentWeatherTourItemHolder();
        if (weatherTourItemHolder.isShowingChild()) {
            ALog.d.tagMsg(TAG,"swipeWeatherTourBackward :: skipping, showing child item at the moment");
            return;
        }

        weatherTourItemHolder.stop();
        // The page is reset to its start; in the outro case it is then rewound to the end.
        weatherTourItemHolder.rewindToBeginning();

        // Going back from the outro keeps the last page and fades the outro out instead of
        // scrolling.
        if (isShowingOutro()) {
            ALog.d.tagMsg(TAG,"swipeWeatherTourBackward :: hiding outro");

            if (!isAutoAdvanceWeatherTour()) {
                weatherTourItemHolder.rewindToEnd();
            }

            // Cancelling the fade-in sets its canceled flag, so it does not schedule the outro
            // timer.
            if (outroAnimator != null) {
                outroAnimator.cancel();
                outroAnimator = null;
            }

            cancelHidingOutro();

            final WeatherTourOutroView outroView = getOutroView();
            if (outroView == null) {
                ALog.d.tagMsg(TAG,"swipeWeatherTourBackward :: outro view is null, nothing to hide");
                weatherTourItemHolder.start();
                return;
            }

            // Fades from fully visible to transparent over 2 s. On end the holder is emptied,
            // which makes isShowingOutro false, and the last page starts again.
            outroAnimator = ObjectAnimator.ofFloat(outroView, View.ALPHA, 1.f, 0.f);
            outroAnimator.setDuration(INTRO_OUTRO_TRANSITION_DURATION_MILLIS);
            outroAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animator) {
                    // Ignore
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    introOutroHolder.removeAllViews();
                    weatherTourItemHolder.start();

                    outroAnimator = null;
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                    // Ignore
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                    // Ignore
                }
            });
            outroAnimator.start();
        } else if (!scrollWeatherTourBackward()) {
            weatherTourItemHolder.start();
        }
    }

    /**
     * Switches the current page to its child with a 700 ms progress transition. Every row's main
     * bar dims to the inactive alpha, and the current row's child bar becomes visible and fades
     * in. When the transition ends, the child is shown and the nav panel points back to the main
     * page.
     */
    private void swipeWeatherTourToChildItem() {

        if (isShowingOutro()) {
            ALog.d.tagMsg(TAG,"swipeWeatherTourToChildItem :: skipping, showing outro");
            return;
        }

        final WeatherTourItemHolder weatherTourItemHolder = getCurrentWeatherTourItemHolder();
        if (!weatherTourItemHolder.hasChild()) {
            ALog.d.tagMsg(TAG,"swipeWeatherTourToChildItem :: skipping, item does not have child item to show");
            return;
        }

        if (weatherTourItemHolder.isShowingChild()) {
            ALog.d.tagMsg(TAG,"swipeWeatherTourToChildItem :: skipping, showing child already");
            return;
        }

        ALog.d.tagMsg(TAG,"swipeWeatherTourToChildItem");

        if (progressBarAnimator != null) {
            progressBarAnimator.cancel();
            progressBarAnimator = null;
        }

        final List<Animator> animatorList = new ArrayList<>(2);
        for (int i = 0; i < weatherTour.size(); ++i) {
            // Every progress row must be bound here, or the lookup throws.
            final WeatherTourItemProgressViewHolder progressViewHolder = findViewHolderForAdapterPosition(weatherTourProgress, i);
            animatorList.add(ObjectAnimator.ofFloat(
                                   progressViewHolder.progressBar, View.ALPHA, 1.f, INACTIVE_ITEM_PROGRESS_BAR_ALPHA));
            if (i == weatherTourPosition) {
                final Animator alphaFadeInAnimator = ObjectAnimator.ofFloat(progressViewHolder.childProgressBar, View.ALPHA, 0.f, 1.f);
                animatorList.add(alphaFadeInAnimator);

                // Show child progress bar
                alphaFadeInAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        progressViewHolder.childProgressBar.setVisibility(View.VISIBLE);
                    }                                   @Override
                    public void onAnimationEnd(Animator animator) {
                        // Ignore
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        // Ignore
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                        // Ignore
                    }
                });
            }
        }

        // setDuration on the set applies the 700 ms to every animator in it.
        progressBarAnimator = new AnimatorSet();
        progressBarAnimator.setDuration(SHOW_HIDE_CHILD_PROGRESS_ANIMATION_DURATION_MILLIS);
        progressBarAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                // Ignore
            }

            @Override
            public void onAnimationEnd(Animator animator) {
						// The child's start is posted as a forward entry, with the child flag set.
						eventBus.post(new WeatherTourEventsTracker.WeatherTourItemStartedEvent(weatherTourItemHolder.getItem().child,
																true,
																"forward"));
                weatherTourItemHolder.showChild();
                showWeatherTourItemHolderNavToMainWeatherTourItemPanel(weatherTourItemHolder);
                progressBarAnimator = null;
            }

            // A cancel still delivers onAnimationEnd, so these end steps run even when a later
            // transition cancels this one.
            @Override
            public void onAnimationCancel(Animator animator) {
                //Ignore
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Ignore
            }
        });
        progressBarAnimator.playTogether(animatorList);
        progressBarAnimator.start();

    }

	/**
	 * Reverse of the switch to a child. Main bars return to full alpha and the current row's child
	 * bar fades out, then becomes GONE. When done, the child's visit is tracked and added to the
	 * path, and the main page is shown again.
	 */
	private void swipeWeatherTourToMainItem() {
        if (isShowingOutro()) {
            ALog.d.tagMsg(TAG,"swipeWeatherTourToMainItem :: skipping, showing outro");
            return;
        }

        final WeatherTourItemHolder weatherTourItemHolder = getCurrentWeatherTourItemHolder();
        if (!weatherTourItemHolder.hasChild()) {
            ALog.d.tagMsg(TAG,"swipeWeatherTourToMainItem :: skipping, item does not have child item to show");
            return;
        }

        if (weatherTourItemHolder.isShowingMain()) {
            ALog.d.tagMsg(TAG,"swipeWeatherTourToMainItem :: skipping, showing main already");
            return;
        }

        ALog.d.tagMsg(TAG,"swipeWeatherTourToMainItem");

        if (progressBarAnimator != null) {
            progressBarAnimator.cancel();
            progressBarAnimator = null;
        }

        final List<Animator> animatorList = new ArrayList<>(2);
        for (int i = 0; i < weatherTour.size(); ++i) {
            final WeatherTourItemProgressViewHolder progressViewHolder = findViewHolderForAdapterPosition(weatherTourProgress, i);
            animatorList.add(ObjectAnimator.ofFloat(
                                   progressViewHolder.progressBar, View.ALPHA, INACTIVE_ITEM_PROGRESS_BAR_ALPHA, 1.f));
            if (i == weatherTourPosition) {
                final Animator alphaFadeOutAnimator = ObjectAnimator.ofFloat(progressViewHolder.childProgressBar, View.ALPHA, 1.f, 0.f);
                animatorList.add(alphaFadeOutAnimator);

                // Hide child progress bar
                alphaFadeOutAnimator.addListener(new Animator.AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animator) {
                        // Ignore
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        progressViewHolder.childProgressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                        // Ignore
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                        // Ignore
                    }
                 });
            }
        }

        progressBarAnimator = new AnimatorSet();
        progressBarAnimator.setDuration(SHOW_HIDE_CHILD_PROGRESS_ANIMATION_DURATION_MILLIS);
        progressBarAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animator) {
                // Ignore
            }

            @Override
            public void onAnimationEnd(Animator animator) {
				// Leaving a child is always recorded as a forward exit, and its info is read as a
				// child record.
				eventBus.post(new WeatherTourEventsTracker.WeatherTourItemFinishedEvent("forward"));
                notifyWeatherTourItemFinishedInfo(true);

                weatherTourItemHolder.showMain();
                showWeatherTourItemHolderNavToChildWeatherTourItemPanel(weatherTourItemHolder);

                progressBarAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                //Ignore
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Ignore
            }
        });
        progressBarAnimator.playTogether(animatorList);
        progressBarAnimator.start();
    }

    /**
     * Points the panel at the child: it shows the child's name and a down arrow, and a click runs
     * the switch to the child. The click listener is replaced on each call.
     */
    private void showWeatherTourItemHolderNavToChildWeatherTourItemPanel(WeatherTourItemHolder weatherTourItemHolder) {
        ALog.d.tagFmt(TAG,"showWeatherTourItemHolderNavToChildWeatherTourItemPanel :: itemHolder = %s", weatherTourItemHolder);

        weatherTourItemHolderNavDestination.setText(weatherTourItemHolder.getItem().child.name());
        weatherTourItemHolderNavArrow.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_arrowdownbutton));
        weatherTourItemHolderNavArrow.setOnClickListener(v -> swipeWeatherTourToChildItem());

        weatherTourItemHolderNavPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Points the panel back at the main item: it shows the main item's name and an up arrow, and a
     * click runs the switch back.
     */
    private void showWeatherTourItemHolderNavToMainWeatherTourItemPanel(WeatherTourItemHolder weatherTourItemHolder) {
        ALog.d.tagFmt(TAG,"showWeatherTourItemHolderNavToMainWeatherTourItemPanel :: itemHolder = %s", weatherTourItemHolder);
        weatherTourItemHolderNavDestination.setText(weatherTourItemHolder.getItem().name());
        weatherTourItemHolderNavArrow.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_arrowupbutton));
        weatherTourItemHolderNavArrow.setOnClickListener(v -> swipeWeatherTourToMainItem());
        weatherTourItemHolderNavPanel.setVisibility(View.VISIBLE);
    }

    private void hideWeatherTourItemHolderNavPanel() {
        ALog.d.tagMsg(TAG,"showWeatherTourItemHolderNavToMainWeatherTourItemPanel");
        weatherTourItemHolderNavPanel.setVisibility(View.GONE);
    }

    /**
     * Ordered init stages. Each id is what the parcel stores. descriptionStringRes is 0 for stages
     * without a description.
     */
    enum WeatherTourInitStage {
        NONE(0),
        LOADING_DATA(1, C.StringResNames.WEATHER_TOUR_INIT_STAGE_LOADING_DATA),
        PERSONALIZING(2, C.StringResNames.WEATHER_TOUR_INIT_STAGE_PERSONALIZING),
        LETS_GO(3, C.StringResNames.WEATHER_TOUR_INIT_STAGE_LETS_GO),
        HIDE_INTRO(4),
        READY(5);

        final int id;
        final int descriptionStringRes;

        WeatherTourInitStage(int id) {
            this(id, 0);
        }
        WeatherTourInitStage(int id, int descriptionStringRes) {
            this.id = id;
            this.descriptionStringRes = descriptionStringRes;
        }

        /**
         * An id with no match maps to NONE, so a state restore at that point starts again from the
         * intro.
         */
        static WeatherTourInitStage valueOfId(int id) {
            for(WeatherTourInitStage state : values()) {
                if (state.id == id) {
                    return state;
                }
            }
            return NONE;
        }
    }

    /**
     * Acts only while the intro shows. A click on the failure view stops everything and reports
     * the finish with no error.
     */
    private void showLoadFailure() {
        final WeatherTourIntroView weatherTourIntroView = getIntroView();
		  if (weatherTourIntroView != null) {
        	weatherTourIntroView.showFailure().setOnClickListener(new OnClickListener() {
            	@Override
            	public void onClick(View v) {
                	stopWeatherTourTraversing();
                	notifyWeatherTourFinished(null);
            	}
        	});
		  }
    }


    /**
     * Runs the work for the current stage. NONE shows the intro and moves to LOADING_DATA at once.
     * LOADING_DATA and PERSONALIZING start async work whose listeners advance the stage. LETS_GO
     * waits on a 1 s message. HIDE_INTRO waits on the fade. READY starts the first page.
     */
    private void performWeatherTourInitStage() {
        ALog.d.tagFmt(TAG,"performWeatherTourInitStage :: initStage = %s", initStage);

        switch (initStage) {
            case NONE:
                // Replacing the holder contents drops any earlier intro or outro.
                introOutroHolder.removeAllViews();
                // Show intro stub
                final WeatherTourIntroView weatherTourIntroView = new WeatherTourIntroView(getContext());
                weatherTourIntroView.setLanguage(language);
                weatherTourIntroView.setLocation(getLocation());
					introOutroHolder.addView(weatherTourIntroView,
                        new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                                     FrameLayout.LayoutParams.MATCH_PARENT));
                setNextWeatherTourInitStage();
                performWeatherTourInitStage();
                break;
            case LOADING_DATA:
                logInitStage();
                // The timeout is armed before fetchData, so a fetch that reports back immediately
                // can still remove it.
                uiThreadHandler.sendEmptyMessageDelayed(MSG_FAILED_LOAD_DATA, MSG_WAIT_FOR_LOAD_MILLIS);
                analyticDataLoadStartMilli = System.currentTimeMillis();
                dataFetcher.fetchData();
                break;
            case PERSONALIZING:
                logInitStage();
                personalizer.personalize(getContext(), weatherTourItems, getLocation(), language,units,
                                               dataFetcher);
                break;
            case LETS_GO:
                logInitStage();
                // The pages are rebound with the personalized tour before the 1 s wait, so the
                // first holder exists by the time READY needs it.
                updateWeatherTourPager();
                scheduleLetsGo();
					// Example: loading started at 10,000 ms and LETS_GO runs at 13,500 ms, giving
					// 3,500 ms, which is reported as 3.
					analyticDataLoadMilli = System.currentTimeMillis() - analyticDataLoadStartMilli;
                break;
            case HIDE_INTRO:
					final WeatherTourIntroView introView = getIntroView();
					if (introView != null) {
                	introAnimator = ObjectAnimator.ofFloat(introView, View.ALPHA, 1.f, 0.f);
                	introAnimator.setDuration(INTRO_OUTRO_TRANSITION_DURATION_MILLIS);
                	introAnimator.addListener(new Animator.AnimatorListener() {

                    	boolean canceled;

                    	@Override
                    	public void onAnimationStart(Animator animator) {
                    	}

                    	@Override
                    	public void onAnimationRepeat(Animator animator) {
                    	}

                    	@Override
                    	public void onAnimationEnd(Animator animator) {
                        	introOutroHolder.removeAllViews();
                        	// The stage moves to READY even when the fade was canceled. A later
                        	// call, such as the one from onAttachedToWindow, then starts the tour.
                        	setNextWeatherTourInitStage();
                        	if (!canceled) {
                            	performWeatherTourInitStage();
                        	}
                        	introAnimator = null;
                    	}

                    	@Override
                    	public void onAnimationCancel(Animator animator) {
                        	canceled = true;
                    	}
                	});
                	introAnimator.start();
					} else {
						// Without an intro there is nothing to fade, so the stage moves on to
						// READY at once.
						setNextWeatherTourInitStage();
						performWeatherTourInitStage();
					}
                break;
            case READY:
                onWeatherTourItemFinished(WeatherTourItem.INTRO, false);
                break;
        }
    }

    /**
     * Moves one step along NONE, LOADING_DATA, PERSONALIZING, LETS_GO, HIDE_INTRO, READY. READY
     * stays READY.
     */
    private void setNextWeatherTourInitStage() {
        WeatherTourInitStage nextStage = null;
        switch (initStage) {
            case NONE:
                nextStage = WeatherTourInitStage.LOADING_DATA;
                break;
            case LOADING_DATA:
                nextStage = WeatherTourInitStage.PERSONALIZING;
                break;
            case PERSONALIZING:
                nextStage = WeatherTourInitStage.LETS_GO;
                break;
            case LETS_GO:
                nextStage = WeatherTourInitStage.HIDE_INTRO;
                break;
            case HIDE_INTRO:
                nextStage = WeatherTourInitStage.READY;
                break;
            case READY:
                nextStage = WeatherTourInitStage.READY;
                break;
        }
        ALog.d.tagFmt(TAG, "setNextWeatherTourInitStage :: [%s] -> [%s]", initStage, nextStage);
        initStage = nextStage;
    }

    private void showOutro() {
        ALog.d.tagMsg(TAG,"showOutro");
        // The ad is hidden first so it does not show over the outro.
        hideAdHolder();

        final WeatherTourOutroView weatherTourOutroView = new WeatherTourOutroView(getContext());
        weatherTourOutroView.setAlpha(0.0f);
        // Without a delegate the outro gets an empty list, the same as the Delegate default.
        weatherTourOutroView.setExternalViews(delegate == null ? Collections.emptyList()
                                              : delegate.getWeatherTourOutroViews());
        weatherTourOutroView.setLanguage(language);
        // Adding the outro replaces whatever the holder showed, so isShowingOutro becomes true at
        // once.
        introOutroHolder.removeAllViews();
        introOutroHolder.addView(weatherTourOutroView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                             FrameLayout.LayoutParams.MATCH_PARENT));

        // A previous outro fade is canceled, and its listener then skips scheduling a hide.
        if (outroAnimator != null) {
            outroAnimator.cancel();
            outroAnimator = null;
        }

        outroAnimator = ObjectAnimator.ofFloat(weatherTourOutroView, View.ALPHA, 0.f, 1.f);
        outroAnimator.setDuration(INTRO_OUTRO_TRANSITION_DURATION_MILLIS);
        outroAnimator.addListener(new Animator.AnimatorListener() {

            boolean canceled = false;

            @Override
            public void onAnimationStart(Animator animator) {
                // Ignore
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Only a fade-in that finished normally arms the timer that ends the tour after
                // OUTRO.displayTimeMillis.
                if (!canceled) {
                    scheduleHidingOutro();
                }
                outroAnimator = null;
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                // Ignore
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                canceled = true;
            }

        });
        outroAnimator.start();
    }

    private void scheduleHidingOutro() {
        // Removing any queued hide first keeps at most one MSG_OUTRO_FINISHED pending.
        cancelHidingOutro();
        ALog.d.tagMsg(TAG,"scheduleHidingOutro");
        uiThreadHandler.sendEmptyMessageDelayed(MSG_OUTRO_FINISHED, WeatherTourItem.OUTRO.displayTimeMillis);
    }

    private void cancelHidingOutro() {
        ALog.d.tagMsg(TAG,"cancelHidingOutro");
        uiThreadHandler.removeMessages(MSG_OUTRO_FINISHED);
    }

    private void logInitStage() {
        ALog.d.tagFmt(TAG,"logInitStage :: initStage = %s", initStage);
        // Updates the intro's stage text when the intro is showing; otherwise it only logs.
        final WeatherTourIntroView weatherTourIntroView = getIntroView();
        if (weatherTourIntroView != null) {
            weatherTourIntroView.setInitStage(initStage);
        } else {
            ALog.d.tagFmt(TAG,"logInitStage :: initStage = %s; skipping, intro view is null", initStage);
        }
    }

    private void scheduleLetsGo() {
	 // Any queued lets-go is removed first, so only one is pending.
	 cancelLetsGo();

        ALog.d.tagMsg(TAG,"scheduleLetsGo");

        uiThreadHandler.sendEmptyMessageDelayed(MSG_LETS_GO, MSG_LETS_GO_DELAY_MILLIS);
    }

    private void cancelLetsGo() {
        ALog.d.tagMsg(TAG, "cancelLetsGo");
        uiThreadHandler.removeMessages(MSG_LETS_GO);
    }


    /**
     * @return Non-null intro view when intro view is showing or {@code null} otherwise
     */
    private WeatherTourIntroView getIntroView() {
        // Only the first child is checked; the holder never holds more than one view.
        return isShowingIntro() ? (WeatherTourIntroView) introOutroHolder.getChildAt(0) : null;
    }

    /**
     * @return {@code true} when intro view is showing or {@code false} otherwise
     */
    private boolean isShowingIntro() {
        return (introOutroHolder.getChildCount() > 0) && (introOutroHolder.getChildAt(0) instanceof WeatherTourIntroView);
    }

    /**
     * @return Non-null outro view when outro view is showing or {@code null} otherwise
     */
    private WeatherTourOutroView getOutroView() {
        return isShowingOutro() ? (WeatherTourOutroView) introOutroHolder.getChildAt(0) : null;
    }

    /**
     * @return {@code true} when outro view is showing or {@code false} otherwise
     */
    private boolean isShowingOutro() {
        return (introOutroHolder.getChildCount() > 0) && (introOutroHolder.getChildAt(0) instanceof WeatherTourOutroView);
    }

    private void hideCloseWeatherTourButton() {
        // Fades the close button out over 200 ms and then makes it INVISIBLE.
        final Animator alphaFadeOutAnimator = ObjectAnimator.ofFloat(closeWeatherTourBtn, "alpha", 1.f, 0.f);
        alphaFadeOutAnimator.setDuration(FADE_IN_FADE_OUT_CLOSE_BUTTON_DURATION);
        alphaFadeOutAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                //Ignore
            }                                   @Override
            public void onAnimationCancel(Animator animator) {
                // On cancel the alpha is reset to 1 while the button is hidden.
                closeWeatherTourBtn.setAlpha(1.0f);
                closeWeatherTourBtn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                closeWeatherTourBtn.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                //Ignore
            }

        });
        alphaFadeOutAnimator.start();
    }

    private void showCloseWeatherTourButton() {
        // Fades the close button in over 200 ms. It is made VISIBLE at alpha 0 when the animation
        // starts.
        final Animator alphaFadeInAnimator = ObjectAnimator.ofFloat(closeWeatherTourBtn, "alpha", 0.f, 1.f);
        alphaFadeInAnimator.setDuration(FADE_IN_FADE_OUT_CLOSE_BUTTON_DURATION);
        alphaFadeInAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                closeWeatherTourBtn.setVisibility(View.VISIBLE);
                closeWeatherTourBtn.setAlpha(0.0f);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                //Ignore
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                // On cancel the button jumps to full alpha.
                closeWeatherTourBtn.setAlpha(1.0f);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
                //Ignore
            }

        });
        alphaFadeInAnimator.start();
    }

    /**
     * Alpha of dimmed main progress bars while a child page is shown.
     */
    static final float INACTIVE_ITEM_PROGRESS_BAR_ALPHA = 0.4f;

    /**
     * Base for gestures queued on uiThreadHandler. It writes nothing to a parcel; subclasses
     * append their own fields. The tag takes the subclass's simple name through getClass().
     */
    private static abstract class Gesture implements Parcelable {
        final String tag = TAG + "." + getClass().getSimpleName();

        Gesture() {
        }

        Gesture(Parcel in) {
        }

        void perform(WxWeatherTourWidget weatherTourWidget) {
            ALog.d.tagFmt(tag,"perform :: widget = %s", weatherTourWidget);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    /**
     * Divides the width into zones. A strip of the nav dimension's width at the left edge goes
     * backward, a strip at the right edge goes forward, and the middle is content. Example: width
     * 1080 and a 150 px strip: x=100 goes backward, x=1000 forward, x=540 is content.
     */
    private static class TapGesture extends Gesture {
        final int x;
        final int y;

        TapGesture(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        void perform(WxWeatherTourWidget weatherTourWidget) {
            super.perform(weatherTourWidget);
            if (weatherTourWidget.isAlertDetailsShown()) {
                // Ignore alert details gestures, they are handled by alert details view
                return;
            }

            final int horizontalNavTappableAreaWidth = (int) weatherTourWidget.getResources().getDimension(R.dimen.weather_tour_horizontal_nav_tappable_area_width);
            final int width = weatherTourWidget.getWidth();
            if (0 <= x && horizontalNavTappableAreaWidth >= x) {
                weatherTourWidget.swipeWeatherTourBackward();
            } else if (width - horizontalNavTappableAreaWidth <= x && width >= x) {
                weatherTourWidget.swipeWeatherTourForward();
            } else {
                // Skip weather tour content gestures if it is hidden
                if (weatherTourWidget.isShowingOutro()) {
                    return;
                }

                // Process content tap gestures
                final WeatherTourItemHolder weatherTourItemHolder = weatherTourWidget.getCurrentWeatherTourItemHolder();
                // onTap returning false means the item did not use the tap, so the whole page
                // pauses for 2 s.
                if (!weatherTourItemHolder.onTap(x, y)) {
                    // Item didn't handle tap gesture, pause it for a while
                    weatherTourItemHolder.pauseFor(ON_TAP_WEATHER_TOUR_PAUSE_MILLIS);
                }
            }
        }

        /**
         * Reads x then y, the same order writeToParcel writes them.
         */
        TapGesture(Parcel in) {
            super(in);
            x = in.readInt();
            y = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(x);
            dest.writeInt(y);
        }

        public static final Creator<TapGesture> CREATOR = new Creator<TapGesture>() {
            @Override
            public TapGesture createFromParcel(Parcel in) {
                return new TapGesture(in);
            }

            @Override
            public TapGesture[] newArray(int size) {
                return new TapGesture[size];
            }
        };
    }

    /**
     * Acts on the dominant axis of the total drag. Negative x goes forward, positive x goes back,
     * negative y (up) opens the child and positive y (down) returns to the main page. Example:
     * xChange -200, yChange 50 goes forward.
     */
    private static class SwipeGesture extends Gesture {

        private final float xChange;
        private final float yChange;

        SwipeGesture(float xChange, float yChange) {
            this.xChange = xChange;
            this.yChange = yChange;
        }

        @Override
        void perform(WxWeatherTourWidget weatherTourWidget) {
            super.perform(weatherTourWidget);
            if (weatherTourWidget.isAlertDetailsShown()) {
                // Ignore alert details gestures, they are handled by alert details view
                return;
            }

            // When both axes move the same distance, including a zero drag, neither branch runs
            // and nothing happens.
            if (Math.abs(xChange) > Math.abs(yChange)) {
                // Forward/backward swipe
                ALog.d.tagFmt(tag,"perform :: xChange = %f, yChange = %f; swiping horizontally", xChange, yChange);
                if (xChange > 0) {
                    ALog.d.tagFmt(tag,"perform :: xChange = %f, yChange = %f; swiping backwards", xChange, yChange);
                    weatherTourWidget.swipeWeatherTourBackward();
                } else if (xChange < 0) {
                    ALog.d.tagFmt(tag,"perform :: xChange = %f, yChange = %f; swiping forward", xChange, yChange);
                    weatherTourWidget.swipeWeatherTourForward();
                }
            } else if (Math.abs(xChange) < Math.abs(yChange)) {
                // Switch to/back from child item swipe
                ALog.d.tagFmt(tag,"perform :: xChange = %f, yChange = %f; swiping vertically", xChange, yChange);
                if (yChange < 0) {
                    ALog.d.tagFmt(tag,"perform :: xChange = %f, yChange = %f; swiping up", xChange, yChange);
                    weatherTourWidget.swipeWeatherTourToChildItem();
                } else if (yChange > 0) {
                    ALog.d.tagFmt(tag,"perform :: xChange = %f, yChange = %f; swiping down", xChange, yChange);
                    weatherTourWidget.swipeWeatherTourToMainItem();
                }
            }
        }

        SwipeGesture(Parcel in) {
            super(in);
            // Reads xChange then yChange, matching writeToParcel.
            xChange = in.readFloat();
            yChange = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeFloat(xChange);
            dest.writeFloat(yChange);
        }

        public static final Creator<SwipeGesture> CREATOR = new Creator<SwipeGesture>() {
            @Override
            public SwipeGesture createFromParcel(Parcel in) {
                return new SwipeGesture(in);
            }

            @Override
            public SwipeGesture[] newArray(int size) {
                return new SwipeGesture[size];
            }
        };

        @Override
        public String toString() {
            return "SwipeGesture{" +
                   "xChange=" + xChange +
                   ", yChange=" + yChange +
                   "} " + super.toString();
        }
    }

    /**
     * Pauses the current page while the finger stays down. The later LongPressUpGesture resumes
     * it.
     */
    private static class LongPressGesture extends Gesture {

        LongPressGesture() {
        }

        @Override
        void perform(WxWeatherTourWidget weatherTourWidget) {
            super.perform(weatherTourWidget);
            if (weatherTourWidget.isAlertDetailsShown()) {
                // Ignore alert details gestures, they are handled by alert details view
                return;
            }
            // The current holder must be bound, or the lookup throws.
            weatherTourWidget.getCurrentWeatherTourItemHolder().pause();
        }

        LongPressGesture(Parcel in) {
            super(in);
        }

        public static final Creator<LongPressGesture> CREATOR = new Creator<LongPressGesture>() {
            @Override
            public LongPressGesture createFromParcel(Parcel in) {
                return new LongPressGesture(in);
            }

            @Override
            public LongPressGesture[] newArray(int size) {
                return new LongPressGesture[size];
            }
        };
    }

    /**
     * Sent by the pager touch listener when the finger lifts after a performed long press. It
     * resumes the page after a 2 s delay.
     */
    private static class LongPressUpGesture extends Gesture {

        LongPressUpGesture() {
        }

        @Override
        void perform(WxWeatherTourWidget weatherTourWidget) {
            super.perform(weatherTourWidget);

            if (weatherTourWidget.isAlertDetailsShown()) {
                // Ignore alert details gestures, they are handled by alert details view
                return;
            }

            weatherTourWidget.getCurrentWeatherTourItemHolder().resumeAfter(ON_LONG_PRESS_UP_WEATHER_TOUR_RESUME_DELAY_MILLIS);
        }

        LongPressUpGesture(Parcel in) {
            super(in);
        }

        public static final Creator<LongPressUpGesture> CREATOR = new Creator<LongPressUpGesture>() {
            @Override
            public LongPressUpGesture createFromParcel(Parcel in) {
                return new LongPressUpGesture(in);
            }

            @Override
            public LongPressUpGesture[] newArray(int size) {
                return new LongPressUpGesture[size];
            }
        };
    }

    /**
     * Whole state of the widget including parents state.
     */
    private static class State implements Parcelable {
        /**
         * The widget's own saved fields.
         */
        private final ThisState thisState;
        /**
         * The FrameLayout state, handed back to super on restore.
         */
        private final Parcelable superState;

        /**
         * Reads thisState then superState, the same order writeToParcel writes them.
         */
        private State(Parcel source) {
            thisState = source.readParcelable(ThisState.class.getClassLoader());
            superState = source.readParcelable(State.class.getClassLoader());
        }

        private State(ThisState aThisState, Parcelable aSuperState) {
            thisState = aThisState;
            superState = aSuperState;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeParcelable(thisState, flags);
            out.writeParcelable(superState, flags);
        }

        @Override
        public String toString() {
            return "State{" + "thisState=" + thisState + ", superState=" + superState + '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (!(o instanceof State)) {
                return false;
            }
            final State aState = (State) o;
            // Equal when both parts are equal; Objects.equals also treats two nulls as equal.
            return Objects.equals(thisState, aState.thisState)
                   && Objects.equals(superState, aState.superState);
        }

        @Override
        public int hashCode() {
            return Objects.hash(thisState, superState);
        }

        public static final Creator<State> CREATOR = new Creator<State>() {
            @Override
            public State createFromParcel(Parcel source) {
                return new State(source);
            }

            @Override
            public State[] newArray(int size) {
                return new State[size];
            }
        };
    }

    /**
     * Own state of the widget.
     */
    private static class ThisState implements Parcelable {
        /**
         * Snapshots of both item lists. Each list is written as a count followed by item ids, so
         * [A, B] becomes 2, A.id, B.id.
         */
        private final List<WeatherTourItem> newWeatherTourItems = new ArrayList<>();
        private final List<WeatherTourItem> weatherTourItems = new ArrayList<>();
        private final WxLanguage language;
        private final WxUnit units;
        private final WxLocation location;
        private final WeatherTour weatherTour;
        private final int weatherTourPosition;
        private final boolean weatherTourClosed;
        private final WeatherTourInitStage initStage;

        private final Parcelable weatherTourDataFetcherState;
        private final Parcelable eventsTrackerState;

        /**
         * Reads fields in exactly the order writeToParcel writes them. Language, units and items
         * are rebuilt from their ids, and the closed flag is stored as 1 or 0.
         */
        private ThisState(Parcel source) {
            language = WxLanguage.valueOfApiValue(source.readString());
            units = WxUnit.fromId(source.readString());
            location = source.readParcelable(ThisState.class.getClassLoader());
            {
                final int n = source.readInt();
                for (int i = 0; i < n; ++i) {
                    newWeatherTourItems.add(WeatherTourItem.valueOfID(source.readInt()));
                }
            }
            {
                final int n = source.readInt();
                for (int i = 0; i < n; ++i) {
                    weatherTourItems.add(WeatherTourItem.valueOfID(source.readInt()));
                }
            }
            weatherTour = source.readParcelable(WeatherTour.class.getClassLoader());
            weatherTourPosition = source.readInt();
            weatherTourClosed = source.readInt() == 1;
            initStage = WeatherTourInitStage.valueOfId(source.readInt());
            weatherTourDataFetcherState = source.readParcelable(ThisState.class.getClassLoader());
            eventsTrackerState = source.readParcelable(ThisState.class.getClassLoader());
        }

        /**
         * Copies the widget's fields at save time; both item lists are copied element by element.
         * getLocation means saving fails its check when no location was set.
         */
        private ThisState(WxWeatherTourWidget weatherTourWidget) {
            language = weatherTourWidget.language;
            units = weatherTourWidget.units;
            location = weatherTourWidget.getLocation();
            newWeatherTourItems.addAll(weatherTourWidget.newWeatherTourItems);
            weatherTourItems.addAll(weatherTourWidget.weatherTourItems);
            weatherTour = weatherTourWidget.weatherTour;
            weatherTourPosition = weatherTourWidget.weatherTourPosition;
            weatherTourClosed = weatherTourWidget.weatherTourClosed;
            initStage = weatherTourWidget.initStage;
            weatherTourDataFetcherState = weatherTourWidget.dataFetcher.onSaveInstanceState();
            eventsTrackerState = weatherTourWidget.eventsTracker.onSaveInstanceState();
        }


        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Language and units are stored by their API value and id, which the parcel
            // constructor maps back.
            out.writeString(language.apiValue());
            out.writeString(units.id);
            out.writeParcelable(location, flags);
            out.writeInt(newWeatherTourItems.size());
            for (final WeatherTourItem weatherTourItem : newWeatherTourItems) {
                out.writeInt(weatherTourItem.id);
            }
            out.writeInt(weatherTourItems.size());
            for (final WeatherTourItem weatherTourItem : weatherTourItems) {
                out.writeInt(weatherTourItem.id);
            }
            out.writeParcelable(weatherTour, flags);
            out.writeInt(weatherTourPosition);
            out.writeInt(weatherTourClosed ? 1 : 0);
            // Only the stage id is stored; valueOfId maps it back.
            out.writeInt(initStage.id);
            out.writeParcelable(weatherTourDataFetcherState, flags);
            out.writeParcelable(eventsTrackerState, flags);
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            } else if (o == null || ThisState.class != o.getClass()) {
                return false;
            }

            final ThisState aState = (ThisState) o;

            // The item lists are final and never null, so their null branches never apply. The
            // other object fields are compared null-safely.
            return weatherTourPosition == aState.weatherTourPosition
                   && weatherTourClosed == aState.weatherTourClosed
                   && language == aState.language
                   && units == aState.units
                   && (location == null ? aState.location == null : location.equals(aState.location))
                   && (newWeatherTourItems == null ? aState.newWeatherTourItems == null : newWeatherTourItems.equals(aState.newWeatherTourItems))
                   && (weatherTourItems == null ? aState.weatherTourItems == null : weatherTourItems.equals(aState.weatherTourItems))
                   && (weatherTour == null ? aState.weatherTour == null : weatherTour.equals(aState.weatherTour))
                   && initStage == aState.initStage
                   && (weatherTourDataFetcherState == null ? aState.weatherTourDataFetcherState == null : weatherTourDataFetcherState.equals(aState.weatherTourDataFetcherState))
                   && (eventsTrackerState != null ? eventsTrackerState.equals(aState.eventsTrackerState) : aState.eventsTrackerState == null);
        }

        @Override
        public int hashCode() {
            // Combines the same fields that equals compares, using the usual multiply-by-31
            // pattern.
            int result = language != null ? language.hashCode() : 0;
            result = 31 * result + (units != null ? units.hashCode() : 0);
            result = 31 * result + (location != null ? location.hashCode() : 0);
            result = 31 * result + (newWeatherTourItems != null ? newWeatherTourItems.hashCode() : 0);
            result = 31 * result + (weatherTourItems != null ? weatherTourItems.hashCode() : 0);
            result = 31 * result + (weatherTour != null ? weatherTour.hashCode() : 0);
            result = 31 * result + weatherTourPosition;
            result = 31 * result + (weatherTourClosed ? 1 : 0);
            result = 31 * result + (initStage != null ? initStage.hashCode() : 0);
            result = 31 * result + (weatherTourDataFetcherState != null ? weatherTourDataFetcherState.hashCode() : 0);
            result = 31 * result + (eventsTrackerState != null ? eventsTrackerState.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "ThisState{" +
                   "language=" + language +
                   ", units=" + units +
                   ", location=" + location +
                   ", newWeatherTourItems=" + newWeatherTourItems +
                   ", weatherTourItems=" + weatherTourItems +
                   ", weatherTour=" + weatherTour +
                   ", weatherTourPosition=" + weatherTourPosition +
                   ", weatherTourClosed=" + weatherTourClosed +
                   ", initStage=" + initStage +
                   ", weatherTourDataFetcherState=" + weatherTourDataFetcherState +
                   ", eventsTrackerState=" + eventsTrackerState +
                   '}';
        }

        public static final Creator<ThisState> CREATOR = new Creator<ThisState>() {
            @Override
            public ThisState createFromParcel(Parcel source) {
                return new ThisState(source);
            }

            @Override
            public ThisState[] newArray(int size) {
                return new ThisState[size];
            }
        };
    }

    /**
     * Optional callbacks for the host. Every method has an empty or default body, so a subclass
     * overrides only what it needs.
     */
    public static abstract class Delegate {

        public void onWeatherTourStarted(WxWeatherTourWidget widget) {
            // Callback method to be invoked when the weather tour started
        }

        /**
         * Callback method to be invoked to get external weather tour outro views
         * @return non null list of external views
         */
        public List<View> getWeatherTourOutroViews() {
            // The default adds no external views to the outro.
            return Collections.emptyList();
        }

        public void onWeatherTourItemFinishedInfo(String itemName, String enterDirection, String exitDirection, long expectedViewTimeMillis, long elapsedViewTimeMillis) {
            // Callback method to be invoked when the item destination is changed (item is presented)
        }

        /**
         * Callback method to be invoked when the widget navigated beyond the last item and item list
         * (weather tour) is finished
         *
         * @param weatherTourWidget Weather tour widget.
         * @param error             Initial data load error, otherwise {@code null}.
         */
        public void onWeatherTourFinished(WxWeatherTourWidget weatherTourWidget, Throwable error) {

        }

        public void onWeatherTourFinishedInfo(long expectedDurationMillis, long elapsedDurationMillis) {
            // Callback method to be invoked when the widget navigated beyond the last item and item list
            // (weather tour) is finished
        }

    }

	Rect getAdHolderRect() {
        // Ad holder bounds in screen coordinates, from Extensions.getRectOnScreen.
        return Extensions.getRectOnScreen(weatherTourAdHolder);
    }

	private void showOrHideAdForCurrentViewHolder(WeatherTourItemHolder viewHolder) {
        // A null holder leaves the ad as it is.
        if(viewHolder == null) return;
        AdSize adSize = viewHolder.getItem().adType();
        // The layout position decides whether ads are allowed; it is 0 when there is no layout
        // manager.
        int layoutMngrPosition = weatherTourPager.getLayoutManager() != null ? weatherTourPager.getLayoutManager().getPosition(viewHolder.itemView) : 0;
        // The ad is hidden on the first page, for items whose ad type is NO_AD, or when the holder
        // reports it cannot fit an ad. Otherwise the ad is made visible and shown in the item's
        // size.
        if (layoutMngrPosition < ALLOW_AD_FROM_ITEM_POSITION || adSize == WeatherTourAd.NO_AD || !viewHolder.canFitAd()) {
            hideAdHolder();
        } else {
            weatherTourAd.setVisibility(View.VISIBLE);
            weatherTourAd.show(adSize);
        }
    }

    private void hideAdHolder() {
        weatherTourAd.hide();
        // INVISIBLE rather than GONE keeps the ad's space in the layout.
        weatherTourAd.setVisibility(View.INVISIBLE);
    }
}
