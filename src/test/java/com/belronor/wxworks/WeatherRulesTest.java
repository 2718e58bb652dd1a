/*
 * Tests WeatherRules.generateEvents with hand-built forecasts parsed from JSON by the real
 * fromJson methods and passed in through stub fetchers. Each test checks the resulting events'
 * category, period, interval, impact, title and text. The Joda clock is fixed to CLOCK before each
 * test and released after it, so "now", today and the first hourly slot stay the same on every
 * run. The builders produce quiet baselines that set() then overwrites key by key, so each test
 * changes only the values whose rule it checks.
 */
package com.belronor.wxworks;

import static com.belronor.wxworks.WxWeatherEvent.WxWeatherEventCategory.*;
import static com.belronor.wxworks.WxWeatherEvent.WxWeatherEventPeriod.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belronor.wxworks.WxWeatherEvent.WxWeatherEventCategory;
import com.belronor.wxworks.WxWeatherEvent.WxWeatherEvents;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/** Each rule fires past its threshold and not before it, with the period, interval and sign of its data. */
@RunWith(RobolectricTestRunner.class)
public class WeatherRulesTest {
    /**
     * A fixed zone, so slot times and day boundaries do not depend on the machine running the
     * tests.
     */
    private static final DateTimeZone ZONE = DateTimeZone.forID("America/New_York");
    // Wednesday 5 June 2024, 14:20 in New York; the hourly slots start at 15:00
    private static final DateTime CLOCK = new DateTime(2024, 6, 5, 14, 20, ZONE);
    private static final DateTime SLOT0 = CLOCK.withTime(15, 0, 0, 0);

    @Before
    public void fixNow() {
        // Every "now" and "today" the rules read comes from this fixed instant.
        DateTimeUtils.setCurrentMillisFixed(CLOCK.getMillis());
    }

    @After
    public void releaseNow() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void hourlyRulesFireOnlyPastTheirThresholds() throws Exception {
        // Six quiet slots, 15:00 to 20:00. Wind reaches 20 and 25 mph in slots 1 and 2 but stays
        // at 19 in slot 0. Precipitation chance is 50 only in slot 4, while 49 in slot 0 stays
        // below it.
        JSONObject json = hourly(6);
        set(json, "windSpeed", 19, 20, 25, 5, 5, 5);
        set(json, "precipChance", 49, 0, 0, 0, 50, 0);
        WxHourlyForecast hourly = WxHourlyForecast.fromJson(json, WxUnit.Imperial);
        WxWeatherEvents events = generate(WxUnit.Imperial, hourly);

        // Every other value stays quiet, so only the wind and rain events appear.
        assertEquals(2, events.size());
        WxWeatherEvent wind = only(events, WIND);
        assertEquals(HOUR_RANGE, wind.period);
        // The range runs from the first windy slot (16:00) to the end of the last one (18:00).
        assertEquals(new Interval(SLOT0.plusHours(1), SLOT0.plusHours(3)), wind.timeInterval);
        assertTrue(wind.impact < 0);
        // The text quotes the highest speed in the range, 25.
        assertEquals("Windy, up to 25 mph", wind.text);

        WxWeatherEvent rain = only(events, PRECIPITATION);
        assertEquals(HOUR, rain.period);
        // highlights the hourly page's fifth row (19:00) and no other
        List<HourForecast> rows = HourForecastKt.getFiveHoursForecast(hourly, WxLanguage.ENGLISH);
        for (int i = 0; i < rows.size(); i++) {
            assertEquals(i == 4, rain.timeInterval.overlaps(rows.get(i).getTimeInterval()));
        }
        assertEquals("Rain likely, 50% chance", rain.text);

        // precipitation first; distinct events never compare equal
        assertEquals(PRECIPITATION, Collections.min(events).category);
        // A TreeSet drops elements that compare equal, so the same size shows that no two of these
        // events compare equal.
        assertEquals(events.size(), new TreeSet<>(events).size());
    }

