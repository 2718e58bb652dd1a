package com.belronor.android.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belronor.wxworks.WxCurrentConditions;
import com.belronor.wxworks.WxCurrentFetcher;
import com.belronor.wxworks.WxDailyFetcher;
import com.belronor.wxworks.WxDailyForecast;
import com.belronor.wxworks.WxDayPartsFetcher;
import com.belronor.wxworks.WxDayPartsForecast;
import com.belronor.wxworks.WxHourlyFetcher;
import com.belronor.wxworks.WxHourlyForecast;
import com.belronor.wxworks.WxLanguage;
import com.belronor.wxworks.WxLocation;
import com.belronor.wxworks.WxUnit;
import com.belronor.wxworks.WxWeatherBasedFetcher;
import com.belronor.wxworks.WxWeatherTourWidget;
import com.github.mikephil.charting.charts.LineChart;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.junit.Test;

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
        // A tap without running the clock: the intro as it is before any data can arrive.
        View button = controller.get().findViewById(R.id.buttonFrame);
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        touch(MotionEvent.ACTION_DOWN, at[0] + 1, at[1] + 1);
        touch(MotionEvent.ACTION_UP, at[0] + 1, at[1] + 1);
        WxWeatherTourWidget tour = find(WxWeatherTourWidget.class);
        ViewGroup introHolder = tour.findViewById(R.id.weather_tour_intro_outro_holder);
        TextView location = tour.findViewById(R.id.weather_tour_intro_location_label);
        TextView stage = tour.findViewById(R.id.weather_tour_intro_init_stage_label);
        assertEquals(string(R.string.default_location_name), location.getText().toString());
        assertEquals(string(R.string.weather_tour_init_stage_loading_data), stage.getText().toString());

        List<String> stages = new ArrayList<>(Arrays.asList(stage.getText().toString()));
        waitFor("the intro to end", () -> {
            String shown = stage.getText().toString();
            if (!shown.equals(stages.get(stages.size() - 1))) {
                stages.add(shown);
            }
            return introHolder.getChildCount() == 0;
        }, 20000);
        assertEquals(Arrays.asList(string(R.string.weather_tour_init_stage_loading_data),
                string(R.string.weather_tour_init_stage_personalizing),
                string(R.string.weather_tour_init_stage_lets_go)), stages);
        assertNotNull(currentPage(tour).findViewById(R.id.weather_tour_currents_item_temperature));
    }

    @Test
    public void currentsHourlyAndDayPartsPagesShowTheServedWeather() throws Exception {
        WxWeatherTourWidget tour = open();
        View page = currentPage(tour);
        WxCurrentConditions current = fetch(new WxCurrentFetcher());
        assertEquals(current.temperature + "°", text(page, R.id.weather_tour_currents_item_temperature));
        assertEquals(current.wxPhraseLong, text(page, R.id.weather_tour_currents_item_weather_condition_phrase));
        assertEquals(String.valueOf(current.windSpeed), text(page, R.id.weather_tour_currents_item_wind_speed));
        assertEquals(new String[]{"N", "NE", "E", "SE", "S", "SW", "W", "NW"}[Math.round(current.windDirection / 45f) % 8],
                text(page, R.id.weather_tour_currents_item_wind_direction));
        assertEquals("mph", text(page, R.id.weather_tour_currents_item_wind_speed_units));
        // The gauge layout is the rule's pick for a dew point of 65 °F or more or a wind chill under 21 °F.
        assertEquals(current.temperatureDewPoint >= 65 || current.temperatureWindChill < 21,
                page.findViewById(R.id.weather_tour_currents_item_gauge) != null);

        next();
        page = currentPage(tour);
        WxHourlyForecast hourly = fetch(new WxHourlyFetcher());
        long nextHour = DateTime.now(hourly.timeZone).hourOfDay().roundCeilingCopy().getMillis() / 1000;
        int first = 0;
        while (hourly.validTimeUtc.get(first) < nextHour) {
            first++;
        }
        for (int row = 1; row <= 5; row++) {
            View hourRow = page.findViewById(id("weather_tour_hourly_item_hour" + row + "_row"));
            int i = first + row - 1;
            assertEquals(DateTimeFormat.forPattern("h a").withLocale(Locale.US).print(new DateTime(hourly.validTimeUtc.get(i) * 1000, hourly.timeZone)),
                    text(hourRow, R.id.weather_tour_hourly_item_hour_time));
            assertEquals(hourly.temperature.get(i) + "°", text(hourRow, R.id.weather_tour_hourly_item_hour_temperature));
        }

        next();
        page = currentPage(tour);
        WxDayPartsForecast dayParts = fetch(new WxDayPartsFetcher());
        for (int part = 1; part <= 4; part++) {
            View partView = page.findViewById(id("weather_tour_day_parts_day_part" + part));
            WxDayPartsForecast.WxDayPartForecast forecast = dayParts.forecasts.get(part - 1);
            assertTrue(text(partView, R.id.weather_tour_item_day_part_title).endsWith(forecast.daypartName));
            assertEquals(forecast.temp + "°", text(partView, R.id.weather_tour_item_day_part_temperature));
        }
    }

    @Test
    public void sevenDayAndWeekendPagesShowTheServedDays() throws Exception {
        WxWeatherTourWidget tour = open();
        WxDailyForecast daily = fetch(new WxDailyFetcher());
        WxDayPartsForecast dayParts = fetch(new WxDayPartsFetcher());
        boolean sevenDaySeen = false;
        boolean weekendSeen = false;
        for (int taps = 0; taps < 10 && !(sevenDaySeen && weekendSeen); taps++) {
            next();
            View page = currentPage(tour);
            if (page.findViewById(R.id.weather_tour_daily_item_grid) != null) {
                sevenDaySeen = true;
                LocalDate tomorrow = LocalDate.now(daily.timeZone).plusDays(1);
                int first = 0;
                while (new LocalDate(daily.validTimeUtc.get(first) * 1000, daily.timeZone).isBefore(tomorrow)) {
                    first++;
                }
                for (int row = 1; row <= 7; row++) {
                    View dayRow = page.findViewById(id("weather_tour_daily_item_grid_day" + row + "_row"));
                    int i = first + row - 1;
                    LocalDate day = new LocalDate(daily.validTimeUtc.get(i) * 1000, daily.timeZone);
                    assertEquals(day.dayOfWeek().getAsShortText(Locale.US), text(dayRow, R.id.weather_tour_daily_item_day_day_of_week));
                    assertEquals(String.valueOf(day.getDayOfMonth()), text(dayRow, R.id.weather_tour_daily_item_day_date));
                    assertEquals(daily.temperatureMax.get(i) + "°", text(dayRow, R.id.weather_tour_daily_item_day_high_temperature));
                    assertEquals(daily.temperatureMin.get(i) + "°", text(dayRow, R.id.weather_tour_daily_item_day_low_temperature));
                }
            } else if (page.findViewById(R.id.weather_tour_weekend_item_day1) != null) {
                weekendSeen = true;
                // After 10 AM on Saturday only Sunday is left to show.
                Calendar now = Calendar.getInstance();
                boolean sundayOnly = now.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && now.get(Calendar.HOUR_OF_DAY) >= 10;
                int[] days = sundayOnly ? new int[]{7} : new int[]{6, 7};
                assertEquals(sundayOnly ? View.GONE : View.VISIBLE, page.findViewById(R.id.weather_tour_weekend_item_day2).getVisibility());
                for (int d = 0; d < days.length; d++) {
                    View dayView = page.findViewById(id("weather_tour_weekend_item_day" + (d + 1)));
                    WxDayPartsForecast.WxDayPartForecast firstPart = null;
                    for (WxDayPartsForecast.WxDayPartForecast part : dayParts.forecasts) {
                        if (firstPart == null && part.fcstValidLocal.getDayOfWeek() == days[d]) {
                            firstPart = part;
                        }
                    }
                    assertEquals(firstPart.dow, text(dayView, R.id.weather_tour_weekend_item_day_day_of_week));
                    assertTrue(drawnPixels(dayView.findViewById(R.id.weather_tour_weekend_item_day_temp_chart)) > 0);
                }
            }
        }
        assertTrue("7-day page seen", sevenDaySeen);
        assertTrue("weekend page seen", weekendSeen);
    }

    private WxWeatherTourWidget open() throws Exception {
        launch();
        advance(4000);
        WxWeatherTourWidget tour = openTour();
        advance(1000);
        return tour;
    }

    /** Taps the right edge low on the screen, clear of the video player. */
    private void next() throws InterruptedException {
        View root = controller.get().getWindow().getDecorView();
        tap(root.getWidth() - 5, root.getHeight() - 30);
        advance(1000);
    }

    /** The page shown in the pager (a page holder wraps its pages in its own list). */
    private static View currentPage(WxWeatherTourWidget tour) {
        RecyclerView pager = tour.findViewById(R.id.weather_tour_pager);
        View holder = pager.getLayoutManager().findViewByPosition(
                ((LinearLayoutManager) pager.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
        RecyclerView pages = holder.findViewById(R.id.weather_tour_item_holder_view);
        return pages.getLayoutManager().findViewByPosition(
                ((LinearLayoutManager) pages.getLayoutManager()).findFirstCompletelyVisibleItemPosition());
    }

    /** Fetches what the service serves the tour: its location, Imperial units, English. */
    @SuppressWarnings("unchecked")
    private <T> T fetch(WxWeatherBasedFetcher fetcher) throws InterruptedException {
        Object[] data = new Object[1];
        fetcher.setUnit(WxUnit.Imperial).setLanguage(WxLanguage.ENGLISH);
        fetcher.setLocation(new WxLocation(Double.parseDouble(string(R.string.default_location_latitude)),
                Double.parseDouble(string(R.string.default_location_longitude)), string(R.string.default_location_name)));
        fetcher.addFetchListener((f, result, e) -> data[0] = result);
        fetcher.fetch();
        waitFor("the served data", () -> data[0] != null, 10000);
        return (T) data[0];
    }

    private static int drawnPixels(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                count += bitmap.getPixel(x, y) >>> 24 > 0 ? 1 : 0;
            }
        }
        return count;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString().trim();
    }

    private int id(String name) {
        return controller.get().getResources().getIdentifier(name, "id", controller.get().getPackageName());
    }

    private String string(int res) {
        return controller.get().getString(res);
    }
}
