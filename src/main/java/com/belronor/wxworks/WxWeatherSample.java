package com.belronor.wxworks;

import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Pattern;

/** Weather phrases of the weather data service as the tour shows them. */
public final class WxWeatherSample {

    /** Per language, words and their abbreviations, applied in this order until a phrase fits. */
    private static final Map<WxLanguage, String[][]> ABBREVIATIONS = new EnumMap<>(WxLanguage.class);

    static {
        // Entries are tried top to bottom, stopping once the phrase fits. The order decides which
        // words stay spelled out.
        ABBREVIATIONS.put(WxLanguage.ENGLISH, new String[][]{
                {"Thunderstorms", "T-Storms"},
                {"Thunderstorm", "T-Storm"},
                {"Scattered", "Sct"},
                {"Isolated", "Iso"},
                {"Partly", "P"},
                {"Mostly", "M"},
                {"Showers", "Shwrs"},
                {"Shower", "Shwr"},
                {"Light", "Lt"},
                {"Heavy", "Hvy"},
                {"Freezing", "Frz"},
                {"Drizzle", "Drzl"},
                {"Cloudy", "Cldy"},
                {"Clouds", "Clds"},
                {" and ", "/"},
        });
    }

    private WxWeatherSample() {
    }

    /**
     * Shortens a phrase to at most maxLen characters: the language's abbreviations are applied
     * one after another until it fits, then it is cut, e.g. "Scattered Thunderstorms" gives
     * "Sct T-Storms" with 12. A phrase that fits (or null) is returned as it is.
     */
    public static String abbreviateWeatherPhrase(String phrase, WxLanguage language, int maxLen) {
        // A null phrase or one within maxLen is returned unchanged.
        if (phrase == null || phrase.length() <= maxLen) {
            return phrase;
        }
        String abbreviated = phrase;
        // Every language needs an entry in ABBREVIATIONS.
        for (String[] abbreviation : ABBREVIATIONS.get(language)) {
            // \b keeps matches to whole words. Case is ignored, and the replacement keeps the
            // table's casing, e.g. "partly" becomes "P".
            abbreviated = Pattern.compile("\\b" + Pattern.quote(abbreviation[0]) + "\\b", Pattern.CASE_INSENSITIVE)
                    .matcher(abbreviated).replaceAll(abbreviation[1]);
            if (abbreviated.length() <= maxLen) {
                return abbreviated;
            }
        }
        // trim runs after the cut, so a cut just after a space returns fewer than maxLen
        // characters.
        return abbreviated.substring(0, maxLen).trim();
    }
}
