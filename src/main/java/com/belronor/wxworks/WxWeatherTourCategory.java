/*
 * Maps each category one-to-one onto a WeatherTourItem. valueOf(WeatherTourItem) does the reverse
 * lookup by scanning values(), and it overloads the enum's built-in valueOf(String).
 */
package com.belronor.wxworks;

enum WxWeatherTourCategory {
    CURRENTS(WeatherTourItem.CURRENTS),
    HOURLY(WeatherTourItem.HOURLY),
    DAY_PARTS(WeatherTourItem.DAY_PARTS),
    SEVEN_DAY(WeatherTourItem.SEVEN_DAY),
    ENGAGE_VIDEO(WeatherTourItem.ENGAGE_VIDEO),
    WEEKEND(WeatherTourItem.WEEKEND);

    final WeatherTourItem item;

    WxWeatherTourCategory(WeatherTourItem item) {
        this.item = item;
    }

    static WxWeatherTourCategory valueOf(WeatherTourItem item) {
        WxWeatherTourCategory ret = null;
        for (WxWeatherTourCategory curr : values()) {
            if (curr.item == item) {
                ret = curr;
                break;
            }
        }

        // The result is null when no constant maps to the given item.
        return ret;
    }
}
