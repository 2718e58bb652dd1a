package com.belronor.wxworks;

/** Part of the banner ad service's stand-in: something that loads one banner and reports to the listener. */
public interface AdProvider {
    void showAd(AdListener listener);
}
