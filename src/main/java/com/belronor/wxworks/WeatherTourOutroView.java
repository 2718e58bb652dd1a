/*
 * Shows the closing slide of the tour. It inflates a layout with a localized title, background and
 * logo, plus a row for views supplied by the caller. The title and images are looked up for the
 * current language through Utils each time the view is attached and each time the language
 * changes. setExternalViews fills the row and detaching empties it, so callers must set the views
 * again after a reattach.
 */
package com.belronor.wxworks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.List;

class WeatherTourOutroView extends FrameLayout {
    private static final String TAG = WeatherTourOutroView.class.getSimpleName();

    private CustomFontTextViewCompat title;
    private LinearLayout externalViewsContainer;
    private ImageView background;
    private ImageView iconLogo;

    /**
     * This stays the default until setLanguage is called, and every lookup in updateUI reads it.
     */
    private WxLanguage language = C.DEFAULT_LANGUAGE;

    public WeatherTourOutroView(Context context) {
        super(context);
        // The inflated layout becomes a child of this FrameLayout, so the findViewById calls below
        // find its views.
        addView(LayoutInflater.from(context).inflate(R.layout.weather_tour_outro, null));

        this.title = findViewById(R.id.weather_tour_outro_title);
        this.externalViewsContainer = findViewById(R.id.weather_tour_outro_external_views_container);
        this.background = findViewById(R.id.weather_tour_outro_background);
        this.iconLogo = findViewById(R.id.weather_tour_sponsor_logo_outro);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ALog.d.tagMsg(TAG, "onAttachedToWindow");
        // Refreshing on attach applies the current language even when setLanguage ran before the
        // view was attached.
        updateUI();
    }

    @Override
    protected void onDetachedFromWindow() {
        ALog.d.tagMsg(TAG, "onDetachedFromWindow");
        // The supplied views are removed from this container before detaching completes, so they
        // are free to be added to another parent.
        this.externalViewsContainer.removeAllViews();
        super.onDetachedFromWindow();
    }

    void setExternalViews(List<View> views) {
        ALog.d.tagFmt(TAG, "setExternalViews :: views = %s", views);
        // Old views are cleared first, so passing null or an empty list leaves the row empty.
        this.externalViewsContainer.removeAllViews();
        if (views != null && !views.isEmpty()) {
            // The weight sum equals the view count: with three views each weighted 1, each takes a
            // third of the row.
            externalViewsContainer.setWeightSum(views.size());
            for (View view : views) {
                externalViewsContainer.addView(view);
            }
        } else {
            ALog.d.tagFmt(TAG, "setExternalViews :: views = %s; skipping, no views to set", views);
        }
    }

    void setLanguage(WxLanguage language) {
        ALog.d.tagFmt(TAG, "setLanguage :: language = %s", language);
        this.language = language;
        updateUI();
    }

    private void updateUI() {
        ALog.d.tagMsg(TAG, "updateUI");
        showTitle();
        showBackground();
        showIconLogo();
    }

    private void showTitle() {
        ALog.d.tagMsg(TAG, "showTitle :: language = %s", language);
        Utils.setText(getContext(), language, C.StringResNames.WEATHER_TOUR_OUTRO_TITLE, title);
    }

    private void showBackground() {
        ALog.d.tagMsg(TAG, "showBackground :: language = %s", language);
        Utils.setDrawable(getContext(), language, "wxworks_weather_tour_background_outro", background);
    }

    private void showIconLogo() {
        ALog.d.tagMsg(TAG, "showIconLogo :: language = %s", language);
        Utils.setDrawable(getContext(), language, "weather_tour_outro_icon_logo", iconLogo);
    }
}
