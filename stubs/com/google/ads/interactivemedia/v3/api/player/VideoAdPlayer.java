package com.google.ads.interactivemedia.v3.api.player;

/**
 * Stand-in for the IMA SDK's VideoAdPlayer with the old no-argument callback (served versions take
 * AdMediaInfo): only the callback the ads loader reports to.
 */
public interface VideoAdPlayer {
    interface VideoAdPlayerCallback {
        void onPlay();

        void onVolumeChanged(int percentage);

        void onPause();

        void onResume();

        void onLoaded();

        void onEnded();

        void onError();
    }
}
