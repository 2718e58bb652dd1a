/*
 * Tests how a tour is paged, held, finished, closed and failed, through taps and swipes on the
 * decor view. Each test launches the app and opens the tour. assertPage checks both the page under
 * a fixed point and the progress bars, full up to that page and empty after it. The analytics
 * helper parses the WxWorks log lines back into attribute maps, so the WeatherTour and
 * WidgetCreated events can be counted and their Path and TimeSpent read.
 */
package com.belronor.android.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.belronor.wxworks.WxWeatherTourWidget;
import com.belronor.wxworks.WxWorks;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Paging, pausing, the outro and the ends of the tour, as a person drives them on the home screen. */
public class TourNavigationTest extends AppTestSupport {
    /**
     * x values near the left and right edges and a y near the bottom, where taps turn pages.
     */
    private static final float RIGHT = 315, LEFT = 5, BOTTOM = 460;

    @Test
    public void edgeTapsAndSwipesTurnPagesAndFillTheBarsOfPagesSeen() throws Exception {
        launch();
        WxWeatherTourWidget tour = openTour();
        assertPage(tour, 0);
        // On the first page a left-edge tap changes nothing.
        tap(LEFT, BOTTOM); // nothing before the first page
        assertPage(tour, 0);
        tap(RIGHT, BOTTOM);
        assertPage(tour, 1);
        // A right-to-left drag moves forward, and the reverse moves back.
        swipe(250, 50);
        assertPage(tour, 2);
        tap(160, 300); // the middle of the page is no edge
        assertPage(tour, 2);
        swipe(50, 250);
        assertPage(tour, 1);
        tap(LEFT, BOTTOM);
        assertPage(tour, 0);
    }

    @Test
    public void longPressHoldsThePageAndLiftingGivesTapsBack() throws Exception {
        launch();
        WxWeatherTourWidget tour = openTour();
        // Down is held for 1600 ms without an up, and the page must not change, even 2600 ms after
        // lifting.
        touch(MotionEvent.ACTION_DOWN, RIGHT, BOTTOM);
        advance(1500);
        assertPage(tour, 0);
        touch(MotionEvent.ACTION_UP, RIGHT, BOTTOM);
        advance(2500);
        assertPage(tour, 0);
        tap(RIGHT, BOTTOM);
        assertPage(tour, 1);
    }

    @Test
    public void outroFollowsTheLastPageAndEndsTheTourOnItsTimer() throws Exception {
        launch();
        WxWeatherTourWidget tour = openTour();
        // One progress bar per page, counted from the bars laid out.
        int pages = bars(tour).size();
        // From page 0, pages - 1 taps reach the last page, and the final tap opens the outro.
        for (int i = 0; i < pages; i++) {
            tap(RIGHT, BOTTOM);
        }
        assertTrue(outroShown(tour));
        swipe(50, 250); // back from the outro to the last page
        advance(2500);
        assertFalse(outroShown(tour));
        assertPage(tour, pages - 1);
        tap(RIGHT, BOTTOM);
        // With no input, the last page's timer leads to the outro, and the outro's timer then ends
        // the tour.
        advance(5500);
        assertTrue(outroShown(tour));
        advance(1500);
        assertHomeScreen(tour);
        // Exactly one WeatherTour event, so the tour ended only once.
        assertEquals(1, analytics("WeatherTour").size());
    }

    @Test
    public void closeButtonEndsTheTourAndAnalyticsReportTheWayTaken() throws Exception {
        launch();
        WxWeatherTourWidget tour = openTour();
        advance(2000);
        tap(RIGHT, BOTTOM);
        advance(1000);
        swipe(50, 250);
        tap(RIGHT, BOTTOM);
        tapCenter(tour.findViewById(R.id.close_weather_tour_btn));
        assertHomeScreen(tour);
        assertEquals(1, analytics("WidgetCreated").size());
        // Path: each page left, the way in and its whole seconds (wall clock), all within TimeSpent
        Map<String, String> figures = analytics("WeatherTour").get(0);
        // For example, "|F:CURRENTS:3|F:HOURLY:1|B:CURRENTS:0" gives 4 seconds seen, which must
        // not exceed TimeSpent.
        Matcher path = Pattern.compile("\\|F:CURRENTS:(\\d+)\\|F:HOURLY:(\\d+)\\|B:CURRENTS:(\\d+)").matcher(figures.get("Path"));
        assertTrue(figures.get("Path"), path.matches());
        long seen = Long.parseLong(path.group(1)) + Long.parseLong(path.group(2)) + Long.parseLong(path.group(3));
        long spent = Long.parseLong(figures.get("TimeSpent"));
        // The upper bound of 600 keeps TimeSpent within a plausible wall-clock span for this test.
        assertTrue(figures.toString(), seen <= spent && spent < 600);
        assertTrue(Integer.parseInt(figures.get("Events")) > 0);
    }

