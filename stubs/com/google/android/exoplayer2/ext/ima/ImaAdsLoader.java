package com.google.android.exoplayer2.ext.ima;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.source.ads.AdPlaybackState;
import com.google.android.exoplayer2.source.ads.AdsLoader;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for ExoPlayer 2.9's IMA extension ImaAdsLoader (not served in any version): an ad
 * service that never fills. When attached to a player it reports, on the main thread, an ad state
 * with no ad groups to the listener and an error (no ad) to the ad player callbacks; the content plays.
 */
public final class ImaAdsLoader implements AdsLoader {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new CopyOnWriteArrayList<>();
    private Runnable noAd;

    private ImaAdsLoader() {
    }

    public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
        callbacks.remove(callback);
    }

    public void attachPlayer(ExoPlayer player, AdsLoader.EventListener eventListener, ViewGroup adUiViewGroup) {
        noAd = () -> {
            eventListener.onAdPlaybackState(new AdPlaybackState());
            for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
                callback.onError();
            }
        };
        handler.post(noAd);
    }

    public void release() {
        handler.removeCallbacks(noAd);
        callbacks.clear();
    }

    public static final class Builder {
        public Builder(Context context) {
        }

        /**
         * The ad tag is ignored and no ads are ever requested, unlike ExoPlayer's loader.
         */
        public ImaAdsLoader buildForAdTag(Uri adTagUri) {
            return new ImaAdsLoader();
        }
    }
}