    @Test
    public void metricAndHybridValuesAreComparedInFahrenheitAndMph() throws Exception {
        JSONObject json = hourly(2);
        set(json, "temperature", 0, 1);
        set(json, "windSpeed", 31, 33); // 19.3 and 20.5 mph
        set(json, "temperatureWindChill", -7, -6); // 19.4 and 21.2 °F
        // Metric values are converted before comparing. 0 °C is 32 °F and counts as freezing,
        // while 1 °C is 33.8 °F and does not. Only 33 km/h passes the wind threshold, and only -7
        // °C passes the wind chill threshold.
        WxWeatherEvents events = generate(WxUnit.Metric, WxHourlyForecast.fromJson(json, WxUnit.Metric));
        assertEquals(new Interval(SLOT0, SLOT0.plusHours(1)), only(events, TEMPERATURE).timeInterval);
        assertEquals("Freezing, 0°", only(events, TEMPERATURE).text);
        assertEquals(new Interval(SLOT0.plusHours(1), SLOT0.plusHours(2)), only(events, WIND).timeInterval);
        // The text keeps the served unit, "33 km/h", not the converted mph.
        assertEquals("Windy, up to 33 km/h", only(events, WIND).text);
        List<WxWeatherEvent> chill = all(events, WIND_CHILL);
        // Wind chill gives an hour event and a whole-day event, in that order.
        assertEquals(Arrays.asList(HOUR, HOURLY_DAY), Arrays.asList(chill.get(0).period, chill.get(1).period));
        assertEquals(new Interval(SLOT0, SLOT0.plusHours(1)), chill.get(0).timeInterval);
        assertEquals("Feels like -7° with the wind chill", chill.get(0).text);

        set(json, "windSpeed", 19, 20); // Hybrid: mph
        set(json, "temperatureWindChill", 0, 1); // not below the temperature: no wind chill
        events = generate(WxUnit.Hybrid, WxHourlyForecast.fromJson(json, WxUnit.Hybrid));
        assertEquals(SLOT0.plusHours(1), only(events, WIND).timeInterval.getStart());
        assertTrue(all(events, WIND_CHILL).isEmpty());
    }

    @Test
    public void hourlyExtremesMarkTheirHourAndTheirDay() throws Exception {
        // Two slots above and below each threshold. Against a normal high of 76, only 86 is warm
        // enough. Dew points of 65 and 70 count, while 64 and 50 do not.
        JSONObject json = hourly(4);
        set(json, "temperature", 70, 86, 85, 70); // normal high 76: 86 is 10 above, 85 only 9
        set(json, "temperatureDewPoint", 64, 65, 70, 50);
        // The almanac is passed as a third data object, after the unit and the hourly forecast.
        WxWeatherEvents events = generate(WxUnit.Imperial, WxHourlyForecast.fromJson(json, WxUnit.Imperial), almanac(76, 58));

        WxWeatherEvent warm = only(events, TEMPERATURE_HIGHER);
        assertEquals(HOUR_PER_DAY, warm.period);
        // Only the 86° slot, 16:00 to 17:00, is marked.
        assertEquals(new Interval(SLOT0.plusHours(1), SLOT0.plusHours(2)), warm.timeInterval);

        // muggy hours 16:00-18:00, and the day with its muggiest hour's text
        List<WxWeatherEvent> muggy = all(events, DEW_POINT);
        assertEquals(2, muggy.size());
        assertEquals(new Interval(SLOT0.plusHours(1), SLOT0.plusHours(3)), muggy.get(0).timeInterval);
        assertEquals(HOURLY_DAY, muggy.get(1).period);
        // The day event spans today's whole local date in the zone.
        assertEquals(CLOCK.toLocalDate().toInterval(ZONE), muggy.get(1).timeInterval);
        // The day's text quotes its highest dew point, 70.
        assertEquals("Muggy, dew point 70°", muggy.get(1).text);
    }