    @Test
    public void dataServiceDownEndsTheTourBackOnTheHomeScreen() throws Exception {
        launch();
        // The service stops after launch but before the tap, so the tour's fetch fails.
        service.stop();
        advance(6000); // the button's initial animation
        tapCenter(controller.get().findViewById(R.id.buttonFrame));
        WxWeatherTourWidget tour = find(WxWeatherTourWidget.class);
        // The tour counts as ended once the widget has left its parent.
        waitFor("the home screen", () -> tour.getParent() == null, 10000);
        assertHomeScreen(tour);
        advance(31000); // past the load timeout: the tour ended once
        List<Map<String, String>> ends = analytics("WeatherTour");
        assertEquals(1, ends.size());
        // A tour that failed while loading reports an empty path and zero time.
        assertEquals("", ends.get(0).get("Path"));
        assertEquals("0", ends.get(0).get("TimeSpent"));
    }

    @Test
    public void closingATourWhileItLoadsLeavesTheNextOneRunning() throws Exception {
        launch();
        // Bound to loopback with a backlog of 50 and never accepting, so connections wait in the
        // backlog and get no reply. try-with-resources closes it when the test ends.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            WxWorks.getInstance().setBaseUrl("http://localhost:" + silent.getLocalPort()); // never answers
            advance(6000); // the button's initial animation
            tapCenter(controller.get().findViewById(R.id.buttonFrame));
            WxWeatherTourWidget loading = find(WxWeatherTourWidget.class);
            tapCenter(loading.findViewById(R.id.close_weather_tour_btn));
            assertHomeScreen(loading);
            // Points back at the real service before the second tour opens.
            WxWorks.getInstance().setBaseUrl("http://localhost:" + service.getPort());
            WxWeatherTourWidget tour = openTour();
            advance(30000); // past the closed one's load timeout
            // The same widget still showing after 30100 ms means the closed tour's timeout did not
            // end the new one.
            assertSame(tour, find(WxWeatherTourWidget.class));
            assertEquals(1, analytics("WeatherTour").size());
        }
    }

    private void assertHomeScreen(WxWeatherTourWidget tour) {
        assertNull(tour.getParent());
        assertNull(find(WxWeatherTourWidget.class));
        assertTrue(controller.get().findViewById(R.id.buttonFrame).isShown());
    }

    /** The page shown is the given one; the bars of it and the pages before are full, the later ones empty. */
    private void assertPage(WxWeatherTourWidget tour, int page) {
        RecyclerView pager = tour.findViewById(R.id.weather_tour_pager);
        // The pager child under (160, 200) is taken as the page shown.
        assertEquals(page, pager.getChildAdapterPosition(pager.findChildViewUnder(160, 200)));
        List<Integer> bars = bars(tour);
        for (int i = 0; i < bars.size(); i++) {
            // For example, page 1 with four bars expects [100, 100, 0, 0].
            assertEquals("bar " + i + " of " + bars, i <= page ? 100 : 0, (int) bars.get(i));
        }
    }

    private List<Integer> bars(WxWeatherTourWidget tour) {
        RecyclerView progress = tour.findViewById(R.id.weather_tour_progress);
        List<Integer> bars = new ArrayList<>();
        // Only bars laid out as children are read.
        for (int i = 0; i < progress.getChildCount(); i++) {
            bars.add(((ProgressBar) progress.getChildAt(i).findViewById(R.id.weather_tour_item_progress)).getProgress());
        }
        return bars;
    }

    private boolean outroShown(WxWeatherTourWidget tour) {
        return tour.findViewById(R.id.weather_tour_outro_title) != null
                && tour.findViewById(R.id.weather_tour_outro_title).isShown();
    }

    private void swipe(float fromX, float toX) throws InterruptedException {
        // One drag at y = 300 through the midpoint. For example, swipe(250, 50) passes 150 on its
        // way to 50.
        touch(MotionEvent.ACTION_DOWN, fromX, 300);
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300);
        touch(MotionEvent.ACTION_MOVE, toX, 300);
        touch(MotionEvent.ACTION_UP, toX, 300);
        advance(500);
    }

    /** The attributes of each analytic event of the type, as WxWorks logs them. */
    private static List<Map<String, String>> analytics(String type) {
        List<Map<String, String>> events = new ArrayList<>();
        // Expects lines such as "analytic event: WeatherTour {Path=, TimeSpent=0}". Dropping the
        // prefix and the final "}" leaves "Path=, TimeSpent=0", which is split at ", ".
        String prefix = "analytic event: " + type + " {";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WxWorks")) {
            if (item.msg.startsWith(prefix)) {
                Map<String, String> attributes = new HashMap<>();
                for (String pair : item.msg.substring(prefix.length(), item.msg.length() - 1).split(", ")) {
                    // The limit of 2 keeps any later "=" inside the value, and "Path=" gives an
                    // empty value.
                    String[] parts = pair.split("=", 2);
                    attributes.put(parts[0], parts[1]);
                }
                events.add(attributes);
            }
        }
        return events;
    }
}
