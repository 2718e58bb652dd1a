package com.belronor.wxworks;

/** The ad tags of a video headline: VAST ad tag URLs per device kind, empty for the default tag. */
public interface WxVideoHeadlineInternal {
    /**
     * Both come straight from the answer's tabletAdsUrl and phoneAdsUrl.
     */
    String getTabletAdsUrl();

    String getPhoneAdsUrl();
}
