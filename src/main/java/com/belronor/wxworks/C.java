/*
 * Holds the SDK's fixed defaults, English and Imperial units, which every new BaseWxFetcher starts
 * with, and the tour's string resources.
 */
package com.belronor.wxworks;

/** The SDK's defaults and the names of the tour's strings. */
public final class C {
    public static final WxLanguage DEFAULT_LANGUAGE = WxLanguage.ENGLISH;
    public static final WxUnit DEFAULT_MEASUREMENT_UNITS = WxUnit.Imperial;

    /**
     * Private, so this holder class cannot be instantiated.
     */
    private C() {
    }

    /** Ids and names of the tour's string resources. */
    public static final class StringResNames {
        /**
         * The loading stages are resource ids, checked when compiling. The titles and labels below
         * are resource names as plain strings, so a renamed resource is not caught when compiling.
         */
        public static final int WEATHER_TOUR_INIT_STAGE_LOADING_DATA = R.string.weather_tour_init_stage_loading_data;
        public static final int WEATHER_TOUR_INIT_STAGE_PERSONALIZING = R.string.weather_tour_init_stage_personalizing;
        public static final int WEATHER_TOUR_INIT_STAGE_LETS_GO = R.string.weather_tour_init_stage_lets_go;
        public static final String WEATHER_TOUR_CURRENTS_TITLE = "weather_tour_currents_title";
        public static final String WEATHER_TOUR_CURRENTS_FEELS_LIKE_LABEL = "weather_tour_currents_feels_like_label";
        public static final String WEATHER_TOUR_CURRENTS_WIND_LABEL = "weather_tour_currents_wind_label";
        public static final String WEATHER_TOUR_DAY_PARTS_TITLE = "weather_tour_day_parts_title";
        public static final String WEATHER_TOUR_HOURLY_TITLE = "weather_tour_hourly_title";
        public static final String WEATHER_TOUR_DAILY_TITLE = "weather_tour_daily_title";
        public static final String WEATHER_TOUR_WEEKEND_TITLE = "weather_tour_weekend_title";
        public static final String WEATHER_TOUR_OUTRO_TITLE = "weather_tour_outro_title";

        /**
         * Private, so this holder class cannot be instantiated either.
         */
        private StringResNames() {
        }
    }
}
