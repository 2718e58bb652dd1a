/*
 * Video headline built by WxHeadline.fromJson, holding its id, title, video URL and per-device ad
 * tag URLs, none of which change. It is parcelled as five strings in constructor order, and the
 * Parcel constructor reads them back. It does not override equals or hashCode, so the
 * LinkedHashSet that fromJson fills keeps every headline, even two with the same id.
 */
package com.belronor.wxworks;

import android.os.Parcel;
import android.os.Parcelable;

/** A video headline (see {@link WxHeadline#fromJson} for its JSON). */
public class WxVideoHeadlineImpl implements WxHeadline, WxVideoHeadlineInternal, Parcelable {
    private final String uniqueId;
    private final String title;
    private final String videoContentUrl;
    private final String tabletAdsUrl;
    private final String phoneAdsUrl;

    WxVideoHeadlineImpl(String uniqueId, String title, String videoContentUrl, String tabletAdsUrl, String phoneAdsUrl) {
        this.uniqueId = uniqueId;
        this.title = title;
        this.videoContentUrl = videoContentUrl;
        this.tabletAdsUrl = tabletAdsUrl;
        this.phoneAdsUrl = phoneAdsUrl;
    }

    protected WxVideoHeadlineImpl(Parcel in) {
        // Reads the five strings in the order writeToParcel writes them, relying on left-to-right
        // argument evaluation; swapping two writes would swap the two fields.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getTitle() {
        return title;
    }

    /** Absolute URL of the video; empty if not playable. */
    public String getVideoContentUrl() {
        return videoContentUrl;
    }

    @Override
    public String getTabletAdsUrl() {
        return tabletAdsUrl;
    }

    @Override
    public String getPhoneAdsUrl() {
        return phoneAdsUrl;
    }

    @Override
    public String toString() {
        // Leaves out both ad URLs; only the id, the quoted title and the video URL appear.
        return "WxVideoHeadlineImpl{" + uniqueId + " '" + title + "' " + videoContentUrl + "}";
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueId);
        dest.writeString(title);
        dest.writeString(videoContentUrl);
        dest.writeString(tabletAdsUrl);
        dest.writeString(phoneAdsUrl);
    }

    @Override
    public int describeContents() {
        // Zero, because the parcel holds only strings and no file descriptors.
        return 0;
    }

    public static final Creator<WxVideoHeadlineImpl> CREATOR = new Creator<WxVideoHeadlineImpl>() {
        @Override
        public WxVideoHeadlineImpl createFromParcel(Parcel in) {
            return new WxVideoHeadlineImpl(in);
        }

        @Override
        public WxVideoHeadlineImpl[] newArray(int size) {
            return new WxVideoHeadlineImpl[size];
        }
    };
}
