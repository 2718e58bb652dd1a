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
    /**
     * Each constant is a process-wide singleton, so its resource cache is shared by all callers.
     */
    ENGLISH("en-US");

    private final String apiValue;
    private Context application;
    private Configuration baseConfiguration;
    private Resources resources;

    WxLanguage(String apiValue) {
        this.apiValue = apiValue;
    }

    public String apiValue() {
        return apiValue;
    }

    public Locale locale() {
        // For example, "en-US" gives language en, country US.
        return Locale.forLanguageTag(apiValue);
    }

    public static WxLanguage valueOfApiValue(String apiValue) {
        for (WxLanguage language : values()) {
            if (language.apiValue.equals(apiValue)) {
                return language;
            }
        }
        // An unknown value throws instead of falling back to a language.
        throw new IllegalArgumentException("Unknown language: " + apiValue);
    }

    /** The app's resources in this language, made again only when the app or its configuration changes. */
    public synchronized Resources getResources(Context context) {
        Configuration current = context.getResources().getConfiguration();
        // The application context is compared by reference. The configuration is compared by value
        // against a saved copy.
        if (application != context.getApplicationContext() || !current.equals(baseConfiguration)) {
            application = context.getApplicationContext();
            // The copy is kept because Configuration is mutable. Keeping the live object would
            // make the equals test above always pass.
            baseConfiguration = new Configuration(current);
            Configuration configuration = new Configuration(current);
            // The locale is set on a separate copy so the app's own configuration is left as it
            // is.
            configuration.setLocale(locale());
            resources = context.createConfigurationContext(configuration).getResources();
        }
        return resources;
    }
}
