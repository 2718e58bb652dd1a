/*
 * Shows the tour background as two KenBurnsView panels inside a ViewSwitcher that cross-fades
 * between them. A new background is loaded into the hidden panel and then switched in, so the
 * displayed panel keeps showing until the fade, and the switcher's displayed-child index doubles
 * as the index into the panel array. Touches on the switcher feed a GestureDetector whose
 * horizontal scrolls shift the displayed panel's image, and scrollPanel and setCutViewRegions
 * likewise act on whichever panel is displayed at the time of the call.
 */
package com.belronor.wxworks;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import javax.annotation.Nonnull;

@SuppressLint("ViewConstructor")
class WeatherTourBackgroundView extends FrameLayout implements GestureDetector.OnGestureListener, View.OnTouchListener {

    private static final long SCROLL_PANEL_DURATION_MILLI = 100;
    private static final long FADE_IN_MILLIS = 1000;
    private static final long FADE_OUT_MILLIS = 500;

    /**
     * Slots 0 and 1 must match the switcher's children in order, since every lookup indexes this
     * array with getDisplayedChild().
     */
    private KenBurnsView[] kenburnViews = new KenBurnsView[2];
    private ViewSwitcher viewSwitcher;

    GestureDetector gestureDetector;

    public WeatherTourBackgroundView(@NonNull Context context) {
        super(context);
        initialize();
    }

    public WeatherTourBackgroundView(@NonNull Context context, @NonNull AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public WeatherTourBackgroundView(@NonNull Context context, @NonNull AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize();
    }

    private void initialize() {
        addView(LayoutInflater.from(getContext()).inflate(R.layout.weather_tour_bg, null));
        viewSwitcher = findViewById(R.id.kenburns_switcher);
        viewSwitcher.getInAnimation().setDuration(FADE_IN_MILLIS);
        viewSwitcher.getOutAnimation().setDuration(FADE_OUT_MILLIS);
        // The detector receives events both from onTouch on the switcher and from this frame's
        // onTouchEvent, and calls back into this class.
        gestureDetector = new GestureDetector(viewSwitcher.getContext(), this);
        viewSwitcher.setOnTouchListener(this);
        kenburnViews[0] = findViewById(R.id.kenburns_view1);
        kenburnViews[1] = findViewById(R.id.kenburns_view2);
        // Both panels, the hidden one included, start a transition here.
        for (KenBurnsView view : kenburnViews) {
            view.startNewTransition();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the event unconsumed, so the switcher's own touch handling still
        // runs after the detector has seen it.
        gestureDetector.onTouchEvent(event);
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        final int currentViewIndex = viewSwitcher.getDisplayedChild();
        KenBurnsView kenBurnsView = kenburnViews[currentViewIndex];
        kenBurnsView.getTransitionGenerator();
        // Only the horizontal component is applied; distanceX is the distance scrolled since the
        // previous onScroll call, and returning false consumes nothing.
        kenBurnsView.shiftViewPosition(distanceX, 0);
        return false;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    void setWeatherTourBackground(@Nonnull BitmapDrawable nextBackground, @Nonnull BitmapDrawable blurredBackground, @Nullable Boolean moveNext) {
        // A null moveNext leaves the current panel alone; true or false first starts a 100 ms
        // transition on it with that flag before the swap.
        if (moveNext != null) scrollPanel(moveNext, SCROLL_PANEL_DURATION_MILLI);
        // The hidden panel is the other slot: displayed 0 gives (0+1)%2 = 1, displayed 1 gives 2%2
        // = 0.
        int nextViewIndex = ((viewSwitcher.getDisplayedChild() + 1) % 2);
        KenBurnsView nextKenBurnsView = kenburnViews[nextViewIndex];
        // The hidden panel is released before it gets the new pair of images, the blurred one set
        // as its background behind the sharp image.
        nextKenBurnsView.release();
        nextKenBurnsView.setBackground(blurredBackground);
        nextKenBurnsView.setImageDrawable(nextBackground);
        // showNext runs the fade and makes the panel just filled the displayed one.
        viewSwitcher.showNext();
    }

    public void scrollPanel(boolean moveNext, long durationMillis) {
        int currentViewIndex = viewSwitcher.getDisplayedChild();
        KenBurnsView currentKenBurnsView = kenburnViews[currentViewIndex];
        // Cut regions are cleared from the displayed panel before its next transition starts.
        currentKenBurnsView.clearCutViewRegions();
        currentKenBurnsView.startNextTransition(moveNext, durationMillis);
    }

    public void setCutViewRegions(View view, String title) {
        // Regions reach only the panel displayed now, so a call made just before
        // setWeatherTourBackground lands on the panel that is then faded out.
        int currentViewIndex = viewSwitcher.getDisplayedChild();
        KenBurnsView kenBurnsView = kenburnViews[currentViewIndex];
        kenBurnsView.setCutViewRegions(view, title);
    }
}
