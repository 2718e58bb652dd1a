package com.belronor.wxworks;

/** Texts of weather values as the tour shows them. */
public final class FormatUtils {

    private FormatUtils() {
    }

    /**
     * The temperature with a degree sign and no unit letter, e.g. "72°"; the value is already in
     * the given units, and a missing value gives "--°".
     */
    public static String formatTemperature(Integer temperature, WxUnit units) {
        return (temperature == null ? "--" : String.valueOf(temperature)) + "\u00b0";
    }

    /** A chance of precipitation, e.g. "40%". */
    public static String formatPrecipPercent(int percent) {
        return percent + "%";
    }
}
