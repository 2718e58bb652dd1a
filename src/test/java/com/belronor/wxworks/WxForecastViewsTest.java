/*
 * Builds forecast and alert JSON by hand, parses it with the models' fromJson, and checks the view
 * helpers that choose which hours, days and alerts to show. Before each test, Joda's clock is
 * fixed to NOW, a mid-afternoon time in New York, and it is released afterwards, so every "now"
 * inside the helpers is stable. All timestamps are derived from NOW in the same zone and written
 * as epoch seconds. The two builders fill every array they write with the same number of entries.
 */
package com.belronor.wxworks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.joda.time.DateTimeZone;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The hourly, 7-day and alert views of the models pick the entries in their windows. */
@RunWith(RobolectricTestRunner.class)
public class WxForecastViewsTest {
    private static final DateTimeZone ZONE = DateTimeZone.forID("America/New_York");
    // Wednesday 5 June 2024, 14:20 in New York
    private static final DateTime NOW = new DateTime(2024, 6, 5, 14, 20, ZONE);

    @Before
    public void fixNow() {
        // While the clock is fixed, every Joda call based on now returns NOW. releaseNow restores
        // the system clock so other tests are not affected.
        DateTimeUtils.setCurrentMillisFixed(NOW.getMillis());
    }

    @After
    public void releaseNow() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void fiveHoursStartAtTheNextWholeHour() throws Exception {
        // ten slots from 13:00: 13:00 and 14:00 have begun, 15:00 is the next whole hour
        List<HourForecast> hours = HourForecastKt.getFiveHoursForecast(
                WxHourlyForecast.fromJson(hourly(NOW.withTime(13, 0, 0, 0), 10), WxUnit.Imperial), WxLanguage.ENGLISH);
        // The 13:00 and 14:00 slots have begun before 14:20, so ten slots leave eight. The view
        // keeps five of them: 15:00 through 19:00.
        assertEquals(5, hours.size());
        assertEquals("3 PM", hours.get(0).getHour());
        // Slot values are 70 plus the index, so the 15:00 slot (index 2) shows 72°.
        assertEquals("72°", hours.get(0).getTemperature());
        // The interval starts on the whole hour, not at the current time.
        assertEquals(NOW.withTime(15, 0, 0, 0).getMillis(), hours.get(0).getTimeInterval().getStartMillis());
        assertEquals("7 PM", hours.get(4).getHour());

        // only three slots left after now
        hours = HourForecastKt.getFiveHoursForecast(
                WxHourlyForecast.fromJson(hourly(NOW.withTime(13, 0, 0, 0), 5), WxUnit.Imperial), WxLanguage.ENGLISH);
        // Five slots from 13:00 end at 17:00. Dropping 13:00 and 14:00 leaves three, and the view
        // returns fewer than five rather than padding.
        assertEquals(3, hours.size());
    }

    @Test
    public void sevenDaysStartTomorrow() throws Exception {
        JSONObject json = new JSONObject().put("timeZone", ZONE.getID());
        String[] keys = {"validTimeUtc", "temperatureMax", "temperatureMin", "iconCode", "wxPhraseLong",
                "precipChance", "precipType", "windSpeed"};
        for (String key : keys) {
            json.put(key, new JSONArray());
        }
        // Ten days from today's local midnight. The max is 80 plus the index and the chance is the
        // index itself.
        for (int i = 0; i < 10; i++) {
            json.getJSONArray("validTimeUtc").put(NOW.withTimeAtStartOfDay().plusDays(i).getMillis() / 1000);
            json.getJSONArray("temperatureMax").put(80 + i);
            json.getJSONArray("temperatureMin").put(60);
            json.getJSONArray("iconCode").put(32);
            json.getJSONArray("wxPhraseLong").put("Sunny");
            json.getJSONArray("precipChance").put(i);
            // Only index 1, which is tomorrow, gets a null precipType.
            json.getJSONArray("precipType").put(i == 1 ? JSONObject.NULL : "rain");
            json.getJSONArray("windSpeed").put(5);
        }
        List<DayForecast> days = DayForecastKt.sevenDaysForecast(
                WxDailyForecast.fromJson(json, WxUnit.Imperial, WxLanguage.ENGLISH));

        // Today (index 0) is skipped and the next seven days are taken, so ten entries give seven.
        assertEquals(7, days.size());
        DayForecast tomorrow = days.get(0);
        // Tomorrow is a Thursday, and its max is 80 + 1 = 81°.
        assertEquals("Thu", tomorrow.getDayOfWeek());
        assertEquals("6", tomorrow.getDate());
        assertEquals("81°", tomorrow.getMaxTemperature());
        // -111 is the expected precipitation icon for tomorrow, the day whose precipType is null.
        assertEquals(-111, tomorrow.getPrecipitationIcon());
        // The interval runs from local midnight to the next local midnight.
        assertEquals(new DateTime(2024, 6, 6, 0, 0, ZONE).getMillis(), tomorrow.getTimeInterval().getStartMillis());
        assertEquals(new DateTime(2024, 6, 7, 0, 0, ZONE).getMillis(), tomorrow.getTimeInterval().getEndMillis());
        // The seventh day falls on the same weekday as NOW, one week later.
        assertEquals("Wed", days.get(6).getDayOfWeek());
        // A null forecast gives an empty list, not null.
        assertTrue(DayForecastKt.sevenDaysForecast(null).isEmpty());
    }

