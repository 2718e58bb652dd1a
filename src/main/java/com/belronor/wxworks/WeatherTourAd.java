package com.belronor.wxworks;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ViewSwitcher;

import com.google.android.gms.ads.AdSize;

/**
 * Provides methods for showing/clearing advertisement banner ads.
 * <p>
 * The ad will be set up by {@link #show(AdSize)} method calling.
 * <p>
 * The ad can be closed by {@link #hide()} method calling.
 */
public class WeatherTourAd extends FrameLayout implements AdListener {
    /** This constant defines no ad size for {@link #show(AdSize)} method. */
    public static final AdSize NO_AD = null;

    /**
     * Delay after a successful load before the next ad is requested.
     */
    private static final long REFRESH_AD_MILLI = 5000;
    private static final int FADE_IN_DURATION_MILLI = 1000;
    private static final int FADE_OUT_DURATION_MILLI = 2000;

    private String adTag = "";
    private boolean adDoNotSell = false;
    private ViewSwitcher viewSwitcher;
    private AdSize adSize = AdSize.BANNER;
    private boolean haveSettings = false;
    private boolean shouldHideAd = false;

    /**
     * Refresh cycle: hides if a hide was requested meanwhile, otherwise re-requests only while the
     * shown ad view is visible, so a hidden banner stops refreshing.
     */
    private final Runnable refreshAd = new Runnable() {
        @Override
        public void run() {
            if (shouldHideAd) {
                hide();
            } else {
                if (viewSwitcher.getCurrentView().getVisibility() == VISIBLE) {
                    show(adSize);
                }
            }
        }
    };

    /**
     * Create Weather Tour ad view.
     *
     * @param context the context
     * @see android.widget.FrameLayout#FrameLayout(Context)
     */
    public WeatherTourAd(Context context) {
        super(context);
        init(context);
    }

    /**
     * Create Weather Tour ad view.
     *
     * @param context the context
     * @param attrs   the attributes of the XML tag that is inflating ad view
     * @see android.widget.FrameLayout#FrameLayout(Context, AttributeSet)
     */
    public WeatherTourAd(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Create Weather Tour ad view.
     *
     * @param context  the context
     * @param attrs    the attributes of the XML tag that is inflating ad view
     * @param defStyle the default style to apply to this view
     * @see android.widget.FrameLayout#FrameLayout(Context, AttributeSet, int)
     */
    public WeatherTourAd(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        // Settings are fetched on first use and retried on every show until they load.
        getAdSettings();
        addView(LayoutInflater.from(getContext()).inflate(R.layout.weather_tour_ad, null));
        viewSwitcher = findViewById(R.id.weather_tour_ad_switcher);
        viewSwitcher.getInAnimation().setDuration(FADE_IN_DURATION_MILLI);
        viewSwitcher.getOutAnimation().setDuration(FADE_OUT_DURATION_MILLI);
    }

    /**
     * Show the ad banner view.
     *
     * @param size the ad banner size. If {@link #NO_AD} value is passed no new ad is requested.
     * @see #hide()
     * @see com.google.android.gms.ads.AdSize
     */
    public void show(AdSize size) {
        adSize = size;
        // Cancel any pending refresh so only one refresh cycle runs at a time.
        removeCallbacks(refreshAd);
        getAdSettings();
        AdProvider dfpProvider = null;
        // With no ad tag or a NO_AD size nothing is requested, and the refresh just cancelled
        // stays cancelled.
        if (!TextUtils.isEmpty(adTag) && size != NO_AD) {
            shouldHideAd = false;
            // The new ad is loaded into the off-screen child so the current banner stays visible
            // until the swap in onAdLoaded.
            final ViewGroup nextView = (ViewGroup) viewSwitcher.getNextView();
            nextView.removeAllViews();
            nextView.setVisibility(VISIBLE);
            dfpProvider = new AdDfpProvider(nextView, adTag, size, adDoNotSell);
            viewSwitcher.getCurrentView().startAnimation(viewSwitcher.getOutAnimation());
            dfpProvider.showAd(this);
        }
    }

    /**
     * Hide the ad banner view.
     */
    public void hide() {
        // Set first so a load or refresh still in flight hides instead of showing.
        shouldHideAd = true;
        removeCallbacks(refreshAd);
        View currentView = viewSwitcher.getCurrentView();
        currentView.startAnimation(viewSwitcher.getOutAnimation());
        currentView.setVisibility(INVISIBLE);
        viewSwitcher.getNextView().setVisibility(INVISIBLE);
    }

    @Override
    public void onAdLoaded(AdProvider adProvider, ViewGroup root) {

        if (shouldHideAd) {
            removeCallbacks(refreshAd);
            hide();
        } else {
            viewSwitcher.getNextView().setVisibility(VISIBLE);
            viewSwitcher.showNext();
            // Each successful load schedules the next refresh; a failed load schedules none, so
            // refreshing stops after a failure.
            viewSwitcher.postDelayed(refreshAd, REFRESH_AD_MILLI);
        }
    }

    @Override
    public void onAdFailed(AdProvider adProvider, ViewGroup root) {

        if (shouldHideAd) {
            removeCallbacks(refreshAd);
            hide();
        }
    }

    @Override
    public void onAdOpened(AdProvider adProvider, ViewGroup root) {
    }

    private void getAdSettings() {
        if (!haveSettings) {
            try {
                adTag = WxWorks.getInstance()
                        .getServiceInfoParamsOfFeature(ProvisioningInfo.Feature.MOBILE_WIDGETS)
                        .getDefaultDFPTag();
                adDoNotSell = WxWorks.getInstance()
                        .getServiceInfoParamsOfFeature(ProvisioningInfo.Feature.MOBILE_WIDGETS)
                        .getAdDoNotSell();
                // Set only after both reads succeed; an exception leaves the flag false so the
                // next call tries again.
                haveSettings = true;
            } catch (Exception e) {
                ALog.w.tagMsg(this, "Could not read service info params: ", e);
            }
        }
    }
}