    @Test
    public void dayPartsCountOnlyBeyondTheHourlyForecast() throws Exception {
        // hourly 15:00-21:00; the afternoon part ends within it, Thursday's overnight after it
        JSONArray parts = new JSONArray();
        // Two parts: today's afternoon from 12:00 and Thursday's overnight from midnight. Both
        // have a 60% chance of rain.
        for (DateTime start : new DateTime[]{CLOCK.withTime(12, 0, 0, 0), CLOCK.plusDays(1).withTimeAtStartOfDay()}) {
            // fcstValid is in seconds. dow is the full weekday name, for example "Thursday".
            parts.put(new JSONObject().put("fcstValid", start.getMillis() / 1000).put("dow", start.dayOfWeek().getAsText())
                    .put("daypartName", start.getHourOfDay() == 0 ? "Overnight" : "Afternoon").put("temp", 70)
                    .put("iconCode", 12).put("precipType", "rain").put("pop", 60).put("windSpeed", 5).put("relativeHumidity", 90));
        }
        WxDayPartsForecast dayParts = WxDayPartsForecast.fromJson(new JSONObject().put("timeZone", ZONE.getID()).put("forecasts", parts));
        // Six quiet hourly slots, so the only rain comes from the day parts.
        WxWeatherEvents events = generate(WxUnit.Imperial, WxHourlyForecast.fromJson(hourly(6), WxUnit.Imperial), dayParts);

        WxWeatherEvent rain = only(events, PRECIPITATION);
        assertEquals(HOUR_RANGE, rain.period);
        // The rain interval is the overnight part's own interval.
        assertEquals(dayParts.forecasts.get(1).getTimeInterval(), rain.timeInterval);
        // The title joins the part's dow and daypartName.
        assertEquals("Thursday Overnight", rain.timeRangeTitle);
    }

    @Test
    public void currentConditionsGiveNowEvents() throws Exception {
        // A heat index of 95 fires. A dew point of 64 is under 65, and there is no rain block.
        WxCurrentConditions hot = current(90, 95, 64, null);
        WxWeatherEvents events = generate(WxUnit.Imperial, hot);
        assertEquals(1, events.size());
        assertEquals(NOW, events.get(0).period);
        assertEquals(HEAT_INDEX, events.get(0).category);
        assertEquals(hot.getTimeInterval(), events.get(0).timeInterval);
        assertEquals("Feels like 95° with the humidity", events.get(0).text);

        // A heat index of 94 does not fire, while a dew point of 65 does. With precipType set,
        // precipitation comes first.
        events = generate(WxUnit.Imperial, current(90, 94, 65, 2));
        assertEquals(Arrays.asList(PRECIPITATION, DEW_POINT), categories(events));
        // The text is the rule's own wording, not the terse_phrase placed in the rain block.
        assertEquals("Snow on the way", only(events, PRECIPITATION).text);
    }

    @Test
    public void dailyDaysAgainstNormalsAndTheDayBefore() throws Exception {
        // today and the next three days; the 7-day page starts tomorrow
        WxDailyForecast daily = daily(new int[]{76, 86, 85, 70}, new int[]{0, 60, 70, 0});
        WxWeatherEvents events = generate(WxUnit.Imperial, daily, almanac(76, 58));
        List<DayForecast> rows = DayForecastKt.sevenDaysForecast(daily);

        WxWeatherEvent warm = only(events, TEMPERATURE_HIGHER);
        assertEquals(DAILY_DAY, warm.period);
        assertTrue(warm.timeInterval.overlaps(rows.get(0).getTimeInterval()));
        assertFalse(warm.timeInterval.overlaps(rows.get(1).getTimeInterval()));
        // 86 - 76 = 10 above the normal high counts, while Friday's 85 is only 9 above.
        assertEquals("86°, 10° above the normal high", warm.text);

        WxWeatherEvent wet = only(events, PRECIPITATION);
        // The 60% and 70% chances on Thursday and Friday merge into one range from row 0's start
        // to row 1's end.
        assertEquals(DAY_RANGE, wet.period);
        assertEquals(new Interval(rows.get(0).getTimeInterval().getStart(), rows.get(1).getTimeInterval().getEnd()),
                     wet.timeInterval);
        assertEquals("Thursday – Friday", wet.timeRangeTitle);

        WxWeatherEvent colder = only(events, TEMPERATURE_DELTA);
        // Saturday's 70 is 15 below Friday's 85.
        assertEquals(rows.get(2).getTimeInterval(), colder.timeInterval);
        assertTrue(colder.impact >= 0); // down to a pleasant 70°
        assertEquals("15° colder than the day before", colder.text);

        // without the almanac no normals to compare with
        assertTrue(all(generate(WxUnit.Imperial, daily), TEMPERATURE_HIGHER).isEmpty());
    }

