/*
 * Tests the tour's alert bar, its details overlay and its highlighted weather events, using the
 * alerts in the sample data. On the first page only the Flood Watch shows. The second page shows
 * the Wind Advisory first, then the Flood Watch, counted as "1 of 2" and "2 of 2". Each test first
 * runs startTour, which fills the tour field that the other helpers read.
 */
package com.belronor.android.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.wxworks.WeatherTourAlertBarView;
import com.belronor.wxworks.WeatherTourAlertDetailsView;
import com.belronor.wxworks.WeatherTourAnimatedAlertBarView;
import com.belronor.wxworks.WxWeatherTourWidget;

import org.junit.Test;

import java.util.Locale;

/** The alert bar and its details overlay, and the weather events highlighted on the pages. */
public class TourAlertsAndEventsTest extends AppTestSupport {
    /**
     * The details texts the sample data gives each alert, as the details view must show them.
     */
    private static final String FLOOD_DETAILS = "Heavy rain with thunderstorms along the cold front may bring 1 to 2 inches of rain and flooding of low-lying areas.";
    private static final String WIND_DETAILS = "Southwest winds 20 to 30 mph with gusts up to 45 mph ahead of and behind a strong cold front. Secure outdoor objects.";

    private WxWeatherTourWidget tour;

    @Test
    public void alertBarOpensDetailsWhereAnotherAlertCanBeChosenAndClosesBackToCycling() throws Exception {
        startTour();
        // Currents: only the Flood Watch is in force now, shown without a counter
        View bar = currentPage(tour).findViewById(R.id.weather_tour_animated_alert_bar);
        assertEquals("Flood Watch", shownAlert(bar));
        assertEquals(View.INVISIBLE, bar.findViewById(R.id.weather_tour_animated_alert_bar_counter_text).getVisibility());

        // Moves to the second page and checks that its bar starts on the Wind Advisory.
        bar = hourlyBar();
        WeatherTourAlertDetailsView details = tour.findViewById(R.id.weather_tour_alert_bar_details);
        assertEquals(View.INVISIBLE, details.getVisibility());
        tapCenter(bar);
        advance(1500);
        assertEquals(View.VISIBLE, details.getVisibility());
        ViewGroup list = details.findViewById(R.id.alertBarList);
        assertEquals(2, list.getChildCount());
        // The alert shown in the bar when it is tapped is the first one detailed.
        assertEquals(WIND_DETAILS, text(details, R.id.alertDetailsText));

        // Choosing the second row switches the details text.
        tapCenter(list.getChildAt(1));
        assertEquals(FLOOD_DETAILS, text(details, R.id.alertDetailsText));

        tapCenter(details.findViewById(R.id.closeButtonContainer));
        advance(1500);
        assertEquals(View.INVISIBLE, details.getVisibility());
        // The bar goes on from the alert chosen, then wraps round to the first
        assertEquals("2 of 2", counter(bar));
        assertEquals("Flood Watch", shownAlert(bar));
        // 9000 ms is 91 steps, 9100 ms, which lets the bar move on one alert.
        advance(9000);
        assertEquals("1 of 2", counter(bar));
        assertEquals("Wind Advisory", shownAlert(bar));
    }

    /** The counter's fade value reads back in a locale that writes "0,5". */
    @Test
    public void twoAlertsCycleInACommaLocale() throws Exception {
        // Locale.setDefault changes the whole JVM, so the old default is restored in finally to
        // keep other tests unaffected.
        Locale locale = Locale.getDefault();
        try {
            startTour();
            View bar = hourlyBar();
            // The locale changes only after the tour has started, so only the cycling runs under
            // it.
            Locale.setDefault(Locale.GERMANY);
            advance(9000);
            assertEquals("2 of 2", counter(bar));
            assertEquals("Flood Watch", shownAlert(bar));
        } finally {
            Locale.setDefault(locale);
        }
    }

    /** A bar whose alerts drop to one while it slides still stops. */
    @Test
    public void barLeftWithOneAlertStopsSliding() throws Exception {
        startTour();
        WeatherTourAnimatedAlertBarView bar = (WeatherTourAnimatedAlertBarView) hourlyBar();
        View front = bar.findViewById(R.id.weather_tour_animated_alert_bar_front_view);
        // The bar is left with one alert, then stopAnimation is called. A front view back at
        // translation 0 after 9100 ms shows that no slide resumed.
        bar.setItems(bar.getItems().subList(0, 1));
        bar.stopAnimation();
        advance(9000);
        assertEquals(0f, front.getTranslationX(), 0f);
    }

    @Test
    public void highlightedWeatherEventShowsItsCalloutOnTap() throws Exception {
        startTour();
        ViewGroup overlay = currentPage(tour).findViewById(R.id.weather_tour_item_content_highlighting_overlay);
        // Steps forward at most five pages, looking for one whose overlay has a highlighted field.
        for (int page = 0; overlay.getChildCount() == 0 && page < 5; page++) {
            nextPage();
            overlay = currentPage(tour).findViewById(R.id.weather_tour_item_content_highlighting_overlay);
        }
        assertTrue("a page highlights an event", overlay.getChildCount() > 0);
        // No callout exists before the tap.
        assertNull(overlay.findViewById(R.id.weather_tour_weather_event_callout_text));

        View field = overlay.getChildAt(0);
        tapCenter(field);
        advance(500);
        assertTrue(overlay.findViewById(R.id.weather_tour_weather_event_callout_text).isShown());
        assertFalse(text(overlay, R.id.weather_tour_weather_event_callout_title).isEmpty());
        assertFalse(text(overlay, R.id.weather_tour_weather_event_callout_text).isEmpty());

        // Tapping the field again closes it
        tapCenter(field);
        advance(500);
        assertNull(overlay.findViewById(R.id.weather_tour_weather_event_callout_text));
    }

    private void startTour() throws Exception {
        launch();
        // Together with openTour's own 6000 ms, about ten seconds run before the tour is opened.
        advance(4000);
        tour = openTour();
        advance(1000);
    }

    private void nextPage() throws Exception {
        View root = controller.get().getWindow().getDecorView();
        // Same spot as the other tests' right-edge taps: 5 pixels from the right, 30 above the
        // bottom.
        tap(root.getWidth() - 5, root.getHeight() - 30);
        advance(1000);
    }

    /** Goes to the Hourly page, the one with both alerts, and returns its bar. */
    private View hourlyBar() throws Exception {
        nextPage();
        View bar = currentPage(tour).findViewById(R.id.weather_tour_animated_alert_bar);
        assertEquals("1 of 2", counter(bar));
        assertEquals("Wind Advisory", shownAlert(bar));
        return bar;
    }

    /** The title of the alert sitting in the bar's frame (the other one waits beside it). */
    private static String shownAlert(View bar) {
        // The bar keeps a front and a back view, and the one at translation 0 is in the frame.
        // null means both are offset, as mid-slide.
        for (int id : new int[] {R.id.weather_tour_animated_alert_bar_front_view, R.id.weather_tour_animated_alert_bar_back_view}) {
            WeatherTourAlertBarView view = bar.findViewById(id);
            if (view.getTranslationX() == 0) {
                return view.getTitleText().getText().toString();
            }
        }
        return null;
    }

    private static String counter(View bar) {
        return text(bar, R.id.weather_tour_animated_alert_bar_counter_text);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
