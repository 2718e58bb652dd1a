/*
 * Checks, under Robolectric, the small rules that turn raw weather values into the text, numbers
 * and icons the tour pages show. Each test calls static helpers directly and compares them with
 * literal expectations or with the app's string resources. The tests share no state, so they can
 * run in any order.
 */
package com.belronor.wxworks;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules behind the values the tour's pages show. */
@RunWith(RobolectricTestRunner.class)
public class WeatherTextsTest {

    @Test
    public void temperaturesAndChancesAreFormattedTheSameInEachUnit() {
        // The loop covers every WxUnit value because the expected text is the same for all of
        // them: a bare number and a degree sign. A null temperature gives "--°" instead of
        // failing.
        for (WxUnit units : WxUnit.values()) {
            assertEquals("72°", FormatUtils.formatTemperature(72, units));
            assertEquals("-5°", FormatUtils.formatTemperature(-5, units));
            assertEquals("--°", FormatUtils.formatTemperature(null, units));
        }
        // A precipitation chance takes no unit argument, and zero still prints as "0%" rather than
        // blank.
        assertEquals("40%", FormatUtils.formatPrecipPercent(40));
        assertEquals("0%", FormatUtils.formatPrecipPercent(0));
        // The wind-speed abbreviation is a resource key name, not display text. Only Metric gives
        // the km/h key; Hybrid shares the mph key with Imperial.
        assertEquals("wxworks_windspeed_kmh", WxUnitUtils.WINDSPEED.abbr(WxUnit.Metric));
        assertEquals("wxworks_windspeed_mph", WxUnitUtils.WINDSPEED.abbr(WxUnit.Hybrid));
        assertEquals("wxworks_windspeed_mph", WxUnitUtils.WINDSPEED.abbr(WxUnit.Imperial));
    }

    @Test
    public void valuesAreRoundedAndConverted() {
        // Rounding goes to the nearest multiple of the step. 42 is 2 from 40 and 3 from 45, so it
        // gives 40. 43 and 47 both give 45, and 98 rounds up to 100.
        assertEquals(40, Utils.round(42, 5));
        assertEquals(45, Utils.round(43, 5));
        assertEquals(45, Utils.round(47, 5));
        assertEquals(100, Utils.round(98, 5));
        assertEquals(68.0, Utils.celsiusToFahrenheit(20), 1e-9);
        // At -40 the Celsius and Fahrenheit scales meet, so this case checks the +32 offset as
        // well as the 9/5 factor.
        assertEquals(-40.0, Utils.celsiusToFahrenheit(-40), 1e-9);
        // 32 km/h is about 19.88 mph. The int cast truncates, so the expected value is 19, not 20.
        assertEquals(19, (int) Utils.kphToMph(32));
        // 100 / 1.609344 ≈ 62.137, which is within 0.01 of 62.14.
        assertEquals(62.14, Utils.kphToMph(100), 0.01);
    }

    @Test
    public void iconsFollowTheConditionAndTheTimeOfDay() {
        // The second argument says whether it is daytime. Code 32 gives the sunny icon by day, and
        // after dark both 32 and 31 give the clear-night icon, so the flag as well as the code
        // picks the icon.
        assertEquals(R.drawable.wxworks_wx_icon_sunny, WeatherUtils.getWxIcon(32, true));
        assertEquals(R.drawable.wxworks_wx_icon_clear_night, WeatherUtils.getWxIcon(32, false));
        assertEquals(R.drawable.wxworks_wx_icon_clear_night, WeatherUtils.getWxIcon(31, false));
        assertEquals(R.drawable.wxworks_wx_icon_partly_cloudy_day, WeatherUtils.getWxIcon(30, true));
        assertEquals(R.drawable.wxworks_wx_icon_partly_cloudy_night, WeatherUtils.getWxIcon(29, false));
        // Code 26 has no night variant: at night it still expects the plain cloudy icon.
        assertEquals(R.drawable.wxworks_wx_icon_cloudy, WeatherUtils.getWxIcon(26, false));
        // Codes 4 and 47 share the thunderstorm icon. Neighbouring codes 12 and 11 are told apart
        // as rain and showers.
        assertEquals(R.drawable.wxworks_wx_icon_thunderstorm, WeatherUtils.getWxIcon(4, true));
        assertEquals(R.drawable.wxworks_wx_icon_thunderstorm, WeatherUtils.getWxIcon(47, false));
        assertEquals(R.drawable.wxworks_wx_icon_rain, WeatherUtils.getWxIcon(12, true));
        assertEquals(R.drawable.wxworks_wx_icon_showers, WeatherUtils.getWxIcon(11, true));
        assertEquals(R.drawable.wxworks_wx_icon_snow, WeatherUtils.getWxIcon(16, false));
        assertEquals(R.drawable.wxworks_wx_icon_mixed, WeatherUtils.getWxIcon(5, true));
        assertEquals(R.drawable.wxworks_wx_icon_fog, WeatherUtils.getWxIcon(20, true));
        assertEquals(R.drawable.wxworks_wx_icon_wind, WeatherUtils.getWxIcon(24, true));
        // Code 44 is expected to fall through to the unknown icon.
        assertEquals(R.drawable.wxworks_wx_icon_unknown, WeatherUtils.getWxIcon(44, true));
    }

