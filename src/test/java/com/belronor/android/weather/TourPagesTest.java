/*
 * Tests that the weather tour's intro and pages show what a separate fetch of the same weather
 * data returns for the same location, in Imperial units and English. Each test drives the app
 * through the shared controller and the helpers it inherits. open() launches the app and enters
 * the tour, next() moves forward one page, and fetch() runs a fetcher until it delivers, so the
 * expected values come from the same service the pages read. Pages are only reached by tapping
 * forward in order, so a test checks the currents page before the hourly and day-parts pages.
 */
package com.belronor.android.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belronor.wxworks.*;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/** The intro and the weather pages show what the weather data service serves for the tour's location. */
public class TourPagesTest extends AppTestSupport {

    @Test
    public void introShowsTheLocationAndEachStageAsTheDataArrives() throws Exception {
        launch();
        advance(4000);
        // Tapped without running the clock: the intro before any data can arrive.
        int[] at = new int[2];
        // The touches land one pixel inside the frame's top-left corner, so they hit the frame
        // itself rather than its edge.
        controller.get().findViewById(R.id.buttonFrame).getLocationOnScreen(at);
        touch(MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1);
        touch(MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1);
        WxWeatherTourWidget tour = find(WxWeatherTourWidget.class);
        ViewGroup introHolder = tour.findViewById(R.id.weather_tour_intro_outro_holder);
        // The location label holds the default location name even before any data has arrived.
        assertEquals(string(R.string.default_location_name), text(tour, R.id.weather_tour_intro_location_label));
        // Seeds the list with the stage shown first. The poll below appends a label only when it
        // differs from the last one recorded, so a stage that stays up across many polls is
        // counted once.
        List<String> stages = new ArrayList<>(Arrays.asList(text(tour, R.id.weather_tour_intro_init_stage_label)));
        // Polls for up to 20 s until the intro holder has no children. While it still has one,
        // each poll records any change of stage label.
        waitFor("the intro to end", () -> {
            if (introHolder.getChildCount() > 0 && !text(tour, R.id.weather_tour_intro_init_stage_label).equals(stages.get(stages.size() - 1))) {
                stages.add(text(tour, R.id.weather_tour_intro_init_stage_label));
            }
            return introHolder.getChildCount() == 0;
        }, 20000);
        // Exactly these three stages must appear, in this order. A skipped stage, an extra stage
        // or a different order fails.
        assertEquals(Arrays.asList(string(R.string.weather_tour_init_stage_loading_data),
                string(R.string.weather_tour_init_stage_personalizing), string(R.string.weather_tour_init_stage_lets_go)), stages);
        // Once the intro is gone, the first page shown must be the currents page.
        assertNotNull(currentPage(tour).findViewById(R.id.weather_tour_currents_item_temperature));
    }

    @Test
    public void currentsHourlyAndDayPartsPagesShowTheServedWeather() throws Exception {
        WxWeatherTourWidget tour = open();
        View page = currentPage(tour);
        // Fetched separately for the default location, so the page is compared with the service's
        // current values rather than fixed numbers.
        WxCurrentConditions current = fetch(new WxCurrentFetcher());
        assertEquals(current.temperature + "°", text(page, R.id.weather_tour_currents_item_temperature));
        assertEquals(current.wxPhraseLong, text(page, R.id.weather_tour_currents_item_weather_condition_phrase));
        assertEquals(String.valueOf(current.windSpeed), text(page, R.id.weather_tour_currents_item_wind_speed));
        // The degrees are divided by 45, rounded and taken modulo 8 to pick one of eight compass
        // points. For example, 350° gives 7.78, which rounds to 8 and wraps to index 0, "N". 200°
        // gives 4.44, which rounds to 4, "S".
        assertEquals(new String[]{"N", "NE", "E", "SE", "S", "SW", "W", "NW"}[Math.round(current.windDirection / 45f) % 8],
                text(page, R.id.weather_tour_currents_item_wind_direction));
        // The rule picks the gauge layout for a dew point of 65 °F or more or a wind chill under 21 °F.
        assertEquals(current.temperatureDewPoint >= 65 || current.temperatureWindChill < 21,
                page.findViewById(R.id.weather_tour_currents_item_gauge) != null);

        next();
        page = currentPage(tour);
        WxHourlyForecast hourly = fetch(new WxHourlyFetcher());
        // The first compared slot is the first one at or after the next whole hour in the
        // forecast's zone. At 14:20 that hour is 15:00, and at exactly 15:00 it stays 15:00.
        int first = firstFrom(hourly.validTimeUtc, DateTime.now(hourly.timeZone).hourOfDay().roundCeilingCopy());
        for (int row = 1; row <= 5; row++) {
            View hourRow = page.findViewById(id("weather_tour_hourly_item_hour" + row + "_row"));
            int i = first + row - 1;
            // Slot times are in seconds, so they are multiplied by 1000 before formatting. In US
            // English, "h a" prints for example "3 PM".
            assertEquals(DateTimeFormat.forPattern("h a").withLocale(Locale.US).withZone(hourly.timeZone).print(hourly.validTimeUtc.get(i) * 1000),
                    text(hourRow, R.id.weather_tour_hourly_item_hour_time));
            assertEquals(hourly.temperature.get(i) + "°", text(hourRow, R.id.weather_tour_hourly_item_hour_temperature));
        }

        next();
        page = currentPage(tour);
        WxDayPartsForecast dayParts = fetch(new WxDayPartsFetcher());
        // The four day-part views, numbered 1 to 4, match the first four served forecasts, at
        // index part - 1.
        for (int part = 1; part <= 4; part++) {
            View partView = page.findViewById(id("weather_tour_day_parts_day_part" + part));
            WxDayPartsForecast.WxDayPartForecast forecast = dayParts.forecasts.get(part - 1);
            // Only the end of the title is compared with the part name, so any text before it is
            // not checked.
            assertTrue(text(partView, R.id.weather_tour_item_day_part_title).endsWith(forecast.daypartName));
            assertEquals(forecast.temp + "°", text(partView, R.id.weather_tour_item_day_part_temperature));
        }
    }

