/*
 * A full-screen intro panel that inflates its layout and shows a Lottie background, a label for
 * the init stage, a location label, a logo and an OK button for failures. It keeps the location,
 * init stage and language. Each setter stores its value and redraws only the part that depends on
 * it, except setLanguage, which redraws everything. Attaching to a window also redraws everything,
 * so values set before attachment show up then. showFailure() freezes the animation, shows the
 * failure text and reveals the OK button. It returns that button so the caller can react to taps.
 */
package com.belronor.wxworks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.airbnb.lottie.LottieAnimationView;

class WeatherTourIntroView extends FrameLayout {

    private static final String TAG = WeatherTourIntroView.class.getSimpleName();

    private WxLocation location;
    private WxWeatherTourWidget.WeatherTourInitStage initStage;
    /**
     * Used until setLanguage is called. Both the stage text and the logo are resolved with it.
     */
    private WxLanguage language = C.DEFAULT_LANGUAGE;

    private LottieAnimationView lottieView;

    private CustomFontTextViewCompat initStageLabel;
    private CustomFontTextViewCompat locationLabel;

    private ImageView iconLogo;

    private Button failedOkBtn;

    public WeatherTourIntroView(final Context context) {
        super(context);

        // Inflated with a null root and added with default FrameLayout params, so the layout's own
        // root LayoutParams are not used.
        addView(LayoutInflater.from(context).inflate(R.layout.weather_tour_intro, null));

        lottieView = findViewById(R.id.weather_tour_intro_background);
        initStageLabel = findViewById(R.id.weather_tour_intro_init_stage_label);
        locationLabel = findViewById(R.id.weather_tour_intro_location_label);
        iconLogo = findViewById(R.id.weather_tour_sponsor_logo_intro);
        failedOkBtn = findViewById(R.id.weather_tour_intro_ok_btn);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ALog.d.tagMsg(TAG, "onAttachedToWindow");
        updateUI();
    }

    @Override
    protected void onDetachedFromWindow() {
        ALog.d.tagMsg(TAG, "onDetachedFromWindow");
        // Release the Lottie image bitmaps
        lottieView.updateBitmap("image_0", null);
        lottieView.updateBitmap("image_1", null);
        lottieView.updateBitmap("image_2", null);
        lottieView.updateBitmap("image_3", null);
        super.onDetachedFromWindow();
    }

    void setLanguage(final WxLanguage language) {
        ALog.d.tagFmt(TAG, "setLanguage :: language = %s", language);
        this.language = language;
        // The stage text and the logo both depend on the language, so a full refresh is needed.
        // The location is redrawn too, although it does not use the language.
        updateUI();
    }

    void setInitStage(final WxWeatherTourWidget.WeatherTourInitStage initStage) {
        ALog.d.tagFmt(TAG, "setInitStage :: stage = %s", initStage);
        this.initStage = initStage;
        showInitStage();
    }

    void setLocation(final WxLocation location) {
        ALog.d.tagFmt(TAG, "setLocation :: location = %s", location);
        this.location = location;
        showLocation();
    }

    private void showInitStage() {
        // initStage stays null until setInitStage is called, and the label keeps whatever it
        // currently shows.
        if (initStage == null) {
            ALog.d.tagFmt(TAG, "logInitStage :: initStage = %s, language = %s; skipping, init stage is null",
                    initStage, language);
            return;
        }
        ALog.d.tagFmt(TAG, "logInitStage :: initStage = %s, language = %s", initStage, language);
        // Each stage carries its own string resource, which is resolved in the current language.
        Utils.setText(getContext(), language, initStage.descriptionStringRes, initStageLabel);
    }

    View showFailure() {
        // Jumps to the first frame and then pauses, so the background stays still on that frame
        // behind the failure message.
        lottieView.setFrame(0);
        lottieView.pauseAnimation();
        Utils.setText(getContext(), language, R.string.weather_tour_loading_failed, initStageLabel);
        failedOkBtn.setVisibility(VISIBLE);
        return failedOkBtn;
    }

    private void showLocation() {
        // A missing location is shown as "-".
        final String text = (location != null ? location.getDescription() : "-");
        Utils.setText(locationLabel, text);
    }

    private void showStationLogo() {
        ALog.d.tagFmt(TAG, "showStationLogo :: language = %s",language);
        // Passes the drawable's name together with the current language to Utils.setDrawable.
        Utils.setDrawable(getContext(), language, "weather_tour_intro_icon_logo", iconLogo);
    }

    private void updateUI() {
        ALog.d.tagMsg(TAG, "updateUI");
        // The stage, the logo and the location are refreshed in that order. None of these steps
        // reads another's result.
        showInitStage();
        showStationLogo();
        showLocation();
    }
}
