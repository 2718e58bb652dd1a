/*
 * Robolectric tests for the weather tour button hosted in a plain FrameLayout. They check where a
 * drag snaps, which slot and state WeatherTourButtonPreferences keeps, and when the button is
 * active or its wings are due. setUp builds the activity, the container, the preferences and a
 * button whose listener counts clicks in a shared field. The helpers send MotionEvents straight to
 * the button's clickable overlay and advance the paused main looper so long presses and snap
 * animations complete. Tests that fix the Joda clock rely on tearDown to put the system clock
 * back.
 */
package com.belronor.android.weather.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.weather.R;

import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WeatherTourButtonScrollTest {
    private Activity activity;
    private FrameLayout container;
    /**
     * Read through the app's settings manager, so the tests see the slot and state the button
     * saves.
     */
    private WeatherTourButtonPreferences preferences;
    private WeatherTourButtonScroll button;
    /**
     * Incremented by each button's listener; tests compare it with the number of taps expected to
     * count.
     */
    private int clicks;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        preferences = WSIApp.from(activity).getSettingsManager().getSettings(WeatherTourButtonPreferences.class);
        button = newButton();
    }

    @After
    public void tearDown() {
        // Restores the real clock so a fixed time set in a test does not carry into later tests.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void dragEndsInNearestSlotWhichIsSavedAndUsedOnNextStart() {
        float width = container.getWidth();
        float active = activity.getResources().getDimension(R.dimen.weather_tour_button_size);
        float inactive = activity.getResources().getDimension(R.dimen.weather_tour_button_size_inactive);

        // A drop at 20% of the width snaps to the left slot with x = 0. At 90% it snaps right with
        // x = width - active size, and at 60% to the centre with x = width/2 - size/2. For
        // example, with width 480 and size 64, the centre x is 208.
        drag(width * 0.2f);
        assertEquals(WeatherTourButtonScroll.BUTTON_POSITION_LEFT, preferences.getButtonPosition());
        assertEquals(0f, frame().getX(), 0.5f);

        drag(width * 0.9f);
        assertEquals(WeatherTourButtonScroll.BUTTON_POSITION_RIGHT, preferences.getButtonPosition());
        assertEquals(width - active, frame().getX(), 0.5f);

        drag(width * 0.6f);
        assertEquals(WeatherTourButtonScroll.BUTTON_POSITION_CENTER, preferences.getButtonPosition());
        assertEquals(width / 2 - active / 2, frame().getX(), 0.5f);

        // Visited today: the next button starts inactive (no animation, no wings) in the saved slot.
        preferences.markWeatherTourVisit();
        // Removes the old button so the new one, built from the saved settings, is the only frame
        // in the container.
        container.removeAllViews();
        button = newButton();
        // Lets the new button apply the visit recorded just above before its state is read.
        button.onStartLifecycleEvent();
        assertFalse(button.isActive());
        assertEquals(width / 2 - inactive / 2, frame().getX(), 0.5f);
        assertEquals(inactive, frame().getWidth(), 0.5f);
    }

    /** A drag cut short by a cancel leaves the button answering a tap. */
    @Test
    public void cancelledDragLeavesTheButtonTappable() {
        long time = SystemClock.uptimeMillis();
        float[] point = frameCenter();
        touch(time, MotionEvent.ACTION_DOWN, point);
        // The finger is held for a second so the move that follows drags instead of counting as a
        // tap.
        idle(1000);
        touch(time, MotionEvent.ACTION_MOVE, new float[]{container.getWidth() * 0.2f, point[1]});
        // Ends the gesture with a cancel instead of a lift.
        touch(time, MotionEvent.ACTION_CANCEL, new float[]{container.getWidth() * 0.2f, point[1]});
        idle(500);

        // A new gesture needs a new down time. The centre is read again because the cancelled drag
        // may have moved the frame.
        time = SystemClock.uptimeMillis();
        point = frameCenter();
        touch(time, MotionEvent.ACTION_DOWN, point);
        touch(time, MotionEvent.ACTION_UP, point);
        // Exactly one click: the cancelled drag must not have counted as one.
        assertEquals(1, clicks);
    }

    @Test
    public void tapOpensTourAndVisitTurnsButtonInactiveForTheDayAndEndsWings() {
        // Fresh settings start active with wings due.
        assertTrue(preferences.isButtonStateActive());
        assertTrue(preferences.getShowWings());
        assertTrue(button.isActive());

        long time = SystemClock.uptimeMillis();
        float[] point = frameCenter();
        touch(time, MotionEvent.ACTION_DOWN, point);
        // No idle between down and up, so this is a quick tap rather than a long press.
        touch(time, MotionEvent.ACTION_UP, point);
        assertEquals(1, clicks);
        // The settings change as soon as the tap is handled, while the view itself only turns
        // inactive after the 600 ms idle below.
        assertFalse(preferences.isButtonStateActive());
        assertFalse(preferences.getShowWings());
        idle(600);
        assertFalse(button.isActive());

        // Moves the Joda clock a day ahead. The active state comes back with the new day, while
        // the wings stay off.
        DateTimeUtils.setCurrentMillisFixed(System.currentTimeMillis() + DateTimeConstants.MILLIS_PER_DAY);
        assertTrue(preferences.isButtonStateActive());
        assertFalse(preferences.getShowWings());
    }

    @Test
    public void wingsAreDueAtMostThreeTimesAndOnceADay() {
        long now = System.currentTimeMillis();
        // Fixes the Joda clock so the "shown today" check compares against the same instant that
        // is stored below.
        DateTimeUtils.setCurrentMillisFixed(now);
        preferences.setLastTimeWingsShown(now);
        preferences.setShowWingsCount(1);
        assertFalse(preferences.getShowWings());

        // A day later the wings are due again, but only while the show count is below
        // MAX_WINGS_SHOWS.
        DateTimeUtils.setCurrentMillisFixed(now + DateTimeConstants.MILLIS_PER_DAY);
        assertTrue(preferences.getShowWings());
        preferences.setShowWingsCount(WeatherTourButtonPreferences.MAX_WINGS_SHOWS);
        assertFalse(preferences.getShowWings());
    }

    private WeatherTourButtonScroll newButton() {
        WeatherTourButtonScroll newButton = new WeatherTourButtonScroll(activity, container);
        newButton.setListener(() -> clicks++);
        // Runs the main looper's pending tasks so the new button's layout is done before positions
        // are read.
        idle(0);
        return newButton;
    }

    /** Long-presses the button frame, moves the finger to rawX and lifts it; lets the snap finish. */
    private void drag(float rawX) {
        long time = SystemClock.uptimeMillis();
        float[] point = frameCenter();
        touch(time, MotionEvent.ACTION_DOWN, point);
        idle(1000);
        touch(time, MotionEvent.ACTION_MOVE, new float[]{rawX, point[1]});
        touch(time, MotionEvent.ACTION_UP, new float[]{rawX, point[1]});
        // Half a second lets the snap to a slot finish before the position is checked.
        idle(500);
    }

    private void touch(long downTime, int action, float[] point) {
        // Every event in a gesture shares downTime, while the event time is the current uptime.
        // The event goes directly to the overlay rather than through the activity's window.
        MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, point[0], point[1], 0);
        button.findViewById(R.id.clickableOverlay).dispatchTouchEvent(event);
        event.recycle();
    }

    private float[] frameCenter() {
        int[] location = new int[2];
        frame().getLocationOnScreen(location);
        // The frame's centre in screen coordinates, where the helpers press.
        return new float[]{location[0] + frame().getWidth() / 2f, location[1] + frame().getHeight() / 2f};
    }

    private View frame() {
        return button.findViewById(R.id.buttonFrame);
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis, running each task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
