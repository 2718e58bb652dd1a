package com.belronor.wxworks;

/** Units of the weather values, by kind of value. */
public enum WxUnitUtils {
    WINDSPEED;

    /** The name of the string resource abbreviating this value's unit in the given units. */
    public String abbr(WxUnit units) {
        // Only Metric uses km/h. Hybrid, like Imperial, gives mph.
        return units == WxUnit.Metric ? "wxworks_windspeed_kmh" : "wxworks_windspeed_mph";
    }
}