    @Test
    public void windDirectionsAreTheNearestPointOrCalm() {
        // A Context is needed because getLocalizedName resolves string resources.
        Context context = RuntimeEnvironment.getApplication();
        // fromDegrees takes a direction and a speed and picks the nearest point. 350 and 360 both
        // give N, so the compass wraps at 360. 40 is 5 from NE (45) and 40 from N. 300 is 15 from
        // NW (315) and 30 from W (270).
        assertEquals(WxWindDirectionCardinal.N, WxWindDirectionCardinal.fromDegrees(350, 5));
        assertEquals(WxWindDirectionCardinal.N, WxWindDirectionCardinal.fromDegrees(360, 5));
        assertEquals(WxWindDirectionCardinal.NE, WxWindDirectionCardinal.fromDegrees(40, 5));
        assertEquals(WxWindDirectionCardinal.S, WxWindDirectionCardinal.fromDegrees(190, 5));
        assertEquals(WxWindDirectionCardinal.NW, WxWindDirectionCardinal.fromDegrees(300, 5));
        // A speed of 0 gives CALM whatever the direction.
        assertEquals(WxWindDirectionCardinal.CALM, WxWindDirectionCardinal.fromDegrees(300, 0));
        // The expected names are read from the same string resources, so the check follows
        // whatever text those resources hold.
        assertEquals(context.getString(R.string.wxworks_wind_direction_sw),
                WxWindDirectionCardinal.fromDegrees(225, 12).getLocalizedName(WxLanguage.ENGLISH, context));
        assertEquals(context.getString(R.string.wxworks_wind_direction_calm),
                WxWindDirectionCardinal.fromDegrees(0, 0).getLocalizedName(WxLanguage.ENGLISH, context));
    }

    @Test
    public void phrasesAreAbbreviatedToFit() {
        // getFirst is expected to skip the empty string and the null and return "Scattered
        // Thunderstorms"; otherwise the next assertion could not produce "Sct T-Storms".
        String phrase = Utils.getFirst("", null, "Scattered Thunderstorms", "Sunny");
        // 12 is the length limit: the 23-character phrase shrinks to "Sct T-Storms", exactly 12
        // characters.
        assertEquals("Sct T-Storms", WxWeatherSample.abbreviateWeatherPhrase(phrase, WxLanguage.ENGLISH, 12));
        assertEquals("P Cloudy", WxWeatherSample.abbreviateWeatherPhrase("Partly Cloudy", WxLanguage.ENGLISH, 12));
        // "Partly Cloudy" has 13 characters and must shrink, while "Mostly Sunny" has exactly 12
        // and comes back unchanged.
        assertEquals("Mostly Sunny", WxWeatherSample.abbreviateWeatherPhrase("Mostly Sunny", WxLanguage.ENGLISH, 12));
        assertEquals("Lt Rain/Snow", WxWeatherSample.abbreviateWeatherPhrase("Light Rain and Snow", WxLanguage.ENGLISH, 12));
        // Here the tail " and Sand" is dropped, so shortening can remove words and not only
        // abbreviate them.
        assertEquals("Blowing Dust", WxWeatherSample.abbreviateWeatherPhrase("Blowing Dust and Sand", WxLanguage.ENGLISH, 12));
    }
}