    @Test
    public void missingDataGivesNoEvents() {
        // Five null data objects, so every stub fetcher has nothing to give.
        WxWeatherEvents events = generate(WxUnit.Imperial, null, null, null, null, null);
        assertTrue(events.isEmpty());
        // A null location with no fetchers also gives no events.
        assertTrue(WeatherRules.generateEvents(RuntimeEnvironment.getApplication(), null, WxLanguage.ENGLISH,
                                               WxUnit.Imperial, new ArrayList<>()).isEmpty());
    }

    /**
     * Wraps each data object in a stub fetcher whose last fetched data is that object. Nothing is
     * fetched here, so endpoint and parse only return null.
     */
    private static WxWeatherEvents generate(WxUnit units, Object... data) {
        List<BaseWxFetcher> fetchers = new ArrayList<>();
        for (Object d : data) {
            fetchers.add(new BaseWxFetcher() {
                @Override
                public Object getLastFetchedData() {
                    return d;
                }

                @Override
                protected String endpoint() {
                    return null;
                }

                @Override
                protected Object parse(JSONObject json) {
                    return null;
                }
            });
        }
        return WeatherRules.generateEvents(RuntimeEnvironment.getApplication(),
                                           new WxLocation(33.7, -84.4, "Atlanta, GA"), WxLanguage.ENGLISH, units, fetchers);
    }

    private static List<WxWeatherEvent> all(List<WxWeatherEvent> events, WxWeatherEventCategory category) {
        List<WxWeatherEvent> result = new ArrayList<>();
        for (WxWeatherEvent event : events) {
            if (event.category == category) result.add(event);
        }
        return result;
    }

    private static WxWeatherEvent only(List<WxWeatherEvent> events, WxWeatherEventCategory category) {
        List<WxWeatherEvent> result = all(events, category);
        // Fails unless exactly one event has the category, and the message names the category and
        // lists every event.
        assertEquals(category + " in " + events, 1, result.size());
        return result.get(0);
    }

    private static List<WxWeatherEventCategory> categories(List<WxWeatherEvent> events) {
        List<WxWeatherEventCategory> result = new ArrayList<>();
        for (WxWeatherEvent event : events) result.add(event.category);
        return result;
    }

    /** n quiet hourly slots from SLOT0: 70°F, cloudy, light wind, dry. */
    private static JSONObject hourly(int n) throws Exception {
        JSONObject json = new JSONObject().put("timeZone", ZONE.getID());
        // Quiet per-slot defaults. Each key becomes an array of n copies, one per slot.
        Object[][] defaults = {{"temperature", 70}, {"temperatureFeelsLike", 70}, {"temperatureDewPoint", 50},
                {"temperatureHeatIndex", 70}, {"temperatureWindChill", 70}, {"relativeHumidity", 50},
                {"visibility", 10.0}, {"iconCode", 26}, {"dayOrNight", "D"}, {"wxPhraseLong", "Cloudy"},
                {"precipChance", 0}, {"precipType", JSONObject.NULL}, {"windSpeed", 5}, {"windDirection", 180}};
        JSONArray times = new JSONArray();
        // Slot times are hourly from SLOT0, in epoch seconds.
        for (int i = 0; i < n; i++) times.put(SLOT0.plusHours(i).getMillis() / 1000);
        json.put("validTimeUtc", times);
        for (Object[] d : defaults) {
            JSONArray values = new JSONArray();
            for (int i = 0; i < n; i++) values.put(d[1]);
            json.put((String) d[0], values);
        }
        return json;
    }

