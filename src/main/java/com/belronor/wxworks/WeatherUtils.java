package com.belronor.wxworks;

import androidx.annotation.DrawableRes;

/** Weather condition icons for the icon codes (0..47) of the weather data service. */
public final class WeatherUtils {

    private WeatherUtils() {
    }

    /** The icon of a condition code; day or night variant by isDay where the icon has both. */
    @DrawableRes
    public static int getWxIcon(int iconCode, boolean isDay) {
        // Several codes share one drawable, and isDay only matters for the partly cloudy and sunny
        // groups. For example, codes 4 and 47 both give the thunderstorm icon whatever isDay is.
        switch (iconCode) {
            case 0: // tornado
            case 1: // tropical storm
            case 2: // hurricane
            case 3: // strong storms
            case 4: // thunderstorms
            case 37: // isolated thunderstorms
            case 38: // scattered thunderstorms
            case 47: // scattered thunderstorms at night
                return R.drawable.wxworks_wx_icon_thunderstorm;
            case 5: // rain and snow
            case 6: // rain and sleet
            case 7: // wintry mix
            case 8: // freezing drizzle
            case 10: // freezing rain
            case 17: // hail
            case 18: // sleet
            case 35: // rain and hail
                return R.drawable.wxworks_wx_icon_mixed;
            case 9: // drizzle
            case 12: // rain
            case 40: // heavy rain
                return R.drawable.wxworks_wx_icon_rain;
            case 11: // showers
            case 39: // scattered showers
            case 45: // scattered showers at night
                return R.drawable.wxworks_wx_icon_showers;
            case 13: // flurries
            case 14: // snow showers
            case 15: // blowing snow
            case 16: // snow
            case 41: // scattered snow showers
            case 42: // heavy snow
            case 43: // blizzard
            case 46: // snow showers at night
                return R.drawable.wxworks_wx_icon_snow;
            case 19: // dust
            case 20: // fog
            case 21: // haze
            case 22: // smoke
                return R.drawable.wxworks_wx_icon_fog;
            case 23: // breezy
            case 24: // windy
                return R.drawable.wxworks_wx_icon_wind;
            case 26: // cloudy
            case 27: // mostly cloudy at night
            case 28: // mostly cloudy
                return R.drawable.wxworks_wx_icon_cloudy;
            case 29: // partly cloudy at night
            case 30: // partly cloudy
            case 33: // mostly clear
            case 34: // mostly sunny
                // Codes named for night still follow isDay rather than the code itself: code 29
                // with isDay true gives the partly cloudy day icon.
                return isDay ? R.drawable.wxworks_wx_icon_partly_cloudy_day : R.drawable.wxworks_wx_icon_partly_cloudy_night;
            case 31: // clear
            case 32: // sunny
            case 36: // hot
                return isDay ? R.drawable.wxworks_wx_icon_sunny : R.drawable.wxworks_wx_icon_clear_night;
            // Negative codes and codes above 47 land here as well, so any int is accepted.
            default: // 25 frigid, 44 not available and unknown codes
                return R.drawable.wxworks_wx_icon_unknown;
        }
    }
}