    @Test
    public void aPlaceWithBitterWindChillsShowsTheWindChillGauge() throws Exception {
        // commit() writes the location before the app starts, so the tour opens at these
        // coordinates and shows the stored name.
        RuntimeEnvironment.getApplication().getSharedPreferences("location", Context.MODE_PRIVATE).edit()
                .putString("latitude", "44.98").putString("longitude", "-93.27").putString("name", "Minneapolis, MN").commit();
        View page = currentPage(open());
        // The same coordinates as the stored location, so the wind chill read here is the one the
        // page was built from.
        WxCurrentConditions current = fetch(new WxCurrentFetcher(), new WxLocation(44.98, -93.27, ""));
        int chill = current.temperatureWindChill;
        assertEquals("Minneapolis, MN", text(page, R.id.weather_tour_location_label));
        assertEquals(View.VISIBLE, page.findViewById(R.id.weather_tour_currents_item_gauge).getVisibility());
        // The gauge label depends on the sign of the wind chill. Above 0 it uses the step-1 label,
        // and at 0 or below the step-2 label.
        assertEquals(string(chill > 0 ? R.string.weather_tour_wind_chill_step1_label : R.string.weather_tour_wind_chill_step2_label),
                text(page, R.id.weather_tour_currents_item_gauge_label));
    }

    @Test
    public void sevenDayAndWeekendPagesShowTheServedDays() throws Exception {
        WxWeatherTourWidget tour = open();
        WxDailyForecast daily = fetch(new WxDailyFetcher());
        WxDayPartsForecast dayParts = fetch(new WxDayPartsFetcher());
        List<String> seen = new ArrayList<>();
        // Taps forward at most ten times and stops once both pages have been seen. The order in
        // which the pages appear is not assumed.
        for (int taps = 0; taps < 10 && seen.size() < 2; taps++) {
            next();
            View page = currentPage(tour);
            if (page.findViewById(R.id.weather_tour_daily_item_grid) != null) {
                seen.add("7-day");
                // The grid's first row is matched with the first served day at or after tomorrow's
                // midnight in the forecast's zone.
                int first = firstFrom(daily.validTimeUtc, LocalDate.now(daily.timeZone).plusDays(1).toDateTimeAtStartOfDay(daily.timeZone));
                for (int row = 1; row <= 7; row++) {
                    View dayRow = page.findViewById(id("weather_tour_daily_item_grid_day" + row + "_row"));
                    int i = first + row - 1;
                    // Each row's label is the US short weekday of that served day, for example
                    // "Thu".
                    assertEquals(new LocalDate(daily.validTimeUtc.get(i) * 1000, daily.timeZone).dayOfWeek().getAsShortText(Locale.US),
                            text(dayRow, R.id.weather_tour_daily_item_day_day_of_week));
                    assertEquals(daily.temperatureMax.get(i) + "°", text(dayRow, R.id.weather_tour_daily_item_day_high_temperature));
                    assertEquals(daily.temperatureMin.get(i) + "°", text(dayRow, R.id.weather_tour_daily_item_day_low_temperature));
                }
            } else if (page.findViewById(R.id.weather_tour_weekend_item_day1) != null) {
                seen.add("weekend");
                // From 10 AM on Saturday only Sunday is shown.
                Calendar now = Calendar.getInstance();
                boolean sundayOnly = now.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && now.get(Calendar.HOUR_OF_DAY) >= 10;
                // These day numbers count Monday as 1, so 6 is Saturday and 7 is Sunday.
                // Calendar's constants, used just above, count differently.
                int[] days = sundayOnly ? new int[]{7} : new int[]{6, 7};
                // When only Sunday is shown, the second day slot is GONE; otherwise both slots are
                // visible.
                assertEquals(sundayOnly ? View.GONE : View.VISIBLE, page.findViewById(R.id.weather_tour_weekend_item_day2).getVisibility());
                for (int d = 0; d < days.length; d++) {
                    View dayView = page.findViewById(id("weather_tour_weekend_item_day" + (d + 1)));
                    int weekday = days[d];
                    // The expected label is the dow of the first served day part that falls on
                    // that weekday.
                    assertEquals(dayParts.forecasts.stream().filter(p -> p.fcstValidLocal.getDayOfWeek() == weekday).findFirst().get().dow,
                            text(dayView, R.id.weather_tour_weekend_item_day_day_of_week));
                    assertTrue(drawsSomething(dayView.findViewById(R.id.weather_tour_weekend_item_day_temp_chart)));
                }
            }
        }
        // Fails unless both the 7-day page and the weekend page turned up within the ten taps.
        assertEquals(2, seen.size());
    }

