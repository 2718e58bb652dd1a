package com.belronor.android.weather;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.activity.ComponentActivity;

import com.belronor.android.framework.app.WSIApp;
import com.belronor.android.framework.app.settings.ui.WSIAppUiSettings;
import com.belronor.android.framework.app.ui.UITheme;
import com.belronor.android.weather.ui.widget.WeatherTourButton;
import com.belronor.android.weather.ui.widget.WeatherTourButtonClassic;
import com.belronor.android.weather.ui.widget.WeatherTourButtonScroll;
import com.belronor.wxworks.WxLocation;
import com.belronor.wxworks.WxWeatherTourWidget;

/**
 * The launcher Activity: the home screen with the Weather Tour button; a tap opens the tour full
 * screen, and the tour closes when it finishes. An open tour stays open across a recreation.
 */
public class HomeActivity extends ComponentActivity {
    private static final String KEY_TOUR_OPEN = "tour_open";
    private static final String LOCATION_SETTINGS = "location";

    private FrameLayout home;
    private WeatherTourButton button;
    private WxWeatherTourWidget tour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        home = new FrameLayout(this);
        // The home frame is the content view; an open tour is added beside it as a second content
        // view.
        setContentView(home);

        // Any theme but CLASSIC gets the scrolling button.
        UITheme uiTheme = WSIApp.from(this).getSettingsManager().getSettings(WSIAppUiSettings.class).getUiTheme();
        if (uiTheme == UITheme.CLASSIC) {
            WeatherTourButtonClassic classic = new WeatherTourButtonClassic(this, home);
            // Only the classic button is told the theme.
            classic.setUiTheme(uiTheme);
            button = classic;
        } else {
            button = new WeatherTourButtonScroll(this, home);
        }
        button.setListener(() -> {
            // addTour must run first, so that tour is set before refresh is called.
            addTour();
            tour.refresh();
        });

        // The framework puts the tour's saved state back into the widget of the same id.
        if (savedInstanceState != null && savedInstanceState.getBoolean(KEY_TOUR_OPEN)) {
            // Added during onCreate, so the widget and its id exist before the framework restores
            // view state.
            addTour();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        button.onStartLifecycleEvent();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // tour is non-null exactly while a tour is open, because closeTour clears it.
        outState.putBoolean(KEY_TOUR_OPEN, tour != null);
    }

    private void addTour() {
        tour = new WxWeatherTourWidget(this);
        // A fixed id lets the saved view state find this widget again after a recreation.
        tour.setId(R.id.home_weather_tour);
        // The location is a setting of the app; resources give its default.
        SharedPreferences settings = getSharedPreferences(LOCATION_SETTINGS, MODE_PRIVATE);
        // A stored value that is not a number makes parseDouble throw NumberFormatException.
        tour.setLocation(new WxLocation(
                Double.parseDouble(settings.getString("latitude", getString(R.string.default_location_latitude))),
                Double.parseDouble(settings.getString("longitude", getString(R.string.default_location_longitude))),
                settings.getString("name", getString(R.string.default_location_name))));
        tour.setDelegate(new WxWeatherTourWidget.Delegate() {
            @Override
            public void onWeatherTourFinished(WxWeatherTourWidget weatherTourWidget, Throwable error) {
                // The tour closes whether it ended normally or with an error.
                closeTour();
            }
        });
        // Registered so the tour follows this Activity's lifecycle; closeTour removes it again.
        getLifecycle().addObserver(tour);
        // Beside the home screen, above the button whatever its Z
        addContentView(tour, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void closeTour() {
        // The guard makes a second close call do nothing.
        if (tour != null) {
            getLifecycle().removeObserver(tour);
            ((ViewGroup) tour.getParent()).removeView(tour);
            tour = null;
        }
    }
}