    @Test
    public void alertsInTheWindowOnly() throws Exception {
        // The window runs from one hour to five hours after NOW.
        DateTime start = NOW.plusHours(1);
        DateTime end = NOW.plusHours(5);
        // Together these cases show the rule: an alert is kept when it expires after the window
        // starts and begins no later than the window ends.
        JSONArray alerts = new JSONArray()
                .put(alert("ended", NOW.minusHours(3), start))            // ends as the window starts
                .put(alert("running", NOW.minusHours(3), NOW.plusHours(2)))
                .put(alert("inside", NOW.plusHours(2), NOW.plusHours(3)))
                .put(alert("at end", end, NOW.plusHours(9)))               // starts on the last moment
                .put(alert("later", end.plusSeconds(1), NOW.plusHours(9)));
        WxAlertHeadlines headlines = WxAlertHeadlines.fromJson(
                new JSONObject().put("timeZone", ZONE.getID()).put("alerts", alerts));
        Context context = RuntimeEnvironment.getApplication();

        List<String> titles = new ArrayList<>();
        for (AlertInfo info : WxAlertHeadlinesUtils.getAlertInfoList(headlines, context, start, end)) {
            titles.add(info.getTitle());
        }
        // The kept alerts stay in input order.
        assertEquals(List.of("running", "inside", "at end"), titles);
        // A window two to three days ahead matches no alert and gives an empty list.
        assertTrue(WxAlertHeadlinesUtils.getAlertInfoList(headlines, context, NOW.plusDays(2), NOW.plusDays(3)).isEmpty());
        // Null headlines give null rather than an empty list, unlike the 7-day view.
        assertNull(WxAlertHeadlinesUtils.getAlertInfoList(null, context, start, end));
    }

    /**
     * Writes count entries for every key. validTimeUtc holds hourly steps from first in epoch
     * seconds, dayOrNight is "D", the phrase is "Sunny" and precipType is "rain". Every other key
     * holds 70 plus the index, so slot i parses to 70 + i degrees.
     */
    private static JSONObject hourly(DateTime first, int count) throws Exception {
        JSONObject json = new JSONObject().put("timeZone", ZONE.getID());
        String[] keys = {"validTimeUtc", "temperature", "temperatureFeelsLike", "temperatureDewPoint",
                "temperatureHeatIndex", "temperatureWindChill", "relativeHumidity", "visibility", "iconCode",
                "dayOrNight", "wxPhraseLong", "precipChance", "precipType", "windSpeed", "windDirection"};
        for (String key : keys) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < count; i++) {
                array.put(key.equals("validTimeUtc") ? first.plusHours(i).getMillis() / 1000
                        : key.equals("dayOrNight") ? "D" : key.equals("wxPhraseLong") ? "Sunny"
                        : key.equals("precipType") ? "rain" : 70 + i);
            }
            json.put(key, array);
        }
        return json;
    }

    /**
     * Writes one alert with a fixed subtitle and details, and with the effective and expire times
     * in epoch seconds.
     */
    private static JSONObject alert(String headline, DateTime effective, DateTime expire) throws Exception {
        return new JSONObject().put("headline", headline).put("subtitle", "Issued by the weather service")
                .put("details", "...").put("effectiveTimeUtc", effective.getMillis() / 1000)
                .put("expireTimeUtc", expire.getMillis() / 1000);
    }
}
