/*
 * Tests the app's start through AppTestSupport. Launching shows the scroll variant of
 * WeatherTourButton and no tour. A CLASSIC ui_theme stored in the wsi_app_ui_settings preferences
 * picks the classic button instead. A tour also keeps its page title and first temperature when
 * the Activity is recreated, with the saved state copied through a Parcel so only what survives
 * parceling reaches the new Activity.
 */
package com.belronor.android.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.TextView;

import com.belronor.android.weather.ui.widget.WeatherTourButton;
import com.belronor.android.weather.ui.widget.WeatherTourButtonClassic;
import com.belronor.android.weather.ui.widget.WeatherTourButtonScroll;
import com.belronor.wxworks.WxWeatherTourWidget;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The app's start: the home screen, its button opening the tour, and the tour across a recreation. */
public class HomeActivityTest extends AppTestSupport {

    /** The README's start command runs this test: it leaves target/screenshots/home.png. */
    @Test
    public void startsOnTheHomeScreenWithTheScrollButton() throws Exception {
        launch();
        // 4000 ms, 41 steps, run before the screen is drawn.
        advance(4000);
        screenshot("home");
        assertTrue(find(WeatherTourButton.class) instanceof WeatherTourButtonScroll);
        assertNull(find(WxWeatherTourWidget.class));

        WxWeatherTourWidget tour = openTour();
        assertEquals(View.VISIBLE, tour.findViewById(R.id.weather_tour_pager).getVisibility());
        // The location label comes from the sample JSON the service serves.
        assertEquals("Atlanta, GA", ((TextView) currentPage(tour).findViewById(R.id.weather_tour_location_label)).getText().toString());
    }

    @Test
    public void classicThemeShowsTheClassicButtonWhichOpensTheTour() throws Exception {
        // The theme is written before launch so the Activity reads it when it starts. commit
        // returns only after the write is done.
        RuntimeEnvironment.getApplication().getSharedPreferences("wsi_app_ui_settings", Context.MODE_PRIVATE)
                .edit().putString("ui_theme", "CLASSIC").commit();
        launch();
        assertTrue(find(WeatherTourButton.class) instanceof WeatherTourButtonClassic);
        assertNotNull(openTour());
    }

    @Test
    public void theTourKeepsItsPageAndDataAcrossARecreation() throws Exception {
        launch();
        WxWeatherTourWidget tour = openTour();
        View root = controller.get().getWindow().getDecorView();
        // Two taps near the right edge, 30 pixels above the bottom, move forward two pages.
        tap(root.getWidth() - 5, root.getHeight() - 30);
        tap(root.getWidth() - 5, root.getHeight() - 30);
        advance(1000);
        View page = currentPage(tour);
        String title = ((TextView) page.findViewById(R.id.weather_tour_item_title_label)).getText().toString();
        String firstTemperature = temperatureOf(page);

        // As the system recreates it: the state goes through a Parcel into a new Activity.
        Bundle saved = new Bundle();
        // The Activity goes through the lifecycle in the system's order. State is saved after
        // pause and before stop.
        controller.pause().saveInstanceState(saved).stop().destroy();
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        // The Parcel must be rewound to its start, or createFromParcel reads past the written
        // data.
        parcel.setDataPosition(0);
        Bundle restoredState = Bundle.CREATOR.createFromParcel(parcel);
        // Without the app's class loader, the app's Parcelable types in the Bundle could not be
        // unmarshalled.
        restoredState.setClassLoader(getClass().getClassLoader());
        // The field is replaced so that find and the other helpers now look at the new Activity.
        // It reuses the old intent.
        controller = Robolectric.buildActivity(HomeActivity.class, controller.getIntent()).setup(restoredState);
        advance(3000);

        WxWeatherTourWidget restored = find(WxWeatherTourWidget.class);
        // A different widget instance shows that the tour was rebuilt, not kept.
        assertTrue(restored != tour);
        View restoredPage = currentPage(restored);
        assertEquals(title, ((TextView) restoredPage.findViewById(R.id.weather_tour_item_title_label)).getText().toString());
        assertEquals(firstTemperature, temperatureOf(restoredPage));
    }

    private static String temperatureOf(View page) {
        TextView temperature = page.findViewById(R.id.weather_tour_item_day_part_temperature);
        return temperature.getText().toString();
    }
}
