package com.belronor.wxworks;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Language of the weather data and of the tour's texts; the api value is the language parameter of
 * the weather data service.
 */
public enum WxLanguage {
    ENGLISH("en-US");

    private final String apiValue;

    WxLanguage(String apiValue) {
        this.apiValue = apiValue;
    }

    public String apiValue() {
        return apiValue;
    }

    public Locale locale() {
        return Locale.forLanguageTag(apiValue);
    }

    public static WxLanguage valueOfApiValue(String apiValue) {
        for (WxLanguage language : values()) {
            if (language.apiValue.equals(apiValue)) {
                return language;
            }
        }
        throw new IllegalArgumentException("Unknown language: " + apiValue);
    }

    /** The app's resources in this language. */
    public Resources getResources(Context context) {
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale());
        return context.createConfigurationContext(configuration).getResources();
    }
}
