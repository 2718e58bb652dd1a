/*
 * Sets up the app process. onCreate initialises the WxWorks SDK once and registers a callback that
 * counts started activities. Each time that count rises from zero, the Weather Tour button
 * preferences are told to animate the button. from(context) and getSettingsManager() share one
 * SettingsManager, so every caller gets the same cached settings objects.
 */
package com.belronor.android.framework.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belronor.android.framework.app.settings.SettingsManager;
import com.belronor.android.weather.ui.widget.WeatherTourButtonPreferences;
import com.belronor.wxworks.WxWorks;

/**
 * The app: makes the WxWorks SDK ready and hands out the settings. Each time the app comes to the
 * foreground (a cold or warm start) the Weather Tour button is set to play its initial animation.
 */
public class WSIApp extends Application {
    /**
     * Only keeps the app as its Context here; settings objects are made later, on the first
     * getSettings call.
     */
    private final SettingsManager settingsManager = new SettingsManager(this);

    public static WSIApp from(Context context) {
        // Casts the application context, so it throws ClassCastException unless the running
        // Application is a WSIApp.
        return (WSIApp) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        WxWorks.initialize(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            private int startedActivities;

            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment: the flag is set only when no activity was started before, as on
                // a cold start or a return from background. Moving from one activity to another
                // raises the count to 2 before the first one stops, so it is not set again.
                if (startedActivities++ == 0) {
                    settingsManager.getSettings(WeatherTourButtonPreferences.class)
                            .setAnimateButtonOnColdOrWarmStart(true);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

            @Override
            public void onActivityResumed(Activity activity) {}

            @Override
            public void onActivityPaused(Activity activity) {}

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

            @Override
            public void onActivityDestroyed(Activity activity) {}
        });
    }

    public SettingsManager getSettingsManager() {
        return settingsManager;
    }
}
