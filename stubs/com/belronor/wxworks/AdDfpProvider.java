package com.belronor.wxworks;

import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdSize;

/**
 * Stand-in for the banner ad service (DFP): it never fills, so every request is reported as
 * failed, on the main thread, and the container stays empty.
 */
public class AdDfpProvider implements AdProvider {
    private final ViewGroup container;

    public AdDfpProvider(ViewGroup container, String adUnitTag, AdSize size, boolean doNotSell) {
        this.container = container;
    }

    @Override
    public void showAd(AdListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onAdFailed(this, container));
    }
}
