package com.belronor.wxworks;

import android.content.Context;
import android.content.SharedPreferences;

import im.ene.toro.exoplayer.DefaultExoCreator;
import im.ene.toro.exoplayer.ExoCreator;

/**
 * The SDK: its settings (the weather data service's base URL), provisioning, the video player
 * creator and the analytics sink. The host initializes it once before using any SDK view.
 */
public final class WxWorks {
    private static final String TAG = "WxWorks";
    private static final String PREFERENCES = "wxworks";
    private static final String KEY_BASE_URL = "base_url";
    private static final String KEY_CALLOUT_DEBUG = "callout_debug";

    private static WxWorks instance;

    private final Context context;
    private final SharedPreferences preferences;
    private final ProvisioningInfo.ServiceInfoParams unprovisionedParams =
            new ProvisioningInfo.ServiceInfoParams(new ProvisioningInfo.EnabledFeatures(), null, null, false);
    private ExoCreator exoCreator;

    private WxWorks(Context context) {
        // Keeps the application context so the singleton never holds on to an Activity that was
        // passed in.
        this.context = context.getApplicationContext();
        preferences = this.context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Only the first call's context is used; later calls return the same instance and ignore their
     * argument.
     */
    public static synchronized WxWorks initialize(Context context) {
        if (instance == null) {
            instance = new WxWorks(context);
        }
        return instance;
    }

    public static synchronized WxWorks getInstance() {
        return WxPreconditions.checkNotNull(instance, "WxWorks is not initialized");
    }

    public Context getContext() {
        return context;
    }

    /** The weather data service's base URL, without a trailing slash. */
    public String getBaseUrl() {
        // Falls back to the packaged URL until setBaseUrl stores one; a stored value lives in
        // shared preferences and outlasts the process.
        return preferences.getString(KEY_BASE_URL, context.getString(R.string.wxworks_data_service_url));
    }

    public void setBaseUrl(String baseUrl) {
        // apply() writes to disk in the background, but getBaseUrl sees the new value at once.
        preferences.edit().putString(KEY_BASE_URL, baseUrl).apply();
    }

    /** No provisioning service authorizes this SDK: there is no provisioning info. */
    public ProvisioningInfo getProvisioningInfo() {
        return null;
    }

    /** The params of an unprovisioned SDK: no feature enabled, no ad tags. */
    public ProvisioningInfo.ServiceInfoParams getServiceInfoParamsOfFeature(ProvisioningInfo.Feature feature) {
        // Every feature gets this one shared object; the argument is not read.
        return unprovisionedParams;
    }

    public ExoCreator getExoCreator() {
        // Built on first use and reused afterwards.
        if (exoCreator == null) {
            exoCreator = new DefaultExoCreator(context);
        }
        return exoCreator;
    }

    /** There is no analytics server: events are logged. */
    public void postAnalyticEvent(AnalyticEvent event) {
        ALog.d.tagMsg(TAG, "analytic event: ", event);
    }

    /** A setting: callouts show the rule that made their event. */
    public boolean isCalloutDebug() {
        return preferences.getBoolean(KEY_CALLOUT_DEBUG, false);
    }
}