    private WxWeatherTourWidget open() throws Exception {
        launch();
        advance(4000);
        WxWeatherTourWidget tour = openTour();
        // Lets a second pass after opening so the first page has settled before it is read.
        advance(1000);
        return tour;
    }

    /** Taps the right edge low on the screen (clear of the video player). */
    private void next() throws InterruptedException {
        View root = controller.get().getWindow().getDecorView();
        tap(root.getWidth() - 5, root.getHeight() - 30);
        // Gives the page change a second to finish before the next page is read.
        advance(1000);
    }

    /** What the service serves the tour: its location, Imperial units, English. */
    @SuppressWarnings("unchecked")
    private <T> T fetch(WxWeatherBasedFetcher fetcher) throws InterruptedException {
        // Uses the app's default coordinates from resources with an empty name, matching the
        // location the tour uses when none is stored.
        return fetch(fetcher, new WxLocation(Double.parseDouble(string(R.string.default_location_latitude)),
                Double.parseDouble(string(R.string.default_location_longitude)), ""));
    }

    private <T> T fetch(WxWeatherBasedFetcher fetcher, WxLocation location) throws InterruptedException {
        // A one-element array, so the listener lambda can store the result in a variable that is
        // otherwise effectively final.
        Object[] data = new Object[1];
        fetcher.setUnit(WxUnit.Imperial).setLanguage(WxLanguage.ENGLISH).setLocation(location);
        // The listener keeps only the result. If no result is delivered, the wait below fails
        // after 10 s.
        fetcher.addFetchListener((f, result, e) -> data[0] = result);
        fetcher.fetch();
        waitFor("the served data", () -> data[0] != null, 10000);
        // Unchecked cast to the caller's type, so a wrong expected type only fails where the
        // result is assigned.
        return (T) data[0];
    }

    /**
     * Returns the index of the first time, in seconds, that is not before from. For example, with
     * slots at 14:00 and 15:00 and from at 15:00, it returns the index of 15:00. The times must be
     * in ascending order.
     */
    private static int firstFrom(List<Long> times, DateTime from) {
        int i = 0;
        while (times.get(i) < from.getMillis() / 1000) {
            i++;
        }
        return i;
    }

    private static boolean drawsSomething(View view) {
        // Draws the view onto a blank bitmap of its own size and compares it with a fresh blank
        // one. Any pixel drawn makes the two differ.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return !bitmap.sameAs(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
    }

    private static String text(View parent, int id) {
        // Trimmed, so padding spaces in a label do not affect comparisons.
        return ((TextView) parent.findViewById(id)).getText().toString().trim();
    }

    private int id(String name) {
        // Resolves ids by name at runtime, so numbered rows such as "..._row3" can be reached in a
        // loop.
        return controller.get().getResources().getIdentifier(name, "id", controller.get().getPackageName());
    }

    private String string(int res) {
        return controller.get().getString(res);
    }
}