    /**
     * Replaces the whole array for the key, so the caller passes one value per slot: six values
     * after hourly(6).
     */
    private static void set(JSONObject json, String key, int... values) throws Exception {
        JSONArray array = new JSONArray();
        for (int v : values) array.put(v);
        json.put(key, array);
    }

    private static WxCurrentConditions current(int temperature, int heatIndex, int dewPoint, Integer precipType)
            throws Exception {
        // A single observation at CLOCK. Feels-like and heat index both take heatIndex, and the
        // wind chill equals the temperature, so no wind chill event is expected.
        JSONObject json = new JSONObject().put("timeZone", ZONE.getID()).put("validTimeUtc", CLOCK.getMillis() / 1000)
                .put("temperature", temperature).put("temperatureFeelsLike", heatIndex)
                .put("temperatureDewPoint", dewPoint).put("temperatureHeatIndex", heatIndex)
                .put("temperatureWindChill", temperature).put("relativeHumidity", 60).put("visibility", 10.0)
                .put("iconCode", 32).put("dayOrNight", "D").put("wxPhraseLong", "Sunny").put("windSpeed", 5)
                .put("windDirection", 90);
        // The rain block is added only when a precipType is given.
        if (precipType != null) {
            json.put("rain", new JSONObject().put("forecast",
                    new JSONObject().put("terse_phrase", "Snow starting soon").put("overall_type", precipType)));
        }
        return WxCurrentConditions.fromJson(json);
    }

    private static WxDailyForecast daily(int[] highs, int[] pops) throws Exception {
        JSONObject json = new JSONObject().put("timeZone", ZONE.getID());
        for (String key : new String[]{"validTimeUtc", "temperatureMax", "temperatureMin", "iconCode",
                "wxPhraseLong", "precipChance", "precipType", "windSpeed"}) {
            json.put(key, new JSONArray());
        }
        for (int i = 0; i < highs.length; i++) {
            // Days start at today's midnight in the zone, in epoch seconds. Every low is 60 and
            // every type is rain.
            json.getJSONArray("validTimeUtc").put(CLOCK.withTimeAtStartOfDay().plusDays(i).getMillis() / 1000);
            json.getJSONArray("temperatureMax").put(highs[i]);
            json.getJSONArray("temperatureMin").put(60);
            json.getJSONArray("iconCode").put(26);
            json.getJSONArray("wxPhraseLong").put("Cloudy");
            json.getJSONArray("precipChance").put(pops[i]);
            json.getJSONArray("precipType").put("rain");
            json.getJSONArray("windSpeed").put(5);
        }
        return WxDailyForecast.fromJson(json, WxUnit.Imperial, WxLanguage.ENGLISH);
    }

    /** The same normals for a week from today. */
    private static WxAlmanacDaily almanac(int normalHigh, int normalLow) throws Exception {
        JSONObject json = new JSONObject().put("timeZone", ZONE.getID()).put("date", new JSONArray())
                .put("temperatureAverageMax", new JSONArray()).put("temperatureAverageMin", new JSONArray());
        for (int i = 0; i < 7; i++) {
            // Dates are written as yyyy-MM-dd strings for seven days from today, each with the
            // same normals.
            json.getJSONArray("date").put(CLOCK.toLocalDate().plusDays(i).toString());
            json.getJSONArray("temperatureAverageMax").put(normalHigh);
            json.getJSONArray("temperatureAverageMin").put(normalLow);
        }
        return WxAlmanacDaily.fromJson(json);
    }
}
