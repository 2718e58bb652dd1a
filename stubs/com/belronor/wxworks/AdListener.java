package com.belronor.wxworks;

import android.view.ViewGroup;

/** Part of the banner ad service's stand-in: what an ad provider reports, on the main thread. */
public interface AdListener {
    void onAdLoaded(AdProvider adProvider, ViewGroup root);

    void onAdFailed(AdProvider adProvider, ViewGroup root);

    void onAdOpened(AdProvider adProvider, ViewGroup root);
}
